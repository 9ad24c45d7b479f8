package Tools;

import java.io.File;
import java.util.Vector;

/**
 * The network table (.gui.net): the drives the program works on, one a line as name=path. A
 * relative path lies under Home; an ftp:// path names an FTP directory.
 */
public class NetTbl {

  public static class Drive {
    public String name;
    private String path;

    public Drive(String name, String path) {
      this.name = name;
      this.path = path;
    }

    public String getLocalPath() {
      return path;
    }
  }

  private Vector<Drive> drives = new Vector<Drive>();
  private boolean error = true;

  public void Read(String dir, String file, String host, String home) {
    String[][] res = new ReadText(dir + file, '=', true).getResult();
    for (int n = 0; n < res.length; n++) {
      String path = res[n][1];
      if (!path.startsWith(GetSystemPath.FTPIDENTIFIER) && !new File(path).isAbsolute())
        path = new File(home, path).getPath();
      drives.addElement(new Drive(res[n][0], path));
    }
    error = drives.size() == 0;
  }

  public Vector getDrives() {
    return drives;
  }

  /**
   * True until Read found at least one drive.
   */
  public boolean getError() {
    return error;
  }

  /**
   * The drive named "Template", else a Template folder under Home.
   */
  public Drive getTemplateDrive(Vector drives) {
    for (int n = 0; drives != null && n < drives.size(); n++) {
      Drive d = (Drive)drives.elementAt(n);
      if (d.name.equalsIgnoreCase(GetSystemPath.TEMPLATEDIR))
        return d;
    }
    return new Drive(GetSystemPath.TEMPLATEDIR, new File(System.getProperty("HOME"), GetSystemPath.TEMPLATEDIR).getPath());
  }

  /**
   * A local directory given as a path or as a file:/ URL, as a path; null when it is no directory.
   */
  public String toLocalPath(String path) {
    if (path != null && path.startsWith(GetSystemPath.LOCALIDENTIFIER))
      path = path.substring(GetSystemPath.LOCALIDENTIFIER.length() - 1);
    if (path == null || !new File(path).getAbsoluteFile().isDirectory())
      return null;
    return path;
  }
}
