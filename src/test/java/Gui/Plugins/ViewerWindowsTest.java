/*
 * Smoke-tests the viewer plugins in two ways. The parameterized test starts each program through
 * its static main by reflection, waits for a new visible frame and checks that its content pane
 * paints more than one colour. The panel test builds panels directly from small line sets and uses
 * assertInkOnRows to check that ink lands on the rows where the fitted drawing should sit. vlines
 * supplies the two-line VLine input that several of these panels share, and a last test only runs
 * PreMountPattern.main.
 */
package Gui.Plugins;

import static org.junit.jupiter.api.Assertions.*;

import Gui.EnvironmentObject;

import Tools.DBox;
import Tools.DPoint;
import Tools.IBox;
import Tools.Line;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Each viewer program started as the README starts it (needs a display, e.g. xvfb-run). */
public class ViewerWindowsTest {

  @ParameterizedTest
  @ValueSource(strings = {"DoubleCutFilter", "DoubleCutFilterD", "FFDHPlacer", "Shrink", "ViewPortDoubleTest",
      "FontToVPD", "ViewPortFilter"})
  public void mainOpensAWindowThatDrawsSomething(String name) throws Exception {
    // Frames that exist before main runs are recorded, so only a window opened by this main is
    // picked up, even when earlier parameters left frames behind.
    List<Frame> before = Arrays.asList(Frame.getFrames());
    // main is static, so invoke gets null as its target; the empty array is cast to Object so it
    // is passed as the single String[] argument instead of being spread as varargs.
    Class.forName("Gui.Plugins." + name).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
    JFrame f = null;
    // Polls up to 50 times with 100 ms pauses, about 5 seconds in all, because main may show its
    // frame later on the event thread; the cast expects the new frame to be a JFrame.
    for (int i = 0; i < 50 && f == null; i++) {
      for (Frame fr : Frame.getFrames())
        if (fr.isVisible() && !before.contains(fr)) f = (JFrame) fr;
      if (f == null) Thread.sleep(100);
    }
    assertNotNull(f, "no window");
    try {
      Container c = f.getContentPane();
      assertTrue(c.getWidth() > 0 && c.getHeight() > 0);
      BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
      // invokeAndWait paints on the event dispatch thread and blocks until painting ends, so img
      // is complete before it is scanned.
      SwingUtilities.invokeAndWait(() -> {
        Graphics g = img.getGraphics();
        g.setColor(Color.magenta); // stays where nothing is painted
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        c.printAll(g);
        g.dispose();
      });
      Set<Integer> colours = new HashSet<>();
      // Only two distinct colours are needed, so every other pixel in each direction is sampled;
      // the 0xffffff mask drops the alpha byte so colours compare as RGB alone.
      for (int y = 0; y < img.getHeight(); y += 2)
        for (int x = 0; x < img.getWidth(); x += 2)
          colours.add(img.getRGB(x, y) & 0xffffff);
      assertTrue(colours.size() >= 2, "nothing drawn"); // a background alone is one colour
    } finally {
      f.dispose(); // dispose does not run EXIT_ON_CLOSE
    }
  }

  /** Asserts that panel p, painted at its preferred size, draws something on each of the rows. */
  static void assertInkOnRows(JPanel p, int... rows) {
    // paint draws into the component's current bounds, and a panel that was never laid out has
    // zero size, so it is first set to its preferred size.
    Dimension d = p.getPreferredSize();
    p.setSize(d);
    BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    p.paint(g);
    g.dispose();
    for (int y : rows) {
      boolean ink = false;
      // A row counts as inked when any of its pixels differs from pure white.
      for (int x = 0; x < d.width; x++) ink |= (img.getRGB(x, y) & 0xffffff) != 0xffffff;
      assertTrue(ink, p.getClass().getSimpleName() + ": nothing on row " + y);
    }
  }

  /**
   * Two horizontal lines of length w with pen 11, one at y 0 and one at y h; vlines(390, 100)
   * mirrors the integer lines given to DoubleCutFilter above.
   */
  static Vector<VLine> vlines(double w, double h) {
    Vector<VLine> v = new Vector<>();
    v.add(new VLine(new DPoint(0, 0), new DPoint(w, 0), 11));
    v.add(new VLine(new DPoint(0, h), new DPoint(w, h), 11));
    return v;
  }

  @Test
  public void panelsDrawTheFittedDrawingInsideThemselves() {
    // two lines h apart, fitted by width, are centred: at 150 and 350 in the 500 px panels
    Vector<Line> l = new Vector<>();
    l.add(new Line(new Point(0, 0), new Point(400, 0), 11));
    l.add(new Line(new Point(0, 100), new Point(400, 100), 11));
    assertInkOnRows(new DoubleCutFilter().getPanel(l), 150 + 40, 350 + 40); // input lines drawn 40 lower
    assertInkOnRows(new DoubleCutFilterD(0.01).getPanel(vlines(390, 100)), 150, 350);
    assertInkOnRows(new ViewPortDoubleTest(vlines(390, 100), new Vector<>()), 150, 350);

    // fitted by height the drawing fills the panel from its first row
    l.add(new Line(new Point(0, 480), new Point(400, 480), 11));
    l.add(new Line(new Point(0, 500), new Point(500, 500), 11));
    // With the two added lines the drawing now spans y 0 to 500, so rows 0, 100 and 480 are
    // checked from the very top down.
    assertInkOnRows(new ViewPortFilter(l, new IBox(0, 0, 0, 0)), 0, 100, 480);

    // init must answer 0 before the environment is handed to CutFilterTest.
    EnvironmentObject evo = new EnvironmentObject(null);
    assertEquals(0, evo.init());
    VirtualPlotDevice vp = new VirtualPlotDevice();
    // The 780 by 390 bounding box matches vlines(780, 390), so the two lines lie on its bottom and
    // top edges.
    vp.setBoundingBox(new DBox(0, 0, 780, 390));
    vp.addTool(vlines(780, 390), false);
    assertInkOnRows(new CutFilterTest(evo, vp, null, "t.acm"), 205, 595); // in 800 x 800

    Shrink s = new Shrink();
    s.data = new DPoint[] {new DPoint(0, 0), new DPoint(400, 0), new DPoint(400, 10)};
    s.moved = new DPoint[0];
    // DispPanel is an inner class, so it is created through s and paints from the data and moved
    // fields set just above.
    assertInkOnRows(s.new DispPanel(), 230, 260); // the line, and its copy 15 lower
  }

  @Test
  public void preMountPatternMainEndsWithoutError() {
    // Passes only if main returns normally; nothing it prints or shows is checked.
    assertDoesNotThrow(() -> PreMountPattern.main(new String[0]));
  }
}
