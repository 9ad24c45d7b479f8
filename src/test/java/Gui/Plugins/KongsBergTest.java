package Gui.Plugins;

import static org.junit.jupiter.api.Assertions.*;

import Gui.DispMethods;
import Gui.DisplayRules;
import Gui.EnvironmentObject;
import Gui.FreeHandTools;
import Gui.JobObject;
import Gui.Par;
import Gui.io.CalcObject;
import Gui.io.UpdateInterface;

import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;
import Tools.FreeTagObject;
import Tools.ImageInfo;
import Tools.LenHead;
import Tools.Line;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Plot and cut output (issue 5): the plate-cut ACM, the reserve strips, the older ACM, the register-mark crop. */
public class KongsBergTest {
  @TempDir
  Path dir;

  static final UpdateInterface UI = new UpdateInterface() {
    public void setKongDebugInfo(Vector tool, double inc, double zx, double zy) {}
    public void recalculateSize(JobObject jobO) {}
  };

  /** The sample environment with Home a copy of its home in dir, .gui.def changed by key=value lines. */
  EnvironmentObject env(String... def) throws Exception {
    Path home = Files.createDirectories(dir.resolve("home"));
    String old = System.getProperty("HOME");
    for (File f : new File(old).listFiles())
      if (f.isFile()) Files.copy(f.toPath(), home.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
    String d = new String(Files.readAllBytes(home.resolve(".gui.def")));
    for (String kv : def) d = d.replaceAll("(?m)^" + kv.split("=")[0] + "=.*$", kv);
    Files.write(home.resolve(".gui.def"), d.getBytes());
    System.setProperty("HOME", home.toString());
    EnvironmentObject evo = new EnvironmentObject(null);
    try {
      assertEquals(0, evo.init());
    } finally {
      System.setProperty("HOME", old);
    }
    evo.setLogFile("evo.log", 100000);
    return evo;
  }

  static Par image(String name, double w, double h) {
    Par p = new Par();
    p.Pdefault();
    p.setImages(name);
    p.setImageSize(w, h);
    p.setImageRes(0.02, 0.02);
    p.Preset();
    return p;
  }

  /** Images 100 x 50 at 20,30 and 60 x 80 at 150,30, positioned when place. */
  static JobObject job(EnvironmentObject evo, boolean place) {
    Par[] p = {image("JOB12.len", 100, 50), image("AB-7.len", 60, 80)};
    JobObject jobO = new JobObject(evo, "test", 1000, 800, p);
    DisplayRules dr = new DisplayRules(evo);
    for (int n = 0; n < 2; n++) {
      dr.setRealXPos(p[n], 0, n == 0 ? 20 : 150);
      dr.setRealYPos(p[n], 0, 30);
      p[n].setPositioned(place);
    }
    return jobO;
  }

  /** Cut segments {x0,y0,x1,y1} of an ACM file: moves to X..Y.. with the pen down (D1). */
  public static Vector<int[]> cuts(List<String> acm) {
    Vector<int[]> r = new Vector<int[]>();
    Pattern p = Pattern.compile("(?:G1)?X(-?\\d+)Y(-?\\d+)(D[12])?");
    int x = 0, y = 0;
    boolean down = false;
    for (String l : acm) {
      Matcher m = p.matcher(l);
      if (l.equals("D1") || l.equals("D2")) down = l.equals("D1");
      if (!m.matches()) continue;
      if (m.group(3) != null) down = m.group(3).equals("D1");
      int nx = Integer.parseInt(m.group(1)), ny = Integer.parseInt(m.group(2));
      if (down) r.add(new int[] {x, y, nx, ny});
      x = nx;
      y = ny;
    }
    return r;
  }

  /** Each box {x0,y0,x1,y1} has cuts on its edges reaching its corners, and every cut lies on an edge. */
  public static void around(Vector<int[]> cuts, int[]... boxes) {
    for (int[] b : boxes) {
      int[] e = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
      for (int[] c : cuts)
        for (int i = 0; i < 4; i += 2)
          if (c[i] >= b[0] && c[i] <= b[2] && c[i+1] >= b[1] && c[i+1] <= b[3]) {
            e[0] = Math.min(e[0], c[i]); e[1] = Math.min(e[1], c[i+1]);
            e[2] = Math.max(e[2], c[i]); e[3] = Math.max(e[3], c[i+1]);
          }
      assertArrayEquals(b, e);
    }
    for (int[] c : cuts) {
      boolean on = false;
      for (int[] b : boxes)
        on |= (c[0] == c[2] && (c[0] == b[0] || c[0] == b[2]) || c[1] == c[3] && (c[1] == b[1] || c[1] == b[3]))
              && Math.min(c[0], c[2]) >= b[0] && Math.max(c[0], c[2]) <= b[2] && Math.min(c[1], c[3]) >= b[1] && Math.max(c[1], c[3]) <= b[3];
      assertTrue(on, c[0] + "," + c[1] + " " + c[2] + "," + c[3]);
    }
  }

  List<String> plateCut(String... def) throws Exception {
    EnvironmentObject evo = env(def);
    String out = dir.resolve("plate.acm").toString();
    assertTrue(new KongsBerg(evo, UI).writePositionControlFile(out, job(evo, true), null, null, evo.log, new DPoint(0, 0), 0.01, 0));
    List<String> acm = Files.readAllLines(new File(out).toPath());
    assertEquals("%INCM0.01", acm.get(1));
    assertTrue(acm.contains("%HDR APPLICATION CtPFlexo") && acm.contains("M37") && acm.contains("P11"), acm.toString());
    assertEquals("M0", acm.get(acm.size() - 1));
    return acm.subList(acm.indexOf("P11"), acm.size());  // the cuts, after the zero mark (P1)
  }

  @Test
  void plateCutFile() throws Exception {
    // the job bounds' corner 20,30 is the zero: boxes at 0..100 x 0..50 and 130..190 x 0..80, in 0.01 mm
    around(cuts(plateCut()), new int[] {0, 0, 10000, 5000}, new int[] {13000, 0, 19000, 8000});
  }

  @Test
  void plateCutMirroredOrRotated() throws Exception {
    around(cuts(plateCut("kong_mirrorX=true")), new int[] {9000, 0, 19000, 5000}, new int[] {0, 0, 6000, 8000});
    around(cuts(plateCut("kong_rotate=true")), new int[] {0, 9000, 5000, 19000}, new int[] {0, 0, 8000, 6000});
  }

  @Test
  void plateCutNothingPositioned() throws Exception {
    EnvironmentObject evo = env();
    String out = dir.resolve("plate.acm").toString();
    assertTrue(new KongsBerg(evo, UI).writePositionControlFile(out, job(evo, false), null, null, evo.log, new DPoint(0, 0), 0.01, 0));
    assertFalse(new File(out).exists());
  }

  /** Dots of ink in the mm box x0,y0 .. x1,y1 of a .len (resolution 0.02 mm). */
  static int ink(String len, double x0, double y0, double x1, double y1) {
    BufferedImage img = ImageInfo.readLen(len);
    int n = 0;
    for (int x = (int)(x0 * 50); x < x1 * 50; x++)
      for (int y = (int)(y0 * 50); y < y1 * 50; y++)
        if ((img.getRGB(x, img.getHeight() - 1 - y) & 0xffffff) == 0) n++;
    return n;
  }

  @Test
  void reserveFiles() throws Exception {
    EnvironmentObject evo = env("left_reserve=20.0", "bothSides=true");
    JobObject jobO = job(evo, true);
    // the register mark def.usedReg that the sample environment's library folder ships
    String lib = evo.GrapholasTop + "lib" + File.separator;
    CalcObject co = new CalcObject();
    co.numberOfStripes = 1;
    co.kro = new KongsbergReserveObject[1];
    co.jobBounds = DispMethods.findJobBounds(jobO, evo);
    KongsBerg kb = new KongsBerg(evo, UI);
    co = kb.setReserveFiles(co, evo.lenf, 0.02, lib, "job_12.len", jobO, evo.Home);
    assertEquals(0, kb.error);
    KongsbergReserveObject r = co.kro[0];
    assertEquals(new File(evo.Home, "reserve_0.len").getPath(), r.reserveFileName1);
    assertEquals(new File(evo.Home, "reserve_02nd.len").getPath(), r.reserveFileName2);
    // a strip along the plate to the job's end less the plate border (210 - 5), left_reserve high
    for (String f : new String[] {r.reserveFileName1, r.reserveFileName2}) {
      LenHead lh = new LenHead(f, null);
      assertEquals(205, lh.getXsize(), 0.01);
      assertEquals(20, lh.getYsize(), 0.01);
      // marks centred at the zero points, 3 mm in from both ends
      assertTrue(ink(f, 2.5, 9.5, 3.5, 10.5) > 0 && ink(f, 201.5, 9.5, 202.5, 10.5) > 0);
    }
    assertEquals(3, co.kb_start.x, 1e-9);
    assertEquals(202, co.kb_end.x, 1e-9);
    // the job's name in the middle, on the first side only
    assertTrue(ink(r.reserveFileName1, 80, 6, 125, 14) > 1000);
    assertEquals(0, ink(r.reserveFileName2, 10, 1, 195, 19));
    for (String f : new File(evo.Home).list()) assertFalse(f.startsWith("lenfont"), f);
    // the plate cut then names the marks' offsets to the job's corners (0.01 mm)
    String out = dir.resolve("plate.acm").toString();
    kb.writePositionControlFile(out, jobO, new DPoint[] {co.kb_start, co.kb_end}, new DPoint[] {co.kb_offV1, co.kb_offV2}, evo.log, new DPoint(0, 0), 0.01, 0);
    assertTrue(Files.readAllLines(new File(out).toPath()).containsAll(List.of("%HDR RDBll 1200 1500", "%HDR RDBlr 300 1500")));
  }

  @Test
  void reserveFilesWithoutTheRegisterMark() throws Exception {
    // a register mark the library lacks: no strip and no offsets, also after a strip was made
    EnvironmentObject evo = env("left_reserve=20.0");
    JobObject jobO = job(evo, true);
    String lib = evo.GrapholasTop + "lib" + File.separator;
    KongsBerg kb = new KongsBerg(evo, UI);
    for (String reg : new String[] {"missing.len", evo.def.usedReg, "missing.len"}) {
      evo.def.usedReg = reg;
      CalcObject co = new CalcObject();
      co.numberOfStripes = 1;
      co.kro = new KongsbergReserveObject[1];
      co.jobBounds = DispMethods.findJobBounds(jobO, evo);
      co = kb.setReserveFiles(co, evo.lenf, 0.02, lib, "job_12.len", jobO, evo.Home);
      boolean made = !reg.equals("missing.len");
      assertEquals(made ? 0 : 1, kb.error);
      assertEquals(made, co.kro[0].reserveFileName1 != null);
      assertEquals(made, co.kb_offV1 != null && co.kb_offV2 != null);
    }
  }

  String oldAcm(String... def) throws Exception {
    EnvironmentObject evo = env(def);
    JobObject jobO = job(evo, true);
    DBox bounds = DispMethods.findJobBounds(jobO, evo);
    DPoint[] zero = {new DPoint(bounds.x, bounds.y)};
    OldAcmOutput oao = new OldAcmOutput(evo, UI, zero, null, null, 0.01, 5, false);
    oao.zx = bounds.x;
    oao.zy = bounds.y;
    DisplayRules dr = new DisplayRules(evo);
    Vector v = new Vector();
    for (int z = 0; z < jobO.NumberOfImages; z++) {
      Par p = jobO.p[z];
      v = oao.addObject(0.01, v, p, z, dr.getEffectiveImageBox(p, 0), new DPoint(p.getXFramea(), p.getYFramea()),
                        new DPoint(evo.def.textWidth, evo.def.textHeight), bounds, evo.def.kt_orientation, 0, 0);
    }
    String out = dir.resolve("old.acm").toString();
    assertTrue(oao.doIt(jobO, bounds, v, out, false, true, true, true, zero));
    List<String> acm = Files.readAllLines(new File(out).toPath());
    assertTrue(acm.contains("%INCM0.01") && acm.contains("M37") && acm.contains("P11"));
    assertEquals("M0", acm.get(acm.size() - 1));
    around(cuts(acm.subList(acm.indexOf("P11"), acm.size())), new int[] {9000, 0, 19000, 5000}, new int[] {0, 0, 6000, 8000});
    return String.join("\n", acm);
  }

  @Test
  void oldAcmLabels() throws Exception {
    // mirrored, so the labels are written: as text, the upright box's turned by 90 degrees
    String t = oldAcm("kong_mirrorX=true");
    assertTrue(t.contains("\nR0H400TJOB12\n") && t.contains("\nR90H400TAB-7\n"), t);
    assertFalse(t.contains("Barcode"));
    String b = oldAcm("kong_mirrorX=true", "textAsBarcode=true");
    assertFalse(b.contains("TJOB12"));
    // Code 39 of JOB12: 7 characters with start and stop, each 3 narrow bars (one pen stroke) and
    // 2 wide ones (two strokes), each stroke a move and a cut
    Matcher m = Pattern.compile("%% Barcode start:JOB12\n((?:X\\d+Y\\d+D[12]\n)*)%% Barcode-end:").matcher(b);
    assertTrue(m.find(), b);
    assertEquals(98, m.group(1).split("\n").length);
    assertTrue(b.contains("%% Barcode start:AB-7"));
  }

  @Test
  void oldAcmMergedTextKeepsOffTheBevelKnifesMargins() throws Exception {
    // merged front text on a new output object: a bevel knife's frame margins (2 mm across, 3 mm
    // along) move it in by as much, in 0.01 mm (give or take the rounding)
    EnvironmentObject evo = env("mergeFronttext=true");
    JobObject jobO = job(evo, true);
    DBox bounds = DispMethods.findJobBounds(jobO, evo);
    Par p = jobO.p[0];
    p.setKBLR(2);
    p.setKBTB(3);
    Point[] at = new Point[2];
    for (int knife = 0; knife < 2; knife++) {
      OldAcmOutput oao = new OldAcmOutput(evo, UI, new DPoint[] {new DPoint(bounds.x, bounds.y)}, null, null, 0.01, 5, false);
      oao.zx = bounds.x;
      oao.zy = bounds.y;
      Vector v = oao.addObject(0.01, new Vector(), p, 0, new DisplayRules(evo).getEffectiveImageBox(p, 0), new DPoint(0, 0),
                               new DPoint(evo.def.textWidth, evo.def.textHeight), bounds, 0, 0, knife);
      TextVectorPlotObject t = (TextVectorPlotObject)v.lastElement();
      assertEquals("JOB12", t.text);
      at[knife] = ((Line)t.lines.firstElement()).start;
    }
    assertEquals(200, at[1].x - at[0].x, 1);
    assertEquals(300, at[1].y - at[0].y, 1);
  }

  /**
   * 60 x 40 mm at 10 dots per mm: register crosses at the middle of each edge, the design 15..45 x
   * 10..30 when drawn.
   */
  static void design(String len, boolean drawn) {
    BufferedImage img = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 600, 400);
    g.setColor(Color.black);
    for (int[] c : new int[][] {{300, 40}, {300, 360}, {40, 200}, {560, 200}}) {
      g.fillRect(c[0] - 20, c[1] - 2, 40, 4);
      g.fillRect(c[0] - 2, c[1] - 20, 4, 40);
    }
    if (drawn) g.fillRect(150, 100, 300, 200);
    assertEquals(0, ImageInfo.writeLen(len, img, 0.1, 10));
  }

  /** The template's lines: the marks (boxes as x, y, x end, y end) of a vertical and a horizontal line. */
  static Vector<RLine> regLines() {
    Vector<RLine> lines = new Vector<RLine>();
    double[][] m = {{28, 34, 32, 38}, {28, 2, 32, 6}, {2, 18, 6, 22}, {54, 18, 58, 22}};
    for (int n = 0; n < 4; n += 2) {
      RLine l = new RLine(new VCMark(new DBox(m[n][0], m[n][1], m[n][2], m[n][3]), 1), 1.0);
      l.addMark(new VCMark(new DBox(m[n+1][0], m[n+1][1], m[n+1][2], m[n+1][3]), 1));
      lines.add(l);
    }
    return lines;
  }

  @Test
  void registerMarkCrop() throws Exception {
    EnvironmentObject evo = env();
    String path = Files.createDirectories(dir.resolve("work")) + File.separator, file = "design_tpl_1_black.len";
    design(path + file, true);
    // the template "tpl"
    FreeTagObject t = new FreeTagObject();
    t.mode = FreeTagObject.REGSOLUTION;
    t.imageDim = new DPoint(60, 40);
    t.lines = regLines();
    String ftpl = Files.createDirectories(dir.resolve("home").resolve("FTPL")) + File.separator;
    assertTrue(t.saveAsFile(ftpl, "tpl.ftp"));

    FreeHandTools fht = new FreeHandTools(evo);
    String tpl = fht.identifyTemplate(path + file);
    assertEquals(ftpl + "tpl.ftp", tpl);
    FreeTagObject fto = new FreeTagObject();
    assertTrue(fto.loadFromFile(Converter.getPath(tpl), Converter.getFileName(tpl)));
    DBox r = fht.createRMCroppedFile(path, file, fto, null, new DPoint(0, 0), 2, 2, 1, 1);
    // the design between the marks with 2 mm bleed, as x, y, x end, y end
    double[] e = {13, 8, 47, 32};
    double[] got = {r.x, r.y, r.w, r.h};
    for (int n = 0; n < 4; n++) assertEquals(e[n], got[n], 0.01);
    assertEquals("design_tpl_1_black_acrop.len", fht.resName);
    LenHead lh = new LenHead(path, fht.resName, evo.drives);
    assertEquals(34, lh.getXsize(), 0.01);
    assertEquals(24, lh.getYsize(), 0.01);
    BufferedImage c = ImageInfo.readLen(path + fht.resName);
    assertEquals(0, c.getRGB(170, 120) & 0xffffff);
    assertEquals(0xffffff, c.getRGB(10, 10) & 0xffffff);
    assertEquals(0xffffff, c.getRGB(330, 230) & 0xffffff);
    // the crop and the marks placed at its edges are in the file's free tag
    assertEquals(15, lh.fto.clip.x, 0.01);
    assertEquals(30, lh.fto.clip.w, 0.01);
    assertNotNull(((RLine)lh.fto.lines.elementAt(0)).mark3);
  }

  @Test
  void registerMarkCropWithoutAClip() throws Exception {
    FreeHandTools fht = new FreeHandTools(env());
    String path = Files.createDirectories(dir.resolve("work")) + File.separator;
    design(path + "design.len", true);
    design(path + "blank.len", false);
    FreeTagObject t = new FreeTagObject();
    t.imageDim = new DPoint(60, 40);
    t.lines = regLines();
    // a locked height of 0 leaves no clip: nothing is cut
    t.lockVert = true;
    assertNull(fht.createRMCroppedFile(path, "design.len", t, new DBox(0, 20, 60, 0), new DPoint(0, 0), 2, 2, 1, 1));
    assertFalse(new File(path + "design_acrop.len").exists());
    // nothing between the marks: no crop
    assertNull(fht.doClipOnDesign(path + "blank.len", regLines(), t.imageDim, new DPoint(0, 0), 2, 2, 1));
  }
}
