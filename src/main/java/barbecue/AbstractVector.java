package barbecue;

import Tools.DPoint;

/**
 * One element of an AbstractDocument. code 0 is a stroke or move of the pen from start to end
 * (penDown false for a move), code 1 a bar: the filled box between start (bottom left) and end.
 */
public class AbstractVector {
  public int code;
  public DPoint start, end;
  public boolean penDown;

  public AbstractVector(int code, DPoint start, DPoint end, boolean penDown) {
    this.code = code;
    this.start = start;
    this.end = end;
    this.penDown = penDown;
  }
}
