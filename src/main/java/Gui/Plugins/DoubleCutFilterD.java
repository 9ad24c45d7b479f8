package Gui.Plugins;

import Tools.DBox;
import Tools.DPoint;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class DoubleCutFilterD
{
	/**
	 * Pen value given to every split-off common section. removeMoveLines drops such lines and
	 * paintObject skips them.
	 */
	public int MOVE = -10;

	/**
	 * Extents at or below this count as zero when deciding whether a line is horizontal or
	 * vertical.
	 */
	double onePix = 0.01;

	public DoubleCutFilterD (double onePix)
	{
		this.onePix = onePix;
	}

/**
 * @param lines     a vector of lines which overlap each other
 * @param tolerance is the cutting tolerance
 * @return the lines which have been checked for gaps
 */
public Vector filterForGaps(Vector lines, double tolerance)
{
	int index = 0;
	while (index < lines.size())
	{
		VLine l = (VLine) lines.elementAt(index);
		if (!l.isUp()) // check for lit pen and gap only
		{
			index++;
			continue;
		}
		// Only the other line is cut. l keeps its full length, and the stretch it shares with a
		// burn line becomes MOVE in that burn line. The index advances only when no covering line
		// is found, so each split must leave the shared stretch in a form partiallyCoveredByOthers
		// no longer returns, or the loop never ends.
		dVector com = partiallyCoveredByOthers(lines, index, tolerance);
		if (com != null)
		{
			VLine oll = (VLine) lines.elementAt(com.tmp);
			// The covering line is copied so its points can be edited without changing the VLine
			// still stored at com.tmp.
			VLine ol = new VLine(new DPoint(oll.start.x, oll.start.y), new DPoint(oll.end.x, oll.end.y), oll.pen);

			// if l is equal to or wider than the line
			boolean hpercent = false;
			// hpercent is true when the common part is at least as long as l along its axis,
			// meaning l lies wholly within the covering line.
			if (l.getHeight() != 0 && com.h >= Math.abs(l.getHeight()))
				hpercent = true;
			else if (l.getWidth() != 0 && com.w >= Math.abs(l.getWidth()))
				hpercent = true;

			// strip common end to new line
			VLine lfi = new VLine(new DPoint(0.0, 0), new DPoint(0, 0), MOVE);
			if (!com.first && !hpercent)
			{ // put common dark at end
				double w = ol.getWidth();
				double h = ol.getHeight();
				// start of dark has not changed
				double nw = w - com.w * com.sign;
				double nh = h - com.h * com.sign;
				ol.end.x = ol.start.x + nw;
				ol.end.y = ol.start.y + nh;

				// put lit before new line
				double sx = ol.start.x + ol.getWidth();
				double sy = ol.start.y + ol.getHeight();
				VLine lnew = new VLine(new DPoint(sx, sy), new DPoint(sx + com.w * com.sign, sy + com.h * com.sign),
						MOVE);
				// reorder new lines
				lines.setElementAt(ol, com.tmp); // original
				lines.insertElementAt(lnew, com.tmp + 1); // new
				// try again on the same line, as that is a still a gap
				continue;
			}
			else
			{ // common comes first

				// cut off common front to MOVE section
				double w = ol.getWidth();
				double h = ol.getHeight();

				boolean hor = Math.abs(ol.getWidth()) > onePix;
				DPoint dim = new DPoint(0.0, 0);
				if (hpercent)
				{
					// first check both lines for same direction
					boolean neg1 = (l.getWidth() < 0 || l.getHeight() < 0);
					boolean neg2 = (ol.getWidth() < 0 || ol.getHeight() < 0);
					// If l and ol run opposite ways, walking along ol meets l.end first, otherwise
					// l.start. lfi keeps ol's pen up to that point, along ol's axis only.
					if (neg1 != neg2)
						dim = new DPoint(l.end.x - ol.start.x, l.end.y - ol.start.y);
					else
						dim = new DPoint(l.start.x - ol.start.x, l.start.y - ol.start.y);

					// clear the other direction
					if (hor)
						dim.y = 0;
					else
						dim.x = 0;

					lfi = new VLine(new DPoint(ol.start.x, ol.start.y), new DPoint(ol.start.x + dim.x, ol.start.y + dim.y),
							ol.pen);

				}

				// The MOVE section starts after lfi; when lfi has zero length, it starts at
				// ol.start.
				double sx = ol.start.x + lfi.getWidth(); // move of lfi is used
				double sy = ol.start.y + lfi.getHeight();
				VLine lnew = new VLine(new DPoint(sx, sy), new DPoint(sx + com.w * com.sign, sy + com.h * com.sign), MOVE);

				// ol is pushed past lfi and lnew, but nw shrinks by the same amount, so its end
				// stays where it was and only its start moves.
				ol.start.x += lnew.getWidth() + lfi.getWidth();
				ol.start.y += lnew.getHeight() + lfi.getHeight();

				double nw = w - (lnew.getWidth() + lfi.getWidth()); // move of lfi is used
				double nh = h - (lnew.getHeight() + lfi.getHeight());

				ol.end.x = ol.start.x + nw;
				ol.end.y = ol.start.y + nh;

				// reorder new lines
				int ind = com.tmp;
				if (hpercent)
				{
					// lfi is kept only if it exceeds tolerance on some axis. Otherwise lnew takes
					// ol's slot directly.
					if ((Math.abs(lfi.getWidth()) > tolerance) || (Math.abs(lfi.getHeight()) > tolerance))
					{
						lines.setElementAt(lfi, ind);
						ind++;
						lines.insertElementAt(lnew, ind);
					}
					else
					{
						lines.setElementAt(lnew, ind);
					}
				}
				else
				{
					lines.setElementAt(lnew, ind); // original
				}

				ind++;

				// The rest of ol is reinserted only if it is longer than tolerance; otherwise the
				// covering line ends at lnew.
				if ((Math.abs(ol.getWidth()) > tolerance) || (Math.abs(ol.getHeight()) > tolerance))
					lines.insertElementAt(ol, ind); // new
				// try again on the next line, as that is a still a gap, but normally current line
				continue;
			}
		}
		index++;
	}
	return lines;
}


public Vector filterLines(Vector lines, double tolerance)
{
	// first find lines that are fully overlapped and hide them
	Vector result = new Vector();
	for (int n = 0; n < lines.size(); n++)
	{
		VLine l = (VLine) lines.elementAt(n);
		// Fully covered burn lines only change pen here, on the same VLine objects the caller
		// passed in. They keep their places so indexes stay aligned, and removeMoveLines drops
		// them at the end.
		if (l.isDown() && coveredByOthers(lines, n, tolerance))
		{
			l.pen = MOVE;
		}
		result.addElement(l);
	}
	lines = result;

	// second: find overlaps and rearrange them
	int index = 0;
	while (index < lines.size())
	{
		VLine l = (VLine) lines.elementAt(index);
		if (!l.isDown()) // check for burn pen only
		{
			index++;
			continue;
		}
		dVector com = partiallyCoveredByOthers(lines, index, tolerance);
		if (com != null)
		{

			VLine lov = (VLine) lines.elementAt(com.tmp);
			// The covering line starts with the common part, so its front becomes MOVE and the
			// rest keeps lov.pen.
			if (com.first)
			{
				double w = lov.getWidth();
				double h = lov.getHeight();
				VLine lnew = new VLine(new DPoint(lov.start.x, lov.start.y),
						new DPoint(lov.start.x + com.w * com.sign, lov.start.y + com.h * com.sign),
						MOVE);
				double sx = lov.start.x + lnew.getWidth();
				double sy = lov.start.y + lnew.getHeight();
				VLine lold = new VLine(
						new DPoint(sx, sy), new DPoint(sx + w - lnew.getWidth(), sy + h - lnew.getHeight()),
						lov.pen);
				// reorder new lines
				lines.setElementAt(lnew, com.tmp); // original
				lines.insertElementAt(lold, com.tmp + 1); // new
				// try again on the same line, as that is a still a gap
				continue;
			}
			else
			{
				// The common part is at the end of lov, so the front keeps lov.pen and a MOVE tail
				// follows it.
				double w = lov.getWidth();
				double h = lov.getHeight();
				VLine lold = new VLine(new DPoint(lov.start.x, lov.start.y),
						new DPoint(lov.start.x + w - com.w * com.sign, lov.start.y + h - com.h * com.sign),
						lov.pen);
				double sx = lov.start.x + lold.getWidth();
				double sy = lov.start.y + lold.getHeight();
				VLine lnew = new VLine(new DPoint(sx, sy), new DPoint(sx + com.w * com.sign, sy + com.h * com.sign),
						MOVE);
				// reorder new lines
				lines.setElementAt(lold, com.tmp); // original
				lines.insertElementAt(lnew, com.tmp + 1); // new
				// try again on the same line, as that is a still a gap
				continue;
			}
		}
		index++;
	}
	return removeMoveLines(lines);
}


	// finds the first burn line that covers part of line number n;
	// returns the common part with the index of that line in tmp, or null

	private dVector partiallyCoveredByOthers(Vector lines, int n, double tolerance)
	{
		VLine l = (VLine) lines.elementAt(n);
		dVector com = null;

		for (int z = 0; z < lines.size(); z++)
		{
			VLine c = (VLine) lines.elementAt(z);
			if (z == n || !c.isDown())
				continue; // skip self and lit pen lines
			// The first match in vector order wins, even if a later line covers more.
			if ((com = getCoveredPart(l, c, tolerance)) != null)
			{
				com.tmp = z;// index for backtracking
				break; // if covered here, take it as covered
			}
		}
		return com;
	}

	private boolean coveredByOthers(Vector lines, int n, double tolerance)
	{
		double coveredLength = 0;

		VLine l = (VLine) lines.elementAt(n);
		// A width at or below onePix means the line is measured by its height.
		boolean hor = Math.abs(l.getWidth()) > onePix;
		double length = 0;
		if (hor)
			length = Math.abs(l.getWidth());
		else
			length = Math.abs(l.getHeight());

		dVector com;
		for (int z = 0; z < lines.size(); z++)
		{
			VLine c = (VLine) lines.elementAt(z);
			if (z == n || !c.isDown())
				continue; // skip self and lit pen lines
			if ((com = getCoveredPart(l, c, tolerance)) != null)
			{
				// w + h is taken as the covered length, and common parts from several lines add
				// up.
				coveredLength += (com.w + com.h);
			}
		}

		// A zero-length line has length 0 and so always counts as covered.
		if (coveredLength >= length)
			return true;
		else
			return false;
	}

	private dVector getCoveredPart(VLine l, VLine c, double tolerance)
	{
		double lw = l.getWidth();
		double lh = l.getHeight();

		double cw = c.getWidth();
		double ch = c.getHeight();

		// filter out lines of different direction

		boolean lhor = Math.abs(lw) > onePix;
		boolean chor = Math.abs(cw) > onePix;
		boolean lvert = Math.abs(lh) > onePix;
		boolean cvert = Math.abs(ch) > onePix;

		// Extents of onePix or less count as none. A horizontal l needs a horizontal c, and a
		// vertical l needs a vertical c.
		if (lhor && !chor)
			return null;
		if (lvert && !cvert)
			return null;

		// If either line has both extents above onePix, no common part is returned.
		if (!(((lvert && lhor) || (cvert && chor))))
		{ // only horizontal or vertical lines
			dVector v1 = new dVector(l.start.x, l.start.y, lw, lh, onePix);
			dVector v2 = new dVector(c.start.x, c.start.y, cw, ch, onePix);
			if (v1.w < 0 || v1.h < 0)
				v1.normalize();
			if (v2.w < 0 || v2.h < 0)
				v2.normalize();
			return v1.findCommon(v2, tolerance);
		}

		return null;
	}

	/**
	 * Returns a new vector; the input vector keeps its MOVE lines.
	 */
	public Vector<VLine> removeMoveLines(Vector<VLine> in)
	{
		// remove MOVE lines
		Vector<VLine> res = new Vector<VLine>();
		for (int n = 0; n < in.size(); n++)
		{
			VLine l = in.elementAt(n);
			if(l.pen != MOVE)
			res.addElement(l);
		}
		return res;
	}




	Dimension dim = new Dimension(800,500);

	class DispPanel extends JPanel
	{
		private static final long serialVersionUID = 17865L;

		Dimension minSize;
		Dimension usable;
		AlphaComposite composite;
		DBox pbounds;
		double zooM;
		Point panelOffset;
		Vector<VLine> data;
		Vector<VLine> fgaps;
		Vector<VLine> result;

		public DispPanel(Vector v)
		{
			data = v;
			minSize = dim;
			float alpha = 0.55f;
			int type = AlphaComposite.SRC_OVER;
			composite = AlphaComposite.getInstance(type, alpha);
		}

		@Override
		public Dimension getMinimumSize()
		{
			return minSize;
		}

		public Dimension getPreferredSize()
		{
			return getMinimumSize();
		}

		private DBox getPBounds()
		{
			if (data == null)
				return null;
			int max = data.size();
			// Bounds start at plus or minus 1000000, so coordinates must lie inside that range.
			// With no lines the box has negative width and height.
			double xmin = 1000000, xmax = -1000000, ymin = 1000000, ymax = -1000000;
			for (int n = 0; n < max; n++)
			{
				VLine l = data.elementAt(n);
				DPoint b = l.start;
				if (b.x < xmin)
					xmin = b.x;
				if (b.x > xmax)
					xmax = b.x;
				if (b.y < ymin)
					ymin = b.y;
				if (b.y > ymax)
					ymax = b.y;
				b = l.end;
				if (b.x < xmin)
					xmin = b.x;
				if (b.x > xmax)
					xmax = b.x;
				if (b.y < ymin)
					ymin = b.y;
				if (b.y > ymax)
					ymax = b.y;
			}

			return new DBox(xmin, ymin, (xmax - xmin), (ymax - ymin));
		}

		private double findZoom()
		{
			int delta = 0;
			pbounds = getPBounds();
			System.out.println("pbounds=" + pbounds);
			int frame = 10;
			usable = new Dimension(minSize.width - 2 * frame, minSize.height - 2 * frame);
			if (pbounds == null)
				return 1;
			// get zoom
			double image_w = pbounds.w;
			double image_h = pbounds.h + delta; // Use the lower frame for h

			// Fit the width first and fall back to the height if it overflows. With usable 780 x
			// 480 and bounds 433.2 x 916.3, width fit gives 1.80, which makes the height 1650, so
			// zoom becomes 480 / 916.3 = 0.524. That gives rw 227, rh 480 and an offset of (286,
			// 10).
			double zoom = usable.width / image_w; // Fit x first
			int ylen = (int) (zoom * image_h + 0.5); // get size with
			if (ylen > usable.height)
				zoom = usable.height / image_h; // else use y

			// Now the size after zooming
			int rw = (int) ((image_w * zoom) + 0.5); // the width when zoomed
			int rh = (int) ((image_h * zoom) + 0.5); // the height Zoomed
			// Now calculate the offsets from margin and frame
			panelOffset = new Point((minSize.width - rw) / 2, (minSize.height - rh) / 2);
			System.out.println("zoom=" + zoom);
			return zoom;
		}

		private Point getCanvasPoint(DPoint p)
		{
			return getCanvasPoint(p.x, p.y);
		}

		/**
		 * provides the mirror image of the data point on the screen
		 * @param x data point x
		 * @param y data point y
		 * @return Screen mirrored offset point
		 */
		private Point getCanvasPoint(double x, double y)
		{
			int px = (int) (((x - pbounds.x) * zooM) + 0.5);
			// Data y grows upward and screen y downward, so y is flipped within the drawing's height,
			// the panel less the centring offsets.
			int py = minSize.height - 2 * panelOffset.y - (int) (((y - pbounds.y) * zooM) + 0.5);
			return new Point((panelOffset.x + px), (panelOffset.y + py));
		}

		public void setData(Vector v)
		{
			data = v;
			pbounds = getPBounds();
			repaint();
		}

		private void paintObject(Graphics2D g, Vector<VLine> o, int dx, int dy, Color col)
		{
			int max = o.size();
			for (int n = 0; n < max; n++)
			{
				VLine l = o.elementAt(n);
				// MOVE lines are not drawn. Other negative pens show green, 2 pixels up and
				// without an arrowhead.
				if(l.pen == MOVE)
					continue;
				g.setColor(l.pen >= 0 ? col : Color.green);
				Point bp = getCanvasPoint(l.end.x,l.end.y);
				Point pos = getCanvasPoint(l.start.x,l.start.y); // is mirrored
				// add direction offset
				int d = l.pen >= 0? 0:-2;
				drawArrowLine(g, new Point (pos.x + dx, pos.y + dy + d), new Point(bp.x+dx, bp.y+dy+d),l.pen >= 0);

			}
		}

		private void drawArrowLine(Graphics2D g, Point s, Point e, boolean arrow)
		{
			int dh = e.y - s.y;
			int a = 3;

			g.drawLine(s.x, s.y, e.x, e.y);
			if (!arrow)
				return;

			// Any screen y change counts as vertical. A short tick marks the start, and a 3 pixel
			// head at the end points in the direction of travel.
			if (Math.abs(dh) > 0)
			{ // vert
				g.drawLine(s.x - 1, s.y, s.x + 1, s.y);
				if (dh > 0)
				{
					g.drawLine(e.x, e.y, e.x - a, e.y - a);
					g.drawLine(e.x, e.y, e.x + a, e.y - a);
				}
				else
				{
					g.drawLine(e.x, e.y, e.x - a, e.y + a);
					g.drawLine(e.x, e.y, e.x + a, e.y + a);
				}
			}
			else
			{// hor
				dh = e.x - s.x;
				g.drawLine(s.x, s.y - 1, s.x, s.y + 1);
				if (dh > 0)
				{
					g.drawLine(e.x, e.y, e.x - a, e.y - a);
					g.drawLine(e.x, e.y, e.x - a, e.y + a);
				}
				else
				{
					g.drawLine(e.x, e.y, e.x + a, e.y - a);
					g.drawLine(e.x, e.y, e.x + a, e.y + a);
				}
			}
		}


		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);

			g.setColor(Color.white);
			g.fillRect(0, 0, minSize.width, minSize.height);
			Graphics2D g2 = (Graphics2D) g;
			g2.setComposite(composite);

			// findZoom also sets pbounds, usable and panelOffset; getCanvasPoint reads pbounds and
			// panelOffset, so it must run before any paintObject.
			zooM = findZoom();
			int dy = 0;
			int dx = 0;
			if (data != null)
			{
				paintObject(g2, data, dx, dy, Color.blue);
			}
			// Each later stage is shifted 20 right and 10 down. With the 0.55 alpha composite,
			// overlapping stages stay visible.
			dy += 10;
			dx += 20;
			if (fgaps != null)
			{
				paintObject(g2, fgaps, dx, dy, Color.gray);
			}
			dy += 10;
			dx += 20;
			if (result != null)
			{
				paintObject(g2, result, dx, dy, Color.red);
			}
		}
	}

	public DispPanel getPanel(Vector v)
	{

		return new DispPanel(v);
	}

	public Vector getTestData2()
	{
		Vector v = new Vector();

		v.addElement(new VLine(new DPoint(216.60150146484375,0.0), new DPoint(0.0,0.0), 11));
		v.addElement(new VLine(new DPoint(216.60150146484375,0.0), new DPoint(393.2030029296875,0.0), 11));
		v.addElement(new VLine(new DPoint(393.2030029296875,0.0), new DPoint(433.2030029296875,0.0), -1));
		v.addElement(new VLine(new DPoint(433.2030029296875,458.1610107421875), new DPoint(433.2030029296875,0.0), 11));
		v.addElement(new VLine(new DPoint(216.60150146484375,458.1610107421875), new DPoint(40.0,458.1610107421875), 11));
		v.addElement(new VLine(new DPoint(40.0,458.1610107421875), new DPoint(0.0,458.1610107421875), -1));
		v.addElement(new VLine(new DPoint(40.0,458.1610107421875), new DPoint(0.0,458.1610107421875), -1));
		v.addElement(new VLine(new DPoint(216.60150146484375,458.1610107421875), new DPoint(433.2030029296875,458.1610107421875), 11));
		v.addElement(new VLine(new DPoint(0.0,458.1610107421875), new DPoint(0.0,40.0), 11));
		v.addElement(new VLine(new DPoint(0.0,40.0), new DPoint(0.0,0.0), -1));
		v.addElement(new VLine(new DPoint(149.5771534713027,458.1610107421875), new DPoint(40.0,458.1610107421875), 11));
		// Pen -10 equals MOVE, so removeMoveLines drops these input lines like generated ones.
		v.addElement(new VLine(new DPoint(40.0,458.1610107421875), new DPoint(0.0,458.1610107421875), -10));
		v.addElement(new VLine(new DPoint(149.5771534713027,458.1610107421875), new DPoint(259.1543069426054,458.1610107421875), 11));
		v.addElement(new VLine(new DPoint(259.1543069426054,458.1610107421875), new DPoint(299.1543069426054,458.1610107421875), -1));
		v.addElement(new VLine(new DPoint(40.0,458.1610107421875), new DPoint(0.0,458.1610107421875), -10));
		v.addElement(new VLine(new DPoint(149.5771534713027,458.1610107421875), new DPoint(259.1543069426054,458.1610107421875), 11));
		v.addElement(new VLine(new DPoint(259.1543069426054,458.1610107421875), new DPoint(299.1543069426054,458.1610107421875), -1));
		v.addElement(new VLine(new DPoint(299.1543069426054,458.1610107421875), new DPoint(299.1543069426054,876.322021484375), 11));
		v.addElement(new VLine(new DPoint(299.1543069426054,876.322021484375), new DPoint(299.1543069426054,916.322021484375), -1));
		v.addElement(new VLine(new DPoint(149.5771534713027,916.322021484375), new DPoint(40.0,916.322021484375), 11));
		v.addElement(new VLine(new DPoint(40.0,916.322021484375), new DPoint(0.0,916.322021484375), -1));
		v.addElement(new VLine(new DPoint(149.5771534713027,916.322021484375), new DPoint(299.1543069426054,916.322021484375), 11));
		v.addElement(new VLine(new DPoint(0.0,458.1610107421875), new DPoint(0.0,916.322021484375), 11));


		return v;
	}


	public Vector getTestData()
	{
		Vector v = new Vector();

		v.addElement(new VLine(new DPoint(216.6 , 458.2),new DPoint( 432.2 , 458.2), 11));
		v.addElement(new VLine(new DPoint(432.2 , 458.2),new DPoint( 433.2 , 458.2), -1));
		v.addElement(new VLine(new DPoint(220.8 , 458.2),new DPoint( 72.2 , 458.2), 11));
		v.addElement(new VLine(new DPoint(72.2 , 458.2),new DPoint( 71.2 , 458.2), -1));
		v.addElement(new VLine(new DPoint(0.0 , 1),new DPoint( 0 , 0), 1));

		return v;
	}


public static void main(String[] args)
{
	DoubleCutFilterD pl = new DoubleCutFilterD(0.01);
	Vector test = pl.getTestData2();
	// A separate copy is shown as the original, because filterForGaps rewrites the vector it gets
	// and filterLines changes pens on the VLine objects.
	Vector orig = pl.getTestData2();
	Vector fgaps = pl.filterForGaps(test, 0.04);
	Vector result = pl.filterLines(fgaps, 0.04);

	DispPanel disp = pl.getPanel(orig);
	disp.fgaps = fgaps;
	disp.result = result;

	JFrame f = new JFrame();
	f.setTitle("DoubleCutFilter using VLines");
	f.getContentPane().add(disp);
	f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	f.pack();
	f.setVisible(true);
}
}
