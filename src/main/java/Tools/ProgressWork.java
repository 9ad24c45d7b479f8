package Tools;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Progress dialog for a ProgressInterface. startWork runs doWork in its own thread and, when it
 * ends, closes the dialog and calls finishWork on the event thread. A timed bar fills over the
 * expected time; the other bars are set by the work itself.
 */
public class ProgressWork {
  ProgressInterface pi;
  JDialog dlg;
  JLabel label;
  JButton cancel;
  JProgressBar[] bars;
  Timer timer;
  int selected = 0;
  long time, start;

  /** extraBars: number of bars below the first one. */
  public ProgressWork(Frame parent, ProgressInterface pi, GLF glf, int extraBars) {
    this.pi = pi;
    dlg = new JDialog(parent);
    label = new JLabel();
    label.setFont(glf.getFont());
    cancel = new JButton();
    cancel.addActionListener(e -> this.pi.doAbort());
    JPanel p = new JPanel(new GridLayout(0, 1, 4, 4));
    p.add(label);
    bars = new JProgressBar[extraBars + 1];
    for (int n = 0; n < bars.length; n++) {
      bars[n] = new JProgressBar();
      bars[n].setStringPainted(n > 0);
      p.add(bars[n]);
    }
    dlg.getContentPane().add(p, BorderLayout.CENTER);
    dlg.getContentPane().add(cancel, BorderLayout.SOUTH);
  }

  /** With timed the selected bar runs from 0 to max in ms milliseconds, else it just moves. */
  public void init(boolean timed, int ms, int max, String title, String text, String cancelText) {
    dlg.setTitle(title);
    label.setText(text);
    cancel.setText(cancelText);
    for (int n = 0; n < bars.length; n++) bars[n].setMaximum(max);
    bars[0].setIndeterminate(!timed);
    time = ms;
    timer = !timed ? null : new Timer(100, e -> {
      long t = new Date().getTime() - start;
      int v = (int)Math.min(max, t * max / Math.max(1, time));
      bars[selected].setValue(v);
      this.pi.updateWork(v);
    });
  }

  public void startWork() {
    dlg.pack();
    dlg.setLocationRelativeTo(dlg.getOwner());
    dlg.setVisible(true);
    start = new Date().getTime();
    if (timer != null) timer.start();
    new Thread(() -> {
      try {
        pi.doWork();
      } finally {
        SwingUtilities.invokeLater(() -> {
          if (timer != null) timer.stop();
          dlg.dispose();
          pi.finishWork();
        });
      }
    }).start();
  }

  /** New expected time of the whole work in ms, counted from startWork. */
  public void changeTime(long ms) {
    time = ms;
  }

  public void setSelectedBar(int n) {
    selected = n;
  }

  public void setSelectedBar(int n, String txt) {
    selected = n;
    bars[n].setString(txt);
  }

  public void resetBar(int n) {
    bars[n].setValue(0);
    bars[n].setString(null);
  }
}
