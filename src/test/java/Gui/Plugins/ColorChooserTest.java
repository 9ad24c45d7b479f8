/*
 * Drives ColorChooser by calling its action and focus handlers directly on the event thread,
 * against a temporary Home that holds three copies of sample.len named as separations. Two names
 * are known; the third gets RGB values and a name typed in, then an abbreviation in a modal box.
 * After closing, the test checks the assigned colours, the written .gui.colors file and a PPColors
 * read of that file.
 */
package Gui.Plugins;

import static org.junit.jupiter.api.Assertions.*;

import Gui.EnvironmentObject;

import Tools.PPColors;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * ColorChooser on three separations: two known by name, the third gets a colour, a name and an
 * abbreviation, and goes into the user colour database.
 */
public class ColorChooserTest {
  @TempDir
  Path tmp;
  /**
   * Raised before each event, so every event carries a new, larger timestamp.
   */
  long when = 0;

  void act(ColorChooser cc, Object src) {
    cc.actionPerformed(new ActionEvent(src, ActionEvent.ACTION_PERFORMED, "", ++when, 0));
  }

  void type(ColorChooser cc, JTextField tf, String s) {
    tf.setText(s);
    act(cc, tf);
  }

  /**
   * Depth-first search; it returns the first component of class k, or null.
   */
  static Component find(Container c, Class<?> k) {
    for (Component o : c.getComponents()) {
      if (k.isInstance(o)) return o;
      Component r = o instanceof Container ? find((Container)o, k) : null;
      if (r != null) return r;
    }
    return null;
  }

  /** Closed by OK, or by the title bar's close control. */
  @ParameterizedTest
  @ValueSource(booleans = {false, true})
  public void assignsAColourToEachSeparationAndSavesTheDatabase(boolean titleBar) throws Exception {
    // Read from the property and restored in finally, even when an assertion fails.
    String home = System.getProperty("HOME");
    for (File f : new File(home).listFiles())
      if (f.isFile()) Files.copy(f.toPath(), tmp.resolve(f.getName()));
    String[] seps = {"job_Cyan.len", "job_K.len", "job_Special.len"};
    for (String s : seps) Files.copy(Path.of("env/sample.len"), tmp.resolve(s));
    System.setProperty("HOME", tmp.toString());
    try {
      EnvironmentObject evo = new EnvironmentObject(null);
      assertEquals(0, evo.init());
      ColorChooser[] cc = new ColorChooser[1];
      // Built on the event thread, with the path ending in a separator.
      SwingUtilities.invokeAndWait(() -> cc[0] = new ColorChooser(new JFrame(), evo, tmp + File.separator, seps, false, false));
      ColorChooser c = cc[0];
      assertFalse(c.error);
      // Cyan and K are known by name; Special is not, so OK (bt1) stays disabled.
      assertEquals(2, c.getNumberOfAssignedColors());
      assertFalse(c.bt1.isEnabled());

      SwingUtilities.invokeAndWait(() -> {
        // Selects the third separation, whose RGB fields follow.
        c.ch.setSelectedIndex(2);
        // 200, 100, 50 become 0xC8, 0x64, 0x32, which is 0xC86432.
        type(c, c.tf1, "200");
        type(c, c.tf2, "100");
        type(c, c.tf3, "50");
        // focus passing through the name field leaves the placeholder unstored
        c.focusGained(new FocusEvent(c.tf, FocusEvent.FOCUS_GAINED));
        c.focusLost(new FocusEvent(c.tf, FocusEvent.FOCUS_LOST));
      });
      // With no name yet, the database button bt2 stays disabled.
      assertFalse(c.bt2.isEnabled());
      SwingUtilities.invokeAndWait(() -> type(c, c.tf, "Special"));
      assertEquals(3, c.getNumberOfAssignedColors());
      assertTrue(c.bt1.isEnabled() && c.bt2.isEnabled());

      // "add to database" asks for the abbreviation in a modal box
      SwingUtilities.invokeLater(() -> act(c, c.bt2));
      JDialog box = null;
      // Up to 200 polls of 50 ms for a showing dialog other than the chooser.
      for (int n = 0; n < 200 && box == null; n++) {
        Thread.sleep(50);
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w != c && w.isShowing()) box = (JDialog)w;
      }
      JDialog b = box;
      // Types SP into the box's first text field and presses its first button.
      SwingUtilities.invokeAndWait(() -> {
        ((JTextField)find(b.getContentPane(), JTextField.class)).setText("SP");
        ((JButton)find(b.getContentPane(), JButton.class)).doClick();
      });
      SwingUtilities.invokeAndWait(() -> {
        // Closing from the title bar must save exactly as OK does.
        if (titleBar) c.dispatchEvent(new WindowEvent(c, WindowEvent.WINDOW_CLOSING));
        else act(c, c.bt1);
      });

      // Cyan 0x00AEEF and K 0x231F20 come from the known names; Special has the typed colour.
      assertArrayEquals(new int[] {0x00AEEF, 0x231F20, 0xC86432}, c.getAssignedColors());
      // The file holds one line: the name, the colour in lower-case hex, and the abbreviation.
      assertEquals("Special=0xc86432,SP", Files.readString(tmp.resolve(".gui.colors")).trim());
      PPColors db = new PPColors(tmp.toString());
      // After job_, the abbreviation SP is now recognised as the separation Special.
      assertTrue(db.checkNames(new String[] {"job_SP"}, false));
      assertEquals("Special", db.getColorName(0));
    } finally {
      System.setProperty("HOME", home);
      // Disposes the chooser, its frame and the modal box, so no window outlives the test.
      SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }
  }
}
