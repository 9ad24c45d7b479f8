/*
 * Turns HPGL plotter text into a VirtualPlotDevice that holds line and arc objects. convert reads
 * the file's lines, or takes them ready, splits each line on semicolons and hands every command to
 * parseCodeLine. parseCodeLine tracks pen up or down, absolute or relative mode, the pen number
 * and the current position across commands and lines. Pen-down moves become VLine objects and
 * AA/AR commands become VArc objects, both scaled by the user scale divided by 40, while min and
 * max grow to their bounding box. One of the init methods must run before convert, because it
 * creates the tooldata vector that collects the result.
 */
package Gui.Plugins;

import Gui.EnvironmentObject;

import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;
import Tools.Utils;

import java.awt.Point;
import java.util.Vector;

/**
 * Convert a HPGL File to Arrays..
 */
public class HPGL_Read {
	EnvironmentObject evo;
	/**
	 * Pen number stored in every VLine and VArc; it is changed by SP commands and by init.
	 */
	int actualPen;
	/**
	 * Output list: slot 0 holds the bounding box, and later slots hold the VLine and VArc objects
	 * in file order.
	 */
	Vector tooldata;
	String hpglfile;
	/**
	 * Checked after each input line; when it is true, convert reads no further lines.
	 */
	boolean stop = false;
	/**
	 * Running bounding box in scaled units, widened by every emitted line or arc.
	 */
	DPoint min, max;
	/**
	 * actual is the current pen position in raw plotter units, which relative moves and arcs read.
	 */
	Point actual, origin;
	// HPGL Positions have a resolution of 40 steps per millimeter
	int scaleX = 40;
	int scaleY = 40;

	/**
	 * Factor applied after dividing by the 40 steps per millimetre; 2 doubles every output
	 * coordinate.
	 */
	double scale = 1;
	/**
	 * The PA/PR and PU/PD modes persist across commands and lines until another command changes
	 * them.
	 */
	boolean absolute = true;
	boolean down = false;
	boolean reverse = false;

	public HPGL_Read(EnvironmentObject evo) {
		this.evo = evo;
		// The default pen comes from the environment until init or an SP command changes it.
		actualPen = evo.TOOLDATA;
	}

	/**
	 * Prepares a run for a file; down is not reset here, so the pen state of a previous conversion
	 * carries over.
	 */
	public void init(String path, String file, double scale, boolean reverse, int pen) {
		this.stop = false;
		this.tooldata = new Vector();
		this.hpglfile = path + file;
		this.scale = scale;
		this.reverse = reverse;
		this.actualPen = pen;
	}
	
	/**
	 * Resets for lines passed straight to convert(Vector); scale, reverse and pen keep their
	 * previous values.
	 */
	public void init() {
		this.stop = false;
		this.tooldata = new Vector();
		this.hpglfile = null;
		this.down = false;
	}

	public VirtualPlotDevice convert() {
		String charset = EnvironmentObject.CHARSET_ASCII;
		Vector raw = new Utils().readTextFile(hpglfile, charset, false);
		return convert(raw);
	}

	/**
	 * Returns null when raw is empty; otherwise parses every line in order and writes the final
	 * bounding box into slot 0 of tooldata.
	 */
	public VirtualPlotDevice convert(Vector raw) {
		VirtualPlotDevice plo = null;
		if (raw.size() > 0) {
			// The start values lie far outside normal coordinates, so the first emitted element
			// replaces them.
			min = new DPoint(1000000, 1000000);
			max = new DPoint(-1000000, -1000000);

			// Init plo
			plo = new VirtualPlotDevice();
			plo.init(null);
			// Placeholder that reserves slot 0 until min and max are known after parsing.
			DBox bb = new DBox(0, 0, 0, 0);
			tooldata.addElement(bb);
			// scan The file
			for (int n = 0; n < raw.size(); n++) {
				this.parseCodeLine((String) raw.elementAt(n));
				if (stop) {
					break;
				}
			}
			// Width and height are max minus min: min (5,10) and max (25,40) give a box at (5,10)
			// sized 20 by 30.
			bb = new DBox(min.x, min.y, max.x - min.x, max.y - min.y);
			plo.setBoundingBox(bb);
			 System.out.println("-------------- AcmToVD.convert() bb=" + bb);
			plo.setToolOffset(new DPoint(0, 0));
			plo.setToolScale(new DPoint(1, 1));
			tooldata.setElementAt(bb, 0);
			// The box stays in slot 0 and the drawing elements are appended last to first, so
			// A,B,C become C,B,A.
			if (reverse) {
				Vector res = new Vector();
				res.addElement(bb);
				for (int n = tooldata.size() - 1; n >= 1; n--) {
					res.addElement(tooldata.elementAt(n));
				}
				tooldata = res;
			}
			plo.writeValueVector(tooldata);
			plo.setBoundingBox(bb);
		}
		return plo;
	}

	/**
	 * Strips one PA, PR, PU or PD prefix, applies its mode change and returns the trimmed
	 * remainder; it returns null when none of them starts the string, which ends the caller's
	 * loop.
	 */
	private String checkSingleCommands(String tmp) {
		String x = null;
		String rest = null;
		if (tmp.startsWith("PA")) {
			absolute = true;
			x = tmp.substring(2, tmp.length());
			rest = this.trimLine(x);
		} else if (tmp.startsWith("PR")) {
			absolute = false;
			x = tmp.substring(2, tmp.length());
			rest = this.trimLine(x);
		} else if (tmp.startsWith("PU")) {
			x = tmp.substring(2, tmp.length());
			rest = this.trimLine(x);
			down = false;
		} else if (tmp.startsWith("PD")) {
			x = tmp.substring(2, tmp.length());
			rest = this.trimLine(x);
			down = true;
		}
		return rest;
	}

	/**
	 * SC and IP are consumed without effect, SP changes the pen, and AA and AR add an arc. Any
	 * other command has its PA/PR/PU/PD prefixes peeled off, and the text left over is read as
	 * coordinate pairs.
	 */
	private void parseCodeLine(String in) {
		Object[] li = Converter.sepStringByChar(in, ";");
		for (int n = 0; n < li.length; n++) {
			String x = null;
			String tmp = (String) li[n];
			String rest = "";
			String r = "";
			if (tmp.length() > 0) {
				if (tmp.startsWith("SC")) {
					x = tmp.substring(2, tmp.length());
					x = this.trimLine(x);
					rest = "";
				} else if (tmp.startsWith("IP")) {
					x = tmp.substring(2, tmp.length());
					x = this.trimLine(x);
					rest = "";
				} else if (tmp.startsWith("SP")) {
					x = tmp.substring(2, tmp.length());
					x = this.trimLine(x);
					actualPen = Converter.getInt(x, 0);
				} else if (tmp.startsWith("AA")) { // Arc absolute
					x = tmp.substring(2, tmp.length());
					x = this.trimLine(x);
					int pars[] = this.getIntPars(x);
					// AA takes an absolute centre x, y and a sweep angle in degrees; a fourth
					// parameter is not read.
					tooldata.addElement(this.addVArc(pars[0], pars[1], pars[2]));
				} else if (tmp.startsWith("AR")) { // Arc relative
					x = tmp.substring(2, tmp.length());
					x = this.trimLine(x);
					int pars[] = this.getIntPars(x);
					// AR gives the centre relative to the current position, so the centre is made
					// absolute before the arc is built.
					tooldata.addElement(this.addVArc(actual.x + pars[0], actual.y + pars[1], pars[2]));
				} else {
					// check drawing commands
					r = this.checkSingleCommands(tmp);
					// Loops so that chained prefixes apply in turn: PUPA100,200 lifts the pen,
					// sets absolute mode and leaves 100,200 in rest.
					while (r != null) {
						rest = r;
						r = this.checkSingleCommands(rest);
					}
				}
				if (rest.length() > 0) {
					// start a more complex analysis
					String sep = " ";
					// Coordinates are comma separated when any comma is present and space
					// separated otherwise, as in 100 200.
					int index = rest.indexOf(",");
					if (index >= 0) {
						sep = ",";
					}
					Object[] pars = Converter.sepStringByChar(rest, sep);
					int i = 0;
					// An odd trailing value puts pars[i + 1] out of range; that, or any other
					// exception in the block, ends the loop.
					while (i < pars.length) {
						try {
							int x1 = Converter.getInt((String) pars[i], 0);
							int y1 = Converter.getInt((String) pars[i + 1], 0);
							Point dp = new Point(x1, y1);
							// set the line from start to stop point and/or excute move
							if (down) {
								// The line starts at the old position, so it must be built before
								// setPosition moves actual.
								tooldata.addElement(this.getVLine(this.actual, dp));
							}
							// Set new coordinates
							this.setPosition(new Point(dp.x, dp.y));
							i += 2;
						} catch (Exception ex) {
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Splits on commas and converts each item; if a conversion throws, that entry and all later
	 * entries stay 0.
	 */
	public int[] getIntPars(String in) {
		Object[] pars = Converter.sepStringByChar(in, ",");
		int ret[] = new int[pars.length];
		int i = 0;
		while (i < pars.length) {
			try {
				ret[i] = Converter.getInt((String) pars[i], 0);
				i++;
			} catch (Exception ex) {
				break;
			}
		}
		return ret;
	}

	/**
	 * In absolute mode p replaces the position; in relative mode it is added, so actual (100,50)
	 * plus (20,-10) gives (120,40).
	 */
	public void setPosition(Point p) {
		if (absolute) {
			actual = new Point(p.x, p.y);
		} else {
			actual = new Point(actual.x + p.x, actual.y + p.y);
		}
	}

	/**
	 * Scales both ends by scale / 40, so with scale 1 the point (400,800) becomes (10,20). In
	 * relative mode b is an offset added to actual, which still holds the start because the caller
	 * moves it only afterwards.
	 */
	public VLine getVLine(Point a, Point b) {
		double sx = (scale * a.x) / scaleX;
		double sy = (scale * a.y) / scaleY;
		double ex = (scale * b.x) / scaleX;
		double ey = (scale * b.y) / scaleY;

		if (!absolute) {
			ex = (scale * (actual.x + b.x)) / scaleX;
			ey = (scale * (actual.y + b.y)) / scaleY;
		}
		min = new DPoint(Math.min(min.x, Math.min(sx, ex)), Math.min(min.y, Math.min(sy, ey)));
		max = new DPoint(Math.max(max.x, Math.max(sx, ex)), Math.max(max.y, Math.max(sy, ey)));
		return new VLine(new DPoint(sx, sy), new DPoint(ex, ey), this.actualPen);
	}

	/**
	 * Turning an arc from the current position around a center into a VArc.
	 * 
	 * @param x
	 * @param y
	 * @param angle
	 * @return
	 */
	public VArc addVArc(int x, int y, int angle) {
		// Rotates the start about the centre by the angle in degrees: a start of (10,0), a centre
		// of (0,0) and 90 degrees give an end of (0,10). The flag passed to VArc is true for
		// negative angles.
		double sx = (scale * actual.x) / scaleX;
		double sy = (scale * actual.y) / scaleY;
		double cx = (scale * x) / scaleX;
		double cy = (scale * y) / scaleY;
		double beta = (angle * Math.PI) / 180;
		double xe = (sx - cx) * Math.cos(beta) - (sy - cy) * Math.sin(beta) + cx;
		double ye = (sx - cx) * Math.sin(beta) + (sy - cy) * Math.cos(beta) + cy;
		VArc a = new VArc(new DPoint(sx, sy), new DPoint(xe, ye), new DPoint(cx, cy), angle < 0, actualPen);
		min = new DPoint(Math.min(min.x, Math.min(sx, xe)), Math.min(min.y, Math.min(sy, ye)));
		max = new DPoint(Math.max(max.x, Math.max(sx, xe)), Math.max(max.y, Math.max(sy, ye)));
		// Converts back to plotter units, rounded to the nearest unit. The end is absolute, also
		// after PR, so it is set directly rather than added to the position.
		actual = new Point((int) Math.round(xe * scaleX / scale), (int) Math.round(ye * scaleY / scale));
		return a;
	}

	/**
	 * Removes surrounding whitespace and one trailing semicolon.
	 */
	private String trimLine(String u) {
		u = u.trim();
		if (u.endsWith(";")) {
			u = u.substring(0, u.length() - 1);
		}
		return u;
	}
}
