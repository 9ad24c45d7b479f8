/*
 * Drives the GuiMain window on the Swing event thread against a per-test copy of the sample Home,
 * with jobs of synthetic images on a 400 x 300 plate. press clicks a button on the event thread,
 * then waitFor polls every 50 ms. While polling it collects the lines of each message box and
 * closes the box, until the placement buttons are free again. After each step, assertPlacedWell
 * and placed check the result. Exceptions from any thread are gathered during the test, and after
 * all windows are disposed the test fails if any was gathered.
 */
package Gui;

import static org.junit.jupiter.api.Assertions.*;

import Gui.Plugins.KongsBerg;
import Gui.Plugins.KongsBergTest;

import Tools.DBox;
import Tools.DPoint;
import Tools.ImageInfo;

import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The main window with a job: its buttons place, unplace and place the unplaced images; each
 * autoMode, autoRotate, template slots, and a job too large for the plate; the embedded stagger
 * cut that its start hands on to the plate cut.
 */
public class GuiMainTest {
  static final String HOME = System.getProperty("HOME");
  @TempDir
  Path tmp;
  EnvironmentObject evo;
  /**
   * A Vector, whose methods are synchronized, because the default handler can run on any thread.
   */
  Vector<Throwable> uncaught = new Vector<Throwable>();

  /** The sample environment with its Home copied to tmp, so the log goes there. */
  @BeforeEach
  public void env() throws Exception {
    // A fresh copy per test, so the log and any files written during the test stay in tmp.
    for (File f : new File(HOME).listFiles())
      if (f.isFile()) Files.copy(f.toPath(), tmp.resolve(f.getName()));
    System.setProperty("HOME", tmp.toString());
    evo = new EnvironmentObject(null);
    assertEquals(0, evo.init());
    evo.setLogFile("evo.log", 100000);
    evo.setPlateSizes();
    // Set on evo before any window of the test is built from it.
    evo.dProp.autoTimeout = 400;
    // Catches exceptions from the event thread and from placement threads, which would otherwise
    // not fail the test.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
  }

  @AfterEach
  public void done() throws Exception {
    // invokeAndWait makes sure every window is gone before HOME is restored and the next test
    // starts.
    SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    Thread.setDefaultUncaughtExceptionHandler(null);
    System.setProperty("HOME", HOME);
    // An empty Vector prints as [], so a failure message shows each collected throwable.
    assertEquals("[]", uncaught.toString());
  }

  static Par image(double w, double h) {
    Par p = new Par();
    p.Pdefault();
    // Concatenating doubles names the image as, for example, 100.0x80.0.
    p.setImages(w + "x" + h);
    p.setImageSize(w, h);
    // Resolution 0.01 mm per dot.
    p.setImageRes(0.01, 0.01);
    p.Preset();
    return p;
  }

  /** A window on a 400 x 300 plate with the images given. */
  GuiMain window(Par... p) throws Exception {
    JobObject jobO = new JobObject(evo, "plate", 400, 300, p);
    GuiMain[] gui = new GuiMain[1];
    // Built and shown on the event thread; the one-element array carries the window out of the
    // lambda.
    SwingUtilities.invokeAndWait(() -> { gui[0] = new GuiMain(evo, jobO); gui[0].setVisible(true); });
    return gui[0];
  }

  /**
   * Presses b and waits until the buttons are enabled again; the lines of the message boxes shown
   * meanwhile are answered, each box closed.
   */
  static String press(GuiMain gui, JButton b) throws Exception {
    // doClick runs on the event thread, and waitFor then waits for the work it starts.
    SwingUtilities.invokeAndWait(b::doClick);
    return waitFor(gui);
  }

  static String waitFor(GuiMain gui) throws Exception {
    String msg = "";
    long end = System.currentTimeMillis() + 30000;
    // With gui null the loop body runs once: one 50 ms poll that collects and closes any message
    // box. Otherwise it loops until autoplace is enabled and busyAutoPlace is false.
    while (gui == null || !gui.autoplace.isEnabled() || gui.busyAutoPlace) {
      for (Window w : Window.getWindows()) {
        if (!(w instanceof JDialog) || !w.isShowing()) continue;
        // Dialogs made from a JOptionPane hold the pane as the first component of their content
        // pane; other dialogs are skipped.
        Object o = ((JDialog)w).getContentPane().getComponent(0);
        if (!(o instanceof JOptionPane)) continue;
        // The message is cast to an array of lines, and Arrays.toString joins them as [a, b].
        // Disposing the box is the answer.
        msg += Arrays.toString((Object[])((JOptionPane)o).getMessage());
        SwingUtilities.invokeAndWait(w::dispose);
      }
      // Fails once 30 seconds pass without the buttons coming back.
      assertTrue(System.currentTimeMillis() < end, "no end of placement");
      Thread.sleep(50);
      if (gui == null) return msg;
    }
    return msg;
  }

  /** All positioned images lie inside the plate's borders and none overlaps another. */
  void assertPlacedWell(JobObject jobO) {
    DisplayRules dr = new DisplayRules(evo);
    // Used below with the x of a as the left border and its y as the right, and with c as the top
    // and bottom.
    DPoint a = DisplayRules.getEffABorders(jobO, false, false, false);
    DPoint c = DisplayRules.getEffCBorders(jobO, false, false, false);
    for (int n = 0; n < jobO.NumberOfImages; n++) {
      if (!jobO.p[n].isPositioned()) continue;
      DBox b = dr.getEffectiveImageBox(jobO.p[n], jobO.knifeType);
      String s = "image " + n + " " + b;
      assertTrue(b.x >= a.x - 1e-6 && b.getXEnd() <= jobO.getPlateWidth() - a.y + 1e-6, s);
      assertTrue(b.y >= c.x - 1e-6 && b.getYEnd() <= jobO.getPlateHeight() - c.y + 1e-6, s);
      for (int k = 0; k < n; k++) {
        if (!jobO.p[k].isPositioned()) continue;
        DBox o = dr.getEffectiveImageBox(jobO.p[k], jobO.knifeType);
        // A strict overlap with 1e-6 slack, so boxes that only touch edges pass.
        boolean over = b.x < o.getXEnd() - 1e-6 && o.x < b.getXEnd() - 1e-6 && b.y < o.getYEnd() - 1e-6 && o.y < b.getYEnd() - 1e-6;
        assertFalse(over, s + " overlaps image " + k + " " + o);
      }
    }
  }

  static int placed(JobObject jobO) {
    int cnt = 0;
    for (int n = 0; n < jobO.NumberOfImages; n++) if (jobO.p[n].isPositioned()) cnt++;
    return cnt;
  }

  @Test
  public void mainShowsQuoteAndImagesAndButtonsPlace() throws Exception {
    // main is given three copies of the sample image. It shows a quote-of-the-day box, then the
    // window, which places them itself.
    GuiMain.main(new String[] {"env/sample.len", "env/sample.len", "env/sample.len"});
    GuiMain gui = null;
    String quote = "";
    // Up to 200 polls of about 50 ms each. They collect the quote box's lines and find a showing
    // GuiMain, stopping once both are seen.
    for (int n = 0; n < 200 && (gui == null || quote.isEmpty()); n++) {
      quote += waitFor(null);
      for (Frame f : Frame.getFrames()) if (f instanceof GuiMain && f.isShowing()) gui = (GuiMain)f;
    }
    // The quote box must be the first message shown.
    assertTrue(quote.startsWith("[Quote of the day"), quote);
    JobObject jobO = gui.am.getActualJobObject();
    assertEquals(3, jobO.NumberOfImages);
    assertEquals(3, placed(jobO));
    assertPlacedWell(jobO);

    press(gui, gui.unplace);
    assertEquals(0, placed(jobO));
    // When every image fits, placing shows no message.
    assertEquals("", press(gui, gui.autoplace));
    assertEquals(3, placed(jobO));
    assertPlacedWell(jobO);

    // autoplace2 leaves the placed ones where they are and places the rest beside them
    jobO.p[1].setPositioned(false);
    // Kept so that autoplace2 can be checked to leave images 0 and 2 in place.
    double x0 = jobO.p[0].x_plate_pos, y0 = jobO.p[0].ystart, x2 = jobO.p[2].x_plate_pos;
    // Bounds of the job before image 1 is placed again; image 1 must land at or beyond their right
    // edge.
    DBox bounds = DispMethods.findJobBounds(jobO, evo);
    press(gui, gui.autoplace2);
    assertEquals(3, placed(jobO));
    assertEquals(x0, jobO.p[0].x_plate_pos);
    assertEquals(y0, jobO.p[0].ystart);
    assertEquals(x2, jobO.p[2].x_plate_pos);
    assertTrue(new DisplayRules(evo).getEffectiveImageBox(jobO.p[1], 0).x >= bounds.getXEnd() - 1e-6);
    assertPlacedWell(jobO);
  }

  @ParameterizedTest
  @ValueSource(strings = {"none", "MDB", "FFDH", "PERMUTATION", "RANDOM"})
  public void eachAutoModePlacesAllAndAutoRotateTurnsTheTallOne(String mode) throws Exception {
    // Each autoMode name is run once, with rotation allowed.
    evo.def.autoMode = mode;
    evo.def.autoRotate = true;
    // 40 x 350 fits the plate (usable 390 x 290) only turned
    GuiMain gui = window(image(100, 80), image(40, 350), image(60, 60), image(120, 100));
    JobObject jobO = gui.am.getActualJobObject();
    assertEquals("", press(gui, gui.autoplace));
    assertEquals(4, placed(jobO));
    assertPlacedWell(jobO);
    // Only the tall image turns, and its effective width then becomes its 350 mm length.
    assertTrue(jobO.p[1].getRotateFlag());
    assertFalse(jobO.p[0].getRotateFlag() || jobO.p[2].getRotateFlag() || jobO.p[3].getRotateFlag());
    assertEquals(350, new DisplayRules(evo).getEffWidth(jobO.p[1], 0), 1e-9);
  }

  @Test
  public void mdbFillsTheRoomUpToTheFarBorders() throws Exception {
    // Two full-width strips of 100 and 188 must stack in the 290 mm height.
    evo.def.autoMode = "MDB";
    // 100 + 188 high in the usable 290, less than a border to spare
    GuiMain gui = window(image(380, 100), image(380, 188));
    JobObject jobO = gui.am.getActualJobObject();
    assertEquals("", press(gui, gui.autoplace));
    assertEquals(2, placed(jobO));
    assertPlacedWell(jobO);
  }

  @Test
  public void autoRotateKeepsNumberOfAutoRotateByRatio() throws Exception {
    evo.def.autoRotate = true;
    evo.dProp.numberOfAutoRotate = 1;
    // ratios 8.75, 6.4, 2: sorted 2, 6.4, 8.75; 2 goes first (its long side fits 300 / aRcircRatio 2),
    // then, none fitting, the last: only 50 x 320 may turn, so 40 x 350 is left unplaced
    GuiMain gui = window(image(40, 350), image(50, 320), image(20, 40));
    JobObject jobO = gui.am.getActualJobObject();
    press(gui, gui.autoplace);
    // Image 0 neither turns nor is placed, since only one image may be turned.
    assertFalse(jobO.p[0].getRotateFlag() || jobO.p[0].isPositioned());
    assertTrue(jobO.p[1].getRotateFlag() && jobO.p[1].isPositioned());
    assertFalse(jobO.p[2].getRotateFlag());
    assertTrue(jobO.p[2].isPositioned());
  }

  @Test
  public void templateSlotsGetAFittingImage() throws Exception {
    evo.def.autoRotate = true;
    Par s1 = image(100, 50), s2 = image(100, 50);
    DisplayRules dr = new DisplayRules(evo);
    // Template slots at 20,30 and 200,150, each sized 100 x 50.
    dr.setRealXPos(s1, 0, 20);
    dr.setRealYPos(s1, 0, 30);
    dr.setRealXPos(s2, 0, 200);
    dr.setRealYPos(s2, 0, 150);
    // 60 x 60 matches no slot, 100.5 x 50 fits within tolerance, and two images are 100 x 50.
    GuiMain gui = window(image(60, 60), image(100, 50), image(100.5, 50), image(100, 50));
    JobObject jobO = gui.am.getActualJobObject();
    // The template is set after the window is built, before autoplace is pressed.
    jobO.template = new JobObject(evo, "plate", 400, 300, new Par[] {s1, s2});
    jobO.p[1].setKBLR(1);
    jobO.p[1].setKBTB(2);
    assertEquals("", press(gui, gui.autoplace));
    // With a template, the 60 x 60 image is left unplaced even though it would fit on the plate.
    assertFalse(jobO.p[0].isPositioned());
    // Image 1 takes the first slot, at the slot's stored position.
    assertEquals(20, jobO.p[1].x_plate_pos);
    assertEquals(30, jobO.p[1].ystart);
    // the copy in the slot keeps the image's bevels: 50 + 2 x 2 high
    assertEquals(54, jobO.p[1].getYLength(Par.ZOOM, true, 0), 1e-9);
    // Image 2 takes the second slot, so image 3, the same size as image 1, finds no free slot.
    assertEquals(200, jobO.p[2].x_plate_pos);
    assertEquals(150, jobO.p[2].ystart);
    assertFalse(jobO.p[3].isPositioned());
  }

  @ParameterizedTest
  @ValueSource(strings = {"none", "MDB", "FFDH", "PERMUTATION", "RANDOM"})
  public void tooManyImagesEndWithMessage77And78(String mode) throws Exception {
    evo.def.autoMode = mode;
    Par[] p = new Par[6];
    // Six 150 x 120 images in the usable 390 x 290 area: two across (300) and two down (240), so
    // four fit.
    for (int n = 0; n < p.length; n++) p[n] = image(150, 120);
    GuiMain gui = window(p);
    String msg = press(gui, gui.autoplace);
    // Messages 77 and 78 come as the two lines of one box.
    assertEquals("[" + evo.blang.getMessage(77) + ", " + evo.blang.getMessage(78) + "]", msg);
    JobObject jobO = gui.am.getActualJobObject();
    assertEquals(4, placed(jobO));
    assertPlacedWell(jobO);
  }

  @Test
  public void mainHandsTheStaggerCutToThePlateCut() throws Exception {
    String plain = tmp.resolve("plain.len").toString();
    // 200 x 100 dots at 0.05 mm give a 10 x 5 mm image.
    assertEquals(0, ImageInfo.writeLen(plain, new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), 0.05, 20));
    GuiMain.main(new String[] {"env/sample.len", plain});
    GuiMain gui = null;
    // Waits for the window, closing the quote box and any other message on the way.
    for (int n = 0; n < 200 && gui == null; n++) {
      waitFor(null);
      for (Frame f : Frame.getFrames()) if (f instanceof GuiMain && f.isShowing()) gui = (GuiMain)f;
    }
    String out = tmp.resolve("plate.acm").toString();
    // Writes the plate cut with increment 0.01, so the coordinates in the file are in 0.01 mm.
    assertTrue(new KongsBerg(gui.evo, gui).writePositionControlFile(out, gui.am.getActualJobObject(), null, null, gui.evo.log, new DPoint(0, 0), 0.01, 0));
    // the cut lines of each pen; the images side by side at the job's corner, 7.55 x 6.6 and 10 x 5 mm
    Map<String, List<String>> pens = new HashMap<String, List<String>>();
    String pen = "";
    // Groups lines by the latest pen line of the form P plus digits; lines before the first pen
    // line fall under the empty key.
    for (String l : Files.readAllLines(Path.of(out))) {
      if (l.matches("P\\d+")) pen = l;
      pens.computeIfAbsent(pen, k -> new Vector<String>()).add(l);
    }
    // The stagger cut box is 0..755 x 0..660, and the plain image follows it at 755..1755 x
    // 0..500.
    KongsBergTest.around(KongsBergTest.cuts(pens.get("P" + EnvironmentObject.STAGGEREDCUT)), new int[] {0, 0, 755, 660});
    KongsBergTest.around(KongsBergTest.cuts(pens.get("P" + gui.evo.IMAGEBOUNDS)), new int[] {755, 0, 1755, 500});
  }
}
