/*
 * Checks DisplayRules geometry on one framed, bevelled image: effective sizes for knife types 0
 * and 1, placement offsets and boxes, plate borders with a left reserve, and the occupancy and fit
 * tests. The environment is initialised once in the static @BeforeAll, and each test instance
 * builds dr from it afterwards, so dr always sees an initialised evo.
 */
package Gui;

import static org.junit.jupiter.api.Assertions.*;

import Tools.DBox;
import Tools.DPoint;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class DisplayRulesTest {
  static EnvironmentObject evo;
  DisplayRules dr = new DisplayRules(evo);

  @BeforeAll
  public static void env() {
    evo = new EnvironmentObject(null);
    // init returns 0 when the sample environment loads.
    assertEquals(0, evo.init());
  }

  /** A 100 x 50 image with frames 1 and 2 across, final frame 3, bevel frames 4 and 5. */
  static Par image() {
    Par p = GuiMainTest.image(100, 50);
    p.setXFramea(1);
    p.setXFramee(2);
    p.setFinalFrame(3);
    p.setKBLR(4);
    p.setKBTB(5);
    return p;
  }

  @Test
  public void effectiveSizesAndBox() {
    Par p = image();
    // Knife 0 adds frames 1 and 2 across, plus the final frame on each side: 100 + 3 + 6 = 109
    // wide and 50 + 6 = 56 high. Knife 1 also adds each bevel twice: 109 + 8 = 117 and 56 + 10 =
    // 66.
    assertEquals(100 + 1 + 2 + 6, dr.getEffWidth(p, 0), 1e-9);
    assertEquals(50 + 6, dr.getEffHeight(p, 0), 1e-9);
    assertEquals(109 + 8, dr.getEffWidth(p, 1), 1e-9);
    assertEquals(56 + 10, dr.getEffHeight(p, 1), 1e-9);
    dr.setRealXPos(p, 1, 10);
    dr.setRealYPos(p, 1, 20);
    // With knife 1 the stored position lies the final frame plus the bevel inside the given
    // corner: 10 + 3 + 4 = 17 and 20 + 3 + 5 = 28.
    assertEquals(10 + 3 + 4, p.x_plate_pos, 1e-9);
    assertEquals(20 + 3 + 5, p.ystart, 1e-9);
    DBox b = dr.getEffectiveImageBox(p, 1);
    assertArrayEquals(new double[] {10, 20, 117, 66}, new double[] {b.x, b.y, b.w, b.h}, 1e-9);
    // From the same stored 17, 28, the knife 0 box starts only the final frame back, at 14, 25.
    b = dr.getEffectiveImageBox(p, 0);
    assertArrayEquals(new double[] {14, 25, 109, 56}, new double[] {b.x, b.y, b.w, b.h}, 1e-9);
  }

  @Test
  public void bordersTakeTheReserveOnTheCuttingTablesSide() {
    JobObject jobO = new JobObject(evo, "plate", 400, 300, new Par[0]);
    jobO.left_reserve = 20;
    double b = evo.def.last_img_dist;
    // Only two of these flag sets add the 20 mm reserve. The second call adds it to the first
    // coordinate of the A borders, and the fourth adds it to both coordinates of the C borders.
    assertEquals(new DPoint(b, b).toString(), DisplayRules.getEffABorders(jobO, true, true, false).toString());
    assertEquals(new DPoint(b + 20, b).toString(), DisplayRules.getEffABorders(jobO, true, false, true).toString());
    assertEquals(new DPoint(b, b).toString(), DisplayRules.getEffCBorders(jobO, true, false, true).toString());
    assertEquals(new DPoint(b + 20, b + 20).toString(), DisplayRules.getEffCBorders(jobO, false, true, true).toString());
    assertEquals(new DPoint(b, b).toString(), DisplayRules.getEffABorders(jobO, false, true, true).toString());
  }

  @Test
  public void occupiedSlotsAndFittingImages() {
    Par placed = image(), slot = image(), hidden = image(), small = GuiMainTest.image(50, 50), fits = image();
    dr.setRealXPos(placed, 0, 10);
    dr.setRealYPos(placed, 0, 10);
    placed.setPositioned(true);
    hidden.isHidden = true;
    fits.setImageSize(100.5, 50);
    fits.Preset();
    JobObject jobO = new JobObject(evo, "plate", 400, 300, new Par[] {placed, hidden, small, fits});
    // the slot overlaps the placed image by 2 mm across: more than snap 1, not more than snap 2
    dr.setRealXPos(slot, 0, 10 + 109 - 2);
    dr.setRealYPos(slot, 0, 10);
    // Snap 1 still counts the 2 mm overlap as occupied and snap 2 does not. With 0 in place of -1,
    // the overlap with image 0 stops counting.
    assertTrue(dr.testIfOccupied(jobO, -1, slot, 1, 0));
    assertFalse(dr.testIfOccupied(jobO, -1, slot, 2, 0));
    assertFalse(dr.testIfOccupied(jobO, 0, slot, 1, 0));
    dr.setRealYPos(slot, 0, 10 + 56);
    // Moved down by its 56 mm height, the slot only touches the placed image's lower edge, so it
    // is free even at snap 0.
    assertFalse(dr.testIfOccupied(jobO, -1, slot, 0, 0));

    // Only fits, 0.5 mm wider, is returned, as job index 3. placed is positioned, hidden is hidden
    // and small is 50 wide. A third argument of 0.1 rejects the 0.5 mm difference.
    assertEquals(3, dr.imageFitsHere(jobO, slot, 1, 1));
    assertEquals(-1, dr.imageFitsHere(jobO, slot, 0.1, 1));
    fits.setPositioned(true);
    // Once fits is positioned no image matches. Unhiding hidden, job index 1, makes it the match.
    assertEquals(-1, dr.imageFitsHere(jobO, slot, 1, 1));
    hidden.isHidden = false;
    assertEquals(1, dr.imageFitsHere(jobO, slot, 1, 1));
  }
}
