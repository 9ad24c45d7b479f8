package Tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A log file of time-stamped lines. When it grows past max bytes it is moved to name~ and a new
 * one is begun.
 */
public class LogFile {

  private File file;
  private long max;

  /**
   * Without append an old log of that name is removed first.
   */
  public LogFile(String path, int max, boolean append) {
    file = new File(path);
    this.max = max;
    if (!append)
      file.delete();
  }

  public synchronized void writeLog(String text) {
    if (file.length() > max) {
      File old = new File(file.getPath() + "~");
      old.delete();
      file.renameTo(old);
    }
    try {
      FileWriter w = new FileWriter(file, true);
      w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date()) + text + System.lineSeparator());
      w.close();
    }
    catch (IOException e) {
      System.out.println("LogFile: can not write " + file + ": " + text);
    }
  }
}
