package barbecue;

import Tools.DPoint;

import net.sourceforge.barbecue.linear.code39.Code39Barcode;
import net.sourceforge.barbecue.output.LabelLayout;
import net.sourceforge.barbecue.output.Output;

/**
 * Code 39 bars as vectors for the cutting table. convert39 lays the bars out in modules (a narrow
 * bar is one module wide, a bar is 1 high), scaleTomm turns them into pen strokes in mm.
 */
public class MyBarcode {
  public AbstractDocument adoc = null;
  String text;

  public MyBarcode(String text) {
    this.text = text;
  }

  /** False when the text holds characters Code 39 has not (it has 0-9 A-Z - . space $ / + %). */
  public boolean convert39() {
    final AbstractDocument doc = new AbstractDocument(text);
    try {
      Code39Barcode bc = new Code39Barcode(text, false);
      bc.setDrawingText(false);
      bc.setDrawingQuietSection(false);
      bc.setBarWidth(1);
      bc.output(new Output() {
        public int drawBar(int x, int y, int w, int h, boolean bar) {
          if (bar) doc.addElement(new AbstractVector(1, new DPoint(x, 0), new DPoint(x+w, 1), true));
          if (x+w > doc.size.x) doc.size.x = x+w;
          return w;
        }
        public void beginDraw() {}
        public void endDraw(int w, int h) {}
        public int drawText(String t, LabelLayout l) { return 0; }
        public void toggleDrawingColor() {}
        public void paintBackground(int x, int y, int w, int h) {}
      });
    } catch (Exception e) {
      return false;
    }
    doc.size.y = 1;
    adoc = doc;
    return doc.size() > 0;
  }

  /**
   * Size in mm with a narrow bar lineWidth wide and the bars height high, turned when not
   * horizontal. null when a narrow bar is thinner than the pen.
   */
  public DPoint getScaledDimension(AbstractDocument doc, double pen, double lineWidth, double height, boolean horizontal) {
    if (doc == null || pen <= 0 || lineWidth < pen) return null;
    double len = doc.size.x*lineWidth;
    return horizontal ? new DPoint(len, height) : new DPoint(height, len);
  }

  /** The origin of a dim sized box after mirroring in x within bounds. */
  public DPoint mirrorX(DPoint bounds, DPoint orig, DPoint dim) {
    return new DPoint(bounds.x-orig.x-dim.x, orig.y);
  }

  public DPoint mirrorY(DPoint bounds, DPoint orig, DPoint dim) {
    return new DPoint(orig.x, bounds.y-orig.y-dim.y);
  }

  /**
   * Replaces the bars by pen strokes in mm at origin: each bar is filled by strokes pen apart,
   * going up and down in turn, with a move (pen up) before each. Not horizontal, the bars run
   * along y. adoc becomes null when the sizes don't fit the pen.
   */
  public void scaleTomm(double pen, double lineWidth, DPoint origin, double height, boolean horizontal) {
    DPoint dim = getScaledDimension(adoc, pen, lineWidth, height, horizontal);
    if (dim == null) {
      adoc = null;
      return;
    }
    AbstractDocument doc = new AbstractDocument(adoc.text);
    doc.origin = origin;
    doc.size = dim;
    DPoint at = origin;
    boolean up = true;
    for (int i = 0; i < adoc.size(); i++) {
      AbstractVector bar = (AbstractVector)adoc.elementAt(i);
      double a = bar.start.x*lineWidth+pen/2, b = bar.end.x*lineWidth-pen/2;
      int n = (int)Math.ceil((b-a)/pen-1e-9);
      for (int k = 0; k <= n; k++) {
        double c = n == 0 ? a : a+k*(b-a)/n;
        double y0 = up ? pen/2 : height-pen/2, y1 = height-y0;
        DPoint s = horizontal ? new DPoint(origin.x+c, origin.y+y0) : new DPoint(origin.x+height-y0, origin.y+c);
        DPoint e = horizontal ? new DPoint(origin.x+c, origin.y+y1) : new DPoint(origin.x+height-y1, origin.y+c);
        doc.addElement(new AbstractVector(0, at, s, false));
        doc.addElement(new AbstractVector(0, s, e, true));
        at = e;
        up = !up;
      }
    }
    adoc = doc;
  }
}
