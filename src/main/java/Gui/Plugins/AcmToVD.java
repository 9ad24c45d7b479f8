/*
 * Turns the lines of an ACM plot control file into a VirtualPlotDevice. convert reads the header
 * lines that start with % as settings and passes every other line to parseCodeLine, which splits
 * the line into letter/value pairs and turns coordinate, arc and text commands into VLine, VArc
 * and VText elements. Modal state kept in the fields (unit, increment, absolute or relative mode,
 * offset, current G, D and pen, last position) carries over from line to line, and a running
 * min/max gives the bounding box. The constructor and then init must run before convert, because
 * init creates the command table and the element vector; init does not reset the modal fields.
 */
package Gui.Plugins;

import Gui.EnvironmentObject;

import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;
import Tools.Utils;

import java.awt.Point;
import java.util.Vector;

/**
* AcmToVD.java implements a converter from ACM to a VirtualPlotDevice
*/
public class AcmToVD { 

/**
 * Supplies the command letters (N, D, P, X, Y, I, J, G, M, R, H) that parseCodeLine compares
 * against, ignoring case.
 */
KongsBerg kb;
   
private String acmfile; 
/**
 * True when the %INC unit letter is m; otherwise getMMValue multiplies results by 25.4.
 */
private boolean mm = true;
private boolean flutex = true;
/**
 * Size of one coordinate unit; getMMValue multiplies every raw integer by it.
 */
private double inc = 0.01;
private boolean absolute = true;
/**
 * Set by M0 or M2, and convert stops after the line that set it.
 */
private boolean stop = false;
private String creator;
private String designer;
private String comment;
private Point offset = new Point(0,0);
private int actualG = 1;
private int actualD = 2;
private int actualPen = 0;
/**
 * Position reached by the previous code line, in raw units; new lines, arcs and texts start here.
 */
private int lastX = 0;
private int lastY = 0;
private int actualX = 0;
private int actualY = 0;
private int actualI = 0;
private int actualJ = 0;
private int actualRotation = 0;
private int actualHeight = 0;
private String actualText = "";
/**
 * Running bounds in millimetres. They start at plus and minus 1E06 so the first recorded point
 * replaces them.
 */
DPoint min;
DPoint max;
EnvironmentObject evo;
/**
 * Element 0 holds the bounding box and the drawn elements follow it in file order.
 */
private Vector tooldata;

  public AcmToVD(EnvironmentObject evo) {
    this.evo = evo;
    // The pen starts as evo.TOOLDATA until a P command sets it.
    actualPen = evo.TOOLDATA;
  }  

  public void init(String path, String file) {
    kb = new KongsBerg();
    stop = false;
    tooldata = new Vector();
    acmfile = path+file;
  }

  public void init() {
    kb = new KongsBerg();
    stop = false;
    tooldata = new Vector();
    acmfile = null;
  }

  /**
   * Reads the file named in init(path, file) as ASCII lines and converts them.
   */
  public VirtualPlotDevice convert() {
    String charset = EnvironmentObject.CHARSET_ASCII;
    Vector raw = new Utils().readTextFile(acmfile,charset,false);
    return convert(raw);
  } 

  public VirtualPlotDevice convert(Vector raw) {
    VirtualPlotDevice plo = null;
    // With no input lines there is no device, and the caller gets null.
    if (raw.size() <= 0) {
      return plo;
    }
    min = new DPoint(1E06,1E06);
    max = new DPoint(-1E06,-1E06);
    plo = new VirtualPlotDevice();
    plo.init(null);
    String tmp;
    String t;

    DBox bb = new DBox(0,0,0,0);
    // Holds slot 0 for the bounding box, which is known only after every line has been parsed.
    tooldata.addElement(bb);
    for (int n = 0; n < raw.size(); n++) {
      tmp = (String) raw.elementAt(n);
      if (tmp.startsWith("%%C")) {
        creator = tmp.substring(3,tmp.length());
      } else if (tmp.startsWith("%HDR DESIGNER")) {
        designer = tmp.substring(13,tmp.length());
      } else if (tmp.startsWith("%INC")) {
        // The letter right after %INC picks the unit; for example, %INCM0.01 selects millimetres
        // with an increment of 0.01.
        t = tmp.substring(4,5);
        if (t.equalsIgnoreCase("m")) {
          mm = true;
        } else {
          mm = false;
        }
        if (tmp.length() > 4) {
          // The number after the unit letter replaces inc; if Converter.getDouble cannot read it,
          // the current inc is passed as the fallback.
          inc = Converter.getDouble(tmp.substring(5,tmp.length()),inc);
        }
      } else if (tmp.startsWith("%FLT")) {
        t = tmp.substring(4,tmp.length());
        t = t.trim();
        if (t.equalsIgnoreCase("x")) {
          flutex = true;
        } else {
          flutex = false;
        }
      } else if (tmp.startsWith("%") || tmp.startsWith("%%")) {
        // Any other % line is kept as the comment, so only the last one survives.
        comment = tmp;
      } else {
        parseCodeLine(tmp,plo);
      } 
      if (stop) {
        break;
      }
    }
  
    bb = new DBox(min.x,min.y,max.x-min.x,max.y-min.y);
    plo.setBoundingBox(bb);
    System.out.println("-------------- AcmToVD.convert() bb="+bb);
    // Coordinates are already scaled to millimetres by getMMValue, so the device applies no
    // further offset or scale.
    plo.setToolOffset(new DPoint(0,0));
    plo.setToolScale(new DPoint(1,1));
    tooldata.setElementAt(bb,0);
    plo.writeValueVector(tooldata);
    plo.setBoundingBox(bb);
    return plo;
  }

  public static boolean isHeadderLine(String tmp) {
      if (tmp.startsWith("%%C") ||
          tmp.startsWith("%HDR DESIGNER") ||
          tmp.startsWith("%INC") ||
          tmp.startsWith("%FLT") ||
          tmp.startsWith("%") || 
          tmp.startsWith("%%")) {
        return true;
      }
      return false;
  }

  /**
   * Removes every M0 and M2 from the line, so for example N10M2 becomes N10.
   */
  public static String removeStopCode(String tmp) {
      tmp = tmp.replaceAll("M0","");
      tmp = tmp.replaceAll("M2","");
      return tmp;
  }

  /**
   * Gathers every pair on the line first and acts on M codes, text and coordinates afterwards. The
   * order of the pairs within a line therefore does not matter; for example, X11843Y31965D2 is
   * still treated as a move.
   */
  private void parseCodeLine(String in, VirtualPlotDevice plo) {
    Vector commands = getCommandsFromLine(in); 
    Pair p;
    int commandType = -1;
    int m = -1;
    boolean newD = false;
    boolean newM = false;
    boolean newT = false;
    boolean newCoords = false;
    boolean newControl = false;
    DPoint start,end;
    start = end = null;
        
    for (int n = 0; n < commands.size(); n++) {
      p = (Pair) commands.elementAt(n);
      if (p.command.equalsIgnoreCase(kb.N)) { // do nothing

      } else if (p.command.equalsIgnoreCase(kb.D)) {
        actualD = p.getInteger();
        newD = true;
        commandType = 2;
      } else if (p.command.equalsIgnoreCase(kb.P)) {
        actualPen = p.getInteger();
      } else if (p.command.equalsIgnoreCase(kb.X)) { // relative (M36): a step from the last position
        // In relative mode X is added to the last position; for example, with lastX 1000, X50
        // gives 1050.
        actualX = absolute ? p.getInteger() : lastX + p.getInteger();
        newCoords = true;
      } else if (p.command.equalsIgnoreCase(kb.Y)) {
        actualY = absolute ? p.getInteger() : lastY + p.getInteger();
        newCoords = true;
      } else if (p.command.equalsIgnoreCase(kb.I)) {
        actualI = p.getInteger();
        newCoords = true;
      } else if (p.command.equalsIgnoreCase(kb.J)) {
        actualJ = p.getInteger();
        newCoords = true;
      } else if (p.command.equalsIgnoreCase(kb.G)) { // plot/move == 1/0
        actualG = p.getInteger();
        commandType = 1;
      } else if (p.command.equalsIgnoreCase(kb.M)) {
        m = p.getInteger();
        newM = true;
        commandType = 0;
      } else if (p.command.equalsIgnoreCase(kb.R)) {
        actualRotation = p.getInteger();
      } else if (p.command.equalsIgnoreCase(kb.H)) {
        actualHeight = p.getInteger();
      } else if (p.command.equalsIgnoreCase("T")) {
        actualText = p.value;
        commandType = 3;
        newT = true;

      } 
    }
    if (newM) {
      if (m == 59) { // plotting offset
        offset = new Point(lastX,lastY);
      } else if (m == 37) { // absolute
        absolute = true;
      } else if (m == 36) { // relative
        absolute = false;
      } else if (m == 0 || m == 2) {
        stop = true;
      }
    }
    if (newT) {
      // text is like this: N140M2 x=46330 y=10262 r=00 h=0100 t=Warning
      //N550  x=053400  y=005800  h=0400  r=00  t=1234567890ABCDEFGHIJKLM.
      int fs = (int) getMMValue(actualHeight*4,0);
      double ang = actualRotation;
      start = new DPoint(getMMValue(lastX,offset.x),getMMValue(lastY,offset.y));
      VText vt = new VText(actualText,fs,fs,ang,start,false,evo.TOOLDATA,false);
      tooldata.addElement(vt);
    }
    if (newCoords) {
      // D2 only moves to the new position, whatever G is in force (VDToAcm writes the moves to
      // arcs and texts without G); any other D draws a line or an arc from the last position.
      switch(actualD == 2 ? 1 : actualG) {
      case 1:
        if (actualD == 2) {
          lastX = actualX;
          lastY = actualY;
        } else {
          // skip lines lying entirely at the origin
          start = new DPoint(getMMValue(lastX,offset.x),getMMValue(lastY,offset.y));
          end = new DPoint(getMMValue(actualX,offset.x),getMMValue(actualY,offset.y));
          VLine line = new VLine(start, end, actualPen);
          // The line is kept unless both of its ends are at the origin.
          if (line.start.x != 0 || line.start.y != 0 ||
              line.end.x != 0 || line.end.y != 0) {
            tooldata.addElement(line);
          }
        }
        break;
      case 2:
        start = new DPoint(getMMValue(lastX,offset.x),getMMValue(lastY,offset.y));
        end = new DPoint(getMMValue(actualX,offset.x),getMMValue(actualY,offset.y));
        //N230 x=032880  y=009290  i=-05600  j=000000
        DPoint center = new DPoint(start.x+getMMValue(actualI,0),start.y+getMMValue(actualJ,0));
        VArc arc = new VArc(start,end,center,true,evo.TOOLDATA);
        tooldata.addElement(arc);
        
        break;
      case 3:
        start = new DPoint(getMMValue(lastX,offset.x),getMMValue(lastY,offset.y));
        end = new DPoint(getMMValue(actualX,offset.x),getMMValue(actualY,offset.y));
        //N230 x=032880  y=009290  i=-05600  j=000000
        center = new DPoint(start.x+getMMValue(actualI,0),start.y+getMMValue(actualJ,0));
        arc = new VArc(start,end,center,false,evo.TOOLDATA);
        tooldata.addElement(arc);
        break;
      }
    }
    // The position always advances, even for lines with no drawing, so the next segment starts
    // from here.
    lastX = actualX;
    lastY = actualY;
    // The bounds grow only from points built on this line, which are a text anchor or the ends of
    // a line or arc.
    DPoint[] pts = {start, end};
    for (int n = 0; n < pts.length; n++) {
      if (pts[n] != null) {
        min = new DPoint(Math.min(min.x,pts[n].x),Math.min(min.y,pts[n].y));
        max = new DPoint(Math.max(max.x,pts[n].x),Math.max(max.y,pts[n].y));
      }
    }
  }

  public double getMMValue(int v, int off) {
    // For example, v 12093 with off 0 and inc 0.01 gives 120.93 mm, or 3071.622 mm when the unit
    // is inches.
    double res = (off+v)*inc;
    if (!mm) {
      res*=25.4;
    }
    return res;
  }

  /**
   * Splits a line such as G1X12093Y33029 into G/1, X/12093 and Y/33029, cutting each pair off the
   * front of the remaining text.
   */
  private static Vector getCommandsFromLine(String in) {
    Vector v = new Vector();
    Pair p;
    while (in.length() > 0) {
      p = getCodeValue(in);
      if (p == null) {
        break;
      }
      if (p.cutIndex > 0) {
        in = in.substring(p.cutIndex,in.length());
      }
      v.addElement(p);
    }
    return v;
  }

  private static Pair getCodeValue(String in) {
    Pair p = new Pair();
    int index = 1;
    String t;
    // A T command takes the rest of the line as its text, so it ends the split.
    if (in.startsWith("T") || in.startsWith("t")) {
      p.command = "T";
      p.value = in.substring(1,in.length());
      p.cutIndex = in.length();
      return p;
    }
    t = in.substring(0,index);
    p.command = t;
    
    in = in.substring(index,in.length());
    index = findFirstLetter(in);
    // The value runs up to the next letter. cutIndex counts the command letter as well, so that it
    // indexes the string before the letter was removed; for example, in G1X5 the value is 1 and
    // the cut is at 2.
    if (index > 0) {
      p.value = in.substring(0,index);
      p.cutIndex = index+1;
      in = in.substring(index,in.length());
    } else {
      p.value =in;
      // With no letter left, the value is the rest of the line and the cut covers the whole line,
      // which ends the loop in getCommandsFromLine.
      p.cutIndex = in.length()+1;
    }
    return p;
  }

  private int findFirstDigit(String in) {
    char ch;
    for (int n = 0; n < in.length(); n++) {
      ch = in.charAt(n);
      // A sign counts as the start of a number, just as a digit does.
      if (Character.isDigit(ch) || ch == '-' || ch == '+') {
        return n;
      }
    }
    return -1;
  }

  private static int findFirstLetter(String in) {
    for (int n = 0; n < in.length(); n++) {
      if (Character.isLetter(in.charAt(n))) {
        return n;
      }
    }
    return -1;
  }

  
  public static void main(String argv[]) {
    EnvironmentObject evo = new EnvironmentObject(null);
    evo.init();
    evo.setLogFile("evo.log", 1000000);
    AcmToVD cl = new AcmToVD(evo);
    // With mode 0 the sample lines are skipped and a file is converted instead.
    int mode = 0;
    if (mode != 0) {
      cl.init(" "," ");
      String data[] = {
        "M37",
        "%INCM0.01",
        "P3",
        "D2",
        "G1X12093Y33029",
        "D1",
        "G1X12093Y32529",
        "X11843Y31965D2",
        "R0H400TA00",
        "D2"};
      for (int n = 0; n < data.length; n++) {
        // A null device is passed; parseCodeLine does not use it.
        cl.parseCodeLine(data[n],null);
      }
      return;
    } 
    String path = "D:\\files\\mount\\", file = "179252_Test_1_PP.acm";
    // The file comes from the argument; without one the fixed default is used.
    if (argv.length > 0) {
      path = Converter.getPath(argv[0]);
      file = Converter.getFileName(argv[0]);
    }
    cl.init(path,file);
    VirtualPlotDevice vd = cl.convert();
    VDToAcm vdm = new VDToAcm();
    boolean singleACMfiles = false;
    Vector vds = new Vector();
    vds.addElement(vd);
    int font = 0;
    // Writes the converted device back to ACM as myacm.acm in the same directory as the source
    // file.
    vdm.init(evo,font,vds,path+"myacm.acm",singleACMfiles,evo.dProp.xlIncrement,false,false,false);
    
    // A true result from VDToAcm.convert is logged here as a failure to save.
    if (vdm.convert(false,false)) {
      evo.log.writeLog("Can not save the ACM-plot control file! "+path);
    }
    
  }
  
}
