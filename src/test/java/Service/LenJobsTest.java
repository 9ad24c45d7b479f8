/*
 * Runs TagInfo and RasterToVector on a fresh copy of env/sample.len. TagInfo.main is checked
 * through its captured console output, including a missing file. TagInfo.init must give the same
 * tag objects whether it reads the path itself or gets a ChannelTagListInterface built from
 * LenHead's raw tags. RasterToVector must scan the raster, report progress and trace a contour
 * that its panel paints blue.
 */
package Service;

import static org.junit.jupiter.api.Assertions.*;

import Gui.EnvironmentObject;
import Gui.Plugins.RasterToVector;
import Tools.DBox;
import Tools.LenHead;
import Tools.SPoint;
import Tools.TransformationObject;

import com.eskographics.bitmapview.client.ChannelTagData;
import com.eskographics.bitmapview.client.ChannelTagListInterface;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs on the sample .len: TagInfo (main and the viewer's init) and RasterToVector. */
public class LenJobsTest {
  @TempDir
  Path dir;
  String file;

  @BeforeEach
  public void copySample() throws Exception {
    file = dir.resolve("sample.len").toString();
    Files.copy(Paths.get("env", "sample.len"), Paths.get(file));
  }

  private String main(String arg) {
    // System.out is swapped for an in-memory stream while main runs and restored in finally, so
    // even a throwing main leaves the console intact.
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out));
    try {
      TagInfo.main(new String[] {arg});
    } finally {
      System.setOut(old);
    }
    return out.toString();
  }

  @Test
  public void tagInfoMainPrintsTagsAndFreeTagDevice() {
    String r = main(file);
    assertTrue(r.contains("TagInfo lt=_BSL_TRANSFORMATION"));
    assertTrue(r.contains("TagInfo lt=_BSL_STAGGEREDCUT"));
    assertTrue(r.contains("TagInfo lt=_BSL_FREEINFO"));
    assertTrue(r.contains("o=box DBox[0.0, 0.0, 7.55, 6.6]"));
    assertTrue(r.contains("VDrillHole box=DBox[0.5, 0.5, 1.0, 1.0]"));
    assertTrue(r.contains("VDrillHole box=DBox[6.05, 0.5, 1.0, 1.0]"));
    // A missing file must be reported in the output rather than thrown, and no object lines may
    // follow.
    String m = main(dir + File.separator + "missing.len");
    assertTrue(m.contains("Error on file:"));
    assertFalse(m.contains("o=box"));
  }

  @Test
  public void tagInfoInitFromViewerGivesSameObjects() {
    // the viewer's part: the file's size and raw tags in a ChannelTagListInterface
    final LenHead f = new LenHead(file, null);
    // Each LenTag is copied into a ChannelTagData with its name, size and data; the anonymous
    // interface below answers the sizes from the LenHead fields.
    final Vector tags = new Vector();
    for (Object o : f.Tags) {
      LenHead.LenTag t = (LenHead.LenTag)o;
      ChannelTagData d = new ChannelTagData();
      d.tagName = t.name;
      d.size = t.size;
      d.data = t.info;
      tags.addElement(d);
    }
    ChannelTagListInterface ctli = new ChannelTagListInterface() {
      public float getHorizontalSize() { return f.xsize; }
      public float getVerticalSize() { return f.ysize; }
      public float getHorizontalAdvance() { return f.advance; }
      public float getVerticalAdvance() { return f.yres; }
      public Vector getTags() { return tags; }
    };
    TagInfo v = new TagInfo();
    assertTrue(v.init(ctli));
    TagInfo t = new TagInfo();
    // This init takes the directory, with its trailing separator, and the file name separately.
    assertTrue(t.init(dir + File.separator, "sample.len"));

    assertEquals(3, v.getTagSize());
    assertEquals(t.getTagSize(), v.getTagSize());
    // Compares the type, name and raw bytes of each pair in order, so both init paths must build
    // the tags in the same order.
    for (int n = 0; n < v.getTagSize(); n++) {
      assertEquals(t.to.elementAt(n).type, v.to.elementAt(n).type);
      assertEquals(t.to.elementAt(n).tag.name, v.to.elementAt(n).tag.name);
      assertArrayEquals(t.to.elementAt(n).tag.info, v.to.elementAt(n).tag.info);
    }
    // The sample's three tags come in this order: transformation, stagger cut, free info.
    assertEquals(TagInfo.TRANSFORMATION, v.to.elementAt(0).type);
    assertEquals(TagInfo.PLATOSTAGGER, v.to.elementAt(1).type);
    assertEquals(TagInfo.FREETAG, v.to.elementAt(2).type);
    TransformationObject a = (TransformationObject)v.getTagAt(0), b = (TransformationObject)t.getTagAt(0);
    assertEquals(b.rot, a.rot);
    assertEquals(b.vscale, a.vscale);
    assertEquals(t.lh.stco.acm, v.lh.stco.acm);
    assertEquals(t.lh.fto.holes.toString(), v.lh.fto.holes.toString());
    assertEquals(1, v.getTagByType(TagInfo.FREETAG).size());
  }

  @Test
  public void rasterToVectorScansAndTraces() {
    EnvironmentObject evo = new EnvironmentObject(null);
    assertEquals(0, evo.init());
    final double[] bar = {0};
    // The progress callback stores the latest value in a one-element array, because a lambda can
    // only write through an effectively final reference.
    RasterToVector rtv = new RasterToVector(evo, p -> bar[0] = p);
    assertTrue(rtv.init(dir + File.separator, "sample.len"));
    // A box 8 mm wide exceeds the raster's 7.55 mm width and the scan answers false; the 7.5 mm
    // box fits.
    assertFalse(rtv.scan(new DBox(0, 0, 8, 6.5), 0.05, 0.0));
    assertTrue(rtv.scan(new DBox(0, 0, 7.5, 6.5), 0.05, 0.0));
    assertTrue(bar[0] > 95 && bar[0] <= 100);
    assertTrue(rtv.result.size() > 10);
    double top = 0;
    for (SPoint p : rtv.result) {
      // Every traced point lies inside the scanned box, with y strictly above 0.
      assertTrue(p.x >= 0 && p.x < 7.5 && p.y > 0 && p.y <= 6.5);
      top = Math.max(top, p.y);
    }
    // the top of the letters, well above the empty columns at the bottom
    assertTrue(top > 4 && top < 6.5, "top=" + top);
    // The first point sits at y 0.05, one 0.05 mm step above the bottom; the last ends at x 7.45,
    // one step short of 7.5.
    assertEquals(0.05, rtv.result.firstElement().y, 1e-9);
    assertEquals(7.45, rtv.result.lastElement().x, 1e-9); // the flat run on the empty last columns ends there

    // setSize is needed because paint uses the panel's current size; the count then looks for
    // pixels of pure blue.
    RasterToVector.DispPanel dp = rtv.getPanel(new Dimension(300, 200));
    dp.setSize(300, 200);
    BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    dp.paint(g);
    g.dispose();
    int blue = 0;
    for (int y = 0; y < 200; y++)
      for (int x = 0; x < 300; x++)
        if ((img.getRGB(x, y) & 0xffffff) == 0x0000ff) blue++;
    assertTrue(blue > 100, "blue=" + blue);
  }
}
