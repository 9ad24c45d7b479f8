package Tools;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * Stand-in for the maker's native helper library (its raster tools and the hardware id), which
 * can't be had here. cscj runs bitblt, croplen and rotate on .len files of the ImageInfo stand-in's
 * layout (through ImageInfo.readLen/writeLen); an answer starting with "!" is a failure.
 * xyz answers "invalid": there is no hardware id, so the licence code stays in force.
 */
public class NilsC {

  /** The library's location; the stand-in needs none. */
  public NilsC(String lib) {
  }

  public String xyz(int adapter) {
    return "invalid";
  }

  /**
   * cmd "bitblt " args "-f controlfile" or the same settings inline; cmd "croplen -m -N -F l:b:r:t"
   * args -i"file"; cmd "rotate " args "-a90 -iin -oout".
   */
  public String cscj(String cmd, String args) {
    try {
      String c = cmd.trim();
      if (c.equals("bitblt")) return bitblt(args.trim());
      if (c.startsWith("croplen")) return croplen(c, args);
      if (c.equals("rotate")) return rotate(args);
      return "!unknown command "+c;
    } catch (Exception e) {
      return "!"+cmd.trim()+": "+e;
    }
  }

  static double[] vals(String s) {
    String[] v = s.split(":");
    double[] d = new double[v.length];
    for (int n = 0; n < v.length; n++) d[n] = Double.parseDouble(v[n].trim());
    return d;
  }

  /** Tokens separated by blanks, "..." kept whole (quotes removed). */
  static Vector tokens(String s) {
    Vector t = new Vector();
    for (int i = 0; i < s.length(); ) {
      char ch = s.charAt(i);
      if (ch == ' ' || ch == '\t') {i++; continue;}
      int e;
      if (ch == '"') {
        e = s.indexOf('"', i+1);
        if (e < 0) e = s.length();
        t.addElement(s.substring(i+1, e));
        i = e+1;
      } else {
        e = i;
        while (e < s.length() && s.charAt(e) != ' ' && s.charAt(e) != '\t') e++;
        t.addElement(s.substring(i, e));
        i = e;
      }
    }
    return t;
  }

  /**
   * Draws input .len files onto a new one; all sizes in mm. Before an input: offset=x:y (where its
   * clip's corner goes), clip=x0:y0:x1:y1 (part of it, default all), mirror=X|Y|XY (within that
   * part), zoom=x:y, rop=xor (default: ink is added); these hold for the next input only. After
   * "==": pos=x:y or offset=x:y (corner of the output), size=w:h, res=x:y (dots per mm, default the
   * first input's), then the output file.
   */
  String bitblt(String args) throws Exception {
    Vector t = new Vector();
    if (args.startsWith("-f")) {
      for (String l : Files.readAllLines(Paths.get(args.substring(2).trim()))) {
        l = l.trim();
        if (l.length() > 0 && !l.startsWith("#")) t.addAll(tokens(l));
      }
    } else t = tokens(args);
    Vector in = new Vector();
    double[] off = {0, 0}, zoom = {1, 1}, clip = null, pos = {0, 0}, size = null, res = null;
    String mirror = "", out = null;
    boolean xor = false, output = false;
    for (int n = 0; n < t.size(); n++) {
      String s = (String)t.elementAt(n);
      int e = s.indexOf('=');
      String k = e > 0 ? s.substring(0, e).toLowerCase() : "", v = s.substring(e+1);
      if (s.equals("==")) output = true;
      else if (output && (k.equals("pos") || k.equals("offset"))) pos = vals(v);
      else if (k.equals("size")) size = vals(v);
      else if (k.equals("res")) res = vals(v);
      else if (k.equals("offset")) off = vals(v);
      else if (k.equals("clip")) clip = vals(v);
      else if (k.equals("zoom")) zoom = vals(v);
      else if (k.equals("mirror")) mirror = v.toUpperCase();
      else if (k.equals("rop")) xor = v.equalsIgnoreCase("xor");
      else if (e > 0) return "!bitblt: unknown setting "+s;
      else if (output) out = s;
      else {
        ImageInfo ii = new ImageInfo();
        BufferedImage img = ImageInfo.readLen(s);
        if (img == null || ii.getinfo(s) != 0) return "!bitblt: can't read "+s;
        if (res == null) res = new double[] {1/ii.getHRes(), ii.getVRes()};
        if (clip == null) clip = new double[] {0, 0, ii.getImageWidth(), ii.getImageHeight()};
        in.addElement(new Object[] {img, ii, off, zoom, clip, mirror, xor});
        off = new double[] {0, 0};
        zoom = new double[] {1, 1};
        clip = null;
        mirror = "";
        xor = false;
      }
    }
    if (out == null || size == null || res == null) return "!bitblt: no output, size or resolution";
    int w = (int)Math.round(size[0]*res[0]), h = (int)Math.round(size[1]*res[1]);
    boolean[] ink = new boolean[w*h];
    for (int i = 0; i < in.size(); i++) {
      Object[] o = (Object[])in.elementAt(i);
      Raster r = ((BufferedImage)o[0]).getRaster();
      ImageInfo ii = (ImageInfo)o[1];
      double[] of = (double[])o[2], z = (double[])o[3], cl = (double[])o[4];
      String mi = (String)o[5];
      for (int y = 0; y < h; y++) {
        double v = (pos[1]+size[1]-(y+0.5)/res[1]-of[1])/z[1];
        if (mi.indexOf('Y') >= 0) v = cl[3]-cl[1]-v;
        v += cl[1];
        if (v < cl[1] || v >= cl[3]) continue;
        int row = (int)((ii.getImageHeight()-v)*ii.getVRes());
        if (row < 0 || row >= r.getHeight()) continue;
        for (int x = 0; x < w; x++) {
          double u = (pos[0]+(x+0.5)/res[0]-of[0])/z[0];
          if (mi.indexOf('X') >= 0) u = cl[2]-cl[0]-u;
          u += cl[0];
          if (u < cl[0] || u >= cl[2]) continue;
          int col = (int)(u/ii.getHRes());
          if (col < 0 || col >= r.getWidth() || r.getSample(col, row, 0) != 0) continue;
          ink[y*w+x] = ((Boolean)o[6]).booleanValue() ? !ink[y*w+x] : true;
        }
      }
    }
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++) img.setRGB(x, y, ink[y*w+x] ? 0xff000000 : 0xffffffff);
    if (ImageInfo.writeLen(out, img, 1/res[0], res[1]) != 0) return "!bitblt: can't write "+out;
    return "bitblt: "+out;
  }

  /**
   * Finds the ink inside the file less the margins -F l:b:r:t (mm) and answers its margins from
   * the image edges, l:b:r:t, after GetSystemPath.frameString.
   */
  String croplen(String cmd, String args) {
    int i = cmd.indexOf("-F");
    double[] f = i < 0 ? new double[4] : vals(tokens(cmd.substring(i+2)).elementAt(0).toString());
    String file = (String)tokens(args.trim().substring(2)).elementAt(0);
    ImageInfo ii = new ImageInfo();
    BufferedImage img = ImageInfo.readLen(file);
    if (img == null || ii.getinfo(file) != 0) return "!croplen: can't read "+file;
    Raster r = img.getRaster();
    double hr = ii.getHRes(), vr = ii.getVRes(), H = ii.getImageHeight();
    int x0 = Math.max(0, (int)Math.ceil(f[0]/hr)), x1 = Math.min(r.getWidth(), (int)((ii.getImageWidth()-f[2])/hr));
    int y0 = Math.max(0, (int)Math.ceil(f[3]*vr)), y1 = Math.min(r.getHeight(), (int)((H-f[1])*vr));
    int l = x1, rr = -1, t = y1, b = -1;
    for (int y = y0; y < y1; y++)
      for (int x = x0; x < x1; x++)
        if (r.getSample(x, y, 0) == 0) {
          l = Math.min(l, x);
          rr = Math.max(rr, x);
          t = Math.min(t, y);
          b = Math.max(b, y);
        }
    if (rr < 0) return "!croplen: no ink in "+file;
    return GetSystemPath.frameString+(l*hr)+":"+(H-(b+1)/vr)+":"+(ii.getImageWidth()-(rr+1)*hr)+":"+(t/vr)+"\n";
  }

  /** -a90 -iin -oout: turns the raster 90 degrees counter-clockwise. */
  String rotate(String args) {
    Vector t = tokens(args);
    String a = null, in = null, out = null;
    for (int n = 0; n < t.size(); n++) {
      String s = (String)t.elementAt(n);
      if (s.startsWith("-a")) a = s.substring(2);
      else if (s.startsWith("-i")) in = s.substring(2);
      else if (s.startsWith("-o")) out = s.substring(2);
    }
    if (!"90".equals(a) || in == null || out == null) return "!rotate: needs -a90 -i.. -o..";
    ImageInfo ii = new ImageInfo();
    BufferedImage img = ImageInfo.readLen(in);
    if (img == null || ii.getinfo(in) != 0) return "!rotate: can't read "+in;
    int w = img.getWidth(), h = img.getHeight();
    BufferedImage res = new BufferedImage(h, w, BufferedImage.TYPE_BYTE_BINARY);
    for (int x = 0; x < w; x++)
      for (int y = 0; y < h; y++) res.setRGB(y, w-1-x, img.getRGB(x, y));
    if (ImageInfo.writeLen(out, res, 1/ii.getVRes(), 1/ii.getHRes()) != 0) return "!rotate: can't write "+out;
    return "rotate: "+out;
  }
}
