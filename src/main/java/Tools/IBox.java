/*
 * Holds an integer rectangle as public corner and size fields, with its end coordinates and a text
 * form.
 */
package Tools;

/**
  Integer rectangle (machine increments or pixels).
*/
public class IBox {
  public int x;
  public int y;
  public int w;
  public int h;
  public IBox(int x, int y, int w, int h) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }
  /**
   * For example, x 10 with w 5 gives 15.
   */
  public int getXEnd() {
    return x+w;
  }
  public int getYEnd() {
    return y+h;
  }
  public String toString() {
    return "IBox[" + x + ", " + y + ", " + w + ", " + h + "]";
  }
}
