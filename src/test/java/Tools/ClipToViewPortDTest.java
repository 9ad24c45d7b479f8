/*
 * Checks ClipToViewPortD on a box spanning 100 to 200 on both axes. clip returns the part of a
 * VLine inside the box with its direction and pen kept. clipNegative returns the outside parts in
 * an array whose entries hold the parts before and after the inside part. Lines fully inside,
 * fully outside and crossing one or two edges are traced with exact coordinates.
 */
package Tools;

import static org.junit.jupiter.api.Assertions.*;

import Gui.Plugins.VLine;

import org.junit.jupiter.api.Test;

public class ClipToViewPortDTest {
  ClipToViewPortD cvp = new ClipToViewPortD(new DBox(100, 100, 100, 100));

  static void assertLine(double sx, double sy, double ex, double ey, VLine l) {
    assertEquals(sx, l.start.x, 1e-9);
    assertEquals(sy, l.start.y, 1e-9);
    assertEquals(ex, l.end.x, 1e-9);
    assertEquals(ey, l.end.y, 1e-9);
    assertEquals(7, l.pen);
  }

  @Test
  public void lineInsideAndOutside() {
    VLine in = new VLine(new DPoint(110, 120), new DPoint(150, 180), 7);
    assertLine(110, 120, 150, 180, cvp.clip(in));
    // A line fully inside has no outside parts, so every entry is null.
    VLine[] neg = cvp.clipNegative(in);
    for (VLine l : neg) assertNull(l);

    VLine out = new VLine(new DPoint(0, 0), new DPoint(50, 90), 7);
    assertNull(cvp.clip(out));
    neg = cvp.clipNegative(out);
    // A line fully outside comes back as a one-element array holding the very same object.
    assertEquals(1, neg.length);
    assertSame(out, neg[0]);
  }

  @Test
  public void lineCrossingOneAndTwoEdges() {
    VLine one = new VLine(new DPoint(150, 150), new DPoint(250, 150), 7);
    assertLine(150, 150, 200, 150, cvp.clip(one));
    VLine[] neg = cvp.clipNegative(one);
    assertNull(neg[0]);
    assertLine(200, 150, 250, 150, neg[1]);

    // right to left through the box keeps its direction
    VLine two = new VLine(new DPoint(250, 150), new DPoint(50, 150), 7);
    assertLine(200, 150, 100, 150, cvp.clip(two));
    neg = cvp.clipNegative(two);
    assertLine(250, 150, 200, 150, neg[0]);
    assertLine(100, 150, 50, 150, neg[1]);

    // slanted, in through the left edge and out through the top
    VLine slant = new VLine(new DPoint(50, 120), new DPoint(150, 220), 7);
    // The slant runs on y = x + 70, so it enters the left edge at x 100, y 170 and leaves the top
    // edge at y 200, x 130.
    assertLine(100, 170, 130, 200, cvp.clip(slant));
    neg = cvp.clipNegative(slant);
    assertLine(50, 120, 100, 170, neg[0]);
    assertLine(130, 200, 150, 220, neg[1]);
  }
}
