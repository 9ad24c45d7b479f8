package Gui.Models;

import Gui.EnvironmentObject;

import Tools.ReadText;

import java.io.File;

/**
 * An exposer workflow template (.xwf) of name=value lines.
 */
public class XLTemplate {

  /**
   * False when the file holds no setting.
   */
  public boolean load(String dir, String file, EnvironmentObject evo) {
    return new ReadText(new File(dir, file).getPath(), '=', true).getSum() > 0;
  }
}
