package Gui;

/**
 * Menu actions of the main window.
 */
public class SetMenus {

  /**
   * A copy of img put into a template slot: the slot's position, positioned.
   */
  public static Par setToTemplatePar(Par img, Par slot) {
    Par p = img.copyPar(img);
    p.x_plate_pos = slot.x_plate_pos;
    p.ystart = slot.ystart;
    p.setPositioned(true);
    return p;
  }
}
