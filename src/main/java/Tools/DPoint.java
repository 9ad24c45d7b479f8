package Tools;

/**
  Floating point position in mm (or any unit), used by the IO-tools.
*/
public class DPoint {
  public double x;
  public double y;
  public DPoint(double x, double y) {
    this.x = x;
    this.y = y;
  }
  public double getX() {
    return x;
  }
  public double getY() {
    return y;
  }
  public String toString() {
    return "DPoint[" + Converter.formatDouble(x, 8, 3) + ", " + Converter.formatDouble(y, 8, 3) + "]";
  }
}
