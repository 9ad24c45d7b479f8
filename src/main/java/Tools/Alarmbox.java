package Tools;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Modal message box; setVisible(true) returns when it is closed. Mode 0 and 1 show the lines with
 * an OK button, mode 2 asks OK or Cancel, mode 3 asks for a text. Afterwards OK tells whether the
 * first button (or Enter in the text field) closed it, and result holds the text entered (null on
 * Cancel) or else the label of the button pressed.
 */
public class Alarmbox extends JDialog implements ActionListener {

  public static boolean OK;
  public static String result;
  private JTextField tf;
  private JButton first;

  public Alarmbox(GLF glf, JFrame parent, String title, String[] txt, int fontSize, int mode) {
    this(glf, parent, title, txt, fontSize, mode, 0);
  }

  /**
   * align: 0 left, 1 centre, 2 right.
   */
  public Alarmbox(GLF glf, JFrame parent, String title, String[] txt, int fontSize, int mode, int align) {
    this(glf, parent, title, txt, fontSize, mode, align, null, "");
  }

  /**
   * buttons replaces the standard buttons; text is the text field's first value in mode 3.
   */
  public Alarmbox(GLF glf, JFrame parent, String title, String[] txt, int fontSize, int mode, int align,
                  String[] buttons, String text) {
    super(parent, title, true);
    OK = false;
    result = null;
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    int[] al = { SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.RIGHT };
    JPanel p = new JPanel(new GridLayout(0, 1));
    for (int n = 0; n < txt.length; n++) {
      if (txt[n] != null) {
        JLabel la = new JLabel(txt[n], al[align < 0 || align > 2 ? 0 : align]);
        la.setFont(new Font(glf == null ? "Dialog" : glf.getFont().getName(), Font.PLAIN, fontSize));
        p.add(la);
      }
    }
    if (mode == 3) {
      tf = new JTextField(text, 20);
      tf.addActionListener(this);
      p.add(tf);
    }
    if (buttons == null)
      buttons = mode >= 2 ? new String[] { "OK", "Cancel" } : new String[] { "OK" };
    JPanel bp = new JPanel();
    for (int n = 0; n < buttons.length; n++) {
      JButton bt = new JButton(buttons[n]);
      bt.addActionListener(this);
      bp.add(bt);
      if (n == 0)
        first = bt;
    }
    if (glf != null) {
      p.setBackground(glf.bg);
      bp.setBackground(glf.bg);
    }
    getContentPane().add(p, BorderLayout.CENTER);
    getContentPane().add(bp, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(parent);
  }

  public void actionPerformed(ActionEvent e) {
    OK = e.getSource() == first || e.getSource() == tf;
    result = tf == null ? e.getActionCommand() : OK ? tf.getText() : null;
    dispose();
  }
}
