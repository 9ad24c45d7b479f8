package Gui.Plugins;

import static org.junit.jupiter.api.Assertions.*;

import Gui.EnvironmentObject;
import Gui.JobObject;
import Gui.Par;

import Tools.Crypt;
import Tools.DBox;
import Tools.DPoint;
import Tools.ImageInfo;
import Tools.LenHead;
import Tools.StaggerCutObject;
import Tools.TransformationObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The vector conversions of issue 7: ACM, CF2, EPS and HPGL in and out, on files written here. */
public class VectorConversionTest {
  @TempDir
  Path dir;
  EnvironmentObject evo;

  @BeforeEach
  void env() {
    assertNotNull(System.getProperty("UIDATA"), "the sample environment's properties");
    evo = new EnvironmentObject(null);
    assertEquals(0, evo.init());
  }

  String write(String name, String... lines) throws Exception {
    Path p = dir.resolve(name);
    Files.write(p, Arrays.asList(lines));
    return p.toString();
  }

  static String f(double d) {
    return String.format("%.2f", Math.round(d * 100) / 100.0);
  }

  /** The drawn elements of a device, one text each, in mm with 2 decimals. */
  static Vector<String> items(VirtualPlotDevice vd) {
    Vector<String> r = new Vector<String>();
    for (Object o : vd.getTool()) {
      if (o instanceof VLine) {
        VLine l = (VLine) o;
        r.add("L" + l.pen + " " + f(l.start.x) + "," + f(l.start.y) + " " + f(l.end.x) + "," + f(l.end.y));
      } else if (o instanceof VArc) {
        VArc a = (VArc) o;
        r.add("A" + a.b + " " + f(a.start.x) + "," + f(a.start.y) + " " + f(a.end.x) + "," + f(a.end.y) + " " + f(a.center.x) + "," + f(a.center.y));
      } else if (o instanceof VText) {
        VText t = (VText) o;
        r.add("T" + t.text + " " + f(t.start.x) + "," + f(t.start.y) + " " + f(t.fs) + " " + f(t.ang));
      }
    }
    return r;
  }

  VirtualPlotDevice readAcm(String file) {
    AcmToVD a = new AcmToVD(evo);
    a.init(dir + File.separator, new File(file).getName());
    return a.convert();
  }

  static String out(Runnable r) {
    PrintStream old = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    System.setOut(new PrintStream(b));
    try {
      r.run();
    } finally {
      System.setOut(old);
    }
    return b.toString();
  }

  // An ACM as VDToAcm writes it, at %INCM0.02: a line, an arc, a G-less move to a second arc,
  // a line running to smaller x, and a G-less move to a text.
  static final String[] ACM = {
    "%%C test", "%INCM0.02", "M37", "P11",
    "G1X500Y500D2", "G1X2500Y500D1",
    "D1", "G2X3500Y1500I0J1000",
    "D2", "X500Y2500D2", "D1", "G3X1500Y3500I1000J0",
    "G1X0Y3500D1",
    "D2", "X2000Y4000", "R0H150TAB12",
    "D2", "M0"};

  @Test
  void acmToVdReadsAndMainWritesItBack() throws Exception {
    String in = write("in.acm", ACM);
    VirtualPlotDevice vd = readAcm(in);
    // %INCM0.02 is the increment (not the default 0.01); the moves without G draw no arc
    assertEquals(Arrays.asList(
        "L11 10.00,10.00 50.00,10.00",
        "Atrue 50.00,10.00 70.00,30.00 50.00,30.00",
        "Afalse 10.00,50.00 30.00,70.00 30.00,50.00",
        "L11 30.00,70.00 0.00,70.00",
        "TAB12 40.00,80.00 12.00 0.00"), items(vd));
    // bounds over all start and end points
    DBox bb = vd.getBoundingBox();
    assertEquals("0.00 10.00 70.00 70.00", f(bb.x) + " " + f(bb.y) + " " + f(bb.w) + " " + f(bb.h));

    AcmToVD.main(new String[] {in});
    String back = dir.resolve("myacm.acm").toString();
    assertTrue(Files.readAllLines(Path.of(back)).contains("%INCM" + evo.dProp.xlIncrement));
    Vector<String> again = items(readAcm(back));
    assertTrue(again.containsAll(items(vd)), again.toString());
    // besides them only the zero mark VDToAcm draws at the corner of the bounds
    assertEquals(items(vd).size() + (evo.def.cutMylar ? 0 : 2), again.size());
  }

  @Test
  void acmToVdReadsRelativeMovesAndLowerCaseText() throws Exception {
    // after M36 the coordinates are steps from the last position; a lower-case t takes the rest
    VirtualPlotDevice vd = readAcm(write("rel.acm", "%INCM0.01", "M36", "P11",
        "G1X1000Y1000D2", "G1X500Y0D1", "G1X0Y-500D1", "D2", "R0H150t12AB", "M0"));
    assertEquals(Arrays.asList(
        "L11 10.00,10.00 15.00,10.00",
        "L11 15.00,10.00 15.00,5.00",
        "T12AB 15.00,5.00 6.00 0.00"), items(vd));
  }

  @Test
  void cutFilterTestFiltersAFile() throws Exception {
    // a horizontal image-bounds cut and a vertical one running on across it
    String in = write("job.acm", "%INCM0.01", "M37", "P" + evo.IMAGEBOUNDS,
        "G1X10000Y5000D2", "G1X2000Y5000D1", "G1X5000Y5000D2", "G1X5000Y0D1", "D2", "M0");
    VirtualPlotDevice vd = readAcm(in);
    CutFilterTest cft = new CutFilterTest(evo, vd, dir + File.separator, "job.acm");
    assertEquals(2, cft.data.size());
    assertEquals(3, cft.result.size());
    assertEquals(evo.STAGGEREDCUT, cft.result.elementAt(1).pen);
    String filtered = dir.resolve("job_filtered.acm").toString();
    assertEquals(cft.result.size() + (evo.def.cutMylar ? 0 : 2), items(readAcm(filtered)).size());
  }

  static final String[] CF2 = {
    "$BOF", "V2", "ORDER", "LL,0,0", "UR,200,100",
    "SUB,BOX", "L,1,1,0,0,0,10,0,0,0", "A,1,1,0,10,0,20,10,10,10,1,0,0", "END",
    "SUB,TWO", "L,1,1,0,0,0,0,5,0,0", "C,BOX,20,0,0,1,1", "END",
    "MAIN,M", "L,1,1,0,0,0,200,0,0,0", "A,1,1,0,200,0,200,100,200,50,-1,0,0",
    "C,TWO,100,50,90,1,1", "C,BOX,50,50,0,-1,1", "END", "$EOF"};

  @Test
  void cf2ConverterWithSubroutineAndCall() throws Exception {
    String in = write("die.cf2", CF2);
    Vector v = new Cf2Converter().convertCf2(in, 1, 0, evo);
    DBox bb = (DBox) v.elementAt(0);
    assertEquals(200.0, bb.w);
    VirtualPlotDevice vd = new VirtualPlotDevice();
    vd.init(null);
    vd.writeValueVector(v);
    String T = "L" + evo.TOOLDATA + " ";
    assertEquals(Arrays.asList(
        // subroutine calls first, then the main program's own elements
        T + "100.00,50.00 95.00,50.00",            // TWO turned 90 degrees at 100,50
        T + "100.00,70.00 100.00,80.00",           // BOX called inside TWO (at 20,0), turned with it
        "Afalse 100.00,80.00 90.00,90.00 90.00,80.00",
        T + "50.00,50.00 40.00,50.00",             // BOX mirrored in x at 50,50
        "Atrue 40.00,50.00 30.00,60.00 40.00,60.00",
        T + "0.00,0.00 200.00,0.00",
        "Atrue 200.00,0.00 200.00,100.00 200.00,50.00"), items(vd));
    assertTrue(Files.exists(dir.resolve("die_ps.eps")));
    assertTrue(Files.exists(dir.resolve("die.cf2.acm")));

    // a call that both rotates and mirrors
    String bad = write("bad.cf2", "LL,0,0", "UR,10,10", "SUB,BOX", "L,1,1,0,0,0,10,0,0,0", "END",
        "MAIN,M", "C,BOX,5,5,90,-1,1", "END");
    assertThrows(InvalidTransformException.class, () -> new Cf2Converter().convertCf2(bad, 0, 0, evo));
    assertTrue(out(() -> Cf2Converter.main(new String[] {bad})).contains("not allowed to mirror and rotate"));
  }

  @Test
  void epsReadTurnsAPathIntoLines() throws Exception {
    write("p.eps", "%!PS-Adobe-2.0 EPSF-1.2", "%%BoundingBox: 0 0 100 100", "newpath",
        "10 5 translate", "2 2 scale",
        "0 0 moveto", "20 0 lineto", "20 10 lineto", "0 10 0 20 10 20 curveto", "stroke");
    EPS_Read r = new EPS_Read(evo);
    r.init(dir + File.separator, "p.eps", 1.0, 4, false, 3);
    VirtualPlotDevice vd = r.convert();
    Vector<String> it = items(vd);
    assertEquals(2 + 5, it.size());
    assertEquals("L3 10.00,5.00 50.00,5.00", it.elementAt(0));
    assertEquals("L3 50.00,5.00 50.00,25.00", it.elementAt(1));
    assertEquals("L3 19.06,41.88 30.00,45.00", it.lastElement());
    // the bounds take in every line
    DBox bb = vd.getBoundingBox();
    assertEquals("10.00 5.00 40.00 40.00", f(bb.x) + " " + f(bb.y) + " " + f(bb.w) + " " + f(bb.h));
  }

  @Test
  void hpglReadTurnsAPlotIntoLinesAndArcs() throws Exception {
    // 40 plotter units per mm: a 10 mm square, an absolute arc, then relative moves, an arc and a line
    write("p.plt", "IN;SP2;PA;PU0,0;PD400,0,400,400,0,400,0,0;",
        "PU800,0;AA800,400,90;PR;PU0,0;AR0,-400,-90;PD400,0;PU;");
    HPGL_Read r = new HPGL_Read(evo);
    r.init(dir + File.separator, "p.plt", 1.0, false, 7);
    VirtualPlotDevice vd = r.convert();
    assertEquals(Arrays.asList(
        "L2 0.00,0.00 10.00,0.00", "L2 10.00,0.00 10.00,10.00", "L2 10.00,10.00 0.00,10.00", "L2 0.00,10.00 0.00,0.00",
        "Afalse 20.00,0.00 30.00,10.00 20.00,10.00",
        "Atrue 30.00,10.00 40.00,0.00 30.00,0.00",
        // after the relative arc the pen is at its end, not further on
        "L2 40.00,0.00 50.00,0.00"), items(vd));
    DBox bb = vd.getBoundingBox();
    assertEquals("0.00 0.00 50.00 10.00", f(bb.x) + " " + f(bb.y) + " " + f(bb.w) + " " + f(bb.h));
    // the bounds take both ends of a line drawn to smaller x and y, and the ends of arcs
    write("q.plt", "IN;SP1;PA;PU4000,2000;PD0,0;PU8000,0;AA8000,400,90;");
    r.init(dir + File.separator, "q.plt", 1.0, false, 7);
    bb = r.convert().getBoundingBox();
    assertEquals("0.00 0.00 210.00 50.00", f(bb.x) + " " + f(bb.y) + " " + f(bb.w) + " " + f(bb.h));
  }

  @Test
  void vdToEpsReadsBackToTheSameLines() throws Exception {
    VirtualPlotDevice vd = new VirtualPlotDevice();
    vd.init(null);
    vd.setSepname("sep");
    vd.setBoundingBox(new DBox(10, 20, 150, 120));
    Vector v = new Vector();
    v.add(new DBox(0, 0, 60, 40));
    v.add(new VLine(new DPoint(0, 0), new DPoint(60, 0), 1));
    v.add(new VLine(new DPoint(60, 0), new DPoint(30, 40), 1));
    v.add(new VLine(new DPoint(30, 40), new DPoint(0, 0), 1));
    v.add(new VArc(new DPoint(10, 10), new DPoint(20, 20), new DPoint(20, 10), false, 1));
    vd.writeValueVector(v);
    VDToEps w = new VDToEps();
    Vector vds = new Vector();
    vds.add(vd);
    w.init(vds, 0, dir + File.separator, true);
    assertFalse(w.convert());
    // the header's box: the lower-left and upper-right corners (10,20 and 160,140 mm) in points
    assertTrue(Files.readAllLines(dir.resolve("sep.eps")).contains("%%BoundingBox: 28 57 454 397"));
    EPS_Read r = new EPS_Read(evo);
    r.init(dir + File.separator, "sep.eps", 25.4 / 72, 20, false, 1);
    Vector<String> lines = items(vd);
    lines.remove(3);
    assertEquals(lines, items(r.convert()));
  }

  static VirtualPlotDevice device(String sep, DPoint shift, VLine l) {
    VirtualPlotDevice vd = new VirtualPlotDevice();
    vd.init(null);
    vd.setSepname(sep);
    vd.setBoundingBox(new DBox(0, 0, 20, 20));
    vd.setShift(shift, new DPoint(1, 1));
    vd.addElement(l);
    return vd;
  }

  /** The moves and cut lines of an ACM (the zero mark's lines have no D). */
  static List<String> moves(Path acm) throws Exception {
    List<String> l = Files.readAllLines(acm);
    l.removeIf(s -> !s.matches("G1X.*D[12]"));
    return l;
  }

  @Test
  void vdToAcmWritesEachDeviceWithItsShiftAndEachFileMovesToItsFirstLine() throws Exception {
    int pen = evo.TOOLDATA;
    Vector vds = new Vector();
    vds.add(device("a", new DPoint(0, 0), new VLine(new DPoint(0, 0), new DPoint(10, 10), pen)));
    vds.add(device("b", new DPoint(100, 0), new VLine(new DPoint(10, 10), new DPoint(20, 10), pen)));
    VDToAcm w = new VDToAcm();
    // one file per separation: b's line starts where a's ended, yet b's file moves there first
    w.init(evo, 0, vds, dir + File.separator, true, 0.01, false, false, false);
    assertFalse(w.convert(false, false));
    assertEquals(Arrays.asList("G1X11000Y1000D2", "G1X12000Y1000D1"), moves(dir.resolve("b.acm")));
    // one file for both: each device's line with its own shift
    w.init(evo, 0, vds, dir + File.separator + "all.acm", false, 0.01, false, false, false);
    assertFalse(w.convert(false, false));
    assertEquals(Arrays.asList("G1X0Y0D2", "G1X1000Y1000D1", "G1X11000Y1000D2", "G1X12000Y1000D1"),
        moves(dir.resolve("all.acm")));
  }

  @Test
  void epsFindsTheEndOnlyAtAPageTrailer() throws Exception {
    EPS e = new EPS(write("nt.eps", "%!PS-Adobe-2.0 EPSF-1.2", "0 0 moveto", "showpage"), 0);
    e.openRead();
    assertFalse(e.findEPSEnd());
    e = new EPS(write("t.eps", "%!PS-Adobe-2.0 EPSF-1.2", "%%PageTrailer", "%%EOF"), 0);
    e.openRead();
    assertTrue(e.findEPSEnd());
  }

  @Test
  void clipToolShiftsTheLinesAndKeepsTheBoxSize() throws Exception {
    VirtualPlotDevice vd = new VirtualPlotDevice();
    vd.init(null);
    vd.setBoundingBox(new DBox(0, 0, 30, 10));
    vd.tool.add(new VLine(new DPoint(5, 5), new DPoint(35, 15), 1));
    vd.clipTool(new DPoint(5, 5));
    assertEquals(Arrays.asList("L1 0.00,0.00 30.00,10.00"), items(vd));
    DBox bb = vd.getBoundingBox();
    assertEquals("30.00 10.00", f(bb.w) + " " + f(bb.h));
  }

  EPS eps(String name) throws Exception {
    EPS e = new EPS(dir.resolve(name).toString(), 0);
    e.openWrite();
    return e;
  }

  @Test
  void epsScalesArcRadiusAndRotatesTheBoxAndTakesFontWidthThenHeight() throws Exception {
    EPS e = eps("arc.eps");
    e.setShift(new DPoint(0, 0), new DPoint(2, 2));
    e.doArc(new DPoint(10, 10), 0, 90, 5, true);
    e.doClose();
    // centre and radius both scaled by 2: 20 mm and 10 mm in points
    assertTrue(Files.readAllLines(dir.resolve("arc.eps")).contains("56.693 56.693 28.346 0.0 90.0 arc"));

    Vector v = new Vector();
    v.add(new DBox(10, 20, 30, 40));
    v.add(new VLine(new DPoint(10, 20), new DPoint(40, 60), 1));
    Vector r = e.rotateValueVector(v, true);
    DBox rb = (DBox) r.elementAt(0);
    assertEquals("20.00 10.00 40.00 30.00", f(rb.x) + " " + f(rb.y) + " " + f(rb.w) + " " + f(rb.h));
    VLine l = (VLine) r.elementAt(1);
    // the turned line runs corner to corner of the turned box
    assertEquals("60.00,10.00 20.00,40.00", f(l.start.x) + "," + f(l.start.y) + " " + f(l.end.x) + "," + f(l.end.y));

    e = eps("text.eps");
    e.doTextPathes("HH", 10, 2, new DPoint(0, 0), 1);   // 10 mm high, 2 mm a character
    e.doClose();
    EPS_Read rd = new EPS_Read(evo);
    rd.init(dir + File.separator, "text.eps", 25.4 / 72, 20, false, 1);
    DBox tb = rd.convert().getBoundingBox();
    assertEquals(10.0, tb.h, 0.5);
    assertTrue(tb.w < 4.5, "" + tb);
  }

  // a stagger cut and a CAD channel in the tags of a small .len, as the .len tools write them
  String makeLen() throws Exception {
    BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
    assertEquals(0, ImageInfo.writeLen(dir.resolve("img.len").toString(), img, 0.1, 10));
    LenHead lh = new LenHead(dir.toString(), "img.len", new Vector(), 1);
    TransformationObject to = new TransformationObject();
    to.resetObject();
    to.vscale = 2;   // ROT=90 with VSCAL=2 doubles y of the cut
    String key = new String(lh.writeTransformationInfo(to));
    String acm = String.join("\n", "%INCM0.01", "M37", "P" + evo.STAGGEREDCUT, "G1X0Y0D2",
        "G1X1000Y0D1", "G1X1000Y500D1", "G1X0Y500D1", "G1X0Y0D1", "D2", "M0");
    lh.writeStaggeredCutInfo(new Crypt(key).encrypt(acm.getBytes()), new StaggerCutObject());
    LenHead.LenTag cad = lh.new LenTag();
    cad.name = LenHead.CADTAG + "KNIFE";
    cad.info = new Crypt(key).encrypt(acm.replace("X1000Y500", "X800Y400").getBytes());
    cad.size = cad.info.length;
    lh.Tags.add(cad);
    assertTrue(lh.writeAllTags(dir.toString(), "img.len"));
    return "img.len";
  }

  /** The cut lines of an ACM (VDToAcm writes the zero mark's lines without D1). */
  static Vector<String> cuts(Path acm) throws Exception {
    Vector<String> r = new Vector<String>();
    for (String l : Files.readAllLines(acm))
      if (l.endsWith("D1") && l.startsWith("G1")) r.add(l);
    return r;
  }

  @Test
  void staggeredCutAndCadDataGoToTheCuttingTable() throws Exception {
    String file = makeLen();
    LenHead lh = new LenHead(dir.toString(), file, new Vector());
    assertNotNull(lh.stco);
    assertNotNull(lh.cadChannels);
    Par p = new Par();
    p.Pdefault();
    p.setIPath(lh.path);
    p.setImages(lh.file);
    p.setImageSize(lh.getXsize(), lh.getYsize());
    p.setImageRes(lh.getAdvance(), 1/lh.getYres());
    p.stco = lh.stco;
    p.bsltrans = lh.bsltrans;
    p.cadChannels = lh.cadChannels;
    p.Preset();
    JobObject job = new JobObject(evo, "plate", 500, 500, new Par[] {p});
    Path target = Files.createDirectory(dir.resolve("table"));
    evo.def.kongTarget = target + File.separator;
    evo.dProp.debugEmeddedACM = true;
    evo.dProp.importChannels = new String[] {LenHead.CADTAG + "KNIFE"};

    evo.doStaggeredCut(job, 0, p, null, false);
    String box = "G1X1000Y0D1,G1X1000Y1000D1,G1X0Y1000D1,G1X0Y0D1";
    assertEquals(Arrays.asList(box.split(",")), cuts(target.resolve("img")));
    VirtualPlotDevice cad = evo.doCutData(job, 0, p, false);
    assertEquals(4, cad.getTool().size());
    assertEquals(Arrays.asList(box.replace("X1000Y1000", "X800Y800").split(",")), cuts(target.resolve("img")));
    // debugAcm writes where it is told, else into the cutting table's folder
    evo.debugAcm(dir + File.separator, "told.acm", cad);
    evo.debugAcm("dbg.acm", cad);
    assertEquals(cuts(dir.resolve("told.acm")), cuts(target.resolve("dbg.acm")));
  }
}
