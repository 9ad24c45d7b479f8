/*
 * Writes Encapsulated PostScript plot files and splices new content into EPS files that already
 * exist. The write path is openWrite, then doHeadder (bounding box, PostScript procedure
 * definitions and line width), then drawing calls, then doClose. Each drawing call converts
 * millimetre input through the shared shift and scale fields into points and prints one PostScript
 * line per element through addElement. The read path loads a file into r_eps with openRead and
 * runs one of the marker searches, which set range_start and range_end. writeUntilSepStart and
 * writeFromSepEnd then copy the lines before and after that range so new output can be written
 * between them.
 */
package Gui.Plugins;

import Gui.EnvironmentObject;

import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;
import Tools.EpsFont;
import Tools.ReadText;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * basic EPS plot output
 */
public class EPS implements PlotInterface {
    /**
     * Passed both to ReadText when reading and to EnvironmentObject.getPrintWriter when writing,
     * so the same encoding choice applies in both directions.
     */
    boolean utf = false;
    // Desc of our EPS Symbols
    public final String RECT = "rect";
    /**
     * Procedure names written as the last token of each drawing line; each must equal the name
     * given in the matching create...Macro method or the PostScript interpreter will not find it.
     */
    public final String POSRECT = "posrect";
    public final String MARK = "mark";
    public final String CMARK = "cmark";
    public final String LABEL = "label";
    public final String CROSSEDRECT = "crect";
    public final String ARROW = "arrow";
    public final String SPLINE = "spline";
    // Desc of our Program divider
    public final String SEPSTART = "% sepstart=";
    public final String SEPEND = "% sepend=";
    public final String TOOLSTART = "% toolstart";
    public final String TOOLEND = "% toolend";

    public final String COMMONSTART = "% commonstart";
    public final String COMMONEND = "% commonend";


    /**
     * When set, most drawing methods first write a % comment line with the raw millimetre input,
     * which PostScript ignores.
     */
    public boolean debug = true;
    public EpsFont epf;
    public boolean error = false;

    /**
     * Stays null until openWrite succeeds; every addElement call dereferences it, so all drawing
     * and header methods require openWrite first.
     */
    public PrintWriter prs = null;
    public String font;
    public double lw;
    public String filename;
    /**
     * Per-axis transform applied to coordinates as shift + value * scale, in millimetres, before
     * conversion to points; widths, heights and radii use a shift of 0.
     */
    public DPoint shift;
    public DPoint scale;
    /**
     * Lines of the file read by openRead; range_start and range_end are line indexes set by the
     * search methods, with -1 meaning the marker was not found.
     */
    public Vector r_eps;
    public int range_start;
    public int range_end;

    protected final String name = "EPS";

    public EPS(String pathfile, int font) {
        // All setup is done in init, so the constructor and a later init call leave the object in
        // the same state.
        init(pathfile, font);
    }

    @Override
    public void init(String pathfile, int font) {
        // Resets the font, the 0.1 mm line width and an identity transform; the int font is handed
        // to EpsFont together with 14.0 and is used only for stroked text in doTextPathes.
        this.font="Times";
        this.lw=0.1;
        this.filename = pathfile;
        shift = new DPoint(0.0, 0.0);
        scale = new DPoint(1.0, 1.0);
        this.epf = new EpsFont(14.0, font);
    }

    @Override
    public String getName() {
        return name;

    }

    public void openRead() throws Exception {
        // ReadText may return null on failure, which is turned into an exception here so callers
        // never see a null r_eps after a successful call.
        r_eps = new ReadText().readTextFile(filename, utf);
        if (r_eps == null)
            throw new Exception("EPS openRead on " + filename + " failed !");

    }

    public void openWrite() throws Exception {
        // doOpen rethrows its own exceptions, so the null check only covers a writer factory that
        // returns null without throwing.
        prs = doOpen(filename);
        if (prs == null)
            throw new Exception("EPS open " + filename + " failed !");
    }

    public String getScaledPt(double val, double shift, double scale) {
        // For example val 10, shift 5, scale 2 gives 25 mm, which is 70.866 pt and is formatted by
        // Converter.formatDouble with the arguments 8 and 3.
        return Converter.formatDouble(getScaledPtD(val, shift, scale), 8, 3);
    }

    public double getScaledPtD(double val, double shift, double scale) {
        // Transform first and convert to points second, so shift is given in millimetres, not in
        // points.
        return mmToPtD(shiftAndScale(val, shift, scale));
    }

    @Override
    public double shiftAndScale(double val, double shift, double scale) {
         // Pure function of its arguments; it does not read the shift and scale fields.
         return shift + val * scale;
    }

    public void doArc(DPoint center, double alpha1, double alpha2, double radius, boolean pos) {
        // pos selects the PostScript operator: arc runs counterclockwise from alpha1 to alpha2,
        // arcn clockwise. The radius is scaled by scale.x only, and the angles are written in
        // degrees without any transform.
        if (debug) {
            addElement("% arc " + center + " " + radius + " " + alpha1 + " " + alpha2 + " [mm]");
        }
        if (pos) {
            addElement(getScaledPt(center.x, shift.x, scale.x) + " " + getScaledPt(center.y, shift.y, scale.y) + " " + getScaledPt(radius, 0.0, scale.x) + " " + Converter.formatDouble(alpha1, 8, 3) + " " + Converter.formatDouble(alpha2, 8, 3) + " arc");

        } else {
            addElement(getScaledPt(center.x, shift.x, scale.x) + " " + getScaledPt(center.y, shift.y, scale.y) + " " + getScaledPt(radius, 0.0, scale.x) + " " + Converter.formatDouble(alpha1, 8, 3) + " " + Converter.formatDouble(alpha2, 8, 3) + " arcn");
        }
        // Stroking and then starting a new path keeps this arc from being joined to whatever is
        // drawn next.
        addElement("stroke");
        addElement("newpath");
    }

    public void doPosRect(DBox bb, double l) {
        if (debug) {
            addElement("% posrect " + bb + " [mm]");
        }
        // Operands are x y w h l; the posrect procedure extends each side of the box by l past
        // both corners.
        addElement(getScaledPt(bb.x, shift.x, scale.x) + " " + getScaledPt(bb.y, shift.y, scale.y) + " "
                + getScaledPt(bb.w, 0.0, scale.x) + " " + getScaledPt(bb.h, 0.0, scale.y) + " " + getScaledPt(l, 0.0, scale.x) + " " + POSRECT);
    }

    @Override
    public void doRect(DBox bb) {
        if (debug) {
            addElement("% rect " + bb + " [mm]");
        }
        // x and y are the lower-left corner; w and h get scale but no shift because they are
        // lengths.
        addElement(getScaledPt(bb.x, shift.x, scale.x) + " " + getScaledPt(bb.y, shift.y, scale.y) + " " + getScaledPt(bb.w, 0.0, scale.x) + " " + getScaledPt(bb.h, 0.0, scale.y) + " " + RECT);
    }

    public void doCrossRect(DBox bb) {
        if (debug) {
            addElement("% crect " + bb + " [mm]");
        }
        // Same operands as rect; the crect procedure also draws both diagonals.
        addElement(getScaledPt(bb.x, shift.x, scale.x) + " " + getScaledPt(bb.y, shift.y, scale.y) + " " + getScaledPt(bb.w, 0.0, scale.x)
                + " " + getScaledPt(bb.h, 0.0, scale.y) + " " + CROSSEDRECT);
    }

    @Override
    public void doArrow(DPoint pos, double h, double rot) {
        if (debug) {
            addElement("% arrow " + pos + " [mm] rot=" + rot );
            addElement("% arrow scale=" + scale + " shift=" + shift);
        }
        // The height is scaled by scale.y, while rot is written unformatted in degrees; the arrow
        // head size inside the procedure is fixed in points and does not follow scale.
        addElement(getScaledPt(pos.x, shift.x, scale.x) + " " + getScaledPt(pos.y, shift.y, scale.y)
                + " " + getScaledPt(h, 0.0, scale.y) + " " + rot + " " + ARROW);
    }

    @Override
    public void doLine(DPoint sp, DPoint ep) {
        DPoint ps = new DPoint(shiftAndScale(sp.x, shift.x, scale.x), shiftAndScale(sp.y, shift.y, scale.y));
        DPoint pe = new DPoint(shiftAndScale(ep.x, shift.x, scale.x), shiftAndScale(ep.y, shift.y, scale.y));
        // This comment line is written whatever debug is set to.
        addElement("% tool start=" + sp + " end=" + ep + "scale=" + scale + " shift=" + shift);
        addElement(getScaledPt(sp.x, shift.x, scale.x) + " " + getScaledPt(sp.y, shift.y, scale.y) + " moveto");
        addElement(getScaledPt(ep.x, shift.x, scale.x) + " " + getScaledPt(ep.y, shift.y, scale.y) + " lineto");
        addElement("stroke");
    }

    public void doPolygon(DPoint sp, DPoint []p) {
        // Draws an open polyline from sp through each p in order with no closepath, so it is
        // closed only when the last point equals sp; an empty array yields just a moveto and a
        // stroke.
        addElement(getScaledPt(sp.x,shift.x,scale.x) + " " + getScaledPt(sp.y,shift.y,scale.y)+ " moveto");
        for(int n=0;n<p.length;n++)
            addElement(getScaledPt(p[n].x,shift.x,scale.x) + " " + getScaledPt(p[n].y,shift.y,scale.y)+ " lineto");
        addElement("stroke");
    }

    @Override
    public void doCMark(DBox bb) {
        if (debug) {
            addElement("% cmark " + bb + " [mm]");
            addElement("% CMARK scale=" + scale + " shift=" + shift);
        }
        // The cmark procedure draws a cross centred on x, y with arm lengths w and h.
        addElement(getScaledPt(bb.x, shift.x, scale.x) + " " + getScaledPt(bb.y, shift.y, scale.y) + " "
                + getScaledPt(bb.w, 0.0, scale.x) + " " + getScaledPt(bb.h, 0.0, scale.y) + " " + CMARK);
    }

    @Override
    public void doText(String text, double fs, double fw, double ang, DPoint p) {
        if (debug) {
            addElement("% text " + p + " [mm]");
        }
        addElement("% output text: (string), fs, x, y, angle");
        // fs is truncated to an int and used directly as the font size in points, and ang is
        // written raw in degrees; fw is not used by this method.
        addElement("(" + text + ") " + (int) fs + " " + getScaledPt(p.x, shift.x, scale.x) + " " + getScaledPt(p.y, shift.y, scale.y) + " " + ang + " " + LABEL);
    }

    /*
      * write text as stroked paths:
      * text, fs[mm], x[mm], y[mm]
      */
    public void doTextPathes(String text, double fs, double fw, DPoint p, int pen) {
        // EpsFont produces the glyph outlines as PostScript path lines already placed at the
        // point-converted position, and a single stroke at the end draws all of them.
        epf.setFontsize(fw, fs);
        Vector tp = epf.printString(text, getScaledPtD(p.x, shift.x, scale.x), getScaledPtD(p.y, shift.y, scale.y), pen);
        if (debug) {
            addElement("% text_path " + p + " [mm]");
        }
        for (int i = 0; i < tp.size(); i++) {
            addElement(tp.elementAt(i).toString());
        }
        addElement("stroke");
    }

    public void doSpline(DPoint sp, DPoint ep, DPoint b1, DPoint b2) {
        if (debug) {
            addElement("% spline s=" + sp + " e=" + ep + " b1=" + b1 + " b2=" + b2 + " [mm]");
        }
        // Operand order is start, control point 1, control point 2, end, which is the order the
        // spline procedure pops them in reverse before calling curveto.
        addElement(getScaledPt(sp.x, shift.x, scale.x) + " " + getScaledPt(sp.y, shift.y, scale.y) + " "
                + getScaledPt(b1.x, shift.x, scale.x) + " " + getScaledPt(b1.y, shift.y, scale.y) + " "
                + getScaledPt(b2.x, shift.x, scale.x) + " " + getScaledPt(b2.y, shift.y, scale.y) + " "
                + getScaledPt(ep.x, shift.x, scale.x) + " " + getScaledPt(ep.y, shift.y, scale.y) + " " + SPLINE);
    }

    /**
     * Element 0 must be the DBox of the drawing, which is returned with x and y swapped and w and
     * h swapped. Every later element is treated as a VLine if it is one and otherwise cast to
     * VArc, so any other type throws ClassCastException. The pen and the arc direction flag are
     * carried over unchanged.
     */
    public Vector rotateValueVector(Vector res, boolean r90) {
        Vector rot = new Vector();
        DBox dim = (DBox) res.elementAt(0);
        System.out.println("Eps.rotateValueVector() res.size()=" + res.size() + " dim=" + dim);
        DBox rdim = new DBox(dim.y, dim.x, dim.h, dim.w);
        rot.addElement(rdim);
        for (int i = 1; i < res.size(); i++) {
            Object ob = res.elementAt(i);
            if (ob instanceof VLine) {
                VLine vl = (VLine) ob;
                DPoint start = rotatePoint(vl.start, dim, r90);
                DPoint end = rotatePoint(vl.end, dim, r90);
                rot.addElement(new VLine(start, end, vl.pen));
            } else {
                VArc va = (VArc) ob;
                DPoint start = rotatePoint(va.start, dim, r90);
                DPoint end = rotatePoint(va.end, dim, r90);
                DPoint center = rotatePoint(va.center, dim, r90);
                rot.addElement(new VArc(start, end, center, va.b, va.pen));
            }
        }
        return rot;
    }

    /**
     * For dim x=0, y=0, w=100, h=50 and p=(10,5), a true flag gives (45,10) and a false flag gives
     * (5,90).
     */
    private DPoint rotatePoint(DPoint p, DBox dim, boolean a) {
        if (a) {
            return new DPoint(dim.h + 2 * dim.y - p.y, p.x);
        } else {
            return new DPoint(p.y, dim.w + 2 * dim.x - p.x);
        }
    }

    public void writeValueVector(Vector res, int mirr) {
        // Identity scale, zero offset and zero shift, so coordinates are only converted from
        // millimetres to points.
        writeValueVector(res, new DPoint(1.0, 1.0), new DPoint(0.0, 0.0), new DPoint(0.0, 0.0), mirr);
    }

    public void writeValueVector(Vector res, DPoint scale, DPoint offset, DPoint shift, int mirr) {
        // The combined shift and the scale are stored in the fields, so they stay in effect for
        // every drawing call made after this method returns.
        this.shift = new DPoint(shift.x + offset.x, shift.y + offset.y);
        this.scale = scale;
        Object o;
        double dx, dy;
        DPoint start, end, center, radang1, radang2;
        // Element 0 must be the DBox that mirroring reflects against; elements that are neither
        // VLine nor VArc are skipped.
        DBox dim = (DBox) res.elementAt(0);
        addElement("% tool scale=" + scale + " shift=" + shift);
        for (int i = 1; i < res.size(); i++) {
            o = res.elementAt(i);
            if (o instanceof VLine) {
                VLine vl = (VLine) o;
                start = vl.start;                
                if (mirr != 0) {
                    start= doMirror(mirr, start, dim);
                }
                end = vl.end;
                if (mirr != 0) {
                    end= doMirror(mirr, end, dim);
                }
                doLine(start, end);
            } else if (o instanceof VArc) {
                VArc va = (VArc) o;
                start = va.start;
                if (mirr != 0) {
                    start = doMirror(mirr, start, dim);
                }
                end = va.end;
                if (mirr != 0) {
                    end = doMirror(mirr, end, dim);
                }
                center = va.center;
                if (mirr != 0) {
                    center= doMirror(mirr, center, dim);
                }
                // The radius and the start angle come from start relative to center, and the end
                // angle from end relative to center; the distance from end to center is not used.
                dx = start.x - center.x;
                dy = start.y - center.y;
                radang1 = getAngle(dx, dy);
                dx = end.x - center.x;
                dy = end.y - center.y;
                radang2 = getAngle(dx, dy);
                boolean b = va.b;
                // Mirroring is taken to reverse the direction of travel, so the arc direction flag
                // is inverted for any non-zero mirr.
                if (mirr != 0) {
                    b= !b;
                }
                // The end angle is passed as alpha1 and the start angle as alpha2, so together
                // with the direction flag the arc is traced from end to start.
                doArc(center, radang2.y, radang1.y, radang1.x, b);
            }
        }
    }

    /**
     * Raises the coordinates of max to those of d where d is larger, changing and returning the
     * same max object.
     */
    private DPoint doMax(DPoint d,DPoint max) {
        if(d.x>max.x) max.x=d.x;
        if(d.y>max.y) max.y=d.y;
        return max;
    }
    /**
     * Bit 1 reflects x across the vertical centre line of dim, bit 2 reflects y across the
     * horizontal one; for dim x=10, w=100 a point at x=30 becomes 90. The DPoint passed in is
     * changed in place, so the VLine and VArc objects in the vector keep the mirrored coordinates.
     */
    private DPoint doMirror(int mirr,DPoint in,DBox dim) {
        double tmp;
        if ((mirr & 1) > 0) { //mirror width
            tmp = in.x-dim.x;
            in.x = dim.x + dim.w - tmp;
        }
        if ((mirr & 2) > 0) { //mirror height
            tmp = in.y-dim.y;
            in.y = dim.y + dim.h - tmp;
        }
        return in;
    }

    /**
     * Opens a writer on the given file
     * @param file
     * @return
     * @throws Exception
     */
    public PrintWriter doOpen(String file) throws Exception{
        File fdes=new File(file);
        try {
            // The exception is logged and then rethrown, so openWrite sees the failure as an
            // exception.
            return EnvironmentObject.getPrintWriter(fdes,utf);
        } catch (Exception e) {
            System.out.println("EPS.doOpen(): " + e);
            throw e;
        }
    }

    /**
     * Add output string to actual plot output
      * @param element
     */
    @Override
    public void addElement(Object element) {
        // Each element is cast to String, so passing any other type throws ClassCastException;
        // println adds the line separator.
        prs.println((String)element );    
    }
    public void doClose() {        
        // Ends the single page and the document; prs is closed but not set to null.
        addElement("%%PageTrailer");
        addElement("showpage");
        addElement("%%Trailer");
        addElement("%%EOF");
        prs.close();
    }
    @Override
    public void setShift(DPoint shift, DPoint scale) {
        // Stores the given objects themselves, so later changes a caller makes to them alter the
        // transform.
        this.shift = shift;
        this.scale=scale;
    }
    public void doHeadder(DBox bb) {
        // Uses the default locale and time zone for the CreationDate line.
        SimpleDateFormat datef = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        java.util.Date date = new java.util.Date();
        long millis = date.getTime();
        String wert = datef.format(new java.util.Date(millis));
        addElement("%!PS-Adobe-2.0 EPSF-1.2");
        // The third and fourth values are the upper-right corner, x+w and y+h, shifted and scaled
        // like coordinates.
        addElement("%%BoundingBox: " + getIntPtFromMM(shiftAndScale(bb.x, shift.x, scale.x)) + " " + getIntPtFromMM(shiftAndScale(bb.y, shift.y, scale.y)) + " " + getIntPtFromMM(shiftAndScale(bb.x + bb.w, shift.x, scale.x)) + " " + getIntPtFromMM(shiftAndScale(bb.y + bb.h, shift.y, scale.y)));
        addElement("%%Title: " + filename);
        addElement("%%Creator: Grapholas");
        addElement("%%CreationDate: " + wert);
        addElement("%%EndComments");
        addElement("%%Page: 1 1");
        addElement("%LogicalPage: 1");
        // Only the text, rect, posrect, crect, cmark and arrow procedures are written here, each
        // before any drawing line that uses it.
        this.createTextMacro();
        this.createRectMacro();
        this.createPosRectMacro();
        this.createCrossedRectMacro();
        this.createCMarkMacro();
        this.createArrowMacro();
        addElement("%------------------------------------------");
        addElement("% setlinewidth : 0.1 mm ( 0.1*72/25.4)");
        // With the default lw of 0.1 mm this writes 0.283 as the line width in points.
        addElement(mmToPt(lw) + " setlinewidth");
    }

    private void createSplineMacro() {        
        addElement("%------------------------------------------");
        addElement("% draw a curve: spx, spy, b1x, b1y, b2x, b2y, epx, epy");
        // Operands are popped in reverse of the push order because the last value pushed is on top
        // of the stack; gsave and grestore keep the path and graphics state from leaking out.
        addElement("/spline {");
        addElement(" /epy exch def     % end point y");
        addElement(" /epx exch def     % end point x");
        addElement(" /b2y exch def     % bezier 2 y");
        addElement(" /b2x exch def     % bezier 2 x");
        addElement(" /b1y exch def     % bezier 1 y");
        addElement(" /b1x exch def     % bezier 1 x");
        addElement(" /spy exch def     % start point y");
        addElement(" /spx exch def     % start point x");
        addElement(" gsave");
        addElement(" spx spy moveto");
        addElement(" b1x b1y b2x b2y epx epy curveto");
        addElement(" stroke");
        addElement(" grestore");
        addElement("} def");
    }

    private void createTextMacro() {
        addElement("%------------------------------------------");
        addElement("% rotated Text Ausgeben: text, fs, x, y, angle");
        addElement("/label {");
        addElement(" /ang exch def     % Angle");
        addElement(" /y exch def     % y");
        addElement(" /x exch def     % x");
        addElement(" /fs exch def     % font size");
        addElement(" /tx exch def     % text");
        // translate and rotate are bracketed by gsave and grestore, so each label rotates about
        // its own anchor without changing later output; the font name comes from the font field
        // when the header is written.
        addElement(" gsave");
        addElement("x y translate");
        addElement("ang rotate");
        addElement("0 0 moveto");
        addElement("/" + font + " fs selectfont");
        addElement("tx show");
        addElement("grestore");
        addElement("} def");
    }

    private void createArrowMacro() {
        addElement("%------------------------------------------");
        addElement("% rotated Text Ausgeben: text, fs, x, y, angle");
        // Draws a shaft of length h up the rotated y axis, then a closed triangle from the origin
        // through (-5,10) and (5,10) in fixed point units.
        addElement("/arrow {");
        addElement(" /ang exch def     % Angle");
        addElement(" /h exch def     % shaft");
        addElement(" /y exch def     % y");
        addElement(" /x exch def     % x");
        addElement(" gsave");
        addElement(" x y translate");
        addElement(" ang rotate");
        addElement(" 0 0 moveto");
        addElement(" 0 h rlineto");
        addElement(" 0 0 moveto");
        addElement(" -5 10 rlineto");
        addElement(" 10 0 rlineto");
        addElement(" closepath");        
        addElement(" stroke");
        addElement(" grestore");
        addElement("} def");
    }

    private void createPosRectMacro() {
        addElement("%------------------------------------------");
        addElement("%Some function definitions:");
        addElement("% x y w h lposrect - Rectangular x,y= bottom, left w, h= width, height l=nose");
        addElement("/posrect {");
        addElement(" /l exch def     % Length");
        addElement(" /h exch def     % Hoehe");
        addElement(" /w exch def     % Breite");
        addElement(" /y exch def     % Y-Position");
        addElement(" /x exch def     % X-Position");
        // The four lines are the bottom, right, top and left edges, each drawn with length w+2l or
        // h+2l from l before the corner, so they cross at the corners like crop lines.
        addElement(" x l neg add y moveto");
        addElement(" w l add l add 0 rlineto");
        addElement(" x w add y l neg add moveto");
        addElement(" 0 h l add l add rlineto");
        addElement(" x l neg add y h add moveto");
        addElement(" w l add l add 0 rlineto");
        addElement(" x y l neg add moveto");
        addElement(" 0 h l add l add rlineto");
        addElement(" stroke");
        addElement(" newpath");
        addElement("} def");
    }

    private void createRectMacro() {
        addElement("%------------------------------------------");
        addElement("%Some function definitions:");

        addElement("% x y w h rect - Rectangular x,y= bottom, left w, h= width, height");
        addElement("/rect {");
        addElement(" /h exch def     % Hoehe");
        addElement(" /w exch def     % Breite");
        addElement(" /y exch def     % Y-Position");
        addElement(" /x exch def     % X-Position");
        addElement(" x y moveto");
        // Relative moves around the four sides, with closepath joining the last corner cleanly to
        // the first.
        addElement(" w 0 rlineto 0 h rlineto w neg 0 rlineto");
        addElement(" closepath");
        addElement(" stroke");
        addElement(" newpath");
        addElement("} def");
    }

    private void createCrossedRectMacro() {
        addElement("%------------------------------------------");
        addElement("%Some function definitions:");
        addElement("% x y w h crect - Rectangular x,y= bottom, left w, h= width, height");
        addElement("/crect {");
        addElement(" /h exch def     % Hoehe");
        addElement(" /w exch def     % Breite");
        addElement(" /y exch def     % Y-Position");
        addElement(" /x exch def     % X-Position");
        addElement(" x y moveto");
        addElement(" w 0 rlineto 0 h rlineto w neg 0 rlineto");
        addElement(" closepath");
        // After the outline, draws the diagonal from bottom-left to top-right and then the one
        // from top-left to bottom-right.
        addElement(" x y moveto");
        addElement(" w h rlineto");
        addElement(" x y h add moveto");
        addElement(" w h neg rlineto");
        addElement(" stroke");
        addElement(" newpath");
        addElement("} def");
    }

    private void createMarkMacro() {
        addElement("%------------------------------------------");
        addElement("% Register-mark x,y= bottom, left w, h= width, height");
        addElement("/mark { ");
        addElement(" /h exch def     % Hoehe");
        addElement(" /w exch def     % Breite");
        addElement(" /y exch def     % Y-Position");
        addElement(" /x exch def     % X-Position");
        // Plus sign inside the box: a horizontal line at y+h/2 from x to x+w and a vertical line
        // at x+w/2 from y to y+h.
        addElement(" x h 2 div y add moveto");
        addElement(" w 0 rlineto");
        addElement(" w 2 div x add y moveto");
        addElement(" 0 h rlineto");
        addElement(" stroke");
        addElement(" newpath");
        addElement("} def");
    }

    private void createCMarkMacro() {
        addElement("%------------------------------------------");
        addElement("% Register-mark x,y= bottom, left w, h= width, height");
        addElement("/cmark { ");
        addElement(" /h exch def     % Hoehe");
        addElement(" /w exch def     % Breite");
        addElement(" /y exch def     % Y-Position");
        addElement(" /x exch def     % X-Position");
        // Cross centred on x, y: the horizontal arm runs from x+w/2 back to x-w/2, and the
        // vertical arm from y+h/2 down to y-h/2.
        addElement(" w 2 div x add y moveto");
        addElement(" -1.0 w mul 0 rlineto");
        addElement(" x h 2 div y add moveto");
        addElement(" 0 -1.0 h mul rlineto");
        addElement(" stroke");
        addElement(" newpath");
        addElement("} def");
    }

    public boolean isExistingSep(String sep) {
        // Both indexes are reset, and in each case the last matching line wins. The method returns
        // true whenever a start marker is found even if no end marker exists, in which case
        // range_end stays -1.
        range_end = -1;
        range_start = -1;
        for (int n = 0; n < r_eps.size(); n++) {
            String tmp = r_eps.elementAt(n).toString();
            if (compareKeySep(tmp, SEPSTART, sep)) {
                range_start = n;
            } else if (compareKeySep(tmp, SEPEND, sep)) {
                range_end = n;
            }
        }
        System.out.println("EPS.isExistingSep() range_start=" + range_start + " end=" + range_end);
        if (range_start >= 0) {
            return true;
        }
        return false;
    }

    public boolean hasToolFile() {
        range_end = -1;
        range_start = -1;
        for (int n = 0; n < r_eps.size(); n++) {
            String tmp = r_eps.elementAt(n).toString();
            // Plain substring match, so a line holding the marker anywhere counts, including a
            // longer marker that contains it.
            if (compareKey(tmp, TOOLSTART)) {
                range_start = n;
            } else if (compareKey(tmp, TOOLEND)) {
                range_end = n;
            }
        }
        if (range_start >= 0) {
            return true;
        }
        return false;
    }

    public boolean hasCommon() {
        range_end = -1;
        range_start = -1;
        for (int n = 0; n < r_eps.size(); n++) {
            String tmp = r_eps.elementAt(n).toString();
            // Same search as hasToolFile but for the common markers, and it overwrites the same
            // range fields.
            if (compareKey(tmp, COMMONSTART)) {
                range_start = n;
            } else if (compareKey(tmp, COMMONEND)) {
                range_end = n;
            }
        }
        if (range_start >= 0) {
            return true;
        }
        return false;
    }


    public boolean findEPSEnd() {
        range_end = -1;
        range_start = -1;
        for (int n = 0; n < r_eps.size(); n++) {
            String tmp = r_eps.elementAt(n).toString();
            // range_start is the trailer line and range_end the line before it, so
            // writeUntilSepStart copies everything before the trailer and writeFromSepEnd copies
            // from the trailer onward, leaving room to insert output in between.
            if (tmp.equalsIgnoreCase("%%PageTrailer")) {
                range_start = n;
                range_end = n - 1;
            }
        }
        if (range_start >= 0) {
            return true;
        }
        return false;
    }

    public boolean writeUntilSepStart() {
        for (int n = 0; n < range_start; n++) {
            String tmp = r_eps.elementAt(n).toString();
            addElement(tmp);
        }
        return true;
    }

    public boolean writeFromSepEnd() {
        // Copies from the line after range_end to the end; when range_end is -1 the whole file is
        // copied.
        for (int n = range_end + 1; n < r_eps.size(); n++) {
            String tmp = r_eps.elementAt(n).toString();
            addElement(tmp);
        }
        return true;
    }

    public String mmToPt(double mm) {
        return Converter.formatDouble(mmToPtD(mm), 8, 3);
    }

    public double mmToPtD(double mm) {
        // 25.4 mm is one inch, which is 72 PostScript points.
        return mm * 72. / 25.4;
    }

    public int getIntPtFromMM(double mm) {
        // Adds 0.5 before truncating, which rounds to the nearest point for positive values; for
        // example -1 mm gives -2.33 and then -2.
        return (int) (mm * 72. / 25.4 + 0.5);
    }

    public double ptToMm(double pt) {
        return pt * 25.4 / 72.;
    }

    private boolean compareKeySep(String in, String key, String sep) {
        int ind;
        ind = in.indexOf(key);
        if (ind >= 0) {
            in = in.substring(key.length(), in.length());
            if (in.equalsIgnoreCase(sep)) {
                return true;
            }
        }
        return false;
    }

    private boolean compareKey(String in, String key) {
        int ind;
        ind = in.indexOf(key);
        if (ind >= 0) {
            return true;
        }
        return false;
    }

    public DPoint getAngle(double dx, double dy) {
        // Returns the radius in x and the angle in degrees within 0 to 360 in y; dx=0 and dy=0
        // gives 0 for both.
        DPoint res = new DPoint(0.0, 0.0);
        if (dx == 0 & dy == 0) {
            res.x = 0.0;
            res.y = 0.0;
        } else {
            res.x = Math.sqrt(dx * dx + dy * dy);
            if (res.x != 0.0) {
                // asin only yields -90 to 90 degrees, so the quadrant is fixed after the
                // conversion to degrees.
                res.y = Math.asin(dy / res.x);
            } else {
                res.y = 0.0;
            }
        }                
        // check for quadrant
        res.y = (res.y * 180.0) / Math.PI; // Angle in Grad
        // For dx=-1, dy=-1 asin gives -45, which becomes 225; for dx=1, dy=-1 it becomes 315; when
        // dx is at least 0 and dy is at least 0 the value is kept.
        if (dx < 0) {
            res.y = 180.0 - res.y;
        } else if (dy < 0) {
            res.y = 360.0 + res.y;
        }
        return res;
    }


}
