package Gui;

/**
 * Checks on a job before it is output.
 */
public class AutoLoad {

  /**
   * A premount sheet (mother) and the patches cut from it (children) can't both be on the plate.
   * When children are positioned, the mother is taken off the plate; the job is returned.
   */
  public static JobObject checkMixMode(JobObject jobO) {
    if (!jobO.isPChildPositioned(-1)) return jobO;
    for (int n = 0; n < jobO.NumberOfImages; n++) {
      if (jobO.p[n].isPreMountMother()) jobO.p[n].setPositioned(false);
    }
    return jobO;
  }
}
