package Tools;

import Gui.EnvironmentObject;
import Gui.Plugins.RLine;
import Gui.Plugins.VCMark;

import java.io.StringReader;
import java.util.Vector;

/**
 * An object for storing with the Tag Editor
 * the information about the Staggered Cut Job.
 */
public class GStaggerCutObject {
  //all the measurements in mm
  //stagger values
  //coords of the right stag points
  public Vector<SPoint> stagLines; //the stagger lines which should be shown in 
                                  //the editor when "jump to by cut" is used
  public Vector<RLine> cutLines; //cut lines for the selection of the correct page quickly
  public double stagHeight; //the white space between the two stagger lines
  public double stagHeight2; //the gap in between a third stagger line and the base of the second
  public double stagShrink= 0.0; //value, to shorten the right margin after the cut by this value
  public boolean lineEnd; //false if the lines entered in the Tag Editor are the middle/
                                  //base of the line of stagger otherwise it should be the right 
                                  //end
  //band values
  //west (right) side
  public double westLeft; //the left border of the west (right) band
  public double westRight;//the right border of the west (right) band
  public double westOGap; //gap between paper edge and band
  public double westIGap; //gap between image and band
  //east (left) side
  public double eastLeft= -1.0;//the left border of the east (left) band
  public double eastRight= -1.0; //the right border of the east (left) band
  public double eastOGap; //gap between paper edge and band
  public double eastIGap; //gap between image and band
  //right (west) crop values
  public double stagCropW= -1; //this is the image size of the right (west) page in mm
  public double stagCropE= -1; //this is the image size of the left (east) page if no 
                               //band is present in mm
  DBox bounds;
  public DPoint imageSize= null;
  
  /**
   * Saves the information about the Staggered Cut into a file and returns
   * true if successful or false otherwise.
   */
  public boolean saveAsFile(final String path, final String file, DPoint imageSize) {
    Utils ut= new Utils();
    // Stored first because createSaveVector writes imageSize.x and imageSize.y from this field.
    this.imageSize= imageSize;
    Vector<String> d= createSaveVector();
    return ut.save(path + file, EnvironmentObject.CHARSET_ASCII, d);
  }
  
  /**
  * Creates a Vector which contains a string representation of this object
  * which can be saved into a file afterwards.
  * @return A Vector which contains a string representation of this object.
  */
  public Vector<String> createSaveVector() {
    Vector<String> d= new Vector<String>();
    d.addElement("stagHeight=" + stagHeight);
    d.addElement("stagHeight2=" + stagHeight2);
    d.addElement("westLeft=" + westLeft);
    d.addElement("westRight=" + westRight);
    d.addElement("westOGap=" + westOGap);
    d.addElement("westIGap=" + westIGap);
    d.addElement("eastLeft=" + eastLeft);
    d.addElement("eastRight=" + eastRight);
    d.addElement("eastOGap=" + eastOGap);
    d.addElement("eastIGap=" + eastIGap);
    d.addElement("stagCropW=" + stagCropW);
    d.addElement("stagCropE=" + stagCropE);
    d.addElement("lineEnd=" + lineEnd);
    d.addElement("stagShrink=" + stagShrink);
    // imageSize must be non-null here, because its fields are read directly.
    d.addElement("imageSize.x=" + imageSize.x);
    d.addElement("imageSize.y=" + imageSize.y);
    if(stagLines != null) {
    	for(int n= 0; n< stagLines.size(); n++) {
    		SPoint p= stagLines.elementAt(n);
    	 	d.addElement("stagPoint=" + p.x + "," + p.y + "," + p.state + ", " + p.type);
    	}
    }
    if(cutLines != null) {
    	for(int n= 0; n< cutLines.size(); n++) {
    		RLine p= cutLines.elementAt(n);
    		d.addElement("cutLine=" + p.mark1.box.x + "," + p.mark1.box.y + "," + p.mark1.box.w + "," + p.mark1.box.h +
    				"," + p.mark2.box.x + "," + p.mark2.box.y + "," + p.mark2.box.w + "," + p.mark2.box.h);
    	}
    }
    return d;
  }
  
  /**
   * Reads the information about the Staggered Cut from a file and returns
   * true if successful or false otherwise.
   */
  public boolean loadFromFile(final String path, final String file) {
    Utils ut= new Utils();
    Vector raw= ut.readTextFile(path + file, EnvironmentObject.CHARSET_ASCII, true);
    return readInfo(raw);
  }
  
  /**
  * Creates a LenHead.LenTag object which contains all the information in this
  * object.
  * @param lt A LenHead.LenTag which is recycled.
  * @return A LenHead.LenTag containing all the information of this object.
  */
  public LenHead.LenTag createTag(LenHead.LenTag lt) {
  	String res= "stagHeight=" + stagHeight + "\n";
  	res+= "stagHeight2=" + stagHeight2 + "\n";
  	res+= "westLeft=" + westLeft + "\n";
  	res+= "westRight=" + westRight + "\n";
  	res+= "westOGap=" + westOGap + "\n";
  	res+= "westIGap=" + westIGap + "\n";
  	res+= "eastLeft=" + eastLeft + "\n";
  	res+= "eastRight=" + eastRight + "\n";
  	res+= "eastOGap=" + eastOGap + "\n";
  	res+= "eastIGap=" + eastIGap + "\n";
  	res+= "stagCropW=" + stagCropW + "\n";
  	res+= "stagCropE=" + stagCropE + "\n";
  	res+= "lineEnd=" + lineEnd + "\n";
  	res+= "stagShrink=" + stagShrink + "\n";
  	// Tag values must contain no spaces, because splitIntoLines breaks every line that holds '='
  	// at spaces. The tag does not carry imageSize.
  	if(stagLines != null) {
    	for(int n= 0; n< stagLines.size(); n++) {
    		SPoint p= stagLines.elementAt(n);
    	 	res+= "stagPoint=" + p.x + "," + p.y + "," + p.state + "," + p.type + "\n";
    	}
    }
    if(cutLines != null) {
    	for(int n= 0; n< cutLines.size(); n++) {
    		RLine p= cutLines.elementAt(n);
    		res+= "cutLine=" + p.mark1.box.x + "," + p.mark1.box.y + "," + p.mark1.box.w + "," + p.mark1.box.h +
    				"," + p.mark2.box.x + "," + p.mark2.box.y + "," + p.mark2.box.w + "," + p.mark2.box.h + "\n";
    	}
    }
    // readTag expects tags under this name.
    lt.name= "_BSL_GSTAGGER";
    lt.size= res.length();
    // Each char is cast to one byte, so only the low 8 bits are kept and size equals the byte
    // count. The text must stay ASCII to survive the round trip.
    char[] c= res.toCharArray();
    lt.info= new byte[c.length];
    for(int n= 0; n< c.length; n++) {
      lt.info[n]= (byte)c[n];
    }
    return lt;
  }
  
  /**
  * Reads the information from a LenHead.LenTag which has the name _BSL_GSTAGGER.
  * @param lt A LenHead.LenTag.
  * @return true if stagger points were read, false otherwise.
  */
  public boolean readTag(LenHead.LenTag lt) {
    // Decoded with the platform default charset, which matches the byte-per-char encoding of
    // createTag only for ASCII text.
    String tmp= new String(lt.info);
    Vector v= splitIntoLines(tmp);
    return readInfo(v);
  }
  
  /**
   * Reads a list of String and extracts information from it into
   * this object.
   */
  private boolean readInfo(Vector lines) {
    Utils ut= new Utils();
    // Both lists are replaced on every read, but scalar fields missing from the input keep their
    // previous values.
    stagLines= new Vector<SPoint>();
    cutLines= new Vector<RLine>();
    boolean newFormat= false;
    String tmp;
    for(int n=0; n< lines.size(); n++) {
      tmp= (String)lines.elementAt(n);
      // Lines without '=', or starting with '=', are ignored.
      if(tmp.indexOf('=') > 0) {
        String[] val= ut.getSeparatedValues(tmp, '=');
        if(val[0].equalsIgnoreCase("stagHeight")) {
          stagHeight= Converter.getDouble(val[1], 0.0);
        }else if(val[0].equalsIgnoreCase("stagCropW")) {
          stagCropW= Converter.getDouble(val[1], -1.0);
        }else if(val[0].equalsIgnoreCase("stagCropE")) {
          stagCropE= Converter.getDouble(val[1], -1.0);
        }else if(val[0].equalsIgnoreCase("westLeft")) {
          westLeft= Converter.getDouble(val[1], -1.0);
        }else if(val[0].equalsIgnoreCase("westRight")) {
          westRight= Converter.getDouble(val[1], 0.0);
        }else if(val[0].equalsIgnoreCase("westOGap")) {
          westOGap= Converter.getDouble(val[1], 0.0);
        }else if(val[0].equalsIgnoreCase("westIGap")) {
          westIGap= Converter.getDouble(val[1], 0.0);
        }else if(val[0].equalsIgnoreCase("eastLeft")) {
          eastLeft= Converter.getDouble(val[1], -1.0);
        }else if(val[0].equalsIgnoreCase("eastRight")) {
          eastRight= Converter.getDouble(val[1], 0.0);
        }else if(val[0].equalsIgnoreCase("eastOGap")) {
          eastOGap= Converter.getDouble(val[1], 0.0);
        }else if(val[0].equalsIgnoreCase("eastIGap")) {
          eastIGap= Converter.getDouble(val[1], 0.0);
        }else if(val[0].equalsIgnoreCase("stagHeight2")) {
          stagHeight2= Converter.getDouble(val[1], 0.0);
        }else if(val[0].equalsIgnoreCase("stagShrink")) {
          stagShrink= Converter.getDouble(val[1], 0.0);
        }else if(val[0].equalsIgnoreCase("lineEnd")) {
          lineEnd= Converter.checkState(val[1]);
        }else if(val[0].equalsIgnoreCase("imageSize.x")) {
        	if(imageSize == null)
        		imageSize= new DPoint(0.0, 0.0);
          imageSize.x= Converter.getDouble(val[1], 0.0);
        }else if(val[0].equalsIgnoreCase("imageSize.y")) {
        	if(imageSize == null)
        		imageSize= new DPoint(0.0, 0.0);
          imageSize.y= Converter.getDouble(val[1], 0.0);
        }else if(val[0].equalsIgnoreCase("stagPoint")) {
          String[] pts= ut.getSeparatedValues(val[1], ',');
          // A point gets state true by default. The state and type parts are read only when
          // present, with type falling back to 1.
          SPoint pt= new SPoint(
              Converter.getDouble(pts[0], 0.0), Converter.getDouble(pts[1], 0.0), true);
          if(pts.length > 2) {
            pt.state= Converter.checkState(pts[2]);
            // A single point with state false marks the data as new format, where the lower points
            // are stored explicitly.
            if(pt.state == false)
              newFormat= true;
          }
          if(pts.length > 3)
            pt.type= Converter.getInt(pts[3], 1);
          stagLines.addElement(pt);
        }else if(val[0].equalsIgnoreCase("cutLine")){//a cut lines information
        	String[] pts= ut.getSeparatedValues(val[1], ',');
        	System.out.println("GStaggerCutObject() val[1]=" + val[1]);
        	try{
        	// A cutLine needs eight values, two boxes of x, y, w and h. With fewer, the index
        	// error is caught and only that line is skipped.
        	VCMark mk1= new VCMark(new DBox(Converter.getDouble(pts[0], 0.0), Converter.getDouble(pts[1], 0.0), 
        			Converter.getDouble(pts[2], 0.0), Converter.getDouble(pts[3], 0.0)), EnvironmentObject.REGISTERMARK);
        	VCMark mk2= new VCMark(new DBox(Converter.getDouble(pts[4], 0.0), Converter.getDouble(pts[5], 0.0), 
        			Converter.getDouble(pts[6], 0.0), Converter.getDouble(pts[7], 0.0)), EnvironmentObject.REGISTERMARK);
        	// The first mark starts the line and the second is added to it, which matches the
        	// mark1 and mark2 order used when saving.
        	RLine rl= new RLine(mk1, 0.04);
        	rl.addMark(mk2);
        	cutLines.addElement(rl);
        	}catch(Exception ex){ex.printStackTrace();}
        }
      }
    }
    // Old-format data stores only the upper stagger points, recognised by no stagPoint having
    // state false. Each one then gets a lower partner stagHeight below it with state false, e.g.
    // (10, 50) with stagHeight 5 adds (10, 45). This runs after the loop, so the order of the keys
    // does not matter.
    if(! newFormat) {
      //create extra stag lines
      Vector<SPoint> bot= new Vector<SPoint>();
      for(int n= 0; n< stagLines.size(); n++) {
        SPoint pt= stagLines.elementAt(n);
        bot.addElement(new SPoint(pt.x, pt.y - (stagHeight), false));
      }
      for(int n= 0; n< bot.size(); n++) {
        stagLines.addElement(bot.elementAt(n));
      }
    }
    // Success means at least one stagger point was read. Band, crop and cut-line values alone
    // return false.
    if(stagLines.size() > 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns true if band data is present.
   */
  public boolean hasBands() {
    // -1 is the marker for an absent band, so any left border above -1 counts as present.
    if(eastLeft > -1.0 || westLeft > -1.0)
      return true;
    return false;
  }
  
  /**
   * Returns true if stagger crop info is present.
   */
  public boolean hasStagCropInfo() {
    // -1 is the marker for absent crop sizes, so either page size above -1 is enough.
    if(stagCropW > -1.0 || stagCropE > - 1.0)
      return true;
    return false;
  }
  
  /**
   * Returns true if east band data is present.
   */
  public boolean hasRightMargin() {
    // Only the east band is checked.
    if(eastLeft > -1.0)
      return true;
    return false;
  }
  
  /**
  * Splits the given text into lines; lines containing '=' are further
  * split at spaces.
  * @return A Vector of the resulting String entries.
  */
  private Vector splitIntoLines(String in) {
    Utils ut= new Utils();
    StringReader sr= new StringReader(in);
    Vector raw= ut.readTextFile(sr, false);
    Vector res= new Vector();
    for(int n= 0; n< raw.size(); n++) {
      String tmp= (String)raw.elementAt(n);
      // Lines without '=' are kept whole, while lines with '=' become one entry per
      // space-separated part.
      int index= tmp.indexOf('=');
      if(index >= 0) {
        String[] r= ut.getSeparatedValues(tmp, ' ');
        for(int i= 0; i< r.length; i++) {
          res.addElement(r[i]);
        }
      }else {
        res.addElement(tmp);
      }
    }
    return res;
  }
  /**
   * Override of toString();
   */
  @Override
  public String toString() {
    return "Acmegraph Staggered Cut";
  }
}
