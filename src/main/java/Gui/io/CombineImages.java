package Gui.io;

import Gui.EnvironmentObject;
import Gui.GuiMain;
import Gui.Par;

/**
 * Combines the images of a job for one exposure.
 */
public class CombineImages {
  EnvironmentObject evo;
  GuiMain gui;

  public CombineImages(EnvironmentObject evo, GuiMain gui) {
    this.evo = evo;
    this.gui = gui;
  }

  /**
   * {highest, lowest} resolution of the first n images, both directions; {0, 0} for none.
   */
  public double[] findMinMaxresolution(Par[] p, int n) {
    double[] res = {0, 0};
    for (int i = 0; i < n; i++) {
      double a = Math.max(p[i].getHorRes(), p[i].getVertRes());
      double b = Math.min(p[i].getHorRes(), p[i].getVertRes());
      if (i == 0 || a > res[0]) res[0] = a;
      if (i == 0 || b < res[1]) res[1] = b;
    }
    return res;
  }
}
