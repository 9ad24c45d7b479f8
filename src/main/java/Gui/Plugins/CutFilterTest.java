package Gui.Plugins;

import Gui.EnvironmentObject;

import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Der Zuschnitt beseitigt <i>fast</i> alle Kantenfehler. Nimm eine Liste von <br>
 * geschlossenen Kanten, versuche in jeder Kante ein ein Kreuzen von Linien zu<br>
 * finden. Unterscheide dabei vertikale und horizontale Linien. <br>
 * Bei gemischten Kreuzungen nimm immer die horizontale Linie! <br>
 * Prüfe bei Kreuzungen von zwei Horizontalen ob diese im <i>kantenabstand</i> <br>
 * aufeinander zulaufen ? <br>
 * Ist dies nicht der fall so beende den Lauf. <br>
 * <br>
 * Ist es der fall setze einen neuen Schnittpunkt so dass der kantenabstand entsteht.<br>
 * Jetzt sollte man beide Linien in jeweils zwei Linien schneiden.<br>
 */
public class CutFilterTest extends JPanel {

  Dimension dim = new Dimension(800, 800);
  private static final long serialVersionUID = 17866L;

  // ///////////////////////////////////////////////////
  Dimension minSize;

  Dimension usable;

  AlphaComposite composite;

  DBox pbounds;

  double zooM;

  Point panelOffset;

  Vector<VLine> data;

  Vector<VLine> result;

  VirtualPlotDevice vplo;

  EnvironmentObject evo;

  String path, file;

  // Bereich innerhalb der Linien liegen muss damit kein Schnittproblem entsteht
  DBox core = null;

  DBox bounds = null;

  double kbres = 0.01;

  public CutFilterTest(EnvironmentObject evo, VirtualPlotDevice vplo, String p, String f) {
    this.evo = evo;
    this.vplo = vplo;

    // Without a plot device the built-in test lines are used.
    if (vplo == null)
      this.vplo = getTestData();
    path = p;
    file = f;
    minSize = dim;

    float alpha = .55f;
    int type = AlphaComposite.SRC_OVER;
    composite = AlphaComposite.getInstance(type, alpha);

    init();
  }

  /**
   * This constructor sets only evo. vplo, minSize and composite stay null, so only filterCut and
   * its helpers work on such an instance.
   */
  public CutFilterTest(EnvironmentObject evo) {
    this.evo = evo;
  }

  private VirtualPlotDevice getTestData() {
    VirtualPlotDevice vplo = new VirtualPlotDevice();
    DBox bounds = new DBox(0, 0, 570, 770);
    vplo.setBoundingBox(bounds);

    Vector<VLine> v = new Vector<VLine>();

    // A horizontal line running toward smaller x, and a vertical line starting on it at x=450 and
    // running toward smaller y. This gives one crossing for checkError.
    v.addElement(new VLine(new DPoint(700, 1100), new DPoint(400, 1100), 11));
    v.addElement(new VLine(new DPoint(450, 1100), new DPoint(450, 800), 11));

    vplo.addTool(v, false);
    return vplo;
  }

  public void init() {
    Vector v = vplo.getTool();
    data = new Vector<VLine>();

    for (int n = 0; n < v.size(); n++) {
      Object o = v.elementAt(n);
      if (o instanceof VLine) {
        VLine l = (VLine) o;

        // Only lines drawn with the IMAGEBOUNDS pen are filtered. The result is added to the same
        // device next to them.
        if (l.pen == evo.IMAGEBOUNDS)
          data.addElement(l);
      }
    }

    result = filterCut(data, vplo.getBoundingBox());
    vplo.addTool(result, false);

    String name = Converter.getBaseName(file);
    name = name + "_filtered.acm";

    // The filtered file is written only when a path was given.
    if (path != null)
      evo.debugAcm(path, name, vplo);
  }

  public Vector<VLine> filterCut(Vector<VLine> v, DBox bounds) {
    Vector<VLine> cut = new Vector<VLine>();
    this.bounds = bounds;

    // erstelle Bereich innerhalb dem auf alle Fälle
    // Linien liegen muessen damit die Schnittanalyse
    // mit den Horizontalen Linien funzt.
    core = new DBox(bounds.x + evo.dProp.xlSafeFrame, bounds.y + evo.dProp.xlSafeFrame, bounds.w - 2 * evo.dProp.xlSafeFrame,
        bounds.h - 2 * evo.dProp.xlSafeFrame);
    // If the box is narrower than twice the safe frame, the core collapses to zero width at the
    // centre. Example: x=0, w=15 and frame 10 give core.x=7.5, core.w=0. With w=570 they give
    // core.x=10, core.w=550.
    if (bounds.w < 2 * evo.dProp.xlSafeFrame) {
      core.x = bounds.x + bounds.w / 2;
      core.w = 0;
    }

    if (bounds.h < 2 * evo.dProp.xlSafeFrame) {
      core.y = bounds.y + bounds.h / 2;
      core.h = 0;
    }

    // Without lines there is nothing to filter. The first line is taken unchecked, and its pen is
    // set to 0 on the caller's own object.
    if (v.isEmpty())
      return cut;
    VLine l = v.elementAt(0);
    l.pen = 0;
    cut.addElement(l); // Erste Linie als Basis.

    // Pieces returned by checkError are appended to cut, so each later line is tested against the
    // earlier lines and their split pieces.
    for (int n = 1; n < v.size(); n++) {
      cut.addAll(checkError(v.elementAt(n), cut, bounds));
    }

    return cut;
  }

  /**
   * Prüft die Linie gegen die schon vorhandenen Linien. Bei einer Kreuzung wird die Linie <br>
   * bei Bedarf in zwei neue Linien geschnitten.
   * 
   * @param actual
   * @param cut
   * @return
   */
  public Vector<VLine> checkError(VLine actual, Vector<VLine> cut, DBox bounds) {
    Vector<VLine> ret = new Vector<VLine>();
    // Every line produced by a correction carries this pen, which paintComponent draws red.
    int newPen = evo.STAGGEREDCUT;
    boolean wasAdded = false;

    // neue Strahlen teste die Linie gegen alle schon vorhandenen Linien
    for (int n = 0; n < cut.size(); n++) {
      VLine l = cut.elementAt(n);
      DPoint s = schnittPunkt(actual, l);

      if (s != null) {
        boolean hor = actual.getWidth() != 0.0; // nur vertikale
        // oder horizontale
        // Kanten
        boolean vert = actual.getHeight() != 0.0;

        // A line with both width and height non-zero is neither horizontal nor vertical and is
        // passed through unchanged.
        if (hor && vert) {
          ret.addElement(actual); // das sollte nicht vorkommen
        }
        else {
          if (hor) // actual és h horizontal also testen ob
          // ich bei l oder senkrecht buche.
          {
            boolean xdir = actual.start.x <= actual.end.x;

            // Correct only if the line runs on past the crossing point in its own direction. A
            // line ending at or before the crossing is kept as is.
            if (xdir & actual.end.x > s.x | !xdir & actual.end.x < s.x) {
              ret = correctHorizontal(actual, ret, xdir, newPen);
            }
            else {
              ret.addElement(actual);
            }
          }
          else // actual ist vertikal , teste ob ich bei l oder waagrecht
          // buche.
          {
            boolean ydir = actual.start.y <= actual.end.y;

            if (ydir & actual.end.y > s.y | !ydir & actual.end.y < s.y) {
              ret = correctVertical(actual, ret, ydir, newPen);
            }
            else
              ret.addElement(actual);
          }
        }
        wasAdded = true;
        break;
      }
    }

    if (!wasAdded) // kein schnittpunkt gefunden oder das ist Regel : i.o.
      ret.addElement(actual);

    return (ret);
  }

  private Vector<VLine> correctHorizontal(VLine actual, Vector<VLine> ret, boolean xdir, int newPen) {
    VLine l1 = null, l2 = null;
    double hp = 0;

    // Exclusive or: exactly one end lies inside the core's x range. hp is the offset from start to
    // the cut point and is clamped so the cut never lies behind start in the direction of travel.
    // If both ends or neither end is inside, the cut goes at half of getWidth().
    if (!(inHorCore(actual.start) & inHorCore(actual.end)) & !(!inHorCore(actual.start) & !inHorCore(actual.end))) {
      if (xdir) // dann nimm ich den letzten punkt als terminpunkt.
      {
        if (!inHorCore(actual.end)) // keine message möglich
        {
          hp = core.getXEnd() - actual.start.x;
          if (hp < 0)
            hp = 0;
        }
        else {
          if (!inHorCore(actual.start)) {
            hp = core.x - actual.start.x;

            if (hp < 0)
              hp = 0;
          }
        }
      }
      else // dann nehm ich den ersten punkt
      {
        if (!inHorCore(actual.end)) {
          hp = core.x - actual.start.x;

          if (hp > 0)
            hp = 0;
        }
        else {
          if (!inHorCore(actual.start)) {
            hp = core.getXEnd() - actual.start.x;
            if (hp > 0)
              hp = 0;
          }
        }
      }
    }
    else {
      hp = actual.getWidth() / 2;
    }

    // With hp 0 the line is not split, but it is still replaced by a copy carrying newPen.
    if (hp != 0) // nur wenn es was zu schneiden gibt
    {
      double gap = 0;

      // Only cuts longer than twice cutGap get a gap. Example: start.x=100, hp=40, cutGap=5 give
      // gap=-5, so l1 runs from 135 back to 100 and l2 from 140 to end, leaving 5 units free. With
      // hp=8, both pieces meet at 108.
      if (Math.abs(hp) > 2 * evo.def.cutGap) {
        gap = evo.def.cutGap; // ändert l und l2

        if (hp > 0)
          gap = -evo.def.cutGap;
      }

      // l1 runs from the cut point back to start, so its direction is reversed against the
      // original line.
      l1 = new VLine(new DPoint(actual.start.x + hp + gap, actual.start.y), new DPoint(actual.start.x, actual.start.y), newPen);
      l2 = new VLine(new DPoint(actual.start.x + hp, actual.start.y), new DPoint(actual.end.x, actual.end.y), newPen);

      ret.addElement(l1);
      ret.addElement(l2);
    }
    else {
      l1 = new VLine(new DPoint(actual.start.x, actual.start.y), new DPoint(actual.end.x, actual.end.y), newPen);

      ret.addElement(l1);
    }
    return ret;
  }

  private boolean inHorCore(DPoint p) {
    if (geq(p.x, core.x) && leq(p.x, core.getXEnd()))
      return true;
    return false;
  }

  private boolean inVertCore(DPoint p) {
    if (geq(p.y, core.y) && leq(p.y, core.getYEnd()))
      return true;
    return false;
  }

  private Vector<VLine> correctVertical(VLine actual, Vector<VLine> ret, boolean ydir, int newPen) {
    VLine l1 = null, l2 = null;
    double hp = 0;

    // Same rule as correctHorizontal on the y axis: exactly one end inside the core's y range and
    // hp clamped to the direction of travel, otherwise half of getHeight().
    if (!(inVertCore(actual.start) & inVertCore(actual.end)) & !(!inVertCore(actual.start) & !inVertCore(actual.end)))
    // XOR
    // bei denen
    // nichts von
    // beiden stimmt
    // Fehler
    // entstehen kann
    {
      if (ydir) {
        if (!inVertCore(actual.end)) // keine Meldung möglich
        {
          hp = core.getYEnd() - actual.start.y;
          if (hp < 0)
            hp = 0;
        }
        else {
          if (!inVertCore(actual.start)) {
            hp = core.y - actual.start.y;
            if (hp < 0)
              hp = 0;
          }
        }
      }
      else // dann nehm ich den ersten punkt
      {
        if (!inVertCore(actual.end)) {
          hp = core.y - actual.start.y;
          if (hp > 0)
            hp = 0;
        }
        else {
          if (!inVertCore(actual.start)) {
            hp = core.getYEnd() - actual.start.y;
            if (hp > 0)
              hp = 0;
          }
        }
      }
    }
    else {
      hp = actual.getHeight() / 2;
    }

    if (hp != 0) {
      double gap = 0;
      if (Math.abs(hp) > 2 * evo.def.cutGap) {
        gap = evo.def.cutGap;

        if (hp > 0)
          gap = -evo.def.cutGap;
      }

      l1 = new VLine(new DPoint(actual.start.x, actual.start.y + hp + gap), new DPoint(actual.start.x, actual.start.y), newPen);
      l2 = new VLine(new DPoint(actual.start.x, actual.start.y + hp), new DPoint(actual.end.x, actual.end.y), newPen);

      ret.addElement(l1);
      ret.addElement(l2);
    }
    else {
      l1 = new VLine(new DPoint(actual.start.x, actual.start.y), new DPoint(actual.end.x, actual.end.y), newPen);

      ret.addElement(l1);
    }
    return ret;
  }

  /**
   * Berechnet den Schnittpunkt zwischen zwei Linien und testet ob dieser Schnittpunkt noch auf
   * den Linienstücken l1, l2 liegt.
   * 
   * @param l1
   *          Virtuelle Linie die auf einem virtuellen Plotter gezeichnet wurde.
   * @param l2
   *          Virtuelle Linie die auf einem virtuellen Plotter gezeichnet wurde.
   * @return der Schnittpunkt, wenn er im gewünschten Sinne existiert, sonst null.
   */
  public DPoint schnittPunkt(VLine l1, VLine l2) {
    // A line with zero width gets slope 1E10 so the line equations stay finite. Example from the
    // test data: horizontal y=1100 has m1=0, n1=1100. Vertical x=450 has m2=1E10, n2=1100-4.5E12.
    // Then x=(n2-n1)/(m1-m2)=450 and y=1100.
    double m1 = 1E10, m2;
    boolean l1Hor = false, l2Hor = false;

    if (l1.getWidth() != 0) {
      m1 = (l1.end.y - l1.start.y) / (l1.end.x - l1.start.x);
      l1Hor = true;
    }

    m2 = 1E10;
    if (l2.getWidth() != 0) {
      m2 = (l2.end.y - l2.start.y) / (l2.end.x - l2.start.x);
      l2Hor = true;
    }

    boolean ok = false;
    DPoint ret = null;

    // A line counts as horizontal whenever its width is non-zero. Only a pair of one such line and
    // one zero-width line is intersected; any other pair returns null.
    if (l1Hor == l2Hor) // beide waagrechten oder beide vertikale können
    // niemals schneiden.
    {
    }
    else {
      double l1y = l1.start.y;
      double l2y = l2.start.y;

      double n1 = l1y - m1 * l1.start.x;
      double n2 = l2y - m2 * l2.start.x;

      // y1 = m1*x + n1;
      // y2 = m2*x + n2;

      double x, y;

      x = (n2 - n1) / ((m1) - (m2));
      y = m1 * x + n1;

      ret = new DPoint(x, y);

      // Bedingungen für Rückgabe:
      // Muss immer der Schnittpunkt sein.
      // ich muss immer über die logischen Bereichsfelder teste,
      // da so eigentlich sicherheitsgünde immer eine Linie um/mit
      // dem Reserviertenfeld gezogen werden.
      // Damit liegt der Punktder die Linien strickt schneiden es
      // niemals auf grapholas-Linien beim Vergleich.
      // The point must lie in the y range of the vertical line and the x range of the
      // horizontal one, whichever of l1 and l2 that is.
      VLine hl = l1Hor ? l1 : l2;
      VLine vl = l1Hor ? l2 : l1;
      boolean ydir = vl.start.y <= vl.end.y;
      boolean xdir = hl.start.x <= hl.end.x;

      if (ydir)
        ok = geq(ret.y, vl.start.y) & leq(ret.y, vl.end.y);
      else
        ok = geq(ret.y, vl.end.y) & leq(ret.y, vl.start.y);

      boolean xok = false;
      if (xdir)
        xok = geq(ret.x, hl.start.x) & leq(ret.x, hl.end.x);
      else
        xok = geq(ret.x, hl.end.x) & leq(ret.x, hl.start.x);

      ok &= xok;
    }

    return ok ? ret : null;
  }

  /**
   * Verallgemeinerung des >= operators für double.
   * 
   * @param a
   * @param b
   * @return true wenn a>=b
   */
  public boolean geq(double a, double b) {
    // Both values are truncated to multiples of kbres before comparing, so numbers in the same
    // 0.01 step count as equal: 1.005 and 1.009 both become 100. Truncation is toward zero, so
    // -0.009 and 0.009 both become 0. The int cast caps values beyond about 2.1E7 in magnitude.
    int ia = (int) (a / kbres);
    int ib = (int) (b / kbres);

    if (ia >= ib)
      return true;
    return false;
  }

  /**
   * Verallgemeinerung des <= operators für double.
   * 
   * @param a
   * @param b
   * @return true wenn a<=b
   */
  public boolean leq(double a, double b) {
    // Same quantizing as geq. Together, geq and leq give the inclusive range tests used for the
    // core and the segment bounds.
    int ia = (int) (a / kbres);
    int ib = (int) (b / kbres);

    if (ia <= ib)
      return true;
    return false;
  }

  /**
   * Returns the previously set minimum size, which is the preferred size.
   */
  public Dimension getMinimumSize() {
    return minSize;
  }

  /**
   * Returns getMinimumSize().
   */
  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  /**
   * Finds max & min x & y values to scale to canvas.
   */
  private DBox getPBounds() {
    // Reads bounds, so it may only run after filterCut has set it.
    if (data == null)
      return null;
    int max = data.size();
    double xmin = 1E06;
    double xmax = -1E06;
    double ymin = 1E06;
    double ymax = -1E06;

    for (int n = 0; n < max; n++) {
      VLine l = data.elementAt(n);
      DPoint b = l.start;

      if (b.x < xmin)
        xmin = b.x;
      if (b.x > xmax)
        xmax = b.x;
      if (b.y < ymin)
        ymin = b.y;
      if (b.y > ymax)
        ymax = b.y;

      b = l.end;
      if (b.x < xmin)
        xmin = b.x;
      if (b.x > xmax)
        xmax = b.x;
      if (b.y < ymin)
        ymin = b.y;
      if (b.y > ymax)
        ymax = b.y;
    }

    if (bounds.x < xmin)
      xmin = bounds.x;
    if (bounds.x > xmax)
      xmax = bounds.x;
    if (bounds.y < ymin)
      ymin = bounds.y;
    if (bounds.y > ymax)
      ymax = bounds.y;

    DPoint b = new DPoint(bounds.getXEnd(), bounds.getYEnd());
    if (b.x < xmin)
      xmin = b.x;
    if (b.x > xmax)
      xmax = b.x;
    if (b.y < ymin)
      ymin = b.y;
    if (b.y > ymax)
      ymax = b.y;

    return new DBox(xmin, ymin, xmax - xmin, ymax - ymin);
  }

  /**
   * Calculates the zoom to draw into canvas and centers the plotting area.
   */
  private double findZoom() {
    int delta = 0;
    pbounds = getPBounds();
    System.out.println("pbounds=" + pbounds);
    int frame = 10;

    usable = new Dimension(minSize.width - 2 * frame, minSize.height - 2 * frame);

    if (pbounds == null)
      return 1;

    double image_w = pbounds.w;
    double image_h = pbounds.h + delta;

    // Fit the width first and fall back to the height if the scaled image is too tall. Example:
    // usable 780x780 and image 570x770 give 780/570=1.368, which needs 1054 rows. So zoom becomes
    // 780/770=1.013 and the offset is (111, 10).
    double zoom = usable.width / image_w;

    int ylen = (int) (zoom * image_h + 0.5);
    if (ylen > usable.height) {
      zoom = usable.height / image_h;
    }

    int rw = (int) (image_w * zoom + .5);
    int rh = (int) (image_h * zoom + .5);

    panelOffset = new Point((minSize.width - rw) / 2, (minSize.height - rh) / 2);

    System.out.println("zoom=" + zoom);
    return zoom;
  }

  private Point getCanvasPoint(DPoint p) {
    return getCanvasPoint(p.x, p.y);
  }

  /**
   * Returns a canvas point for a point in real coordinates using current zoom factor.
   */
  private Point getCanvasPoint(double x, double y) {
    int px = (int) ((x - pbounds.x) * zooM + 0.5);
    // Canvas y grows downward, so y is subtracted from the drawing's height, the panel less the
    // centring offsets. findZoom must have run first to set zooM and panelOffset.
    int py = minSize.height - 2 * panelOffset.y - (int) ((y - pbounds.y) * zooM + 0.5);

    return new Point(panelOffset.x + px, panelOffset.y + py);
  }

  /**
   * Call plot vector, and repaint() will display it in window.
   */
  public void setData(Vector v) {
    this.data = v;
    pbounds = getPBounds();
    repaint();
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    g.setColor(Color.white); // remember to clip existing canvas
    g.fillRect(0, 0, minSize.width, minSize.height);

    Graphics2D g2 = (Graphics2D) g;
    g2.setComposite(composite);

    zooM = findZoom();
    int dy = 0;

    // zeichne Kernbereich gelb.
    Point ca = getCanvasPoint(core.x, core.y);
    Point ce = getCanvasPoint(core.getXEnd(), core.getYEnd());
    g2.setColor(Color.yellow);
    g2.fillRect(ca.x, ce.y, ce.x - ca.x, ca.y - ce.y);

    ca = getCanvasPoint(bounds.x, bounds.y);
    ce = getCanvasPoint(bounds.getXEnd(), bounds.getYEnd());
    g2.setColor(Color.black);
    g2.drawLine(ca.x, ca.y, ce.x, ca.y);
    g2.drawLine(ca.x, ca.y, ca.x, ce.y);
    g2.drawLine(ce.x, ca.y, ce.x, ce.y);
    g2.drawLine(ca.x, ce.y, ce.x, ce.y);

    if (data != null) {
      int max = data.size();
      for (int n = 0; n < max; n++) {
        VLine l = data.elementAt(n);
        g2.setColor(Color.gray);

        Point bp = getCanvasPoint(l.end.x, l.end.y);
        Point pos = getCanvasPoint(l.start.x, l.start.y);
        drawVLine(g2, pos, bp, dy);
      }
    }

    if (result != null) {
      int max = result.size();
      for (int n = 0; n < max; n++) {
        VLine l = result.elementAt(n);

        if (l.pen == evo.STAGGEREDCUT) {
          g2.setColor(Color.red);
          Point bp = getCanvasPoint(l.end.x, l.end.y);
          Point pos = getCanvasPoint(l.start.x, l.start.y);
          drawVLine(g2, pos, bp, dy);
        }
        else {
          g2.setColor(Color.blue);
          Point bp = getCanvasPoint(l.end.x, l.end.y);
          Point pos = getCanvasPoint(l.start.x, l.start.y);
          drawVLine(g2, pos, bp, dy);
        }
      }
    }
  }

  /**
   * Methode zum zeichnen einer virtuellen Linie mit einem Pfeil am Ende und einer
   * Kastenmarkierung am Anfang.
   * 
   * @param g2
   * @param pos
   * @param bp
   * @param dy
   */
  public void drawVLine(Graphics g2, Point pos, Point bp, int dy) {
    g2.drawLine(pos.x, pos.y + dy, bp.x, bp.y + dy);

    // Horizontal is decided in canvas coordinates. The arrow marks the end point and the small box
    // marks the start.
    boolean hor = bp.y - pos.y == 0;
    int ad = 3; // Dreiecksbreite
    int fd = 2; // Kastenbreite

    if (hor) {
      boolean posi = bp.x > pos.x;

      if (posi) {
        // Dreieckpfeil
        g2.drawLine(bp.x - ad, bp.y + dy - ad, bp.x, bp.y + dy);
        g2.drawLine(bp.x - ad, bp.y + dy + ad, bp.x, bp.y + dy);

        // Ansatz Kastenmarkierung
        g2.fillRect(pos.x, pos.y - fd, fd * 2, fd * 2);
      }
      else {
        // Dreieckpfeil
        g2.drawLine(bp.x + ad, bp.y + dy - ad, bp.x, bp.y + dy);
        g2.drawLine(bp.x + ad, bp.y + dy + ad, bp.x, bp.y + dy);

        // Ansatz Kastenmarkierung
        g2.fillRect(pos.x - 2 * fd, pos.y - fd, fd * 2, fd * 2);
      }
    }
    else // vertical
    {
      boolean posi = bp.y > pos.y;

      if (posi) {
        // Dreieckpfeil
        g2.drawLine(bp.x - ad, bp.y + dy - ad, bp.x, bp.y + dy);
        g2.drawLine(bp.x + ad, bp.y + dy - ad, bp.x, bp.y + dy);

        // Ansatz Kastenmarkierung
        g2.fillRect(pos.x - fd, pos.y, fd * 2, fd * 2);
      }
      else {
        // Dreieckpfeil
        g2.drawLine(bp.x - ad, bp.y + dy + ad, bp.x, bp.y + dy);
        g2.drawLine(bp.x + ad, bp.y + dy + ad, bp.x, bp.y + dy);

        // Ansatz Kastenmarkierung
        g2.fillRect(pos.x - fd, pos.y - 2 * fd, fd * 2, fd * 2);
      }
    }
  }

  // ///////////////////////////////////////////////////
  public static void main(String[] args) {
    EnvironmentObject evo = new EnvironmentObject(null);
    // A positive result from init counts as failure, and the program then exits with status 0.
    if (evo.init() > 0) {
      JFrame f = new JFrame();
      f.setVisible(true);
      String[] text = new String[1];
      text[0] = "Fatal Error, Grapholas Environment can not be created !";
      JOptionPane.showMessageDialog(f, text);
      f.dispose();
      System.exit(0);
    }
    evo.setLogFile("evo.log", 1000000);

    String file = null;

    // Without an argument a fixed default file is used.
    try {
      if (args[0] != null)
        file = args[0];
    }
    catch (ArrayIndexOutOfBoundsException e) {
      file = "d:\\files\\work\\0001_unfiltetred.acm";
    }

    AcmToVD atv = new AcmToVD(evo);

    if (file == null) {
      System.out.println("Usage : CutFilterTest path+file");
      System.exit(1);
    }

    String path = Converter.getPath(file);

    file = Converter.getFileName(file);

    atv.init(path, file);

    VirtualPlotDevice vplo = atv.convert();

    if (vplo != null) {
      CutFilterTest disp = new CutFilterTest(evo, vplo, path, file);
      JFrame f = new JFrame();
      f.setTitle("CutFilterTest for acm files");
      f.getContentPane().add(disp);
      f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      f.pack();
      f.setVisible(true);
    }
  }
}
