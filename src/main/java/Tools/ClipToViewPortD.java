package Tools;

import Gui.Plugins.VLine;

/**
  Clips VLines against a DBox viewport (Liang-Barsky); the box edges count as inside.
  The given line is never changed: pieces are new VLines with the same pen and direction.
*/
public class ClipToViewPortD {
  DBox vp;
  public ClipToViewPortD(DBox viewPort) {
    vp = viewPort;
  }
  /**
   * Parameter range {t0,t1} (0..1) of the line (x,y)+t*(dx,dy) inside the box, or null
   * when no part of it is inside.
   */
  static double[] inside(double x, double y, double dx, double dy,
                         double xmin, double ymin, double xmax, double ymax) {
    double[] p = {-dx, dx, -dy, dy};
    double[] q = {x-xmin, xmax-x, y-ymin, ymax-y};
    double t0 = 0, t1 = 1;
    for (int i = 0; i < 4; i++) {
      if (p[i] == 0) {
        if (q[i] < 0) return null;
      } else {
        double t = q[i]/p[i];
        if (p[i] < 0) {
          if (t > t0) t0 = t;
        } else if (t < t1) t1 = t;
      }
    }
    if (t0 > t1) return null;
    return new double[] {t0, t1};
  }
  private double[] range(VLine l) {
    return inside(l.start.x, l.start.y, l.end.x-l.start.x, l.end.y-l.start.y,
                  vp.x, vp.y, vp.getXEnd(), vp.getYEnd());
  }
  private DPoint at(VLine l, double t) {
    return new DPoint(l.start.x+t*(l.end.x-l.start.x), l.start.y+t*(l.end.y-l.start.y));
  }
  /** The part of l inside the viewport, or null. */
  public VLine clip(VLine l) {
    double[] t = range(l);
    if (t == null) return null;
    return new VLine(at(l, t[0]), at(l, t[1]), l.pen);
  }
  /** The pieces of l outside the viewport: before and after it (entries may be null). */
  public VLine[] clipNegative(VLine l) {
    double[] t = range(l);
    if (t == null) return new VLine[] {l};
    VLine[] r = new VLine[2];
    if (t[0] > 0) r[0] = new VLine(at(l, 0), at(l, t[0]), l.pen);
    if (t[1] < 1) r[1] = new VLine(at(l, t[1]), at(l, 1), l.pen);
    return r;
  }
}
