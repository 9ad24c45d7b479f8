package Tools;

import Gui.Language;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Modal dialog choosing a directory (mode bit 8) or a file on the local drives. Mode bit 0x40 adds
 * a "match case" box for file name matching. FTP drives can't be browsed here.
 */
public class GFileDialog extends JDialog implements ActionListener {

  private JFileChooser fc = new JFileChooser();
  private JCheckBox match = new JCheckBox("Match case");
  private Vector drives;
  private String dir;
  private int timeout;

  /**
   * lang holds the labels of the OK and Cancel buttons (see getLang).
   */
  public GFileDialog(GLF glf, JFrame parent, String systemPath, String title, String[] lang, Vector drives,
                     int mode, boolean alwaysCopy, boolean alwaysMove) {
    super(parent, title, true);
    this.drives = drives;
    fc.setFileSelectionMode((mode & 8) != 0 ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
    fc.setApproveButtonText(lang[0]);
    fc.addActionListener(this);
    getContentPane().add(fc, BorderLayout.CENTER);
    if ((mode & 0x40) != 0)
      getContentPane().add(match, BorderLayout.SOUTH);
    if (glf != null)
      getContentPane().setBackground(glf.bg);
    pack();
    setLocationRelativeTo(parent);
  }

  /**
   * The labels for OK and Cancel in the language.
   */
  public static String[] getLang(Language lang) {
    return new String[] { lang.getText(18), lang.getText(19) };
  }

  /**
   * Milliseconds to wait for a network drive.
   */
  public void setTimeout(int ms) {
    timeout = ms;
  }

  public void setFilename(String name) {
    fc.setSelectedFile(new File(fc.getCurrentDirectory(), name));
  }

  /**
   * False when path is no local directory reachable.
   */
  public boolean setDirectory(String path) {
    File f = new File(path);
    if (path.startsWith(GetSystemPath.FTPIDENTIFIER) || !f.isDirectory())
      return false;
    fc.setCurrentDirectory(f);
    return true;
  }

  /**
   * The first local drive, else the user's home.
   */
  public String getRoot() {
    for (int n = 0; drives != null && n < drives.size(); n++) {
      String p = ((NetTbl.Drive)drives.elementAt(n)).getLocalPath();
      if (!p.startsWith(GetSystemPath.FTPIDENTIFIER))
        return p;
    }
    return System.getProperty("user.home");
  }

  public void setImageFilter() {
    fc.setFileFilter(new FileNameExtensionFilter("Images", "len", "tif", "tiff", "gif", "jpg", "png", "eps", "cf2", "acm"));
  }

  public void setDefaults(boolean matchCase) {
    match.setSelected(matchCase);
  }

  public boolean getMatchCase() {
    return match.isSelected();
  }

  /**
   * The directory chosen, ending with a separator; null when cancelled.
   */
  public String getDirectory() {
    return dir;
  }

  public void actionPerformed(ActionEvent e) {
    dir = null;
    if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
      File f = fc.getSelectedFile();
      if (f != null && !f.isDirectory())
        f = f.getParentFile();
      dir = (f != null ? f : fc.getCurrentDirectory()).getPath() + File.separator;
    }
    dispose();
  }
}
