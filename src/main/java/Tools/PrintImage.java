package Tools;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Vector;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrinterResolution;
import javax.swing.JFrame;

/**
 * Prints an image on the default printer, one page, at the given resolution (the image's pixels
 * at resolution dpi), or shrunk to the page when fit is set.
 */
public class PrintImage implements Printable {

  public String pagesize;
  public int orient;
  private int resolution, copies;
  private boolean fit, dialog;
  private BufferedImage image;
  private PrintService service;

  /**
   * media "A4", "A3" or "Letter"; orient 0 portrait, 1 landscape; with dialog the user may change
   * the settings before printing.
   */
  public PrintImage(JFrame parent, String media, int resolution, int orient, int copies, boolean fit,
                    boolean dialog, Vector drives) {
    pagesize = media;
    this.resolution = resolution;
    this.orient = orient;
    this.copies = copies;
    this.fit = fit;
    this.dialog = dialog;
  }

  public void setImage(BufferedImage bi) {
    image = bi;
  }

  /**
   * False when there is no printer.
   */
  public boolean getService() {
    service = PrintServiceLookup.lookupDefaultPrintService();
    return service != null;
  }

  public void startPrint() throws Exception {
    HashPrintRequestAttributeSet as = new HashPrintRequestAttributeSet();
    as.add("Letter".equalsIgnoreCase(pagesize) ? MediaSizeName.NA_LETTER
           : "A3".equalsIgnoreCase(pagesize) ? MediaSizeName.ISO_A3 : MediaSizeName.ISO_A4);
    as.add(orient == 1 ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT);
    as.add(new Copies(Math.max(1, copies)));
    as.add(new PrinterResolution(resolution, resolution, PrinterResolution.DPI));
    PrinterJob job = PrinterJob.getPrinterJob();
    job.setPrintService(service);
    job.setPrintable(this);
    if (!dialog || job.printDialog(as))
      job.print(as);
  }

  public int print(Graphics g, PageFormat pf, int page) {
    if (page > 0 || image == null)
      return NO_SUCH_PAGE;
    Graphics2D g2 = (Graphics2D)g;
    g2.translate(pf.getImageableX(), pf.getImageableY());
    double s = 72.0 / resolution;
    if (fit)
      s = Math.min(pf.getImageableWidth() / image.getWidth(), pf.getImageableHeight() / image.getHeight());
    g2.scale(s, s);
    g2.drawImage(image, 0, 0, null);
    return PAGE_EXISTS;
  }
}
