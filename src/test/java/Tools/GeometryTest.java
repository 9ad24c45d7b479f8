/*
 * Tests the integer ClipToViewPort with Line objects on a box spanning 100 to 200 on both axes.
 * clip keeps the inside part and carries over objectNr and pen, and clipNegative returns the
 * outside parts before and after the box. Line keeps a start with a width and height, so ends are
 * read through getXEnd.
 */
package Tools;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;

import org.junit.jupiter.api.Test;

public class GeometryTest {
  ClipToViewPort cvp = new ClipToViewPort(new IBox(100, 100, 100, 100));

  @Test
  public void clipKeepsInsideAndDropsOutside() {
    Line in = new Line(new Point(110, 120), new Point(150, 180), 11);
    in.objectNr = 4;
    Line c = cvp.clip(in);
    assertEquals(110, c.start.x);
    assertEquals(120, c.start.y);
    assertEquals(40, c.width);
    assertEquals(60, c.height);
    assertEquals(4, c.objectNr);
    Line[] neg = cvp.clipNegative(in);
    // For a line fully inside, either a null array or an array of null entries is accepted.
    assertTrue(neg == null || (neg[0] == null && (neg.length < 2 || neg[1] == null)));

    Line out = new Line(new Point(0, 0), new Point(50, 90), 11);
    assertNull(cvp.clip(out));
    neg = cvp.clipNegative(out);
    assertSame(out, neg[0]);
  }

  @Test
  public void clipCrossingOneAndTwoEdges() {
    // from inside to the right of the box
    Line one = new Line(new Point(150, 150), new Point(250, 150), 3);
    Line c = cvp.clip(one);
    assertEquals(150, c.start.x);
    assertEquals(200, c.getXEnd());
    assertEquals(0, c.mode);
    assertEquals(3, c.pen);
    Line[] neg = cvp.clipNegative(one);
    assertNull(neg[0]);
    assertEquals(200, neg[1].start.x);
    assertEquals(250, neg[1].getXEnd());

    // right to left through the box, keeps its direction
    Line two = new Line(new Point(250, 150), new Point(50, 150), 3);
    // Going right to left the clipped part runs from 200 to 100, and the outside parts come in
    // order of travel: 250 to 200 first, then 100 to 50.
    c = cvp.clip(two);
    assertEquals(200, c.start.x);
    assertEquals(100, c.getXEnd());
    neg = cvp.clipNegative(two);
    assertEquals(250, neg[0].start.x);
    assertEquals(200, neg[0].getXEnd());
    assertEquals(100, neg[1].start.x);
    assertEquals(50, neg[1].getXEnd());
  }
}
