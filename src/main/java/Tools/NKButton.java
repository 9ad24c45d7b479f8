package Tools;

import java.awt.Color;
import java.awt.Container;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * An image button that callers drive through mouse listeners. A missing image (null) leaves the
 * button blank. The container, look and style are not needed by a Swing button and are not used.
 */
public class NKButton extends JButton {

  public NKButton(Container parent, GLF glf, Image im, int style) {
    if (im != null) setIcon(new ImageIcon(im));
  }

  public void NsetBackground(Color c) {
    setBackground(c);
  }

  public void setEnable(boolean st) {
    setEnabled(st);
  }
}
