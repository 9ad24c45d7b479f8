/*
 * Keeps the plate sizes as this vector's own DrumEntry elements, and the drums in a separate list
 * that setCirclist replaces as a whole. loadPlateSizeList appends one entry per usable line, so
 * loading twice duplicates the entries; getDrumElement reads the drum list by index and casts.
 */
package Gui;

import Com.DrumEntry;

import Tools.Converter;
import Tools.ReadText;

import java.util.Vector;

/**
 * The plate sizes to choose from, and the drums (circumferences) of .circ.def. A plate size list
 * (plate.siz) holds one plate a line: name=width,height[,circumference[,type[,who:thickness:rpm
 * ...]]] in mm; the circumference defaults to the height.
 */
public class PlateSize extends Vector<DrumEntry> {

  private Vector circlist = new Vector();

  public DrumEntry createEntry(String name, double width, double height, double circumference) {
    return new DrumEntry(name, width, height, circumference);
  }

  public void addPlateSizeElement(DrumEntry e) {
    addElement(e);
  }

  public DrumEntry getPlateSizeElement(int n) {
    return elementAt(n);
  }

  public void loadPlateSizeList(String file) {
    String[][] res = new ReadText(file, '=', true).getResult();
    for (int n = 0; n < res.length; n++) {
      String[] v = ReadText.getSeparatedValues(res[n][1], ',');
      // A line needs at least width and height; other lines are skipped.
      if (v.length < 2)
        continue;
      double h = Converter.getDouble(v[1], 0.0);
      DrumEntry e = createEntry(res[n][0], Converter.getDouble(v[0], 0.0), h,
                                v.length > 2 ? Converter.getDouble(v[2], h) : h);
      if (v.length > 3)
        e.type = Converter.getInt(v[3].trim(), 0);
      // Each value from the fifth on is read as who:thickness:rpm and added as a speed.
      for (int i = 4; i < v.length; i++) {
        String[] s = ReadText.getSeparatedValues(v[i].trim(), ':');
        e.addSpeed(Converter.getInt(s[0], 0), Converter.getDouble(s[1], 0.0), Converter.getDouble(s[2], 0.0));
      }
      addPlateSizeElement(e);
    }
  }

  public void setCirclist(Vector v) {
    circlist = v;
  }

  public DrumEntry getDrumElement(int n) {
    return (DrumEntry)circlist.elementAt(n);
  }
}
