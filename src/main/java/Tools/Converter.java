/*
 * Collects static helpers for loading images from the class path, taking file names apart and
 * numbering them, converting units and numbers, and AES encryption of byte arrays and files,
 * alongside an instance-based license key codec. Keys are written by convertToString, which packs
 * bytes into 5-bit symbols from hash and appends a checksum symbol, and read back by
 * stringToByteArray, which normalizes the text, verifies the checksum and unpacks the bits.
 * formatNHex decodes a key, XORs it with identifier, extracts fields through getNValues and
 * compares them with a key that getNSize builds for the local machine, then checks the demo period
 * and version and stores the feature bits that isEnabled and printLic read. The index fields MAC1
 * to LZNS2 are shared state: getNSize writes through them and getNValues reads through them, and
 * setIndex rewrites them for the 13-byte layout for the rest of the instance's life.
 */
package Tools;

import Gui.EnvironmentObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static utilities share this class with per-instance license state: bs, licmc, licdte and licver
 * are filled in by formatNHex, and a new instance starts with the 11-byte index layout.
 */
public class Converter {


  /**
   * Product selectors passed to isEnabled; MERGE and EXPOSE give the same answer there.
   */
  public static final int MERGE = 0;
  public static final int EXPOSE = 1;
  public static final int VIEW = 2;
  public static final int LENTIF = 3;
  public static final int PLATEPATCHER = 4;
  public static final int PLATEPATCHER_SO = 5;

  /**
   * isEnabled answers MERGEONLY and XLCUT through MICROFLEX; DEMO and MERGEPPATCH fall through to
   * false there.
   */
  public static final int MERGEONLY = 10;
  public static final int DEMO = 11;
  public static final int MERGEPPATCH = 12;
  public static final int XLCUT = 13;
  public static final int HOTFOLDER = 14;
  public static final int MAKROFLEX = 15;
  public static final int AVFLEXO = 16;
  public static final int MICROFLEX = 17;
	
	/**
	 * formatNHex applies this 6-bit mask to the options byte after shifting it right by two.
	 */
	public static final byte PRODUCTMASK = 0x003f;
  public static final byte MERGE_B =		0x0001;
  public static final byte LENTIF_B = 	0x0002;
  public static final byte VIEW_B = 		0x0004;
  public static final byte PP_B = 			0x0008;
  public static final byte PP_SO_B = 		0x0010;
   

	 /**
	  * Symbol alphabet of 32 distinct characters, one for each 5-bit value; getChar maps an index
	  * to a character and translateChar maps it back, so the order must not change or every
	  * existing key stops decoding.
	  */
	 public static final char[] hash= {'r','e','d','t','0','8','u','2','g','k','v','3','x','4','a','z',
			'n','9','b','h','1','f','7','j','m','w','5','6','s','p','y','c'};
	 /**
	  * Bits per symbol; nPow(BASE) is 31, the largest symbol value and the checksum modulus.
	  */
	 public static final int BASE=5;
	// XOR-Maske fuer Lizenzdaten
	public static final int[] identifier={0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	   
    /**
     * Compared against a difference in hours, so a stored date up to this many hours in the future
     * is still accepted.
     */
    private static final int DATETOLERANCE=15; //maximale Abweichung bei Demoauswertung
    
    
	 /**
	  * Byte positions of each key field in the 11-byte layout; getNSize and getNValues must use
	  * the same positions or a key never matches the local machine.
	  */
	 public  int MAC1=6;
	 public  int MAC2=8;
	 public  int MAC3=1;
	 public  int MAC4=3;
	 public  int MAC5=4;
	 public  int MAC6=9;
	 public  int DTE0=7;
	 public  int DTE1=0;
	 public  int VERS=5;
	 public  int OPT1=2;
	 public  int ZOPT=10;
	 public  int LZNS1=11;
	 public  int LZNS2=12;
    
    
  /**
   * Feature bits decoded by formatNHex; it stays null unless a key longer than 11 bytes is
   * accepted, and isEnabled then answers false for everything.
   */
  BitSet bs=null;
 
  
  /**
   * Filled in by formatNHex for printLic to report; they keep their values from the last call that
   * got that far.
   */
  String licmc=null;
  String licdte=null;
  String licver=null;
  
  /**
   * Bit positions inside bs that isEnabled reads for each product.
   */
  public static final int EXPOSEEX=0;
  public static final int DEMOV=1;
  public static final int MERGEV=2;
  public static final int LENTIFV=3;  
  public static final int VIEWV=4;
  public static final int PPV=5;
  public static final int XLV=6;
  public static final int HOTFV=7;
  public static final int MAKROFLEXV=8;
  public static final int AVV=9;  
  public static final int MICROFLEXV=10;
  
  
  /**
   * Creates an Array of Images
   * @param parent the Image requesting application
   * @param images the Images to be loaded, relative to the package
   * @return the array of Images accessible via the same index as the requestee Array
   */
  public static java.awt.Image[] loadResourceImages(Object parent,String[] images) {
    // parent must be a Component, because MediaTracker needs one; any other object throws
    // ClassCastException.
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    MediaTracker tracker= new MediaTracker((Component)parent);
    java.awt.Image[] im=new java.awt.Image[images.length];
    java.net.URL url=null;

    // Resources that cannot be found leave a null entry at their index and are not tracked, so the
    // result always has the same length as images.
    for (int i=0;i<im.length;i++) {
      im[i]=null;
      url=getResourceURL(images[i]);
      if (url!=null) {
	      im[i]=toolkit.getImage(url);
	      tracker.addImage(im[i], 0);
      }
    }
    try{
      // Blocks until every tracked image has loaded or failed; on interrupt the images are
      // returned anyway and may still be loading.
      tracker.waitForAll();
    }
    catch(InterruptedException e) {
    	System.out.println("error waiting for Images !");
    }

    return im;
  }
  
    public static javax.swing.ImageIcon getIcon(Object parent,String name) {
	    return new javax.swing.ImageIcon(loadResourceImage(parent, name));
    }
    
  /**
   * Loads a single Image
   * @param parent the Image requesting application
   * @param image the Image to be loaded, relative to the package
   * @return the loaded Image or null
   */
  public static java.awt.Image loadResourceImage(Object parent,String image) {
    // Same flow as loadResourceImages for one name; returns null when the resource is not found.
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    MediaTracker tracker= new MediaTracker((Component)parent);
    java.awt.Image im=null;
    java.net.URL url=null;
    url=getResourceURL(image);
    if (url!=null) {
	      im=toolkit.getImage(url);
	      tracker.addImage(im, 0);
    }
    try{
      tracker.waitForAll();
    }
    catch(InterruptedException e) {
    	System.out.println("error waiting for Images !");
    }

    return im;
  }
  
  /**
   * Gets the java.net.URL for a given resource, relative to a package
   */
  public static java.net.URL getResourceURL(String file) {
    java.net.URL imageURL=null;
    // The name is looked up through the system class loader below the directory that GetSystemPath
    // reports; a missing resource gives null.
    String pt=(new GetSystemPath()).getSystemDir()+file;
    try {
      imageURL=ClassLoader.getSystemResource(pt);
    }
    catch(Exception e) {
      imageURL=null;
    }
    return imageURL;
  }
  
/**
   * Loads a single Image from the given path
   */
  public static java.awt.Image loadResourceImage(Object parent,String path,String image) {
    // Same as the one-name overload, but the resource is looked up relative to the given path.
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    MediaTracker tracker= new MediaTracker((Component)parent);
    java.awt.Image im=null;
    java.net.URL url=null;
    url=getResourceURL(path,image);
    if (url!=null) {
	      im=toolkit.getImage(url);
	      tracker.addImage(im, 0);
    }
    try{
      tracker.waitForAll();
    }
    catch(InterruptedException e) {
    	System.out.println("error waiting for Images !");
    }

    return im;
  }

  /**
   * Gets the java.net.URL for a given resource, relative to a package
   */
  public static java.net.URL getResourceURL(String path,String file) {
    java.net.URL imageURL=null;
    String pt=path+file;
    try {
      // When the resource is missing, getSystemResource returns null and the getFile call in the
      // log line throws, so the catch below logs the failure and the method returns null.
      imageURL=ClassLoader.getSystemResource(pt);
      System.out.println("SystemPath+image="+pt+" URL zum BILd="+imageURL.getFile());
    }
    catch(Exception e) {
      System.out.println("Converter.getResourceURL() Couldn't load resource:"+pt+"for file="+file);
      imageURL=null;
    }
    return imageURL;
  }
  
 
	public static boolean isTif(String in) {
		// The extension is lowercased, so ".TIF" and ".tiff" both match; a name without a dot is
		// compared whole and fails.
		String tmp=getFileType(in,true);
		return tmp.startsWith(".tif");
	}
	
	public static boolean isValidImage(String in) {
		String tmp=getFileType(in,true);
		// Accepts one fixed extension compared without regard to case, or any lowercased extension
		// that begins with ".len" or ".tif".
		if(tmp.equalsIgnoreCase(".Samplecorp Image")) return true;
		if(tmp.startsWith(".len"))return true;
		if(tmp.startsWith(".tif"))return true;
		return false;
	}
	
	public static boolean isValidImage(String in,String[] list) {
		// The extension is lowercased first, so the entries in list must be lowercase and start
		// with a dot.
		String tmp=getFileType(in,true);
		for(int n=0;n<list.length;n++) {
			if(tmp.startsWith(list[n]))return true;
		}
		return false;
	}
	
	/**
	 * Returns null on success and an error message otherwise; a missing or empty source is
	 * rejected before any output file is created.
	 */
	public static String copyFile(String file,String outname) {
		File fdes=new File(file);
		String errorinfo=null;
		if(!fdes.exists()) {
			errorinfo="The file tried to copy does not exist !"+file;
			return errorinfo;
		}
		long filesize=fdes.length();
		if(filesize<=0) {
			errorinfo="This file is empty:"+file+" length="+filesize;
			return errorinfo; 
		}
		
		FileOutputStream fos=null;
    FileInputStream fis=null;
    int buffersize=4096*4;
    byte buf[]=new byte[buffersize];
    boolean done=false;
    long bytesWritten=0;

    try {
	    fos=new FileOutputStream(new File(outname));
	    fis=new FileInputStream(new File(file));
	    // Copies in 16 KB chunks until read returns -1.
	    while (errorinfo==null && !done) { 
			int n=fis.read(buf,0,buf.length);
		  if (n==-1) {
		    done=true;
		  } else {
			  fos.write(buf,0,n);
			  bytesWritten += (long) n;
		  }
	    }
    } catch (EOFException e) {
    	System.out.println("doCopy(): Exception"+e);
    } catch (IOException ex) {
      System.out.println("doCopy(): Exception" + ex);
			errorinfo = "doCopy(): Exception" + ex;
    }
    // Both streams are closed even after a failed copy, and a close failure replaces any earlier
    // message.
    try {
	    if(fis!=null) fis.close();
	    if(fos!=null) fos.close();

    } catch (IOException e) {
      System.out.println("doCopy() close: IOException: "+e);
			errorinfo = "doCopy() close: IOException: "+e;
    }
  
		// The final check only reports a missing target file; it does not compare sizes.
		File di = new File(outname);
    if (!di.exists()) {
			errorinfo = "Target file was not created :" + outname;
    }
		return errorinfo; 		
	}

  public static String findNewFileVersion(String targetPath,String hfile) {
		// targetPath must be an existing directory, because list() returns null otherwise and the
		// loop would throw.
		File dfi=new File(targetPath);
		String[] list=dfi.list();
		Vector v=new Vector();
		for(int n=0;n<list.length;n++) {
			File ffi=new File(targetPath,list[n]);
			if(ffi.isFile()) {
				if(list[n].startsWith(hfile)) {
					v.addElement(list[n]);
				}
			}
		}
		// Example: for hfile "job" with the files "job" and "job_2.tif", getInkName gives "job"
		// (read as 0) and "2", so max becomes 3 and the result is "job_3"; the result never
		// carries an extension.
		String newName=hfile;
		if(v.size()>0) {// Datei existiert bereits, neuer Dateiname notwendig
			int max=0;
			for(int n=0;n<v.size();n++) {
				String t=getInkName((String)v.elementAt(n));
				int z=getInt(t,0);		
				if(z>max)max=z;				
			}
			max++;
			newName=hfile+"_"+max;
			return newName;
		}
		return newName;
	}

	
	public static String getPath(String in) {
		String path="";
		try {
			// n>0 keeps the trailing separator; a path whose only separator is at index 0 gives an
			// empty string.
			int n=in.lastIndexOf(File.separator);
			if(n>0) path=in.substring(0,n+1);		
		}catch(Exception e) {path="";}
		return path;
	}

	public static String getFileName(String in) {
		String file=in;
		try {
			// A separator at index 0 is not stripped, so "/x" comes back unchanged.
			int n=in.lastIndexOf(File.separator);
			if(n>0) file=in.substring(n+1,in.length());		
		}catch(Exception e) {}
		return file;
	}
	
	public static String getBaseName(String in) {
		String base=in;
		try {
			// n>0 leaves names such as ".cfg" whole instead of giving an empty base.
			int n=in.lastIndexOf(".");
			if(n>0) base=in.substring(0,n);		
		}catch(Exception e) {}
		return base;
	}

	public static String insertName(String file,String insert) {
		// Example: "job_cyan.tif" with insert "x" gives "job_x_cyan.tif"; a name without an
		// underscore uses its base as both parts, so "a.tif" gives "a_x_a.tif".
		String job=getJobName(file);
		String ink=getInkName(file);
		return job+"_"+insert+"_"+ink+getFileType(file);
	}
	
	public static String getJobName(String in) {
		String tmp=getBaseName(in);
		try {		
			// Cuts at the last underscore of the base name, so "a_b_c.tif" gives job "a_b" and ink
			// "c".
			int n=tmp.lastIndexOf("_");
			if(n>0) tmp=tmp.substring(0,n);		
		}catch(Exception e) {}
		return tmp;
	}
	
	public static String getInkName(String in) {
		String tmp=getBaseName(in);
		try {		
			int n=tmp.lastIndexOf("_");
			if(n>0) tmp=tmp.substring(n+1,tmp.length());		
		}catch(Exception e) {}
		return tmp;
	}
	
	/**
	 * Behaves exactly like getInkName: the text after the last underscore of the base name.
	 */
	public static String getFileNumber(String in) {
		String tmp=getBaseName(in);
		try {		
			int n=tmp.lastIndexOf("_");
			if(n>0) tmp=tmp.substring(n+1,tmp.length());		
		}catch(Exception e) {}
		return tmp;
	}
	
	public static String findNewName(String tdir,String base) {
		String t_base=getBaseName(base);
		String ext=getFileType(base);
		File lf=new File(tdir);
		String[] list=lf.list();
		// cnt stays -1 when no file in tdir starts with the base, and the name is then returned
		// without a number.
		int cnt=-1;
		for(int n=0;n<list.length;n++) {
			File tfl=new File(tdir,list[n]);
			if(tfl.isFile()) {
				// Example: base "plate.tif" in a directory with "plate.tif" and "plate_4.tif"
				// gives 0 and 4, so cnt becomes 5 and the result is "plate_5.tif"; tdir must be an
				// existing directory.
				if(list[n].startsWith(t_base)) {
					cnt=Math.max(cnt,getInt(getInkName(list[n]),0));
				}
			}
		}
		String t=t_base+ext;
		if(cnt>=0) {//eins hochzaehlen
			cnt++;
			t=t_base+"_"+cnt+ext;
		}
		return t;
	}

	
	
	public static String getShortName(String in,int len) {
		String  base=in;
		// len of 1 or less returns only the first character; an empty input throws.
		if(len<=1)return in.substring(0,1);
		if(len<in.length()) { // bedarf gekuerzt zu werden
			// One position is reserved for the '*', and the rest is split two thirds head, one
			// third tail; for example "abcdefghij" with len 7 gives s1=4 and s2=2, so the result
			// is "abcd*ij".
			len--;
			int s2=len/3;
			int s1=len-s2;
			base=in.substring(0,s1);
			base+="*";
			base+=in.substring(in.length()-s2,in.length());		
		}
		return base;
	}
	
	public static String getLowerCaseExtension(String in) {
	return getFileType(in,true);	
	}
	
	public static String getFileType(String in) {
	return getFileType(in,false);
	}

	public static String getFileType(String in,boolean mode) {
		// mode lowercases before the extension is cut out; input without a dot, or with only a
		// leading dot, is returned whole.
		if(mode)in=in.toLowerCase();
		String ext=in;
		try {
			int n=in.lastIndexOf(".");
			if(n>0) ext=in.substring(n,in.length());		
		}catch(Exception e) {}
		return ext;
	}

	public static boolean isImageType(String in,String type) {
		// type must be lowercase and start with a dot, because only the extension is lowercased.
		int n=in.lastIndexOf(".");
			String tmp=in;
			if(n>0) tmp=in.substring(n,in.length());		
		tmp=tmp.toLowerCase();
		if(tmp.startsWith(type)) return true;
		return false;
	}
	
  public static Color getColor(String str) {

		// Three formats: "r,g,b" in decimal, "#rrggbb" in hex, where invalid hex gives black
		// because z stays 0, and plain hex without '#', which throws on bad input.
		if(str.indexOf(',')>0) {
 		  StringTokenizer t = new StringTokenizer(str,",");
 		  int r = Integer.parseInt(t.nextToken());
 		  int g = Integer.parseInt(t.nextToken());
 		  int b = Integer.parseInt(t.nextToken());
 		return new Color(r, g, b);
		} else if (str.startsWith("#")) {
			int z = 0;
			try {
				z = Integer.parseInt(str.substring(1), 16);
			} catch (NumberFormatException e) {
			}
			return new Color( (z >>> 16) & 255, (z >>> 8) & 255, z & 255);
		} else {
			return new Color(Integer.parseInt(str, 16));
		}
  }
  
   public static double mmToUnit(double val,String Unit) {
		// convert mm -> Unit
		if(Unit.startsWith("mm")) return(val);
		else if(Unit.startsWith("in")) return(val/25.4);
		else {
		    System.out.println("Tools:mmToUnit: Unbekannte Einheit:"+Unit+"statt mm oder inch!");
		}
		return val;
	}
  
  public static double mmToUnit(double val,boolean mm) {
		// convert mm -> Unit
		double res=val;
		// false means inches: 25.4 mm converts to 1.0.
		if(!mm) {
			// val 1 mm -> inch
		  res=val/25.4; 
		}
		return res;
	}
  
  public static double getAreaInUnits(double w,double h,String Unit) {
		// convert mm -> Unit
		double area=w*h;
		if(Unit.startsWith("mm")) return(area/100);// umrechen in cm
		else if(Unit.startsWith("in")) return(area/645.16);//umrechnen in inch
		else {
		    System.out.println("Tools:mmToUnit: Unbekannte Einheit:"+Unit+"statt mm oder inch!");
		}
		return area/100;
	}
  
  /**
   * Reverses convertToString: each symbol becomes a 5-bit value, and the values are packed into
   * bytes starting with the least significant bit; the last symbol is the checksum and is skipped.
   */
  public static byte[] convertToByteArray(String in,int base) {
		int ub=0;
		int dlen = 8; // bits
		int index=0;
		// per step base number of chars are converted
		int rest=0;
		//	concat them bit by bit
		System.out.println("convertToByteArray in="+in+"  size="+in.length());
		// A fixed 1024-byte buffer, so input beyond about 1638 symbols would overflow it.
		byte[] res = new byte[1024];
		int res_index=0;
		
	  for(int n=0;n<in.length()-1;n++) {
			if(index==0) {// start
				int wert=translateChar(in.charAt(n));
				rest=wert;
				index+=base;	
			} else {
			  int wert=translateChar(in.charAt(n));
				// Example: after v0 fills bits 0-4, v1 is shifted left by 5, so byte 0 gets v0
				// plus the low 3 bits of v1, index wraps to 2 and rest keeps v1>>3, the 2 bits
				// left over.
				int tmp=wert<<index;
				rest+=tmp;
			  ub=dlen-index;
 				index+=base;
				if(index>=dlen) {
					index-=dlen;
					res[res_index++]=(byte)(rest&0xff);
					if(index!=0) rest=wert>>ub;
					else rest=0;
				}
			}
	   }
	   // Leftover bits become one final byte; 17 data symbols (85 bits) give 10 full bytes plus
	   // this eleventh one.
	   if(index!=0) {
			res[res_index++]=(byte)(rest&0xff);
	   }
	   byte[] out = new byte[res_index];
	   for(int n = 0; n < res_index; n++) {out[n]=res[n];}
		 return out;
	}

  /**
   * Inverse of mmToUnit: 1 inch gives 25.4 mm; an unknown unit returns val unchanged.
   */
  public static double UnitTomm(double val,String Unit) {
		// convert Unit -> mm
		if(Unit.startsWith("mm")) return(val);
		else if(Unit.startsWith("in")) return(val*25.4);
		else {
		    System.out.println("Tools:mmToUnit: Unbekannte Einheit:"+Unit+"statt mm oder inch!");
		}
		return val;
	}

  public static double UnitTomm(double val,boolean mm) {
		// convert Unit -> mm
		double res=val;
		if(!mm) {
			// val 1 inch -> mm
		  res=val*25.4; 
		}
		return res;
	}
  
  	//Faktor fuer gerade val.*con==val  ori=0
  	// umgekehrt val.*con==val ori==1
  public static double mmToUnitCon(double val,String Unit,int ori) {
		// convert mm -> Unit
		if(Unit.startsWith("mm")) {
			if(ori==0) return(val);
			return 1/val;
		} else if(Unit.startsWith("in")) {
			if(ori==0)return(val*25.4);
			return 1/(25.4*val);
		} else {
		    System.out.println("Tools:mmToUnitCon: Unbekannte Einheit:"+Unit+"statt mm oder inch!");
		}
		return val;
	}

  public static double UnitTommCon(double val,String Unit,int ori) {
		// convert Unit -> mm
		if(Unit.startsWith("mm")) {
		    if(ori==0) return val;
		    return 1/val;
		}else if(Unit.startsWith("in")) {
			if(ori==0) return(val/25.4);
			return 1/(val*25.4);
		} else {
		    System.out.println("Tools:mmToUnit: Unbekannte Einheit:"+Unit+"statt mm oder inch!");
		}
		return val;
	}
  
  
  public static void doBreak() {
  	// Prints the current time in milliseconds, then the stack trace of a caught
  	// NullPointerException, so the output shows the call path that reached this point.
  	try {
  		System.out.println("Converter.doBreak() at "+new java.util.Date().getTime());
  		String str=null;
  		str.length();// This Nullpointer will generate a break
  	}
  	catch(Exception ex) {
  		ex.printStackTrace();
  	}
  }
  
 /**
   * Tries to decode HEX data from given string
   * with % followed by the HEX in ASCII
   * @return byte array, not necessarily as long as given string, may be shorter
   */
  public static byte[] decodeBinaryHexBytes(String in,int len) {

  	// The result always has exactly len bytes, and positions not written stay zero; more decoded
  	// bytes than len throws ArrayIndexOutOfBoundsException.
  	byte[] info=new byte[len];
		byte[] raw=in.getBytes();
		int index=0;
  	for(int n=0;n<raw.length;) {
  		// Example: "a%41b" gives 'a', 0x41, 'b'; a '%' among the last two characters throws,
  		// because n+2 is out of range.
  		if(raw[n]=='%') { // assume this are 3 characters  %XY
  			byte[] hexBytes=new byte[2]; // e.g. %6BHexadecimal
        hexBytes[0]=raw[n+1];//ascii
        hexBytes[1]=raw[n+2];//ascii
        String hexString=new String(hexBytes);
        int value=Integer.decode("0x"+hexString).intValue();
        info[index++]=(byte)(value&0xff); // get hex data
        n+=3;
  		} else { // copy verbatim, assuming other than % is general ASCII
  				info[index++]=raw[n];
  			n++;
  		}
  	}
  	return info;
  }
  
  public static String formatDouble(double input) {
		return formatDouble(input,8,3);
	}

	public static String formatDouble(double input,int digits) {
		return formatDouble(input,digits,3);
	}
	
	public static String formatDouble(double input,int digits,int post) {
		String p="";
		// Builds a pattern such as "#0.000"; the default locale may print a comma, which is then
		// replaced by a point.
		for(int n=0;n<post;n++)p+="0";
		DecimalFormat f=new DecimalFormat("#0"+"."+p);
		String d=f.format(input).replaceAll(",",".");
    int cnt=d.length()-1;
    byte[] ch=d.getBytes();
    // abschliessende '0' entfernen
    while(ch[cnt]=='0')cnt--;
		d=d.substring(0,cnt+1);
		if(d.endsWith("."))d+="0";
		return d;
	}

	public static String formatInt(int input,int digits) {
		// Keeps the leading digits, so 12345 with 3 gives "123"; a minus sign counts as one of the
		// digits.
		if(input==0) return Integer.toString(input);
		String wert=Integer.toString(input);
		int len=wert.length();
		if(len<=digits)return wert;
		return wert.substring(0,digits);
	}

	  public static boolean compare(String first,String second,boolean how) {
	  	if(how)return(first.equals(second));
		  return(first.equalsIgnoreCase(second));
	  }
	  
	  public static boolean startWith(String first,String second,boolean how) {
		  // how true compares with case and without a null check; how false compares both strings
		  // lowercased and returns false for any null.
		  boolean st=true;
		  if(how) return(first.startsWith(second));
		  if(first==null || second==null) st= false;
		  else {
			  char[] s=second.toLowerCase().toCharArray();
			  int len=s.length;
			  char[] f=first.toLowerCase().toCharArray();
			  if(len<=f.length) {
				st=true;
				for(int n=0;n<len;n++)if(f[n]!=s[n]) {st=false;break;}
			  }else st=false;
		  }
		  return st;
	  }
	  
	  /**
	   * Builds the key for the local machine from values that NilsC.xyz returns for the given
	   * adapter, or for adapter 0 when mode is false, and returns it as dash-grouped text, or null
	   * when no such values are available.
	   */
	  public String getNSize(boolean mode,boolean vsix,int adapter) {
			// Optionen
		  	int opt=0;
		  	int lopt1=0;
		  	int lopt2=0;
		  	opt|=0x01;
		  
			byte oc=(byte)(opt&0xff);
		  	
		  	nPow(BASE);
			byte zo=(byte)0;
			
			byte lpt1=(byte)(lopt1&0xff);
			byte lpt2=(byte)(lopt2&0xf);
			
			if(vsix)
				zo=(byte)(0x0);
			
			byte[] b=new byte[8];
			String in=null;
			if(mode)in=(new NilsC(null)).xyz(adapter);
			else in=(new NilsC(null)).xyz(0);
			// A null from xyz throws on equalsIgnoreCase and is caught, so null and "invalid" both
			// give a null result.
			try {
				if(in.equalsIgnoreCase("invalid")) {
					return null;
				}
			}catch(Exception ex) {
				return null;
			}
			
			int n=0;
			String tmp=null;
			int z=0;
			// Each token before a colon must be a decimal value in the signed byte range; any
			// other token leaves its byte at 0, but n still advances.
			while((z=in.indexOf(':'))>0) {
				tmp=in.substring(0,z);
				in=in.substring(z+1,in.length());
				try {
					  b[n]=(byte)(Byte.valueOf(tmp).byteValue());// in tmp ist ein int Wert
				  }catch(NumberFormatException e){
				  }
				  n++;
			}
			try {
				// The last token uses Byte.decode, which also accepts a 0x prefix.
				b[n++]=Byte.decode(in).byteValue();// in tmp ist ein int Wert
			}catch(NumberFormatException e){
			}
			
			String v=GetSystemPath.REV;
		    n=v.indexOf('.');
		    byte ver=0;
		    int ma=0;
		    int mi=0;
		    if(n>=0) {
		    	ma=Converter.getInt(v.substring(0,n),0);
		    	mi=Converter.getInt(v.substring(n+1,v.length()),0);
		    }
		    // Example: REV "2.1" gives ma=2 and mi=1, so ver is 2<<5 = 0x40; results above 8 bits
		    // are truncated by the cast.
		    ver=(byte)(ma<<(4+mi));
		    
		    byte[] pi=new byte[11];
		    // vsix switches this instance to the 13-byte layout for good, and later calls keep it.
		    if(vsix) {
		    	setIndex();
		    	pi=new byte[13];
		    }
		    // The last two machine values go to the date positions and the first six to the MAC
		    // positions; getNValues reads them back through the same fields.
		    pi[DTE1]=b[7];
		    pi[MAC3]=b[2];
		    pi[OPT1]=oc;
		    pi[MAC4]=b[3];
		    pi[MAC5]=b[0];
		    pi[VERS]=ver;
		    pi[MAC1]=b[4];
		    pi[DTE0]=b[6];
		    pi[MAC2]=b[5];
		    pi[MAC6]=b[1];
		    pi[ZOPT]=zo;
		    if(vsix) {
		    	pi[LZNS1]=lpt1;
		    	pi[LZNS2]=lpt2;
		    }
			String out=convertToString(pi, BASE);
			return formatString(out, 3);
	  }
	  
	  public  boolean test() {
			// Round-trip check: encodes 11 random bytes, decodes them again and compares.
			byte pi[]=new byte[11];
			int base=5;
			for(int l=0;l<1;l++) {
				int n=0;
				for(n=0;n<pi.length;n++) {
					int te=(int)(255.0*Math.random()+0.5);
					pi[n]=(byte)(te&0xff);
				}
				// The encoder does not emit the 3 top bits of the last byte of an 11-byte array,
				// so the random last byte is limited to its low 5 bits; after the loop n equals
				// pi.length.
				pi[n-1]=(byte)(pi[n-1]&nPow(base));
				String out=convertToString(pi,base);
				out=formatString(out,3);
				byte[] res=stringToByteArray(out,base);
				// An empty result means verifyChecksum rejected the formatted text.
				if(res.length==0) {
					return false;
				}
				for(n=0;n<pi.length;n++) System.out.print("0x"+Integer.toHexString(pi[n]&0xff)+", ");
				System.out.println("");
				for(n=0;n<res.length;n++) System.out.print("0x"+Integer.toHexString(res[n]&0xff)+", ");
				for(n=0;n<pi.length;n++) {
					if(res[n]!=pi[n]) {
						return false;
					}
				}
			}
			return true;
		}
	  
	  public String getSize(boolean mode,boolean vsix,int adapter) {
		  // Plain alias of getNSize.
		  return getNSize(mode,vsix,adapter);  
	  }
	  
	  public static int intModulo(int in,int mod) {
			if(mod<=0)return -1; 
			// Returns a value from 1 to mod for input of 0 or more, never 0: 7 mod 3 gives 1, but
			// 6 mod 3 gives 3 and 0 gives mod.
			while(in>0)
				in-=mod;
			return in+mod;
		}
	  
	  
	  public  static String formatString(String tmp,int step) {
			int len=tmp.length();
			String sep="-";
			// Only the first group can be short: 17 characters in steps of 3 give groups of
			// 2,3,3,3,3,3; the input must not be empty, because the final trim would then throw.
			int n=intModulo(len,step);
			int old=0;
			String in="";
			for(int z=n;z<=len;z+=step) {
				if(z>0)in+=(tmp.substring(old, z)+sep);
				old=z;
			}
			in=in.substring(0,in.length()-1);
			return in.toUpperCase();
		}
	  
	  
	  public static String unFormatString(String in,char sep) {
		if(in==null) return in;
		String out="";
		String tmp=null;
		in=in.toLowerCase();
		int z=0;
		// z>0 means a separator at the very start stops the loop, so "-ab" comes back unchanged
		// apart from lowercasing.
		while((z=in.indexOf(sep))>0) {
			tmp=in.substring(0,z);
			in=in.substring(z+1,in.length());
			out+=tmp;
		}
		out+=in;
		return out;
	  }
	  
	  public int getAll(String in,long dte,boolean mode,boolean vsix) {
		  return getAll(in,dte,mode,vsix,null);
	  }
	  
	  
	  /**
	   * Tries adapters 1 to 19 while the result stays between -9 and -1; any result of 0 or more,
	   * or -10 and below (no local machine key), ends the search at once.
	   */
	  public int getAll(String in,long dte,boolean mode,boolean vsix,LogFile log) {
		  int ppo=-1;
		  int ada=1;
	      while(ppo>-10 && ppo<0 && ada<20) {
	    	  ppo=formatNHex(in,dte,mode,vsix,ada++,log);
	      }
	      return ppo;
	  }

	  
	  public int formatNHex(String in,long dte,boolean mode,boolean vsix,int adapter) {
		  return formatNHex(in,dte,mode, vsix,adapter,null);
	  }
	  
	  private void printArray(byte[] res) {
		  for(int n=0;n<res.length;n++) {
			  System.out.println("res["+n+"]=0x"+ Integer.toHexString(res[n]&0xff));
		  }
	  }
	  
	  
	  /**
	   * nnn>0 is a demo with 1 shown as expired, nnn<0 is an invalid key, and 0 prints no status
	   * line; the remaining lines come from the last formatNHex call and from isEnabled.
	   */
	  public boolean printLic(String fname,int nnn) {
			File fdes=new File(fname);
			
			try {
				boolean utf = true;
				PrintWriter prs =EnvironmentObject.getPrintWriter(fdes,utf);
				prs.println("----------- Samplecorp Product Information: -------------");
				if(nnn>0) {
					if(nnn==1)prs.println("Demoversion\t [ expired ]");
					else prs.println("Demoversion \t[ "+nnn+" days left ]");
				} else if(nnn<0) {
					prs.println("Invalid LicenseKey");					
				}
				prs.println("ProductId \t[ "+licmc+" ]");
				prs.println("Licence issued \t[ "+licdte+" ]");
				prs.println("Licence Version [ "+licver+" ]");
				prs.println("Merge/PlatePrep "+getEnabledString(isEnabled(MERGE)));
				prs.println("ScreenView \t"+getEnabledString(isEnabled(VIEW)));
				prs.println("PlatePatcher \t"+getEnabledString(isEnabled(PLATEPATCHER)));
				prs.println("XL-Cut \t\t"+getEnabledString(isEnabled(XLCUT)));
				prs.println("Hotfolder \t"+getEnabledString(isEnabled(HOTFOLDER)));
				prs.println("Makroflex \t"+getEnabledString(isEnabled(MAKROFLEX)));
				prs.println("AV-Flexologic \t"+getEnabledString(isEnabled(AVFLEXO)));
				prs.println("Microflex \t"+getEnabledString(isEnabled(MICROFLEX)));
				prs.println("LenToTif \t"+getEnabledString(isEnabled(LENTIF)));
				prs.close();
				return true;
			}catch(Exception e) {
				System.out.println("SaveProperties: "+e);
				return false;
			}	
	  }
	  
	  
	  private String getEnabledString(boolean b) {
		 if(b) return "[ Enabled ]";
		  return "[ Disabled ]";
	  }
	  
	  
	  /**
	   * Returns -2 for a missing key, a machine mismatch or a missing vendor bit; -1 for a bad
	   * format or version; -10 when no local key exists; 1 when a demo is refused; otherwise the
	   * days left, which is 0 for a full license.
	   */
	  public int formatNHex(String in,long dte,boolean mode,boolean vsix,int adapter,LogFile log) {
		  if(in==null) return -2;// no valid Licensestring
		    int daysleft=0;
			// An empty array means the checksum failed, for example after a mistyped symbol.
			byte[] inp=stringToByteArray(in,BASE);
			if(inp.length==0) {		
				return -1;// wrong Format
			}
			byte res[]=zurFormat(inp);
			
			if(vsix) {
				try {
					// Only the low nibble of this byte survives encoding; an 11-byte key has no
					// such index, so the exception maps to -1.
					res[LZNS2]&=0x0f;
				}catch(Exception ex) {
					return -1;// wrong Format
				}
			}
			// getNValues returns null on any index error, and the elementAt calls below then throw
			// into the -1 branch.
			Vector li=getNValues(res);
			// The local key is built with the same mode, vsix and adapter, so both sides use the
			// same byte layout.
			String tmp=getNSize(mode,vsix,adapter);
			if(tmp==null) return -10; // das hardwarese/spasswort schutz auf diesem system nicht vorhanden ist
			byte pi[]=stringToByteArray(tmp,BASE);
			if(pi.length==0) return -2;
			Vector vpi=getNValues(pi);
			String liz;
			String prd;
			try {
				liz=(String)li.elementAt(0); // lfd nummer
				prd=(String)vpi.elementAt(0);
			}catch(Exception ex) {
				return -1;// wrong Format
			}
			
			// The first field joins the three MAC pairs, so a key only fits the machine it was
			// issued for.
			if(!liz.equals(prd)) return -2;
			
			licmc=liz;
			liz=(String)li.elementAt(3); // optionen
			prd=(String)vpi.elementAt(3);// optionen
			int l=Integer.decode(liz).intValue();
			// Options byte: bit 0 must be set, bit 1 marks a demo, and bits 2-7 hold the product
			// id.
			if((l&0x01)!=0x01)return -2; // nicht zum anbieter gehörig
			int produktId=(l>>2)&PRODUCTMASK;
			boolean iDemo=((l&0x02)==0x02);
			if(log!=null) log.writeLog("iDemo="+iDemo+" dte="+dte);
			liz=(String)li.elementAt(4); // zusatzoptionen
			int addopt=Integer.decode(liz).intValue();
			// A negative dte skips the whole demo check.
			if(iDemo) {
				if(dte<0) {
				} else {
					// Example: addopt 0x04 gives 2+1 = 3, so the demo runs 90 days; the range is
					// 60 to 150 days.
					int demop=2+((addopt&0x0c)>>2);
					demop*=30;
					if(log!=null)log.writeLog(" options=0x"+Integer.toHexString(l)+" zusatzoption=0x"+Integer.toHexString(addopt)+" demop="+demop+" days");
					
					long millis = new java.util.Date().getTime();
					if(dte==0) {
						System.out.println("No save file existing ! Abort...");
						if(log!=null)log.writeLog("No save file existing ! Abort...");
						return 1;
				}
					// The difference is in hours; a stored time more than DATETOLERANCE hours
					// ahead of now is treated as tampering.
					long diff=(millis-dte)/1000/3600;
					if(diff<-DATETOLERANCE) {
						if(log!=null)log.writeLog("manipulation error");
					return 1;
					
					}
					// The issue day is res[0] as the high byte and res[7] as the low byte; the
					// round trip through a hex string gives d1+d2 again.
					int d1=(res[0]&0xff)*256;
					int d2=(res[7]&0xff);
					String dstr="0x"+Integer.toHexString((d1+d2));
					int d3=Integer.decode(dstr).intValue();
					int d4=(int)(millis/1000/3600/24);// Tage seit 1970
					int d5=d4-d3+25567;
					// Example: demop 90 and d5 30 give 60 days left; once d5 reaches demop the
					// method returns 1.
					daysleft=demop-d5;
					if(log!=null)log.writeLog("Days since we got the license key="+d5+", "+daysleft+" days of testing left");
					if(d5>=demop) {
						System.out.println("Evaluation time expired, please register !");
						if(log!=null)log.writeLog("Evaluation time expired, please register !");
					return 1;  
					}
				}
			}
					
			// The date and version are stored before the version check, so printLic also shows
			// them for a key rejected there.
			licdte=(String)li.elementAt(1);
			licver=(String)li.elementAt(2);// version
			liz=(String)li.elementAt(2); // version
			prd=(String)vpi.elementAt(2);
			
			// Erst nun muss die Version geprüft werden
			if(!isSuffVersion(liz,prd))
				return -1; //nicht passende Versionen
			
			// Only 13-byte keys produce a sixth element, the combined feature bits that fill bs.
			if(li.size()>5) {
				String licv=(String)li.elementAt(5);
				int lic1=Integer.decode(licv).intValue();
				System.out.println("6.0 lic1=0x"+Integer.toHexString(lic1));
				this.bs=createBitset(lic1);
			}
			
			
			return daysleft;
	  }

	  

	  private static boolean isSuffVersion(String in,String in2) {
			// Both strings are hex from getNValues; the key's version must be at least the local
			// one.
			int l=Integer.decode(in).intValue();
			int p=Integer.decode(in2).intValue();
			if(l>=p) {
				return true;
			}
			return false; //nicht passende Versionen
		}
	  
	  public boolean isEnabled(int who) {
			if(bs==null)return false;// könnte nicht gesetzt sein
			// Bit 2 of bs, the position VIEW holds, marks a restricted key when set; when it is
			// clear, MERGE, EXPOSE, MERGEONLY and VIEW are enabled.
			boolean isMergeAllKey=!bs.get(VIEW);
			
			if(who==MERGEONLY) return isMergeAllKey;
			
			if(who==MERGE || who==EXPOSE) return isMergeAllKey;

			if(who==LENTIF) return bs.get(LENTIFV);	
		    if(who==VIEW) return isMergeAllKey | bs.get(VIEWV);
		    if(who==PLATEPATCHER) return bs.get(PPV);
		    if(who==XLCUT) return bs.get(XLV);
		    if(who==HOTFOLDER) return bs.get(HOTFV);
		    if(who==MAKROFLEX) return bs.get(MAKROFLEXV);
		    if(who==AVFLEXO) return bs.get(AVV);
		    if(who==MICROFLEX) return bs.get(MICROFLEXV);
		    
		    
			// Any selector not listed here, such as PLATEPATCHER_SO, DEMO or MERGEPPATCH, is
			// reported as disabled.
			return false;
		}
	  
	public int formatHex(String in,long dte,boolean mode,boolean vsix,int adapter,int who) {

		    // A null key gives -1 here, while formatNHex itself gives -2; who is not passed on.
		    if(in==null) return -1;// no valid Licensestring
			return formatNHex(in,dte,mode, vsix,adapter);			 
	  }
	  
	  public static boolean startEndWith(String name,String start,String end,boolean how) {
			  String tmp=name;
			  // how true lowercases all three strings; the special image check always compares end
			  // lowercased.
			  if(how) {
				  tmp=name.toLowerCase();
				  start=start.toLowerCase();
				  end=end.toLowerCase();
			  }

			  boolean valid=false;
			  if(tmp.startsWith(start)) {
				  String t=end.toLowerCase();
				  String t1=".Samplecorp Image".toLowerCase();
				  // An end naming the special image extension defers to isValidImage, so .len and
				  // .tif names also pass.
				  if(t.endsWith(t1)) {
					  valid=isValidImage(tmp);
				  } else {
				    if(tmp.endsWith(end))valid=true;
				  }
			  }
			  return valid;
		  }



   public static byte[] zurFormat(byte[] res){
	   byte[] out = new byte[res.length];
	   for(int n=0;n<res.length;n++) {
		   // Byte n is XORed with identifier[n], and the mask is its own inverse.
		   out[n]=(byte)((res[n]^identifier[n])&0xff);
	   }
	   return out;
   }
   
   public  static String repChar(String in) {
	    // Maps the characters i, o, q and l, which hash does not contain, onto symbols it does
	    // contain, so keys typed with them still decode.
	    in=in.replace('i','1');
	    in=in.replace('o','0');
	    in=in.replace('q','p');
	    in=in.replace('l','1');
	    return in;
	}
   
   public void setIndex() {
	// 13-byte layout; these values stay on the instance, and getNValues calls this for every array
	// longer than 11 bytes.
	MAC1=11;
	MAC2=8;
	MAC3=1;
	MAC4=3;
	MAC5=10;
	MAC6=9;
	DTE0=7;
	DTE1=0;
	VERS=5;
	OPT1=2;
	ZOPT=4;
	LZNS1=6;
	LZNS2=12;

	   
   }
   
   public byte[] stringToByteArray(String in,int base) {
		// Lowercasing must come before repChar, which only maps lowercase letters, and the dashes
		// must be gone before the checksum, which covers only symbols.
		in=in.toLowerCase();
	    in=repChar(in);
		in=unFormatString(in,'-');
		boolean ok=verifyChecksum(in,base);
		byte[] rs=new byte[0];
		if(!ok) return rs;
		return convertToByteArray(in,base);
	}
   
   /**
    * The Vector holds the three-part hardware id, the issue date, version, options and extra
    * options, plus the combined feature bits for 13-byte arrays; any index error gives null.
    */
   public Vector getNValues(byte[] res) {
	   Vector ve=new Vector();
	   boolean vsix= (res.length>11);
	   if(vsix) setIndex();
	   int bvec=0;
	   try {
		   int d1,d2,d3,d4,d5,d6;
		   // Each pair is low byte plus high byte times 256: MAC1 0x34 and MAC2 0x12 give "1234".
		   d1=res[MAC1]&0xff;
		   d2=(res[MAC2]&0xff)*256;
		   d3=res[MAC3]&0xff;
		   d4=(res[MAC4]&0xff)*256;
		   d5=res[MAC5]&0xff;
		   d6=(res[MAC6]&0xff)*256;
		   String wert=Integer.toHexString(d1+d2)+"-"+Integer.toHexString(d3+d4)+"-"+Integer.toHexString(d5+d6);
		   ve.addElement(wert);
		   d1=(res[DTE1]&0xff)*256;
		   d2=res[DTE0]&0xff;
		   String dstr="0x"+Integer.toHexString((d1+d2));
		   d3=Integer.decode(dstr).intValue();
		   DateFromDay dfd=new DateFromDay(d3);
			wert=dfd.getDate();
		   ve.addElement(wert);
		   d1=(res[VERS]&0xff);
		   wert="0x"+Integer.toHexString(d1);
		   ve.addElement(wert);
		   d1=(res[OPT1]&0xff);
		   wert="0x"+Integer.toHexString(d1);
		   ve.addElement(wert);
		   // Bits 2-5 of the options byte are kept for the combined feature bits.
		   int intopt=(d1>>2)&0x0f;
		   // The 13-byte layout keeps the whole extra-options byte; the 11-byte layout keeps only
		   // its low nibble.
		   if(vsix) {
			   // keine gliederung
			   d1=(res[ZOPT]&0xff);
		   } else {
			   d1=(res[ZOPT]&0x0f);
		   }
		   wert="0x"+Integer.toHexString(d1);
		   ve.addElement(wert);
		   int zopt=(d1&0x03);
		   // Combined bits: 0-1 from the extra options, 2-5 from options bits 2-5, 6-9 from the
		   // extra-options high nibble, 10-17 from LZNS1 and 18-21 from the LZNS2 low nibble.
		   if(vsix) {
			   int x=(d1>>4&0x0f);
			   int lres=x;
			   d1=(res[LZNS1]&0xff);
			   x=d1<<4;
			   lres=lres|x;
			   d1=(res[LZNS2]&0x0f);
			   x=d1<<12;
			   lres=lres|x;			
			   bvec=zopt;
			   bvec=bvec|(intopt<<2);
			   bvec=bvec|(lres<<6);
			   wert="0x"+Integer.toHexString(bvec);
			   ve.addElement(wert);
		   } 
	   } catch(Exception ex) {
		   ve=null;
	   }
	   return ve;
	   
   }
	   
	   
   public static BitSet createBitset(int val) {
	   BitSet bs=new BitSet();
		// Bit n of the set mirrors bit n of val, for all 32 bits.
		for(int n=0;n<32;n++) {
			boolean b=((val&0x01)==0x01);
			if(b)bs.set(n);
			else bs.clear(n);
			val=(val>>1);
		}
		return bs;
   }
   
   public static int getMax(BitSet bs) {
	   // One past the highest set bit below 64, but at least 32, so an empty set gives 32.
	   int max=31;
	   for(int i=0;i<64;i++) {
		   if(bs.get(i))max=i;
	   }
	   max++;
	   return max;
   }
   
   public static void printBS(BitSet bs) {
	   int max=getMax(bs);
	   int cnt=0;
	   // Prints the bits four to a row, from bit 0 up.
	   for(int n=0;n<max;n++){
		   System.out.print(((bs.get(n)?1:0))+", ");
		   if(++cnt==4) {
			   cnt=0;
			   System.out.println("");
		   }
	   }
	   System.out.println("");
   }
   
   public static int bitsetToInt(BitSet bs) {
	   int res=0;
	   int max=31;
	   max=getMax(bs);
	   // Builds the value from the highest index down, so bits {0,2} give 5; bits above 31 are
	   // shifted out.
	   for(int n=0;n<max;n++){
		   int v=0;
		   int idx=max-1-n;
	       if(bs.get(idx)) {
	    	   v=1;
	       }
	       res=(res|v);
	        if(n<max-1) res<<=1;
	   }
	   return res;
   }
   
	public static boolean endWith(String first,String second,boolean how) {
		// Same rules as startWith, but compares the end: m starts len characters before the end of
		// first.
		boolean st=true;
		if(how)return(first.endsWith(second));
		else if(first==null || second==null) st= false;
		else {
			char[] s=second.toLowerCase().toCharArray();
			int len=s.length;
			char[] f=first.toLowerCase().toCharArray();
			if(len<=f.length) {
				st=true;
				int m=(f.length-len);
				for(int n=0;n<len;n++) {
					if(f[m]!=s[n]) {
						st=false;
						break;
					}else {
						m++;
					}
				}
			} else st=false;
		}
		return st;
   }
   
   public static boolean checkState(String tm) {
		boolean b=false;
		try {
			// A null argument throws inside the try and gives false.
			tm=tm.toLowerCase();
			if(tm.equals("true")||tm.equals("on")||tm.equals("yes")||tm.equals("1")) b=true;
		}catch(NullPointerException e) {}
		return b;
	}
	
	public static int getInt(String in,int def) {
	    // in must not be null, because it is lowercased outside the try; parse failures return
	    // def.
	    in=in.toLowerCase();
		if(in.startsWith("0x")) {
			try {
				return Integer.decode(in).intValue();
			} catch(Exception e){}
		} else {
			try {
				return Integer.parseInt(in);
			} catch(Exception e){}
		}
    	return def;
	}
	
   public static long getLong(String in,long def) {
	 // Same rules as getInt, with long values.
	 in=in.toLowerCase();
		if(in.startsWith("0x")) {
			try {
				return Long.decode(in).longValue();
			} catch(Exception e){}
		} else {
			try {
				return Long.parseLong(in);
			} catch(Exception e){}
		}
   	return def;
	}
	
   
   public static double getDouble(String in,double def) {
		try {
			// Accepts a comma as the decimal mark; null or bad text returns def.
			in=in.replace(',','.');
			return Double.valueOf(in).doubleValue();
		} catch(Exception e){}
		return def;
	}
  	
  	public static Double getMMFromInchString(String in) {
  		
  		double res=0;
  		try {
  			// Example: "1 1/2" gives 1 plus 0.5, which is 1.5 inches or 38.1 mm, and "3/4" gives
  			// 19.05 mm; a parse error returns null.
  			int idx=in.indexOf(" ");
  			if(idx>0) {
  				String t=in.substring(0,idx).trim();
		  		int f=Integer.parseInt(t);
  				res=(double)f;
  				in=in.substring(idx+1,in.length()).trim();
			}
  				idx=in.indexOf("/");
  			if(idx>0) {
  				String t=in.substring(0,idx).trim();
		  		int z=Integer.parseInt(t);
  				t=in.substring(idx+1,in.length()).trim();
		  		int n=Integer.parseInt(t);
		  		
		  		double rest=z/(double)n;
		  		res+=rest;
  			}
  		}catch(Exception e) {
  			return null;
  		}
  					
  		res*=25.4;
  		return new Double(res);
  	}  
	
    
   /**
    * Packs bytes into 5-bit symbols starting with the least significant bit, then appends a
    * checksum symbol.
    */
   public static String convertToString(byte[] pi,int base) {
		String res="";
	// ein byte pro durchlauf  
		int dlen = 8; // bits    00 - 3

		int s_index=0; // Start
		int ub=0; // upper bond
		int val_lo=0;
		for(int n=0;n<pi.length;n++) {
			int val_hi=0;
			int tmp=0;
		    int wert=(int)(pi[n]&0xff);
		    
		    // Example: byte 0 gives bits 0-4 as a symbol and carries bits 5-7 (ub=3); the next
		    // byte's bits 0-1 are shifted above that carry to finish the second symbol.
		    if(ub>0){//zuerst unterer Rest
		//first overlap may be partialy from last bloc
				s_index=base-ub;
			    val_hi=wert&nPow(s_index);
		        val_hi<<=ub;
                tmp=val_hi+val_lo;
                res+=getChar(tmp);
                ub=0;
			}
		    int e_index=s_index+base;
			if(e_index<=dlen) {
				val_lo=wert>>s_index;
				tmp=val_lo&nPow(base);
				res+=getChar(tmp);
				s_index=e_index;
			}
			// Carry left after the last byte is never written: 3 bits for 11 bytes and 4 bits for
			// 13 bytes, which is why the top nibble of LZNS2 is masked on both sides.
			if(s_index>=dlen) {
				s_index=0;
				ub=0;
				val_lo=0;
			}
			else {
				ub=dlen-s_index;
				val_lo=wert>>s_index;
				val_lo&=nPow(ub);
			}		
		}
		return addChecksum(res,base);
		
	}
		
	public static String addChecksum(String in,int base) {
		    int wert=0;
		    for(int n=0;n<in.length();n++) {
		    	int tmp=in.charAt(n)&0xff;
		    	wert+=tmp;
		    }
		    // The sum of the character codes is reduced to 1..31; for example a sum of 100 gives
		    // 7, written as hash[7].
		    int tmp=intModulo(wert,nPow(base));
		    return in+getChar(tmp);
	}
	  	
	  	

	public static  boolean verifyChecksum(String in,int base) {
		if(in==null || in.length()<=0)return  false;
	    int wert=0;
	    // Checks every character but the last; an unknown last character translates to 32 and
	    // never matches.
	    for(int n=0;n<in.length()-1;n++) {
	    	int tmp=in.charAt(n)&0xff;
	    	wert+=tmp;
	    }
	    int tmp=intModulo(wert,nPow(base));
	    wert=translateChar(in.charAt(in.length()-1));
	    if(wert==tmp)return true;
	    return false;
	}

	private static char getChar(int in) {
			char o=hash[in];
			return o;
	}
	
	private static int translateChar(char in) {
		int n=0;
		for(n=0;n<hash.length;n++) {
			if(hash[n]==in)return n;
		}
		// A character missing from hash gives hash.length, which is 32.
		return n;
	}
	 
	private static int pow(int exp)  {
		return 2 << exp;
	}
	
	private static int nPow(int exp)  {
		// 2^exp - 1, so nPow(5) is 31, a mask of five bits.
		return (2 << (exp-1))-1;
	}
	
	public static double[] getDoublesFromString(String par,String sepchar) {
		// Splits on sepchar and advances one character past it; an empty piece, as in "1,,2", or
		// any other unparseable piece returns null, while a trailing separator is ignored.
		par=par.trim();
		int n=par.indexOf(sepchar);
		Vector res=new Vector();
		while(n>=0){
			try {
			String tmp=par.substring(0,n);
			res.addElement(Double.valueOf(tmp));
			}catch(Exception e) {
				return null;
			}
			par=par.substring(n+1,par.length());
			n=par.indexOf(sepchar);
		}
		if(par.length()>0)try {
			res.addElement(Double.valueOf(par));
		}catch(Exception e) {
			return null;
		}
		double[] dres=new double[res.size()];
		for(n=0;n<res.size();n++) {
		  	dres[n]=((Double)res.elementAt(n)).doubleValue();
		}
		return dres;
	}
	
	public static Object[] sepStringByChar(String in,String sepchar) {
		String tmp=in;
		Vector res=new Vector();
		int n=in.indexOf(sepchar);
		// Always at least one element; adjacent separators give empty strings.
		while(n>=0){
			tmp=in.substring(0,n);
			res.addElement(tmp);
			in=in.substring(n+1,in.length());	
			n=in.indexOf(sepchar);
		}
		res.addElement(in);
		String[] r=new String[res.size()];
		for(n=0;n<res.size();n++) {
		  	r[n]=(String)res.elementAt(n);
		}
		return r;
	}

	  public static boolean compByteArray(byte[] a,byte[] b) {		  
		  // Arrays of different length are unequal before any element is compared.
		  if(a.length!=b.length) return false;

		  for(int q=0;q<a.length;q++) {
			  try {
				  if(a[q]!=b[q]) return false;
			  }catch(ArrayIndexOutOfBoundsException e) {return false;}
		  }
		  return true;

	  }
	  
	  public static String getValuesAsString(double[] val) {
			String SPhase="";
			try {
				for(int n=0;n<val.length;n++) {
						SPhase+=val[n];
						if(n<val.length-1)SPhase+=",";
					}
			}catch(Exception e){	}
			return SPhase;
		}
	  
	  public static String getValuesAsString(int[] val) {
			String SPhase="";
			try {
				for(int n=0;n<val.length;n++) {
						SPhase+=val[n];
						if(n<val.length-1)SPhase+=",";
					}
			}catch(Exception e){	}
			return SPhase;
		}
	  
	  public static String getValuesAsString(Vector val) {
			String SPhase="";
			try {
				for(int n=0;n<val.size();n++) {
						SPhase+=val.elementAt(n).toString();
						if(n<val.size()-1)SPhase+=",";
					}
			}catch(Exception e){	}
		return SPhase;
	  }

		public static double[] getValuesFromString(String in) {
			double[] bal=null;
			try {
				// Values that cannot be parsed become 0; a failure in splitting returns null.
				String[] vals=ReadText.getSeparatedValues(in,',');
				bal=new double[vals.length];
				for(int n=0;n<vals.length;n++) {
					bal[n]=Converter.getDouble(vals[n],0);						
				}
			}catch(Exception e){	}
		return bal;
		}


		public static String cleanString(String in,int sep,int newSep) {
			int n=-1;
			String res="";
			byte[] b=new byte[1];
			b[0]=(byte)(newSep&0xff);
			String nsep=new String(b);
			b[0]=(byte)(sep&0xff);
			String osep=new String(b);
			// %20 becomes the old separator and %09 is removed; then runs of sep collapse into one
			// newSep, and leading or trailing ones are dropped, so "a  b " with space and comma
			// gives "a,b".
			in=in.replaceAll("%20",osep);
			in=in.replaceAll("%09","");
			in=in.trim();
			for(n=in.indexOf(sep);n>-1;n=in.indexOf(sep)) {
				if(n>0) {
					res+=(in.substring(0,n)+nsep);
					in=in.substring(n+1,in.length());
				} else {
					in=in.substring(n+1,in.length());
				}
				
			}
			if(in.length()>0)res+=in;
			return res;
		}


		/**
		 * Checks firstPath/firstFile, then firstPath/secondFile, then fallback, else null; the
		 * returned path is plain concatenation, so firstPath must end with a separator to name the
		 * file that was checked.
		 */
		public static String getAlternateFiles(String firstPath,String firstFile,String secondFile,String fallback) {
			System.out.println("Converter.getAlternateFiles() first try:"+firstPath+firstFile);
			  File fi=new File(firstPath,firstFile);
			  if(fi.exists())return(firstPath+firstFile);
			  System.out.println("Converter.getAlternateFiles() second try:"+firstPath+secondFile);
			  fi=new File(firstPath,secondFile);
			  if(fi.exists())return(firstPath+secondFile);
			  System.out.println("Converter.getAlternateFiles() last try:"+fallback);
			  fi=new File(fallback);
			  if(fi.exists())return(fallback);
			return null;
		}
		
		
		/**
		 * The three methods solve one relation, energy × circumference × (25.4/dpi) × rpm × beams
		 * = 6000 × power, for a different variable each; a zero denominator gives 0.
		 */
		public static double calculateEnergy(double dpi,double power,double circumference,double rpm,int noOfBeams) {
			double z=60d*power*100d;
			double n=circumference*getAdv(dpi)*rpm*noOfBeams;
			if(n==0d)return 0d;
			return z/n;
		}


		public static double calculatePower(double dpi,double specEnergy,double circumference,double rpm,int noOfBeams) {
			double z=60d*100d;
			double n=circumference*getAdv(dpi)*specEnergy*rpm*noOfBeams;
			// z is a nonzero constant, so the result is always n/z.
			if(z==0d)return 0d;
			return n/z;
		}

		public static double calculateRpm(double dpi,double specEnergy,double circumference,double power,int noOfBeams) {
			double z=60d*power*100d;
			double n=circumference*getAdv(dpi)*specEnergy*noOfBeams;
			if(n==0d)return 0d;
			return z/n;
		}

		private static double getAdv(double dpi) {
			// mm per dot: 25.4/dpi, for example 0.0254 at 1000 dpi.
			return (25.4d/dpi);
		}


		/**
		 * Replaces all commas by decimal points
		 * @param in test string
		 */
		public static String getText(String in) {
			return in.replace(',','.');
		}

		
		public static void doSleep() {doSleep(3000);}
		
		/**
		 * An interrupt ends the sleep early without notice.
		 */
		public static void doSleep(int time) {
			try {  
			    Thread.sleep(time);  
			} catch(InterruptedException ex) {  
			    
			}
		}
		 /**
		   *	Converts a byte array to a hex string.
		   *	@param buf Der Byte-Array
		   *	@return the hex string, two digits per byte
		   */
		  public static String asHex (byte buf[]) {
		 	 StringBuffer strbuf = new StringBuffer(buf.length * 2);
		 	 int i; 
		 	 for (i = 0; i < buf.length; i++) {
		 		 // Pads values below 0x10 with a zero, so {0x0a, 0xff} gives "0aff".
		 		 if (((int) buf[i] & 0xff) < 0x10)
		 			 strbuf.append("0");
		 		 strbuf.append(Long.toString((int) buf[i] & 0xff, 16));
		 	 }
			return strbuf.toString();
		  }
		  
		  public static byte[] getPw(String pw) {
			  byte[] res=null;
			  try {
				  // The MD5 digest is always 16 bytes, which gives an AES-128 key; any failure
				  // returns null.
				  MessageDigest m = MessageDigest.getInstance("MD5");
			      m.update(pw.getBytes(), 0, pw.length());
			      res=m.digest();
			  }catch(Exception ex) {
				  ex.printStackTrace();
				  res=null;
			  }
			return res;
		  }
		  
		  /**
		   * Returns null when no key could be derived.
		   */
		  public static byte[] aesEncrypt(byte[] data,String pw) {
			  byte[] keyBytes=getPw(pw);
			  byte[] encrypted=null;
			  if(keyBytes!=null) {
				  SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
				  return aesEncrypt(data, skeySpec);
			  }
			return encrypted;
		  }
		  
		 /**
		  * A random 128-bit key; the result is {key bytes, ciphertext}, and the key must be kept
		  * for aesDecrypt(data, raw).
		  */
		 public static Object[] aesEncrypt(byte[] data) {
			 Object[] o=null;
			  try {
				  KeyGenerator kgen = KeyGenerator.getInstance("AES");
				    kgen.init(128);
				    SecretKey skey = kgen.generateKey();
				    byte[] raw = skey.getEncoded();
				  SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
				  o=new Object[2];
				  o[0]=raw;
				  o[1]=aesEncrypt(data, skeySpec);
			  }catch(Exception ex) {
				  o=null;
			  }
			return o;
		  }
		  
		  private static byte[] aesEncrypt(byte[] data,SecretKeySpec skeySpec) {
			  byte[] encrypted=null;
			  try {
			      
			      // Instantiate the cipher
			      Cipher cipher = Cipher.getInstance("AES");
			      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			      encrypted = cipher.doFinal(data);
			  }catch(Exception ex) {
				  encrypted=null;
			  }
			  return encrypted;
		  }
		  
		  public static byte[] aesDecrypt(byte[] data,String pw) {
			  byte[] keyBytes=getPw(pw);
			  byte[] original=null;
			  if(keyBytes!=null) {
				  SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
				  return aesDecrypt(data, skeySpec);
			  }
			return original;
		  }
		  
		  /**
		   * raw is a key as returned in element 0 by aesEncrypt(data).
		   */
		  public static byte[] aesDecrypt(byte[] data,byte[] raw) {
			  byte[] original=null;
			  if(raw!=null) {
				  SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
				  return aesDecrypt(data, skeySpec);
			  }
			return original;
		  }
		  
		  private static byte[] aesDecrypt(byte[] data,SecretKeySpec skeySpec) {
			  byte[] original=null;
			  try {
			      Cipher cipher = Cipher.getInstance("AES");
			      cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			      original = cipher.doFinal(data);
			  } catch (Exception e) {
			      original=null;
			  }
			  return original;
			}
		  
		  
		  
		  /**
		   * Returns the path of the written ".aes" file, or null.
		   */
		  public static String aesFileEncrypt(String file,String pw) {
			  byte[] keyBytes=getPw(pw);
			  String encrypted=null;
			  if(keyBytes!=null) {
				  SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
				  return aesFileEncrypt(file,skeySpec);
			  }
				return encrypted;
		  }
		  
		  public static boolean aesFileDecrypt(String infile,String outFile,String pw) {
			  byte[] keyBytes=getPw(pw);
			  boolean ok=false;
			  if(keyBytes!=null) {
				  SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
				  return aesFileDecrypt(infile,outFile,skeySpec);
			  }
				return ok;
		  }
		  
		private static String aesFileEncrypt(String file,SecretKeySpec skeySpec) {
			String res=null;
			try {
				// The output name is the input name with ".aes" appended; an existing file of that
				// name is overwritten.
				String sout=file+".aes";
				FileInputStream fin = new FileInputStream(file);
		        FileOutputStream fout = new FileOutputStream(sout);
		        Cipher aes = Cipher.getInstance("AES");
		        
		        aes.init(Cipher.ENCRYPT_MODE, skeySpec);
		        DataOutputStream dout = new DataOutputStream(fout);
		        byte[] input = new byte[64];
		        while (true) {
		            int bytesRead = fin.read(input);
		            if (bytesRead == -1) break;
		            // Processes 64-byte chunks; update may return null until a full block is
		            // available, and doFinal writes the last padded block.
		            byte[] output = aes.update(input, 0, bytesRead);
		            if (output != null)
		                dout.write(output);
		        }
		        
		        byte[] output = aes.doFinal();
		        if (output != null)
		            dout.write(output);
		        fin.close();
		        dout.flush();
		        dout.close();
		        res=sout;
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			return res;
		}
		
		private static boolean aesFileDecrypt(String file,String ofile,SecretKeySpec skeySpec) {
			try {
				String infile=file;
				String outfile=ofile;
				FileInputStream fin = new FileInputStream(infile);
		        FileOutputStream fout = new FileOutputStream(outfile);
		    
		        Cipher cipher = Cipher.getInstance("AES");
		        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		        byte[] input = new byte[64];
		        while (true) {
		            int bytesRead = fin.read(input);
		            if (bytesRead == -1) break;
		            // Any failure, including a padding error from doFinal when the key does not
		            // match, returns false; bytes already written stay in outfile.
		            byte[] output = cipher.update(input, 0, bytesRead);
		            if (output != null)
		                fout.write(output);
		        }

		        byte[] output = cipher.doFinal();
		        if (output != null)
		            fout.write(output);
		        fin.close();
		        fout.flush();
		        fout.close();
			}catch(Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return true;
		}
		
    
   
}
