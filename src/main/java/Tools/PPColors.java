package Tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

/**
 * The colours of a job's separations and the user's own colour database.
 * Separation i has a colour name (null while unknown), an assigned colour as 0xRRGGBB (0 while
 * none) and a flag telling whether it is a known colour. The own colours live in the plain file
 * .gui.colors under Home, one line "name=0xRRGGBB,abbreviation" each; the ",abbreviation" may be
 * missing.
 */
public class PPColors {
  String dbName;
  Vector<String> ownNames = new Vector<String>(), ownAbrs = new Vector<String>();
  Vector<Integer> ownRgbs = new Vector<Integer>();
  String[] colName;
  int[] assigned;
  boolean[] ident;
  int nAssigned;

  public PPColors(String home) {
    dbName = home + File.separator + ".gui.colors";
    try {
      for (String s : Files.readAllLines(new File(dbName).toPath())) {
        int i = s.lastIndexOf('='), k = s.indexOf(',', i);
        if (i < 1) continue;
        ownNames.addElement(s.substring(0, i));
        ownRgbs.addElement(Integer.decode(k < 0 ? s.substring(i + 1) : s.substring(i + 1, k)));
        ownAbrs.addElement(k < 0 ? null : s.substring(k + 1));
      }
    } catch (IOException e) {
      // no database yet: the user has no own colours
    }
  }

  /**
   * Starts one entry per separation name and gives each whose name is a known colour that colour.
   * compare true takes each name whole; false also tries its parts between '_', so "job_Cyan"
   * is Cyan. True when every name is a known colour.
   */
  public boolean checkNames(String[] names, boolean compare) {
    int n = names.length;
    colName = new String[n];
    assigned = new int[n];
    ident = new boolean[n];
    nAssigned = 0;
    GetColor gc = getColorObject();
    for (int i = 0; i < n; i++) {
      assigned[i] = gc.findColor(names[i], '_', compare);
      if (assigned[i] != 0) {
        colName[i] = gc.getResultingName();
        ident[i] = true;
        nAssigned++;
      }
    }
    return nAssigned == n;
  }

  public String getColorName(int i) {
    return colName[i];
  }

  public void setColorName(int i, String name) {
    colName[i] = name;
  }

  public int getAssignedColor(int i) {
    return assigned[i];
  }

  public int[] getAssignedColors() {
    return assigned;
  }

  public void setAssignedColor(int i, int rgb) {
    assigned[i] = rgb;
  }

  public int getNumberOfAssignedColors() {
    return nAssigned;
  }

  /**
   * Called before a separation's colour old is replaced: one that had none (0) is counted as
   * assigned from now on, up to n.
   */
  public void checkNewAssigned(int old, int n) {
    if (old == 0 && nAssigned < n) nAssigned++;
  }

  /**
   * Separation i is a known colour when one is shown as rgb, and then takes its name.
   */
  public void identifyRGB(int rgb, int i) {
    String name = getColorObject().nameOf(rgb);
    ident[i] = name != null;
    if (ident[i]) colName[i] = name;
  }

  public boolean isIdentified(int i) {
    return ident[i];
  }

  public void setIdentified(int i, boolean st) {
    ident[i] = st;
  }

  /**
   * The process colours, the own colours and ColorCodes.colors.
   */
  public int getNumberOfAllKnownColors() {
    return getStep2Length() + ColorCodes.colors.length;
  }

  /**
   * The process colours and the own colours.
   */
  public int getStep2Length() {
    return ColorCodes.process.length + ownNames.size();
  }

  public String getOwnColorAt(int i) {
    return ownNames.elementAt(i);
  }

  /**
   * Adds separation i's name as an own colour; addOwnRgb and addOwnAbr complete it.
   */
  public void addOwnColor(int i) {
    ownNames.addElement(colName[i]);
    ownRgbs.addElement(0);
    ownAbrs.addElement(null);
  }

  public void addOwnRgb(int i) {
    ownRgbs.setElementAt(assigned[i], ownRgbs.size() - 1);
  }

  public void addOwnAbr(String abr) {
    ownAbrs.setElementAt(abr, ownAbrs.size() - 1);
  }

  public GetColor getColorObject() {
    return new GetColor(ownNames, ownRgbs, ownAbrs);
  }

  public boolean saveUserDatabase() {
    Vector<String> lines = new Vector<String>();
    for (int i = 0; i < ownNames.size(); i++) {
      String abr = ownAbrs.elementAt(i);
      lines.addElement(ownNames.elementAt(i) + "=0x" + Integer.toHexString(ownRgbs.elementAt(i))
        + (abr == null ? "" : "," + abr));
    }
    try {
      Files.write(new File(dbName).toPath(), lines);
      return true;
    } catch (IOException e) {
      System.out.println("PPColors.saveUserDatabase(): " + e);
      return false;
    }
  }

  public String getDatabasename() {
    return dbName;
  }
}
