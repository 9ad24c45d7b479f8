/*
 * Holds the shared runtime state of the GUI: system paths, properties, user defaults, language,
 * fonts, the device list, machine capabilities, licence flags and beam tables, mostly as public
 * fields that other code reads and writes directly. After construction, init() must run once to
 * fill paths, properties, defaults, language, plate and device data; most other methods read def,
 * dProp, blang or log and fail if init did not complete. The other methods derive values from that
 * state. They pick beam counts and beam tables by resolution, the maximum drum speed from a drum
 * entry, and plate and circumference lists. They turn staggered-cut and CAD data into
 * VirtualPlotDevice tool data, optionally written out as ACM files, list workflow templates and
 * format values in the user's unit. Merge connections live in a list created by clearConnections
 * and selected through cdiIndex.
 */
package Gui;

import Com.DrumEntry;

import Gui.Models.DeviceObject;
import Gui.Models.WFTemplate;
import Gui.Models.XLTemplate;
import Gui.Plugins.AcmToVD;
import Gui.Plugins.VDToAcm;
import Gui.Plugins.VLine;
import Gui.Plugins.VirtualPlotDevice;
import Gui.com.MergeConnection;

import Motor.Jobs;

import Tools.CADTagObject;
import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;
import Tools.GLF;
import Tools.GStaggerCutObject;
import Tools.GetSystemPath;
import Tools.LogFile;
import Tools.NetTbl;
import Tools.PatcherTagObject;
import Tools.Quality;
import Tools.ReadText;
import Tools.SPoint;
import Tools.TransformationObject;
import Tools.Utils;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

public class EnvironmentObject {

  public static final String CHARSET="UTF-8";
  /**
   * Passed instead of CHARSET when a caller asks for non-UTF handling; only the reader helpers
   * hand it on, to Utils.identifyCharset.
   */
  public static final String CHARSET_ASCII=null;
		  
  /**
   * Layer and tool type codes; TOOLDATA and TOOLBOUNDS share the value 9, and STAGGEREDCUT is the
   * type given to every line rebuilt by the optimize methods below.
   */
  public int JOBBOUNDS       = 1;
  public int PATCHBOUNDS     = 2;
  public int OUTERPATCHBOUNDS= 3;
  public int PATCHNAME       = 4;
  public int REGISTERMARKTEXT= 5;
  public static int REGISTERMARK = 6;
  public static int VGRIPPER     = 7;
  public int JOBNAMELABEL    = 8;
  public int TOOLDATA        = 9;
  public int TOOLBOUNDS      = 9;
  public static int STAGGEREDCUT = 10;
  public int IMAGEBOUNDS     = 11;
  public int XLTEXT          = 12;
  public int DRILLTOOL       = 13;
  public static int  PREMOUNTHOLES = 14;
  public static int REGFRONTLINES = 15;
  public static int PREMOUNTBEVELCUT = 16;
  public int MAXPENS         = 17;
  
  public static double MFT_GAP = 1.0;

  public int freeTPLIdentifierMethod = 1;

  public final String DEFAULTFILE = "GrapholasDefaultSaveFile_876hdfss.cdi";

  public String[] wfs = null;

  public boolean serverTalksUtf = false;
  
  public boolean invertEngraving = false;

  public Properties    dProp;
  public Language      blang;
  public Deflts        def = null;
  public PremountLayer pml = null;

  public GetSystemPath gsp;
  public GLF glf;
  public LogFile log;
  public LogFile wklog;
  public String logdir;
  public LenFont lenf;
  public String suite;
  public int suiteNo = -1;
  public Vector drives;
  public String UiData = null;

  public String SystemPath = null;
  public String ClassPath = null;
  public String GrapholasTop = null;
  public String Home = null;
  public String User = null;
  public String Host = null;
  public String Os = null;
  public String OsVer = null;
  public String JavaVer = null;
  public String root = null;
  public String TmpPath = null;
  public final boolean FULLOPT = false;

  /**
   * Stays null until clearConnections runs; the get, set and add methods use it without a null
   * check, while getConnectionSize reports -1 for the null list.
   */
  private Vector<MergeConnection> cdiConns;
  private int cdiIndex = 0;

  /**
   * Index into devices of the selected device, or -1 when none was found; getTifCompression falls
   * back to 4 when it is out of range.
   */
  public int devIndex = -1;
  public int maxAdvStepperFreq = 13000;
  public double gstep = 0.0002;
  public boolean hasUV = false;
  public boolean hasBE = false;
  public boolean has45Knife = false;
  public boolean is415 = false;
  public boolean hasSLOCK = false;
  public boolean hasAPL_CC = false;
  public boolean isPP = false;
  public double maxRes = 3700.0;
  public double minRes = 1000.0;
  public final double SCHALTDEFAULT = 0.1D;
  public double schaltzeit = 0.1D;
  public boolean serviceMode = false;
  public boolean xapl = false;
  public double maxAcross = 3000;
  public double maxEnergyResolution = 2540.0;
  public double aplMaxPlateLength = 0.0;
  public double aplMinPlateLength = 0.0;
  public Vector  requestBeamtables = null;
  public int rbIndex = -1;
  public Vector beamconfig;
  public int[] bcfg;
  /**
   * Each point pairs a resolution threshold (x) with a beam count (y); selectMaxbeamsByRes walks
   * it in stored order.
   */
  public Vector<DPoint> beamsPerResolution = null;
  /**
   * Same shape as beamsPerResolution but x is compared with a pixel size in millimetres (25.4 /
   * resolution) and the list is walked from its end.
   */
  public Vector<DPoint> prodBeamsPerResolution = null;
  public int testbeamNo = 4;
  public int maxBeams;
  public int OptikCode;
  public int singeTabBeam = -1;
  /**
   * Fallback returned by selectProdBeamsByRes when prodBeamsPerResolution is null or empty.
   */
  private int productivityBeam = -1;
  public double powerValues[] = null;
  public DPoint powerTabMaxBeams[] = null;

  public Quality quality;
  public boolean doBeamSelection = false;
  public boolean allowBeambatch = false;
  public PlateSize ps;
  public Plates plates;
  public int img_Tile_w = 50;
  /**
   * Current colour for laser-on pixels; setLaserColor switches it between the tif-out colour and
   * machine_laserOnCol.
   */
  public int laserOnCol = GetSystemPath.laser_on;
  public int machine_laserOnCol = GetSystemPath.laser_on;
  public boolean automat = false;
  /**
   * Default drum speed returned by getMaxRpm whenever a drum entry gives no usable speed.
   */
  private double maxRpm = 2000.0;
  public int ppTifCompression = 4;
  public boolean fileExport;
  public boolean copyModifier = false;
  public boolean loadAn = false;

  public boolean tiff_xmirr;
  public boolean tiff_ymirr;

  public boolean converting = false;
  public boolean startingAJob = false;
  public boolean secuflex;
  private double scale;
  public Point dOff = null;
  public int dH = 0;
  public boolean revertOutput = false;


  public boolean serverRunsLocal;
  public boolean  enableFilm = false;
  public boolean  enableMetal = false;
  public boolean  enableSleeve = true;
  public boolean canUseEnergy = false;
  public boolean userSelectedPartialPlate = false;
  public boolean providesDrumParameter = false;
  public int drumId = -1;
  public boolean EasyClamp = false;
  public boolean useBeamSelectionProtokoll = false;
  public int machineType = 0;

  public int partialPlateRpm = 200;
  public int partialPlateRpm_across = 200;

  public int partSpeed = 0;


  public boolean connectionEstablished = false;

  public Vector keys;
  public Jobs jobs;
  public String jobid;
  public boolean isHotLic = false;
  public boolean isMakroLic = false;
  public boolean isHoleLic = false;
  public boolean isHeafordLic = false;
  public boolean isMicroLic = false;
  public boolean isAVLic = false;
  public boolean isTifOutLic = false;
  public boolean isBifebiLic = false;

  public BufferedImage sDisplay = null;
  public BufferedImage ppDisplay = null;

  public boolean hasTifOut = false;
  public boolean hasEPSPlot = false;
  public boolean hasPreMount = false;
  public boolean hasHotfolder = false;

  public boolean hasMakro = false;
  public boolean hasMicro = false;
  public boolean hasAV = false;
  public boolean hasHole = false;
  public boolean hasHeaford = false;
  public boolean hasBifebi = false;
  public boolean hasJDF = false;
  public boolean ppSo = false;
  public boolean hasTemplate = false;
  public boolean hasXLCut = false;
  public boolean hasHD = false;
  public boolean hasVideoDrill = false;
  public boolean hasCenterLines = false;
  public boolean hasMicroCross = false;
  public boolean hasStaggeredCutOption = false;
  public boolean hasLineEditor = false;

  public Vector allImageFiles = null;
  public boolean ovl_key = false;

  public DBox defaultFrame = null;
  public double uiwidth;

  public double minCirc = 1.0D;
  public double maxCirc = 5000.0D;
  public double maxPower = 70.0D;
  public boolean lockCircumference = false;

  public int langCode;
  public String devfileName;
  public Vector<DeviceObject> devices = null;

  /**
   * Indexed by the device code (def.ppDevice); getSelectedDeviceString maps code 1 to "Pre Mount"
   * instead of "Plot" when premount is enabled. defWorkflows below follows the same order.
   */
  public String[] ppDev = {
    "Split", "Plot", "Drill", "Macroflex", "AV Flexologic", "Pre Mount", "Heaford", "Bieffebi" };

  public String[] defWorkflows =new String[]{
    "defSplit.pwf", "defPlot.pwf", "defDrill.pwf", "defMacroflex.pwf", "defAv.pwf", "defPreMount.pwf", "defHeaford.pwf", "defBiefebi.pwf"};

  public EnvironmentObject(String root) {
    this.root = root;
  }

  /**
   * Returns 0 on success, 2 when no UI data path is found and 1 for every other failure (paths,
   * Java version, language, network table). The order matters: paths come first, properties before
   * fonts, defaults before the language, and the language before any message text.
   */
  public int init() {

    System.out.println("EnvironmentObject init!");

    gsp = new GetSystemPath(root);
    // A true result from getPathes is handled as failure: the message is printed, the thread waits
    // five seconds so it can be read, and 1 is returned.
    if ( gsp.getPathes() ) {
      System.out.println(
        "EnvironmentObject: Can not find the GrapholasTop level directory " +
        " in the CLASSPATH ! FATAL TRY AGAIN.");
      try {
        Thread.sleep(5000);
      }
      catch (InterruptedException ex) {
      }
      return(1);
    }
    if (!(gsp.isSufficentJavaVersion())) {
      return(1);
    }
    UiData = gsp.getUidata();
    if (UiData == null) {
      System.out.println("GuiMain: UiData=" + UiData + " invalid, so doExit()");
      return(2);
    }
    SystemPath = gsp.getSystemPath();
    ClassPath = gsp.getClassPath();
    GrapholasTop = gsp.getGrapholasTop();
    // A trailing separator is ensured so that later concatenations such as the lib path join
    // cleanly.
    if (!(GrapholasTop.endsWith(File.separator))) {
      GrapholasTop += File.separator;
    }
    Home = gsp.getHome();
    User = gsp.getUser();
    Host = gsp.getHost();
    Os = gsp.getOsName();
    Os = System.getProperty("os.name");
    OsVer = System.getProperty("os.version");
    JavaVer = System.getProperty("java.version");
    String userPath = Home + File.separator;
    logdir = userPath + "mergelog";
    dProp = new Properties(Home, User, File.separator);
    glf = new GLF(dProp.fsmn,dProp.grapholasStyle);
    lenf = new LenFont(glf.getFont());

    NetTbl ntb = new NetTbl();
    ntb.Read(userPath, ".gui.net",Host,Home);
    drives = ntb.getDrives();

    def   = new Deflts(glf,UiData);
    // When the defaults file cannot be loaded, the current defaults are saved to create it for the
    // next start.
    boolean defLoaded = def.loadDef(Home + File.separator + ".gui.def", drives, dProp.netTimeout );
    if( !defLoaded ) {
      def.saveDef(userPath + ".gui.def", User);
    }
    // The last image distance is raised to at least the configured minimum fixed frame.
    if (def.last_img_dist < dProp.minFixedFrame) {
      def.last_img_dist = dProp.minFixedFrame;
    }
    if (!enableSleeve) {
      def.sleeve_option = false;
    }
    // alwaysMove is checked after alwaysCopy, so when both are set the file move setting wins.
    if (dProp.alwaysCopy) {
     def.setDevMove(false);
    }
    if (dProp.alwaysMove) {
     def.setDevMove(true);
    }

    // The language comes from lib/config.ini as key=value lines; the last "language" key wins, and
    // its position in knownLanguages becomes the code, so "French" gives 2. An unknown name, an
    // unreadable file or any exception gives 1 (english).
    langCode = -1;
    try {
      String libtop  = GrapholasTop + File.separator + "lib" + File.separator;
      Utils ut       = new Utils(null);
      Vector v       = ut.readTextFile(libtop + "config.ini", CHARSET, true);
      String lang    = "english";
      for (int n = 0; n < v.size(); n++) {
        String[] val = ut.getSeparatedValues((String)v.elementAt(n), '=');
        if (val == null || val.length <= 0)
          continue;
        String key   = val[0];
        String value = null;
        if (val.length > 1) {
          value = val[1];
        }
        if (key == null || value == null)
          continue;
        if (val[0].equalsIgnoreCase("language")) {
          lang = val[1];
        }
      }
      String[] knownLanguages = {
        "german", "english", "french", "spanish", "dutch", "italian", "japanese", "chinese"};

      for (int n = 0; n < knownLanguages.length; n++) {
        if (knownLanguages[n].equalsIgnoreCase(lang)) {
          langCode = n;
          break;
        }
      }
    }
    catch (Exception ex) {
      langCode = 1;
    }
    if (langCode < 0) {
      langCode = 1;
    }
    glf.setFont(dProp.fsmn, langCode);
    blang = new Language(langCode);
    if (blang.getError()) {
      return(1);
    }
    // The network table error is checked only after the language is loaded, because the messages
    // come from blang.
    if (ntb.getError()) {
      String txt[] = new String[4];
      txt[0] = blang.getMessage(98);
      txt[1] = blang.getMessage(99);
      txt[2] = blang.getMessage(100);
      return 1;
    }
    def.checkPathes(drives,dProp.netTimeout,blang);

    plates    = new Plates();
    plates.setDefaultElement(blang.getText(151));

    devfileName = "Devices.dvf";
    devices =(new DeviceObject()).load(userPath, devfileName);
    // devIndex stays -1 when no device was selected or the selected name is not in the device
    // file.
    if (def.selectedDevice != null ) {
      devIndex = findSelectedDevice(def.selectedDevice);
    }

    quality = new Quality(3);

    pml = new PremountLayer(Home + File.separator, "premount_support.ini");
    boolean pml_ok = pml.load();
    // A failed load leaves pml null, so every later user of the premount layer must test for null.
    if (pml_ok == false) {
      System.out.println("EnvironmentObject unable to load premount support file !");
      pml = null;
    }

    return 0 ;
  }

  public void setProductivityBeam(int v) {
    productivityBeam = v;
  }

  /**
   * Delegates to the resolution table; the value set by setProductivityBeam is only the fallback
   * used when that table is empty.
   */
  public int getProductivityBeam(double resolution) {
    return selectProdBeamsByRes(resolution);
  }

  /**
   * Case-insensitive; returns the first matching index, or -1 when the list is null or no name
   * matches.
   */
  public int findSelectedDevice(String sel) {
    int res = -1;
    if (devices == null) {
      return res;
    }
    for (int n = 0; n < devices.size(); n++) {
      DeviceObject obj = devices.elementAt(n);
      if ( obj.deviceName.equalsIgnoreCase(sel) ) {
        return n;
      }
    }
    return res;
  }

  public boolean hasKongsberg() {
    // Uses the non-short-circuit &, so def.d_hasKongsberg is read even when hasXLCut is false and
    // def must be set.
    return hasXLCut & def.d_hasKongsberg;
  }

  //---------------------------------------------------
  public boolean checkSecuflexEnhance(double res) {

    boolean enhanceFlag = false;
    if( secuflex && dProp.enhanceRes ) {
      double x_res = 25.4/res;
      if( x_res > dProp.minEnhanceRes && x_res < dProp.maxEnhanceRes ) {
        enhanceFlag = true;
      }
    }
    return(enhanceFlag);
  }
	
  /**
   * With utf the file is written as UTF-8, otherwise with the platform default encoding; on any
   * exception the stack trace is printed and null is returned, so callers must check the result.
   */
  public static PrintWriter getPrintWriter(File fdes, boolean utf){
    PrintWriter prs = null;
    try{
      if(utf){
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(fdes), (utf? CHARSET:CHARSET_ASCII));
        prs =  new PrintWriter(out);
      }
      else {
        prs = new PrintWriter(new FileOutputStream(fdes));
      }
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return prs;
  }
  
  /**
   * The charset name (UTF-8 or the null ASCII marker) is mapped to a Utils type code before the
   * reader is built; null is returned when opening fails.
   */
  public static InputStreamReader getInputStream(File fdes, boolean utf){
    InputStreamReader isr = null;
    Utils ut = new Utils();
    try{
      int type = ut.identifyCharset((utf? CHARSET:CHARSET_ASCII));
      isr =  ut.getStreamReader( new FileInputStream(fdes),type);
    }
    catch(Exception ex){
      System.out.println("getInputStream() Exception");
      ex.printStackTrace();
    }
    return isr;
  }
  
  public static InputStreamReader getInputStream(InputStream is, boolean utf){
    InputStreamReader isr = null;
    Utils ut = new Utils();
    try{
      int type = ut.identifyCharset((utf? CHARSET:CHARSET_ASCII));
      isr =  ut.getStreamReader(is ,type);
    }
    catch(Exception ex){
      System.out.println("getInputStream() Exception");
      ex.printStackTrace();
    }
    return isr;
  }
  

  /**
   * Passing a null drum entry makes getMaxRpm throw inside its try block, so this returns the
   * plain maxRpm value.
   */
  public double getMachineMaxRpm(int who) {
    return getMaxRpm(who, null, 0.0D);
  }


  /**
   * Uses the drum's speed for the given plate thickness only when the entry holds speeds for who;
   * a count of zero or less, a null entry or any exception returns maxRpm.
   */
  public double getMaxRpm(int who, DrumEntry de, double plate_th) {
    double ret = maxRpm;
    try {
      if( de.getSpeedSize(who) <= 0)
        return ret;
      ret = de.getSpeedByPlate(who, plate_th);
    }
    catch (Exception ex) {
    }
    return ret;
  }

  public void setMaxRpm(double d) {
    maxRpm = d;
  }

  /**
   * CdiType 4 reads plate.siz from Home, every other type reads cdi_plate.siz.
   */
  private String getPSPath() {
    String psfile = Home + File.separator + "plate.siz";
    if (dProp.CdiType != 4) {
      psfile = Home + File.separator + "cdi_plate.siz";
    }
    return psfile;
  }


  /**
   * Rebuilds ps from scratch: first a default entry labelled with text 449 and sizes 400, 300,
   * 600, then the plate file, then the circumference list. initPlateSize must come first because
   * loadCircDrumList writes into ps.
   */
  public void setPlateSizes() {
    String psfile = getPSPath();
    initPlateSize();
    ps.addPlateSizeElement(ps.createEntry(blang.getText(449), 400, 300, 600));
    ps.loadPlateSizeList(psfile);
    loadCircDrumList();
  }

  /**
   * Same as setPlateSizes() but the default entry takes the job's plate width and height, the
   * height given twice as in the fixed-size variant.
   */
  public void setPlateSizes(JobObject jobO) {
    String psfile = getPSPath();
    initPlateSize();
    ps.addPlateSizeElement(ps.createEntry(blang.getText(449),
                                          jobO.getPlateWidth(), jobO.getPlateHeight(),
                                          jobO.getPlateHeight()));
    ps.loadPlateSizeList(psfile);
    loadCircDrumList();
  }

  public void initPlateSize() {
    ps = new PlateSize();
  }

  public void loadCircDrumList() {
    ps.setCirclist(loadCircumferenceList());
  }

  /**
   * Reads name=value lines from .circ.def in Home; an unreadable or empty file yields an empty
   * list. Otherwise a "Not Selected" entry comes first, then one entry per line with a numeric
   * value, so "Drum A=500.0" gives an entry named Drum A with circumference 500.0.
   */
  private Vector loadCircumferenceList() {
    Vector v = new Vector();
    String name = Home + File.separator + ".circ.def";
    ReadText rtxt = new ReadText(name, '=', true);
    int n;
    if ( (n = rtxt.getSum()) <= 0) {
      System.out.println(
          "Can not read default circumference file :.circ.def.");
      return v;
    }
    String[][] result = rtxt.getResult();
    v = new Vector();
    DrumEntry ce = ps.createEntry("Not Selected", 0.0, 0.0, 0.0);
    v.addElement(ce);
    for (int i = 0; i < n; i++) {
      try {
        double d = Double.valueOf(result[i][1]).doubleValue();
        ce = ps.createEntry(result[i][0], 0.0, 0.0, 0.0);
        ce.setCircumference(d);
        v.addElement(ce);
      }
      catch (NumberFormatException ex) {} // entries without a numeric circumference are skipped
    }
    rtxt = null;
    return v;
  }

  /**
   * preMount is true when bit 0x40 of the selected drum's type is set; a missing drum or any
   * failure leaves it false. Front text is enabled on every image only when merge front text and
   * the cutting table are active and the drum is not premount.
   */
  public void setFtFrames(JobObject jobO) {
    boolean preMount = false;
    try {
      DrumEntry ce = ps.getDrumElement(drumId);
      preMount = (ce.getDrumType() & 0x40) > 0;
    }
    catch (Exception ex) {
    }
    boolean active = def.mergeFronttext & def.kongActive &
        !preMount;

    for (int n = 0; n < jobO.NumberOfImages; n++) {
      jobO.p[n].setFrontText(active,
                             lenf.getActualFontHeight(),
                             def.mergeFronttextOrientation);
    }
  }

  /**
   * Only premount plots with a non-zero knife type are checked; they pass when the plate thickness
   * is below the final premount frame, every other case returns true.
   */
  public boolean premountFrameOk(JobObject jobO, int n) {
    boolean r = true;
    if (jobO.p[n].isPreMountPlot()) { //--- this plot is a premount plot
      if( def.knifeType != 0 ) {
        double frame = jobO.p[n].getPreMountFinalFrame();
        r = jobO.plate_t < frame;
      }
    }
    return r;
  }

  /**
   * The font is set up for the current image before the knife is changed; the information message
   * is shown only when setNewBevelKnife returns true and the premount frame check passes.
   */
  public void setKnife(JobObject jobO) {
    lenf.initialiseFont(jobO.p[jobO.getImageNr()],0);
    boolean frameOK = premountFrameOk(jobO,jobO.getImageNr());
    if (jobO.setNewBevelKnife(def.knifeType, def.kongActive) && frameOK)
    {
      String txt[] = new String[2];
      txt[0] = blang.getMessage(481);
      (new Utils()).setGOptionPane(glf, blang.getText(137), txt,0);
    }
  }

  /**
   * The log file lives in Home; if the log directory cannot be created, logdir becomes null and
   * later users must check it.
   */
  public void setLogFile(String LOGNAME, int LOGMAX) {
    log = new LogFile(Home + File.separator + LOGNAME, LOGMAX, true);
    File logf = new File(logdir);
    if (!logf.exists()) {
      if (!logf.mkdir()) {
        log.writeLog("GuiMain: not possible to create logdir:" + logdir);
        logdir = null;
      }
    }
  }

  /**
   * Returns true when the language could not be loaded, matching Language.getError.
   */
  public boolean setLanguage(int lang) {
    glf.setFont(dProp.fsmn, lang);
    blang = new Language(lang);
    return (blang.getError());
  }

  /**
   * Packs both values into one int: compression 4 and file type 2 give 4*16+2 = 66; the type must
   * stay below 16 for the compression to be recovered by dividing by 16.
   */
  public int encodeTifCompression(int compr, int ftype) {
    return compr*16 + ftype;
  }

  /**
   * Adds 64 to the file type when Lenplusplus is set, so type 3 becomes 67.
   */
  public int encodeLenCompression(int ftype) {
    int res = ftype;
    if (dProp.Lenplusplus) {
      res += 64;
    }
    return res;
  }

  /**
   * True only when p, its staggered-cut object, the line list and at least one line all exist; any
   * null along the way is caught and leaves false.
   */
  public boolean hasStagEditInfo(Par p) {
    boolean hasStagEditInfo = false;
    try {
      hasStagEditInfo = p.gstco != null;
      try {
        hasStagEditInfo &= (p.gstco.stagLines != null);
        hasStagEditInfo &= (p.gstco.stagLines.size() > 0);
      }
      catch (Exception ex) {
      }
    }
    catch (Exception ex) {
    }
    return hasStagEditInfo;
  }

  /**
   * True only when there is no edit info and an ACM object exists; the tool-count check can turn
   * it false, but if reading the tools throws, the result rests on the first two checks alone.
   */
  public boolean extStaggeredCut(Par p, boolean hasStagEditInfo) {
    boolean extStaggeredCut = !hasStagEditInfo;
    try {
      extStaggeredCut &= p.acmObject != null;
      try {
        extStaggeredCut &= p.acmObject.getTool().size() > 0;
      }
      catch (Exception ex) {
      }
    }
    catch (Exception ex) {
    }
    return extStaggeredCut;
  }

  /**
   * Files are moved only when the defaults ask for moving and the copy modifier is not held.
   */
  public boolean getFileMove() {
    return def.getDevMove() && !copyModifier;
  }

  public double getScale() {
    return scale;
  }

  public void setScale(double v) {
    scale = v;
  }

  public void debugAcm(String name, VirtualPlotDevice vpld) {
    debugAcm(null, name, vpld);
  }

  /**
   * Without a path the cutting table folder is used, with d:\ as the last resort; the name is
   * appended directly, so a given path must end with a separator. Without def or dProp the plain
   * font and an increment of 0.01 are used.
   */
  public void debugAcm(String path, String name, VirtualPlotDevice vpld) {
    VDToAcm vdm = new VDToAcm();
    boolean singleACMfiles = false;
    Vector vds = new Vector();
    vds.addElement(vpld);
    // Without a path the cutting table's folder is taken; the fixed d:\ only when none is set.
    if (path == null) {
      path = def != null && def.kongTarget != null ? def.kongTarget : "d:\\";
    }

    int font = 0;
    if (def != null) {
      font = (def.simpleEps ? 1 : 0);
    }
    double inc = 0.01;
    if( dProp != null ) {
      inc = dProp.xlIncrement;
    }
    vdm.init(this, font, vds, path + name, singleACMfiles,
             inc,false,false,false);
    // convert returns true when the file could not be saved; the failure is logged only when a log
    // exists.
    boolean noAcmSave = vdm.convert(false, false);
    if (noAcmSave && log!=null) {
      log.writeLog("Can not save the ACM-plot control file! " + path);
    }
  }

  public boolean writePlainAcm(String path, String name, Par p, boolean cut) {
    return writePlainAcm(path, name, p.acmObject, cut);
  }

  /**
   * Unlike debugAcm this needs def, dProp and log to be set, and it passes the cut flag on; it
   * returns true when the file was saved.
   */
  public boolean writePlainAcm(String path, String name,
                               VirtualPlotDevice vplo, boolean cut) {
    boolean ret = false;
    VDToAcm vdm = new VDToAcm();
    boolean singleACMfiles = false;
    Vector vds = new Vector();
    vds.addElement(vplo);
    int font = (def.simpleEps ? 1 : 0);
    vdm.init(this, font, vds, path + name, singleACMfiles,
             dProp.xlIncrement,cut,false,false);
    boolean noAcmSave = vdm.convert(false, false);
    if (noAcmSave) {
      log.writeLog("Can not save the ACM-plot control file! " + path);
    }
    else {
      ret = true;
    }
    return ret;
  }

  /**
   * A single line is split at its midpoint into two lines both starting at the centre, so
   * (0,0)-(0,10) becomes (0,5)-(0,0) and (0,5)-(0,10); any other count is appended unchanged.
   * Results go into r, which is also returned.
   */
  private Vector optimizeVerticalLine(Vector<VLine> l, Vector r, double height) {
      Vector first =  new Vector();
      Vector second = new Vector();
      if(l.size() == 1){
        VLine o = l.elementAt(0);
        double dx = o.end.x - o.start.x;
        double dy = o.end.y - o.start.y;
        DPoint c = new DPoint(o.start.x + dx / 2, o.start.y + dy / 2);
        first.addElement(new VLine(c, o.start, STAGGEREDCUT));
        second.addElement(new VLine(c, o.end, STAGGEREDCUT));
        for (int i = 0; i < first.size(); i++) {
           r.addElement(first.elementAt(i));
        }
        for (int i = 0; i < second.size(); i++) {
           r.addElement(second.elementAt(i));
        }
        return r;
      }
      for (int i = 0; i < l.size(); i++) {
         r.addElement(l.elementAt(i));
      }
      return r;
  }

  /**
   * Lines are split where their end crosses half the width: for the upper run the first line
   * ending beyond width/2, for the lower run the first ending before it. Lines before that point
   * are reversed and taken in reverse order, the rest keep their order, so cutting starts near the
   * middle and works outward.
   */
  private Vector optimizeHorizontalLine(Vector<VLine> l, Vector r, double width, boolean upper){
      double limit = width / 2;
      Vector first = new Vector();
      Vector second = new Vector();
      int n;
      if (l.size() != 1) {
        if (upper) {
          for (n = 0; n < l.size(); n++) {
            VLine o = l.elementAt(n);
            if (o.end.x > limit)
              break;
          }
        }
        else {
          for (n = 0; n < l.size(); n++) {
            VLine o = l.elementAt(n);
            if (o.end.x < limit)
              break;
          }
        }
        int cutIndex = n - 1;
        for (int i = cutIndex; i >= 0; i--) {
          VLine o = l.elementAt(i);
          first.addElement(new VLine(o.end, o.start, STAGGEREDCUT));
        }
        for (int i = n; i < l.size(); i++) {
          VLine o = l.elementAt(i);
          second.addElement(o);
        }
      }
      else {
        VLine o = l.elementAt(0);
        double dx = o.end.x - o.start.x;
        double dy = o.end.y - o.start.y;
        DPoint c = new DPoint(o.start.x + dx / 2, o.start.y + dy / 2);
        first.addElement(new VLine(c, o.start, STAGGEREDCUT));
        second.addElement(new VLine(c, o.end, STAGGEREDCUT));
      }
      r.addAll(first);
      r.addAll(second);
      return r;
  }

  /**
   * Builds a closed outline from the staggered-cut points: a top run while points have state true,
   * a vertical line to the last point, a bottom run walked backwards from the last point to the
   * first point without state true, and a vertical line back to the first point. Slot 0 of
   * tooldata is reserved for the bounding box and filled at the end.
   */
  public Par readGrapholasStaggeredCutInfo(GStaggerCutObject gstco, Par p, double imageWidth) {

    Vector tooldata = new Vector();
    // Placeholder box that later becomes the bounding box once the outline is known.
    tooldata.addElement(new DBox(0, 0, 0, 0));
    p.acmObject = new VirtualPlotDevice();
    p.acmObject.init(null);

    SPoint start = null;
    SPoint end = null;
    SPoint old = null;
    int   n;
    if( gstco.stagLines != null && gstco.stagLines.size() > 0 ) {
      Vector<VLine> li = new Vector<VLine>();
      start = gstco.stagLines.elementAt(0);
      old = new SPoint(start.x, start.y, start.state);
      // The top run stops at the first point with state false; n then marks where the bottom run
      // begins, or equals the list size when every point is true.
      for (n = 1; n < gstco.stagLines.size(); n++) {
        end = gstco.stagLines.elementAt(n);
        if (end.state) {
          VLine o = new VLine(old, end, 1);
          li.addElement(o);
          old = new SPoint(end.x, end.y, end.state);
        }
        else
          break;
      }
      optimizeHorizontalLine(li, tooldata, imageWidth, true);
      int lastB = gstco.stagLines.size() - 1;
      SPoint lastBottomPoint = gstco.stagLines.elementAt(lastB);
      VLine o = new VLine(old, new DPoint(lastBottomPoint.x,lastBottomPoint.y), 4);
      li = new Vector<VLine>();
      li.addElement(o);
      optimizeVerticalLine(li, tooldata, gstco.stagHeight);
      start = lastBottomPoint;
      old = new SPoint(start.x, start.y, start.state);
      li = new Vector<VLine>();
      for (int i = (gstco.stagLines.size() - 1); i >= n; i--) {
        end = gstco.stagLines.elementAt(i);
        o = new VLine(old, end, 2);
        li.addElement(o);
        old = new SPoint(end.x, end.y, end.state);
      }

      optimizeHorizontalLine(li, tooldata, imageWidth, false);
      start = gstco.stagLines.elementAt(0);
      o = new VLine(old, start, 3);
      li = new Vector<VLine>();
      li.addElement(o);
      optimizeVerticalLine(li, tooldata, gstco.stagHeight);
    }
    else{
      // Without lines the box starts at y 0.
      old = new SPoint(0, 0, true);
    }
    // The box spans p's image width and the staggered height, starting at the y of the last
    // outline point; note that the optimize calls used the imageWidth argument instead.
    DBox bb = new DBox(0,old.y,p.getImageWidth(),gstco.stagHeight);
    System.out.println("-------------- readGrapholasStaggeredCutInfo() bb="+bb);
    p.acmObject.setToolOffset(new DPoint(0, 0));
    p.acmObject.setToolScale(new DPoint(1, 1));
    tooldata.setElementAt(bb,0);
    p.acmObject.writeValueVector(tooldata);
    p.acmObject.setBoundingBox( bb );
    p.stagLines= gstco.stagLines;
    p.cutLines= gstco.cutLines;
    p.stagHeight= gstco.stagHeight;
    p.stagHeight2= gstco.stagHeight2;
    p.westLeft= gstco.westLeft;
    p.westRight= gstco.westRight;
    p.westOGap= gstco.westOGap;
    p.westIGap= gstco.westIGap;
    p.eastLeft= gstco.eastLeft;
    p.eastRight= gstco.eastRight;
    p.eastOGap= gstco.eastOGap;
    p.eastIGap= gstco.eastIGap;
    p.stagShrink= gstco.stagShrink;
    p.lineEnd= gstco.lineEnd;

    System.out.println("readGrapholasStaggeredCutInfo() eastLeft="+p.eastLeft+ " westLeft="+p.westLeft);
    return p;
  }


  /**
   * Print-production output uses ppTifCompression; otherwise the selected device's compression,
   * with 4 when devIndex or devices is unusable.
   */
  public int getTifCompression(boolean pp) {
    int index, c;
    DeviceObject obj;
    c = 4;
    if( !pp ) {
      try {
        index = devIndex;
        obj = devices.elementAt(index);
        c = obj.compression;
      }
      catch (Exception ex) {
        c = 4;
      }
    }
    else {
      c = ppTifCompression;
    }
    return c;
  }

  /**
   * Clears the image's ACM object and then takes one of three paths: Grapholas staggered data when
   * gstco is given, a converted embedded ACM when ca carries one, or reset crop markers (-1)
   * otherwise. Only the embedded ACM path can write a copy to the cutting table folder, and only
   * when debugEmeddedACM and kongTarget are set.
   */
  public JobObject doStaggeredCut(JobObject jobO, int newNo, Par ca, GStaggerCutObject gstco, boolean debug ) throws Exception {
    jobO.p[newNo].acmObject = null;
    boolean hasStaggeredCut = true;

    if( hasStaggeredCut ) {
      boolean hasAcm = false;
      if( gstco != null ) {
        // readGrapholasStaggeredCutInfo fills jobO.p[newNo] in place and returns it, so ca now
        // refers to the job's image.
        ca = readGrapholasStaggeredCutInfo(gstco, jobO.p[newNo], ca.getImageWidth());
        if( debug ) { debugAcm("myacm_grapholas",  ca.acmObject); }
      }
      else
        if( ca.stco != null ) {
          AcmToVD atv = new AcmToVD(this);
          atv.init();
          jobO.p[newNo].stco   = ca.stco;
          jobO.p[newNo].bsltrans = ca.bsltrans;
          jobO.p[newNo].acmObject = atv.convert(ca.stco.acm);
          if( debug ) {   debugAcm("myacm_orig", jobO.p[newNo].acmObject);    }
          DPoint iSize = new DPoint( jobO.p[newNo].getRealImageWidth(), jobO.p[newNo].getRealImageHeight());
          // The ACM tools are moved into image coordinates using the real image size and the
          // copied transforms.
          jobO.p[newNo].acmObject.convertToolToGrapholas(this, iSize, jobO.p[newNo].stco, jobO.p[newNo].bsltrans);
          if( debug ) {   debugAcm("myacm_conv", jobO.p[newNo].acmObject);    }
          hasAcm = true;
        }
        else {
          jobO.p[newNo].eastLeft = -1;
          jobO.p[newNo].eastRight = -1;
          jobO.p[newNo].westLeft = -1;
          jobO.p[newNo].westRight = -1;
          jobO.p[newNo].stagCropE = -1;
          jobO.p[newNo].stagCropW = -1;
          jobO.p[newNo].lineEnd = false;
        }
      String name = Converter.getBaseName( jobO.p[newNo].getACMFileName() );
      if( hasAcm && dProp.debugEmeddedACM && def.kongTarget != null  ) {
        if( !writePlainAcm(def.kongTarget, name, jobO.p[newNo], true) ) {
          log.writeLog("Unable to save embedded acm in :"+def.kongTarget);
        }
      }
    }
    return jobO;
  } //--- doStaggeredCut

  /**
   * Case-insensitive match against the import channel names; false when none are configured.
   */
  public boolean getUse(String tagname) {
    boolean ret = false;
    if( dProp.importChannels == null )
      return false;
    for(int n=0;n< dProp.importChannels.length;n++){
      ret |= tagname.equalsIgnoreCase(dProp.importChannels[n]);
    }
    return ret;
  }

  /**
   * Converts every CAD channel enabled by getUse and merges their tools into the first converted
   * object, then transforms it with the first channel's transformation and sets the resulting
   * bounding box. Returns null when cadChannels is null or no channel is enabled.
   */
  public VirtualPlotDevice doCutData(JobObject jobO, int newNo,    Par ca, boolean debug) throws Exception {
    VirtualPlotDevice cadObject = null;
    boolean hasLicense = true;
    if( hasLicense ) {
      boolean hasCad = false;
      if( ca.cadChannels != null ){
          AcmToVD atv = new AcmToVD(this);
          jobO.p[newNo].cadChannels   = ca.cadChannels;
          for(int n=0;n < ca.cadChannels.size();n++){
            CADTagObject  cto = ca.cadChannels.elementAt(n);
            if( getUse(cto.tagname) ){
              atv.init();
              if( cadObject == null ){
                cadObject =  atv.convert(cto.acm);
                if( debug ) {   debugAcm("myacm_plato_cad_layer"+n, cadObject );    }
              }
              else{
                VirtualPlotDevice vp =  atv.convert(cto.acm);
                cadObject.getTool().addAll(vp.getTool());
                if( debug ) {   debugAcm("myacm_plato_cad_layer"+n, vp  );    }
              }
            }
          }
          if( debug && cadObject!=null ) {   debugAcm("myacm_orig_cad", cadObject);    }
          // The first element supplies the transformation for all merged layers, so a non-null
          // channel list must hold at least one entry.
          TransformationObject t = ca.cadChannels.elementAt(0);
          if( cadObject != null ){
              DPoint iSize = new DPoint( jobO.p[newNo].getRealImageWidth(), jobO.p[newNo].getRealImageHeight());
              cadObject.setBoundingBox(cadObject.convertToolToGrapholas(this, iSize, t, ca.bsltrans));
          }
          if( debug && cadObject!=null ) {     debugAcm("myacm_cad_conv", cadObject);    }
          hasCad = true;
      }
      String name = Converter.getBaseName( jobO.p[newNo].getACMFileName() );
      if( hasCad && dProp.debugEmeddedACM && def.kongTarget != null && cadObject!=null  ) {
        if( !writePlainAcm(def.kongTarget, name, cadObject, true) ) {
          log.writeLog("Unable to save embedded acm in :"+def.kongTarget);
        }
      }
    }
    return cadObject;
  } //--- doCutData

  /**
   * Entry 0 is skipped as the default; the first later table whose range [x, y) holds res wins, so
   * a table for 2000 to 2600 matches res 2540. A null list or no match returns abs_beamtable.qual.
   */
  public String getBeamtableNameByRes(double res) {
    String name = "abs_beamtable.qual";
    try {
      for (int n = 1; n < requestBeamtables.size(); n++) {
        Quality.ResTable rt = (Quality.ResTable) requestBeamtables.elementAt(n);
        if (res >= rt.resolution.x && res < rt.resolution.y) {
          name = rt.fullname;
          break;
        }
      }

    }
    catch (Exception ex) {
    }
    return name;
  }

  /**
   * The name starts as entry 0's table and is replaced by the first later match. If no name
   * results (null list or a null name) the beam configuration at index is returned instead;
   * otherwise the beam counts from quality for maxBeams are wrapped as Integers, or null when
   * quality has none.
   */
  public Vector selectBeamtableByRes(double res, int maxBeams) {
    int index = 0;
    String name = null;
    try {
      Quality.ResTable defrt = (Quality.ResTable) requestBeamtables.elementAt(0);
      name = defrt.fullname;
      for (int n = 1; n < requestBeamtables.size(); n++) {
        Quality.ResTable rt = (Quality.ResTable) requestBeamtables.elementAt(n);
        if (res >= rt.resolution.x && res < rt.resolution.y) {
          index = n;
          name = rt.fullname;
          break;
        }
      }
    }
    catch (Exception ex) {
    }

    if (name == null) {
      return getBeamConfig(index);
    }

    int[] bms = this.quality.getAllPossibleSimpleBeams(maxBeams, name);
    if (bms == null) {
      return null;
    }
    Vector pb = new Vector();
    for (int nn = 0; nn < bms.length; nn++) {
      pb.addElement(new Integer(bms[nn]));
    }
    quality.printVector(log);
    return pb;
  }

  //----------------------------------------------------------------------
  public int selectMaxbeamsByRes(int max, double reso) {
    int res = max;

    if (beamsPerResolution != null && beamsPerResolution.size() > 0) {
      try {
        for (int n = 0; n < beamsPerResolution.size(); n++) {
          DPoint rt = beamsPerResolution.elementAt(n);
          if (reso <= rt.x) {
            break;
          }
          res = (int) rt.y;
        }
      }
      catch (Exception ex) {
      }
    }
    if (res > max) {
      res = max;
    }
    return res;
  } //--- selectMaxbeamsByRes,

//----------------------------------------------------------------------
  public int selectProdBeamsByRes(double resolution) {
    double reso = 25.4 / resolution;
    int res = productivityBeam;
    if (prodBeamsPerResolution != null && prodBeamsPerResolution.size() > 0) {
      try {
        for (int n = prodBeamsPerResolution.size() - 1; n >= 0; n--) {
          DPoint rt = prodBeamsPerResolution.elementAt(n);
          res = (int) rt.y;
          if (reso >= rt.x) {
            break;
          }
        }
      }
      catch (Exception ex) {
      }

    }
    System.out.println("evo.selectProdBeamsByRes() resolution=" + reso +
                       " choosen productivity beam=" + res);
    return res;
  } //--- selectProdBeamsByRes,


  /**
   * Null when the list is missing or the index is out of range.
   */
  public Vector getBeamConfig(int index) {
    Vector v;
    try {
      v = (Vector) beamconfig.elementAt(index);
    }
    catch (Exception ex) {
      v = null;
    }
    return v;
  }

  /**
   * Throws when no configuration has been added yet, since beamconfig is created lazily by
   * setBeamConfig.
   */
  public int getBeamConfigSize() {
    return beamconfig.size();
  }

  public void setBeamConfig(Vector v) {
    if (beamconfig == null) {
      beamconfig = new Vector();
    }
    beamconfig.addElement(v);
  }

  /**
   * Converts millimetres to the user's unit and appends the unit text; formatUValue below does the
   * same without the suffix, and formatDValue formats without any conversion.
   */
  public String formatValueWithUnit(double v) {
    double d = Converter.mmToUnit(v, def.unit);
    return Converter.formatDouble(d, def.Displaydigits, def.getPost()) +
        def.unit;
  }

  public String formatUValue(double v) {
    double d = Converter.mmToUnit(v, def.unit);
    return (Converter.formatDouble(d, def.Displaydigits, def.getPost()));
  }

  public String formatValue(double v) {
    return formatDValue(v);
  }

  public String formatDValue(double v) {
    return Converter.formatDouble(v, def.Displaydigits, def.getPost());
  }

  public String formatDValue(double v,int post) {
    return Converter.formatDouble(v, def.Displaydigits, post);
  }

  public String formatIValue(int v) {
    return Converter.formatInt(v, def.Displaydigits);
  }

  /**
   * dispNeg selects the laser-off colour, so negative display writes the inverse.
   */
  public int getTifOutColor(boolean dispNeg) {
    int res = 0;
    if (!dispNeg) {
      res = GetSystemPath.laser_on;
    }
    else {
      res = GetSystemPath.laser_off;
    }
    return res;
  }

  /**
   * The tif-out colour is used only when tif output is licensed and the job has an output type
   * above 0; everything else uses the machine colour.
   */
  public void setLaserColor(boolean hasTifOut, JobObject jobO) {
    //-------------------------------------
    if (hasTifOut) {
      if (jobO.outType > 0) {
        laserOnCol = getTifOutColor(def.getDispNeg());
      }
      else {
        laserOnCol = machine_laserOnCol;
      }
    }
    else {
      laserOnCol = machine_laserOnCol;
    }
  }

  public String getSelectedDeviceString() {
    return getSelectedDeviceString(def.ppDevice);
  }

  /**
   * Code 1 becomes "Pre Mount" or "Plot" depending on dProp.doPremount; other codes index ppDev
   * directly, so a code outside 0 to 7 throws.
   */
  public String getSelectedDeviceString(int dev) {
    String ret = "Unknown";
    if (dev == 1) {
      if (dProp.doPremount) {
        ret = ppDev[5];
      }
      else {
        ret = ppDev[1];
      }
    }
    else {
      ret = ppDev[dev];
    }
    return ret;
  }

  /**
   * The local template folder is created when missing; only plain files ending in .pwf in any case
   * and allowed by the licence are listed, isValidWf getting the lower-cased name while the list
   * keeps the original spelling.
   */
  public String[] findWFTemplates(int lic) {
    String tpath = ((new NetTbl()).getTemplateDrive(drives)).getLocalPath();
    File f = new File(tpath);
    if (!f.exists()) {
      f.mkdir();
    }
    String[] list = f.list();
    Vector<String> v = new Vector<String>();
    for (int n = 0; n < list.length; n++) {
      File fd = new File(tpath, list[n]);
      if (fd.isFile()) {
        String name = list[n].toLowerCase();
        if (name.endsWith(".pwf") && isValidWf(name,lic)) {
          v.addElement(list[n]);
        }
      }
    }
    String[] res = new String[v.size()];
    v.copyInto(res);
    return res;
  }

  /**
   * A template that loads is valid unless its device needs a licence bit: devices 2, 3 and 4 need
   * 0x2, 0x4 and 0x8, devices 5, 6 and 7 need 0x20, 0x40 and 0x80. So lic 0x06 allows devices 2
   * and 3 but not 4; a null file counts as valid without loading.
   */
  private boolean isValidWf(String file, int lic){
    boolean res = false;
    String tpath = (new NetTbl()).getTemplateDrive(drives).getLocalPath();
    WFTemplate wf=new WFTemplate();
    if( file==null || wf.load(tpath, file, this, true) ){
      res = true;
      switch(wf.ppDevice ){
        case 2: res = (lic & 2)  > 0; break;
        case 3: res =  (lic & 4)  > 0; break;
        case 4: res = (lic & 8)  > 0; break;
        case 5: res = (lic & 0x20 )  > 0; break;
        case 6: res = (lic & 0x40 )  > 0; break;
        case 7: res = (lic & 0x80 )  > 0; break;
        default: break;
      }
    }
    return res;
  }

  /**
   * Valid when the XL template loads or no file is named.
   */
  private boolean isValidXLWf(String file){
    boolean res = false;
    String tpath = (new NetTbl()).getTemplateDrive(drives).getLocalPath();
    XLTemplate wf=new XLTemplate();
    if( file==null || wf.load(tpath, file, this) ){
      res = true;
    }
    return res;
  }


  /**
   * Same scan as findWFTemplates for .xwf files; here the original file name is passed to the
   * check.
   */
  public String[] findXLTemplates() {
    String tpath = ((new NetTbl()).getTemplateDrive(drives)).getLocalPath();
    File f = new File(tpath);
    if (!f.exists()) {
      f.mkdir();
    }
    String[] list = f.list();
    Vector<String> v = new Vector<String>();
    for (int n = 0; n < list.length; n++) {
      File fd = new File(tpath, list[n]);
      if (fd.isFile()) {
        String name = list[n].toLowerCase();
        if (name.endsWith(".xwf") && isValidXLWf(list[n])) {
          v.addElement(list[n]);
        }
      }
    }
    String[] res = new String[v.size()];
    v.copyInto(res);
    return res;
  }

  /**
   * Needs wfs to be set; returns the first case-insensitive match or -1.
   */
  public int XLwfIndexOf(String s) {
    int ret = -1;
    for (int n = 0; n < wfs.length; n++) {
      if (wfs[n].equalsIgnoreCase(s)) {
        ret = n;
        break;
      }
    }
    return ret;
  }


  //-----------------------------------------------------------------------
  public int getAdvBeam(double resolution) {
    int noOfBeams = maxBeams;
    try {
      noOfBeams = bcfg[maxBeams];
    }
    catch (Exception ex) {}
    if (doBeamSelection || dProp.ABS_TestMode ) {
      int prodBeam = getProductivityBeam(resolution);
      if (prodBeam <= 0) {
        noOfBeams = singeTabBeam;
      }
      else {
        noOfBeams = prodBeam;
      }
    }
    return noOfBeams;
  }

  /**
   * True for device codes 3 and 6.
   */
  public boolean isMacroflexType() {
    return (def.ppDevice == 3 || def.ppDevice == 6);
  }

  /**
   * True for device codes 1, 2, 4 and 7.
   */
  public boolean isAVType() {
    return (def.ppDevice == 4 ||
            def.ppDevice == 1 ||
            def.ppDevice == 7 ||
            def.ppDevice == 2);
  }

  /**
   * Frames are suppressed for device codes 0, 2, 3, 4, 6 and 7 and for code 1 with plot device 0;
   * the method returns true only for the remaining cases, such as code 5 or code 1 on another plot
   * device.
   */
  public boolean inhibitFramesForPatches(PatcherTagObject pto) {
    boolean b = (pto.ppDev == 4 || pto.ppDev == 3 || pto.ppDev == 2 ||
                 pto.ppDev == 0 || pto.ppDev == 6 || pto.ppDev == 7);
    if (pto.ppDev == 1 && pto.plotDevice == 0) {
      b = true;
    }
    return !b;
  }

  /**
   * Compares the first two dot-separated numbers, so "4.15.2" and "5.0" give true while "4.9"
   * gives false because minor 9 is below 15; the string needs at least two parts.
   */
  public boolean isGrapholas415Server(String ver) {

    String version[] = ReadText.getSeparatedValues(ver, '.');
    int major = Converter.getInt(version[0], 0);
    int minor = Converter.getInt(version[1], 0);

    System.out.println("evo.isGrapholas415Server() major="+major+" minor="+minor);
    if (major > 4 || (major == 4 && minor >= 15)) {
      return true;
    }
    return false;
  }

  /**
   * Same lookup as findSelectedDevice: first case-insensitive match, -1 otherwise.
   */
  public int findDevIndex(String name) {
    DeviceObject tmp = null;
    if (devices != null) {
      int n;
      for (n = 0; n < devices.size(); n++) {
        tmp = devices.elementAt(n);
        if (tmp.deviceName.equalsIgnoreCase(name))
          return n;
      }
    }
    else {
      return -1;
    }

    return -1;
  }

  /**
   * Places the new window so the mouse keeps its relative position: q is the ratio of the space
   * left and right of the mouse. Window x 0, width 100, mouse x 25 and new width 50 give q = 1/3,
   * a = 12.5, start 12.5, so the mouse stays at 25 percent. The size is then cut at maxW and maxH
   * and the start clamped at 0.
   */
  public DBox zoomToPoint(DBox window, DPoint mpos, double in_w,double in_h, double maxW, double maxH ) {

    double start_x, start_y;
    DPoint rmPos = new DPoint(mpos.x-window.x,mpos.y-window.y); // relative
    double q = rmPos.x / (window.w - rmPos.x);
    double a = (q*in_w)/(q+1.0);
    start_x = mpos.x - a;
    q = rmPos.y / (window.h - rmPos.y);
    a = (q*in_h)/(q+1.0);
    start_y = mpos.y - a;

    if( (start_x+in_w) > maxW )
       in_w = maxW - start_x;
    if( (start_y+in_h) > maxH )
       in_h = maxH - start_y;
    if( start_x < 0 )
      start_x = 0;
    if( start_y < 0 )
      start_y = 0;

    return new DBox(start_x,start_y,in_w,in_h);
  }

  /**
   * lenExt already starts with an underscore, so the name gets a double underscore between the
   * base name and the file type before .gif.
   */
  public String getGifThumbnailName(String imageName) {
    String base = Converter.getBaseName(imageName);
    String lenExt =
        "_" + Converter.getFileType(imageName);
    String img_ext = ".gif";
    return base + "_" +
        lenExt +
        img_ext;
  }

  /**
   * Greatest common divisor by repeated subtraction; both arguments must be positive or the loop
   * does not end.
   */
  private static int ggt(int zahl1, int zahl2) {
      while (zahl2 != 0)
        if (zahl1 > zahl2)
          zahl1 -= zahl2;
        else
          zahl2 -= zahl1;
      return zahl1;
  }

  /**
   * Rounds to the nearest 1/1024 inch and reduces the fraction: 12.7 mm gives 512/1024 and so
   * "1/2", 31.75 mm gives "1 1/4". A fraction rounding up to 1024/1024 becomes the next whole
   * inch, and a zero fraction prints the whole number only.
   */
  public static String mmToInch(double mm) {

    if( mm == 0.0 )
      return "0";
    double range=1024;
    String res = "";
    double inch = (mm/25.4);
    int whole = (int)inch;
    double rest = inch - whole;
    int frac = (int)((rest*range+0.5));
    if( frac <= 0 ){
      res += whole;
    }
    else {
      int ggt = ggt(frac,(int)range);
      int z = frac/ggt;
      int n = ((int)range)/ggt;
      if( z==n ){
        res += (whole+1);
      }
      else{
        if( z>0 ){
          if( whole != 0 )
            res += whole+" "+z+"/"+n;
          else
            res += z+"/"+n;
        }
      }
    }
    return res;
  }

  public int getCdiIndex(){
    return cdiIndex;
  }

  public void setCdiIndex(int v){
    cdiIndex=v;
  }

  public MergeConnection getSelectedMergeConnection(){
    return getMergeConnection(cdiIndex);
  }

  /**
   * A negative index returns null; otherwise the list must exist and hold the index.
   */
  public MergeConnection getMergeConnection(int n){
    MergeConnection mc = null;
    if( n >= 0){
      mc = cdiConns.elementAt(n);
    }
    return mc;
  }

  public void setMergeConnectionAt(MergeConnection m, int n){
    cdiConns.setElementAt(m,n);
  }

  public void addMergeConnection(MergeConnection m){
    cdiConns.addElement(m);
  }

  public int getConnectionSize(){
    if( cdiConns != null ){
      return cdiConns.size();
    }
    return -1;
  }

  /**
   * Creates the empty list that every other connection method needs, dropping any previous
   * connections; cdiIndex is left unchanged.
   */
  public void clearConnections(){
    cdiConns = new Vector<MergeConnection>();
  }

} // EnvironmentObject
