package Gui;

import Gui.io.UpdateInterface;

import Tools.DBox;

/**
 * Position helpers for the plate display.
 */
public class DispMethods {

  /** The window is not needed by the methods here; null is fine. */
  public DispMethods(UpdateInterface ui) {
  }

  /**
   * Puts patch group i (a master) at its place on the plate, group_on_plate_x/y, and each member
   * of its group there plus the member's place in the group (group_x/y).
   */
  public JobObject setMasterPosition(JobObject jobO, int i) {
    Par m = jobO.p[i];
    m.group_x = m.group_on_plate_x;
    m.group_y = m.group_on_plate_y;
    for (int n = 0; n < jobO.NumberOfImages; n++) {
      Par p = jobO.p[n];
      if (n == i || p.isMaster || p.group != m.group) continue;
      p.x_plate_pos = m.group_on_plate_x + p.group_x;
      p.ystart = m.group_on_plate_y + p.group_y;
      p.setPositioned(m.isPositioned());
    }
    return jobO;
  }

  /**
   * The box around all positioned images (their effective boxes, frames included) and patch
   * groups on the plate; an empty box at 0,0 when none is positioned.
   */
  public static DBox findJobBounds(JobObject jobO, EnvironmentObject evo) {
    DisplayRules dr = new DisplayRules(evo);
    DBox b = null;
    for (int n = 0; n < jobO.NumberOfImages; n++) {
      Par p = jobO.p[n];
      if (!p.isPositioned() || (p.group >= 0 && !p.isMaster)) continue;
      DBox e = p.isMaster ? new DBox(p.group_x, p.group_y, p.getTotalGroupWidth(), p.getTotalGroupHeight())
                          : dr.getEffectiveImageBox(p, jobO.knifeType);
      if (b == null) b = e;
      else {
        double xe = Math.max(b.getXEnd(), e.getXEnd()), ye = Math.max(b.getYEnd(), e.getYEnd());
        b = new DBox(Math.min(b.x, e.x), Math.min(b.y, e.y), 0, 0);
        b.w = xe-b.x;
        b.h = ye-b.y;
      }
    }
    return b == null ? new DBox(0, 0, 0, 0) : b;
  }
}
