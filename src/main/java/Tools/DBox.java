/*
 * Stores a rectangle as its top-left corner plus width and height in doubles, with containment,
 * equality and formatted text.
 */
package Tools;

/**
  Representation of a Floating point-based rectangle;
  used by the IO-tools.
*/
public class DBox {
  final int post = 3;
  public double x;
  public double y;
  public double w;
  public double h;
  public DBox() {
    this(0,0,0,0);
  }
  public DBox(double[] v) {
    this(v[0],v[1],v[2],v[3]);
  }
  public DBox(double x, double y, double w, double h) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }
  public double getXEnd() {
    return x+w;
  }
  public double getYEnd() {
    return y+h;
  }
  public boolean isInBox(DPoint p) {
    return isInBox(p.x, p.y);
  }
  public boolean isInBox(double px, double py) {
    boolean in = false;
    // The right and bottom edges are excluded: box 0,0,10,10 holds 9.5,5 but not 10,5.
    if ( px>=x && px<getXEnd() && py>=y && py<getYEnd() ) {
      in = true;
    }
    return in;
  }
  /**
   * This takes a DBox, so it overloads rather than overrides Object.equals and is used only when
   * the argument's static type is DBox.
   */
  public boolean equals(DBox d) {
    if ( x==d.x && y==d.y && w==d.w && h==d.h ) return true;
    return false;
  }
  public String toString() {
    return "DBox[" +
           Converter.formatDouble(x, 8, post) + ", " +
           Converter.formatDouble(y, 8, post) + ", " +
           Converter.formatDouble(w, 8, post) + ", " +
           Converter.formatDouble(h, 8, post) + "]";
  }
}
