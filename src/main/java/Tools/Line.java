package Tools;

import java.awt.Dimension;
import java.awt.Point;

/**
  A plot line in machine increments: start point and the vector (width,height) to its end.
  mode 0 = cut (pen down), 1 = tool up over a gap, 2 = skipped / plain move.
*/
public class Line {
  public Point start;
  public int width;
  public int height;
  public int mode;
  public int pen;
  public int objectNr;

  /** A move to p with the tool up. */
  public Line(Point p, int pen) {
    this(p, 0, 0, 1, pen);
  }
  public Line(Point p, int w, int h, int mode, int pen) {
    start = p;
    width = w;
    height = h;
    this.mode = mode;
    this.pen = pen;
  }
  public Line(int x, int y, int w, int h, int mode, int pen) {
    this(new Point(x, y), w, h, mode, pen);
  }
  /** A cut from a to b. */
  public Line(Point a, Point b, int pen) {
    this(a, b.x-a.x, b.y-a.y, 0, pen);
  }
  public int getXEnd() {
    return start.x+width;
  }
  public int getYEnd() {
    return start.y+height;
  }
  public boolean isDown() {
    return mode == 0;
  }
  public boolean isUp() {
    return mode == 1;
  }
  public void setSkip() {
    mode = 2;
  }
  /** Turns the line by 90 degrees within bounds b, as PlotObject.rotate90 does. */
  public void rotate90(Dimension b) {
    start = new Point(start.y, b.width-start.x);
    int tmp = width;
    width = height;
    height = -tmp;
  }
  public String toString() {
    return "Line[" + start.x + ", " + start.y + " w=" + width + " h=" + height + " mode=" + mode + " pen=" + pen + "]";
  }
}
