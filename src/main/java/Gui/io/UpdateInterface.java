package Gui.io;

import Gui.JobObject;

import java.util.Vector;

/**
 * What the plot output asks of the main window.
 */
public interface UpdateInterface {
  /** Shows the cut lines (tool data in mm, increment inc) shifted by the zero point zx, zy. */
  public void setKongDebugInfo(Vector tool, double inc, double zx, double zy);

  /** Recalculates the sizes of the job's images before they are output. */
  public void recalculateSize(JobObject jobO);
}
