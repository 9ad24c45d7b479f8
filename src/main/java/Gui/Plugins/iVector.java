/*
 * Models an axis-aligned line segment with integer coordinates. Any nonzero w makes it horizontal,
 * otherwise it runs along h. normalize makes the extent positive and sets sign to -1. findCommon
 * uses findCommonPart to cut out the stretch two parallel segments share, within a cross-axis
 * tolerance.
 */
package Gui.Plugins;

public class iVector {
	int x = 0;
	int y = 0;
	int w = 0;
	int h = 0;
	/**
	 * 1 from the constructors; normalize sets it to -1 when it reverses the segment.
	 */
	int sign;
	boolean first ;
	int tmp;
	public iVector() {
	    this(0,0,0,0);
	}
	public iVector(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.sign = 1;
	}
	public void normalize() {
		// Unlike the double version there is no pixel threshold, so any nonzero width selects the
		// horizontal axis.
		boolean hor = w != 0 ? true : false;
		if (hor) {
			if (w < 0) {
				x += w;
				w *= -1;
				sign = -1;
			}
		} else {
			if (h < 0) {
				y += h;
				h = -1 * h;
				sign = -1;
			}
		}
	}
	/**
	 * Interval overlap as in the double variant. p.w stays 0 when the ranges are disjoint or only
	 * touch. Example: x1=0, w1=10, x2=4, w2=3 gives diff=4 and e1-x2=6, which is at least w2, so
	 * p.x=4, p.w=3.
	 */
	public iVector findCommonPart(int x1, int w1, int x2, int w2, boolean neg2) {
		int e1 = 0;
		int e2 = 0;
		e2 = x2 + w2;
		e1 = x1 + w1;
		int diff = 0;
		diff = x2 - x1;
		iVector p = new iVector();
		p.first = (diff>=0 && !neg2) || (diff<0 && neg2)?true:false;
		if (diff <= 0) {
			diff = e2 - x1;
			p.x = x1;
			if (diff >= w1) {
				p.w = w1;
			} else if (diff > 0) {
				p.w = diff;
			}
		} else {
			diff = e1 - x2;
			p.x = x2;
			if (diff >= w2) {
				p.w = w2;
			} else if (diff > 0) {
				p.w = diff;
			}
		}
		return p;
	}

	/**
	 * Returns null unless the cross-axis offset is within tolerance and the overlap is at least
	 * one unit. The result lies on this segment's line and copies iv2's sign.
	 */
	public iVector findCommon(iVector iv2, int tolerance) {
		iVector over = new iVector();
		iVector res = null;
		boolean hor = w != 0 ? true : false;
		if (hor) {
			if (Math.abs(y - iv2.y) <= tolerance) {
				over = findCommonPart(x, w, iv2.x, iv2.w, iv2.sign<0);
				if (over.w > 0) {
					res = new iVector(over.x, y, over.w, 0);
					res.sign = iv2.sign;
					res.first= over.first;
				}
			}
		} else {
			if (Math.abs(x - iv2.x) <= tolerance) {
				over = findCommonPart(y, h, iv2.y, iv2.h,iv2.sign<0);
				if (over.w>0) {
					res = new iVector(x, over.x, 0, over.w);
					res.sign = iv2.sign;
					res.first= over.first;
				}
			}
		}
		return res;
	}

	public String toString() {
		return "iVector " + x + ", " + y + " w=" + w + " h=" + h+" sign="+sign+" first="+first;
	}
}
