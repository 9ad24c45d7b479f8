package Tools;

import java.io.File;
import java.util.Vector;

/**
 * Beam tables (.qual): one line per beam count, beams=quality. The beam counts usable for a job
 * are those whose quality reaches the level asked for.
 */
public class Quality {

  /**
   * A beam table for a range of resolutions.
   */
  public static class ResTable {
    public DPoint resolution; // x lowest resolution (inclusive), y highest (exclusive)
    public String fullname;
  }

  private int level;
  private Vector<Integer> beams = new Vector<Integer>();

  public Quality(int level) {
    this.level = level;
  }

  /**
   * The beam counts up to maxBeams of table name (a relative name lies in UIDATA) whose quality
   * is at least the level; null when the table can't be read.
   */
  public int[] getAllPossibleSimpleBeams(int maxBeams, String name) {
    if (!new File(name).isAbsolute())
      name = new File(System.getProperty("UIDATA"), name).getPath();
    ReadText rt = new ReadText(name, '=', true);
    if (rt.getSum() == 0)
      return null;
    String[][] res = rt.getResult();
    beams = new Vector<Integer>();
    for (int n = 0; n < res.length; n++) {
      int b = Converter.getInt(res[n][0], 0);
      if (b > 0 && b <= maxBeams && Converter.getInt(res[n][1], 0) >= level)
        beams.addElement(b);
    }
    int[] r = new int[beams.size()];
    for (int n = 0; n < r.length; n++)
      r[n] = beams.elementAt(n);
    return r;
  }

  /**
   * Writes the beam counts last found to log, or to the console without one.
   */
  public void printVector(LogFile log) {
    String s = "Quality level " + level + " beams=" + beams;
    if (log != null)
      log.writeLog(s);
    else
      System.out.println(s);
  }
}
