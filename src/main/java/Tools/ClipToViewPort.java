package Tools;

import java.awt.Point;

/**
  Clips Lines (increments) against an IBox viewport; the box edges count as inside.
  Pieces keep pen, mode, objectNr and direction.
*/
public class ClipToViewPort {
  IBox vp;
  public ClipToViewPort(IBox viewPort) {
    vp = viewPort;
  }
  private Line piece(Line l, double t0, double t1) {
    Point s = new Point((int)Math.round(l.start.x+t0*l.width), (int)Math.round(l.start.y+t0*l.height));
    Line r = new Line(s, (int)Math.round(l.start.x+t1*l.width)-s.x, (int)Math.round(l.start.y+t1*l.height)-s.y, l.mode, l.pen);
    r.objectNr = l.objectNr;
    return r;
  }
  /** The part of l inside the viewport, or null. */
  public Line clip(Line l) {
    double[] t = ClipToViewPortD.inside(l.start.x, l.start.y, l.width, l.height, vp.x, vp.y, vp.getXEnd(), vp.getYEnd());
    if (t == null) return null;
    return piece(l, t[0], t[1]);
  }
  /** The pieces of l outside the viewport: before and after it (entries may be null). */
  public Line[] clipNegative(Line l) {
    double[] t = ClipToViewPortD.inside(l.start.x, l.start.y, l.width, l.height, vp.x, vp.y, vp.getXEnd(), vp.getYEnd());
    if (t == null) return new Line[] {l};
    Line[] r = new Line[2];
    if (t[0] > 0) r[0] = piece(l, 0, t[0]);
    if (t[1] < 1) r[1] = piece(l, t[1], 1);
    return r;
  }
}
