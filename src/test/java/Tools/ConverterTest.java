/*
 * Checks that Converter.findNewName, given job.len and job_1 to job_12, answers job_13.len, one
 * past the highest numbered suffix.
 */
package Tools;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConverterTest {
  @TempDir
  Path dir;

  @Test
  public void newNameCountsOnFromTheHighestNumber() throws Exception {
    Files.createFile(dir.resolve("job.len"));
    for (int n = 1; n <= 12; n++) Files.createFile(dir.resolve("job_" + n + ".len"));
    assertEquals("job_13.len", Converter.findNewName(dir.toString(), "job.len"));
  }
}
