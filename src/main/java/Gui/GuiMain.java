package Gui;

import Com.DrumEntry;

import Gui.Plugins.AutoP;
import Gui.Plugins.Quote;
import Gui.Plugins.VLine;
import Gui.io.UpdateInterface;

import Tools.DBox;
import Tools.DPoint;
import Tools.HotFolderProperty;
import Tools.LenHead;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The main window: the job's plate with the boxes of its images, and the buttons that place them
 * (autoplace: all images, autoplace2: the ones not placed yet, behind the placed ones; unplace).
 * Start: GuiMain file.len ...
 */
public class GuiMain extends JFrame implements UpdateInterface {
  public EnvironmentObject evo;
  public JPanel pane = new JPanel(new BorderLayout());
  public Am am = new Am();
  public Dp dp = new Dp();
  public ToolB toolB = new ToolB();
  public Mtb mtb = new Mtb();
  public Rol rol = new Rol();
  public JButton autoplace, autoplace2, unplace;
  public boolean lockAllInputs = false;
  public boolean busyAutoPlace = false;
  Vector kongTool = null;   // cut lines shown by setKongDebugInfo
  DPoint kongZero;

  public GuiMain(EnvironmentObject evo, JobObject jobO) {
    this.evo = evo;
    autoplace = toolB.button("Autoplace");
    autoplace2 = toolB.button("Autoplace unplaced");
    unplace = toolB.button("Unplace");
    toolB.add(toolB.canvas);
    pane.add("North", toolB);
    pane.add("Center", dp);
    setContentPane(pane);
    setValues(jobO);
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    pack();
  }

  void doButton(ActionEvent e) {
    if (lockAllInputs || busyAutoPlace) return;
    JobObject jobO = am.getActualJobObject();
    if (e.getSource() == unplace) {
      for (int n = 0; n < jobO.NumberOfImages; n++) jobO.p[n].setPositioned(false);
      jobO.setEdit(true);
      setValues(jobO);
      dp.setValues();
      dp.mach();
      return;
    }
    DBox bnds = null;
    if (e.getSource() == autoplace2) {
      bnds = DispMethods.findJobBounds(jobO, evo);
      if (bnds.w <= 0) bnds = null;   // nothing placed: all images take part
    }
    // AutoP.stop enables the buttons again
    autoplace.setEnabled(false);
    autoplace2.setEnabled(false);
    unplace.setEnabled(false);
    new AutoP(this, jobO, true, bnds, true, null, false, 0.0);
  }

  /** True when the environment runs as the plate patcher on its own. */
  public boolean isPPStandalone() {
    return evo.isPP;
  }

  public void setToWait(GuiMain gui, JobObject jobO) {
    gui.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public void setToNormal(GuiMain gui, JobObject jobO) {
    gui.setCursor(Cursor.getDefaultCursor());
  }

  /** A message of the lines txt (null lines left out); type as JOptionPane's message types. */
  public void setGOptionPane(String[] txt, int type) {
    Vector v = new Vector();
    for (int n = 0; n < txt.length; n++) if (txt[n] != null) v.addElement(txt[n]);
    JOptionPane.showMessageDialog(this, v.toArray(), evo.blang.getText(137), type);
  }

  /** Makes jobO the job shown. */
  public void setValues(JobObject jobO) {
    am.setActualJobObject(jobO);
    setTitle(jobO.plate_name + (jobO.edited ? " *" : ""));
    toolB.canvas.mach();
  }

  public void setKongDebugInfo(Vector tool, double inc, double zx, double zy) {
    kongTool = tool;
    kongZero = new DPoint(zx, zy);
    dp.mach();
  }

  public void recalculateSize(JobObject jobO) {
    for (int n = 0; n < jobO.NumberOfImages; n++) {
      jobO.p[n].setXLength();
      jobO.p[n].getYlength(jobO.doTranform90);
    }
  }

  /** The job the window works on, and what follows a placement. */
  public class Am {
    JobObject jobO;
    double used = 0;

    public JobObject getActualJobObject() {
      return jobO;
    }

    public void setActualJobObject(JobObject jobO) {
      this.jobO = jobO;
    }

    /** Shows how much of the plate the placement used. */
    public void doFinalAction(double usedPercent) {
      used = usedPercent;
      toolB.canvas.mach();
    }

    /** A hot folder run ends as one started by hand. */
    public void doActionAfterPlacement(double usedPercent, HotFolderProperty hot, boolean atmp, double oldfill) {
      doFinalAction(usedPercent);
    }
  }

  /**
   * The plate, y upwards, its borders grey, and the images' effective boxes: placed ones on
   * the plate, the others in a column right of it.
   */
  public class Dp extends JPanel {
    public double oldMaxRes = 0;
    double scale;              // pixels per mm
    Dimension scaled = null;   // panel size scale was made for
    Rectangle[] px = new Rectangle[0];
    final int M = 10;

    Dp() {
      setPreferredSize(new Dimension(900, 600));
      setBackground(Color.gray);
    }

    /** Fits the job into the panel as it is now. */
    public void setValues() {
      scaled = getSize();
      getCdiPixels(am.getActualJobObject());
    }

    /** The images' boxes in pixels of the panel, at a scale that shows them all. */
    public void getCdiPixels(JobObject jobO) {
      DisplayRules dr = new DisplayRules(evo);
      DBox[] b = new DBox[jobO.NumberOfImages];
      double right = jobO.getPlateWidth(), y = jobO.getPlateHeight(), bottom = 0;
      for (int n = 0; n < b.length; n++) {
        b[n] = dr.getEffectiveImageBox(jobO.p[n], jobO.knifeType);
        if (!jobO.p[n].isPositioned()) {
          b[n].x = 1.05 * jobO.getPlateWidth();
          b[n].y = y - b[n].h;
          y = b[n].y - 5;
          right = Math.max(right, b[n].getXEnd());
          bottom = Math.min(bottom, b[n].y);
        }
      }
      scale = Math.min((getWidth() - 2 * M) / right, (getHeight() - 2 * M) / (jobO.getPlateHeight() - bottom));
      Rectangle[] r = new Rectangle[b.length];
      for (int n = 0; n < b.length; n++) r[n] = pixels(jobO, b[n].x, b[n].y, b[n].w, b[n].h);
      px = r;
    }

    Rectangle pixels(JobObject jobO, double x, double y, double w, double h) {
      return new Rectangle(M + (int)(x * scale), M + (int)((jobO.getPlateHeight() - y - h) * scale), (int)(w * scale), (int)(h * scale));
    }

    public void mach() {
      repaint();
    }

    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      JobObject jobO = am.getActualJobObject();
      if (!getSize().equals(scaled)) setValues();
      double w = jobO.getPlateWidth(), h = jobO.getPlateHeight();
      DPoint a = DisplayRules.getEffABorders(jobO, evo.def.Vertical_Alignment, evo.def.bothSides, evo.def.kongActive);
      DPoint c = DisplayRules.getEffCBorders(jobO, evo.def.Vertical_Alignment, evo.def.bothSides, evo.def.kongActive);
      Rectangle r = pixels(jobO, 0, 0, w, h);
      g.setColor(Color.lightGray);
      g.fillRect(r.x, r.y, r.width, r.height);
      r = pixels(jobO, a.x, c.x, w - a.x - a.y, h - c.x - c.y);
      g.setColor(Color.white);
      g.fillRect(r.x, r.y, r.width, r.height);
      for (int n = 0; n < px.length; n++) {
        r = px[n];
        g.setColor(jobO.p[n].isPositioned() ? Color.cyan : Color.lightGray);
        g.fillRect(r.x, r.y, r.width, r.height);
        g.setColor(Color.black);
        g.drawRect(r.x, r.y, r.width, r.height);
        g.drawString(jobO.p[n].getImages(), r.x + 3, r.y + 14);
      }
      g.setColor(Color.red);
      for (int n = 0; kongTool != null && n < kongTool.size(); n++) {
        if (!(kongTool.elementAt(n) instanceof VLine)) continue;
        VLine l = (VLine)kongTool.elementAt(n);
        Rectangle s = pixels(jobO, l.start.x + kongZero.x, l.start.y + kongZero.y, 0, 0);
        Rectangle e = pixels(jobO, l.end.x + kongZero.x, l.end.y + kongZero.y, 0, 0);
        g.drawLine(s.x, s.y, e.x, e.y);
      }
    }
  }

  /** The buttons and a line with the placed images and the plate used. */
  public class ToolB extends JPanel {
    public Canvas canvas = new Canvas();

    JButton button(String name) {
      JButton b = new JButton(name);
      b.addActionListener(e -> doButton(e));
      add(b);
      return b;
    }
  }

  public class Canvas extends JLabel {
    public void mach() {
      JobObject jobO = am.getActualJobObject();
      int cnt = 0;
      for (int n = 0; n < jobO.NumberOfImages; n++) if (jobO.p[n].isPositioned()) cnt++;
      String s = cnt + "/" + jobO.NumberOfImages + "  " + evo.formatDValue(am.used, 1) + " %";
      SwingUtilities.invokeLater(() -> setText(s));
    }
  }

  /** The workflow model. */
  public class Mtb {
    public Mtb model = this;   // reached as mtb.model

    public void switchToPremountWF() {
      evo.def.ppDevice = 5;   // index of "Pre Mount" in evo.ppDev
    }
  }

  /** Drum and plate selection, reached as rol.dpp.drm and rol.pTPanel. */
  public class Rol {
    public Rol dpp = this, drm = this, pTPanel = this;

    public DrumEntry getSelectedDrum(JobObject jobO) {
      return evo.drumId < 0 || evo.ps == null ? null : evo.ps.getDrumElement(evo.drumId);
    }

    /** Shows jobO again on the plate named name. */
    public void doSelectPlate(String name, JobObject jobO) {
      jobO.plate_name = name;
      setValues(jobO);
      dp.setValues();
      dp.mach();
    }
  }

  public static void main(String[] args) {
    EnvironmentObject evo = new EnvironmentObject(null);
    if (evo.init() > 0) {
      JFrame f = new JFrame();
      f.setVisible(true);
      JOptionPane.showMessageDialog(f, new String[] {"Fatal Error, Environment can not be created !"});
      f.dispose();
      System.exit(0);
    }
    evo.setLogFile("evo.log", 1000000);
    Vector v = new Vector();
    for (int n = 0; n < args.length; n++) {
      LenHead lh = new LenHead(new File(args[n]).getAbsolutePath(), evo.drives);
      if (lh.getError()) continue;
      Par p = new Par();
      p.Pdefault();
      p.setIPath(lh.path);
      p.setImages(lh.file);
      p.setImageSize(lh.getXsize(), lh.getYsize());
      p.setImageRes(lh.getAdvance(), 1/lh.getYres()); // Par keeps mm per dot, LenHead dots per mm
      p.pto = lh.pto;
      p.stco = lh.stco;
      p.gstco = lh.gstco;
      p.bsltrans = lh.bsltrans;
      p.Preset();
      v.addElement(p);
    }
    Par[] p = new Par[v.size()];
    v.copyInto(p);
    evo.setPlateSizes();
    DrumEntry plate = evo.ps.getPlateSizeElement(0);
    JobObject jobO = new JobObject(evo, plate.getName(), plate.getWidth(), plate.getHeight(), p);
    // an embedded stagger cut becomes the image's acmObject, which the cut files follow
    for (int n = 0; n < p.length; n++) {
      try {
        evo.doStaggeredCut(jobO, n, p[n], p[n].gstco, false);
      } catch (Exception e) {
        evo.log.writeLog("GuiMain: stagger cut of " + p[n].images + ": " + e);
      }
    }
    // the images go onto the plate in a row along its start, as far as there is room
    DisplayRules dr = new DisplayRules(evo);
    DPoint a = DisplayRules.getEffABorders(jobO, evo.def.Vertical_Alignment, evo.def.bothSides, evo.def.kongActive);
    DPoint c = DisplayRules.getEffCBorders(jobO, evo.def.Vertical_Alignment, evo.def.bothSides, evo.def.kongActive);
    double x = a.x;
    for (int n = 0; n < p.length; n++) {
      double w = dr.getEffWidth(p[n], jobO.knifeType);
      if (x + w > jobO.getPlateWidth() - a.y || c.x + dr.getEffHeight(p[n], jobO.knifeType) > jobO.getPlateHeight() - c.y) continue;
      dr.setRealXPos(p[n], jobO.knifeType, x);
      dr.setRealYPos(p[n], jobO.knifeType, c.x);
      p[n].setPositioned(true);
      x += w;
    }
    SwingUtilities.invokeLater(() -> {
      GuiMain gui = new GuiMain(evo, jobO);
      gui.setVisible(true);
      new Quote(gui);
    });
  }
}
