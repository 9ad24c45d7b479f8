package Com;

import Tools.DPoint;

import java.util.Vector;

/**
 * A plate size or drum: name, plate width and height and drum circumference in mm, a type
 * (bit 0x40 premount drum) and, per machine, the highest speeds by plate thickness.
 */
public class DrumEntry {

  private String name;
  private double width, height, circumference;
  public int type;
  private Vector<Vector<DPoint>> speeds = new Vector<Vector<DPoint>>();

  public DrumEntry(String name, double width, double height, double circumference) {
    this.name = name;
    this.width = width;
    this.height = height;
    this.circumference = circumference;
  }

  public String getName() {
    return name;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public void setCircumference(double c) {
    circumference = c;
  }

  public int getDrumType() {
    return type;
  }

  /**
   * Adds for machine who the speed rpm for plates up to thickness mm; add them thinnest first.
   */
  public void addSpeed(int who, double thickness, double rpm) {
    while (speeds.size() <= who)
      speeds.addElement(new Vector<DPoint>());
    speeds.elementAt(who).addElement(new DPoint(thickness, rpm));
  }

  /**
   * Number of speeds known for machine who.
   */
  public int getSpeedSize(int who) {
    return who < speeds.size() ? speeds.elementAt(who).size() : 0;
  }

  /**
   * The speed of machine who for the first thickness not below the plate's, else the thickest's.
   */
  public double getSpeedByPlate(int who, double thickness) {
    Vector<DPoint> v = speeds.elementAt(who);
    for (int n = 0; n < v.size(); n++) {
      if (thickness <= v.elementAt(n).x)
        return v.elementAt(n).y;
    }
    return v.lastElement().y;
  }
}
