/*
 * Holds shift, scale, distortion, rotation and mirror settings, plus acm, a vector of extra lines
 * that StaggerCutObject fills. init parses these settings from key=value text through
 * splitIntoLines, and createTag writes them into a LenHead.LenTag named _BSL_TRANSFORMATION.
 * resetObject sets them to defaults, and setTransformation copies them from another object.
 */
package Tools;

import java.io.StringReader;
import java.util.Vector;

public class TransformationObject
{
  public Vector acm;
  public double vshift,hshift,vscale,hscale;
  public int rot,mirror;
  public double vdistortion,hdistortion;

  /**
   * Uses the same keys as StaggerCutObject's text constructor, but lines without a recognized key
   * are ignored and acm is left untouched. A key that is absent keeps its current value, so
   * calling resetObject first makes missing keys take the defaults.
   */
  public void init(String tmp, float xres, float yres)
  {
    Vector v=splitIntoLines(tmp);
    Utils ut=new Utils();
    for (int n=0;n<v.size();n++)
    {
      tmp=(String)v.elementAt(n);
      if (tmp.indexOf('=') > 0)
      {
        String val[]=ut.getSeparatedValues(tmp,'=');

        if (val[0].equalsIgnoreCase("VSHFT"))
        {
          vshift=-1d*Converter.getInt(val[1],0)*xres;
          continue;
        }
        if (val[0].equalsIgnoreCase("HSHFT"))
        {
          hshift=-1d*Converter.getInt(val[1],0)/yres;
          continue;
        }

        if (val[0].equalsIgnoreCase("VSCAL"))
        {
          vscale=Converter.getDouble(val[1],1.0);
          continue;
        }

        if (val[0].equalsIgnoreCase("HSCAL"))
        {
          hscale=Converter.getDouble(val[1],1.0);
          continue;
        }

        if (val[0].equalsIgnoreCase("VDIST"))
        {
          vdistortion=Converter.getDouble(val[1],1.0);
          continue;
        }

        if (val[0].equalsIgnoreCase("HDIST"))
        {
          hdistortion=Converter.getDouble(val[1],1.0);
          continue;
        }

        if (val[0].equalsIgnoreCase("ROT"))
        {
          rot=Converter.getInt(val[1],0);
          continue;
        }

        if (val[0].equalsIgnoreCase("MIRROR"))
        {
          mirror=Converter.getInt(val[1],0);
          continue;
        }
      }
    }
  }

  public void resetObject()
  {
    vshift=0d;
    hshift=0d;
    vscale=1d;
    hscale=1d;
    vdistortion=1d;
    hdistortion=1d;
    // A freshly constructed object has every field at zero; here scale and distortion become 1 and
    // rot becomes 90.
    rot=90;
    mirror=0;
  }

  public LenHead.LenTag createTag(LenHead.LenTag lt)
  {
    String res="";
    // Shifts are written as the stored doubles, which init derives by negating the integers it
    // reads and scaling them by the resolution.
    res+="VSHFT="+vshift+"\n";
    res+="HSHFT="+hshift+"\n";
    res+="VSCAL="+vscale+"\n";
    res+="HSCAL="+hscale+"\n";
    res+="VDIST="+vdistortion+"\n";
    res+="HDIST="+hdistortion+"\n";
    res+="ROT="+rot+"\n";
    res+="MIRROR="+mirror+"\n";
    lt.name="_BSL_TRANSFORMATION";
    lt.size=res.length();
    char c[]=res.toCharArray();
    lt.info=new byte[c.length];
    for (int n=0;n<c.length;n++)
    {
      lt.info[n]=(byte)c[n];
    }
    return lt;
  }

  /**
   * Each line containing '=' is split at spaces and every piece becomes its own entry, so VSHFT=10
   * ROT=90 gives two entries. Unlike PatcherTagObject's version, pieces without '=' are not joined
   * back to the entry before them.
   */
  public Vector splitIntoLines(String in)
  {
    Utils ut=new Utils();
    StringReader sr=new StringReader(in);
    Vector raw=ut.readTextFile(sr,false);
    Vector res=new Vector();
    for (int n=0;n<raw.size();n++)
    {
      String tmp=(String)raw.elementAt(n);
      int index=tmp.indexOf('=');
      if (index >= 0)
      {
        String r[]=ut.getSeparatedValues(tmp,' ');
        for (int i=0;i<r.length;i++)
        {
          res.addElement(r[i]);
        }
      }
      else res.addElement(tmp);
    }
    return res;
  }

  /**
   * Copies every numeric field but not acm.
   */
  public void setTransformation(TransformationObject t)
  {
    vshift=t.vshift;
    hshift=t.hshift;
    vscale=t.vscale;
    hscale=t.hscale;
    rot=t.rot;
    mirror=t.mirror;
    vdistortion=t.vdistortion;
    hdistortion=t.hdistortion;
  }

  @Override
public String toString()
  {
    return "shift="+vshift+", "+hshift+" Scale="+vscale+", "+hscale+" rot="+rot+" mirror="+mirror+" distortion="+vdistortion+", "+hdistortion;
  }
}
