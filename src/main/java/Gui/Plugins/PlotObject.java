/*
 * Describes one image as an integer rectangle with a bottom-left corner, a width and a height,
 * plus an image number and a pen. The rectangle can be mirrored or turned a quarter turn within
 * given bounds.
 */
package Gui.Plugins;

import Tools.DPoint;

import java.awt.Dimension;
import java.awt.Point;

public class PlotObject {

	public int imageNr;
	public Point botLeft;
	public int width, height;
	public DPoint frame;
	public int pen;

	// A VirtualPlotDevice representing the data set of the displayed ACM file..
	VirtualPlotDevice acmObject = null;

	/**
	 * Leaves botLeft null, so botLeft must be set before mirroring, rotating or reading the end
	 * coordinates.
	 */
	public PlotObject(int nr, int pen) {
		this.imageNr = nr;
		this.botLeft = null;
		this.width = 0;
		this.height = 0;
		this.pen = pen;
	}

	public PlotObject(int nr, Point p, int w, int h, int pen) {
		this.imageNr = nr;
		this.botLeft = p;
		this.width = w;
		this.height = h;
		this.pen = pen;
	}

	public String toString() {
		return "Nr=" + this.imageNr + " start=" + this.botLeft + " w=" + this.width + " h=" + this.height + " pen=" + this.pen;
	}

	/**
	 * x becomes the bounds width minus x minus the width: a width of 100, x 10 and width 20 give x
	 * 70.
	 */
	public void mirrorX(Dimension bounds) {
		this.botLeft = new Point(bounds.width - this.botLeft.x - this.width, this.botLeft.y);
	}

	public void mirrorY(Dimension bounds) {
		this.botLeft = new Point(this.botLeft.x, bounds.height - this.botLeft.y - this.height);
	}

	/**
	 * Maps (x, y) to (y, W - x - width) and swaps width and height, so within width 100 an object
	 * at (10,5) sized 20 by 8 becomes (5,70) sized 8 by 20.
	 */
	public void rotate90(Dimension bounds) {
		this.botLeft = new Point(this.botLeft.y, bounds.width - this.botLeft.x - this.width);
		int tmp = this.width;
		this.width = this.height;
		this.height = tmp;
	}

	public int getXEnd() {
		return this.botLeft.x + this.width;
	}

	public int getYEnd() {
		return this.botLeft.y + this.height;
	}

	/**
	 * Rounds in / inc to the nearest integer, away from zero on ties.
	 */
	public  int getIncs(double in, double inc) {
		// The cast truncates toward zero, so the half is added according to sign: 7 / 2 = 3.5
		// gives 4, and -7 / 2 gives -4.
		double tmp = in / inc;
		if (tmp < 0) {
			tmp -= 0.5;
		} else {
			tmp += 0.5;
		}
		return (int) tmp;
	}
}
