package Tools;

import Gui.Plugins.VLine;

import java.awt.Font;
import java.awt.Point;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.PathIterator;
import java.util.Vector;

/**
  Stroke font for plot and EPS output: the glyph outlines of a java.awt font (as FontToVPD gets
  them), flattened into straight strokes. A text of n characters fills a box n*width long and
  height high (cap height) whose bottom left is the given start point.
*/
public class EpsFont {
  static final FontRenderContext FRC = new FontRenderContext(null, true, true);
  Font font;
  double fw, fh;

  /** font 0 normal (sans serif), 1 simple (monospaced); the character width starts at 0.6*height. */
  public EpsFont(double height, int font) {
    this.font = new Font(font == 1 ? Font.MONOSPACED : Font.SANS_SERIF, Font.PLAIN, 100);
    setFontsize(height*0.6, height);
  }

  /** Width of one character (its advance) and height of a capital, in the output's units. */
  public void setFontsize(double w, double h) {
    fw = w;
    fh = h;
  }

  /**
   * The strokes of text relative to the start point, one double[] of x,y pairs per path. Mode bits:
   * 1 rotate 90 degrees counter-clockwise, 2 mirror x, 4 mirror y. Mirroring is done inside the
   * text box first, then the box is turned, so the text always lies in the box (rotated: height
   * wide, length high) right and above the start point.
   */
  Vector strokes(String text, int mode) {
    Vector res = new Vector();
    if (text == null || text.length() == 0) return res;
    double len = text.length()*fw;
    double sx = len/font.getStringBounds(text, FRC).getWidth();
    double sy = fh/font.createGlyphVector(FRC, "H").getVisualBounds().getHeight();
    Shape s = font.createGlyphVector(FRC, text).getOutline();
    double[] c = new double[6];
    double[] cur = null;
    int n = 0;
    for (PathIterator it = s.getPathIterator(null, 0.5); !it.isDone(); it.next()) {
      int seg = it.currentSegment(c);
      if (seg == PathIterator.SEG_CLOSE) {
        if (cur[n-2] == cur[0] && cur[n-1] == cur[1]) continue;
        c[0] = cur[0];
        c[1] = cur[1];
      } else {
        double u = c[0]*sx, v = -c[1]*sy;
        if ((mode & 2) != 0) u = len-u;
        if ((mode & 4) != 0) v = fh-v;
        if ((mode & 1) != 0) {
          double t = u;
          u = fh-v;
          v = t;
        }
        c[0] = u;
        c[1] = v;
      }
      if (seg == PathIterator.SEG_MOVETO) {
        if (cur != null && n > 2) res.addElement(trim(cur, n));
        cur = new double[16];
        n = 0;
      } else if (n == cur.length) {
        double[] b = new double[2*n];
        System.arraycopy(cur, 0, b, 0, n);
        cur = b;
      }
      cur[n++] = c[0];
      cur[n++] = c[1];
    }
    if (cur != null && n > 2) res.addElement(trim(cur, n));
    return res;
  }

  static double[] trim(double[] a, int n) {
    double[] b = new double[n];
    System.arraycopy(a, 0, b, 0, n);
    return b;
  }

  /**
   * type 1: Tools.Line in increments (x, y and the sizes are increments): per stroke a move
   * anchor, then one cut per segment. type 2: VLine segments in the units of x, y (mm).
   */
  public Vector printString(String text, double x, double y, int type, int mode, int pen) {
    Vector res = new Vector();
    Vector st = strokes(text, mode);
    for (int i = 0; i < st.size(); i++) {
      double[] p = (double[])st.elementAt(i);
      if (type == 1) {
        Point a = new Point((int)Math.round(x+p[0]), (int)Math.round(y+p[1]));
        res.addElement(new Line(a, pen));
        for (int k = 2; k < p.length; k += 2) {
          Point b = new Point((int)Math.round(x+p[k]), (int)Math.round(y+p[k+1]));
          res.addElement(new Line(a, b, pen));
          a = b;
        }
      } else {
        for (int k = 2; k < p.length; k += 2)
          res.addElement(new VLine(new DPoint(x+p[k-2], y+p[k-1]), new DPoint(x+p[k], y+p[k+1]), pen));
      }
    }
    return res;
  }

  /**
   * PostScript path lines ("x y moveto", "x y lineto") for the text at x, y in points; the font
   * sizes are in mm and turned into points. The caller strokes the path.
   */
  public Vector printString(String text, double x, double y, int pen) {
    Vector res = new Vector();
    double w = fw, h = fh;
    setFontsize(w*72/25.4, h*72/25.4);
    Vector st = strokes(text, 0);
    setFontsize(w, h);
    for (int i = 0; i < st.size(); i++) {
      double[] p = (double[])st.elementAt(i);
      for (int k = 0; k < p.length; k += 2)
        res.addElement(Converter.formatDouble(x+p[k], 8, 3) + " " + Converter.formatDouble(y+p[k+1], 8, 3) + (k == 0 ? " moveto" : " lineto"));
    }
    return res;
  }
}
