/*
 * Reads a CF2 text file, splits its records into a main program and named subroutines, and turns
 * them into VLine and VArc objects listed after a bounding DBox. convertCf2 drives the flow:
 * readCf2 fills the main and makros fields and counts calls, then addMakros and addProgram append
 * geometry through addElement. addElement mirrors, rotates and shifts each record and widens the
 * tll/tur extent held in fields. In mode 1, writeEpsFile writes the vector as an EPS file and
 * replays it through a VirtualPlotDevice into VDToAcm for an ACM plot file. Because main, makros,
 * macrocalls, tll and tur are instance fields, each conversion replaces the previous one's state.
 */
package Gui.Plugins;

import Gui.EnvironmentObject;

import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;
import Tools.ReadText;

import java.io.File;
import java.util.Vector;

/**
 * This class reads CF2 files and converts them into an EPS file.
 * Considers C - Call, L - Line, A - Arc, SUB, END, MAIN and LL - LowerLeft, UR - UpperRight
 * commands.
 *
 */
public class Cf2Converter {
  /**
   * Keyword of the last string split by getValsFromString; findBoundingBox reads it right after
   * each call.
   */
  String key;
  /**
   * Position of the last UR record seen by findBoundingBox.
   */
  int index = 0;
  /**
   * Record type codes stored in CF2Object.type; INVALID marks a record whose fields could not all
   * be read.
   */
  public final int INVALID = -1;
  public final int LINE = 0;
  public final int ARC = 1;
  public final int CALL = 2;
  public final int SUB = 3;
  public final int END = 4;
  public final int UR = 5;
  public final int LL = 6;
  public final int MAIN = 7;
  /**
   * Line, arc and call records that follow MAIN, in file order, filled by readCf2.
   */
  Vector main;
  /**
   * One Makro per SUB block closed by END, in file order.
   */
  Vector makros;
  DBox bounds;
  /**
   * Number of CALL records in the main program; zero means no subroutine is expanded.
   */
  int macrocalls;
  EnvironmentObject evo;
  DPoint tll;
  DPoint tur;

  public Cf2Converter() {
  }


  /**
   * Returns a vector with the DBox from the LL and UR records at index 0, followed by the
   * generated shapes. It throws InvalidTransformException when a main-program call has both a
   * non-zero angle and a negative mirror factor. The mirr argument only reaches the EPS writer.
   */
  public Vector convertCf2(String infile, int mode, int mirr, EnvironmentObject evo) throws InvalidTransformException {
    boolean utf = false;

    Vector res = (new ReadText()).readTextFile(infile, utf);
    DBox bb = null;
    this.evo = evo;

    bb = readCf2(res);
    Vector values = new Vector();
    values.addElement(bb);

    // The ±1e10 start values make the first checked point replace both coordinates of each corner,
    // so they must be reset before any addElement call.
    tll = new DPoint(10.0e9d, 10.0e9d);
    tur = new DPoint(-10.0e9d, -10.0e9d);

    //addElements
    if (macrocalls <= 0) {
      // Without calls, only the main program's own lines and arcs are emitted.
      values = addProgram(main, values);
    } else {
      // Expanded subroutine geometry comes first, then the main program's own lines and arcs;
      // addProgram skips CALL records.
      values = addMakros(main, values);
      values = addProgram(main, values);
    }

    // Only mode 1 writes files, using font 0; other modes just return the vector.
    if (mode == 1) {
      writeEpsFile(infile, values, mirr, 0);
    }

    return values;
  }


  /**
   * Main-program lines and arcs are placed as read: no shift or rotation, and mirror factors of 1.
   */
  private Vector addProgram(Vector in, Vector out) {
    DPoint shift = new DPoint(0.0d, 0.0d);
    CF2Object cf;
    for (int n = 0; n < in.size(); n++) {
      cf = (CF2Object) in.elementAt(n);
      if ((cf.type == LINE) || (cf.type == ARC)) {
        addElement(cf, out, shift, 0, 1, 1);
      }
    }
    return out;
  }


  /**
   * Transforms one record in a fixed order: mirror, then rotate, then shift. Example: start (2,3),
   * xmir -1, rot 90, shift (10,0): mirroring gives (-2,3), rotating gives (-3,-2), and shifting
   * gives (7,-2). Only 90, 270 and -90 rotate; any other angle leaves the coordinates unrotated.
   * The result is appended to out and widens tll/tur.
   */
  private void addElement(CF2Object cf, Vector out, DPoint shift, int rot, double xmir, double ymir) {
    boolean mirr;
    double x, y, xe, ye, xc, yc, t;
    VArc oa;
    VLine ol;


    // Lines have no center, so xc and yc stay 0 and are ignored.
    xc = 0.0d;
    yc = 0.0d;
    x = cf.start.x;
    y = cf.start.y;
    xe = cf.end.x;
    ye = cf.end.y;
    if (cf.center != null) {
      xc = cf.center.x;
      yc = cf.center.y;
    }

    //mirror
    x = xmir * cf.start.x;
    xe = xmir * cf.end.x;
    if (cf.center != null) {
      xc = xmir * cf.center.x;
    }
    y = ymir * y;
    ye = ymir * ye;
    if (cf.center != null) {
      yc = ymir * yc;
    }

    // True when exactly one factor is negative: a single reflection reverses an arc's turning
    // direction, while two cancel out.
    mirr = ((xmir < 0.0f) ^ (ymir < 0.0f));

    // A turn of -90 degrees maps (x,y) to (y,-x).
    if ((rot == 270) || (rot == -90)) {
      t = x;
      x = +y;
      y = -t;
      t = xe;
      xe = +ye;
      ye = -t;
      if (cf.center != null) {
        t = xc;
        xc = +yc;
        yc = -t;
      }
    } else {
      // A turn of +90 degrees maps (x,y) to (-y,x).
      if (rot == 90) {
        t = x;
        x = -y;
        y = t;
        t = xe;
        xe = -ye;
        ye = t;
        if (cf.center != null) {
          t = xc;
          xc = -yc;
          yc = t;
        }
      }
    }

    switch (cf.type) {
      case LINE:
        DPoint start, end;
        start = new DPoint(x + shift.x, y + shift.y);
        end = new DPoint(xe + shift.x, ye + shift.y);
        // evo must already be set, which convertCf2 does before any geometry is added.
        ol = new VLine(start, end, evo.TOOLDATA);

        out.addElement(ol);
        // Only the endpoints widen the extent; checkLL and checkUR update tll and tur in place.
        tll = checkLL(tll, start);
        tll = checkLL(tll, end);
        tur = checkUR(tur, start);
        tur = checkUR(tur, end);

        break;
      case ARC:
        boolean dir;
        // A negative flag4 selects the arc direction passed as true to VArc.
        dir = cf.flag4 < 0;
        if (mirr) {
          dir = !dir;
        }
        start = new DPoint(x + shift.x, y + shift.y);
        end = new DPoint(xe + shift.x, ye + shift.y);

        oa = new VArc(start, end, (new DPoint(xc + shift.x, yc + shift.y)), dir, evo.TOOLDATA);
        out.addElement(oa);
        tll = checkLL(tll, start);
        tll = checkLL(tll, end);
        tur = checkUR(tur, start);
        tur = checkUR(tur, end);
    }
  }


  /**
   * Each CALL in the main program is expanded in file order; lines and arcs are skipped here.
   */
  private Vector addMakros(Vector in, Vector out) {
    CF2Object cf;
    for (int n = 0; n < in.size(); n++) {
      cf = (CF2Object) in.elementAt(n);
      if (cf.type == CALL) {
        addAMakro(cf, out);
      }
    }
    return out;
  }


  /**
   * Expands one CALL. Each subroutine element is mirrored by the call's factors, rotated by its
   * angle and shifted to its point; a call inside the subroutine is expanded first and its
   * lines and arcs placed the same way. An unknown name adds nothing.
   */
  private void addAMakro(CF2Object cf, Vector out) {
    Makro m;
    CF2Object mcf;

    m = getMakroByName(cf.name);
    if (m != null) {
      for (int n = 0; n < m.elements.size(); n++) {
        mcf = (CF2Object) m.elements.elementAt(n);
        if (mcf.type != CALL) {
          addElement(mcf, out, cf.start, cf.angle, cf.mirr.x, cf.mirr.y);
          continue;
        }
        // A nested call is first expanded into a temporary vector with its own point, angle and
        // factors. Its shapes are then turned back into records so that the outer call's transform
        // is applied on top.
        Vector inner = new Vector();
        addAMakro(mcf, inner);
        for (int i = 0; i < inner.size(); i++) {
          CF2Object e = new CF2Object("");
          if (inner.elementAt(i) instanceof VLine) {
            VLine l = (VLine) inner.elementAt(i);
            e.type = LINE; e.start = l.start; e.end = l.end;
          } else {
            VArc a = (VArc) inner.elementAt(i);
            // The arc direction a.b maps back to a flag4 of -1 or 1, so addElement derives the
            // direction again, flipping it under the outer call's mirror.
            e.type = ARC; e.start = a.start; e.end = a.end; e.center = a.center; e.flag4 = a.b ? -1 : 1;
          }
          addElement(e, out, cf.start, cf.angle, cf.mirr.x, cf.mirr.y);
        }
      }
    } else {
      return;
    }
  }


  /**
   * Name matching ignores case; the first matching subroutine wins, and null means none matched.
   */
  private Makro getMakroByName(String name) {
    Makro m;
    for (int n = 0; n < makros.size(); n++) {
      m = (Makro) makros.elementAt(n);
      if (m.name.equalsIgnoreCase(name)) {
        return m;
      }
    }
    return null;
  }

  /**
   * Splits the CF2 lines into the main program and the subroutines.
   *
   * @param res Vector
   * @return DBox
   */
  private DBox readCf2(Vector res) throws InvalidTransformException {
    // Both lists are rebuilt on every call. Records after MAIN go to main, records inside
    // SUB...END go to the open Makro, and records outside both are dropped.
    main = new Vector();
    makros = new Vector();
    boolean mainp = false;
    boolean sub = false;
    CF2Object cf;
    // LL and UR default to the origin, and a later LL or UR record overrides an earlier one.
    DPoint ll = new DPoint(0.0, 0.0);
    DPoint ur = new DPoint(0.0, 0.0);
    Makro m = null;
    macrocalls = 0;
    for (int n = 0; n < res.size(); n++) {
      cf = new CF2Object((String) res.elementAt(n));

      if (cf.type == LL) {
        ll = cf.start;
      } else if (cf.type == UR) {
        ur = cf.start;
      } else if (cf.type == MAIN) {
        mainp = true;
      } else if ((cf.type == CALL) || (cf.type == LINE) || (cf.type == ARC)) {
        if (mainp) {
          main.addElement(cf);
          // A line or arc keeps angle 0, so the && stops before its null mirr is read; only a call
          // can raise the exception here.
          if((cf.angle!=0 && (cf.mirr.x<0 || cf.mirr.y<0)))
            throw new InvalidTransformException("Invalid translation");
          if (cf.type == CALL) {
            macrocalls++;
          }
        } else if (sub) {
          m.elements.addElement(cf);
        }
      } else if (cf.type == SUB) {
        mainp = false;
        sub = true;
        // A new Makro is created only after END has cleared m, so a SUB met while one is open
        // keeps adding to the open one.
        if (m == null) {
          m = new Makro(cf.name);
        }
      } else if (cf.type == END) {
        // END stores the subroutine only if one is open; it always closes both modes.
        if (sub) {
          makros.addElement(m);
          m = null;
        }
        sub = false;
        mainp = false;
      }
    }

    // Width and height are UR minus LL; for example, LL (0,0) and UR (100,50) give the box
    // (0,0,100,50).
    return new DBox(ll.x, ll.y, ur.x - ll.x, ur.y - ll.y);
  }


  /**
   * Mutates and returns the passed point, so the caller's reference and the result are the same
   * object.
   */
  private DPoint checkLL(DPoint ll, DPoint p) {
    if (p.x < ll.x) {
      ll.x = p.x;
    }
    if (p.y < ll.y) {
      ll.y = p.y;
    }
    return ll;
  }


  private DPoint checkUR(DPoint ur, DPoint p) {
    if (p.x > ur.x) {
      ur.x = p.x;
    }
    if (p.y > ur.y) {
      ur.y = p.y;
    }
    return ur;
  }


  /**
   * Returns false for a null vector or one with at most three entries (the box plus up to two
   * shapes). The EPS file goes beside the input as base name plus "_ps.eps", and an ACM file named
   * after the input's file name plus ".acm" is also produced.
   */
  public boolean writeEpsFile(String infile, Vector res, int mirr, int font) {

    if ((res == null) || (res.size() <= 3)) {
      return false;
    }

    DBox bb = (DBox) res.elementAt(0);

    String outfile = Converter.getFileName(infile);

    outfile = Converter.getBaseName(outfile) + "_ps.eps";
    outfile = Converter.getPath(infile) + File.separator + outfile;
    System.out.println("writeEpsFile() now write file:" + outfile + " res.size()=" + res.size());
    EnvironmentObject evo = null;
    EPS ep;

    try {
      // A fresh EnvironmentObject for the ACM step; a failure here or in opening the EPS file
      // returns false.
      evo = new EnvironmentObject(null);
      evo.init();
      ep = new EPS(outfile, font);

      ep.openWrite();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    ep.doHeadder(bb);
    ep.writeValueVector(res, mirr);
    ep.doClose();
    // The same vector is replayed into a virtual plot device with zero shift, unit scale, tool
    // scale (1, 0.95), a 10-point font, the box from index 0, and no mirroring.
    VirtualPlotDevice vplo = new VirtualPlotDevice();

    vplo.init("");

    vplo.setShift(new Tools.DPoint(0.0, 0.0), new Tools.DPoint(1.0, 1.0));
    vplo.setFontSize(10);

    vplo.setToolScale(new Tools.DPoint(1.0, 0.95));

    vplo.setBoundingBox(bb);
    vplo.setMirrorFlag(0); /* no mirror */

    vplo.writeValueVector(res);
    VDToAcm vdm = new VDToAcm();
    boolean singleACMfiles = false;
    Vector vds = new Vector();

    vds.addElement(vplo);
    String path = Converter.getPath(infile);
    String name = Converter.getFileName(infile) + ".acm";

    vdm.init(evo, 0, vds, path + name, singleACMfiles, 0.01, false, false, false);
    // A true result from convert prints the save-failure message; the method returns true either
    // way.
    if (vdm.convert(false, false)) {
      System.out.println("Can not save the ACM-plot control file! " + path + name);
    }

    return true;
  }


  /**
   * For each string record, an ll record sets the box origin and a ur record sets the width and
   * height relative to the current origin, so LL must come before UR.
   */
  private DBox findBoundingBox(Vector res) {
    Object[] vals;
    DBox bb = new DBox(0.0, 0.0, 0.0, 0.0);

    for (int i = 0; i < res.size(); i++) {
      vals = getValsFromString(res.elementAt(i).toString());

      if (key.equalsIgnoreCase("ll")) {
        bb.x = ((Double) vals[0]).doubleValue();
        bb.y = ((Double) vals[1]).doubleValue();
      } else {
        if (key.equalsIgnoreCase("ur")) {
          bb.w = ((Double) vals[0]).doubleValue() - bb.x;
          bb.h = ((Double) vals[1]).doubleValue() - bb.y;
          index = i;
        }
      }
    }
    return bb;
  }


  /**
   * Splits on commas, stores the first field in key, and parses the rest as doubles, with 0.0 for
   * unreadable text. The name in the second field of C and SUB records stays a string. The array
   * has one more slot than the values it holds: "ll,5,7" gives {5.0, 7.0, null}.
   */
  private Object[] getValsFromString(String in) {
    Object[] elements = Converter.sepStringByChar(in, ",");
    key = elements[0].toString();

    Object[] vals = new Object[elements.length];
    for (int n = 1; n < elements.length; n++) {
      if (!(((key.equalsIgnoreCase("c")) || (key.equalsIgnoreCase("sub"))) && (n == 1))) {
        vals[(n - 1)] = new Double(Converter.getDouble(elements[n].toString(), 0.0));
      } else {
        vals[(n - 1)] = elements[n].toString();
      }
    }
    return vals;
  }

  /**
   * Parses one comma-separated record. A missing field throws and is caught, setting INVALID,
   * while an unknown keyword leaves type at -1. Example: "C,pin,10,20,90,1,1" gives CALL pin at
   * (10,20), angle 90, factors (1,1).
   */
  class CF2Object {
    int type = -1; // LINE, ARC, CALL, SUB, END, UR, LL, MAIN
    String name; // only CALL and SUB
    int flag1, flag2, flag3, flag4, flag5, flag6;
    DPoint start, end, center, mirr;
    int angle;


    public CF2Object(String line) {
      Object[] elements = Converter.sepStringByChar(line, ",");
      String key = (String) elements[0];

      try {
        //L,n,n,n,x0,y0,xend,yend,n,n;
        if (key.equalsIgnoreCase("l")) {
          type = LINE;
          flag1 = Converter.getInt(elements[1].toString(), 0);
          flag2 = Converter.getInt(elements[2].toString(), 0);
          flag3 = Converter.getInt(elements[3].toString(), 0);
          start = new DPoint(Converter.getDouble(elements[4].toString(), 0.0),
                             Converter.getDouble(elements[5].toString(), 0.0));
          end = new DPoint(Converter.getDouble(elements[6].toString(), 0.0),
                           Converter.getDouble(elements[7].toString(), 0.0));
          flag4 = Converter.getInt(elements[8].toString(), 0);
          flag5 = Converter.getInt(elements[9].toString(), 0);
          //A,n,n,n,x0,y0,xend,yend,xc,yc,dir,n,n;
        } else if (key.equalsIgnoreCase("a")) {
          type = ARC;
          flag1 = Converter.getInt(elements[1].toString(), 0);
          flag2 = Converter.getInt(elements[2].toString(), 0);
          flag3 = Converter.getInt(elements[3].toString(), 0);
          start = new DPoint(Converter.getDouble(elements[4].toString(), 0.0),
                             Converter.getDouble(elements[5].toString(), 0.0));
          end = new DPoint(Converter.getDouble(elements[6].toString(), 0.0),
                           Converter.getDouble(elements[7].toString(), 0.0));
          center = new DPoint(Converter.getDouble(elements[8].toString(), 0.0),
                              Converter.getDouble(elements[9].toString(), 0.0));
          flag4 = Converter.getInt(elements[10].toString(), 0);
          flag5 = Converter.getInt(elements[11].toString(), 0);
          flag6 = Converter.getInt(elements[12].toString(), 0);
          // C,name,x,y,angle,xfact,yfact;
        } else if (key.equalsIgnoreCase("c")) {
          type = CALL;
          name = elements[1].toString();
          start = new DPoint(Converter.getDouble(elements[2].toString(), 0.0),
                             Converter.getDouble(elements[3].toString(), 0.0));
          angle = Converter.getInt(elements[4].toString(), 0);
          mirr = new DPoint(Converter.getDouble(elements[5].toString(), 0.0),
                            Converter.getDouble(elements[6].toString(), 0.0));
        } else if (key.equalsIgnoreCase("ll")) {
          type = LL;
          start = new DPoint(Converter.getDouble(elements[1].toString(), 0.0),
                             Converter.getDouble(elements[2].toString(), 0.0));
        } else if (key.equalsIgnoreCase("ur")) {
          type = UR;
          start = new DPoint(Converter.getDouble(elements[1].toString(), 0.0),
                             Converter.getDouble(elements[2].toString(), 0.0));
        } else if (key.equalsIgnoreCase("end")) {
          type = END;
        } else if (key.equalsIgnoreCase("sub")) {
          type = SUB;
          name = elements[1].toString();
        } else if (key.equalsIgnoreCase("main")) {
          type = MAIN;
        }
      } catch (Exception ex) {
        type = INVALID;
      }
    }
  }

  /**
   * Body of one subroutine: its records between SUB and END, in file order.
   */
  class Makro {
    public Vector elements = new Vector();
    public String name;
    public DPoint ur;
    public DPoint ll;


    public Makro(String name) {
      this.name = name;
    }
  }

  /**
   * test application
   *
   * @param args String[]
   */
  public static void main(String[] args) {
    // The file comes from the argument; without one the fixed default is used.
    String infile = args.length > 0 ? args[0] : "D:\\files\\BadPlot_n_cut\\nouveaumylar.cf2";
    EnvironmentObject evo;
    try {
      evo = new EnvironmentObject(null);
      evo.init();
      Cf2Converter cf2c = new Cf2Converter();
      // Mode 1 writes the EPS and ACM files; mirror 0 is passed to the EPS writer.
      cf2c.convertCf2(infile, 1, 0, evo);
    } catch (InvalidTransformException ex) {
       // Reached when readCf2 finds a call that combines rotation with a negative mirror factor.
       System.out.println("It is not allowed to mirror and rotate a subroutine in CF2 for Grapholas.");
    }
  }
}
