/*
 * A debug panel that draws rectangles placed on a film and pauses the caller at each step. Each
 * doUpdate stores the film size, borders, images and step numbers, calls repaint, and then calls
 * sem.acquire on a semaphore created with 0. Only the OK button handler and init call release.
 * CompPanel's paintComponent reads the shared fields to draw the film, red borders, a green area
 * and the rectangles, scaled to fit 300 by 400.
 */
package Gui.Plugins;

import Com.Semaphore;

import Tools.DPoint;
import Tools.JBorderPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class FDebug extends JPanel implements ActionListener {

  Semaphore sem;
  int window_locX;
  int window_locY;
  /**
   * findScale fits the film into this size, and CompPanel reports it as both its minimum and
   * preferred size.
   */
  Dimension minSize = new Dimension(300,400);

  JButton     bt;
  boolean     hold;
  int         index;
  DPoint      film;
  MergeObject images[];
  int         nivo;
  DPoint      top, bottom;
  DPoint      v_border, h_border;
  int         rot, dir, method;
  double      scale;

  public FDebug(JFrame dw) {
    CompPanel cp = new CompPanel();
    sem = new Semaphore(0);
    JPanel pane = new JPanel();
    bt = new JButton("OK");
    bt.addActionListener(this);
    pane.add(bt);
    hold = true;
    pane.add(cp);
    add(pane);
    validate();
  }

  /**
   * Releases one permit, so a waiting doUpdate can go on without OK being pressed.
   */
  public void init() {
    sem.release();
  }



  public void actionPerformed(ActionEvent ev) {
    if (ev.getSource() == bt) {
      hold = false;
      sem.release();
    }

  }

  /**
   * Uses the width fit unless that overflows the height: a film of 600 by 1000 gives 0.5, but 0.5
   * * 1000 = 500 > 400, so the result is 0.4.
   */
  private double findScale() throws Exception {
    double scale;

    scale = minSize.width / film.x;
    if (scale * film.y > minSize.height) {
      scale = minSize.height / film.y;
    }
    return (scale);
  }

  private int getCoord(double v) {
    // Rounds non-negative values to the nearest pixel: 12.3 at scale 0.4 gives 4.92 + 0.5,
    // truncated to 5.
    return ((int) (v * scale + 0.5));
  }

  /**
   * Keeps the given array and points as they are, unlike the other doUpdate, which builds new
   * objects.
   */
  public void doUpdate(int index, DPoint film, DPoint hg, DPoint vg, MergeObject images[], int nivo, DPoint top, DPoint bottom, int rot, int dir, int method) {
    this.v_border = vg;
    this.h_border = hg;
    this.index    = index;
    this.film     = film;
    this.images   = images;
    this.nivo     = nivo;
    this.top      = top;
    this.bottom   = bottom;
    this.rot      = rot;
    this.dir      = dir;
    this.method   = method;
    repaint();
    hold = true;
    getHold();
  }

  private void getHold() {
    sem.acquire();
  }

  public void doUpdate(int index, DPoint film, DPoint hg, DPoint vg, MergeObject ima[], int nivo) {
    v_border = vg;
    h_border = hg;
    this.index    = index;
    this.film     = film;
    images = new MergeObject[ima.length];
    DPoint dim = new DPoint(0,0);
    for (int n=0;n<ima.length; n++) {
       dim = ima[n].dim;
       images[n] = new MergeObject(n, dim, 0);
       // Flips y from a bottom origin to the screen's top origin: a film height of 100, a position
       // of 10 and a height of 20 put the top at 70.
       double y = film.y - ima[n].position.y - dim.y;
       images[n].tmp_positioned = ima[n].positioned;
       images[n].tmp_position   = new DPoint(ima[n].position.x, y);
    }
    this.nivo     = nivo;
    // This variant has no green area or step values, so they are zeroed and the green rectangle
    // has no size.
    top      = new DPoint(0,0);
    bottom   = new DPoint(0,0);
    rot      = 0;
    dir      = 0;
    method   = 0;
    repaint();
    getHold();
  }

  class CompPanel extends JBorderPanel {


    public CompPanel() {
    }

    public Dimension getMinimumSize() {
      return (minSize);
    }

    public Dimension getPreferredSize() {
     return(getMinimumSize()); 
    }   

    public void paintComponent(Graphics g) {
      g.setColor(Color.lightGray);
      g.fillRect(0,0,minSize.width, minSize.height);
      if (images == null) return;
      try {
        // A null film makes findScale throw, and the paint stops after the background.
        scale = findScale();
      } catch (Exception e) {
        return;
      }
      g.setColor(Color.white);
      int fw = getCoord(film.x);
      int fh = getCoord(film.y);
      g.fillRect(0,0,fw,fh);
      g.setColor(Color.red);
      // h_border.x and h_border.y are the left and right widths; v_border.y and v_border.x are the
      // top and bottom heights.
      g.fillRect(0,0, getCoord(h_border.x), fh);
      int xe = getCoord(h_border.y);
      g.fillRect(fw-xe, 0, xe, fh);
      g.fillRect(0,0,fw,getCoord(v_border.y));
      xe = getCoord(v_border.x);
      g.fillRect(0,fh-xe,fw,xe);
      g.setColor(Color.green);
      g.fillRect(getCoord(top.x),getCoord(top.y), getCoord(bottom.x - top.x), getCoord(bottom.y - top.y));

      // The current index is drawn last in red, so it shows above the others; index must be valid
      // for images.
      for (int n=0; n<images.length; n++) {
         MergeObject mo = images[n];
         if (mo.tmp_positioned & (n != index)) {
           drawImage(g,Color.black, mo, n);
         }
      }

      MergeObject mo = images[index];
      if (mo.tmp_positioned) {
         drawImage(g,Color.red, mo, index);
      }

      g.setColor(Color.black);
      g.drawString("nivo=" + nivo + " index=" + index + " rot=" + rot + " dir=" + dir + " method=" + method, 5,200);
    }


    private void drawImage (Graphics g, Color c, MergeObject mo, int index) {
      g.setColor(c);
      int w,h;
      // A nonzero rotation swaps width and height.
      if (mo.tmp_placedRotated == 0) {
        w = getCoord(mo.dim.x);
        h = getCoord(mo.dim.y);
      } else {
        w = getCoord(mo.dim.y);
        h = getCoord(mo.dim.x);
      }
      g.drawRect(getCoord(mo.tmp_position.x), getCoord(mo.tmp_position.y), w, h);
      g.drawString("n=" + index, getCoord(mo.tmp_position.x) + 2, getCoord(mo.tmp_position.y) + h/2);
    }
  }
  


}
