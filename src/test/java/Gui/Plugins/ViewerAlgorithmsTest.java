/*
 * Runs the plug-ins' geometry algorithms on small hand-built inputs and checks their results
 * through the classes' own methods: the integer and double double-cut filters, the cut filter's
 * crossing test, FFDH shelf and stripe placement, stagger-line shrinking, viewport clipping, glyph
 * outline tracing and pre-mount hole patterns. The static helpers turn filtered lines into x or y
 * intervals, and cutLength both sums them and fails on any overlap, so one number shows that each
 * stretch is cut exactly once. assertPackedInBin does the same job for placed boxes. Each test
 * builds its own objects, so the tests share no state and can run in any order.
 */
package Gui.Plugins;

import static org.junit.jupiter.api.Assertions.*;

import Gui.EnvironmentObject;

import Tools.DBox;
import Tools.DPoint;
import Tools.Line;
import Tools.SPoint;

import java.awt.Font;
import java.awt.Point;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The algorithms the plug-ins' viewer programs show, through the classes' own methods. */
public class ViewerAlgorithmsTest {

  /** Cut intervals along x of horizontal pieces: each [from, to], checked not to overlap. */
  static double cutLength(Vector<double[]> cuts) {
    // The sum equals the covered length only because the inner loop fails on any overlap.
    // Intervals [0,100] and [100,150] only touch, so they pass and sum to 150.
    double sum = 0;
    for (int i = 0; i < cuts.size(); i++) {
      double[] a = cuts.get(i);
      sum += a[1] - a[0];
      for (int j = i + 1; j < cuts.size(); j++) {
        double[] b = cuts.get(j);
        // The 1e-9 margin lets pieces that meet end to end, or differ by float residue, count as
        // not overlapping.
        assertFalse(a[0] < b[1] - 1e-9 && b[0] < a[1] - 1e-9, "double cut " + a[0] + ".." + a[1] + " / " + b[0] + ".." + b[1]);
      }
    }
    return sum;
  }

  static Vector<double[]> intCuts(Vector lines) {
    Vector<double[]> r = new Vector<>();
    for (Object o : lines) {
      Line l = (Line) o;
      // Only tool-down lines count as cuts, and min/max makes a line drawn right to left give the
      // same interval as one drawn left to right.
      if (l.isDown()) r.add(new double[] {Math.min(l.start.x, l.getXEnd()), Math.max(l.start.x, l.getXEnd())});
    }
    return r;
  }

  static Vector<double[]> dCuts(Vector lines) {
    Vector<double[]> r = new Vector<>();
    for (Object o : lines) {
      VLine l = (VLine) o;
      // In these tests the gap lines carry pen -1, so a pen of zero or more marks a cut.
      if (l.pen >= 0) r.add(new double[] {Math.min(l.start.x, l.end.x), Math.max(l.start.x, l.end.x)});
    }
    return r;
  }

  @Test
  public void doubleCutFiltersCutOverlappingCollinearLinesOnce() {
    DoubleCutFilter f = new DoubleCutFilter();
    Vector v = new Vector();
    v.add(new Line(new Point(0, 0), new Point(100, 0), 11));
    v.add(new Line(new Point(150, 0), new Point(50, 0), 11)); // other way, overlaps 50..100
    // The union of 0..100 and 50..150 is 0..150, so 150 means the shared 50..100 is cut once, not
    // twice.
    Vector<double[]> c = intCuts(f.filterLines(f.filterForGaps(v, 4), 4));
    assertEquals(150, cutLength(c), 1e-9);

    // a tool-up gap lying on a cut leaves that stretch uncut
    v = new Vector();
    v.add(new Line(new Point(0, 0), new Point(100, 0), 11));
    // The assertions below expect this line to remove 40..60 from the cut, leaving 100 - 20 = 80.
    v.add(new Line(40, 0, 20, 0, 1, -1));
    c = intCuts(f.filterForGaps(v, 4));
    assertEquals(80, cutLength(c), 1e-9);
    for (double[] a : c) assertTrue(a[1] <= 40 || a[0] >= 60);

    DoubleCutFilterD d = new DoubleCutFilterD(0.01);
    v = new Vector();
    v.add(new VLine(new DPoint(0, 5), new DPoint(100, 5), 11));
    v.add(new VLine(new DPoint(150, 5), new DPoint(50, 5), 11));
    v.add(new VLine(new DPoint(20, 5), new DPoint(60, 5), 11)); // covered by the first: dropped
    // The third line, 20..60, lies inside 0..100, so the union is still 0..150.
    Vector r = d.filterLines(d.filterForGaps(v, 0.04), 0.04);
    assertEquals(150, cutLength(dCuts(r)), 1e-9);
    // Besides the cut length, no line left by the filters may carry the filter's MOVE pen.
    for (Object o : r) assertNotEquals(d.MOVE, ((VLine) o).pen);

    v = new Vector();
    v.add(new VLine(new DPoint(0, 5), new DPoint(100, 5), 11));
    v.add(new VLine(new DPoint(40, 5), new DPoint(60, 5), -1));
    c = dCuts(d.filterForGaps(v, 0.04));
    assertEquals(80, cutLength(c), 1e-9);
    for (double[] a : c) assertTrue(a[1] <= 40 + 1e-9 || a[0] >= 60 - 1e-9);
  }

  @Test
  public void doubleCutFiltersKeepTheCoveringLinesObjectAndAxis() {
    // an up line of object 2 lying inside a cut of object 7: the rewritten cut and its lead-in stay object 7
    DoubleCutFilter f = new DoubleCutFilter();
    Vector v = new Vector();
    Line cut = new Line(new Point(0, 0), new Point(100, 0), 11);
    cut.objectNr = 7;
    Line gap = new Line(40, 0, 20, 0, 1, -1);
    gap.objectNr = 2;
    v.add(cut);
    v.add(gap);
    // The gap itself and lines of mode 2 are skipped. Every other line the filter writes must take
    // the covering cut's object number 7, not the gap's 2.
    for (Object o : f.filterForGaps(v, 4)) {
      Line l = (Line) o;
      if (l != gap && l.mode != 2) assertEquals(7, l.objectNr, l.toString());
    }

    // a vertical cut whose width is a float residue below onePix: the kept pieces stay on its x
    DoubleCutFilterD d = new DoubleCutFilterD(0.01);
    v = new Vector();
    // The end x differs by 1e-6, so the line is vertical only up to float residue.
    v.add(new VLine(new DPoint(10, 0), new DPoint(10.000001, 100), 11));
    v.add(new VLine(new DPoint(10, 40), new DPoint(10, 60), -1));
    Vector<double[]> ys = new Vector<>();
    for (Object o : d.filterForGaps(v, 0.04)) {
      VLine l = (VLine) o;
      if (l.pen < 0) continue;
      assertEquals(10, l.start.x, 1e-3, l.toString());
      assertEquals(10, l.end.x, 1e-3, l.toString());
      ys.add(new double[] {Math.min(l.start.y, l.end.y), Math.max(l.start.y, l.end.y)});
    }
    // The kept y pieces must cover 100 - 20 = 80, with the 40..60 gap removed.
    assertEquals(80, cutLength(ys), 1e-3);
  }

  @Test
  public void cutFilterSplitsOnlyLinesThatCross() {
    EnvironmentObject evo = new EnvironmentObject(null);
    assertEquals(0, evo.init());
    CutFilterTest c = new CutFilterTest(evo);
    VLine h = new VLine(new DPoint(100, 50), new DPoint(200, 50), 11);
    // A crossing returns a point. A line beside h, or one that stops above it, returns null.
    assertNotNull(c.schnittPunkt(new VLine(new DPoint(150, 0), new DPoint(150, 100), 11), h));
    assertNull(c.schnittPunkt(new VLine(new DPoint(300, 0), new DPoint(300, 100), 11), h)); // beside h
    assertNull(c.schnittPunkt(new VLine(new DPoint(150, 60), new DPoint(150, 100), 11), h)); // above h
    Vector<VLine> v = new Vector<>();
    v.add(h);
    v.add(new VLine(new DPoint(300, 0), new DPoint(300, 100), 11));
    Vector<VLine> r = c.filterCut(v, new DBox(0, 0, 400, 200));
    assertEquals(2, r.size());
    // The line at x 300 crosses nothing, so the same object comes back unsplit.
    assertSame(v.get(1), r.get(1));

    // a file without image-bounds lines
    VirtualPlotDevice vp = new VirtualPlotDevice();
    vp.setBoundingBox(new DBox(0, 0, 100, 100));
    Vector t = new Vector();
    t.add(new VLine(new DPoint(0, 0), new DPoint(100, 0), 10));
    vp.addTool(t, false);
    // With no lines on the image-bounds pen there is nothing to filter, so the result is empty
    // even with a null path.
    assertTrue(new CutFilterTest(evo, vp, null, "none.acm").result.isEmpty());
  }

  static void assertPackedInBin(FFDHPlacer p) {
    for (int i = 0; i < p.data.length; i++) {
      DBox a = p.data[i].box;
      // A box's y is its top edge and it reaches down by h. It must lie within x 0..bin.x and y
      // 0..bin.y.
      assertTrue(a.x >= 0 && a.getXEnd() <= p.bin.x + 1e-6 && a.y <= p.bin.y + 1e-6 && a.y - a.h >= -1e-6, "outside: " + a);
      for (int j = i + 1; j < p.data.length; j++) {
        DBox b = p.data[j].box;
        // Boxes that only share an edge pass, thanks to the 1e-6 margin.
        assertFalse(a.x < b.getXEnd() - 1e-6 && b.x < a.getXEnd() - 1e-6 && a.y - a.h < b.y - 1e-6 && b.y - b.h < a.y - 1e-6,
            "overlap: " + a + " " + b);
      }
    }
  }

  @Test
  public void ffdhPlacesAnExactlyFilledShelfAndItsTestBoxes() {
    FFDHPlacer p = new FFDHPlacer(new DPoint(300, 500), 2); // BETTER
    FFDHPlacer.FFHObject[] d = new FFDHPlacer.FFHObject[4];
    // A box placed at -1,-1 starts unplaced. The three 100 x 200 boxes fill the 300 wide shelf
    // exactly.
    d[0] = p.getObject(new DBox(-1, -1, 50, 100), 0);
    for (int n = 1; n < 4; n++) d[n] = p.getObject(new DBox(-1, -1, 100, 200), n); // 3 x 100 = 300
    p.init(d);
    assertPackedInBin(p);
    // The assertions show that init reorders d: the tall boxes come first at x 0, 100 and 200 on
    // the top shelf, and the 50 x 100 box, index 0, ends last.
    for (int n = 0; n < 3; n++) {
      assertEquals(100 * n, d[n].box.x, 1e-9);
      assertEquals(500, d[n].box.y, 1e-9);
    }
    assertEquals(0, d[3].index);
    assertEquals(0, d[3].box.x, 1e-9);
    // The next shelf starts below the first one's 200 height: 500 - 200 = 300.
    assertEquals(300, d[3].box.y, 1e-9); // on the next shelf

    // With no bin, test2 supplies its own data. This part checks only that every box is placed and
    // packed.
    p = new FFDHPlacer(null, p.BETTER); // as its main
    p.test2();
    p.sort(p.data);
    p.autoplace();
    assertPackedInBin(p);
    for (FFDHPlacer.FFHObject o : p.data) assertTrue(o.box.x >= 0, "not placed: " + o.index);
  }

  static FFDHPlacer stripes(double... wh) {
    FFDHPlacer p = new FFDHPlacer(new DPoint(60, 500), 0);
    FFDHPlacer.FFHObject[] d = new FFDHPlacer.FFHObject[wh.length / 2];
    for (int n = 0; n < d.length; n++) d[n] = p.getObject(new DBox(0, 0, wh[2 * n], wh[2 * n + 1]), n);
    // AlgFillByStripes writes into data, so the array must be allocated with one slot per box
    // first.
    p.data = new FFDHPlacer.FFHObject[d.length];
    p.AlgFillByStripes(60, d);
    return p;
  }

  @Test
  public void ffdhStripesFillToTheRightAndManyBoxesPaint() {
    // 10 + 20 + 10 wide: all in the first stripe, at the bin's top
    FFDHPlacer p = stripes(10, 20, 10, 60, 20, 60);
    assertPackedInBin(p);
    for (FFDHPlacer.FFHObject o : p.data) assertEquals(500, o.box.y, 1e-9, "not in the first stripe: " + o.box);
    // Here the widths sum to 70, more than one 60 wide stripe holds, and only packing is checked.
    assertPackedInBin(stripes(20, 10, 10, 10, 10, 50, 30, 50));

    // Fills a random table and paints it into an image. The check is only that painting throws
    // nothing.
    p.RandomTable(90);
    BufferedImage img = new BufferedImage(100, 200, BufferedImage.TYPE_INT_RGB);
    p.getPanel().paintComponent(img.getGraphics());
  }

  @Test
  public void shrinkStagLinesMovesTheInnerLineInward() {
    Shrink s = new Shrink();
    Vector<SPoint> in = s.test9(); // a bump up at 350..370 and a notch down at 370..415
    // Endpoints are added on both sides so the shrink has a left and a right end to hold.
    in.insertElementAt(new SPoint(300, 569, true, SPoint.LEFT), 0);
    in.add(new SPoint(500, 570, true, SPoint.RIGHT));
    Vector<SPoint> out = s.shrinkStagLines(in, 5.0);
    assertEquals(10, out.size());
    // Both end points come back as the same objects, unmoved.
    assertSame(in.get(0), out.get(0));
    assertSame(in.get(9), out.get(9));
    // The first and last inner points sit right above the ends, moved straight up by 5: 569 + 5 =
    // 574 and 570 + 5 = 575.
    assertEquals(574, out.get(1).y, 1e-9);
    assertEquals(575, out.get(8).y, 1e-9);
    for (int n = 2; n < 8; n++) {
      // Every other inner point moves exactly 5 away, and always to larger y.
      assertEquals(5.0, Math.hypot(out.get(n).x - in.get(n).x, out.get(n).y - in.get(n).y), 1e-6);
      assertTrue(out.get(n).y > in.get(n).y);
    }
    assertTrue(out.get(3).x < 350 && out.get(4).x > 370); // the bump widens
    assertTrue(out.get(5).x > 370 && out.get(6).x < 415 && out.get(7).x < 414); // the notch narrows

    in = s.test4(); // its notch at 265..270 is narrower than 2 x 5
    out = s.shrinkStagLines(in, 5.0);
    // The notch is narrower than twice the distance, so its points fold into a loop, and the loop
    // is dropped.
    assertTrue(out.size() < in.size());
    for (SPoint p : out) assertFalse(p.x > 260 && p.x < 275 && p.y < 175, "loop kept: " + p);
  }

  @Test
  public void clipViewPortsKeepAndCut() {
    Vector<DBox> boxes = new Vector<>();
    boxes.add(new DBox(0, 0, 10, 10));
    boxes.add(new DBox(20, 0, 10, 10));
    ClipViewPorts c = new ClipViewPorts(boxes);
    Vector<VLine> v = new Vector<>();
    v.add(new VLine(new DPoint(-5, 5), new DPoint(35, 5), 11));
    v.add(new VLine(new DPoint(0, 50), new DPoint(30, 50), 11)); // outside both

    Vector<VLine> k = c.keep(v);
    assertEquals(2, k.size());
    // Keep clips the line from -5 to 35 to the two boxes, giving 0..10 and 20..30. The line at y
    // 50 meets neither box and is dropped.
    assertEquals(0, k.get(0).start.x, 1e-9);
    assertEquals(10, k.get(0).end.x, 1e-9);
    assertEquals(20, k.get(1).start.x, 1e-9);
    assertEquals(30, k.get(1).end.x, 1e-9);

    Vector<VLine> cut = c.cut(v);
    assertEquals(4, cut.size());
    // Cut returns the complement: the three outside stretches plus the whole y 50 line. The order
    // is not fixed, so each piece is searched for.
    double[][] want = {{-5, 0}, {10, 20}, {30, 35}, {0, 30}};
    for (double[] w : want) {
      boolean found = false;
      for (VLine l : cut) found |= Math.abs(l.start.x - w[0]) < 1e-9 && Math.abs(l.end.x - w[1]) < 1e-9 && l.pen == 11;
      assertTrue(found, w[0] + ".." + w[1]);
    }
  }

  @Test
  public void fontToVPDGetPathTracesTheGlyphOutline() {
    Font font = new Font("Serif", Font.PLAIN, 20);
    VirtualPlotDevice vp = new FontToVPD(font, 8, 3).getPath("Os");
    Vector tool = vp.getTool();
    assertTrue(tool.size() > 20);

    Shape s = font.createGlyphVector(new FontRenderContext(null, false, false), "Os").getOutline();
    Vector<double[]> segs = new Vector<>();
    double[] c = new double[6];
    double px = 0, py = 0, sx = 0, sy = 0;
    // Flattening the Java2D outline gives the reference segments. SEG_CLOSE is turned into a
    // segment back to the subpath's start.
    for (PathIterator it = s.getPathIterator(null, 0.0005); !it.isDone(); it.next()) {
      int t = it.currentSegment(c);
      if (t == PathIterator.SEG_MOVETO) {
        px = sx = c[0];
        py = sy = c[1];
        continue;
      }
      if (t == PathIterator.SEG_CLOSE) {
        c[0] = sx;
        c[1] = sy;
      }
      segs.add(new double[] {px, py, c[0], c[1]});
      px = c[0];
      py = c[1];
    }
    double ymax = 0;
    for (Object o : tool) {
      VLine l = (VLine) o;
      assertEquals(3, l.pen);
      // the device holds the outline mirrored at the baseline: glyphs stand above y = 0
      double best = 1e9;
      // The device's y is negated back into Java2D's downward y before the distance to the outline
      // is measured.
      for (double[] g : segs) best = Math.min(best, Line2D.ptSegDist(g[0], g[1], g[2], g[3], l.end.x, -l.end.y));
      assertTrue(best < 0.01, "off the outline by " + best + ": " + l);
      ymax = Math.max(ymax, l.end.y);
    }
    // The highest device y must match the outline's top, which Java2D gives as minus its min y.
    assertEquals(-s.getBounds2D().getMinY(), ymax, 0.05);
  }

  @Test
  public void preMountPatternHolesForGivenWidths() {
    PreMountPattern p = new PreMountPattern(null, 0.01);
    p.init(1000, 0, 6.3, 10.5, 50, 216, 10, 0); // as its main
    PreMountPattern.MountHole[] m = p.getHoles();
    // Five holes 216 apart, centred on 500, half of the 1000 width: 500 - 2 x 216 = 68.
    double[] xs = {68, 284, 500, 716, 932};
    assertEquals(xs.length, m.length);
    for (int n = 0; n < m.length; n++) {
      assertEquals(xs[n], m[n].center.x, 1e-9);
      assertEquals(10.5, m[n].center.y, 1e-9);
      // Only the centre hole is as wide as it is high, 6.3. The side holes are 10 wide.
      assertEquals(n == 2 ? 6.3 : 10, m[n].dim.x, 1e-9);
      assertEquals(6.3, m[n].dim.y, 1e-9);
    }
    // vCreate gives four elements per hole.
    assertEquals(4 * m.length, p.vCreate(5).size());

    p.init(400, 0, 6.3, 10.5, 50, 216, 10, 100); // too narrow for side holes, paper starts at 100
    m = p.getHoles();
    assertEquals(1, m.length);
    // The single hole sits at the paper's centre: 100 + 400 / 2 = 300.
    assertEquals(300, m[0].center.x, 1e-9);
    Vector cut = p.create();
    assertEquals(8, cut.size());
    Line top = (Line) cut.get(1);
    assertTrue(top.isDown());
    assertEquals(29685, top.start.x); // (300 - 3.15) / 0.01
    // 1365 = (10.5 + 3.15) / 0.01, the hole centre plus half its 6.3 height, in 0.01 steps.
    assertEquals(1365, top.start.y);
    // 630 = 6.3 / 0.01, the hole width in steps.
    assertEquals(630, top.width);
  }
}
