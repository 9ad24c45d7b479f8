package Gui.Models;

import Tools.Converter;
import Tools.ReadText;

import java.io.File;
import java.util.Vector;

/**
 * An output device of the device list (Devices.dvf): one device a line, name=compression (the
 * TIFF compression code of its files).
 */
public class DeviceObject {

  public String deviceName;
  public int compression;

  /**
   * The devices of the list; null when it holds none.
   */
  public Vector load(String dir, String file) {
    String[][] res = new ReadText(new File(dir, file).getPath(), '=', true).getResult();
    if (res.length == 0)
      return null;
    Vector<DeviceObject> v = new Vector<DeviceObject>();
    for (int n = 0; n < res.length; n++) {
      DeviceObject d = new DeviceObject();
      d.deviceName = res[n][0];
      d.compression = Converter.getInt(res[n][1], 4);
      v.addElement(d);
    }
    return v;
  }
}
