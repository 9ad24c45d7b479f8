package Tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

/**
 * Reads text files line by line, and key=value files into rows of key and value. The reading
 * itself is done by Utils.
 */
public class ReadText {

  private String[][] result = new String[0][];

  public ReadText() {
  }

  /**
   * Reads file as key/value rows split at the first sep; lines without sep are skipped. With
   * skipComments, lines starting with '#' are skipped too.
   */
  public ReadText(String file, char sep, boolean skipComments) {
    Vector v = new Utils(null).readTextFile(file, null, skipComments);
    Vector<String[]> rows = new Vector<String[]>();
    for (int n = 0; v != null && n < v.size(); n++) {
      String[] kv = getKey((String)v.elementAt(n), sep);
      if (kv != null)
        rows.addElement(kv);
    }
    result = rows.toArray(result);
  }

  public int getSum() {
    return result.length;
  }

  public String[][] getResult() {
    return result;
  }

  /**
   * All lines of the file, or null when it can't be read. A UTF-8 mark is skipped; with utf a file
   * without the mark is read as UTF-8 too, else in the platform's encoding.
   */
  public Vector readTextFile(String file, boolean utf) {
    Utils ut = new Utils(null);
    try {
      int type = ut.identifyFile(file);
      FileInputStream is = new FileInputStream(file);
      if (utf && type != 3)
        return ut.readTextFile(new InputStreamReader(is, "UTF-8"), false);
      return ut.readTextFile(ut.getStreamReader(is, type), false);
    }
    catch (IOException e) {
      return null;
    }
  }

  /**
   * With mode, lines starting with '#' are dropped.
   */
  public Vector readTextFile(Reader re, boolean mode) {
    return new Utils(null).readTextFile(re, mode);
  }

  /**
   * Reads a file of the System folder (GrapholasUi/System).
   */
  public Vector loadSystemFile(String name, boolean utf) {
    GetSystemPath gsp = new GetSystemPath();
    gsp.getPathes();
    return readTextFile(gsp.getSystemPath() + name, utf);
  }

  public static String[] getSeparatedValues(String line, char sep) {
    return new Utils(null).getSeparatedValues(line, sep);
  }

  /**
   * "K=V" gives {K, V}, both trimmed; null without '=' or with an empty key.
   */
  public static String[] getKey(String in) {
    return getKey(in, '=');
  }

  private static String[] getKey(String in, char sep) {
    int i = in.indexOf(sep);
    if (i <= 0 || in.substring(0, i).trim().length() == 0)
      return null;
    return new String[] { in.substring(0, i).trim(), in.substring(i + 1).trim() };
  }
}
