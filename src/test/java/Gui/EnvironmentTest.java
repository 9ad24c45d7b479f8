/*
 * Checks EnvironmentObject.init against copies of the sample Home in a per-test temporary folder:
 * values read from .gui.def and the device properties, text and message lookups, and plate and
 * drum sizes. It also covers a failing init without UIDATA and the defaults written back when
 * .gui.def is missing. The HOME and UIDATA system properties point to the sample, and they are put
 * back after each test.
 */
package Gui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EnvironmentTest {
  /**
   * Read at class load, before any test changes them. System.setProperty rejects a null value, so
   * restore needs both properties set when the class loads.
   */
  static final String HOME = System.getProperty("HOME");
  static final String UIDATA = System.getProperty("UIDATA");

  @TempDir
  Path tmp;

  @AfterEach
  public void restore() {
    System.setProperty("HOME", HOME);
    System.setProperty("UIDATA", UIDATA);
  }

  /** A copy of the sample Home, without the files named. */
  private String copyHome(String... leaveOut) throws Exception {
    // Only plain files are copied; subfolders of the sample Home are absent from the copy.
    for (File f : new File(HOME).listFiles()) {
      if (f.isFile() && !java.util.Arrays.asList(leaveOut).contains(f.getName()))
        Files.copy(f.toPath(), tmp.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
    }
    // Set after the copy, so the next EnvironmentObject reads from the copied folder.
    System.setProperty("HOME", tmp.toString());
    return tmp.toString();
  }

  @Test
  public void initOnSampleEnvironment() throws Exception {
    String home = copyHome();
    Path def = tmp.resolve(".gui.def");
    // The edit shows that textHeight comes from the copied file. If the sample lacks exactly
    // textHeight=4.0, the replace does nothing and the assertion fails.
    Files.writeString(def, Files.readString(def).replace("textHeight=4.0", "textHeight=7.5"));
    EnvironmentObject evo = new EnvironmentObject(null);
    assertEquals(0, evo.init());
    assertEquals(7.5, evo.def.textHeight);
    assertEquals("MDB", evo.def.autoMode);
    assertEquals("Plotter", evo.def.selectedDevice);
    assertEquals(2000, evo.dProp.netTimeout);
    assertTrue(evo.dProp.debugEmeddedACM);
    assertNotNull(evo.glf.getFont());
    assertEquals(home, evo.Home);
    int[] texts = {18, 19, 128, 137, 151, 176, 203, 216, 323, 341, 342, 343, 344, 449, 592};
    int[] messages = {77, 78, 98, 99, 100, 233, 234, 235, 273, 371, 372, 481, 530, 546, 547, 561, 575};
    // The test treats T or M plus the id as what an unresolved lookup returns, so each listed id
    // must resolve to real text.
    for (int id : texts)
      assertNotEquals("T" + id, evo.blang.getText(id));
    for (int id : messages)
      assertNotEquals("M" + id, evo.blang.getMessage(id));

    evo.setPlateSizes();
    // setPlateSizes fills ps with four plate sizes. The first is named by text 449, and the fourth
    // has drum type bit 0x40 set.
    assertEquals(4, evo.ps.size());
    assertEquals(evo.blang.getText(449), evo.ps.getPlateSizeElement(0).getName());
    assertEquals(2032.0, evo.ps.getPlateSizeElement(2).getHeight());
    assertEquals(0x40, evo.ps.getPlateSizeElement(3).getDrumType() & 0x40);
    assertEquals(400.0, evo.ps.getPlateSizeElement(3).getSpeedByPlate(0, 2.0));
    assertEquals("Not Selected", evo.ps.getDrumElement(0).getName());
    assertEquals("Drum 1000", evo.ps.getDrumElement(2).getName());
  }

  @Test
  public void initWithoutUidataFails() {
    System.clearProperty("UIDATA");
    // Without UIDATA, init returns 2; restore sets the property again afterwards.
    assertEquals(2, new EnvironmentObject(null).init());
  }

  @Test
  public void missingDefaultsAreWrittenBack() throws Exception {
    // With .gui.def left out, init still returns 0 and writes the file with its default values.
    copyHome(".gui.def");
    EnvironmentObject evo = new EnvironmentObject(null);
    assertEquals(0, evo.init());
    String written = Files.readString(tmp.resolve(".gui.def"));
    assertTrue(written.contains("autoMode=" + evo.def.autoMode));
    assertTrue(written.contains("textHeight="));
  }
}
