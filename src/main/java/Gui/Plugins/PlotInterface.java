/*
 * Declares the drawing operations a plot output offers: a name, setup with a directory and a mode,
 * an offset and scale for coordinates, and text, line, arrow, rectangle and mark primitives.
 */
package Gui.Plugins;

import Tools.DBox;
import Tools.DPoint;

/**
 * A simple interface for Plotting objects onto a painting process..
 */
public interface PlotInterface {

	public String getName();

	public void addElement(Object x);

	public void init(String dir, int mode);

	public void setShift(DPoint offSet, DPoint scale);

	public double shiftAndScale(double val, double shift, double scale);

	public void doText(String text, double fs, double fw, double ang, DPoint p);

	public void doLine(DPoint a, DPoint b);

	public void doArrow(DPoint pos, double h, double rot);

	public void doRect(DBox bb);

	public void doCMark(DBox bb);
	
	
}
