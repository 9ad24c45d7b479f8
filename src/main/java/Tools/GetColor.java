package Tools;

import java.util.Vector;

/**
 * Finds a colour by its name or abbreviation among the process colours, the user's own colours
 * and ColorCodes.colors, in that order and ignoring case. A colour is answered as 0xRRGGBB, and
 * 0 means the text names no known colour.
 */
public class GetColor {
  Vector<String> names = new Vector<String>(), abrs = new Vector<String>();
  Vector<Integer> rgbs = new Vector<Integer>();
  String result;

  GetColor(Vector<String> ownNames, Vector<Integer> ownRgbs, Vector<String> ownAbrs) {
    int i;
    for (i = 0; i < ColorCodes.process.length; i++) {
      names.addElement(ColorCodes.process[i]);
      abrs.addElement(ColorCodes.processAbr[i]);
      rgbs.addElement(ColorCodes.processRgb[i]);
    }
    names.addAll(ownNames);
    abrs.addAll(ownAbrs);
    rgbs.addAll(ownRgbs);
    for (i = 0; i < ColorCodes.colors.length; i++) {
      names.addElement(ColorCodes.colors[i]);
      abrs.addElement(null);
      rgbs.addElement(ColorCodes.colorsRgb[i]);
    }
  }

  /**
   * The whole text as a name or abbreviation.
   */
  public int findColor(String s) {
    return findColor(s, '_', true);
  }

  /**
   * With whole false, a text that is no colour is cut at sep and its parts are tried from the
   * last: the separation "job_Cyan" and "job_C" are both Cyan.
   */
  public int findColor(String s, char sep, boolean whole) {
    int rgb = lookup(s.trim());
    int e = whole ? 0 : s.length(), i;
    while (rgb == 0 && e > 0) {
      i = s.lastIndexOf(sep, e - 1);
      rgb = lookup(s.substring(i + 1, e).trim());
      e = i;
    }
    return rgb;
  }

  /**
   * The name of the colour the last findColor found.
   */
  public String getResultingName() {
    return result;
  }

  /**
   * The name of the first colour shown as rgb, null when none is.
   */
  String nameOf(int rgb) {
    int i = rgbs.indexOf(rgb);
    return i < 0 ? null : names.elementAt(i);
  }

  private int lookup(String t) {
    for (int i = 0; i < names.size() && t.length() > 0; i++) {
      if (t.equalsIgnoreCase(names.elementAt(i)) || t.equalsIgnoreCase(abrs.elementAt(i))) {
        result = names.elementAt(i);
        return rgbs.elementAt(i);
      }
    }
    return 0;
  }
}
