/*
 * Collects the runtime environment the program runs in and holds the constants shared across it:
 * file names and extensions, start masks, ports, language codes and version fields. The
 * constructor reads JVM system properties, builds the version string shown to users, and picks
 * mouse button masks by operating system. getPathes must be called afterwards to fill the system
 * path, host name and IP address that the matching getters return. Two helpers stand on their own:
 * a static chunked file copy, and a reader that pulls patch-level and extra text from a
 * lib/ver.inc file under the top directory.
 */
package Tools;

import java.awt.event.InputEvent;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Each instance snapshots system properties when it is built, so properties changed later are not
 * seen by an existing instance. The many public constants are read directly by other classes
 * through the class name.
 */
public class GetSystemPath {
	
	/***************************************************************************/
	public static final int SYEAR = 1994;  // copyright start
	public static final int YEAR = 2004;
	public static final String requiredJavaVersion = "1.6";
 	/**
 	 * Static and filled by every constructor call; isSufficentJavaVersion reads it, so an instance
 	 * must have been built before that check runs.
 	 */
 	public static String JavaVer = null;
	/**
	 * Grows during construction: the patch text, the build marker and the jar's date are appended
	 * in that order.
	 */
	public String sVersionCode = "Version 10.1";  /* SW version */
	public String pVersionCode = null; /* patch level */
	public int gVersion = 16;  // nur Grapholas interne Version fuer History 
	public double maxUiVersion = 10.0;  // fuer UI 
	public static String REV = "10.0"; /* Version of source, not program */
	
	public String build = "- Build ";
	public double gversion = 5.5;

	/**
	 * Instance field that starts true on each new object, so every construction asks
	 * getPatchVersion once before clearing it.
	 */
	boolean askForPVers = true;
	/***************************************************************************/	
	
	
	/** field safetyStartMask, ist auf die gleiche Stellung gesetzt, wie im uiExecuter
	 * 3 lowest bits Lichtdicke in counts
	 * next 3 bits defx
	 * next 5 bits dmax
	 * bit 15 anstossen der Config als letzter nach Programmstart
	 */
	public final static int safetyStartMask = 0x18;
	
	/** field standartStartMask
	 * first byte 5 bits entsprechen
	 * dmax 5x10um  max = 1200 (120um), sonst kein Motor start mehr 
	 * defx fuer tief
	 * Steuerung bit2  Busy erwartet
	 */
	public final static int standartStartMask = 0xb8;

	public final static int DlrgsafetyStartMask = 0x08;
	public final static int DlrgstandartStartMask = 0x29;
		
	/** mit dem neuen Message Daemon (mantisBusy) */
	public final static boolean v4_0 = true;
	public static boolean SUPPORTNATIVETIF = true;
	/* alternatives verzeichnis zum saven der config-Dateien */
	public final static String DLRGSETDIR = "set";

	public final static int punishWait = 30000;
	public final static int failedDelayTime = 120000;
	
	// Version in int
	// Bits 0-19 : Seriennummer als Integer
	// Bits 20-26:	UI
	// Bit 27: Nullbelichter
	// Bits 28-31:  Versionsstand in halbem Byte  als 4 bit unsigned
	public final static int VersionCode = 0x2dbcc187;
	public final static String localHost = "127.0.0.1";
	
	public final static int gravdPort = 5542;   // Nullbelichter gravd Port 
	public final static String DLRG_EXT = ".set"; /* extension used to save config data */

	/**
	 * These two are static but not final, so any class can change them for the whole program at
	 * runtime.
	 */
	public static int laser_on = 255;         // diese Zahl ist immer die Laser ein Zahl
	public static int laser_off = 0;          // diese Zahl ist immer die Laser aus Zahl
	public static  String frameString = "cut-frame:";
   
	public final static boolean noLastGap = true;
    
/*-------- Language Definitions ---------*/
	public final static int C_GERMAN = 0;
	public final static int C_ENGLISH = 1;
	public final static int C_FRENCH = 2;
	public final static int C_SPANISH = 3;
	public final static int C_DUTCH = 4;
	public final static int C_ITALIAN = 5;
	public final static int C_JAPAN = 6;
	public final static int C_CHINESE = 7;
	

	/*-------- Dies Zeilen fuer eine BIBO Version benutzen ---------*/
	public final static String BIT_GERMAN= "BitDeutsch.txt";
	public final static String BIT_ENGLISH= "BitEnglish.txt";
	public final static String BIT_FRENCH= "BitFrench.txt";
	public final static String BIT_SPANISH= "BitSpanish.txt";
	public final static String BIT_DUTCH= "BitHol.txt";

	public final static String DL_DEUTSCH= "Deutsch.txt";
	public final static String DL_ENGLISH= "English.txt";

	/*-------- Ende Dies Zeilen fuer Bibo Version ---------*/
		
	public final static String LOCALIDENTIFIER     =  "file:/";
	public final static String FTPIDENTIFIER       =  "ftp://"; 
	public final static String FTPDEFAULTUSER      = "anonymous";
	public final static String FTPDEFAULTPW        = "xxx";  	
	public final static String USERCOLORDATABASE   = "user.col";

    public final static String HOTFOLDERPROPFILE      = "hotfolder";
    public final static String HOTFOLDERPROPFILEEXT   = ".hot";
    
    public final static String JOBCTRL                = "_job.ctrl";  // fuer JDF
/*-------------------------------------------------*/
	public final static int SLEEP = 2000;
	public final static String PREMOUNTSUPPORT     = "premount_support.ini"; // try to remount ..
	public final static String DEFFILE     = ".gui.def";
	public final static String LICFILE     = ".gui.lic";
	public final static String CIRCFILE     = ".circ.def";   // can be one of /etc or ~user or alternative Set-Dir (see above)
	public final static String PSZFILE     = "plate.siz";      // im UIDATA
	public final static String CDIPSZFILE   = "cdi_plate.siz";
	public final static String MOTORDEFFILE     = ".motor.def";  // can be one of /etc or ~user die config-dateien liegen alle in /etc UIDATA.. 
 	public final static String INTERLOCKDEFFILE = ".interlock.def"; 
	public final static String HISTFILE    = ".gui.sav";
	public final static String HTMEXT      = ".htm";
	public final static String LIBDIR   = "lib";
	public final static String PARDIR   = ".par";
	public final static String CROPFILE    = "cropmark.len";
	public final static String CROPFILE_H    = "line.len";
	public final static String CROPFILE_V    = "line_v.len";
	public final static String DCROPFILE_H    = "dotted.len";
	public final static String DCROPFILE_V    = "dotted_v.len";
	public final static String SCALEFILE    = "scale.len";
	public final static String SCALEFILE1    = "scale1.len";
	public final static String UA0FILE    = "ua0.len";
	public final static String CENTERMARK    = "center_mark.len";
	public final static String CENTERMARKR    = "center_mark_rot.len";

	public final static String TMPLENNAME = "zero_search_image";   
	
	public final static String ESKOSPECIAL =  "_esko_special";
	public final static String LENFONT_1800  = "LenFont_1800.len";
	public final static String LENFONT_2100  = "LenFont_2100.len";
	public final static String LENFONT_2540  = "LenFont_2540.len";
	public final static String BLENFONT_1800  = "LenFont_1800_B.len";
	public final static String BLENFONT_2100  = "LenFont_2100_B.len";
	public final static String BLENFONT_2540  = "LenFont_2540_B.len";
	public final static String MLENFONT_1800  = "LenFont_1800_M.len";
	public final static String MLENFONT_2100  = "LenFont_2100_M.len";
	public final static String MLENFONT_2540  = "LenFont_2540_M.len";
	public final static String MILENFONT_1800  = "LenFont_1800_Mi.len";
	public final static String MILENFONT_2100  = "LenFont_2100_Mi.len";
	public final static String MILENFONT_2540  = "LenFont_2540_Mi.len";

	public final static String RMVIEWFILE     = ".rmview.sav";
	public final static String BITFILE     = ".bitblt.sav";
	public final static String BBITFILE     = ".bblt.sav";
	public final static String BITDEFFILE     = ".bit.def";
	public final static String MERGEIDENT  =  "_cdi";
	public final static String FLEXMERGEIDENT  =  "_flm";
	public final static String PREVIEWIDENT = "_pre";   // Vorschau Preview file
	public final static String HQTIDENT = "_hqt";   //  file * StasjonId.len
	public final static String CDIEXT=".cdi";
	public final static String JOBEXT     =".par";
	public final static String LENEXT      =".len";
	public final static String GRAPHOLASIMAGEIDENTIFIER = ".Grapholas Image";
	public final static String FREEHANDTPLDIR = "FTPL";
	public final static String FREEHANDTPLEXT = ".tpl";
	public final static String PATCHEXT = ".inf";
	public final static String PPTEMPDIR  = "pptemp";  // pptemp im Job Verzeichnis
	public final static String PATCHMARCOFLEXEXT = ".dhm";
	public final static String AVFLEXOLOGICEXT = ".mom";
	public final static String EPSEXT = ".eps";
	public final static String PATCHBASEIDENTIFIER = "_pbase";
	public final static String TEMPLATEIDENTIFIER = "_cdi.tmpl";
	public final static String GSTAGIDENTIFIER = ".gsc";
	public final static String PPWFIDENTIFIER = ".pwf";   // prepress workflow
	public final static String XLWFIDENTIFIER = ".xwf";   // exposer workflow
	public final static String DEVFIDENTIFIER = ".dvf";
	public final static String DEVNAME = "Devices";
	public final static String KONGSBERGEXT = ".acm";
	public final static String TEMPLATEDIR     = "Template";
	public final static String RASTERDIR     = "Rasterlib";
	public final static String CF2EXT =".cf2";  // ceradyne Mnemonic
	public final static String CFFEXT=   ".cff";
	public final static String TIFEXT=   ".tif";
	public final static String JDFEXT=   ".jdf";
	public final static String JDFPLATEEXT=   ".jdfplt";
	public final static String JDFNEW ="jdfnew";
	public final static String JDFSTART ="jdfstart";		
	public final static String  GROEXT  = ".gro";
	public final static String GIFEXT   = ".gif";
	public final static String TICKETFILE   = "tct.tct";  // zu merge.tct
	public final static String FILIEXT = ".fili";  // fuer Laserlevel
	public final static String NETFILE     = ".gui.net";
	public final static String GLOGNAME    = ".gui.log";
	public final static String WLOGNAME    = "work.log";
	public final static String PPLOGEXT   =".log";
	public final static String STATLOGNAME = "jobInfo.txt";
	public final static String ROTATE_ID   = "_rot";
	public final static String ACROP_ID    = "_acrop";   // alternative crop
	public final static String VCUT_ID    = "_vcut";   // alternative crop vertikal
	public final static String XMIRROR_ID    = "_xmir";               
	public final static String YMIRROR_ID    = "_ymir";
	public final static String INVERT_ID    = "_inv";
	public final static String FOCLOG   =   ".focus.log";  // server
	public static String HOSTLIST =   ".host.lst";
	public final static String MERGEICON = "merger.gif";
	public final static String EXPOSEICON = "exposer.gif";
	public final static String CONNECTICON = "cs.gif";
	public final static String VIEWICON = "viewi.gif"; // 24*24
	public final static String LOGBOOKICON = "logclosei.gif";  //15*22

	public final static String PROJECTFILE = ".bslstate";   // Semaphor fuer Alarm
	public final static String SAVEFILE = ".motor.sav";
	public final static String LOGNAME = ".mot.log";
	public final static String PLATELOADERFILENAME = ".plates.def";
	public final static String APLFILENAME = ".aplplates.def";
	public final static String LOGDIR = "mergelog";  // verzeichnis MergeLog  
	public final static String PROTNAME    = ".bitp";
	public final static String PW          = "<PASSWORD>";
	public final static String PWS          = "enable";
	public final static String BITICON     = "bitblt.gif";
	public final static String PROTFILE    = ".bit.prot";
	public final static String STEPFILE    = ".bitblt.bb";
	public final static String WEEKENDOFFKEY = "o554dfsxx";
	public final static String AUTOPLACERKEY = "o6778sbhj";
	public final static String ROTATEKEY = "o98746gdd";
	public final static String BITBLTKEY = "olaf4hjd9";
	public final static String SLEEVEKEY = "sksu683kj";
	public final static String TEXPORTKEY = "kljh7843g";
	public final static String TIMPORTKEY = "kskjjhu6d";
	public final static String IMANIKEY = "lkjs84nhz";
	public final static String RASTERKEY = "ok87fz3gh";
	public final static String PLATEPATCHERKEY = "9kjjhas87";  // patchmanager
	public final static String FLEXMERGEKEY = "9087h7654";
	public final static String PROTOCOLL = "bslsvc";     //protocolic
	public final static String  BITJOBEXT   = ".job";
	public final static String NCOPTION = "-nc";   // Nachricht an uiupdate
	public final static int THUMBPIXEL= 512;  // Thumbnail Groesse in Pixel
	public final static int MOTORSTATUSHEIGHT = 45;
	public final static double CELLSIZE = 50.0;
	public final static String TABLEEXTENSION = ".qual";
	public final static String SIMPLENAME = "simple_table.qual";
	public final static String BEAMTABLE = "abs_beamtable.qual";
	public final static String TABLENAME = "table.qual";
	public final static String SCREENTABLE = "abs_screentable.qual";
	public final static String BEAMTESTNAME = "abs_beamtest.txt";
	public final static String BEAMTESTRESULTNAME = "abs_beamtest_result.txt";
	
	
	/* ------------------------------------------ */
	
	private boolean error;

	/**
	 * These hold null until set: most are set by the constructor, while SystemPath and Ip_address
	 * are only set by getPathes.
	 */
	String Home, User, Host,Ip_address,
		SystemPath,ClassPath, 
		GrapholasUi,GrapholasTop,UiData,Print, 
		OsName;
	public int left_Button_Mask, right_Button_Mask ;	
	private String rootDir = "UI";
	private String systDir = "System";
	
	/**
	 * Delegates with a null root directory, which the main constructor replaces with "UI".
	 */
	public GetSystemPath(){
		this(null);
	}
	
	/**
	 * Property reads come before the version work on purpose, because getPatchVersion depends on
	 * GrapholasTop already being loaded.
	 */
	public GetSystemPath(String rootDir ) {
		error = false;
		this.Home = System.getProperty ("HOME");
		GetSystemPath.JavaVer = System.getProperty ("java.version");
	
		this.GrapholasUi = System.getProperty ("GrapholasUi");
		this.GrapholasTop = System.getProperty ("GRAPHOLASTOP"); // V3 Abgang
		this.UiData = System.getProperty ("UIDATA"); // unbedingt setzen
		// Adds a trailing separator so callers can append a file name directly to UiData.
		if(UiData!=null && !UiData.endsWith(File.separator))
			UiData +=File.separator;
		this.ClassPath = System.getProperty ("java.class.path");
			// With a null GrapholasUi the File constructor uses the child name alone, so the jar
			// is then looked up relative to the working directory.
			File jf = new File(GrapholasUi,"GrapholasNT.jar");
			// If the patch lookup returns null or an empty string, only a single space is appended
			// before the build marker.
			if(pVersionCode == null && askForPVers){	pVersionCode = getPatchVersion();
			sVersionCode += " "+(pVersionCode != null ? pVersionCode : ""); }
			askForPVers = false;
			sVersionCode += build;
			// append the jar's modification date to the version string
			if(jf.exists()){
				long time = jf.lastModified();
				// The date is written as two-digit day, abbreviated month and four-digit year, in
				// the default locale, directly after "- Build ".
				SimpleDateFormat datef = new SimpleDateFormat("dd MMM yyyy");
				 String wert = datef.format(new Date(time));
				 System.out.println("Jar date="+wert);
				 sVersionCode += wert;
			}
			
			

		this.User = System.getProperty ("user.name"); 
		this.Print = System.getProperty ("PRINT");
		// Lower-cased so the prefix tests below match however the platform capitalizes its name.
		this.OsName = System.getProperty ("os.name").toLowerCase();
		if (rootDir == null)
			rootDir = "UI";

		this.rootDir = rootDir;
		// Placeholder shown by getHost until getPathes resolves the real name.
		Host = "Unknown";
		// Windows and Linux get the same AWT masks; any other OS name falls through to the fixed
		// values in the last branch.
		if(OsName.startsWith("windows")){
			left_Button_Mask = InputEvent.BUTTON1_MASK;
			right_Button_Mask = InputEvent.BUTTON3_MASK;
		}
		else if(OsName.startsWith("linux")){
			left_Button_Mask = InputEvent.BUTTON1_MASK;
			right_Button_Mask = InputEvent.BUTTON3_MASK;
		}
		else{ // Mac?
			left_Button_Mask = 0;
			right_Button_Mask = 2;
		}
	}

	/**
	 * Must run after construction and before getSystemPath, getHost or getIpAddress give resolved
	 * values. The path is the UI directory, then "System", with a separator after each part.
	 */
	public boolean getPathes() {
		SystemPath = GrapholasUi + File.separator + systDir + File.separator; 
		// the local host can resolve to "127.0.0.1" if the host is not connected to any network
		try{
			InetAddress iadr = InetAddress.getLocalHost();
			Host = iadr.getHostName();
			Ip_address = iadr.getHostAddress();	
		}
		catch(UnknownHostException e) {	
		}
		// Returns the instance error flag, which the constructor sets to false; nothing in this
		// method changes it.
		return error;
	}

   /**
    * Compares only the leading characters of the running version, as many as the required version
    * has, as plain strings. For example, "1.8.0_292" is cut to "1.8", which sorts at or after
    * "1.6", so the check passes. On failure it opens an Alarmbox on a new frame and returns false.
    */
   public boolean isSufficentJavaVersion() {
     // A version string shorter than the required one is compared whole, which keeps substring
     // from going out of range.
     String tmp = JavaVer.length() < requiredJavaVersion.length()
    		 ? JavaVer : JavaVer.substring(0,requiredJavaVersion.length());
     if(tmp.compareTo(requiredJavaVersion) >=0)
       return true;	// OK
     JFrame f = new JFrame();
     // Only three of the four slots are filled; the last stays null.
     String txt[] = new String[4];
     txt[0] = "Serious Malfunction !"; 
     txt[1] = "The installed java runtime (jre) does not work with this Software !";
     txt[2] = "Grapholas: required = "+requiredJavaVersion+", installed = "+JavaVer;
     Alarmbox al = new Alarmbox(null, f,"Trouble window", txt,12,0);
     al.setVisible(true);	 
     return false;
   }
   
   /**
    * Returns the loopback constant, used as the default server address.
    */
   public String getLocalHostDefaultString(){
	   return localHost;   // default fuer Nullbelichter Server
   }
   
	public int getLeftButtonMask(){
		return left_Button_Mask;
	}
	
	public int getRightButtonMask(){
		return right_Button_Mask;
	}
	
	public String getSystemPath() {
		return SystemPath;
	}
	public String getUidata() {
		return UiData;
	}
	public String getGrapholasUi() {
		return GrapholasUi;
	}
	
	public String getOsName(){
		return OsName;
	}
	
	public String getGrapholasTop() {
		return GrapholasTop; 
	}
	
	public String getUser() {
		return User;
	}
	
	public String getHome(){
		return Home;
	}
	
	public String getHost() {
		return Host;
	}
	public String getIpAddress() {
		return Ip_address;
	}
	
	public String getPrintState(){
		return Print;
	}
	public String getClassPath() {
		return ClassPath;
	}
	public boolean getError() {
		return error;
	}
	/**
	 * Always uses a forward slash, unlike getPathes, which joins with File.separator.
	 */
	public String getSystemDir() {
		return systDir + "/";
	}
	
	/**
	 * Copies in 8192-byte chunks until read returns -1. It returns true on failure and false on
	 * success, which is the reverse of the usual meaning. An existing target is overwritten.
	 */
	public static boolean copyFile(File in, File out) {

		byte[] buf = new byte[8192];
		boolean error = false;
		FileInputStream dis = null;
	  FileOutputStream fos  = null;
		boolean done = false;
		try {
			dis = new FileInputStream(in);
				fos = new FileOutputStream(out);
			// error can only become true inside the catch blocks that leave this try, so in
			// practice the loop ends when read reports end of stream.
			while(!error && !done) {
				int n = dis.read(buf,0,8192);
				if(n==-1)
					done = true;
				else
					fos.write(buf,0,n);
			}

		}
		catch(java.io.EOFException e) {
			System.out.println("GetSystempath.copyFile: Exception"+e);

		}

		catch(java.io.IOException ex) {
			error = true;
			System.out.println("GetSystempath.copyFile: Exception"+ex);

		}
		// Closing runs on both the success and failure paths: the output is closed first, then the
		// input. A failing close marks the copy as failed.
		try {
			if(fos != null)
				fos.close();
			if(dis != null)
				dis.close();
		} catch(IOException e){
			error = true;
			System.out.println("file.close: IOException: "+e);
		}

	  return error;
	}

	/**
	 * Returns null when the top directory is unset, and an empty string when the file cannot be
	 * read or has no matching lines. A side effect is that a trailing separator is added to
	 * GrapholasTop.
	 */
	public String getPatchVersion() {  // sucht in lib nach ver.inc  
		if(GrapholasTop == null) 
			return null;   // sollte doch gesetzt sein !
		if(!GrapholasTop.endsWith(File.separator))         // zur Sicherheit TOP ist nur die Uebereste
			GrapholasTop += File.separator;           // does not matter on NT   
		String sFile = "ver.inc";
		ReadText rt = new ReadText();
		// The second argument is passed through to the ReadText helper; each element of the
		// returned Vector is handled as one line of text.
		Vector raw = rt.readTextFile(GrapholasTop+LIBDIR+File.separator+sFile, false);
		String res = "";
		if(raw == null)
			return res;
		// Lines are matched by prefix, so any line starting with these keys counts, such as
		// VER_PATCHLEVEL_OLD=2.
		for(int n=0;n<raw.size(); ++n){		
			String tmp = (String)raw.elementAt(n);   // Zeile
			// A positive patch value replaces the result rather than adding to it. For example,
			// "VER_PATCHLEVEL = 3" gives "- Patch 3 ", and any VER_EXTRA text read before this
			// line is lost.
			if(tmp.startsWith("VER_PATCHLEVEL")){  // Spalte
				int i = tmp.indexOf("=");
				// Requires an equals sign after the key; a line with the key but no '=' is
				// skipped.
				if (i >0){
					tmp = tmp.substring(i+1,tmp.length()).trim();
					int pv = Converter.getInt(tmp, 0);
					if(pv >0)
						res = "- Patch "+tmp+" ";  /* patch level */
				} }
			else if(tmp.startsWith("VER_EXTRA")){  // Spalte - nur eine
				int i = tmp.indexOf("=");
				if (i >0){
					try{
					tmp = tmp.substring(i+1,tmp.length()).trim();
					// Drops the first and last character, meant to be quotes. A value of "abc"
					// with its quotes gives "abc", and the result gains " abc ".
					tmp = tmp.substring(1,tmp.length()-1); }   // rausnehmen ""
					catch(Exception e){ tmp = "";}
					res +=" "+tmp+" ";
				} }
		}
		// The constructor adds this text after "Version 10.1 ", so a patch of 3 with no extra
		// gives "Version 10.1 - Patch 3 - Build ".
		return res;
	}


};
