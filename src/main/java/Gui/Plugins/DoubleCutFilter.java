package Gui.Plugins;

import Tools.DPoint;
import Tools.IBox;
import Tools.Line;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class DoubleCutFilter {

	/**
	 * Works on a copy of the overlapping down line, so the element at com.tmp is swapped out
	 * rather than edited. After each split the index stays put, so the same up line is tested
	 * again against the rewritten list.
	 */
	public Vector filterForGaps(Vector lines, int tolerance) {
		int w, h;
		Line oll, lnew;
		Line l;
		iVector com;
		boolean hpercent = false;
		int index = 0;
		while (index < lines.size()) {
			l = (Line)lines.elementAt(index);
			if (l.isUp()) {
				com = partiallyCoveredByOthers(lines, index, tolerance);
				if (com != null) {
					oll = (Line)lines.elementAt(com.tmp);
					Line ol = new Line(new Point(oll.start.x, oll.start.y), oll.width, oll.height, oll.mode, oll.pen);
					ol.objectNr = oll.objectNr;

					hpercent = false;
					// hpercent means the common part spans the whole length of the up line.
					if (l.height != 0 && com.h>=Math.abs(l.height)) hpercent = true;
					else if (l.width != 0 && com.w>=Math.abs(l.width)) hpercent = true;

					// lfi defaults to a zero-length line, so when hpercent is false the gap starts
					// at the down line's own start.
					Line lfi = new Line(0, 0, 0, 0, 2, l.pen);
					// When the overlap sits at the end of the down line, it is shortened from its
					// end. For example, width 100 with com.w 30 and sign 1 gives a width of 70,
					// followed by a gap from x+70 of width 30.
					if (!com.first && hpercent == false) {
						w = ol.width; h = ol.height;
						ol.width = w - com.w*com.sign;
						ol.height = h - com.h*com.sign;
						lnew = new Line(ol.start.x+ol.width, ol.start.y+ol.height, com.w*com.sign, com.h*com.sign, 2, ol.pen);

						lines.setElementAt(ol, com.tmp);
						lnew.objectNr = l.objectNr;
						lines.insertElementAt(lnew, com.tmp + 1);
						continue;
					}
					w = ol.width; h = ol.height;
					boolean hor = ol.width !=0;
					Point dim = new Point(0,0);

					if (hpercent) {
						boolean neg1 = (l.width < 0 || l.height < 0);
						boolean neg2 = (ol.width < 0 || ol.height < 0);

						// When the two lines run in opposite directions, the lead-in reaches to
						// the up line's end point; otherwise it reaches to its start.
						if (neg1 != neg2) dim = new Point(l.getXEnd() - ol.start.x, l.getYEnd() - ol.start.y);
						else dim = new Point(l.start.x - ol.start.x, l.start.y - ol.start.y);

						// Only the down line's own axis is kept, so the lead-in stays on that
						// line.
						if (hor) dim.y = 0;
						else dim.x = 0;

						lfi = new Line(ol.start.x, ol.start.y, dim.x, dim.y, 0, ol.pen);
						lfi.objectNr = ol.objectNr;
					}
					// The down line is laid out as lead-in, then gap, then remainder. With start
					// 0, width 100, lfi width 20 and com.w 30, the gap runs from 20 to 50 and the
					// remainder from 50 with width 50.
					lnew = new Line(ol.start.x+lfi.width, ol.start.y+lfi.height, com.w*com.sign, com.h*com.sign, 2, ol.pen);
					ol.start.x += lnew.width+lfi.width;
					ol.start.y += lnew.height+lfi.height;
					ol.width = w - (lnew.width+lfi.width);
					ol.height = h - (lnew.height+lfi.height);

					int ind = com.tmp;
					if (hpercent) {
						// Pieces no longer than the tolerance on both axes are dropped.
						if (Math.abs(lfi.width) > tolerance || Math.abs(lfi.height) > tolerance) {
							lines.setElementAt(lfi, ind);
							ind++;
							lnew.objectNr = l.objectNr;
							lines.insertElementAt(lnew, ind);
						}
						else {
							lnew.objectNr = l.objectNr;
							lines.setElementAt(lnew, ind);
						}
					}
					else {
						lnew.objectNr = l.objectNr;
						lines.setElementAt(lnew, ind);
					}
					ind++;
					if (Math.abs(ol.width) > tolerance || Math.abs(ol.height) > tolerance) {
						lines.insertElementAt(ol, ind);
					}
					continue;
				}
			}
			index ++;
		}
		return lines;
	}

	/**
	 * Splits down lines that overlap other down lines. Unlike filterForGaps, it writes the
	 * objectNr of the line being examined into the overlapping line itself.
	 */
	public Vector filterLines(Vector lines, int tolerance) {
		int w, h;
		Line oll, lnew, lold;
		Line l;
		iVector com;

		// The new Vector holds the same Line objects, so setSkip also marks them in the caller's
		// list.
		Vector result = new Vector();
		// first mark down lines that are fully covered by others as skipped
		for (int n=0; n<lines.size(); n++) {
			l = (Line)lines.elementAt(n);
			if (l.isDown()) {
				if (coveredByOthers(lines, n, tolerance)) {
					l.setSkip();
				}
			}
			result.addElement(l);
		}
		lines = result;
		// then split partially covered lines into a gap and a remainder
		int index = 0;
		while (index < lines.size()) {
			l = (Line)lines.elementAt(index);
			if (l.isDown()) {
				com = partiallyCoveredByOthers(lines, index, tolerance);
				if (com != null) {
					oll = (Line)lines.elementAt(com.tmp);
					oll.objectNr = l.objectNr;
					// If com.first is set, the gap goes at the start of the line and the rest
					// follows; otherwise the gap goes at the end.
					if (com.first) {
						w = oll.width; h = oll.height;
						lnew = new Line(oll.start.x, oll.start.y, com.w*com.sign, com.h*com.sign, 2, oll.pen);
						lold = new Line(oll.start.x+lnew.width, oll.start.y+lnew.height, w-lnew.width, h-lnew.height, oll.mode, oll.pen);
						lnew.objectNr = oll.objectNr;
						lines.setElementAt(lnew, com.tmp);
						lold.objectNr = oll.objectNr;
						lines.insertElementAt(lold, com.tmp + 1);
						continue;
					}
					w = oll.width; h = oll.height;
					lold = new Line(oll.start.x, oll.start.y, w-com.w*com.sign, h-com.h*com.sign, oll.mode, oll.pen);
					lold.objectNr = oll.objectNr;
					lnew = new Line(oll.start.x+lold.width, oll.start.y+lold.height, com.w*com.sign, com.h*com.sign, 2, oll.pen);
					lnew.objectNr = oll.objectNr;
					lines.setElementAt(lold, com.tmp);
					lines.insertElementAt(lnew, com.tmp + 1);
					continue;
				}
			}
			index++;
		}
		return lines;
	}

	/**
	 * Returns the overlap with the first other down line found, with that line's index stored in
	 * tmp. Returns null when no down line overlaps.
	 */
	private iVector partiallyCoveredByOthers(Vector lines, int n, int tolerance) {
		Line l = (Line)lines.elementAt(n);
		iVector com = null;
		for (int z=0; z<lines.size(); z++) {
			Line c = (Line)lines.elementAt(z);
			if (z == n) continue;
			if (c.isDown()) {
				if ((com = getCoveredPart(l, c, tolerance)) != null) {
					com.tmp = z;
					break;
				}
			}
		}
		return com;
	}

	/**
	 * Adds up the common extent with every other down line and compares the sum with the line's
	 * length. Because the lines are axis-aligned, one of w and h is zero, so w + h is the overlap
	 * along the line.
	 */
	private boolean coveredByOthers(Vector lines, int n, int tolerance) {
		int coveredLength = 0;
		Line l = (Line)lines.elementAt(n);
		int length = Math.abs(l.width);
		if (l.height != 0) length = Math.abs(l.height);

		iVector com;
		for (int z=0; z<lines.size(); z++) {
			Line c = (Line)lines.elementAt(z);
			if (z == n) continue;
			if (c.isDown()) {
				if ((com = getCoveredPart(l, c, tolerance)) != null) {
					coveredLength += com.w + com.h;
				}
			}
		}
		if (coveredLength >= length) return true;
		return false;
	}

	/**
	 * Accepts only two horizontal lines or two vertical lines. A diagonal line, or a horizontal
	 * line paired with a vertical one, returns null.
	 */
	private iVector getCoveredPart(Line l, Line c, int tolerance) {
		if (l.width !=0 && c.width == 0) return null;
		if (l.height !=0 && c.height == 0) return null;
		if (l.height !=0 && l.width != 0 || c.height !=0 && c.width !=0) return null;
		iVector v1 = new iVector(l.start.x, l.start.y, l.width, l.height);
		iVector v2 = new iVector(c.start.x, c.start.y, c.width, c.height);
		// Lines with a negative extent are normalized before comparison, so their direction does
		// not affect the overlap.
		if (v1.w < 0 || v1.h < 0) v1.normalize();
		if (v2.w < 0 || v2.h < 0) v2.normalize();
		return v1.findCommon(v2, tolerance);
	}

	Dimension dim = new Dimension(800, 500);
	class DispPanel extends JPanel {
		private static final long serialVersionUID = 17865L;

		Dimension minSize;
		AlphaComposite composite;
		IBox pbounds;
		double zooM;
		Point panelOffset;
		Vector<Line> data;
		Vector<Line> fgaps;
		Vector<Line> result;

		public DispPanel(Vector v) {
			data = v;
			minSize = dim;

			float alpha = .55f;
			int type = AlphaComposite.SRC_OVER;
			this.composite = AlphaComposite.getInstance(type,alpha);
		}

		public Dimension getMinimumSize() {
			return minSize;
		}

		public Dimension getPreferredSize() {
			return getMinimumSize();
		}

		/**
		 * Returns the box enclosing both end points of every line in data, or null when there is
		 * no data.
		 */
		private IBox getPBounds() {
			if (data == null) return null;
			Line l;
			Point b;
			int n, xmin, xmax, ymin, ymax;
			xmin = ymin = 100000000;
			xmax = ymax = -100000000;
			for (n=0; n<data.size(); n++) {
				l = data.elementAt(n);
				b = l.start;
				if (b.x < xmin) xmin = b.x;
				if (b.x > xmax) xmax = b.x;
				if (b.y < ymin) ymin = b.y;
				if (b.y > ymax) ymax = b.y;
				b = new Point(l.getXEnd(), l.getYEnd());
				if (b.x < xmin) xmin = b.x;
				if (b.x > xmax) xmax = b.x;
				if (b.y < ymin) ymin = b.y;
				if (b.y > ymax) ymax = b.y;
			}
			return new IBox(xmin, ymin, xmax-xmin, ymax-ymin);
		}

		/**
		 * Fits the bounds to the panel width first, and falls back to fitting the height if the
		 * scaled height would overflow. For 400x100 bounds in an 800x500 panel, zoom is 2, the
		 * drawing is 800x200, and the offset is (0,150).
		 */
		private double findZoom() {
			int image_w, image_h, delta = 0;
			double zoom;

			pbounds = getPBounds();
			System.out.println("pbounds="+pbounds);
			if (pbounds == null) return 1.0;
			image_w = pbounds.w;
			image_h = pbounds.h + delta;

			zoom = (double)minSize.width/image_w;
			int ylen = (int)(zoom * image_h + 0.5);
			if (ylen > minSize.height) zoom = (double)minSize.height/image_h;
			int rw = (int)(image_w*zoom+0.5);
			int rh = (int)(image_h*zoom+0.5);
			panelOffset = new Point((minSize.width - rw)/2,
			                        (minSize.height- rh)/2);
			System.out.println("zoom="+zoom);
			return zoom;
		}

		private Point getCanvasPoint(Point p) {
			return getCanvasPoint(p.x, p.y);
		}

		/**
		 * Continuing that example, dy 0 gives py = 500 - 300 - 0 = 200, which becomes 350 after
		 * the offset. dy 100 gives 150, so the drawing is flipped within y 150 to 350.
		 */
		private Point getCanvasPoint(int x, int y) {
			int dx = x - pbounds.x;
			int px = (int)(dx*zooM + 0.5);
			int dy = y - pbounds.y;
			// The y axis is flipped within the drawing's height, the panel less the centring
			// offsets, so that larger y values are drawn higher.
			int py = minSize.height - 2*panelOffset.y - (int)(dy*zooM + 0.5);
			return new Point(panelOffset.x+px, panelOffset.y+py);
		}

		public void setData(Vector v) {
			data = v;
			pbounds = getPBounds();
			repaint();
		}

		public void paintComponent(Graphics g) {
			super.paintComponent(g);

			g.setColor(Color.white);
			g.fillRect(0, 0, minSize.width, minSize.height);
			Graphics2D g2 = (Graphics2D)g;
			g2.setComposite(composite);

			// Zoom and the bounds are recomputed on every paint, so changes to data show on the
			// next repaint.
			zooM = findZoom();

			Line l;
			int dy = 40;
			if (data != null) {
				int max = data.size();
				for (int n=0; n<max; n++) {
					l = data.elementAt(n);
					// mode 2 lines are gaps and are not drawn
					if (l.mode == 2) continue;

					// Mode 0 lines are drawn blue; other modes are drawn green and raised by 2
					// pixels so that overlaps stay visible.
					g.setColor((l.mode == 0) ? Color.blue : Color.green);
					Point bp = getCanvasPoint(l.getXEnd(), l.getYEnd());
					Point pos = getCanvasPoint(l.start.x, l.start.y);
					int d = (l.mode == 0) ? 0 : -2;
					g.drawLine(pos.x, pos.y+dy+d, bp.x, bp.y+dy+d);
				}
			}

			// The filtered lines are drawn 40 pixels below the original ones, using gray in place
			// of blue.
			dy += 40;
			if (fgaps != null) {
				int max = fgaps.size();
				int dist = 0;
				for (int n=0; n<max; n++) {
					l = fgaps.elementAt(n);
					if (l.mode == 2) continue;
					g.setColor((l.mode == 0) ? Color.gray : Color.green);
					int d = (l.mode == 0) ? 0 : -2;
					Point bp = getCanvasPoint(l.getXEnd(), l.getYEnd());
					Point pos = getCanvasPoint(l.start.x, l.start.y);
					g.drawLine(pos.x+dist, pos.y+dy+d, bp.x+dist, bp.y+dy+d);
				}
			}
		}
	}

	public DispPanel getPanel(Vector v) {
		return new DispPanel(v);
	}

	/**
	 * The first and third segments both lie on y 458.2 and overlap between x 216.6 and 220.8.
	 */
	public Vector getTestData() {
		Vector v = new Vector();
		v.addElement(new VLine(new DPoint(216.6, 458.2), new DPoint(432.2, 458.2), 11));
		v.addElement(new VLine(new DPoint(432.2, 458.2), new DPoint(433.2, 458.2), -1));
		v.addElement(new VLine(new DPoint(220.8, 458.2), new DPoint(72.2, 458.2), 11));
		v.addElement(new VLine(new DPoint(72.2, 458.2), new DPoint(71.2, 458.2), -1));
		v.addElement(new VLine(new DPoint(0.0, 1.0), new DPoint(0.0, 0.0), 1));
		return v;
	}

	public static void main(String args[]) {
		AcmCutting acm = new AcmCutting();
		DoubleCutFilter pl = new DoubleCutFilter();

		// The test data is built twice because the filters change their input, so orig keeps the
		// unfiltered lines for the first band.
		Vector test = pl.getTestData();
		test = acm.toLines(test, 0.01, 0.04);
		Vector orig = pl.getTestData();
		orig = acm.toLines(orig, 0.01, 0.04);

		// filterForGaps runs before filterLines, both with a tolerance of 4.
		Vector fgaps = pl.filterLines(pl.filterForGaps(test, 4), 4);

		DispPanel disp = pl.getPanel(orig);
		disp.fgaps = fgaps;

		JFrame f = new JFrame();
		f.setTitle("DoubleCutFilter using Lines");
		f.getContentPane().add(disp);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.pack();
		f.setVisible(true);
	}

}
