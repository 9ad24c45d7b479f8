package Gui.Plugins;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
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
    List<Frame> before = Arrays.asList(Frame.getFrames());
    Class.forName("Gui.Plugins." + name).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
    JFrame f = null;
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
      SwingUtilities.invokeAndWait(() -> {
        Graphics g = img.getGraphics();
        g.setColor(Color.magenta); // stays where nothing is painted
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        c.printAll(g);
        g.dispose();
      });
      Set<Integer> colours = new HashSet<>();
      for (int y = 0; y < img.getHeight(); y += 2)
        for (int x = 0; x < img.getWidth(); x += 2)
          colours.add(img.getRGB(x, y) & 0xffffff);
      assertTrue(colours.size() >= 2, "nothing drawn"); // a background alone is one colour
    } finally {
      f.dispose(); // dispose does not run EXIT_ON_CLOSE
    }
  }

  @Test
  public void preMountPatternMainEndsWithoutError() {
    assertDoesNotThrow(() -> PreMountPattern.main(new String[0]));
  }
}
