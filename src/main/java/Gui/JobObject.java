package Gui;

/**
 * A job: the images (Par) on one plate. Sizes in mm, x across the plate (A), y around it (C).
 */
public class JobObject {
  public int NumberOfImages;
  public Par[] p;
  public int knifeType;
  public JobObject template = null;      // its images are the slots autoplacement fills
  public boolean isEnergySelect = false;
  public String plate_name;
  public double plate_t = 0.0;           // plate thickness
  public double left_reserve;            // reserve strip for the cutting table
  public boolean doTranform90 = false;
  public int outType = 0;
  boolean edited = false;
  int imageNr = 0;                       // the image worked on
  double width, height, fgaa, fgac;
  String customPath;
  boolean fillAcross;

  /**
   * A job of the images p on the plate plate_name of width x height. Borders, knife, reserve,
   * fill direction and output path come from the environment.
   */
  public JobObject(EnvironmentObject evo, String plate_name, double width, double height, Par[] p) {
    this.plate_name = plate_name;
    this.width = width;
    this.height = height;
    this.p = p;
    NumberOfImages = p.length;
    setNewBevelKnife(evo.def.knifeType, evo.def.kongActive);
    left_reserve = evo.def.left_reserve;
    fgaa = fgac = evo.def.last_img_dist;
    fillAcross = evo.dProp.fillAcross;
    customPath = evo.Home;
  }

  public double getPlateWidth() {
    return width;
  }

  public double getPlateHeight() {
    return height;
  }

  /** Plate border across (A). */
  public double getFGAA() {
    return fgaa;
  }

  /** Plate border around (C). */
  public double getFGAC() {
    return fgac;
  }

  public boolean getFillAcross() {
    return fillAcross;
  }

  /** Folder for the files made for this job. */
  public String getCustomPath() {
    return customPath;
  }

  public int getImageNr() {
    return imageNr;
  }

  public void setEdit(boolean b) {
    edited = b;
  }

  /** True when image n (any image for n < 0) is a positioned premount mother. */
  public boolean isPMotherPositioned(int n) {
    for (int i = 0; i < NumberOfImages; i++)
      if ((n < 0 || i == n) && p[i].isPositioned() && p[i].isPreMountMother()) return true;
    return false;
  }

  /** True when image n (any image for n < 0) is a positioned premount child. */
  public boolean isPChildPositioned(int n) {
    for (int i = 0; i < NumberOfImages; i++)
      if ((n < 0 || i == n) && p[i].isPositioned() && p[i].isPreMountChild()) return true;
    return false;
  }

  /**
   * Takes the knife type; a bevel knife only with the cutting table active. True when the type
   * changed.
   */
  public boolean setNewBevelKnife(int type, boolean kongActive) {
    int old = knifeType;
    knifeType = kongActive ? type : 0;
    return knifeType != old;
  }
}
