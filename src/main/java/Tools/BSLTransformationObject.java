/*
 * Holds parsed transformation lines and works back from a transformed image to the box it came
 * from in the source picture. init must run first: it stores the image size and fills t with one
 * vector of BAction per text line. findOriginalSize then undoes the actions on a box covering the
 * whole image, and correctScale swaps a scale's axes when the total rotation is a quarter turn.
 */
package Tools;

import java.io.StringReader;
import java.util.Vector;

public class BSLTransformationObject {
  public Vector<Vector> t;
  public DPoint imageSize = null;
  public DBox clip = null;

  public BSLTransformationObject() {
  }
  public void init(String tmp, float xsize, float ysize, float xres, float yres) {
    imageSize = new DPoint(xsize, ysize);
    Vector v = splitIntoLines(tmp);
    Utils ut = new Utils();
    t = new Vector();
    for ( int n=0; n<v.size(); n++ ) {
      tmp = (String)v.elementAt(n);
      Vector<BAction> b = new Vector<BAction>();
      // Each space-separated token must be key=value; tokens without a value are dropped, and a
      // line with none still adds an empty vector.
      String[] val = ut.getSeparatedValues(tmp,' ');
      for ( int i=0; i<val.length; i++ ) {
        String[] vl = ut.getSeparatedValues(val[i],'=');
        if ( vl.length>1 && vl[0]!=null && vl[1]!=null ) {
          BAction ba = new BAction(vl[0], vl[1]);
          b.addElement(ba);
        }
      }
      t.addElement(b);
    }
  }
  public Vector splitIntoLines(String in) {
    Utils ut = new Utils();
    StringReader sr = new StringReader(in);
    return ut.readTextFile(sr, false);
  }
  /**
   * Find the (size,clipping-box) of the original picture
   * based on the transformation.
   */
  public DBox[] findOriginalSize() {
    DBox orig = new DBox(0,0,imageSize.x,imageSize.y);
    DBox size = new DBox(0,0,imageSize.x,imageSize.y);
    for ( int n=0; n<t.size(); n++ ) {
      Vector line = t.elementAt(n);
      // Lines run in order, but actions within a line run last to first, so each line's actions
      // are undone in reverse.
      for ( int i=line.size()-1; i>=0; i-- ) {
        BAction ba = (BAction)line.elementAt(i);
        switch(ba.command) {
          case BAction.MIRROR:
            int m = ba.getMirrorFlags();
            boolean X = (m & BAction.XMIRR) > 0;
            boolean Y = (m & BAction.YMIRR) > 0;
            // Mirroring reflects the box inside the image: width 100, x=10, w=30 gives x=60.
            if ( X ) orig = new DBox(
                   imageSize.x-orig.x-orig.w, orig.y, orig.w, orig.h
                 );
            if ( Y ) orig = new DBox(
                   orig.x, imageSize.y-orig.y-orig.h, orig.w, orig.h
                 );
            break;
          case BAction.ROTATE:
            int r = ba.getRotateAngle();
            /*
              X(r) =  cos(r)*x + sin(r)*y
              Y(r) = -sin(r)*x + cos(r)*y
            */
            if ( r == 90 ) {
              // A quarter turn swaps the box's width and height, and size becomes the swapped
              // image size whatever it was before; angles other than 90, -90, 270 and 180 leave
              // the box unchanged.
              orig = new DBox(imageSize.y-orig.y-orig.h, orig.x, orig.h, orig.w);
              size = new DBox(0,0,imageSize.y,imageSize.x);
            } else if ( r == -90 || r == 270 ) {
              orig = new DBox(orig.y, imageSize.x-orig.x-orig.w, orig.h, orig.w);
              size = new DBox(0,0,imageSize.y,imageSize.x);
            } else if ( r == 180 ) {
              orig = new DBox(
                       imageSize.x-orig.x-orig.w, imageSize.y-orig.y-orig.h, orig.w, orig.h
                     );
            }
            break;
          case BAction.CROP:
            double[] d = ba.getCrop();
            // Needs at least four crop values and changes orig in place; values 0 and 2 widen the
            // size, 1 and 3 heighten it: w=80, h=60 with 10:5:20:15 gives a 110 by 80 size and a
            // box origin of 10,5.
            orig.x = d[0];
            orig.y = d[1];
            size = new DBox(0, 0, orig.w+d[0]+d[2], orig.h+d[1]+d[3]);
            break;
        }
      }
    }
    clip = orig;
    DBox[] ret = new DBox[2];
    ret[0] = size;
    ret[1] = orig;
    return ret;
  }
  public DPoint correctScale(DPoint scale) {
    if ( scale == null ) return scale;
    DPoint res = new DPoint(scale.x, scale.y);
    int ang = 0;
    for ( int n=0; n<t.size(); n++ ) {
      Vector line = t.elementAt(n);
      for ( int i=0; i<line.size(); i++ ) {
        BAction ba = (BAction)line.elementAt(i);
        if ( ba.command == BAction.ROTATE ) ang += ((Integer)ba.value).intValue();
      }
    }
    // Java's % keeps the sign, so -90 stays -90 and its absolute value still triggers the swap;
    // 90+360 becomes 90.
    ang = ang%360;
    int abs = Math.abs(ang);
    if ( abs == 90 || abs == 270 ) {
      res = new DPoint(scale.y, scale.x);
    }
    return res;
  }
}
