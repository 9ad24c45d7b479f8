/*
 * Turns the path commands of a text PostScript drawing into a vector of pen lines for a
 * VirtualPlotDevice. init must run before convert, because convert appends to the tooldata vector
 * that init creates. convert reads the lines, and parseCodeLine dispatches each one by its last
 * word. scale and translate lines set state that getPaperPosition applies to every later
 * coordinate. getVLine builds each line from the running actual point and widens the min/max
 * bounds, which become the box stored in slot 0 of tooldata.
 */
package Gui.Plugins;

import Gui.EnvironmentObject;

import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;
import Tools.Utils;

import java.util.Vector;


public class EPS_Read {

    EnvironmentObject evo;
    /**
     * Pen number stamped on each VLine that getVLine builds.
     */
    int actualPen = 1;
    Vector tooldata;
    String epsfile;
    boolean stop = false;
    DPoint min;
    DPoint max;
    DPoint actual;
    DPoint origin;
    /**
     * Set by translate lines and added after scaleX/scaleY but before the overall scale.
     */
    double shiftX = 0.0, shiftY = 0.0;
    double scaleX = 1.0, scaleY = 1.0;
    double scale = 1.0;
    /**
     * When true, convert emits the lines in reverse order but keeps the box first.
     */
    boolean reverse = false;
    /**
     * When false, setPosition and getVLine treat points as offsets from actual; doBezier sets it
     * back to true.
     */
    boolean absolute = true;
    boolean down = false;
    /**
     * Subdivisions per curve; doBezier emits step + 1 lines for each curve.
     */
    int step = 20;

    public EPS_Read(EnvironmentObject evo) {
        this.evo = evo;
        actualPen = 1;
    }

    public void init(String path, String file, double scale,
            int step, boolean reverse, int pen) {
        stop = false;
        tooldata = new Vector();
        epsfile = path + file;
        this.scale = scale;
        this.step = step;
        this.reverse = reverse;
        this.actualPen = pen;
    }

    public void init() {
        stop = false;
        tooldata = new Vector();
        epsfile = null;
        down = false;
    }

    public VirtualPlotDevice convert() {
        String charset = EnvironmentObject.CHARSET_ASCII;
        Vector raw = new Utils().readTextFile(epsfile, charset, false);
        return convert(raw);
    }

    public VirtualPlotDevice convert(Vector raw) {
        VirtualPlotDevice plo = null;
        // An empty input gives null rather than an empty device.
        if (raw.size() <= 0) {
            return plo;
        }
        // Sentinel bounds that real points move past; if no line is drawn, the box ends at
        // (1000000, 1000000) with width and height -2000000.
        min = new DPoint(1000000.0, 1000000.0);
        max = new DPoint(-1000000.0, -1000000.0);
        plo = new VirtualPlotDevice();
        plo.init(null);
        DBox bb = new DBox(0.0, 0.0, 0.0, 0.0);
        // Placeholder at index 0, overwritten with the final box after parsing, so tooldata starts
        // with the box.
        tooldata.addElement(bb);

        for (int n = 0; n < raw.size(); n++) {
            String tmp = (String) raw.elementAt(n);
            // Lines starting with %% are skipped as header comments.
            if (!tmp.startsWith("%%"))
            { parseCodeLine(tmp);
            }
            // Checked after every line so that setting stop ends parsing early.
            if (stop) {
                break;
            }
        }

        bb = new DBox(min.x, min.y, max.x - min.x, max.y - min.y);
        plo.setBoundingBox(bb);
        System.out.println("-------------- AcmToVD.convert() bb=" + bb);

        plo.setToolOffset(new DPoint(0.0, 0.0));
        plo.setToolScale(new DPoint(1.0, 1.0));
        tooldata.setElementAt(bb, 0);

        // Index 0 keeps the box and the rest is copied from the end back, so [bb, L1, L2, L3]
        // becomes [bb, L3, L2, L1].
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
        return plo;
    }

    private void parseCodeLine(String in) {
        Object[] li = Converter.sepStringByChar(in, " ");
        // Lines of fewer than three words are dropped without the Ignored message.
        if ((li == null) || (li.length <= 2)) {
            return;
        }


        // The operator is the last word; every word before it is parsed as a number.
        String command = ((String) li[li.length - 1]).toLowerCase();

        if (command.equalsIgnoreCase("scale"))
        {
            double[] p = getDoublePars((String[]) li, li.length - 1);
            // Only positive factors replace the current ones, so in "2 -1 scale" only scaleX
            // changes, to 2.
            if (p[0] > 0.0) {
                scaleX = p[0];
            }
            if (p[1] > 0.0) {
                scaleY = p[1];
            }

            return;
        }
        if (command.equalsIgnoreCase("translate"))
        {
            double[] p = getDoublePars((String[]) li, li.length - 1);
            // Replaces the previous shift instead of adding to it.
            shiftX = p[0];
            shiftY = p[1];
            return;
        }
        if (command.equalsIgnoreCase("moveto") || command.equalsIgnoreCase("m"))
        {
            double[] p = getDoublePars((String[]) li, li.length - 1);
            setPosition(p[0], p[1]);
            return;
        }
        if (command.equalsIgnoreCase("curveto") || command.equalsIgnoreCase("c"))
        {
            double[] p = getDoublePars((String[]) li, li.length - 1);
            doBezier(p, step);
            return;
        }
        if (command.equalsIgnoreCase("lineto") || command.equalsIgnoreCase("l"))
        {
            double[] p = getDoublePars((String[]) li, li.length - 1);
            DPoint e = getPaperPosition(p[0], p[1]);

            // The line is built before actual moves, so it starts where the previous command
            // ended.
            tooldata.addElement(getVLine(actual, new DPoint(e.x, e.y)));
            actual = new DPoint(e.x, e.y);

            return;
        }
        System.out.println("Ignored Command:" + in);
        return;
    }

    /**
     * Four numbers give a quadratic curve (control, end) and six give a cubic (two controls, end);
     * any other count draws nothing. t = i / step runs from 0 to 1 inclusive, so step 20 adds 21
     * lines, the first of zero length.
     */
    private void doBezier(double[] point, int step) {
        absolute = true;
        // Copied so that the start stays fixed while actual advances along the curve.
        DPoint s = new DPoint(actual.x, actual.y);
        DPoint b1, b2, e;
        if (point.length == 4) {
            b1 = getPaperPosition(point[0], point[1]);
            e = getPaperPosition(point[2], point[3]);
            for (int i = 0; i <= step; i++) {
                double t = ((double) i) / step;
                double x = eval(s.x, b1.x, e.x, t);
                double y = eval(s.y, b1.y, e.y, t);
                tooldata.addElement(getVLine(actual, new DPoint(x, y)));
                actual = new DPoint(x, y);
            }
        } else if (point.length == 6) {
            b1 = getPaperPosition(point[0], point[1]);
            b2 = getPaperPosition(point[2], point[3]);
            e = getPaperPosition(point[4], point[5]);

            for (int i = 0; i <= step; i++) {
                double t = ((double) i) / step;
                double x = eval(s.x, b1.x, b2.x, e.x, t);
                double y = eval(s.y, b1.y, b2.y, e.y, t);
                tooldata.addElement(getVLine(actual, new DPoint(x, y)));
                actual = new DPoint(x, y);
            }
        }
    }

    // cubic Bezier: p1 start, p2/p3 control points, p4 end
    private double eval(double p1, double p2, double p3, double p4,
            double t) {
        // At t = 0.5 the weights are 0.125, 0.375, 0.375 and 0.125, so the midpoint is pulled
        // toward the control points.
        double a = (1.0 - t) * (1.0 - t) * (1.0 - t);
        double b = t * t * t;
        double c = 3 * t * (1.0 - t) * (1.0 - t);
        double d = 3 * t * t * (1.0 - t);
        return (p1 * a + p2 * c + p3 * d + p4 * b);
    }

    // quadratic Bezier: p1 start, p2 control point, p3 end
    private double eval(double p1, double p2, double p3, double t) {
        // At t = 0.5 the weights are 0.25, 0.5 and 0.25; t = 0 gives p1 and t = 1 gives p3.
        double a = t * t;
        double b = 2 * t * (1.0 - t);
        double c = (1.0 - t) * (1.0 - t);
        return (c * p1 + b * p2 + a * p3);
    }

    /**
     * Parses the first len words, passing 0.0 to Converter as the fallback for each.
     */
    public double[] getDoublePars(String[] ar, int len) {
        double[] res = new double[len];
        for (int i = 0; i < len; i++) {
            res[i] = Converter.getDouble(ar[i], 0.0);

        }
        return (res);
    }

    /**
     * Splits on commas and parses ints with fallback 0; if an exception is thrown, the parts not
     * yet reached stay 0.
     */
    public int[] getIntPars(String in) {
        Object[] pars = Converter.sepStringByChar(in, ",");
        int[] ret = new int[pars.length];
        try {
            for (int i = 0; i < pars.length; i++) {

                ret[i] = Converter.getInt((String) pars[i], 0);

            }
        } catch (Exception ex) {
        }
        return (ret);
    }

    /**
     * With scale 2, scaleX 0.5, shiftX 10 and x 4, the result is 2 * (4 * 0.5 + 10) = 24.
     */
    public DPoint getPaperPosition(double x, double y) {
        return new DPoint(scale * (x * scaleX + shiftX),
                scale * (y * scaleY + shiftY));
    }

    public void setPosition(double x, double y) {
        setPosition(getPaperPosition(x, y));
    }

    public void setPosition(DPoint p) {
        // Relative mode adds p to actual, so actual must already have been set by an earlier move.
        if (absolute) {
            actual = new DPoint(p.x, p.y);
        } else {
            actual = new DPoint(actual.x + p.x, actual.y + p.y);

        }
    }

    public VLine getVLine(DPoint a, DPoint b) {

        double sx = a.x;
        double sy = a.y;
        double ex = b.x;
        double ey = b.y;

        // In relative mode, b is an offset from actual rather than an end point.
        if (!absolute) {
            ex = actual.x + b.x;
            ey = actual.y + b.y;
        }
        // Every drawn line passes here, so the bounds grow with it.
        min = new DPoint(Math.min(min.x, Math.min(sx, ex)), Math.min(min.y, Math.min(sy, ey)));
        max = new DPoint(Math.max(max.x, Math.max(sx, ex)), Math.max(max.y, Math.max(sy, ey)));

        return (new VLine(new DPoint(sx, sy),
                new DPoint(ex, ey), actualPen));

    }
}
