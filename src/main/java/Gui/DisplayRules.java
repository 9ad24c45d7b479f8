package Gui;

import Gui.io.UpdateInterface;

import Tools.DBox;
import Tools.DPoint;

import java.awt.Frame;

/**
 * Sizes and places of images on the plate. An image's effective box is what it takes on the
 * plate: its repeats, gaps and frames, the bevel frames when a bevel knife (knife > 0) is used,
 * and the final frame on both sides. The image's real position (Par.x_plate_pos, Par.ystart) is
 * inside that box by the final frame and the bevel frame.
 */
public class DisplayRules {

  public DisplayRules(EnvironmentObject evo) {
    // the rules need nothing from the environment
  }

  public DisplayRules(Frame f, EnvironmentObject evo, UpdateInterface ui) {
    this(evo);
  }

  public double getEffWidth(Par p, int knife) {
    // any mode but ONETOONE counts the frames
    return p.getXLength(Par.STRETCHCOMPRESS, knife > 0, p.getFinalFrame());
  }

  public double getEffHeight(Par p, int knife) {
    return p.getYLength(Par.STRETCHCOMPRESS, knife > 0, p.getFinalFrame());
  }

  private double offX(Par p, int knife) {
    return p.getFinalFrame() + (knife > 0 ? p.getKBLR() : 0);
  }

  private double offY(Par p, int knife) {
    return p.getFinalFrame() + (knife > 0 ? p.getKBTB() : 0);
  }

  public DBox getEffectiveImageBox(Par p, int knife) {
    return new DBox(p.x_plate_pos - offX(p, knife), p.ystart - offY(p, knife), getEffWidth(p, knife), getEffHeight(p, knife));
  }

  /** Moves the image so its effective box starts at x. */
  public void setRealXPos(Par p, int knife, double x) {
    p.x_plate_pos = x + offX(p, knife);
  }

  public void setRealYPos(Par p, int knife, double y) {
    p.ystart = y + offY(p, knife);
  }

  /**
   * Borders across the plate (x at the start, y at the end): the job's A border, plus the
   * cutting table's reserve strip when it runs along y (vertical), on the end side too with
   * bothSides.
   */
  public static DPoint getEffABorders(JobObject jobO, boolean vertical, boolean bothSides, boolean kongActive) {
    return borders(jobO.getFGAA(), jobO.left_reserve, kongActive && vertical, bothSides);
  }

  /** Borders around the plate (x at the start, y at the end), the reserve when not vertical. */
  public static DPoint getEffCBorders(JobObject jobO, boolean vertical, boolean bothSides, boolean kongActive) {
    return borders(jobO.getFGAC(), jobO.left_reserve, kongActive && !vertical, bothSides);
  }

  private static DPoint borders(double b, double reserve, boolean res, boolean bothSides) {
    return new DPoint(b + (res ? reserve : 0), b + (res && bothSides ? reserve : 0));
  }

  /**
   * True when a positioned image other than except overlaps the slot's box made smaller by snap
   * on each side.
   */
  public boolean testIfOccupied(JobObject jobO, int except, Par slot, double snap, int knife) {
    DBox s = getEffectiveImageBox(slot, knife);
    for (int n = 0; n < jobO.NumberOfImages; n++) {
      if (n == except || !jobO.p[n].isPositioned()) continue;
      DBox b = getEffectiveImageBox(jobO.p[n], knife);
      if (b.x < s.getXEnd() - snap && s.x + snap < b.getXEnd() && b.y < s.getYEnd() - snap && s.y + snap < b.getYEnd())
        return true;
    }
    return false;
  }

  /**
   * The first image not yet positioned nor hidden whose effective size is within tol of the
   * slot's, or -1.
   */
  public int imageFitsHere(JobObject jobO, Par slot, double tol, double snap) {
    int k = jobO.knifeType;
    for (int n = 0; n < jobO.NumberOfImages; n++) {
      Par p = jobO.p[n];
      if (!p.isPositioned() && !p.isHidden
          && Math.abs(getEffWidth(p, k) - getEffWidth(slot, k)) <= tol
          && Math.abs(getEffHeight(p, k) - getEffHeight(slot, k)) <= tol)
        return n;
    }
    return -1;
  }
}
