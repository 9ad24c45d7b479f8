package Gui;

import Tools.GetSystemPath;

/**
 * Helpers of the main window.
 */
public class MainMethods {

  /**
   * The "l:b:r:t" margins croplen writes after GetSystemPath.frameString, up to the end of that
   * line; the whole trimmed answer when the marker is missing.
   */
  public String getCropLine(EnvironmentObject evo, String answer) {
    int n = answer.indexOf(GetSystemPath.frameString);
    String res = n < 0 ? answer : answer.substring(n + GetSystemPath.frameString.length());
    n = res.indexOf('\n');
    if (n >= 0) res = res.substring(0, n);
    return res.trim();
  }
}
