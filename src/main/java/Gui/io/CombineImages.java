package Gui.io;

import Gui.EnvironmentObject;
import Gui.GuiMain;
import Gui.Par;

/**
 * Combines the images of a job for one exposure.
 */
public class CombineImages {

  public CombineImages(EnvironmentObject evo, GuiMain gui) {
    // finding the resolutions needs neither the environment nor the window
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
