package Gui;

import Gui.Plugins.RLine;
import Gui.Plugins.VirtualPlotDevice;

import Tools.BSLTransformationObject;
import Tools.CADTagObject;
import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;
import Tools.FreeTagObject;
import Tools.GStaggerCutObject;
import Tools.LenHead;
import Tools.PatcherTagObject;
import Tools.SPoint;
import Tools.StaggerCutObject;
import Tools.TintFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.util.Vector;

/**
    Image data container.
    conains all the transformational parameters for an image.
    that will be plotted onto the laser plotter
*/

public class Par
{
  public static final int ONETOONE = 1;
  public static final int STRETCHCOMPRESS = 2;
  public static final int INSERTGAP = 3;
  public static final int ZOOM = 4;
  public static final int SEAMLESS = 5;

	public static final int ENGRAVERSEAMLESS = 3;

  /**
   * The X modes start at 0 and the Y modes above start at 1, so ONETOONE and ONETOONE_X differ and
   * must not be mixed.
   */
  public static final int ONETOONE_X = 0;
  public static final int STRETCHCOMPRESS_X = 1;
  public static final int INSERTGAP_X = 2;
  public static final int SCALEASCIRC = 3;
  public static final int ZOOM_X = 4;
  public static final int CLIPTOFACE = 5;//obsolete;

	/**
	 * INVERTDOT, GRAV_RIPED and GRAV_MK4 are distinct single bits (16, 512, 64), so they can be
	 * combined with OR.
	 */
	public static final int INVERTDOT = 0x10;

  public static final int GRAV_RIPED = 1 << 9;
  public static final int GRAV_MK4 = 1 << 6;

  /* Raw Colortrans Image Types here*/

  public static final int DOTONLY = 0;
  public static final int PATFILES = 1;
  public static final int RANDONLY = 2;
  public static final int MKSCREN = 3;
  public static final int DOTPAT = 4;

  /**
   * This is the number of image types, whose values run from DOTONLY (0) to DOTPAT (4).
   */
  public static final int NMODES = 5;

  /* Different RIP options */

  public static final String RIP_FILE = "r";
  public static final String RIP_STD = "m";
  public static final String RIP_RANDOM = "k";
  public static final String RIP_PATTERN = "p";
  public static final String RIP_BLACK = "b";
  public static final String RIP_WHITE = "w";

  public static final String NORMAL = "normal";
  public static final String INVERT = "invert";

	public String comment[] = new String[10];

	public Vector regp = new Vector();

	public double patchxpos=0.0;
	public double patchypos=0.0;
	public String cutfile = null;
    public String toolfile = null; // file with tool data (= "grip path") (works with cutfiles only)
    public double design_w,design_h;
    public double carrier_xoff, carrier_yoff; // initial x..y position of patch on the carrier
    public double carrier_dimX, carrier_dimY; // dimensions of the carrier film

    public DBox finalPatchDimension = null; // position+dimensions of the patch on the final film
    public DBox mylarSize = null; // dimensions of the carrier+patch+film (destination/plot device)

    public double centerOffset = 0;
    /**
     * effective gripper used to differ gripper (e.g. on esko) and gripper area for mylar center (including gripper-width)
     */
    public double effGripper = 0;

	public  boolean isPatched = false;
	public  boolean isLocked;
    private boolean displayJobName = false;
    public  String actualDisplayName = null;
    public  DPoint dispPos = null;


	public	String jobLabelFile;
	public DPoint	jobLabelSize;
    public double fontH = 0.0; // font height of the merged front text
    public boolean mergeFrontText = false;
    public int mftOrientation=0; // orientation of the merged front text
	public boolean PPImportsNegFiles = false;
	public int numberOfPatches=0;
	public DBox defaultFrame=null;
    public String p_basename = null; //basename of master or group of patches
	public String basefile = null;
    public String basepath = null; //current jobs basepath
	public boolean isSingleSep = true; //is only multiple if single sep jobs used for multiple seps
	public static final int SIMPLE = 0; //not patched or multiple
	public static final int PATCHED = 1;
	public static final int MASTER = 2; //single sep
    public static final int REFERENZ = 3; //reference point
	public int sepType = SIMPLE;
	public int templateOrigin=-1;
	public int group = -1;
	public double group_x = 0.0; //used in PatchPlotDlg: x/y-coordinate of a group
	public double group_y = 0.0; //used in PatchPlotDlg: x/y-coordinate of a group
	public boolean isMaster;
	public int cluster = -1;
	public double group_width; // used in PatchPlotDlg
	public double group_height; // used in PatchPlotDlg
	public double resultGroup_x, resultGroup_y;
	public double resultGroup_width,resultGroup_height;

	public double resultFramexa,resultFramexe,resultFrameya,resultFrameye;
	public double base_w,base_h;
  /**
   * position of the NW edge (nord-west corner) of the group within the final/result patch-sheet
   */ 
	public double group_on_plate_x = 0; // gibt die Position der Gruppe auf der Platte an
	public double group_on_plate_y = 0;

	public double cutCoord = -1.0; // this is the coordinate of the cutting edge

	public boolean vertCut = false;


	public boolean isTestform = false;
	public boolean label_orientation = false; // is set in DxfReader for testforms

	public int smallFont = 1;
	public boolean useLabel = false;

	public boolean wasRotated = false;
        public double strlength = 0.0;
        public int  lablength;


  public String User;        // User/
  public String Host;        // Host/
  public boolean cropMarks;
  public boolean isSavedInverted;    // Invert/
  public double  advance;        // Advance/     Defaults to Imageres[0]
  public double  altadv;        // Altadvance/
  public double  gapadvance;    // Gapadvance/
  public boolean mirror;        // MirrorX/
  public boolean mirrygap;      // MirrorGap/
  public boolean olmk4;         // OutputLMK4/
  public boolean olrip;         // OutputLMRIP/
  public boolean dotg;          // OutputDot/
  public boolean rscaled;       // OutputRscaled/
  public boolean slant;         // Slant/
  public boolean noUV=false;
  public boolean noClampCorr=false;
  public boolean modu;          // obsolete
  public int     action;        // CsCommand/
  public int     advmode;       // AdvanceCorrection/
  public boolean superskip;     // AdvanceSuperskip/
  public int     filter;        // ColorSeparation/ (1:Black 2:Cyan 4: Magenta 8: Yellow)
  public double  gainscale;     // ColorScale/
  public double  skipblack;     // ColorSkipBlack/
  public double  skipwhite;     // ColorSkipWhite/
  public double  polangle;      // ColorPolAngle/  (Default wird gesetzt fuer X und Y Figur)
  public String   coltrans;     // ColorTranform/  (color transform selection)
  public Vector  colors;       // Direct color separation details
  public double  posxw;         // ColorPosX/      (Calculated when clipping or scaling)
  public double  posyw;         // ColorPosY/
  public double  sizexw;        // ColorWidthX/
  public double  sizeyw;        // ColorWidthY/
  public double  zoomw;         // ColorZoomX/
  public int     chmain;        // ColorHitchMain/
  public int     ramp;          // ColorRampUsage/
  public int     ripmaster;
  public Raster   dotonly;
  public int     ripxmult,ripymult,ripbasemode,ripflags;
  /**
   * scaling values for the resolution (dpi) the source image is scanned with AND the resolution requested in the RIP data
   */ 
  public DPoint ripScale = null;

  public String images;
  public String shortName;
  public StaggerCutObject stco=null;        // obsolete
  public GStaggerCutObject gstco=null;        // obsolete
  public Vector<CADTagObject> cadChannels=null; // for multi-file CAD-DXF support
  public BSLTransformationObject bsltrans=null; // for Fanuc BSL-files
/**
 * the position (y) of the rotation axis of a picture within a scaled job (scale-y), used to rotate the pattern 
 */
  public double stagHeight = 0.0;  //height of rotation axis (TKCADS)
/**
 * the position (y) of the 2nd rotation axis within a scaled job (scale-y), (TKCADS)
 */ 
  public double stagHeight2 = 0.0;  //second height (for section CUTS)
             // acts as begin line for the right (east) section (TKCADS)
/**
 * values from the TK/CAD-DXF file for the layout of the cutting lines (TKCADS)
 * west/left = vertical up to the rotation axis
 * right/east = vertical after the rotation axis
 */ 
  public double westLeft = -1.0;
  public double westRight = -1.0;
  public double westOGap = -1.0;
  public double westIGap = -1.0;
  public double eastLeft ;
  public double eastRight ;
  public double eastOGap ;
  public double eastIGap ;

  public double stagShrink = 0.0;
  /**
   * cut crop west (DXF) (TKCADS)
   */
  public double stagCropW = -1.0;
  /**
   * cut crop east (DXF) (TKCADS)
   */
  public double stagCropE = -1.0;
  public Vector<SPoint> stagLines = null;
  public Vector<RLine> cutLines = null;
  public boolean lineEnd = false;  
  public PatcherTagObject pto=null; //for patchplot2 (and tileplot) we need p_basename, group_x, group_y and Vector regp as well
  public FreeTagObject fto=null;
  public VirtualPlotDevice acmObject=null;
  public String ipath;
  public String key="";
  public String crc=null;
  public String iDate;
  private int    flags;
  public int type;
  public boolean isFtp;
  public boolean wasCompressed;
  private boolean rotate = false;
  private boolean   scanOrientation = false;
  public int order = 0; // loading order starting with 0

  private LenHead.LineCount[] lcs;
  public boolean imageHasLCInfo = false;
    private double Imagesize[] = new double[2];
    private double Imageres[] = new double[2];
  private double YFramea;
  private double YFramee;
  private double XFramea;
  private double XFramee;
  private double kb_fglr;
	private double kb_fgtb;

  private double finalFrame=0.0;
	/* Dynamic Image Cache */

	private Image len_image;    // Image from lenseParser (LX orientation)
	private Image rot_image;    // Rotated lenseParser image (RX orientation)

	public boolean converting;

	private Image  tile_image;  // Image to be used on screen_image
	private Image  tile_image_rot;  // Image to be used on screen_image
	private Image  off_image;   // Image to be used on screen_image
	private Image  off_image_rot;   // Image to be used on screen_image

	public int     tile_w;      // Width  of tile_image
	public int     tile_h;      // Height of tile_image
	public int     tile_w_r;      // Width  of tile_image
	public int     tile_h_r;      // Height of tile_image

	private int     pos_x;       // Position of tile_image on screen_image (x)
	private int     pos_x_r;       // Position of tile_image on screen_image (x)
	private int     pos_y;       // Position of tile_image on screen_image (y)
	private int     pos_y_r;       // Position of tile_image on screen_image (y)

	private int     th;          // Top of tile level, used during reordering
	public int     tw;	      // For re-orering see Gui.PReorder
// Engraver Stuff
	public double Focusoffset;//Z-offset
	public double    acrossStart;
	public boolean   acrossX;      // across laser source
	public double engraveRPM;//speed in RPM for engraver to draw with
	private double Circumference; //circumference of objective in mm
        public boolean    parUser;
	public double laserPower;// tube power in percent

  /**
   * Index 0 holds the clip start and index 1 the clip end, both in unrotated image coordinates.
   */
  private double clipX[] = new double[2];
	private double clipY[] = new double[2];

  public boolean    clipUser;     // Preset(): Dont clip to image boundaries
  public boolean    clipMode;     // Clipping Strategy, obsolete

  private int    xRep;         // X Repeats
  private int    yRep;         // Y Repeats

  private double stagger;      // X/Y Stagger
  public double yDrop;        // drop of each repeat in Y
	public  double offset;      // X/Y Offset

  public boolean    repUser;

  public double ystart;      // pp-data
	private double ystop;       // pp-data
  public double ylength;     // pp-data
  private double ygap;        // pp-data
  public double yzoom;
  public boolean yall;       // apply "YStartCol/YStopCol" to all repetitions
  public boolean ystopcol;
  public boolean ygapcol;
  public boolean ystartcol;
  public boolean yfrascol;   // Frame start (file)  "YFrameACol/" to all repetitions
  public boolean yfraecol;   // Frame start (file)  "YFrameECol/" to all repetitions
  public int  ydropMode;
  public int  ymode1;   // SEAMLESS adds a gap after the last repeat
  public boolean yscaleUser;

  public int  xdropMode; // holds one of the *_X modes
  /** Total length of the layout in X direction.
   */
  public double xlength ; 
/**
 * the gap between each page/pic/image/graphic in X-direction
 * @seealso xlength for more info
 */ 
  private double xgap;
  public double xzoom;
  public double xoffset;
  public double x_plate_pos; // moves the whole Par-Group on the laser plate
  public boolean xall;

  public boolean xgapcol;
  public boolean xfrascol;   // Frame start (file)
  public boolean xfraecol;   // Frame end   (file)
  public int xmode1; 
  public boolean xscaleUser;

  public boolean  platestagger;

  // Rip Stuff
  public int rw,rh,onex,oney,gapx,gapy,stagx,stagy,fgxa,fgxe,fgya,fgye,crop,regm,
    fglr, fgtb,
    ysta, yend, xoff,yoff,
    x_imgw_Gaps, y_imgw_Gaps,pure_ywithGaps, imx, imy;

  public double imlen, imheight, engr_w, engr_h;
  public int uao;
  public int ximg_pos, yimg_pos, xgroup_pos, ygroup_pos, gw, gh;

	private boolean isPositioned;
	public  boolean isHidden;

	public String beamtable=null;
  /**
   * Both MASTER and REFERENZ entries count as reference marks.
   */
  public boolean isRefMark() {
    if ( (this.sepType == Par.REFERENZ) ||
         (this.sepType == Par.MASTER)  ) {
      return true;
    }
    return false;
  }

	/**
	 * Values outside the four sep types give "Unknown".
	 */
	public String showSepType(int t){
		String res = "Unknown";
		switch (t) {
			case SIMPLE:
				res="SIMPLE";
			break;
			case PATCHED:
				res="PATCHED";
			break;
			case MASTER:
				res="MASTER";
			break;
      case REFERENZ:
        res="REFERENZ";
      break;
			default:
		}
		return res;
	}
	
	public String showSepType(){
		return showSepType(this.sepType);
	}

	public void setDisplayJobName( boolean v){this.displayJobName = v;    }
  public double getYStop(){return ystop; };
	public boolean getDisplayJobName(){
		return displayJobName;
	}
	public boolean isPositioned(){
		return isPositioned;
	}
	/**
	 * Clearing the positioned state also drops the template origin back to -1.
	 */
	public void setPositioned(boolean b){
		if(!b)
			templateOrigin=-1;
		isPositioned=b;
	}
	public int getFlags(){
		return flags;
	}
	public void setFlags(int v){
		this.flags = v;
	}
	// The result is true when the rotate flag and the scan orientation are equal (both false or
	// both true) and false when they differ. Most X/Y accessors below swap their fields on this
	// result, so changing either flag changes which stored field every getter and setter reaches.
	public boolean showRotated(){
	  return !(getRotateFlag() ^ getScanOrientation());
	}
  public boolean getRotateFlag(){
	  return rotate;
	}
	public void setRotateFlag(boolean f){
	  this.rotate = f;
	}
	public void setScanOrientation(boolean f){
	  this.scanOrientation = f;
	}
  public boolean getScanOrientation(){
	  return scanOrientation;
	}
	/**
	 * Repeats are stored in the unrotated frame. When showRotated() is false, the X setter writes
	 * yRep and the Y setter writes xRep, so a set and a get through the same accessor always refer
	 * to the same stored field.
	 */
	public void setXRep(int x){
		if(showRotated())
			this.xRep=x;
		else
			this.yRep=x;
	}
	public void setYRep(int x){
		if(showRotated())
			this.yRep=x;
		else
			this.xRep=x;
	}
	public int getXRep(){
		if(showRotated())
			return this.xRep;
		else
			return this.yRep;
	}
	public int getYRep(){
		if(showRotated())
			return this.yRep;
		else
			return this.xRep;
	}
	public void setXGap(double x){
		if(showRotated())
			this.xgap=x;
		else
			this.ygap=x;
	}
	public void setYGap(double x){
		if(showRotated())
			this.ygap=x;
		else
			this.xgap=x;
	}
	public double getXGap(){
		if(showRotated())
			return this.xgap;
		else
			return this.ygap;
	}
	public double getYGap(){
		if(showRotated())
			return this.ygap;
		else
			return this.xgap;
	}
	/**
	 * The name is the base name of the argument plus ".acm", with no suffix handling.
	 */
	public static String getACMFileName(String name){
      String job = Converter.getBaseName(name);
      return job+".acm";
	}
// Dynamic Image Cache
	public String getACMFileName(){
		// The "_rot" suffix is stripped only when the rotate flag is set, so "job_rot" gives
		// "job.acm". The static variant never strips it.
		String job = Converter.getBaseName(this.images);
		if(getRotateFlag() && job.endsWith("_rot")){
        job =  job.substring(0,job.length() - "_rot".length());
		}
      return job+".acm";
	}
	public int getTH(){
		return th;
	}
  public void setTH(int t){
		th = t;
  }
	/**
	 * This returns the lense image when showRotated() is true and the rotated copy otherwise.
	 * getOLenImage() always returns the lense image.
	 */
	public Image  getLenImage(){
		if(showRotated())
			return len_image;
		else
			return rot_image;
  }
  
  /**
   * A dark gray tinted copy is built through the given component. A null component or a missing
   * image throws NullPointerException.
   */
  public Image getHiddenImage(Component Co){
  	Image im =getLenImage();
  	return Co.createImage(new FilteredImageSource(im.getSource(),new TintFilter(Color.darkGray,1,2)));
  }
  
  public Image getOLenImage(){
	  return len_image;
  }
  public void setLenImage(Image i){
		len_image = i;
  }
  public void setRotImage(Image i){
		rot_image = i;
  }
  public Image  getTileImage(){
		if(showRotated())
			return tile_image;
		else
			return tile_image_rot;
  }
  public Image  getOffTileImage(){
		if(showRotated())
			return off_image;
		else
			return off_image_rot;
  }
	public void   setTileImage(Image i, Image o, int w, int h) {
		tile_image = i;
		off_image  = o;
		tile_w     = w;
		tile_h     = h;
  }
	public void   setTileImageRot(Image i, Image o, int w, int h) {
		tile_image_rot = i;
		off_image_rot  = o;
		tile_w_r     = w;
		tile_h_r     = h;
  }

  public int    getTileWidth(){
		if(showRotated())
			return tile_w;
		else
			return tile_w_r;
  }
  public int    getTileHeight(){
		if(showRotated())
			return tile_h;
		else
			return tile_h_r;
  }

  /**
   * Only the slot for the current orientation is written; the other keeps its old value.
   */
  public void   setTilePos(int x, int y){
		if(showRotated()){
		  pos_x = x;
		  pos_y = y;
		}else{
		  pos_x_r = x;
		  pos_y_r = y;
		}
  }
	// pre-mounted patches
  public boolean isPreMountMother(){
  	boolean ret=false;
  	if(pto!=null){
  		ret = pto.regNumber==-999;
  	}
		return ret;
  }
  /**
   * A child must pass the same ppDev test as isPreMount() and must not be the mother. The mother
   * test alone checks only regNumber, not ppDev.
   */
  public boolean isPreMountChild(){
  	boolean ret=false;
  	if(pto!=null){
  		ret = (pto.ppDev==5 && (pto.regNumber!=-999)); // regNumber==-999 means mother
  	}
		return ret;
  }
  
  public double getPreMountFinalFrame(){
  	double ret=0;
  	if(pto!=null){
  		ret = pto.filmgap;
  	}
		return ret;
  }
  
  public boolean isPreMountPlot(){
  	boolean ret=false;
  	if(pto!=null){
  		ret = pto.doPlot;
  	}
		return ret;
  }
  
  public boolean isPreMount(){
  	boolean ret=false;
  	if(pto!=null){
  		ret = pto.ppDev==5;
  	}
		return ret;
  }

  /**
   * Unlike setTilePos(), this always writes the rotated position, whatever the current
   * orientation.
   */
  public void   setRTilePos(int x, int y){
  	pos_x_r = x;
  	pos_y_r = y;
  }

  public int    getTileXPos(){
		if(showRotated())
			return pos_x;
		else
			return pos_x_r;
  }

  public int    getTileYPos(){
		if(showRotated())
			return pos_y;
		else
			return pos_y_r;
  }

  public void setImages(String in){
		images = in;
  }

  public void setIPath(String in){
		ipath = in;
  }
  public String getIPath(){
		return ipath;
  }

  public String getImages(){
		return images;
  }

  /**
   * The frames added here are the possibly front text enlarged ones from the getters, not the raw
   * fields.
   */
  public double getTotalGroupWidth(){
		return group_width + getXFramea()+getXFramee();
  }
  public double getTotalGroupHeight(){
		return group_height + getYFramea()+getYFramee();
  }

  public double getResultingTotalGroupWidth(){
	  return resultGroup_width + resultFramexa+resultFramexe;
  }
  public double getResultingTotalGroupHeight(){
	  return resultGroup_height + resultFrameya+resultFrameye;
  }

  public void setIsFtp(boolean in){
		isFtp = in;
  }
	/* Engraving parameters */

  public void setDCircumference(double in){
		Circumference = in * Math.PI;
  }

	
	   public void setCircumference(double in){
			Circumference = in;
	  }
	   public double getCircumference(){
		   return Circumference;
   }

  /**
   * The gap advance is kept equal to the advance.
   */
  public void setResultingAdvance(double advance) {
	  	this.advance = advance;
	  	gapadvance = advance;
   }
	
  public void setSpeed(double speed){
		engraveRPM = speed;
  }

  /**
   * This writes clipX directly, ignoring orientation, and makes xlength the raw clip width without
   * repeats or gaps.
   */
  public void setClipXStart(double picture_start){
		clipX[0] = picture_start;
		xlength = clipX[1]-clipX[0];
  }
  public void setAbsolutePosition(double start){
		acrossStart = start;
	    acrossX = true;
   }
      
  public void setIWidth(double in){
    Imagesize[0] = in;
  }
  public void setIHeight(double in){
	Imagesize[1] = in;
  }
  public void setIXRes(double in){
    Imageres[0] = in;
  }
  public void setIYRes(double in){
	Imageres[1] = in;
  }
  public void setYStart(double in){
    ystart = in;
  }
  public void setYStop(double in){
    ystop = in;
  }
/* offset correction */
  public void setOffset(double in){
	offset = in;
  }
  public void setLaserPower(double in){
	laserPower = in;
  }
  
  public void setColorTrans(String in){
		coltrans = in;
  }

  public void setColors(){
		// Transfer Options to Images

			xfrascol = false;
			xfraecol = false;
			xgapcol = false;

			ystartcol = true;
			ystopcol = true;
			ygapcol = true;

			yfrascol = true;
			yfraecol = true;
  }

  public void resetColors(){
			xfrascol = false;
			xfraecol = false;
			xgapcol = false;

			ystartcol = false;
			ystopcol = false;
			ygapcol = false;

			yfrascol = false;
			yfraecol = false;
  }

  public void setXColors(){
			xfrascol = true;
			xfraecol = true;
			xgapcol = true;
  }

	public double getPatchXPosition() {
		if(showRotated())
			return patchxpos;
		else
			return patchypos;
	}

	public double getPatchYPosition() {
		if(showRotated())
			return  patchypos;
		else
			return  patchxpos;
	}

	/**
	 * Imagesize is stored unrotated (index 0 width, 1 height). This getter swaps it for display,
	 * while getRealImageWidth() never does.
	 */
	public double getImageWidth() {
		if(showRotated())
			return Imagesize[0];
		else
			return Imagesize[1];
  }

  public double getImageHeight() {
		if(showRotated())
			return Imagesize[1];
		else
			return Imagesize[0];
  }

	public double getStagger() {
		return stagger;
  }

  public void setStagger(double v) {
	  stagger = v;
  }
  /**
   * Stagger is stored negated. Example: setUsedStagger(2) stores -2, and getUsedStagger() then
   * returns 2.
   */
  public double getUsedStagger() {
		return (-stagger);
  }

  public void setUsedStagger(double v) {
	  stagger = -1*v;
}


	/**
	 * This returns the carrier extent in Y for the current orientation: carrier_dimY when rotated,
	 * carrier_dimX otherwise.
	 */
	public double getPlotHeight() {
		if(showRotated())
			return carrier_dimY;
		else
			return carrier_dimX;
  }

	/**
	 * When not rotated, the carrier dimensions are swapped so the box is in display orientation.
	 * The origin is always 0,0.
	 */
	public DBox getPlotBounds() {
		DBox plot;
		if(showRotated())
			plot = new DBox(0,0,carrier_dimX, carrier_dimY);
		else
			plot = new DBox(0,0,carrier_dimY, carrier_dimX);
		return plot;
  }
	
	public LenHead.LineCount[] getLPIs(){
  	return this.lcs;
  }

	public void setLPIs(LenHead.LineCount[] v){
  	lcs = v;
  }

  public double getRealImageHeight() {
		return  Imagesize[1];
  }

  public double getRealImageWidth() {
		return  Imagesize[0];
  }

	public void setImageSize(double w, double h) {
		Imagesize[0] = w;
		Imagesize[1] = h;
  }

  /**
   * The resolutions are swapped the same way as the image size. The setters below write the
   * stored, unswapped indices.
   */
  public double  getHorRes(){
		if(showRotated())
			return Imageres[0];
		else
			return Imageres[1];
  }

	public double  getVertRes(){
		if(showRotated())
			return Imageres[1];
		else
			return Imageres[0];
  }

	public void setVertRes(double w) {
		if (w > 1)
			System.out.println("Par.setVertRes() vres=" + w);
		Imageres[1] = w;
  }

	public void setHorRes(double w) {
		Imageres[0] = w;
  }

	public void setImageRes(double w, double h) {
		Imageres[0] = w;
		Imageres[1] = h;
  }

	public void setImageWidth(double w) {
		Imagesize[0] = w;
  }

  public void setImageHeight(double w) {
		Imagesize[1] = w;
  }

	/**
	 * Mode 1 mirrors the clip horizontally and mode 2 vertically; any other mode leaves it
	 * unchanged. The clip size is kept. Example: image width 100 and clip x 10..30 become 70..90.
	 */
	public void mirrorClip(int mode) {

		DPoint dim = new DPoint(Imagesize[0],Imagesize[1]);
		DBox clip = new DBox(clipX[0], clipY[0], clipX[1]-clipX[0], clipY[1]-clipY[0]);

		if (mode==1)
			clip.x = dim.x - clip.getXEnd();
		else if (mode==2)
			clip.y = dim.y - clip.getYEnd();

		clipX[0]= clip.x;
		clipX[1] = clip.getXEnd();

		clipY[0]= clip.y;
		clipY[1] = clip.getYEnd();
	}

	public double getClipXA() {
	  double v;
	  if(showRotated())
		v = clipX[0];
	  else
		v = clipY[0];
	    /* milde sache... später mal überarbeiten*/
		if (v < 0) v = 0;
		return v;
  }

	public double getClipXE() {
		if(showRotated())
			return clipX[1];
		else
			return clipY[1];
  }

	/**
	 * When not rotated, the Y clip start is the X clip mirrored across the real image width.
	 * Example: width 100 and clipX 10..30 give a Y start of 70 and a Y end of 90. A negative
	 * result is raised to 0, but the end getters are never clamped.
	 */
	public double getClipYA() {
	  double v;
		if(showRotated())
			 v = clipY[0];
		 else
			 v = getRealImageWidth()-clipX[1];
	    /* milde sache... später mal überarbeiten*/
		if (v < 0)    v = 0;
		return v;
  }

	public double getClipYE() {
		if(showRotated())
			return      clipY[1];
		else
			return getRealImageWidth()- clipX[0];
  }

	public void setClipXA(double v) {
		if(showRotated())
			this.clipX[0]= v;
		else
			this.clipY[0]= v;
  }

	public void setClipXE(double v) {
		if(showRotated())
			clipX[1] = v;
		else
			clipY[1] = v;
  }

	/**
	 * This is the inverse of getClipYA(): when not rotated, the Y start is stored as the X clip
	 * end, width minus v. setClipYE() likewise writes the X start.
	 */
	public void setClipYA(double v) {
		if(showRotated())
			clipY[0]= v;
		else
			clipX[1] = getRealImageWidth()-v;
  }

	public void setClipYE(double v) {
		if(showRotated())
			clipY[1] = v;
		else
			clipX[0] = getRealImageWidth()- v;
  }

	/**
	 * The width is built from the clamped start, so a negative stored start does not widen it.
	 */
	public double getClipWidth() {
		return getClipXE() - getClipXA();
  }

	public double getClipHeight() {
		return getClipYE() - getClipYA();
  }

  /**
   * The clip is reset to the full unrotated image, with index 0 as start and 1 as end.
   */
  public void setClipToDefaults() {
		clipX[0]  = 0.0;
		clipY[0]  = 0.0;
		clipX[1]  = Imagesize[0];
		clipY[1]  = Imagesize[1];
  }

	/**
	 * Every cached image is flushed before the references are dropped, so later getters return
	 * null until new images are set.
	 */
	public void flushImages() {
		if (len_image != null) len_image.flush();
		if (rot_image != null) rot_image.flush();
		if (tile_image     != null) tile_image.flush();
		if (tile_image_rot != null) tile_image_rot.flush();
		if (off_image  != null) off_image.flush();
		if (off_image_rot != null) off_image_rot.flush();

		len_image  = rot_image = null;
		tile_image      =null;
		tile_image_rot  =null;
		off_image = off_image_rot = null;
  }

   /* So das wird die Intialisierungsfunktion*/
	public void Pdefault() {

		  // A new vector replaces the old one, so other holders of the previous vector keep their
		  // entries.
		  regp = new Vector();
		  for (int i=0; i<10; i++) comment[i] = null;

		  User             = " ";
		  Host             = " ";

		  /* Init the stagger machine params */
		  acrossX          = false;
		  acrossStart      = 0.0;
		  /* defaults for the enhancements */
		  stagHeight = 0.0;
		  stagShrink = 0.0;
		  stagLines = null;
		  cutLines = null;
		  lineEnd = false;


			altadv = 0.0;


		  /* isPositioned is only to be used by the Main ImagePanel !!! */
		  isPositioned = false;
      isLocked = false;
		  isHidden = false;
		  len_image = null;
		  rot_image = null;
		  tile_image      = null;
		  off_image = null;
		  isFtp = false;
		  wasCompressed = false;

/* Rips need it*/
		  ripbasemode = 0;
		  ripflags = 0;
		  rotate = false;
     dotonly = null;

		  scanOrientation = false;

		  mirrygap         = false;
		  olmk4            = false;
		  olrip            = false;
		  dotg             = false;
		  slant            = false;
		  modu             = false;
		  rscaled          = true;
			lcs = null;
			imageHasLCInfo = false;

			isPatched        = false;

			cluster = -1;

			group = -1;
			platestagger	   = false;

			coltrans         = Par.NORMAL;
			colors = null;
			// The action value 3 is the same number as INSERTGAP and SCALEASCIRC. The constants
			// are only distinguished by the field they are stored in.
			action           = Par.ENGRAVERSEAMLESS;
			advmode          = 0;

			ydropMode        = 0;
			xdropMode        = 0;

			design_h=0;
			design_w=0;
			
			// plate related variables
      carrier_yoff = 0.0;
      carrier_xoff = 0.0;
			carrier_dimX =0.0;
			
			// initial setting: no special dimensions defined
			finalPatchDimension = null;
			
			carrier_dimY =0.0;
			
			yDrop = 0.0;

			superskip        = true;
			cropMarks        = false;
			label_orientation= false;
			isTestform= false;
			smallFont = 1;
			useLabel = false;
			wasRotated = false;
			
			isSavedInverted  = false;
			filter           = 1;
			gainscale        = 1.0;
			skipblack        = 0.0;
			skipwhite        = -1;
			polangle         = -1.0;
			posxw            = 0.0;
			posyw            = 0.0;
			sizexw           = 0.0;
			sizeyw           = 0.0;
			zoomw            = 1.0;
			chmain           = 250;
			ramp             = 0;

			clipUser     = false;
			clipMode     = false;
			clipX[0]     = 0.0;
			clipX[1]     = 0.0;
			clipY[0]     = 0.0;
			clipY[1]     = 0.0;

			shortName   = null;
			images     = null;
			ipath = null;
			len_image  = null;
			Imagesize[0]= 0.0;
			Imagesize[1]= 0.0;
			Imageres[0] = 0.0;
			Imageres[1] = 0.0;
			flags    = 0;
			type = 3;
			order    = 0 ;
			YFramea        = 0.0;
			YFramee        = 0.0;
			XFramea        = 0.0;
			XFramee        = 0.0;
			kb_fgtb        = 0.0;
			kb_fglr        = 0.0;

			xfrascol         = false;
			xfraecol         = false;

  		// xRep must already be 1 before xlength is computed below.
  		xRep             = 1;		  //INT VALUE, therefore => "1" must be smallest value
  		yRep             = 1;
  		xall             = true;
  		stagger          = 0.0;
			offset			 = 0.0;
  		repUser          = false;

			ystart           = 0.0;
  		// Imagesize was zeroed above, so ystop and xlength both start at 0 here. Preset()
  		// recomputes them once the image size is known.
  		ystop            = Imagesize[1];
			ygap             = 0.0;
  		yzoom            = 1;  //ZOOM
  		yall             = true;
  		ystartcol        = false;
  		ystopcol         = false;
  		ygapcol          = false;
  		yfrascol         = false;
  		yfraecol         = false;
			ymode1			  = 1;
  		yscaleUser       = false;

  		xzoom            = 1;
  		xlength          = Imagesize[0]*xRep*xzoom;
  		xgap             = 0.0;
  		xgapcol          = false;
			xmode1			 = 0;
  		xoffset          = 0.0;
  		xscaleUser       = false;
	}

   /* So wird der Wert bei der Laserinitialisierung für die Engine vorbereitet*/
	public void Preset() {

			// A clip set by the user survives; otherwise the clip is widened to the full image.
			if (!clipUser) {
				clipX[0]   = 0.0;
				clipX[1]   = Imagesize[0];
				clipY[0]   = 0.0;
				clipY[1]   = Imagesize[1];
			}

			// The advance and the gap advance both follow the stored horizontal resolution.
			advance = Imageres[0];
			gapadvance     = advance;
			//the yStop is not downscaled
			ystop          = getImageHeight(); //ZOOM
			// This uses the displayed width and repeat count. Example: width 80, 3 repeats and
			// zoom 1 give 240.
			xlength        = getImageWidth() * getXRep() * xzoom; // ZOOM
	}

	// creates a new Par holding a copy of the values of source
	public Par copyPar(Par source)
	{
    int i;

    Par target = new Par();
    
		target.comment = new String[source.comment.length];
		for (i=0; i<10; i++) target.comment[i] = source.comment[i];

		target.ydropMode    = source.ydropMode;
		target.xdropMode    = source.xdropMode;
		target.yDrop        = source.yDrop;
		target.User         = source.User;
		target.lcs			      = source.lcs;
		target.imageHasLCInfo = source.imageHasLCInfo ;
		target.Host         = source.Host;
		target.advance      = source.advance;
		target.altadv       = source.altadv;
		target.gapadvance   = source.gapadvance;
		target.strlength    = source.strlength;

		target.mirror       = source.mirror;
		target.mirrygap     = source.mirrygap;
		target.olmk4        = source.olmk4;
		target.olrip        = source.olrip;
		target.dotg         = source.dotg;
		target.slant        = source.slant;
    target.noClampCorr     = source.noClampCorr;
    target.noUV         = source.noUV;
		target.rscaled      = source.rscaled;
		target.modu         = source.modu;
		target.action       = source.action;
		target.lablength    = source.lablength;

		target.advmode      = source.advmode;
		target.superskip    = source.superskip;

		target.cropMarks    = source.cropMarks;
		target.isTestform   = source.isTestform;
		target.label_orientation = source.label_orientation;
		target.smallFont    = source.smallFont;
		target.useLabel     = source.useLabel;
		target.wasRotated   = source.wasRotated;

		target.isSavedInverted = source.isSavedInverted;
		target.filter       = source.filter;
		target.gainscale    = source.gainscale;
		target.skipblack    = source.skipblack;
		target.skipwhite    = source.skipwhite;
		target.polangle     = source.polangle;
		target.coltrans     = source.coltrans;
		target.colors       = source.colors;
		target.posxw        = source.posxw;
		target.posyw        = source.posyw;
		target.sizexw       = source.sizexw;
		target.sizeyw       = source.sizeyw;
		target.zoomw        = source.zoomw;
		target.chmain       = source.chmain;
		target.ramp         = source.ramp;

		target.ripmaster    = source.ripmaster;
		target.dotonly			= source.dotonly;
		target.ripxmult     = source.ripxmult;
		target.ripymult     = source.ripymult;
		target.ripbasemode     = source.ripbasemode;
		target.ripflags     = source.ripflags;

		target.images       = source.images;
		target.shortName    = source.shortName;
		target.ipath        = source.ipath;

		target.key          = source.key;
		target.iDate        = source.iDate;
		target.flags        = source.flags;
		target.type        = source.type;
	  target.crc = source.crc;
		target.order        = source.order;
		target.isFtp   		= source.isFtp;
		target.wasCompressed = source.wasCompressed;
		target.rotate       = source.rotate;
		target.scanOrientation  =    source.scanOrientation;

		target.Imagesize[0]   = source.Imagesize[0];
		target.Imagesize[1]   = source.Imagesize[1];

		target.Imageres[0]  = source.Imageres[0];
		target.Imageres[1]  = source.Imageres[1];

		target.YFramea = source.YFramea;
		target.YFramee = source.YFramee;
		target.XFramea = source.XFramea;
		target.XFramee = source.XFramee;
		target.kb_fglr = source.kb_fglr;
		target.finalFrame = source.finalFrame;
		target.kb_fgtb = source.kb_fgtb;

		// The cached images are the same objects as the source's, so flushImages() on either Par
		// affects images the other still references.
		target.len_image  = source.len_image;
		target.rot_image  = source.rot_image;
		target.tile_image      = source.tile_image;
		target.off_image = source.off_image;
		target.tile_image_rot      = source.tile_image_rot;
		target.off_image_rot = source.off_image_rot;

		target.tile_w = source.tile_w;
		target.tile_h = source.tile_h;
		target.tile_w_r = source.tile_w_r;
		target.tile_h_r = source.tile_h_r;

		target.pos_x  = source.pos_x;
		target.pos_y  = source.pos_y;
		target.pos_x_r = source.pos_x_r;
		target.pos_y_r = source.pos_y_r;
		target.th     = source.th;
		target.tw     = source.tw;
		target.Focusoffset = source.Focusoffset;
                target.acrossStart = source.acrossStart;
		target.stagHeight = source.stagHeight;
		target.stagHeight2 = source.stagHeight2;
		target.stagCropW = source.stagCropW;
		target.stagCropE = source.stagCropE;
		target.westLeft  = source.westLeft;
		target.westRight = source.westRight;
		target.westOGap  = source.westOGap;
		target.westIGap  = source.westIGap;
		target.eastLeft  = source.eastLeft;
		target.eastRight = source.eastRight;
		target.eastOGap  = source.eastOGap;
		target.eastIGap  = source.eastIGap;
		target.stagShrink = source.stagShrink;
		target.stagLines = source.stagLines;
		target.cutLines = source.cutLines;
		target.lineEnd = source.lineEnd;
		target.acrossX = source.acrossX;

		target.engraveRPM = source.engraveRPM;
		target.Circumference = source.Circumference;
		target.parUser = source.parUser;
		target.laserPower = source.laserPower;

		target.clipX[0] = source.clipX[0];
		target.clipX[1] = source.clipX[1];
		target.clipY[0] = source.clipY[0];
		target.clipY[1] = source.clipY[1];

		target.clipUser = source.clipUser;
		target.clipMode = source.clipMode;

		target.xRep     = source.xRep;
		target.yRep     = source.yRep;
		target.stagger  = source.stagger;
		target.offset	= source.offset;
		target.repUser  = source.repUser;

		target.ystart    = source.ystart;
		target.ystop     = source.ystop;
		target.ylength   = source.ylength;
		target.ygap      = source.ygap;
		target.yzoom     = source.yzoom;
		target.yall      = source.yall;
		target.ystartcol = source.ystartcol;
		target.ystopcol  = source.ystopcol;
		target.ygapcol   = source.ygapcol;
		target.yfrascol  = source.yfrascol;
		target.yfraecol  = source.yfraecol;
		target.ymode1	 = source.ymode1;
		target.yscaleUser  = source.yscaleUser;

		target.xlength   = source.xlength;
		target.xgap      = source.xgap;
		target.xzoom     = source.xzoom;
		target.xoffset   = source.xoffset;
		target.x_plate_pos = source.x_plate_pos;
		target.xall      = source.xall;
		target.xgapcol   = source.xgapcol;
		target.xfrascol  = source.xfrascol;
		target.xfraecol  = source.xfraecol;
		target.xmode1	 = source.xmode1;
		target.xscaleUser  = source.xscaleUser;

		target.rw        = source.rw;
  	target.rh        = source.rh;
  	target.gw        = source.gw;
  	target.gh        = source.gh;
  	target.onex      = source.onex;
  	target.oney      = source.oney;

  	target.stagx     = source.stagx;
  	target.stagy     = source.stagy;

  	target.gapx      = source.gapx;
  	target.gapy      = source.gapy;

  	target.fgxa      = source.fgxa;
  	target.fgxe      = source.fgxe;
  	target.fgya      = source.fgya;
  	target.fgye      = source.fgye;
  	target.fglr      = source.fglr;
  	target.fgtb      = source.fgtb;


  	target.crop      = source.crop;
  	target.regm      = source.regm;
  	target.ysta      = source.ysta;
  	target.yend      = source.yend;
  	target.xoff      = source.xoff;
  	target.yoff      = source.yoff;

  	target.x_imgw_Gaps   = source.x_imgw_Gaps;
  	target.y_imgw_Gaps   = source.y_imgw_Gaps;
  	target.pure_ywithGaps    = source.pure_ywithGaps;

  	target.imx       = source.imx;
  	target.imy       = source.imy;
  	target.imlen     = source.imlen;
  	target.imheight  = source.imheight;
  	target.engr_w    = source.engr_w;
  	target.engr_h    = source.engr_h;
  	target.uao       = source.uao;

  	target.ximg_pos  = source.ximg_pos;
  	target.yimg_pos  = source.yimg_pos;
	target.xgroup_pos= source.xgroup_pos;
	target.ygroup_pos= source.ygroup_pos;
    target.isPositioned  = source.isPositioned;
    target.isLocked  = source.isLocked;
	target.isHidden  = source.isHidden;

	target.converting         = source.converting;
	target.platestagger       = source.platestagger;

	target.patchxpos      = source.patchxpos;
	target.cutfile			   = source.cutfile ;
    target.toolfile            = source.toolfile ;


	target.patchypos      = source.patchypos;
	

	// plate related variables
  	target.carrier_xoff      = source.carrier_xoff;
	target.carrier_yoff      = source.carrier_yoff;
	target.carrier_dimX      = source.carrier_dimX;
	// The two boxes get new DBox objects, so moving the copy's box does not move the source's.
	if (source.finalPatchDimension != null)
	  target.finalPatchDimension = new DBox(source.finalPatchDimension.x,source.finalPatchDimension.y,source.finalPatchDimension.w,source.finalPatchDimension.h);
	else
	  target.finalPatchDimension = null;

  target.mylarSize = source.mylarSize==null ? null : new DBox(source.mylarSize.x,source.mylarSize.y,source.mylarSize.w,source.mylarSize.h); 
  target.effGripper = source.effGripper;
	target.centerOffset = source.centerOffset;

	target.carrier_dimY      = source.carrier_dimY;


	target.design_w           = source.design_w  ;
	target.design_h           = source.design_h  ;
	target.isPatched				  = source.isPatched;
  target.p_basename       = source.p_basename;
	target.basefile         = source.basefile;
	target.basepath        =  source.basepath;
	target.group_x =  source.group_x;
	target.group_y =  source.group_y;
	target.isSingleSep =  source.isSingleSep;
	target.group =  source.group;
	target.cluster = source.cluster;
	target.isMaster = source.isMaster;
	target.stco=  source.stco;
	target.bsltrans=  source.bsltrans;
	target.gstco=  source.gstco;
	target.cadChannels=  source.cadChannels;
	target.pto=source.pto;
  target.fto=source.fto;
	target.acmObject=source.acmObject;
  target.ripScale = source.ripScale;
	target.sepType =  source.sepType;
	target.group_width =  source.group_width;
	target.group_height =  source.group_height;
	target.base_w = source.base_w;
	target.base_h = source.base_h;
  target.group_on_plate_x = source.group_on_plate_x;
	target.group_on_plate_y = source.group_on_plate_y;
	target.cutCoord = source.cutCoord;
	target.vertCut = source.vertCut;

	//MASTER - REFERENZ - display-name 
	target.displayJobName = source.displayJobName;
	target.actualDisplayName = source.actualDisplayName;
  target.dispPos=source.dispPos;
    
	target.jobLabelFile=source.jobLabelFile;
	target.jobLabelSize = source.jobLabelSize;
	target.mergeFrontText = source.mergeFrontText;
  target.fontH = source.fontH;
	target.mftOrientation = source.mftOrientation;
	target.PPImportsNegFiles = source.PPImportsNegFiles;


	target.numberOfPatches = source.numberOfPatches;

	target.defaultFrame = source.defaultFrame;

  // The copy gets its own vector holding the same elements. A null source vector gives an empty
  // one, not null.
  target.regp = new Vector();
  if (!((source.regp == null)))
    {
		  for (i=0; i<source.regp.size(); i++)
		      target.regp.addElement(source.regp.elementAt(i));
		}

	target.resultFramexa= source.resultFramexa   ;
	target.resultFramexe= source.resultFramexe   ;
	target.resultFrameya= source.resultFrameya   ;
	target.resultFrameye= source.resultFrameye   ;
	target.resultGroup_x= source.resultGroup_x ;
	target.resultGroup_y= source.resultGroup_y ;
	target.resultGroup_width= source.resultGroup_width ;
	target.resultGroup_height= source.resultGroup_height ;
  target.templateOrigin =  source.templateOrigin;
		
		return (target);
	}

	public double getYlength(boolean doTranform90) {
	  double startCirc, endCirc;
	  
	  if(isMaster){
		  startCirc= resultFrameya;
		  endCirc = resultFrameye;
		  // With the 90 degree transform the X frames are used, with end and start exchanged.
		  if(doTranform90){
			  startCirc = resultFramexe;
			  endCirc = resultFramexa;
		  }
	  }else{
		  startCirc= getYFramea();
		  endCirc = getYFramee();
		  if(doTranform90){
			  startCirc = getXFramee();
			  endCirc = getXFramea();
		  }
	  }
	  
	  	// When a gap follows the last repeat, there are as many gaps as repeats; otherwise there
	  	// is one fewer. Example: 3 repeats of height 50, gap 5, frames 2 and 3 give 150+10+5=165
	  	// without a last gap and 170 with one. The result is also stored in ylength.
	  	if (hasLastGap()) {
			ylength = getYRep() * getClipHeight() + getYRep() *
					getYGap() + startCirc + endCirc;
		} else {
			ylength = getYRep() * getClipHeight() + (getYRep() - 1) *
					getYGap() + startCirc + endCirc;
		}
		return (ylength);
	}
  /** 
   * the overall length of all repeats including gaps and, unless mode is ONETOONE, the frames.
   * @param mode ONETOONE leaves out frames, bevel and final frame
   * @param bevel add the bevel on both sides
   * @param finalFrame the additional frame added on both sides
   * @return the total length in Y direction
   */
   public double getYLength(int mode, boolean bevel, double finalFrame) {
		double res = 0.0;
		if (hasLastGap()) {
			res = getYRep() * getClipHeight() + getYRep() * getYGap();
		} else {
			res = getYRep() * getClipHeight() + (getYRep() - 1) * getYGap();
		}
		// Only ONETOONE leaves out frames, bevel and final frame. Bevel and final frame are
		// counted on both sides.
		if(mode!=ONETOONE){
			res += getYFramea() + getYFramee();
			if(bevel)
				res += 2*kb_fgtb;
			res += 2* finalFrame;
		}
		
		return (res);
	}
   
   /** 
     * the overall length of all repeats including gaps and, unless mode is ONETOONE, the frames.
     * @param mode ONETOONE leaves out frames, bevel and final frame
     * @param bevel add the bevel on both sides
     * @param finalFrame the additional frame added on both sides
     * @return the total length in X direction
     */
      public double getXLength(int mode, boolean bevel, double finalFrame) {
			// Unlike the Y length, the X length never counts a gap after the last repeat.
			double res = getXRep() * getClipWidth() + (getXRep() - 1) * getXGap();
			if(mode!=ONETOONE){
				res += getXFramea() + getXFramee();
				if(bevel)
					res += 2*kb_fglr;
				res += 2* finalFrame;
			}
			return (res);
   }
	
  public void setXLength() {
		if(isMaster){
			// This uses the raw stored width Imagesize[0], not the clip width or the rotated
			// width. Master entries take the result frames instead of their own.
			xlength = getXRep() * Imagesize[0]+
	    (getXRep() - 1) * getXGap() + resultFramexa + resultFramexe;
    }else
			xlength = getXRep() * Imagesize[0]+
	    (getXRep() - 1) * getXGap() + getXFramea() + getXFramee();
  }

	public void setFinalFrame(double v){
		this.finalFrame = v;
	}

	public double getFinalFrame(){
		return this.finalFrame;
	}

	public int getXRepeats(double across, boolean doTranform90) {
		int xRepMax=1;
		double startAcross,endAcross;
		if(isMaster){
			 startAcross = resultFramexa;
			 endAcross = resultFramexe;
			 if(doTranform90){
				 startAcross = resultFrameya;
				 endAcross = resultFrameye;
			 }
		}else{
			startAcross = getXFramea();
			 endAcross = getXFramee();
			 if(doTranform90){
				 startAcross = getYFramea();
				 endAcross = getYFramee();
			 }
		}
		if (yDrop == 0) {
			// The xlength stored here uses the current repeat count, not the xRepMax returned.
			xlength = getXRep() * imlen + (getXRep() - 1) * getXGap() + startAcross + endAcross;
			// n repeats need n*imlen + (n-1)*gap, so the gap is added back before dividing by
			// imlen+gap. Example: across 500, frames 10+10, gap 5, imlen 100 gives (500-20+5)/105,
			// truncated to 4. Check: 4 repeats need 435, 5 would need 540. If imlen plus gap is 0,
			// the quotient is infinite or NaN and the int cast yields Integer.MAX_VALUE or 0.
			xRepMax = (int) ((across - startAcross - endAcross + getXGap()) /
				(imlen + getXGap()));
		} else {
			//TODO Check imlen exist
			xlength = getXRep() * imlen + getXRep() * getXGap() + startAcross + endAcross;
			// When yDrop is nonzero each repeat carries its own gap, so no gap is added back. With
			// the numbers above: 480/105, truncated to 4.
			xRepMax = (int) ((across - startAcross - endAcross) /
				(imlen + getXGap()));

		}
		return (xRepMax);
	}

	// true if a gap follows the last repeat as well
	public boolean hasLastGap(){
		// A trailing gap is needed when a staggered layout has more than one X repeat, or when the
		// Y mode is SEAMLESS. Pdefault() sets ymode1 to 1, so a fresh Par has no last gap unless
		// it is staggered.
		if ((stagger != 0 && getXRep() > 1) || ymode1 == SEAMLESS){
			return true;
		}else {
			return false;
		}
		}

	/**
	 * The front text height is fixed at 4 regardless of h; only the flag and the orientation are
	 * taken from the arguments.
	 */
	public void setFrontText(boolean b, double h, int mftOrientation){
	    this.mergeFrontText=b;
      this.fontH = 4; // fixed font size in mm, h is not used
      this.mftOrientation = mftOrientation;
    }
    
    /**
     * height reserved for the merged front text
     * @return 0 if no front text is merged or the patcher tag has its own front text, else font height plus gap
     */
    public double getMergeFrontTextHeight(){
      double res = 0;
      boolean hasNativeFrontText=false;
      if(pto!=null)
        hasNativeFrontText = pto.frontText;
      // The height stays 0 when the patcher tag already has its own front text, so text space is
      // not reserved twice.
      if(mergeFrontText && !hasNativeFrontText)
        res = fontH+EnvironmentObject.MFT_GAP;
      return res;
    }
    /**
     * Vertical Frame
     * represents the raw gap from the normal frame without a possible space for the addition of front text
     */
    public double getRawYFramea(){return this.YFramea;};
    /**
     * Horizontal Frame
     * represents the raw gap from the normal frame without a possible space for the addition of front text
     */
    public double getRawXFramea(){return this.XFramea;};

    /**
     * the frame at the Y start, enlarged to the merged front text height where the text is placed there
     */
    public double getYFramea()
    {
      double ft=this.YFramea;
      // The merged front text height is a lower bound for the frame, never a reduction.
      // Orientations below 3 place the text at the Y start when not rotated and at the X start
      // when rotated. Orientations 3 and above place it at the X start when not rotated and at the
      // Y end when rotated. The X end frame is never enlarged.
      if(mftOrientation<3){
        if(!getRotateFlag() && ft<getMergeFrontTextHeight())
          ft=getMergeFrontTextHeight();
      }
      return ft;
    }
    

    public double getXFramea()
    {
      double ft=this.XFramea;
      if(mftOrientation<3){
        if(getRotateFlag() && ft<getMergeFrontTextHeight())
          ft=getMergeFrontTextHeight();
      }else{
        if(!getRotateFlag() && ft<getMergeFrontTextHeight())
          ft=getMergeFrontTextHeight();
      }
      return ft;
    }
    public void setYFramea(double dist){
    	this.YFramea=dist;
    }
    public double getYFramee()
    {
      double ft=this.YFramee;
      if(mftOrientation>=3){
        if(getRotateFlag() && ft<getMergeFrontTextHeight())
          ft=getMergeFrontTextHeight();
      }
      return ft;
    }
    public double getXFramee(){
    	return this.XFramee;
    }
    public void setYFramee(double dist){
    	this.YFramee=dist;
    }
    public void setXFramea(double dist){
    	this.XFramea=dist;
    }
    public void setXFramee(double dist){
    	this.XFramee=dist;
    }

    public double getKBLR()
    {
    	return kb_fglr;
    }
    public double getKBTB()
    {
    	return kb_fgtb;
    }
    public void setKBLR(double v){
    	this.kb_fglr=v;
    }
    public void setKBTB(double v ){
    	this.kb_fgtb=v;
    }
    /**
     * True when any line count is HD. A null or empty array gives false.
     */
    public boolean isHDFlexo(){
    	boolean hd = false;
    	if(lcs!=null){
	    	for(int n=0;n<lcs.length;n++)
	    		hd|=lcs[n].isHDFlexo();
    	}
    	return	hd;
    }
}
