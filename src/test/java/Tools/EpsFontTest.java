package Tools;

import static org.junit.jupiter.api.Assertions.*;

import Gui.Plugins.VLine;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** EpsFont's mode bits: 1 turns the text 90 degrees counter-clockwise, 2 mirrors x, 4 mirrors y. */
public class EpsFontTest {
  static final double LEN = 10, FH = 8; // "AB" with characters 5 wide and 8 high

  static Vector strokes(int mode) {
    EpsFont f = new EpsFont(FH, 0);
    f.setFontsize(LEN / 2, FH);
    return f.printString("AB", 100, 50, 2, mode, 3);
  }

  /** Each point of mode m is the point of mode 0 moved as the bits say. */
  static void check(int mode, Vector v0, Vector v) {
    assertEquals(v0.size(), v.size());
    for (int i = 0; i < v.size(); i++) {
      VLine a = (VLine)v0.elementAt(i), b = (VLine)v.elementAt(i);
      assertEquals(3, b.pen);
      for (DPoint[] p : new DPoint[][] {{a.start, b.start}, {a.end, b.end}}) {
        double u = p[0].x - 100, w = p[0].y - 50;
        if ((mode & 2) != 0) u = LEN - u;
        if ((mode & 4) != 0) w = FH - w;
        if ((mode & 1) != 0) {double t = u; u = FH - w; w = t;}
        assertEquals(100 + u, p[1].x, 1e-9);
        assertEquals(50 + w, p[1].y, 1e-9);
      }
    }
  }

  @Test
  void modeBits() {
    Vector v0 = strokes(0);
    assertTrue(v0.size() > 10);
    // the unturned text fills its box LEN x FH from the start point
    double[] b = {1e9, 1e9, -1e9, -1e9};
    for (Object o : v0) {
      VLine l = (VLine)o;
      for (DPoint p : new DPoint[] {l.start, l.end}) {
        b[0] = Math.min(b[0], p.x); b[1] = Math.min(b[1], p.y);
        b[2] = Math.max(b[2], p.x); b[3] = Math.max(b[3], p.y);
      }
    }
    assertEquals(100, b[0], 1.0);
    assertEquals(50, b[1], 0.2);
    assertEquals(100 + LEN, b[2], 1.0);
    assertEquals(50 + FH, b[3], 0.2);
    for (int mode = 1; mode < 8; mode++) check(mode, v0, strokes(mode));
  }
}
