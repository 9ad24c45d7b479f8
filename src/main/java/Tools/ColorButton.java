package Tools;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button showing a colour swatch image beside its text.
 */
public class ColorButton extends JButton {

  public ColorButton(String text, Image im) {
    super(text, new ImageIcon(im));
  }

  public void setImage(Image im) {
    setIcon(new ImageIcon(im));
  }
}
