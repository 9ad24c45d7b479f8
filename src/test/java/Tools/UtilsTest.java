/*
 * Tests Utils file helpers: identifyFile and readTextFile on a UTF-16 little-endian file with a
 * byte-order mark and on a UTF-8 file without one, and doCopy, which answers false on success and
 * true on failure.
 */
package Tools;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class UtilsTest {
  @TempDir
  Path dir;

  @Test
  public void readsTextFilesWithAndWithoutMark() throws Exception {
    Utils ut = new Utils(null);
    // UTF-16 little-endian with its mark, no charset given: the mark names the encoding
    Path le = dir.resolve("le.txt");
    byte[] text = "Cyan=1\nK=2\n".getBytes(StandardCharsets.UTF_16LE);
    // getBytes with UTF_16LE writes no mark, so the file is built by hand from the two mark bytes
    // 0xff 0xfe followed by the encoded text.
    byte[] b = new byte[text.length+2];
    b[0] = (byte)0xff; b[1] = (byte)0xfe;
    System.arraycopy(text, 0, b, 2, text.length);
    Files.write(le, b);
    // identifyFile answers 2 for this file, and readTextFile, given no charset, returns the lines
    // without the mark or line ends.
    assertEquals(2, ut.identifyFile(le.toString()));
    Vector v = ut.readTextFile(le.toString(), null, false);
    assertEquals("Cyan=1", v.elementAt(0));
    assertEquals("K=2", v.elementAt(1));
    // UTF-8 without a mark, charset given: nothing of the first line is lost
    Path u8 = dir.resolve("u8.txt");
    Files.write(u8, "language=English\n".getBytes(StandardCharsets.UTF_8));
    assertEquals("language=English", ut.readTextFile(u8.toString(), "UTF-8", false).elementAt(0));
  }

  @Test
  public void doCopyAnswersTrueOnError() throws Exception {
    Utils ut = new Utils(null);
    Path src = dir.resolve("a.txt");
    Files.write(src, "x".getBytes());
    assertFalse(ut.doCopy(src.toFile(), dir.resolve("b.txt").toString()));
    assertTrue(ut.doCopy(dir.resolve("missing.txt").toFile(), dir.resolve("c.txt").toString()));
    Files.createFile(dir.resolve("empty.txt"));
    // An empty source counts as a failure, just like a missing one.
    assertTrue(ut.doCopy(dir.resolve("empty.txt").toFile(), dir.resolve("d.txt").toString()));
  }
}
