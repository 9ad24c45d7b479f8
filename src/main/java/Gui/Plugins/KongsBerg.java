/*
 * Turns a job's positioned images into a plate-cut control file and builds the reserve-strip
 * bitmaps with register marks. writePositionControlFile fixes an origin and feeds each ungrouped
 * image box, split into step-and-repeat cells where possible, to MergeACM through initPoints.
 * MergeACM's cut objects then pass to VDToAcm for writing. On the reserve side, setReserveFiles
 * calls doReserveFile, which uses buildMark, generateRegMark and generateLenFromText to write
 * ".bitblt.sav" control files and run them through NilsC. doReserveFile refills the shared zero
 * and offsetVector arrays, and setReserveFiles copies them straight after each call. Failures are
 * reported by setting the error field.
 */
package Gui.Plugins;

import Gui.AutoLoad;
import Gui.DispMethods;
import Gui.DisplayRules;
import Gui.EnvironmentObject;
import Gui.JobObject;
import Gui.LenFont;
import Gui.Par;
import Gui.io.CalcObject;
import Gui.io.UpdateInterface;

import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;
import Tools.LenHead;
import Tools.Line;
import Tools.LogFile;
import Tools.NilsC;
import Tools.Utils;

import java.awt.Point;
import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * One instance carries mutable state across calls (error, zero, offsetVector, zx, zy, diagonal,
 * bevelKnife), so results of one method are read back by another on the same instance.
 */
public class KongsBerg {

  final String COMMENT = "%%C ";
  final String MESSAGE = "%%M ";
  final String INCREMENT = "%INCM";
  final String INCREMENTI = "%INCI";
  final String ABSOLUTE = "M37";
  final String LINE = "G1";
  final String X = "X";
  final String Y = "Y";
  final String I = "I";
  final String J = "J";

  final String PENDOWN = "D1";
  final String PENUP = "D2";
  final String DRILL = "D3";
  final String END = "M0";
  final String PEN = "P";
  final String ROTATE = "R";
  final String HEIGHT = "H";
  final static String TEXT = "T";

  final String GO = "G1";
  final String ARC  = "G2";
  final String ARCN = "G3";

  final String LINENUMBER = "N";
  final String STATE = "D";
  final String LINESTYLE = "G";
  final String MAKRO = "M";
  final String MAT = "%MAT";
  // single letters of LINENUMBER, STATE, PEN, LINESTYLE, MAKRO, ROTATE, HEIGHT, TEXT, INCREMENT
  final String N = "N";
  final String D = "D";
  final String P = "P";
  final String G = "G";
  final String M = "M";
  final String R = "R";
  final String H = "H";
  final String T = "T";
  final String INCM = "%INCM";
  
  boolean utf = false;

  /**
   * Error codes held in error; the reserve methods set one of these just before returning null or
   * throwing, and doReserveFile resets it to NOERROR on entry.
   */
  final int NOERROR = 0;
  final int NOREGISTERMARK=1;
  final int NOLABEL=2;
  final int NORESULT=3;
  final int TOOSMALL=4;
  final int NOCONTROL=5;
  final int NOROTATE=6;

  public final boolean doOld = false;

  /**
   * Values for mark_orientation: CENTERED puts marks and zero points at mark centres, TOPLEFT
   * places them against area edges in doReserveFile and shifts the number inside the mark in
   * generateRegMark.
   */
  public final int CENTERED = 0;
  public final int TOPLEFT = 1;

  public final int DRILLOBJECT=-10;
  public final static int PLOTLINEOBJECT=-20;
  public final static int REGLINEOBJECT=-30;

  /**
   * Starts as TOPLEFT, but the two-argument constructor switches it to CENTERED whenever useRDBll
   * is true.
   */
  public int mark_orientation = TOPLEFT;
  /**
   * When true, initPoints ignores any supplied zero point and uses the job bounds corner shifted
   * by the first image's final frame as origin.
   */
  public boolean useRDBll = true;
  public final boolean doFilter = true;


    UpdateInterface ui;
    public boolean debug = false;
    /**
     * Origin coordinates set by initPoints from the chosen bottom-left point, copied into MergeACM
     * and passed to the debug view.
     */
    public double zx;
    public double zy;
    /**
     * Two reference points: initPoints stores the caller's array here, while doReserveFile
     * replaces it with freshly computed mark points that setReserveFiles copies into the
     * CalcObject.
     */
    public DPoint[] zero = null;
    public DPoint[] offsetVector = null;

    public int error = NOERROR;
    /**
     * Default arc direction; writePositionControlFile inverts it when either mirror flag is set.
     */
    public boolean CCWDEF = true;
    public double borderGap = 1.0;
    EnvironmentObject evo;
    
    /**
     * Set by initPoints to true when the job's knifeType is greater than 0.
     */
    public boolean bevelKnife = false;
    /**
     * Corner passed to writePositionControlFile, or null when that corner was rejected; forwarded
     * to MergeACM and VDToAcm.
     */
    DPoint diagonal = null;

 /**
  * Leaves evo and ui null; every method except getLine and the printLines helpers reads evo, so
  * callers needing them use the two-argument constructor.
  */
 public KongsBerg() {
   
 }

 public KongsBerg(EnvironmentObject evo, UpdateInterface ui) {
   this.evo = evo;
   this.ui = ui;
   // Debug output follows the environment's xlDebug property at construction time.
   debug = evo.dProp.xlDebug;
   // Because useRDBll is initialised true, this always ends with CENTERED marks.
   if (useRDBll) {mark_orientation = CENTERED;}
 }

  /**
   * Returns true on every path: when no image is positioned nothing is written, and a failed
   * conversion only adds a log line. MergeACM must be initialised before initPoints adds image
   * objects to it, and the objects are translated into VDToAcm parameters only after VDToAcm.init.
   */
  public boolean writePositionControlFile(String pathfile, JobObject jobO,
      DPoint [] zero, DPoint[] offsetV, LogFile log, DPoint corner, double inc, 
      int tolerance) {
     boolean flg = false;
     // Mirroring in X or Y reverses the traversal direction, so ccw becomes the opposite of
     // CCWDEF.
     boolean ccw = CCWDEF;
     boolean mirr = evo.def.kong_mirrorX | evo.def.kong_mirrorY;
     if (mirr) ccw = !CCWDEF;
     // OR-accumulates isPositioned over all images; one positioned image is enough to continue.
     for (int z=0;z<jobO.NumberOfImages;z++) flg |= jobO.p[z].isPositioned();
     if (!flg) return true;
     // Read before checkMixMode may replace jobO, so the premount state reflects the job as passed
     // in.
     boolean premountChildren = jobO.isPChildPositioned(-1);
     jobO = AutoLoad.checkMixMode(jobO);
     DBox bounds = DispMethods.findJobBounds(jobO, evo);
     // The corner is dropped when both coordinates are at most zero or either is negative: (0,5)
     // is kept, (0,0) and (-1,5) become null.
     if (((corner.x <= 0.0) && (corner.y <= 0.0)) || ((corner.x < 0.0) | (corner.y < 0.0))) corner = null;
     OldAcmOutput oao = null;
     diagonal = corner;
     // The origin in MergeACM is still unset here; initPoints later writes zx and zy into it.
     MergeACM macm = new MergeACM(evo, jobO, inc, zero, ccw, diagonal, debug);
     macm.init(bounds, offsetV);
     Vector coord = initPoints(jobO, inc, zero, evo.def.left_reserve, evo.def.kt_orientation, 
                               bounds, macm, oao);
     String path = Converter.getPath(pathfile);
     if (oao != null) oao.doIt(jobO, bounds, coord, path+"old.acm", premountChildren, ccw, true, mirr, zero);
     VDToAcm vdm = new VDToAcm(); 
     DBox bnd = DispMethods.findJobBounds(jobO, evo);
     // The bounding box handed to VDToAcm is recomputed from the job after initPoints, which
     // called recalculateSize on it.
     vdm.boundingBox = new DPoint(bnd.w, bnd.h);
     vdm.premountChildren = premountChildren;
     vdm.kong_mirrorX = evo.def.kong_mirrorX;
     vdm.kong_rotate = evo.def.kong_rotate;
     vdm.knife = jobO.knifeType;
     vdm.ccw = ccw;
     vdm.diag = diagonal;
     vdm.xlSafeFrame = evo.dProp.xlSafeFrame;
     vdm.textscale = 1.0;
     boolean singleACMfiles = true;
     // Font index 1 is used when simpleEps is set, otherwise 0.
     int font = evo.def.simpleEps ? 1 : 0;
     vdm.init(evo, font, null, pathfile, singleACMfiles, evo.dProp.xlIncrement, false, false, debug);
     // Cut objects collected by initPoints are turned into VDToAcm parameters, then written with
     // the mirror flag.
     Vector cuts = macm.getAllCutObjects();
     macm.translatePars(vdm, cuts);
     macm.outPutObjects(mirr);
     macm.vplo.setPlateThickness(jobO.plate_t);
     boolean optimize = true;
     if (debug) ui.setKongDebugInfo(macm.vplo.getTool(), inc, zx, zy);
     // convertForPlateCut returning true signals failure; it is logged but does not change this
     // method's result.
     if (vdm.convertForPlateCut(macm.vplo, optimize, premountChildren)) evo.log.writeLog("Can not save the ACM-plot control file! "+pathfile);
     return true;
   }

     

   /**
    * Among positioned images that are masters or ungrouped, picks the reference point nearest the
    * origin by squared distance. Masters use group_x/group_y, others x_plate_pos/ystart. Example:
    * (10,0) gives 100 and (3,4) gives 25, so (3,4) wins. The strict comparison keeps the earlier
    * image on ties. Returns null when no image qualifies.
    */
   private DPoint findLeftBottomImage(JobObject jobO) {
     double zero_x = 0.0;
     double zero_y = 0.0;
     int found = -1;
     double minRadius = 1.0e10;
     double radius = 0;
     for (int z=0;z<jobO.NumberOfImages;z++) {
       if (jobO.p[z].isPositioned() & (jobO.p[z].isMaster | (jobO.p[z].group < 0))) {
         double xpos;
         double ypos;
         if (!jobO.p[z].isMaster) {
           xpos = jobO.p[z].x_plate_pos;
           ypos = jobO.p[z].ystart;
         }
         else {
           xpos = jobO.p[z].group_x;
           ypos = jobO.p[z].group_y;
         }
         radius = xpos*xpos + ypos*ypos;
         if (radius < minRadius) {
           minRadius=radius; found=z; zero_x=xpos; zero_y=ypos;
         }
       }
     }
     DPoint dp = null;
     if (found >= 0) {dp = new DPoint(zero_x, zero_y);}
     return dp;
   }



   /**
    * Fixes the origin, then adds one MergeACM object per cell of each ungrouped positioned image,
    * in the order from sortImageObjects. Returns null without touching MergeACM when no origin can
    * be found.
    */
   private Vector initPoints(JobObject jobO, double inc, DPoint[]zero, double left_reserve, int orientation,
                             DBox bounds, MergeACM macm, OldAcmOutput oao) {
     this.zero = zero;
     bevelKnife = jobO.knifeType > 0;
     DPoint botLeft = null;
     // A caller-supplied zero[0] takes precedence over searching the images.
     if ((zero != null) && (zero[0] != null)) botLeft = zero[0];
     else botLeft = findLeftBottomImage(jobO);
     boolean mirr = evo.def.kong_mirrorX | evo.def.kong_mirrorY;
     if (useRDBll) {
       double kblr = 0.0;
       double kbtb = 0.0;
       double finalFrame = 0.0;
       // Values are read from the first image only; any exception leaves them at 0.0, so the
       // origin falls back to the bare bounds corner.
       try {
         if (jobO.NumberOfImages > 0) {
           kblr = jobO.p[0].getKBLR();
           kbtb = jobO.p[0].getKBTB();
           finalFrame = jobO.p[0].getFinalFrame();
         }
       }
       catch (Exception e) {}
       botLeft = new DPoint(bounds.x + finalFrame, bounds.y + finalFrame);
     }
     if (botLeft == null) return null;
     zx = botLeft.getX();
     zy = botLeft.getY();
     macm.zx = zx;
     macm.zy = zy;
     Vector v = new Vector();
     DPoint fontMetric = new DPoint(evo.def.textWidth, evo.def.textHeight);
     DisplayRules dr = new DisplayRules(null, evo, ui);
     // Image sizes are recalculated before effective boxes are taken, so the boxes reflect current
     // dimensions.
     ui.recalculateSize(jobO);
     int imgsIndex[] = sortImageObjects(jobO);

     for (int z=0;z<imgsIndex.length;z++) {
       Par p = jobO.p[imgsIndex[z]];
       Vector vv = new Vector();
       // The condition reduces to positioned, not a master, and group < 0: only ungrouped images
       // produce output here.
       if (p.isPositioned() & (p.isMaster | (p.group < 0)) && !p.isMaster) {
         DBox box;
         // Mirrored output takes the box for knife type 0, ignoring the bevel knife.
         if (!mirr) box = dr.getEffectiveImageBox(p, jobO.knifeType);
         else box = dr.getEffectiveImageBox(p, 0);

         // Shrinks the box by the final frame on every side: x 0, w 100 with frame 2 becomes x 2,
         // w 96.
         box.x += p.getFinalFrame();
         box.y += p.getFinalFrame();
         box.w -= 2 * p.getFinalFrame();
         box.h -= 2 * p.getFinalFrame();
         // For a 90-degree transform the box takes the old height as width and the image's xlength
         // as height.
         if (jobO.doTranform90) {
           box.w = box.h;
           box.h = p.xlength;
         }
         // Step-and-repeat splitting is used only with no stagger, no yDrop and more than one
         // repeat in X or Y.
         boolean canRep = (p.getStagger() == 0.0) & (p.yDrop == 0.0);
         boolean doStepRepeat = canRep && (p.getXRep() > 1 || p.getYRep() > 1);
         // With a bevel knife the user gets a message, and the image falls through to the
         // single-object branch below.
         if (doStepRepeat && jobO.knifeType > 0) {
           String txt[] = new String[2];
           txt[0] = evo.blang.getMessage(530);
           new Utils(null).setGOptionPane(evo.glf, evo.blang.getText(137), txt, 0);
         }
         if (doStepRepeat && jobO.knifeType == 0) {
           double rx = 0.0;
           double w=0.0; double h=0.0;
           double imw = p.getClipWidth();
           double imh = p.getClipHeight();
           int cnt = 0;
           // Each column spans the clip width plus its frame share: leading frame plus half gap
           // first, half gap plus trailing frame last, a full gap in between. framex is the
           // image's offset inside the cell. Example: 3 columns, framea 5, gap 4, framee 6, width
           // 50 give widths 57, 54, 58 at rx 0, 57, 111, with framex 5, 2, 2.
           for (int xr = 0; xr < p.getXRep(); xr++) {
             double ry = 0.0;
             double framex;
             if (p.getXRep() == 1) {
               w = p.getXFramea()+p.getXFramee();
               framex = p.getXFramea();
             }
             else if (xr == 0) {w = p.getXFramea() + p.getXGap() / 2.0; framex = p.getXFramea();}
             else if (xr == p.getXRep() - 1) {w = p.getXGap() / 2.0 + p.getXFramee(); framex = p.getXGap()/2.0;}
             else {w = p.getXGap(); framex = p.getXGap()/2.0;}
             w += imw;
             // Rows follow the same share rule using the Y frames and gap; ry restarts at 0 for
             // each column.
             for (int yr = 0; yr < p.getYRep(); yr++) {
               double framey;
               if (p.getYRep() == 1) {
                 h = p.getYFramea()+p.getYFramee();
                 framey = p.getYFramea();
               }
               else if (yr == 0) {h = p.getYFramea() + p.getYGap() / 2.0; framey = p.getYFramea();}
               else if (yr == p.getYRep() - 1) {h = p.getYGap() / 2.0 + p.getYFramee(); framey = p.getYGap()/2.0;}
               else {h = p.getYGap(); framey = p.getYGap()/2.0;}
               h += imh;
               DBox rBox = new DBox(box.x + rx, box.y + ry, w, h);
               if (oao != null) vv = oao.addObject(inc, v, p, z, rBox, new DPoint(framex, framey), fontMetric, bounds, orientation, cnt, jobO.knifeType);
               macm.addImageObject(p, bounds, z, rBox, new DPoint(framex, framey), orientation, cnt, jobO.knifeType);
               ry += h;
               // Cells are numbered column by column, so cnt is the running cell index passed to
               // MergeACM.
               cnt++;
             }
             rx +=  w;
           }
         }
         else {
           // An unsplit image uses only its leading X and Y frames as the image offset.
           DPoint frame = new DPoint(p.getXFramea(), p.getYFramea());
           if (oao != null) vv = oao.addObject(inc, v, p, z, box, frame, fontMetric, bounds, orientation, 0, jobO.knifeType);
           macm.addImageObject(p, bounds, z, box, frame, orientation, 0, jobO.knifeType);
         }
         if (vv != null) v = vv;
       }
     }
     return v;
   }

  /**
   * Without xlOptimize, every index is returned in job order, unpositioned ones included. With it,
   * unpositioned images are pre-marked as dealt and findNextPlotImage is asked once per image.
   * Indices stop being added once it returns -1, so the array can be shorter than NumberOfImages.
   */
  private int[] sortImageObjects(JobObject jobO) {
    int dealt[] = new int[jobO.NumberOfImages];
    Vector res = new Vector();
    for (int n = 0; n < jobO.NumberOfImages; n++) {
      dealt[n] = jobO.p[n].isPositioned() ? 0 : 1;
      if (!evo.def.xlOptimize) res.addElement(new Integer(n));
    }
    if (evo.def.xlOptimize) {
      for (int n=0;n<jobO.NumberOfImages;n++) {
        int index = findNextPlotImage(jobO.NumberOfImages, jobO.p, dealt);
        if (index >= 0) {
          dealt[index] = 1;
          res.addElement(new Integer(index));
        }
      }
    }
    int imgsIndex[] = new int[res.size()];
    for (int n=0;n<res.size();n++) imgsIndex[n] = ((Integer)res.elementAt(n)).intValue();
    return imgsIndex;
  }

  /**
   * A candidate becomes the result only when its x is at most every x seen so far and its y at
   * most the best y recorded. bestXPos is lowered even when the y test fails. Example: (5,10) then
   * (3,20) leaves the first image found, with bestXPos 3. Ties favour the later index because of
   * the <= tests.
   */
  private int findNextPlotImage(int amount, Par[] p, int dealt[]) {
    int found = -1;
    double bestXPos = 1.0e10;
    double bestYPos = 1.0e10;
    for (int z=0;z<amount;z++) {
      if ((dealt[z] == 0) && p[z].isPositioned() & (p[z].isMaster | (p[z].group < 0))) {
         double xpos;
         double ypos;
         if (!p[z].isMaster) {
           xpos = p[z].x_plate_pos;
           ypos = p[z].ystart;
         }
         else {
           xpos = p[z].group_x;
           ypos = p[z].group_y;
         }
         if (xpos <= bestXPos) {
           bestXPos = xpos;
           if (ypos <= bestYPos) {
             bestYPos = ypos;
             found=z;
           }
         }
       }
    }
    return found;
  }

  /**
   * Debug dump of every Line with its object number.
   */
  private void printLines(Vector lines) {
    System.out.println("--------- Lines, "+lines.size()+" elements --------- ");
    for (int n=0;n<lines.size();n++) {
      Line l = (Line) lines.elementAt(n);
      System.out.println("n="+n+" "+l+" obj="+l.objectNr);
    }
    System.out.println("-----------------------------------------------------------");
  }

  /**
   * Prints a window of w lines each side of index, clamped to the vector: index 2, w 5, size 4
   * prints 0 to 3.
   */
  private void printLines(Vector lines, int index, int w) {
    int s = index-w; if (s < 0) s=0;
    int e = index + w; if (e >= lines.size()) e = lines.size()-1;
    for (int n=s;n<=e;n++) {
      Line l = (Line) lines.elementAt(n);
      System.out.println("n="+n+" "+l+" obj="+l.objectNr);
    }
    System.out.println("-----------------------------------------------------------");
  }

  /**
   * Converts text to a label file through LenFont. When rot is set, the result is rotated by 90
   * degrees into a ".rot" file, which then replaces the original by delete and rename. A result
   * string starting with "!" or a failed rename sets NOROTATE and returns null.
   */
  private String generateLenFromText(LenFont lf, String text, String userPath, boolean rot) {
    String labelfile = null;
    lf.setMonospacedStyle(evo.dProp.monospaced);
    if (!lf.convertText(text, userPath)) {
      System.out.println("KongsBerg.generateLenFromText(): Can not generate the Label-lenfile"+lf.getOutFile());
      error = NOLABEL;
      labelfile=null;
    }
    else labelfile=lf.getOutFile();
    if (rot && labelfile != null) {
      String rt = null;
      String rot_name = labelfile+".rot";
      rt = new NilsC(null).cscj("rotate ", "-a90 -i"+labelfile+" -o"+rot_name);
      if (rt.startsWith("!")) {error = NOROTATE; labelfile=null;}
      else {
        File fil = new File(labelfile);
        if (!fil.delete()) System.out.println("KB.generateLenFromText() cannot remove temporary file:"+labelfile);
        fil = new File(rot_name);
        if (!fil.renameTo(new File(labelfile))) {error = NOROTATE; labelfile=null;}
      }
    }

    // Monospaced style is forced back to true on exit, whatever the environment setting used
    // above.
    lf.setMonospacedStyle(true);
    return labelfile;
  }


   /**
    * Builds one numbered mark file reserve_<no>.len in userPath by XOR-combining the library mark
    * and a rendered number through a bitblt control file in home. Each failure sets error and
    * throws, leaving the caller to catch it.
    */
   private String generateRegMark(LenFont lf, String userPath, int no, String lab, String home, String libtop,
                                  double min_res, boolean secondArea) throws Exception {
     System.out.println("generateRegMark() no="+no+" lab="+lab);
     String regmark = evo.def.usedReg;
     // Plain concatenation, so libtop must already end with a separator.
     String mark = libtop+regmark;
     LenHead lh = new LenHead(mark, null);
     if (lh.getError()) {
       System.out.println("generateRegMark() Can not read headder from "+ mark);
       error = NOREGISTERMARK; throw new Exception("NOREGISTERMARK Exception");
     }
     DBox mark_size = new DBox(0.0, 0.0, lh.getXsize(), lh.getYsize());

     String numberfile = generateLenFromText(lf, lab, userPath, false);
     lh = new LenHead(numberfile, null);
     if (lh.getError()) {
       System.out.println("generateRegMark() Can not read headder from "+ numberfile);
       error = NORESULT; throw new Exception("NORESULT Exception");
     }
     DBox number_size = new DBox(0.0, 0.0, lh.getXsize(), lh.getYsize());

     String controlfile = home;
     if (!controlfile.endsWith(File.separator)) controlfile+=File.separator;
     controlfile += ".bitblt.sav";
     File fdes = new File(controlfile);

     String outname = userPath;
     if (!outname.endsWith(File.separator)) outname+=File.separator;
     outname+="reserve_"+no+".len";
     DPoint off = new DPoint(0.0, 0.0);
     // For TOPLEFT the number is pushed into the mark's far corner. Example: mark 20x20, number
     // 6x8, no 2 gives offset (14,12); no 1 only x, no 3 only y, no 4 stays at (0,0).
     if (mark_orientation == CENTERED) {off.x=0.0; off.y=0.0;}
     else {
       if ((no==2) || (no==3)) off.y = mark_size.h-number_size.h;
       if ((no==1) || (no==2)) off.x = mark_size.w-number_size.w;
     }

     try {
       boolean mutf = true;
       PrintWriter prs = EnvironmentObject.getPrintWriter(fdes, mutf);
       prs.println("# ----------- Kongsberg reserve Control file for bitblt:");
       String mir="";
       // Mark number selects the mirroring: 1 none, 2 Y, 3 XY, 4 X; other values write no mirror
       // line.
       switch (no) {
         case 1: mir=""; break;
         case 2: mir="Y"; break;
         case 3: mir="XY"; break;
         case 4: mir="X"; break;
       }
       if (mir.length() > 0) {
         prs.println("mirror="+mir);
       }
       prs.println("\""+mark+"\"");

       prs.println("offset="+off.x+":"+off.y);
       prs.println("rop=xor");
       // Centered marks scale the number by half in both directions.
       if (mark_orientation == CENTERED) {prs.println("zoom=0.5:0.5");}
       prs.println("\""+numberfile+"\"");
       prs.println("==");
       prs.println("pos=0.0:0.0");
       prs.println("size="+mark_size.w+":"+mark_size.h);
       // Resolution is the reciprocal of min_res: 0.05 gives 20.
       prs.println("res="+(1.0/min_res)+":"+(1.0/min_res));
       prs.println("\""+outname+"\"");
       prs.close();
     }
     catch (Exception e) {
       System.out.println("generateRegMark() "+e);
       error = NOCONTROL; throw new Exception("NOCONTROL Exception");
     }
     String rt = null;
     rt = new NilsC(null).cscj("bitblt ", "-f "+controlfile);
     File fil = new File(numberfile);
     // The number file is deleted before the bitblt result is checked, so it is gone on failure as
     // well.
     if (!fil.delete()) System.out.println("generateRegMark() cannot remove temporary file:"+numberfile);
     if (rt.startsWith("!")) {
       System.out.println("generateRegMark() bitblt error !");
       error = NORESULT; throw new Exception("NORESULT Exception");
     }
     return outname;
   }

  /**
   * Fills the reserve object for this batch, or for slot 0 when batch is negative. With 3 stripes,
   * index 0 is first, 2 is last and 1 is centre; with one stripe, index 0 is both first and last.
   */
  public CalcObject setReserveFiles(CalcObject co, LenFont lf, double min_res, String libtop,
                                    String jobname, JobObject jobO, String home) {
    System.out.println("setReserveFiles() batchNo="+co.batch+" numberOfStripes="+co.numberOfStripes);
    int index = 0;
    if (co.batch >= 0) index = co.batch;
    co.kro[index] = new KongsbergReserveObject();
    co.kro[index].vertical = evo.def.Vertical_Alignment;
    co.kro[index].firstSide = (index == 0) ? true : false;
    co.kro[index].lastSide = (index == co.numberOfStripes-1) ? true : false;
    co.kro[index].centerSide = ((index > 0) && (index < (co.numberOfStripes-1))) ? true : false;

    boolean landscape = evo.def.kong_rotate;
    // For vertical strips the first stripe gets the first area file, and the last gets a second
    // one when bothSides is set.
    if (co.kro[index].vertical) {
      if (co.kro[index].firstSide) {
        co.kro[index].reserveFileName1 = doReserveFile(lf, landscape, co.kro[index].vertical, min_res, libtop, jobname, jobO, home, false, co.jobBounds);
        LenHead lh = new LenHead(co.kro[index].reserveFileName1, null);
        if (lh.getError()) {
          System.out.println("Kongsberg.setReserveFiles(): Can not read headder from "+ co.kro[index].reserveFileName1);
          co.kro[index].reserveFileName1 = null;
        }
        co.kro[index].reserveBounds1 = new DBox(0.0, 0.0, lh.getXsize(), lh.getYsize());
        // zero and offsetVector hold what the doReserveFile call above just computed; they are
        // copied before any second call refills them.
        co.kb_start = zero[0];
        co.kb_end = zero[1];
        co.kb_offV1 = offsetVector[0];
        co.kb_offV2 = offsetVector[1];
      }
      if (co.kro[index].lastSide && evo.def.bothSides) {
        co.kro[index].reserveFileName2 = doReserveFile(lf, landscape, co.kro[index].vertical, min_res, libtop, jobname, jobO, home, true, co.jobBounds);
        LenHead lh = new LenHead(co.kro[index].reserveFileName2, null);
        if (lh.getError()) {
          System.out.println("Kongsberg.setReserveFiles(): Can not read headder from "+ co.kro[index].reserveFileName2);
          co.kro[index].reserveFileName2 = null;
        }
        co.kro[index].reserveBounds2 = new DBox(0.0, 0.0, lh.getXsize(), lh.getYsize());
      }
    }
    else {
      // Horizontal strips are built once on stripe 0; later stripes share its files and bounds.
      if (index == 0) {
        co.kro[index].reserveFileName1 = doReserveFile(lf, landscape, co.kro[index].vertical, min_res, libtop, jobname, jobO, home, false, co.jobBounds);
        LenHead lh = new LenHead(co.kro[index].reserveFileName1, null);
        if (lh.getError()) {
          System.out.println("Kongsberg.setReserveFiles(): Can not read headder from "+ co.kro[index].reserveFileName1);
          co.kro[index].reserveFileName1 = null;
        }
        co.kro[index].reserveBounds1 = new DBox(0.0, 0.0, lh.getXsize(), lh.getYsize());
        co.kb_start = zero[0];
        co.kb_end = zero[1];
        co.kb_offV1 = offsetVector[0];
        co.kb_offV2 = offsetVector[1];
        if (evo.def.bothSides) {
          co.kro[index].reserveFileName2 = doReserveFile(lf, landscape, co.kro[index].vertical, min_res, libtop, jobname, jobO, home, true, co.jobBounds);
          lh = new LenHead(co.kro[index].reserveFileName2, null);
          if (lh.getError()) {
            System.out.println("Kongsberg.setReserveFiles(): Can not read headder from "+ co.kro[index].reserveFileName2);
            co.kro[index].reserveFileName2 = null;
          }
          co.kro[index].reserveBounds2 = new DBox(0.0, 0.0, lh.getXsize(), lh.getYsize());
        }
        else co.kro[index].reserveFileName2 = null;
      }
      else {
        co.kro[index].reserveFileName1 = co.kro[0].reserveFileName1;
        co.kro[index].reserveFileName2 = co.kro[0].reserveFileName2;
        co.kro[index].reserveBounds1 = co.kro[0].reserveBounds1;
        co.kro[index].reserveBounds2 = co.kro[0].reserveBounds2;
      }
    }
    System.out.println("Kongsberg.setReserveFiles(): co.kb_offV1="+co.kb_offV1+" co.kb_offV2="+co.kb_offV2);
    return co;
  }


  /**
   * Maps corner number 0 to 3 to a mark orientation 1 to 4 and a printed digit, using tables
   * chosen by vertical, landscape and the mirror flags. Vertical ignores landscape and uses
   * mirrorY. Landscape without mirrorX reuses the portrait-mirrored table and the reverse. Other
   * numbers give orientation 0 and an empty label.
   */
  private String buildMark(boolean landscape, int number, boolean vertical,
                           LenFont lf, String home, String path,
                           double min_res, String libtop, boolean secondArea) {
    String lab = "";
    int orientation = 0;

    if (vertical) {
      if (!evo.def.kong_mirrorY) {
        switch (number) {
          case 0: orientation = 3; lab = "1"; break;
          case 1: orientation = 4; lab = "2"; break;
          case 2: orientation = 1; lab = "4"; break;
          case 3: orientation = 2; lab = "3"; break;
        }
      }
      else {
        switch (number) {
          case 0: orientation = 3; lab = "2"; break;
          case 1: orientation = 4; lab = "1"; break;
          case 2: orientation = 1; lab = "3"; break;
          case 3: orientation = 2; lab = "4"; break;
        }
      }
    }
    else if (!landscape) {
      if (!evo.def.kong_mirrorX) {
        switch (number) {
          case 0: orientation = 1; lab = "1"; break;
          case 1: orientation = 2; lab = "3"; break;
          case 2: orientation = 3; lab = "4"; break;
          case 3: orientation = 4; lab = "2"; break;
        }
      }
      else {
        switch (number) {
          case 0: orientation = 1; lab = "2"; break;
          case 1: orientation = 2; lab = "4"; break;
          case 2: orientation = 3; lab = "3"; break;
          case 3: orientation = 4; lab = "1"; break;
        }
      }
    }
    else if (!evo.def.kong_mirrorX) {
      switch (number) {
        case 0: orientation = 1; lab = "2"; break;
        case 1: orientation = 2; lab = "4"; break;
        case 2: orientation = 3; lab = "3"; break;
        case 3: orientation = 4; lab = "1"; break;
      }
    }
    else {
      switch (number) {
        case 0: orientation = 1; lab = "1"; break;
        case 1: orientation = 2; lab = "3"; break;
        case 2: orientation = 3; lab = "4"; break;
        case 3: orientation = 4; lab = "2"; break;
      }
    }
    try {
      return generateRegMark(lf, path, orientation, lab, home, libtop, min_res, secondArea);
    }
    catch (Exception ex) {ex.printStackTrace(); error = NOREGISTERMARK; return null;}
  }

  final int SOUTHWEST = 1;
  final int NORTHWEST = 2;
  final int NORTHEAST = 3;
  final int SOUTHEAST = 4;

  /**
   * Picks the corner number: vertical uses 0 or 3 for the first mark and 1 or 2 for the other;
   * horizontal uses 0 or 1 and 3 or 2, the second value applying to the second area.
   */
  private String buildMark(boolean landscape, boolean firstMark, boolean vertical, boolean secondArea,
                           LenFont lf, String home, String path, double min_res, String libtop) {
    int no = 0;
    if (vertical) {
      if (firstMark) {
        no = 0; if (secondArea) no=3;
      }
      else {
        no = 1; if (secondArea) no=2;
      }
    }
    else {
      if (firstMark) {
        no = 0; if (secondArea) no=1;
      }
      else {
        no = 3; if (secondArea) no=2;
      }
    }
    return buildMark(landscape, no, vertical, lf, home, path, min_res, libtop, secondArea);
  }



   /**
    * Builds reserve_0.len, or reserve_02nd.len for the second area, with the job label placed only
    * on the first area. Also sets zero to the two mark reference points and offsetVector to the
    * vectors from each point to its matching image corner inside the final frame. Returns null on
    * any failure, with error set.
    */
   public String doReserveFile(LenFont lf, boolean landscape, boolean vertical,
                               double min_res, String libtop, String jobname,
                               JobObject jobO, String home, boolean second, DBox bounds) {


     // Resets the error code and the zero and offset arrays on every call. All are read back by
     // setReserveFiles.
     this.error = NOERROR;
     this.zero = new DPoint[2];
     this.zero[0] = null;
     this.offsetVector = new DPoint[2];
     double finalFrame = 0.0;
     double kblr = 0.0;
     double kbtb = 0.0;
     boolean mirr = evo.def.kong_mirrorX | evo.def.kong_mirrorY;
     
     try {
       if (jobO.NumberOfImages > 0) {
         kblr = jobO.p[0].getKBLR();
         kbtb = jobO.p[0].getKBTB();
         finalFrame = jobO.p[0].getFinalFrame();
       }
     }
     catch (Exception e) {}

     // The font must be initialised before buildMark and generateLenFromText render numbers and
     // labels with it.
     lf.initialiseFont(min_res, 1, -1);
     System.out.println("Kongsberg().doReserveFile vertical="+vertical+" second="+second);

     String mark = buildMark(landscape, true, vertical, second, lf, home, jobO.getCustomPath(), min_res, libtop);
     LenHead lh = new LenHead(mark, null);
     if (lh.getError()) {
       System.out.println("doReserveFile: Can not read headder from "+ mark);
       error = NOREGISTERMARK; return null;
     }
     DBox mark_size = new DBox(0.0, 0.0, lh.getXsize(), lh.getYsize());
     String tmark = buildMark(landscape, false, vertical, second, lf, home, jobO.getCustomPath(), min_res, libtop);
     lh = new LenHead(tmark, null);
     if (lh.getError()) {
       System.out.println("doReserveFile: Can not read headder from "+ tmark);
       error = NOREGISTERMARK; return null;
     }
     DBox tmark_size = new DBox(0.0, 0.0, lh.getXsize(), lh.getYsize());

     DBox image_area = null;
     System.out.println("doReserveFile: bounds="+bounds);
     // Horizontal strips run to the job's X end minus FGAA with height left_reserve; vertical
     // strips have width left_reserve and run to the Y end minus FGAC and the final frame.
     if (!vertical) image_area = new DBox(0.0, 0.0, bounds.getXEnd() - jobO.getFGAA(), jobO.left_reserve);
     else image_area = new DBox(0.0, 0.0, jobO.left_reserve, bounds.getYEnd() - jobO.getFGAC() - finalFrame);
     
     String jobbase = Converter.getBaseName(jobname);
     // The label is rotated only for vertical strips.
     String labelfile = generateLenFromText(lf, jobbase, jobO.getCustomPath(), vertical);
     if (labelfile == null) error = NOLABEL;
     lh = new LenHead(labelfile, null);
     if (lh.getError()) {
       System.out.println("doReserveFile: Can not read headder from "+labelfile);
       error = NORESULT; return null;
     }
     DBox label_size = new DBox(0.0, 0.0, lh.getXsize(), lh.getYsize());

     System.out.println("--------------Test Kongsberg-label files: ------------");
     System.out.println("- mark_size="+mark_size);
     System.out.println("- labelfile="+labelfile);
     System.out.println("- label_size="+label_size);
     System.out.println("- image_area="+image_area);

     String controlfile = home;
     if (!controlfile.endsWith(File.separator)) controlfile+=File.separator;
     controlfile += ".bitblt.sav";
     File fdes = new File(controlfile);

     String outname = jobO.getCustomPath();
     if (!outname.endsWith(File.separator)) outname+=File.separator;
     outname+="reserve_0";
     if (second) outname+="2nd";
     outname+=".len";

     DPoint off = null;
     this.offsetVector = new DPoint[2];
     if (vertical) {
       switch (mark_orientation) {
         // Example: area 30x500, mark 10x10, frame 2 gives off (10,2), zero[0] (15,7), zero[1]
         // (15,495).
         case CENTERED:
           off = new DPoint(image_area.x + (image_area.w - mark_size.w)/2.0, image_area.y + finalFrame);
           zero[0] = new DPoint(image_area.x + image_area.w/2.0, image_area.y + mark_size.h/2.0 + finalFrame);
           zero[1] = new DPoint(zero[0].x, image_area.getYEnd() - mark_size.h/2.0);
           // Under mirroring only the first mark's drawing offset moves by kbtb; the centred zero
           // points stay.
           if (mirr) {
             off.y += kbtb;
           }
           break;
         case TOPLEFT:
           if (!second) off = new DPoint(image_area.x + image_area.w - mark_size.w, image_area.y);
           else off = new DPoint(image_area.x, image_area.y + finalFrame);
           zero[0] = new DPoint(image_area.getXEnd(), image_area.y);
           zero[1] = new DPoint(image_area.getXEnd(), image_area.getYEnd());
           // For TOPLEFT, mirroring moves both zero points inward by kbtb, the first up and the
           // second down.
           if (mirr) {
             off.y += kbtb;
             zero[0].y += kbtb;
             zero[1].y -= kbtb;
           }
           break;
       }
       System.out.println("doReserveFile() bounds="+bounds+" finalFrame="+finalFrame+" getFGAA()="+jobO.getFGAA());
       System.out.println("doReserveFile() zero[0]="+zero[0]+" zero[1]="+zero[1]);
       // The first vector ends at the job's lower-left corner inside the frame; for vertical
       // strips the second ends at the upper-left corner, measured from bounds.getYEnd().
       this.offsetVector[0] = new DPoint(bounds.x + finalFrame - jobO.getFGAA() - zero[0].x,
                                         bounds.y + finalFrame - jobO.getFGAC() - zero[0].y);

       this.offsetVector[1] = new DPoint(bounds.x + finalFrame - jobO.getFGAA()-zero[1].x,
                                         bounds.getYEnd() - finalFrame - jobO.getFGAC() - zero[1].y);
       System.out.println("doReserveFile() offsetVector[0]="+offsetVector[0]+" offsetVector[1]="+offsetVector[1]);
     }
     else {
       switch (mark_orientation) {
         case CENTERED:
           off = new DPoint(image_area.x + finalFrame, image_area.y + (image_area.h - mark_size.h)/2.0);
           // zero[0] y is half the area height; zero[1] shares it and sits one half mark plus
           // frame from the right end.
           zero[0] = new DPoint(image_area.x + mark_size.w/2.0 + finalFrame, image_area.h/2);
           zero[1] = new DPoint(image_area.x + image_area.w - mark_size.w/2.0 - finalFrame, zero[0].y);
           if (mirr) {
             off.x += kblr;
           }
           break;
         case TOPLEFT:
           off = new DPoint(image_area.x + finalFrame, image_area.y + (image_area.h - mark_size.h));
           zero[0] = new DPoint(image_area.x + finalFrame, image_area.h);
           zero[1] = new DPoint(image_area.x + image_area.w - finalFrame, image_area.h);
           if (mirr) {
             off.x += kblr;
             zero[0].x += kblr;
             zero[1].x -= kblr;
           }
           break;
       }

       this.offsetVector[0] = new DPoint(bounds.x + finalFrame - jobO.getFGAA() - zero[0].x,
                                         bounds.y + finalFrame - jobO.getFGAC() - zero[0].y);

       // For horizontal strips the second vector ends at the lower-right corner inside the frame.
       this.offsetVector[1] = new DPoint(bounds.getXEnd() - finalFrame - jobO.getFGAA()-zero[1].x,
                                         bounds.y + finalFrame - jobO.getFGAC() - zero[1].y);

     }

     System.out.println("- off="+off+" zero[0]="+zero[0]+" zero[1]="+zero[1]+" bounds="+bounds);

     System.out.println("controlfile="+controlfile);
     for (int n=0;n<offsetVector.length;n++) {
       System.out.println("offsetVector="+offsetVector[n]);
     }

     try {
       boolean mutf = true;
       PrintWriter prs = null;
       prs = EnvironmentObject.getPrintWriter(fdes, mutf);

       prs.println("# ----------- Kongsberg reserve Control file for bitblt:");
       prs.println("offset="+off.x+":"+off.y);
       prs.println("\""+mark+"\"");

       // The second mark reuses the first offset's other coordinate and moves to the far end:
       // vertical to y = h minus mark height, horizontal to x = w minus mark width minus frame,
       // pulled back by the mirror shift.
       if (vertical) {
         off.y = image_area.h - mark_size.h;
         if (mirr) off.y -= kbtb;
       }
       else {
         off.x = image_area.w - mark_size.w - finalFrame;
         if (mirr) off.x -= kblr;
       }

       prs.println("offset="+off.x+":"+off.y);
       prs.println("\""+tmark+"\"");
       // The label is centred in the reserve area and drawn only on the first area.
       off = new DPoint(image_area.x + (image_area.w - label_size.w)/2.0, image_area.y + (image_area.h - label_size.h)/2.0);
       if (!second) {
         prs.println("offset="+off.x+":"+off.y);
         prs.println("\""+labelfile+"\"");
       }
       prs.println("==");
       prs.println("pos=0.0:0.0");
       // The output canvas is exactly the reserve area at the min_res-derived resolution.
       prs.println("size="+image_area.w+":"+image_area.h);
       prs.println("res="+(1.0/min_res)+":"+(1.0/min_res));
       prs.println("\""+outname+"\"");
       prs.close();
     }
     catch (Exception e) {
       System.out.println("LenFont file: "+e);
       error = NOCONTROL; return null;
     }
     String rt = null;
     rt = new NilsC(null).cscj("bitblt ", "-f "+controlfile);
     // On a bitblt failure the method returns before the temporary files below are removed.
     if (rt.startsWith("!")) {error = NORESULT; return null;}
     File fil = new File(labelfile);
     if (!fil.delete()) System.out.println("doReserveFile cannot remove temporary file:"+labelfile);
     // the first mark file is kept, only the second one is removed
     fil = new File(mark);
     fil = new File(tmark);
     if (!fil.delete()) System.out.println("doReserveFile cannot remove temporary file:"+tmark);
     return outname;
   }

  /**
   * Wraps the Line constructor with the same arguments.
   */
  public Line getLine(Point start, int w, int h, int down, int pen) {return new Line(start, w, h, down, pen);}

}
