/*
 * Splits box outlines into cutting segments and leaves short uncut gaps, which are added as VLine
 * segments with pen -1. cutOneImage, cutOneImageBox and cutOneImageDiagonal walk the sides of a
 * box and hand each side to getLine, either directly or through doOptimizedLine and generateLine,
 * which decide where the gap goes from how near the side lies to the edges of bounds. getLine
 * works out the geometry from the length and direction given by the radius helpers, and
 * addCutRepeats with getOne spreads repeated gaps along long sides. Every method appends to a
 * Vector passed in by the caller and uses the settings held in the fields. toLines and toVLines
 * convert between double coordinates and integer increments.
 */
package Gui.Plugins;

import Tools.DBox;
import Tools.DPoint;
import Tools.Line;

import java.util.Vector;

public class AcmCutting
{

	/**
	 * Gap placement codes for getLine: at the end of the segment, at its start, or no gap.
	 */
	public final int ATEND = 0;
	public final int ATSTART = 1;
	public final int NONE = 2;

	/**
	 * Length of each uncut gap; 0 makes getLine return every side whole.
	 */
	double cutGap = 0;
	/**
	 * Corner offsets for cutOneImageDiagonal, x along the horizontal sides and y along the
	 * vertical ones; it must be set before that method is called.
	 */
	DPoint diag = null;
	/**
	 * Working area with its origin at 0,0. doOptimizedLine reads it, so it needs the
	 * seven-argument constructor.
	 */
	DBox bounds = null;
	boolean ccw;
	double xlSafeFrame;
	/**
	 * Passed as the mode argument of getLine: 0 gives a plain gap, 1 adds a safeDistance stub
	 * after the gap, and other positive values also add repeated gaps.
	 */
	int cutMode = ATEND;
	/**
	 * Length of the stub that is cut beyond the gap when mode is greater than 0.
	 */
	double safeDistance = 5;
	/**
	 * Spacing between repeated gaps in addCutRepeats.
	 */
	double cutGapRepeat = 50;

	public AcmCutting()
	{

	}

	/**
	 * The bounds argument is a size, which becomes a box from 0,0 to bounds.x, bounds.y.
	 */
	public AcmCutting(DPoint bounds, double cutGap, DPoint diag, boolean ccw, double xlSafeFrame, int cutMode, double cutGapRepeat)
	{
		this.cutGap = cutGap;
		this.cutGapRepeat = cutGapRepeat;
		this.diag = diag;
		this.ccw = ccw;
		this.bounds = new DBox(0, 0, bounds.x, bounds.y);
		this.xlSafeFrame = xlSafeFrame;
		this.cutMode = cutMode;
	}

	/**
	 * Appends start→end to v, split by cmode. With mode 0, cutGap 10 and a length 100 line along
	 * x, ATEND gives pen 0..90 and gap 90..100, and ATSTART gives gap 0..10 and pen 10..90.
	 */
	public Vector getLine(Vector v, DPoint start, DPoint end, int pen, int cmode, int mode)
	{
		if (cutGap == 0)
		{
			v.addElement(new VLine(start, end, pen));
			return v;
		}
		// Hilfswerte ausrechnen
		double radius = getRadius(start, end);
		double sin = getSin(start, end, radius);
		double cos = getCos(start, end, radius);

		double safeDist = 0;
		if (mode > 0)
			safeDist = safeDistance;

		// Lines too short to fit the gap plus the stub stay whole instead of being split into
		// pieces of negative length.
		if (radius < cutGap + safeDist)
		{
			// Linie ist kürzer als der Schnittradius+Ansatz
			v.addElement(new VLine(start, end, pen));
			return v;
		}
		if (mode == 0)
		{
			// Normalfall
			radius -= cutGap;
			double dy = sin * (radius);
			double dx = cos * (radius);

			if (cmode == ATEND)
			{
				DPoint alternateEnd = new DPoint(start.x + dx, start.y + dy);
				v.addElement(new VLine(start, alternateEnd, pen));
				v.addElement(new VLine(alternateEnd, end, -1));
			}
			else if (cmode == ATSTART)
			{
				DPoint alternateStart = new DPoint(end.x - dx, end.y - dy);
				v.addElement(new VLine(new DPoint(start.x, start.y), alternateStart, -1));
				v.addElement(new VLine(alternateStart, end, pen));
			}
			else
			{
				v.addElement(new VLine(start, end, pen));
			}
		}
		else
		{
			// 1. Zwei Differenzvektoren berechnen
			// 1.1 für gesamten Radius
			{
				// r1 ends before the stub and r2 ends before the gap. With length 100,
				// safeDistance 5 and cutGap 10, ATEND gives pen 0..85, gap 85..95 and pen 95..100.
				double r1 = radius - safeDist;
				DPoint d1 = new DPoint(cos * r1, sin * r1);
				// 1.2 für Radius gecuttet
				double r2 = (radius - safeDist) - cutGap;
				DPoint d2 = new DPoint(cos * r2, sin * r2);
				if (cmode == ATEND)
				{
					DPoint aEnd = new DPoint(start.x + d2.x, start.y + d2.y);
					if (mode == 1)
						// Kein Repeats, einfache Linie
						v.addElement(new VLine(start, aEnd, pen));
					else
						// Repeats
						v = addCutRepeats(v, start, aEnd, r2, sin, cos, cmode, pen);

					// Rest
					DPoint aEnd2 = new DPoint(start.x + d1.x, start.y + d1.y);
					// Übersprung
					v.addElement(new VLine(aEnd, aEnd2, -1));
					// Rest zeichnen
					v.addElement(new VLine(aEnd2, end, pen));

				}
				else if (cmode == ATSTART)
				{
					// Measured back from end, so the stub is 0..5, the gap 5..15 and the rest
					// 15..100 when the length is 100.
					DPoint aEnd = new DPoint(end.x - d1.x, end.y - d1.y);
					// Ansatzstück
					v.addElement(new VLine(new DPoint(start.x, start.y), aEnd, pen));
					// Rest Ansatz
					DPoint aEnd2 = new DPoint(end.x - d2.x, end.y - d2.y);
					// Übersprung
					v.addElement(new VLine(aEnd, aEnd2, -1));
					// Rest zeichnen
					if (mode == 1)
						// Kein Repeats, einfache Linie
						v.addElement(new VLine(aEnd2, end, pen));
					else // Repeats
						v = addCutRepeats(v, aEnd2, end, r2, sin, cos, cmode, pen);
				}
				else
				{		
					// With no gap position, modes above 1 still spread repeated gaps over the
					// whole length.
					if (mode == 1)
						// Kein Repeats, einfache Linie
						v.addElement(new VLine(start, end, pen));
					else
						// Repeats
						v = addCutRepeats(v, start, end, radius, sin, cos, cmode, pen);
				}
			}
		}
		return v;
	}

	/**
	 * Splits start→end into pieces of cutGapRepeat, each drawn by getOne with its own gap, and the
	 * last piece takes the remainder. radius 130 with repeat 50 gives cnt 2, so one piece of 50
	 * and then 80; radius 85 gives cnt 1 and a single piece of 85.
	 */
	private Vector addCutRepeats(Vector in, DPoint start, DPoint end, double radius, double sin, double cos, int cmode, int pen)
	{

		if (radius < cutGapRepeat)
		{
			// Cutgaprepeat zu gross
			in.addElement(new VLine(start, end, pen));
			return in;
		}

		DPoint s = new DPoint(start.x, start.y);
		int cnt = (int) (radius / cutGapRepeat);
		double done = 0.0;
		for (int n = 0; n < cnt - 1; n++)
		{
			in = getOne(in, cutGapRepeat, s, sin, cos, pen);
			// getOne adds its finishing segment last, so that segment's end is where the next
			// piece starts.
			VLine last = (VLine) in.lastElement();
			s = new DPoint(last.end.x, last.end.y);
			done += cutGapRepeat;
		}
		in = getOne(in, radius - done, s, sin, cos, pen);
		return in;
	}

	/**
	 * Adds three segments along the direction from s: pen for w/3, a gap of cutGap, and pen for
	 * the rest of w. With w 50 and cutGap 10 this gives 16.67, 10 and 23.33.
	 */
	private Vector getOne(Vector in, double w, DPoint s, double sin, double cos, int pen)
	{
		// Schrupplinie
		double rs = w / 3.0;
		double d = rs;
		DPoint ex = new DPoint(cos * rs, sin * rs);
		DPoint ep = new DPoint(s.x + ex.x, s.y + ex.y);
		in.addElement(new VLine(s, ep, pen));
		s = new DPoint(ep.x, ep.y);
		// Übersprung
		rs = cutGap;
		d += rs;
		ex = new DPoint(cos * rs, sin * rs);
		ep = new DPoint(s.x + ex.x, s.y + ex.y);
		in.addElement(new VLine(s, ep, -1));
		s = new DPoint(ep.x, ep.y);
		// Schlichtlinie
		rs = w - d;
		ex = new DPoint(cos * rs, sin * rs);
		ep = new DPoint(s.x + ex.x, s.y + ex.y);
		in.addElement(new VLine(s, ep, pen));
		return in;
	}

	/**
	 * Cuts the four sides of ro.box with getLine, each leaving its gap at the corner where the
	 * side ends. ccw picks which way round the box the sides are walked, and each side starts
	 * where the last one ended.
	 */
	public Vector cutOneImage(Vector li, VMergeRect ro)
	{
		DBox box = ro.box;
		int pen = ro.pen;

		DPoint pos = new DPoint(box.x, box.y);
		Vector lines = new Vector();

		if (ccw == false)
		{

			// Linke Linie schneiden
			DPoint end = new DPoint(box.x, box.getYEnd());
			lines = getLine(lines, pos, end, pen, ATEND, cutMode);

			// Untere Linie schneiden
			pos = new DPoint(end.x, end.y);
			end = new DPoint(box.getXEnd(), box.getYEnd());
			lines = getLine(lines, pos, end, pen, ATEND, cutMode);

			// Rechte Linie schneiden
			pos = new DPoint(end.x, end.y);
			end = new DPoint(box.getXEnd(), box.y);
			lines = getLine(lines, pos, end, pen, ATEND, cutMode);

			// Obere Linie schneiden
			pos = new DPoint(end.x, end.y);
			end = new DPoint(box.x, box.y);
			lines = getLine(lines, pos, end, pen, ATEND, cutMode);
		}
		else
		{
			// Obere Linie schneiden
			DPoint end = new DPoint(box.getXEnd(), box.y);
			lines = getLine(lines, pos, end, pen, ATEND, cutMode);

			// Rechte Linie schneiden
			pos = new DPoint(end.x, end.y);
			end = new DPoint(box.getXEnd(), box.getYEnd());
			lines = getLine(lines, pos, end, pen, ATEND, cutMode);

			// Untere Linie schneiden
			pos = new DPoint(end.x, end.y);
			end = new DPoint(box.x, box.getYEnd());
			lines = getLine(lines, pos, end, pen, ATEND, cutMode);

			// Linke Linie schneiden
			pos = new DPoint(end.x, end.y);
			end = new DPoint(box.x, box.y);
			lines = getLine(lines, pos, end, pen, ATEND, cutMode);
		}
		// The sides are built in a new Vector and then appended to li in one step.
		li.addAll(lines);
		return li;
	}

	/**
	 * The bottom and top-left sides go in reverse order with dir false, so doOptimizedLine swaps
	 * them back and every side reaches it running from the smaller coordinate to the larger one.
	 */
	public Vector cutOneImageBox(Vector lines, VMergeRect r)
	{

		DPoint start = new DPoint(r.box.x, r.box.y);
		DPoint end = new DPoint(r.box.getXEnd(), r.box.y);
		boolean dir = true;
		lines = doOptimizedLine(lines, true, start, end, r.pen, dir);

		start = new DPoint(r.box.getXEnd(), r.box.y);
		end = new DPoint(r.box.getXEnd(), r.box.getYEnd());
		lines = doOptimizedLine(lines, false, start, end, r.pen, dir);

		start = new DPoint(r.box.getXEnd(), r.box.getYEnd());
		end = new DPoint(r.box.x, r.box.getYEnd());
		dir = false;
		lines = doOptimizedLine(lines, true, start, end, r.pen, dir);

		start = new DPoint(r.box.x, r.box.getYEnd());
		end = new DPoint(r.box.x, r.box.y);
		lines = doOptimizedLine(lines, false, start, end, r.pen, dir);

		return lines;
	}

	/**
	 * @param bevel: True, Schneide Linie bis ins Eck. False, Schneide nur die Gerade.
	 */
	public Vector cutOneImageDiagonal(Vector lines, VMergeRect r, boolean bevel)
	{
		boolean dir = true;
		// Lengths of the straight parts between the chamfered corners.
		double vertheight = r.box.h - 2.0 * diag.y;
		double horwidth = r.box.w - 2.0 * diag.x;

		// LINKS OBEN
		// Von Diag-Rand links nach rechts
		DPoint start = new DPoint(r.box.x, r.box.y + diag.y);
		DPoint end = new DPoint(r.box.x + diag.x, r.box.y);
		// Corner pieces are always cut whole with the box pen, and only the straight sides get
		// gaps.
		lines.addElement(new VLine(start, end, r.pen));

		// 2. Obere Linie cutten
		DPoint pos = new DPoint(end.x, end.y);
		end = new DPoint(r.box.x + horwidth + diag.x, r.box.y);
		// With bevel, getLine is used with a fixed ATEND gap; otherwise doOptimizedLine places the
		// gap by how near the side is to the edges of bounds.
		if (bevel)
			lines = getLine(lines, pos, end, r.pen, ATEND, cutMode);
		else
			lines = doOptimizedLine(lines, true, pos, end, r.pen, dir);

		// RECHTS OBEN
		// 3. Ecke rechts/oben einschneiden
		pos = new DPoint(end.x, end.y);
		end = new DPoint(r.box.getXEnd(), r.box.y + diag.y);
		lines.addElement(new VLine(pos, end, r.pen));

		// 4. Rechte Linie cutten
		pos = new DPoint(end.x, end.y);
		end = new DPoint(r.box.getXEnd(), r.box.y + diag.y + vertheight);
		if (bevel)
			lines = getLine(lines, pos, end, r.pen, ATEND, cutMode);
		else
			lines = doOptimizedLine(lines, false, pos, end, r.pen, dir);

		// RECHTS UNTEN
		// Ecke rechts/unten einschneiden
		pos = new DPoint(end.x, end.y);
		end = new DPoint(r.box.getXEnd() - diag.x, r.box.getYEnd());
		lines.addElement(new VLine(pos, end, r.pen));

		// 6. Untere Linie cutten
		dir = false;
		pos = new DPoint(end.x, end.y);
		end = new DPoint(r.box.x + diag.x, r.box.getYEnd());
		if (bevel)
			lines = getLine(lines, pos, end, r.pen, ATEND, cutMode);
		else
			lines = doOptimizedLine(lines, true, pos, end, r.pen, dir);

		// LINKS UNTEN
		// 7. Ecke links/Unten einschneiden
		pos = new DPoint(end.x, end.y);
		end = new DPoint(r.box.x, r.box.getYEnd() - diag.y);
		lines.addElement(new VLine(pos, end, r.pen));

		// 8. Linke Linie cutten
		pos = new DPoint(end.x, end.y);
		end = new DPoint(r.box.x, r.box.y + diag.y);
		if (bevel)
			lines = getLine(lines, pos, end, r.pen, ATEND, cutMode);
		else
			lines = doOptimizedLine(lines, false, pos, end, r.pen, dir);

		return lines;
	}

	/**
	 * Finds s and e along one axis with s ≤ e, how far s lies from the start of bounds (diffa) and
	 * how far e lies from its end (diffe), and the midpoint, then leaves the choice of split to
	 * generateLine.
	 */
	public Vector doOptimizedLine(Vector lines, boolean hor, DPoint start, DPoint end, int pen, boolean dir)
	{
		// Bei dir == false werden Start und Ende der Linie vertauscht
		DPoint s = new DPoint(start.x, start.y);
		DPoint e = new DPoint(end.x, end.y);
		int mode = cutMode;

		if (dir == false)
		{
			s = new DPoint(end.x, end.y);
			e = new DPoint(start.x, start.y);
		}

		double diffa;
		double diffe;
		DPoint center; // die Mitte der Linie wird der Punkt, von dem die
		// Linie nach oben/unten bzw links/rechts weiterschneidet
		double startValue, endValue, maxValue;

		if (hor)
		{
			// Linie Horizontal
			diffa = s.x - bounds.x;
			diffe = bounds.getXEnd() - e.x;
			double length = e.x - s.x;
			center = new DPoint(s.x + (length / 2.0), s.y);
			startValue = s.x;
			endValue = e.x;
			// Largest end coordinate that still keeps a clearance of xlSafeFrame to the far edge
			// of bounds.
			maxValue = bounds.getXEnd() - xlSafeFrame;
		}
		else
		{
			// Linie Vertikal
			diffa = s.y - bounds.y;
			diffe = bounds.getYEnd() - e.y;
			double length = e.y - s.y;
			center = new DPoint(s.x, s.y + (length / 2.0));
			startValue = s.y;
			endValue = e.y;
			maxValue = bounds.getYEnd() - xlSafeFrame;
		}

		return generateLine(lines, dir, diffa, diffe, startValue, endValue, maxValue, start, end, s, e, center, pen, mode);
	}

	/**
	 * Erzeugt die eigentlichen Linien
	 * 
	 * start und end sind nur entweder Horizontal oder Vertikal gesetzt
	 * 
	 */
	private Vector generateLine(Vector lines, boolean dir, double diffa, double diffe, double startValue, double endValue, double maxValue,
			DPoint start, DPoint end, DPoint s, DPoint e, DPoint center, int pen, int mode)
	{
		// A side that lies wholly inside the safe frame is cut as given, with its gap at the
		// original end.
		if (startValue > xlSafeFrame && endValue <= maxValue)
		{
			lines = getLine(lines, start, end, pen, ATEND, cutMode);
		}
		else
		{
			// In every branch below, the gap ends up at the original end point, which is e when
			// dir is true and s when it is false, and cutting runs toward the side or sides that
			// lie within xlSafeFrame of the edge.
			if (diffa < xlSafeFrame)
			{
				// Startpunkt innerhalb Freifahr-Bereich
				if (diffe < xlSafeFrame)
				{
					// Endpunkt ebenfalls, also schneiden in beide
					// Richtungen vom Mittelpunkt weg
					lines = getLine(lines, center, s, pen, (dir == false) ? ATEND : NONE, cutMode);
					// Both ends are near the edges, so the side is cut from the midpoint outward
					// as two halves, and only the half that reaches the original end gets the gap.
					lines = getLine(lines, center, e, pen, (dir == false) ? NONE : ATEND, cutMode);
				}
				else
					// Endpunkt außerhalb Freifahrbereich
					// Schneide diese Seite mit Ansatz
					lines = getLine(lines, e, s, pen, (dir == false) ? ATEND : ATSTART, cutMode);
			}
			else
			{
				// Only e is near the far edge, so cutting runs from s toward e.
				lines = getLine(lines, s, e, pen, (dir == false) ? ATSTART : ATEND, cutMode);
			}
		}
		return lines;
	}

	/**
	 * Rounds in/inc to the nearest whole number, with halves rounded away from zero: 3.5 gives 4
	 * and -2.5 gives -3.
	 */
	public int getIncs(double in, double inc)
	{
		double tmp = (in / inc);
		if (tmp < 0)
			tmp -= 0.5;
		else
			tmp += 0.5;
		return (int) tmp;
	}

	/**
	 * Rechnet VLine-Objekte in Line-Objekte mit ganzzahligen Inkrementen um.
	 * 
	 * @return Gibt einen Vector von Line(s)-Objekten zurück anstatt von VLine
	 */
	public Vector toLines(Vector vl, double inc, double tolerance)
	{
		Vector res = new Vector();

		for (int n = 0; n < vl.size(); n++)
		{
			VLine v = (VLine) vl.elementAt(n);
			// Jetzt: runden

			Line lnew = new Line(getIncs(v.start.x, inc), getIncs(v.start.y, inc), getIncs(v.getWidth(), inc), getIncs(v.getHeight(), inc),
					(v.pen >= 0) ? 0 : 1, v.pen);

			res.addElement(lnew);
		}
		return res;
	}

	/**
	 * Does the reverse of toLines: keeps only the Lines whose isDown() holds and scales their
	 * increments back by inc.
	 */
	public Vector toVLines(Vector cuts, double inc)
	{
		Vector res = new Vector();
		for (int n = 0; n < cuts.size(); n++)
		{
			Line v = (Line) cuts.elementAt(n);
			if (v.isDown())
			{
				double sx = v.start.x * inc;
				double sy = v.start.y * inc;
				double ex = v.getXEnd() * inc;
				double ey = v.getYEnd() * inc;
				VLine l = new VLine(new DPoint(sx, sy), new DPoint(ex, ey), v.pen);
				res.addElement(l);
			}
		}
		return res;
	}

	/**
	 * Objects that are not VLines pass through unchanged; VLines are kept only when isDown()
	 * holds.
	 */
	public Vector deleteMoveLines(Vector lines)
	{
		Vector res = new Vector();
		for (int z = 0; z < lines.size(); z++)
		{
			Object o = lines.elementAt(z);
			if (o instanceof VLine)
			{
				VLine l = (VLine) o;
				if (l.isDown())
					res.addElement(l);
			}
			else
			{
				res.addElement(o);
			}
		}
		return res;
	}

	// --------- RADIUS FUNKTIONEN FÜR ACM---------
	/**
	 * Pyth. lehrsatz von a und b
	 */
	private double pythagoras(double a, double b)
	{
		return Math.sqrt((a * a) + (b * b));
	}

	/**
	 * Euclidean length of the segment from first to second.
	 */
	private double getRadius(DPoint first, DPoint second)
	{
		double dx = (second.x - first.x);
		double dy = (second.y - first.y);
		return pythagoras(dx, dy);
	}

	/**
	 * With r equal to 0 this gives NaN, but getLine returns before using it whenever the length is
	 * below cutGap plus the stub.
	 */
	private double getSin(DPoint first, DPoint second, double r)
	{
		double dy = (second.y - first.y);
		return (dy / r);
	}

	private double getCos(DPoint first, DPoint second, double r)
	{
		double dx = (second.x - first.x);
		return (dx / r);
	}

}
