/*
 * Wraps a Swing colour chooser in a modal dialog with ok and cancel buttons, both handled by
 * actionPerformed. The caller shows it and, once setVisible returns, reads done and selColor;
 * cancel leaves selColor at the starting colour.
 */
package View;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Modal dialog to pick a colour. After setVisible(true) returns, done tells whether the ok button
 * closed it, and selColor holds the picked colour as 0xRRGGBB.
 */
public class ColorPicker extends JDialog implements ActionListener {
  public boolean done = false;
  public int selColor;
  JColorChooser cc;
  JButton ok;

  public ColorPicker(JFrame parent, String title, int fontsize, String okText, String cancelText,
    Color c) {
    super(parent, title, true);
    // Masking with 0xFFFFFF drops the alpha byte, so opaque red 0xFFFF0000 becomes 0xFF0000.
    selColor = c.getRGB() & 0xFFFFFF;
    cc = new JColorChooser(c);
    ok = new JButton(okText);
    JButton cancel = new JButton(cancelText);
    Font f = new Font("Dialog", Font.PLAIN, fontsize);
    ok.setFont(f);
    cancel.setFont(f);
    ok.addActionListener(this);
    cancel.addActionListener(this);
    JPanel p = new JPanel();
    p.add(ok);
    p.add(cancel);
    getContentPane().add(cc, BorderLayout.CENTER);
    getContentPane().add(p, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(parent);
  }

  public void actionPerformed(ActionEvent e) {
    done = e.getSource() == ok;
    if (done) selColor = cc.getColor().getRGB() & 0xFFFFFF;
    // Hiding the modal dialog is what lets the caller's setVisible(true) return.
    setVisible(false);
  }
}
