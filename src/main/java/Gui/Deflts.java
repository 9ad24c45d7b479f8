package Gui;

import Ftp.FtpObject;

import Tools.Converter;
import Tools.GLF;
import Tools.GetSystemPath;
import Tools.ReadText;
import Tools.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Vector;

/**
 * The user's defaults (.gui.def in Home): one line per setting, name=value, the name being that of
 * the field below. Values a file lacks keep the defaults given here.
 */
public class Deflts {

  public int Displaydigits = 8;
  public int knifeType;            // 0 straight knife, >0 bevel knife
  public int kt_orientation;
  public int lineMode;             // label text: 0 whole name, 1 start, 2 end, 3 start~end
  public int mergeFronttextOrientation;
  public int ppDevice = 1;         // index into EnvironmentObject.ppDev
  public int textChannel = 1;      // pen channel of the zero mark
  public boolean Vertical_Alignment;
  public boolean autoRotate;
  public boolean bothSides;
  public boolean cutMylar;
  public boolean d_hasKongsberg;
  public boolean doPMShrink;
  public boolean kb_translate;
  public boolean kongActive;
  public boolean kong_mirrorX;
  public boolean kong_mirrorY;
  public boolean kong_rotate;
  public boolean kong_text_mirror;
  public boolean mergeFronttext;
  public boolean simpleEps;
  public boolean sleeve_option;
  public boolean textAsBarcode;
  public boolean xlOptimize = true;
  public boolean matchC;
  public double cutGap = 1.0;
  public double last_img_dist = 5.0;
  public double left_reserve;
  public double rotateLevel = 1.5;
  public double textHeight = 4.0;
  public double textWidth = 3.0;
  public String autoMode = "MDB";  // MDB, FFDH, PERMUTATION, RANDOM, else largest first
  public String kongTarget;        // folder of the cutting table's files; UIDATA when unset
  public String matInfo;
  public String selectedDevice;
  public String unit = "mm";       // "mm" or "inch"
  public String usedReg = GetSystemPath.CROPFILE;
  private boolean dispNeg;
  private boolean devMove;
  private final String uiData;

  public Deflts(GLF glf, String uiData) {
    this.uiData = uiData;
  }

  /**
   * False when the file can't be read.
   */
  public boolean loadDef(String file, Vector drives, int timeout) {
    return setFields(this, file);
  }

  /**
   * Writes every setting to file.
   */
  public boolean saveDef(String file, String user) {
    Vector v = new Vector();
    v.addElement("# defaults of " + user + ", " + new Date());
    try {
      Field[] f = getClass().getDeclaredFields();
      for (int n = 0; n < f.length; n++) {
        Object o = f[n].get(this);
        if ((f[n].getModifiers() & Modifier.FINAL) == 0 && o != null)
          v.addElement(f[n].getName() + "=" + o);
      }
    }
    catch (IllegalAccessException e) {
      return false;
    }
    return new Utils(null).save(file, null, v);
  }

  /**
   * A kongTarget that is no reachable folder is set to UIDATA; FTP folders are tried on the
   * drives within timeout ms.
   */
  public void checkPathes(Vector drives, int timeout, Language lang) {
    boolean ok = kongTarget != null;
    if (ok && kongTarget.startsWith(GetSystemPath.FTPIDENTIFIER)) {
      FtpObject ft = new FtpObject(kongTarget, drives, timeout, 0);
      ok = ft.loginAndSetDir();
      ft.closeConnect();
    }
    else if (ok) {
      ok = new File(kongTarget).isDirectory();
    }
    if (!ok && kongTarget != null)
      System.out.println("Deflts: folder kongTarget=" + kongTarget + " not found, taking " + uiData);
    if (!ok)
      kongTarget = uiData;
    if (!kongTarget.endsWith(File.separator) && !kongTarget.endsWith("/"))
      kongTarget += File.separator;
  }

  /**
   * Digits after the point for the unit.
   */
  public int getPost() {
    return unit.startsWith("in") ? 4 : 2;
  }

  public boolean getDispNeg() {
    return dispNeg;
  }

  public boolean getDevMove() {
    return devMove;
  }

  public void setDevMove(boolean b) {
    devMove = b;
  }

  /**
   * Sets the fields of o named by the name=value lines of file ('#' starts a comment). False when
   * the file can't be read.
   */
  static boolean setFields(Object o, String file) {
    Vector v = new Utils(null).readTextFile(file, null, true);
    if (v == null)
      return false;
    for (int n = 0; n < v.size(); n++) {
      String[] kv = ReadText.getKey((String)v.elementAt(n));
      if (kv == null)
        continue;
      try {
        Field f = o.getClass().getDeclaredField(kv[0]);
        Class t = f.getType();
        f.setAccessible(true);
        if (t == boolean.class)
          f.setBoolean(o, Converter.checkState(kv[1]));
        else if (t == int.class)
          f.setInt(o, Integer.parseInt(kv[1]));
        else if (t == long.class)
          f.setLong(o, Long.parseLong(kv[1]));
        else if (t == double.class)
          f.setDouble(o, Double.parseDouble(kv[1]));
        else if (t == String[].class)
          f.set(o, ReadText.getSeparatedValues(kv[1], ','));
        else
          f.set(o, kv[1]);
      }
      catch (NoSuchFieldException e) {
        // a line for another reader of the file (config.ini's language)
      }
      catch (Exception e) {
        System.out.println("Bad setting in " + file + ": " + v.elementAt(n));
      }
    }
    return true;
  }
}
