package Gui;

import Tools.ReadText;

import java.util.Vector;

/**
 * The layers under a premounted plate (premount_support.ini): one layer a line, name=thickness
 * in mm, bottom first; each element is {name, thickness}.
 */
public class PremountLayer extends Vector<String[]> {

  private String file;

  public PremountLayer(String dir, String file) {
    this.file = dir + file;
  }

  /**
   * False when the file holds no layer.
   */
  public boolean load() {
    String[][] res = new ReadText(file, '=', true).getResult();
    for (int n = 0; n < res.length; n++)
      addElement(res[n]);
    return res.length > 0;
  }
}
