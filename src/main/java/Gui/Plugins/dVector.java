/*
 * Models an axis-aligned line segment with double coordinates. It starts at x,y and runs along w
 * when |w| exceeds onePix, otherwise along h. normalize turns a negative extent into a positive
 * one and records the flip in sign. findCommon then finds the stretch two parallel segments share,
 * using findCommonPart for the one-dimensional overlap.
 */
package Gui.Plugins;

public class dVector {
	double x = 0;
	double y = 0;
	double w = 0;
	double h = 0;
	/**
	 * An extent whose size is at most this value counts as zero, both for picking the axis and for
	 * rejecting overlaps that are too short.
	 */
	double onePix = 0.01;
	/**
	 * Set to -1 once normalize has reversed the segment, so the segment still records its original
	 * direction.
	 */
	double sign =1;
	boolean first ;
	int tmp;
	public dVector() {
	    this(0,0,0,0,0.01);
	}
	public dVector(double x, double y, double w, double h,double onePix) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.onePix=onePix;
		this.sign = 1;
	}
	public void normalize() {
		// The axis test matches findCommon, so only the extent findCommon will use gets flipped.
		// Example: x=5, w=-3 becomes x=2, w=3, sign=-1.
		boolean hor = Math.abs(w)>onePix? true: false;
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
	 * Overlap of [x1,x1+w1] and [x2,x2+w2]; the overlap length is returned in p.w, which stays 0
	 * when the intervals don't meet. Example: x1=10, w1=5, x2=8, w2=4 gives diff=-2, then e2-x1=2,
	 * so p.x=10, p.w=2.
	 */
	public dVector findCommonPart(double x1, double w1, double x2, double w2, boolean neg2) {
		double e1 = 0;
		double e2 = 0;
		e2 = x2 + w2;
		e1 = x1 + w1;
		double diff = 0;
		diff = x2 - x1;
		dVector p = new dVector();
		// first is true when the second interval starts at or after the first and is not reversed,
		// or starts before it and is reversed.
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
	 * The axis comes from this segment alone. The other segment must lie within tolerance on the
	 * cross axis. The result takes iv2's sign, and it is null when the shared length is not above
	 * onePix.
	 */
	public dVector findCommon(dVector iv2, double tolerance) {
		dVector over = new dVector();
		dVector res = null;
		boolean hor = Math.abs(w)>onePix? true: false;
		if (hor) {
			if (Math.abs(y - iv2.y) <= tolerance) {
				over = findCommonPart(x, w, iv2.x, iv2.w, iv2.sign<0);
				if (Math.abs(over.w) >onePix) {
					res = new dVector(over.x, y, over.w, 0,onePix);
					res.sign = iv2.sign;
					res.first= over.first;
				}
			}
		} else {
			if (Math.abs(x - iv2.x) <= tolerance) {
				over = findCommonPart(y, h, iv2.y, iv2.h,iv2.sign<0);
				if (Math.abs(over.w)>onePix) {
					res = new dVector(x, over.x, 0, over.w,onePix);
					res.sign = iv2.sign;
					res.first= over.first;
				}
			}
		}
		return res;
	}

	public String toString() {
		return "dVector " + x + ", " + y + " w=" + w + " h=" + h+" sign="+sign+" first="+first;
	}
}
