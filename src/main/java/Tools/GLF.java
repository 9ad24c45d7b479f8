package Tools;

import java.awt.Color;
import java.awt.Font;
import javax.swing.UIManager;

/**
 * Look and feel of the windows: the font and the colours of panels, texts, combo boxes, text
 * fields and buttons, and the names of the zoom icons in the System folder.
 */
public class GLF {

  public Color bg, fg, cbg, tbg, btbg;
  public String zoom_back = "zoom_back.gif";
  public String zoom_ff = "zoom_ff.gif";
  private Font font;

  /**
   * fsmn names the font; grapholasStyle takes the program's own colours, else those of the
   * Swing look and feel.
   */
  public GLF(String fsmn, boolean grapholasStyle) {
    if (grapholasStyle) {
      bg = new Color(0xd8dce4);
      fg = Color.black;
      cbg = Color.white;
      tbg = Color.white;
      btbg = new Color(0xb8c4d8);
    }
    else {
      bg = UIManager.getColor("Panel.background");
      fg = UIManager.getColor("Label.foreground");
      cbg = UIManager.getColor("ComboBox.background");
      tbg = UIManager.getColor("TextField.background");
      btbg = UIManager.getColor("Button.background");
    }
    setFont(fsmn, GetSystemPath.C_ENGLISH);
  }

  public Font getFont() {
    return font;
  }

  /**
   * Japanese and Chinese take the logical font "Dialog", which holds their glyphs.
   */
  public void setFont(String fsmn, int lang) {
    if (lang == GetSystemPath.C_JAPAN || lang == GetSystemPath.C_CHINESE || fsmn == null)
      fsmn = "Dialog";
    font = new Font(fsmn, Font.PLAIN, 12);
  }
}
