package Tools;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel with an etched border round its content.
 */
public class JBorderPanel extends JPanel {

  public JBorderPanel() {
    setBorder(BorderFactory.createEtchedBorder());
  }
}
