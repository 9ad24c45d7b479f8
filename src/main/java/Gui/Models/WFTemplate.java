package Gui.Models;

import Gui.EnvironmentObject;

import Tools.Converter;
import Tools.ReadText;

import java.io.File;

/**
 * A prepress workflow template (.pwf): name=value lines; ppDevice names the device it works for
 * (an index of EnvironmentObject.ppDev).
 */
public class WFTemplate {

  public int ppDevice = -1;

  /**
   * False when the file holds no valid ppDevice.
   */
  public boolean load(String dir, String file, EnvironmentObject evo, boolean quiet) {
    String[][] res = new ReadText(new File(dir, file).getPath(), '=', true).getResult();
    for (int n = 0; n < res.length; n++) {
      if (res[n][0].equalsIgnoreCase("ppDevice"))
        ppDevice = Converter.getInt(res[n][1], -1);
    }
    return ppDevice >= 0 && ppDevice < evo.ppDev.length;
  }
}
