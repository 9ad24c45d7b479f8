/*
 * Reads a tag's decoded bytes as text lines and keeps only the lines without an equals sign in
 * acm; read returns whether any were kept.
 */
package Tools;

import java.util.Vector;

public class CADTagObject extends TransformationObject {
  public LenHead.LenTag tag;
  public String tagname = null;

  public CADTagObject(LenHead.LenTag lt) {
    tag = lt;
  }
  public boolean read(byte[] dec) {
    acm = null;
    // Bytes decode with the platform default charset.
    String tmp = new String(dec);
    Vector v = splitIntoLines(tmp);
    return readInfo(v);
  }
  private boolean readInfo(Vector v) {
    acm = new Vector();
    for ( int n=0; n<v.size(); n++ ) {
      String tmp = (String)v.elementAt(n);
      if ( tmp.indexOf('=') < 0 ) {
        acm.addElement(tmp);
      }
    }
    if ( acm.size() > 0 ) return true;
    return false;
  }
  /**
   * acm must have been set by read first.
   */
  public String toString() {
    return "shift=" + vshift + ", " + hshift +
           " Scale=" + vscale + ", " + hscale +
           " rot=" + rot +
           " mirror=" + mirror +
           " distortion=" + vdistortion + ", " + hdistortion +
           " acm-file-size()=" + acm.size();
  }
}
