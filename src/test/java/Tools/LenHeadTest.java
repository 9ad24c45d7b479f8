/*
 * Exercises LenHead on a copy of env/sample.len. It reads the sizes and tags and decrypts the
 * stored stagger cut, writes free info, transformation and patcher tags with writeAllTags, and
 * takes a scale from an XMP tag. It also covers a missing file and a tagless .len made by
 * ImageInfo.writeLen. Each writing test reads the file again through a new LenHead, so it sees
 * what actually reached the disk.
 */
package Tools;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LenHeadTest {
  @TempDir
  Path dir;

  /**
   * Copies the sample into this test's own temp directory; this constructor takes the directory
   * and the file name separately.
   */
  private LenHead sample() throws Exception {
    Files.copy(Paths.get("env", "sample.len"), dir.resolve("sample.len"));
    return new LenHead(dir.toString(), "sample.len", null, 1);
  }

  private int count(LenHead lh, String name) {
    int c = 0;
    for (Object o : lh.Tags) if (((LenHead.LenTag)o).name.equals(name)) c++;
    return c;
  }

  @Test
  public void readsSampleAndDecodesStaggerCut() throws Exception {
    LenHead lh = sample();
    assertFalse(lh.getError());
    assertEquals(7.55, lh.getXsize(), 1e-4);
    assertEquals(6.6, lh.getYsize(), 1e-4);
    assertEquals(3, lh.Tags.size());
    assertEquals(0, lh.trans.rot);
    assertEquals(1.0, lh.trans.vscale);
    // the stored stagger cut is not plain text; the transformation tag's text is its key
    byte[] raw = lh.getByName(LenHead.NEWSTAGGERTAG).info;
    assertFalse(new String(raw).contains("M37"));
    String plain = new String(new Crypt(new String(lh.getByName(LenHead.TRANSFORMATION).info)).decrypt(raw));
    assertTrue(plain.startsWith("%INCM0.01\nN1M37\n"));
    assertNotNull(lh.stco);
    assertEquals(8, lh.stco.acm.size());
    assertEquals("N4X660Y755D1", lh.stco.acm.elementAt(4));
    assertEquals(FreeTagObject.DRILLHOLES, lh.fto.mode);
    assertEquals(2, lh.fto.holes.size());
  }

  @Test
  public void freeInfoWrittenAsFreeHandToolsReadsBackAndReplaces() throws Exception {
    LenHead lh = sample();
    FreeTagObject ft = new FreeTagObject();
    ft.mode = FreeTagObject.DRILLHOLES;
    ft.holes.addElement(new DBox(2, 3, 0.5, 0.5));
    // Each write is followed by its own writeAllTags; the re-read below still finds one tag of
    // each name, so writing replaces a tag rather than adding another.
    lh.writeFreeInfo(ft);
    assertTrue(lh.writeAllTags(lh.path, lh.file));
    TransformationObject to = new TransformationObject();
    to.resetObject();
    to.mirror = 1;
    lh.writeTransformationInfo(to);
    assertTrue(lh.writeAllTags(lh.path, lh.file));

    LenHead r = new LenHead(dir.toString(), "sample.len", null, 1);
    assertEquals(3, r.Tags.size());
    assertEquals(1, count(r, LenHead.GFREEINFO));
    assertEquals(1, count(r, LenHead.TRANSFORMATION));
    assertEquals(1, r.fto.holes.size());
    DBox h = r.fto.holes.elementAt(0);
    assertEquals(2.0, h.x);
    assertEquals(3.0, h.y);
    assertEquals(0.5, h.w);
    assertEquals(1, r.trans.mirror);
    // the key changed with the transformation: the old stagger cut no longer decodes
    assertNull(r.stco);
    // deleteTag changes the file itself, so a fresh read finds only two tags.
    assertTrue(r.deleteTag(r.path, r.file, LenHead.GFREEINFO));
    assertEquals(2, new LenHead(dir.toString(), "sample.len", null).Tags.size());
  }

  @Test
  public void patchInfoNamesReadBackWhole() throws Exception {
    LenHead lh = sample();
    PatcherTagObject pt = new PatcherTagObject();
    pt.jobname = "Müller Druck";
    pt.separationName = "Pantone 485 C";
    pt.marks = new Vector<DPoint>();
    pt.marks.addElement(new DPoint(1, 2));
    // Names with non-ASCII letters and spaces must come back exactly as written.
    lh.writePatcherInfo(pt);
    assertTrue(lh.writeAllTags(lh.path, lh.file));
    LenHead r = new LenHead(dir.toString(), "sample.len", null, 1);
    assertEquals("Müller Druck", r.pto.jobname);
    assertEquals("Pantone 485 C", r.pto.separationName);
    assertEquals(1, r.pto.marks.size());
  }

  @Test
  public void xmpScaleTakesXFromHdist() throws Exception {
    LenHead lh = sample();
    // getLenTag gives an empty tag that is filled in by hand and appended to Tags, so writeAllTags
    // writes it along with the rest.
    LenHead.LenTag x = lh.getLenTag();
    x.name = LenHead.XMPTAG;
    x.info = "<egGr:hdist>0.98</egGr:hdist><egGr:vdist>1.02</egGr:vdist>".getBytes();
    x.size = x.info.length;
    lh.Tags.addElement(x);
    assertTrue(lh.writeAllTags(lh.path, lh.file));
    // ripScale takes x from hdist and y from vdist.
    DPoint s = new LenHead(dir.toString(), "sample.len", null).ripScale;
    assertEquals(0.98, s.x);
    assertEquals(1.02, s.y);
  }

  @Test
  public void missingFileAndFileWithoutTags() throws Exception {
    // For a missing file the error flag is set and Tags is left null, not empty.
    LenHead m = new LenHead(dir.toString(), "missing.len", null);
    assertTrue(m.getError());
    assertNull(m.Tags);

    BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
    // A 40 by 20 image at 0.1 mm per line and 10 dots per mm gives 40 lines of 20 dots, 40 × 0.1 =
    // 4.0 mm wide and 20 / 10 = 2.0 mm high.
    assertEquals(0, ImageInfo.writeLen(dir.resolve("empty.len").toString(), img, 0.1, 10));
    // The one-path constructor splits off the file name, empty.len.
    LenHead e = new LenHead(dir + File.separator + "empty.len", null);
    assertFalse(e.getError());
    assertEquals("empty.len", e.file);
    assertEquals(0, e.Tags.size());
    assertEquals(40, e.getNLines());
    assertEquals(20, e.getYDots());
    assertEquals(4.0, e.getXsize(), 1e-6);
    assertEquals(2.0, e.getYsize(), 1e-6);
    // Without tags the transformation, stagger cut and free info objects stay null, while the hash
    // is still computed from the raster.
    assertNull(e.trans);
    assertNull(e.stco);
    assertNull(e.fto);
    assertNotNull(e.getHash());
  }
}
