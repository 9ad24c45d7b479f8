/*
 * Carries the settings of one patch job plus a list of mark points, and converts them to and from
 * lines of key=value text. saveAsFile and loadFromFile move that text through a file in the ASCII
 * charset. createTag and readTag move it through a LenHead.LenTag named _BSL_PATCHINFO that holds
 * one byte per character. Both load paths end in readInfo, which overwrites only the fields whose
 * keys it finds and rebuilds marks from scratch. Keys are matched case-insensitively, but the
 * writing and reading sides must still use the same key names.
 */
package Tools;

import Gui.EnvironmentObject;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class PatcherTagObject
{
  /**
   * Each point is written as its own marks=x,y line after all other keys, and readInfo replaces
   * this vector with a new one on every load.
   */
  public Vector<DPoint> marks;
  public String jobBasename;
  public String separationName;
  public String regLetter;
  public int regNumber;
  public int ppDev;
  public int plotDevice;
  public double  filmgap;
  public double xpos;
  public double ypos;
  public String jobname;
  public boolean frontText;
  public double txpos;
  public double typos;
  public double fs_x;
  public double fs_y;
  public boolean rotText;
  public boolean simpleEps=false;
  public boolean doPlot=false;
  public double pmMother_leftGap;
  public double pmMother_bottomGap;

  /**
   * Writes the fields in a fixed order followed by the marks, then returns whatever Utils.save
   * reports for path+file; the two are joined with no separator, so path must already end with
   * one.
   */
  public boolean saveAsFile(String path, String file)
  {
    Utils ut=new Utils();
    Vector<String> d=new Vector<String>();
    d.addElement("jobBasename="+jobBasename);
    d.addElement("separationName="+separationName);
    d.addElement("regLetter="+regLetter);
    d.addElement("regNumber="+regNumber);
    d.addElement("ppDev="+ppDev);
    d.addElement("plotDevice="+plotDevice);
    d.addElement("filmgap="+filmgap);
    d.addElement("xpos="+xpos);
    d.addElement("ypos="+ypos);
    d.addElement("jobname="+jobname);
    d.addElement("frontText="+frontText);
    d.addElement("rotText="+rotText);
    d.addElement("simpleEps="+simpleEps);
    d.addElement("doPlot="+doPlot);
    d.addElement("txpos="+txpos);
    d.addElement("typos="+typos);
    d.addElement("fs_x="+fs_x);
    d.addElement("fs_y="+fs_y);
    d.addElement("pmMother_leftGap="+pmMother_leftGap);
    d.addElement("pmMother_bottomGap="+pmMother_bottomGap);
    if (marks != null)
    {
        for (int n=0;n<marks.size();n++)
        {
          DPoint p=marks.elementAt(n);
          d.addElement("marks="+p.x+","+p.y);
        }
    }
    return ut.save(path+file,EnvironmentObject.CHARSET_ASCII,d);
  }

  /**
   * Hands the file's lines straight to readInfo, so the result is true only when at least one mark
   * was read.
   */
  public boolean loadFromFile(String path, String file)
  {
    Utils ut=new Utils();
    Vector raw=ut.readTextFile(path+file,EnvironmentObject.CHARSET_ASCII,true);
    return readInfo(raw);
  }

  /**
   * Builds the same key=value text as saveAsFile, one newline-terminated line per key, and stores
   * it in the tag the caller supplies, which is also the return value.
   */
  public LenHead.LenTag createTag(LenHead.LenTag lt)
  {
    String res="jobBasename="+jobBasename+"\n";
    res+="separationName="+separationName+"\n";
    res+="regLetter="+regLetter+"\n";
    res+="regNumber="+regNumber+"\n";
    res+="ppDev="+ppDev+"\n";
    res+="plotDevice="+plotDevice+"\n";
    res+="filmgap="+filmgap+"\n";
    res+="xpos="+xpos+"\n";
    res+="ypos="+ypos+"\n";
    res+="jobname="+jobname+"\n";
    res+="frontText="+frontText+"\n";
    res+="rotText="+rotText+"\n";
    res+="simpleEps="+simpleEps+"\n";
    res+="doPlot="+doPlot+"\n";
    res+="txpos="+txpos+"\n";
    res+="typos="+typos+"\n";
    res+="fs_x="+fs_x+"\n";
    res+="fs_y="+fs_y+"\n";
    res+="pmMother_leftGap="+pmMother_leftGap+"\n";
    res+="pmMother_bottomGap="+pmMother_bottomGap+"\n";
    if (marks != null)
    {
        for (int n=0;n<marks.size();n++)
        {
          DPoint p=marks.elementAt(n);
          res+="marks="+p.x+","+p.y+"\n";
        }
    }
    lt.name="_BSL_PATCHINFO";
    // size counts characters, which equals the byte count because the loop below turns each char
    // into exactly one byte.
    lt.size=res.length();
    char c[]=res.toCharArray();
    lt.info=new byte[c.length];
    for (int n=0;n<c.length;n++)
    {
      // The narrowing cast keeps only the low 8 bits, so characters up to U+00FF come back
      // unchanged through ISO-8859-1, while higher ones keep only their low byte.
      lt.info[n]=(byte)c[n];
    }
    return lt;
  }

  public boolean readTag(LenHead.LenTag lt)
  {
    // Decodes one char per byte, the reverse of createTag's cast.
    String tmp=new String(lt.info,StandardCharsets.ISO_8859_1);
    // Tag text may hold several key=value pairs on one line, so it goes through splitIntoLines
    // rather than a plain line split.
    Vector v=splitIntoLines(tmp);
    return readInfo(v);
  }

  /**
   * Lines with no '=' or with '=' at position 0 are skipped, and unknown keys fail every test and
   * are ignored. Fields with no matching line keep their previous values. The method returns true
   * only if marks ends up non-empty, so text that sets every other field but has no marks still
   * returns false, even though those fields were applied.
   */
  private boolean readInfo(Vector v)
  {
    Utils ut=new Utils();
    // Always replaced, so a load never adds to points from an earlier load.
    marks=new Vector<DPoint>();
    for (int n=0;n<v.size();n++)
    {
      String tmp=(String)v.elementAt(n);
      if (tmp.indexOf('=') > 0)
      {
        String val[]=ut.getSeparatedValues(tmp,'=');

        if (val[0].equalsIgnoreCase("jobBasename"))
        {
          jobBasename=val[1];
          continue;
        }

        if (val[0].equalsIgnoreCase("separationName"))
        {
          separationName=val[1];
          continue;
        }

        if (val[0].equalsIgnoreCase("regLetter"))
        {
          regLetter=val[1];
          continue;
        }

        if (val[0].equalsIgnoreCase("regNumber"))
        {
          // Numeric values go through Converter with 0 (or 0.0 for doubles) passed as the default.
          regNumber=Converter.getInt(val[1],0);
          continue;
        }

        if (val[0].equalsIgnoreCase("ppDev"))
        {
          ppDev=Converter.getInt(val[1],0);
          continue;
        }

        if (val[0].equalsIgnoreCase("plotDevice"))
        {
          plotDevice=Converter.getInt(val[1],0);
          continue;
        }

        if (val[0].equalsIgnoreCase("filmgap"))
        {
          filmgap=Converter.getDouble(val[1],0.0);
          continue;
        }

        if (val[0].equalsIgnoreCase("xpos"))
        {
          xpos=Converter.getDouble(val[1],0.0);
          continue;
        }

        if (val[0].equalsIgnoreCase("ypos"))
        {
          ypos=Converter.getDouble(val[1],0.0);
          continue;
        }

        if (val[0].equalsIgnoreCase("typos"))
        {
          typos=Converter.getDouble(val[1],0.0);
          continue;
        }

        if (val[0].equalsIgnoreCase("fs_x"))
        {
          fs_x=Converter.getDouble(val[1],0.0);
          continue;
        }

        if (val[0].equalsIgnoreCase("fs_y"))
        {
          fs_y=Converter.getDouble(val[1],0.0);
          continue;
        }

        if (val[0].equalsIgnoreCase("txpos"))
        {
          txpos=Converter.getDouble(val[1],0.0);
          continue;
        }

        if (val[0].equalsIgnoreCase("pmMother_bottomGap"))
        {
          pmMother_bottomGap=Converter.getDouble(val[1],0.0);
          continue;
        }

        if (val[0].equalsIgnoreCase("pmMother_leftGap"))
        {
          pmMother_leftGap=Converter.getDouble(val[1],0.0);
          continue;
        }

        if (val[0].equalsIgnoreCase("jobname"))
        {
          jobname=val[1];
          // String concatenation writes a null jobname as the text null, so that text is turned
          // back into null here.
          if (jobname==null || jobname.equalsIgnoreCase("null")) jobname=null;
          continue;
        }

        if (val[0].equalsIgnoreCase("frontText"))
        {
          frontText=Converter.checkState(val[1]);
          continue;
        }

        if (val[0].equalsIgnoreCase("rotText"))
        {
          rotText=Converter.checkState(val[1]);
          continue;
        }

        if (val[0].equalsIgnoreCase("simpleEps"))
        {
          simpleEps=Converter.checkState(val[1]);
          continue;
        }

        if (val[0].equalsIgnoreCase("doPlot"))
        {
          doPlot=Converter.checkState(val[1]);
          continue;
        }

        if (val[0].equalsIgnoreCase("marks"))
        {
          // Example: the line marks=12.5,40.0 becomes a DPoint at x 12.5 and y 40.0, added after
          // the points read before it.
          String pts[]=ut.getSeparatedValues(val[1],',');
          DPoint pt=new DPoint(Converter.getDouble(pts[0],0.0),Converter.getDouble(pts[1],0.0));
          marks.addElement(pt);
        }
      }
    }
    if (marks.size()>0)return true;
    else return false;
  }

  /**
   * Splits text into lines. Any line containing '=' is then split at spaces, so several key=value
   * pairs on one line become separate entries. A piece without '=' joins the entry before it, so a
   * value containing a space stays whole.
   */
  private Vector splitIntoLines(String in)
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
          // Example: the line jobname=My Job xpos=1.0 splits into jobname=My, Job and xpos=1.0.
          // Job has no '=', so it joins the previous entry, giving jobname=My Job and xpos=1.0.
          // The i>0 test keeps a first piece without '=' as a new entry.
          if (i>0 && r[i].indexOf('=')<0) res.setElementAt(res.lastElement()+" "+r[i],res.size()-1);
          else res.addElement(r[i]);
        }
      }
      else res.addElement(tmp);
    }
    return res;
  }

  /**
   * Returns a fixed label whatever the field values are.
   */
  @Override
public String toString()
  {
    return "Grapholas Patch Info";
  }
}
