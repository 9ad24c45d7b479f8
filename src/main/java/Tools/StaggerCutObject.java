/*
 * Reads a stagger-cut description from text or from a LenHead.LenTag. Known transformation keys
 * set the inherited fields, and every other line is kept in order in acm. A field whose key never
 * appears keeps Java's default of zero, because no constructor calls resetObject. createTag wraps
 * raw bytes as a tag named _BSL_STAGGEREDCUT.
 */
package Tools;

import java.util.Vector;

public class StaggerCutObject extends TransformationObject
{
  public Vector resultingACM;

  public StaggerCutObject()
  {
  }

  public StaggerCutObject(LenHead.LenTag lt,float xres, float yres)
  {
    // new String(byte[]) decodes with the platform default charset.
    this(new String(lt.info),xres,yres);
  }

  public StaggerCutObject(String tmp, float xres, float yres)
  {
    Vector v=splitIntoLines(tmp);
    Utils ut=new Utils();
    acm=new Vector();
    for (int n=0;n<v.size();n++)
    {
      tmp=(String)v.elementAt(n);
      if (tmp.indexOf('=') > 0)
      {
        String val[]=ut.getSeparatedValues(tmp,'=');

        if (val[0].equalsIgnoreCase("VSHFT"))
        {
          // Example: VSHFT=10 with xres 2 gives -20.0, while HSHFT=10 with yres 2 divides instead
          // and gives -5.0.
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
      else acm.addElement(tmp);
    }
  }

  public LenHead.LenTag createTag(LenHead.LenTag lt,byte info[])
  {
    lt.name="_BSL_STAGGEREDCUT";
    // The given array itself is stored, so later changes to it show in the tag.
    lt.size=info.length;
    lt.info=info;
    return lt;
  }

  @Override
public String toString()
  {
    return "shift="+vshift+", "+hshift+" Scale="+vscale+", "+hscale+" rot="+rot+" mirror="+mirror+" distortion="+vdistortion+", "+hdistortion+" acm-file-size()="+acm.size();
  }
}
