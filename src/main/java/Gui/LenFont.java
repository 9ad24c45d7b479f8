package Gui;

import Tools.ImageInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Renders text into a .len raster (labels of the reserve strips and register marks). Sizes are in
 * mm: the font's point size is taken as its height, at the resolution given by initialiseFont.
 */
public class LenFont {
  static final FontRenderContext FRC = new FontRenderContext(null, false, true);
  Font base;
  Font font;
  double res = 0.02; // mm per dot
  boolean mono = true;
  String outFile = null;

  public LenFont(Font f) {
    base = f == null ? new Font(Font.SANS_SERIF, Font.PLAIN, 12) : f;
    setFont(Font.PLAIN, -1);
  }

  void setFont(int style, float size) {
    font = new Font(mono ? Font.MONOSPACED : base.getFamily(), style, 1).deriveFont(size > 0 ? size : base.getSize2D());
  }

  /** Height of the text in mm (the font's point size). */
  public double getActualFontHeight() {
    return font.getSize2D()*25.4/72;
  }

  /** Width of one character in mm ("M"; every character in the monospaced style). */
  public double getActualFontWidth() {
    return getStringLength("M");
  }

  /** Length of text in mm in the current font and style. */
  public double getStringLength(String text) {
    return font.getStringBounds(text, FRC).getWidth()*25.4/72;
  }

  /** For the resolution of image p (its finer one); style as in initialiseFont(double,int,int). */
  public void initialiseFont(Par p, int style) {
    initialiseFont(Math.min(p.getHorRes(), p.getVertRes()), style, -1);
  }

  /**
   * minRes: mm per dot of the raster; style 0 plain, 1 bold; size in points, -1 for the size of
   * the font this LenFont was made with.
   */
  public void initialiseFont(double minRes, int style, int size) {
    if (minRes > 0) res = minRes;
    setFont(style == 1 ? Font.BOLD : Font.PLAIN, size);
  }

  /** true: monospaced letters, false: the family of the font this LenFont was made with. */
  public void setMonospacedStyle(boolean b) {
    mono = b;
    setFont(font.getStyle(), font.getSize2D());
  }

  /**
   * Writes text as a new .len (black on white, no margin) in directory dir; getOutFile names it.
   * false when the text is empty or the file can't be written.
   */
  public boolean convertText(String text, String dir) {
    try {
      if (text == null || text.length() == 0) return false;
      outFile = File.createTempFile("lenfont", ".len", new File(dir)).getPath();
      Font f = font.deriveFont((float)(font.getSize2D()*25.4/72/res));
      java.awt.font.LineMetrics lm = f.getLineMetrics(text, FRC);
      int w = (int)Math.ceil(f.getStringBounds(text, FRC).getWidth());
      int h = (int)Math.ceil(lm.getAscent()+lm.getDescent());
      BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
      Graphics2D g = img.createGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, w, h);
      g.setColor(Color.black);
      g.setFont(f);
      g.drawString(text, 0, lm.getAscent());
      g.dispose();
      return ImageInfo.writeLen(outFile, img, res, 1/res) == 0;
    } catch (Exception e) {
      System.out.println("LenFont.convertText(): "+e);
      return false;
    }
  }

  public String getOutFile() {
    return outFile;
  }
}
