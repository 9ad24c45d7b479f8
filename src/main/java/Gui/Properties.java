package Gui;

import Tools.GetSystemPath;

/**
 * The program's settings, read from lib/config.ini under GRAPHOLASTOP: one line per setting,
 * name=value, the name being that of the field below (String[] values are comma separated).
 * Settings the file lacks keep the defaults given here.
 */
public class Properties {

  public boolean ABS_TestMode;
  public boolean Cdi_Plate;
  public boolean Lenplusplus;
  public boolean alwaysCopy;
  public boolean alwaysMove;
  public boolean ap_xmirr;
  public boolean ap_ymirr;
  public boolean cutSeamlessFile;
  public boolean debugEmeddedACM;
  public boolean doPremount;
  public boolean enableAcmFilter = true;
  public boolean enhanceRes;
  public boolean fillAcross;
  public boolean monospaced = true;
  public boolean writeCTPACMHeader;
  public boolean xlDebug;
  public boolean grapholasStyle = true;  // the program's own colours, else the look and feel's
  public int CdiType = 4;                // 4 reads plate.siz, others cdi_plate.siz
  public int cutMode;                    // gaps of a cut: 0 at its end, 1 at its start, 2 none
  public int maxBufferSize = 4000000;    // pixels RasterToVector scans at once
  public int netTimeout = 2000;          // ms
  public int numberOfAutoRotate = 4;
  public int Printresolution = 300;      // dpi
  public long autoTimeout = 5000;        // ms
  public double aRcircRatio = 2.0;
  public double barcodeHeight = 10.0;
  public double bottomgap = 10.5;        // premount holes: their row's distance from the bottom
  public double height = 6.3;            // and their height
  public double cutGapRepeat = 50.0;
  public double hole = 3.0;
  public double lineWidth = 0.3;
  public double penSize = 0.3;
  public double maxEnhanceRes = 0.0125;  // mm per pixel
  public double minEnhanceRes = 0.0095;
  public double minFixedFrame = 2.0;
  public double xlIncrement = 0.01;      // mm per step of the cutting table
  public double xlSafeFrame = 10.0;
  public double xlTolerance = 0.05;
  public double templateSnap = 1.0;
  public double templateTolerance = 1.0;
  public String aCropExtension = GetSystemPath.ACROP_ID;
  public String[] importChannels;        // names of the CAD channels taken from images
  public String fsmn = "Dialog";         // font name
  public String printMedia = "A4";
  private boolean doFileNameMatch;
  private int fontsize = 12;

  public Properties(String home, String user, String sep) {
    Deflts.setFields(this, System.getProperty("GRAPHOLASTOP") + sep + GetSystemPath.LIBDIR + sep + "config.ini");
  }

  public boolean getDoFileNameMatch() {
    return doFileNameMatch;
  }

  public int getFontsize() {
    return fontsize;
  }
}
