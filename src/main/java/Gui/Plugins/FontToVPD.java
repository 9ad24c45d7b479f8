package Gui.Plugins;

import Tools.DBox;
import Tools.DPoint;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * FontToVPD creates VirtualPlotDevice line data from the outlines of a text.
 */
public class FontToVPD {


    /**
     * The font is always rescaled to size 20, so all produced coordinates are in that size's
     * units.
     */
    Font font;
    double quality;
    DPoint actual;
    /**
     * Every VLine built from this outline carries this pen number.
     */
    int actualPen = 1;

    /**
     * Rebuilt from scratch on each getPoints call, so only the last converted outline is kept.
     */
    Vector tooldata;

    /**
     * creates an internal representation of Text with a given font, handling quality and a pen
     * @param f Font
     * @param quality double
     * @param pen int
     */
    public FontToVPD(Font f, double quality, int pen) {
        // deriveFont keeps the family and style of f and replaces only its size.
        int fhs = 20;
        String sf = "KOI8-R";

        if (f == null) {
            font = new Font(sf, Font.PLAIN, fhs);
        } else {
            font = f.deriveFont( (float) fhs);
        }
        this.quality = quality;
        actualPen = pen;
    }



    /**
     * test frame used by main()
     */
    public FontToVPD() {
        JFrame frame = new JFrame();
        frame.setSize(800, 300);

        frame.setContentPane(new JComponent() {
            public void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                FontRenderContext c = g2.getFontRenderContext();
                String st = "三板";
                Font f1 = new Font("KOI8-R", Font.PLAIN, 178);
                g.setFont(f1);
                GlyphVector gv1 = f1.createGlyphVector(c, st);

                g2.drawGlyphVector(gv1, 10, 200);

                // The outline is offset to x=370 so it is drawn beside the filled glyphs at x=10.
                Shape s = gv1.getOutline(370, 200);

                AffineTransform trans = new AffineTransform();
                // A flattening iterator yields only MOVETO, LINETO and CLOSE, so the Bezier
                // branches are not reached from this frame.
                PathIterator it = s.getPathIterator(trans, 10);

                getPoints(it);

                g2.draw(s);

            }

        });

        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.setVisible(true);
    }

    /**
     * returns the VirtualPlotDevice of a Text.
     * the tool of the VirtualPlotDevice is mirrored!
     * @param text String
     * @return VirtualPlotDevice
     */
    public VirtualPlotDevice getPath(String text) {
        // The image exists only to obtain a Graphics2D and its FontRenderContext. Its size has no
        // effect on the outline.
        BufferedImage bi = new BufferedImage(20,20,BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();

        Graphics2D g2 = (Graphics2D) g;
        FontRenderContext c = g2.getFontRenderContext();
        g.setFont(font);
        GlyphVector gv1 = font.createGlyphVector(c, text);
        Shape s = gv1.getOutline();
        AffineTransform trans = new AffineTransform();
        // Unflattened, so curved segments reach doBezier and are split into quality steps.
        PathIterator it = s.getPathIterator(trans);
        System.out.println("quality="+quality);
        getPoints(it);


        VirtualPlotDevice plo = new VirtualPlotDevice();
        plo.init(null);
        DBox bb = new DBox(0, 0, 0, 0);        
        plo.setBoundingBox(bb);
        
        plo.setToolOffset(new DPoint(-bb.x,-bb.y));
        plo.setToolScale(new DPoint(1,1));
        // The bounding box goes in as element 0, ahead of the line data, before the vector is
        // written.
        tooldata.insertElementAt(bb,0);
        plo.writeValueVector(tooldata);
        
        plo.mirrorTool(1);
        plo.setBoundingBox(bb);
        
        return plo;
    }

    /**
     * sets the Position of the special Font-out-putter
     * @param x double
     * @param y double
     */
    private void setPosition(double x, double y) {
        actual = new DPoint(x, y);
    }

    /**
     * returns a VectorGeom from two Points using the internal Pen!
     * @param a DPoint
     * @param b DPoint
     * @return VLine
     */
    public VLine getVLine(DPoint a, DPoint b) {
        double sx = a.x;
        double sy = a.y;
        double ex = b.x;
        double ey = b.y;

        return new VLine(new DPoint(sx, sy), new DPoint(ex, ey), actualPen);
    }

    /**
     * builds a Geometry from a Shape (getPath())
     * @param pi PathIterator
     */
    public void getPoints(PathIterator pi) {
        tooldata = new Vector();
        double result[] = new double[6];
        DPoint start = null;
        while (!pi.isDone()) {
            int curseg = pi.currentSegment(result);
            Point2D.Double p = null, p2 = null, p3 = null;
            switch (curseg) {
                case PathIterator.SEG_CLOSE:
                    System.out.println("CLOSE");
                    // Closes the subpath back to its MOVETO point only if the pen is not already
                    // there. Clearing start makes a repeated CLOSE add nothing.
                    if (start != null && !start.equals(actual)) {
                        tooldata.addElement(getVLine(actual, start));
                        setPosition(start.x, start.y);
                        start = null;
                    }
                    break;
                case PathIterator.SEG_LINETO:
                    p = new Point2D.Double(result[0], result[1]);
                    System.out.println("LINE TO:" + p.x + " " + p.y);
                    tooldata.addElement(getVLine(actual, new DPoint(p.x, p.y)));
                    setPosition(p.x, p.y);
                    break;
                case PathIterator.SEG_MOVETO:
                    p = new Point2D.Double(result[0], result[1]);
                    System.out.println("MOVE TO:" + p.x + " " + p.y);
                    setPosition(p.x, p.y);
                    start = new DPoint(p.x, p.y);
                    break;
                case PathIterator.SEG_CUBICTO:
                    p = new Point2D.Double(result[0], result[1]);
                    p2 = new Point2D.Double(result[2], result[3]);
                    p3 = new Point2D.Double(result[4], result[5]);
                    System.out.println("SEG_CUBICTO:" + p.x + " " + p.y + "; " +
                                       p2.x + " " + p2.y + "; " + p3.x + " " +
                                       p3.y);

                    double[] point = new double[6];
                    point[0] = p.x;
                    point[1] = p.y;
                    point[2] = p2.x;
                    point[3] = p2.y;
                    point[4] = p3.x;
                    point[5] = p3.y;
                    // quality is truncated to an int step count and needs to be at least 1.
                    doBezier(point, (int) quality);
                    break;
                case PathIterator.SEG_QUADTO:
                    p = new Point2D.Double(result[0], result[1]);
                    p2 = new Point2D.Double(result[2], result[3]);
                    System.out.println("SEG_QUADTO:" + p.x + " " + p.y + "; " +
                                       p2.x + " " + p2.y);
                    doBezier(new double[] {p.x, p.y, p2.x, p2.y}, (int) quality);
                    break;
                default:

                    System.out.println("Undefined Seg type");
            }
            pi.next();

        }

    }

    /**
     * bezier FillIn for Quad (4 values) or Cubic (6 values) Bezier, starting at actual. this is where the quality comes in...
     * @param point double[], control points followed by the end point
     * @param step int quality! more steps == more smoothness
     */
    private void doBezier(double[] point, int step) {
        // The start point is copied because actual moves forward after every step. For step 4, t
        // takes the values 0, .25, .5, .75, 1, which gives 5 lines, the first of zero length.
        DPoint s = new DPoint(actual.x, actual.y);
        if (point.length == 4) {
            DPoint b1 = new DPoint(point[0], point[1]);
            DPoint e = new DPoint(point[2], point[3]);
            for (int i = 0; i <= step; i++) {
                double t = (double) i / step;
                double x = eval(s.x, b1.x, e.x, t);
                double y = eval(s.y, b1.y, e.y, t);
                tooldata.addElement(getVLine(actual, new DPoint(x, y)));
                actual = new DPoint(x, y);
            }
        } else if (point.length == 6) {
            DPoint b1 = new DPoint(point[0], point[1]);
            DPoint b2 = new DPoint(point[2], point[3]);
            DPoint e = new DPoint(point[4], point[5]);
            for (int i = 0; i <= step; i++) {
                double t = (double) i / step;
                double x = eval(s.x, b1.x, b2.x, e.x, t);
                double y = eval(s.y, b1.y, b2.y, e.y, t);
                tooldata.addElement(getVLine(actual, new DPoint(x, y)));
                actual = new DPoint(x, y);
            }
        }
    }


    /**
     * Bezier evaluation for Cubic Seg
     * @param p1 double
     * @param p2 double
     * @param p3 double
     * @param p4 double
     * @param t double
     * @return double
     */
    private double eval(double p1, double p2, double p3, double p4, double t) {
        // Bernstein weights that sum to 1. At t=0 the result is p1, and at t=1 it is p4.
        double a = (1 - t) * (1 - t) * (1 - t);
        double b = t * t * t;
        double c = 3 * t * (1 - t) * (1 - t);
        double d = 3 * t * t * (1 - t);
        return p1 * a + p2 * c + p3 * d + p4 * b;
    }

    /**
     * Bezier Evaluation for Quad Seg
     * @param p1 double
     * @param p2 double
     * @param p3 double
     * @param t double
     * @return double
     */
    private double eval(double p1, double p2, double p3, double t) {
        // The weights (1-t)², 2t(1-t) and t² sum to 1 for any t.
        double a = t * t;
        double b = 2 * t * (1 - t);
        double c = (1 - t) * (1 - t);
        return c * p1 + b * p2 + a * p3;
    }



    public static void main(String[] args) {
        new FontToVPD();
    }

}
