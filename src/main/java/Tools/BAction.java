/*
 * Parses one transformation step from a command letter and value text into a typed action: M
 * becomes a mirror with X/Y bit flags, R a rotation angle, and C a list of crop numbers split on
 * colons. The parsed value sits in the untyped value field, and each typed getter casts it back,
 * so a getter must match the command. getValue turns the parsed value back into text.
 */
package Tools;

public class BAction {
  public final int UNDEFINED = 0;
  public final static int MIRROR   = 1;
  public final static int ROTATE   = 2;
  public final static int CROP     = 3;
  public final static int XMIRR    = 1;
  public final static int YMIRR    = 2;
  public int command = UNDEFINED;
  Object value;

  public BAction(String command, String v) {
    String value = v.trim();
    this.value = value;
    // Letters match case-insensitively; any other letter leaves command UNDEFINED and value as the
    // trimmed text.
    if ( command.equalsIgnoreCase("M") ) {
      this.command = MIRROR;
      int res = 0;
      // Flags add up: "XY" gives 1+2 = 3 and "Y" gives 2; the search for the letters is
      // case-sensitive.
      if ( value.indexOf("X") >= 0 ) res++;
      if ( value.indexOf("Y") >= 0 ) res += 2;
      this.value = new Integer(res);
    } else if ( command.equalsIgnoreCase("R") ) {
      this.command = ROTATE;
      this.value = new Integer(Converter.getInt(value, 90));
    } else if ( command.equalsIgnoreCase("C") ) {
      this.command = CROP;
      Utils ut = new Utils();
      String[] val = ut.getSeparatedValues(value,':');
      Double[] d = new Double[val.length];
      for ( int n=0; n<val.length; n++ ) {
        d[n] = new Double(Converter.getDouble(val[n],0.0));
      }
      this.value = d;
    }
  }
  public String getCommand() {
    String r = "Undefined";
    switch(command) {
      case MIRROR:
        r = "Mirror";
        break;
      case ROTATE:
        r = "Rotate";
        break;
      case CROP:
        r = "Crop";
        break;
    }
    return r;
  }
  public int getMirrorFlags() {
    return ((Integer)value).intValue();
  }
  public int getRotateAngle() {
    return ((Integer)value).intValue();
  }
  public double[] getCrop() {
    Double[] c = (Double[])value;
    double[] ret = new double[c.length];
    for ( int n=0; n<c.length; n++ ) {
      ret[n] = c[n].doubleValue();
    }
    return ret;
  }
  public String getValue() {
    String r = "";
    switch(command) {
      case MIRROR:
        int m = getMirrorFlags();
        // Flags 3 print as "XY"; crop values are formatted with Converter.formatDouble and joined
        // with colons.
        if ( (m&1) > 0 ) r += "X";
        if ( (m&2) > 0 ) r += "Y";
        break;
      case ROTATE:
        r += getRotateAngle();
        break;
      case CROP:
        double[] c = getCrop();
        for ( int n=0; n<c.length; n++ ) {
          r += Converter.formatDouble(c[n]);
          if ( n<c.length-1 ) r += ":";
        }
        break;
    }
    return r;
  }
}
