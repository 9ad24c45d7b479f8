/*
 * Holds a free-form layout setup and converts it to and from a text of key=value entries: hole
 * boxes, register-mark lines, vector lines, bleed values, pen and mode numbers, lock/fix flags and
 * optional boxes. saveAsFile writes the entries as lines of an ASCII file, and createTag packs
 * them into the byte payload of a LenTag. loadFromFile and readTag both pass the entries to
 * readInfo, which rebuilds the three collections from scratch. Scalar fields are overwritten only
 * when their key appears, so keys missing from the input leave earlier values in place.
 */
package Tools;

import Gui.EnvironmentObject;
import Gui.Plugins.RLine;
import Gui.Plugins.VCMark;
import Gui.Plugins.VLine;

import java.io.StringReader;
import java.util.Vector;

public class FreeTagObject 
{
	/**
	 * Written and read under the key "marks", one box per entry.
	 */
	public Vector<DBox> holes;
	/**
	 * Each RLine is written as up to four entries, mark1 to mark4, and rebuilt from them in that
	 * order.
	 */
	public Vector<RLine> lines;
	public Vector<VLine> vline;
	public double bleedx=0;
	public double bleedy=0;
	/**
	 * Holds one of the constants below; when read back, an unparsable value is passed to Converter
	 * with 0 as the fallback argument.
	 */
	public int mode=UNDEFINED;
	public int penMode=1;
	public DBox clip=null;
	public DBox resSize=null;
	public DBox lockCenter=null;
	public DPoint imageDim;
	public boolean lockVert;
	public boolean lockHor;
	public boolean fixVertTop;
	public boolean fixVertBottom;
	public boolean fixHorLeft;
	public boolean fixHorRight;
	
	public static final int UNDEFINED=0;
	public static final int DRILLHOLES=1;
	public static final int BAGSOLUTION=2;
	public static final int REGSOLUTION=3;
	public static final int LINEEDITOR=4;
	
	/**
	 * Only holes is created here; lines and vline stay null until readInfo runs, which is why both
	 * writers check them for null.
	 */
	public FreeTagObject()
	{
		holes=new Vector<DBox>();
	}//FreeTagObject
	
	public boolean saveAsFile(String path, String file)
	{
		Utils ut=new Utils();
		Vector<String> d=new Vector<String>();
		d.addElement("mode="+mode);
		d.addElement("penMode="+penMode);
		d.addElement("bleedx="+bleedx);
		d.addElement("bleedy="+bleedy);
		d.addElement("lockVert="+lockVert);
		d.addElement("lockHor="+lockHor);
		d.addElement("fixVertTop="+fixVertTop);
		d.addElement("fixVertBottom="+fixVertBottom);
		d.addElement("fixHorRight="+fixHorRight);
		d.addElement("fixHorLeft="+fixHorLeft);
		// imageDim is dereferenced without a null check, so it must be set before saving.
		d.addElement("imageDim="+imageDim.x+","+imageDim.y);
		
		if (holes!=null)
		{
			for (int n=0;n<holes.size(); n++)
			{
				DBox p=holes.elementAt(n);
				d.addElement("marks="+p.x+","+p.y+","+p.w+","+p.h);
			}	
		}	
		if (vline!=null)
		{
			for (int n=0;n<vline.size(); n++)
			{
				VLine v=vline.elementAt(n);
				d.addElement("vline="+v.start.x+","+v.start.y+","+v.end.x+","+v.end.y+","+v.pen);
			}	
		}	
		// clip, resSize and lockCenter are written only when at least one register line exists.
		if (lines!=null)
		{
			if (lines.size()>0)
			{
				RLine p=lines.firstElement();
				if (clip!=null) d.addElement("clip="+clip.x+","+clip.y+","+clip.w+","+clip.h);
				if (resSize!=null) d.addElement("resSize="+resSize.x+","+resSize.y+","+resSize.w+","+resSize.h);
				if (lockCenter!=null) d.addElement("lockCenter="+lockCenter.x+","+lockCenter.y+","+lockCenter.w+","+lockCenter.h);
				// Only non-null marks of each line are written, so a line may produce one to four
				// entries.
				for (int n=0;n<lines.size();n++)
				{
					p=lines.elementAt(n);
					if(p.mark1!=null) d.addElement("mark1="+p.mark1.box.x+","+p.mark1.box.y+","+p.mark1.box.w+","+p.mark1.box.h);
					if(p.mark2!=null) d.addElement("mark2="+p.mark2.box.x+","+p.mark2.box.y+","+p.mark2.box.w+","+p.mark2.box.h);
					if(p.mark3!=null) d.addElement("mark3="+p.mark3.box.x+","+p.mark3.box.y+","+p.mark3.box.w+","+p.mark3.box.h);
					if(p.mark4!=null) d.addElement("mark4="+p.mark4.box.x+","+p.mark4.box.y+","+p.mark4.box.w+","+p.mark4.box.h);
				}	
			}
		}	
		// Each vector element becomes one line of the file; the boolean from Utils.save is
		// returned unchanged.
		return ut.save(path+file, EnvironmentObject.CHARSET_ASCII, d);
	}//saveAsFile
	
	public boolean loadFromFile(String path, String file)
	{
		Utils ut=new Utils();
		System.out.println("FreeTagObject()");
		Vector raw=ut.readTextFile(path+file, EnvironmentObject.CHARSET_ASCII, true);
		return readInfo(raw);
	}//loadFromFile
	
	/**
	 * Builds the same entries as saveAsFile, joined by newlines, and stores them in the given tag
	 * under a fixed name, returning that same tag object.
	 */
	public LenHead.LenTag createTag(LenHead.LenTag lt)
	{
		String res="";
		res+="mode="+mode+"\n";
		if (holes!=null)
		{
			for (int n=0;n<holes.size(); n++)
			{
				DBox p=holes.elementAt(n);
				res+="marks="+p.x+","+p.y+","+p.w+","+p.h+"\n";
			}	
		}	
		if (vline!=null)
		{
			for (int n=0;n<vline.size(); n++)
			{
				VLine v=vline.elementAt(n);
				res+="vline="+v.start.x+","+v.start.y+","+v.end.x+","+v.end.y+","+v.pen+"\n";
			}	
		}	
		// Unlike the file form, bleed, penMode, the lock/fix flags and imageDim are emitted only
		// inside this branch, so a tag with no register lines leaves them out.
		if (lines!=null)
		{
			if (lines.size()>0)
			{
				RLine p=lines.firstElement();
				res+="bleedx="+bleedx+"\n";
				res+="bleedy="+bleedy+"\n";
				res+="penMode="+penMode+"\n";
				
				res+="lockVert="+lockVert+"\n";
				res+="lockHor="+lockHor+"\n";
				res+="fixVertTop="+fixVertTop+"\n";
				res+="fixVertBottom="+fixVertBottom+"\n";
				res+="fixHorRight="+fixHorRight+"\n";
				res+="fixHorLeft="+fixHorLeft+"\n";
				res+="imageDim="+imageDim.x+","+imageDim.y+"\n";
				
				if (clip!=null) res+="clip="+clip.x+","+clip.y+","+clip.w+","+clip.h+"\n";
				if (resSize!=null) res+="resSize="+resSize.x+","+resSize.y+","+resSize.w+","+resSize.h+"\n";
				if (lockCenter!=null) res+="lockCenter="+lockCenter.x+","+lockCenter.y+","+lockCenter.w+","+lockCenter.h+"\n";
				
				for (int n=0;n<lines.size();n++)
				{
					p=lines.elementAt(n);
					if(p.mark1!=null) res+="mark1="+p.mark1.box.x+","+p.mark1.box.y+","+p.mark1.box.w+","+p.mark1.box.h+"\n";
					if(p.mark2!=null) res+="mark2="+p.mark2.box.x+","+p.mark2.box.y+","+p.mark2.box.w+","+p.mark2.box.h+"\n";
					if(p.mark3!=null) res+="mark3="+p.mark3.box.x+","+p.mark3.box.y+","+p.mark3.box.w+","+p.mark3.box.h+"\n";
					if(p.mark4!=null) res+="mark4="+p.mark4.box.x+","+p.mark4.box.y+","+p.mark4.box.w+","+p.mark4.box.h+"\n";
				}	
			}
		}	
		lt.name="_BSL_FREEINFO";
		// The size equals the character count, which matches the byte count because each char
		// becomes exactly one byte below.
		lt.size=res.length();
		
		char c[] = res.toCharArray();
		lt.info= new byte[c.length];
		
		for (int n=0; n<c.length; n++)
		{
			// The cast keeps only the low 8 bits of each char, so ASCII text is unchanged.
			lt.info[n]=(byte)c[n];
		}	
		return lt;
	}//createTag
	
	public boolean readTag(LenHead.LenTag lt)
	{
		// The bytes are decoded with the platform default charset.
		String tmp=new String(lt.info);
		Vector v=splitIntoLines(tmp);
		return readInfo(v);
	}//readTag
	
	/**
	 * Any entry list, from a file or a tag, is parsed here; holes, lines and vline are replaced
	 * with new empty vectors before parsing.
	 */
	private boolean readInfo(Vector v)
	{	
		Utils ut=new Utils();
		holes=new Vector<DBox>();
		lines=new Vector<RLine>();
		vline=new Vector<VLine>();
		
		RLine l=null;
		VLine vl=null;
		
		for (int n=0;n<v.size(); n++)
		{
			String tmp=(String)v.elementAt(n);
			// The index must be above 0, so entries without '=' or with an empty key are skipped;
			// keys are matched case-insensitively and unknown keys are ignored.
			if (tmp.indexOf('=')>0)
			{
				String val[]=ut.getSeparatedValues(tmp,'=');
				if (val[0].equalsIgnoreCase("marks"))
				{
					String pts[]=ut.getSeparatedValues(val[1], ',');
					// Each coordinate is passed to Converter with 0 as the fallback argument.
					DBox pt=new DBox(Converter.getDouble(pts[0],0),Converter.getDouble(pts[1],0),Converter.getDouble(pts[2],0),Converter.getDouble(pts[3],0));
					holes.addElement(pt);
				}	
				else if (val[0].equalsIgnoreCase("imageDim"))
				{
					String pts[]=ut.getSeparatedValues(val[1], ',');
					imageDim=new DPoint (Converter.getDouble(pts[0],0),Converter.getDouble(pts[1],0));
				}	
				else if (val[0].equalsIgnoreCase("lockCenter"))
				{
					String pts[]=ut.getSeparatedValues(val[1], ',');
					lockCenter=new DBox (Converter.getDouble(pts[0],0),Converter.getDouble(pts[1],0),Converter.getDouble(pts[2],0),Converter.getDouble(pts[3],0));
				}
				else if (val[0].equalsIgnoreCase("bleedx"))
				{
					bleedx=Converter.getDouble(val[1],0);
				}	
				else if (val[0].equalsIgnoreCase("bleedy"))
				{
					bleedy=Converter.getDouble(val[1],0);
				}
				else if (val[0].equalsIgnoreCase("lockVert"))
				{
					lockVert=Converter.checkState(val[1]);
				}	
				else if (val[0].equalsIgnoreCase("lockHor"))
				{
					lockHor=Converter.checkState(val[1]);
				}	
				else if (val[0].equalsIgnoreCase("fixHorLeft"))
				{
					fixHorLeft=Converter.checkState(val[1]);
				}	
				else if (val[0].equalsIgnoreCase("fixHorRight"))
				{
					fixHorRight=Converter.checkState(val[1]);
				}	
				else if (val[0].equalsIgnoreCase("fixVertBottom"))
				{
					fixVertBottom=Converter.checkState(val[1]);
				}	
				else if (val[0].equalsIgnoreCase("fixVertTop"))
				{
					fixVertTop=Converter.checkState(val[1]);
				}	
				else if (val[0].equalsIgnoreCase("mode"))
				{
					mode=Converter.getInt(val[1],0);
				}	
				else if (val[0].equalsIgnoreCase("penMode"))
				{
					penMode=Converter.getInt(val[1],0);
				}	
				else if (val[0].equalsIgnoreCase("clip"))
				{
					String pts[]=ut.getSeparatedValues(val[1], ',');
					clip=new DBox(Converter.getDouble(pts[0],0),Converter.getDouble(pts[1],0),Converter.getDouble(pts[2],0),Converter.getDouble(pts[3],0));
				}	
				else if (val[0].equalsIgnoreCase("resSize"))
				{
					String pts[]=ut.getSeparatedValues(val[1], ',');
					resSize=new DBox(Converter.getDouble(pts[0],0),Converter.getDouble(pts[1],0),Converter.getDouble(pts[2],0),Converter.getDouble(pts[3],0));
				}	
				else if (val[0].equalsIgnoreCase("vline"))
				{
					String pts[]=ut.getSeparatedValues(val[1], ',');
					
					// The fifth value is the pen number, with 1 as the fallback argument instead
					// of 0.
					vl=new VLine (
							new DPoint(Converter.getDouble(pts[0],0),Converter.getDouble(pts[1],0)),
							new DPoint(Converter.getDouble(pts[2],0),Converter.getDouble(pts[3],0)),
							Converter.getInt(pts[4],1));
					vline.addElement(vl);
				}	
				else if (val[0].equalsIgnoreCase("mark1")) //new line!
				{
					// A mark1 entry opens a new line, so the line built so far is appended first;
					// for example, mark1, mark2, mark1 yields one finished two-mark line here and
					// a second line still open.
					if (l!=null)
					{
						if (lines==null)
						{
							lines=new Vector();
						}
						lines.addElement(l);
					}
					String pts[]=ut.getSeparatedValues(val[1], ',');
					DBox pt=new DBox(Converter.getDouble(pts[0],0),Converter.getDouble(pts[1],0),Converter.getDouble(pts[2],0),Converter.getDouble(pts[3],0));
					VCMark mk=new VCMark(pt, EnvironmentObject.REGISTERMARK);
					l=new RLine(mk,5);
				}	
				else if (val[0].equalsIgnoreCase("mark2"))
				{
					String pts[]=ut.getSeparatedValues(val[1], ',');
					DBox pt=new DBox(Converter.getDouble(pts[0],0),Converter.getDouble(pts[1],0),Converter.getDouble(pts[2],0),Converter.getDouble(pts[3],0));
					// mark2 to mark4 are attached to the line opened by the latest mark1, so each
					// line's mark1 must come before its other marks.
					l.addMark(new VCMark(pt, EnvironmentObject.REGISTERMARK));
				}
				else if (val[0].equalsIgnoreCase("mark3"))
				{
					String pts[]=ut.getSeparatedValues(val[1], ',');
					DBox pt=new DBox(Converter.getDouble(pts[0],0),Converter.getDouble(pts[1],0),Converter.getDouble(pts[2],0),Converter.getDouble(pts[3],0));
					l.mark3=new VCMark(pt, EnvironmentObject.REGISTERMARK);
				}
				else if (val[0].equalsIgnoreCase("mark4"))
				{
					String pts[]=ut.getSeparatedValues(val[1], ',');
					DBox pt=new DBox(Converter.getDouble(pts[0],0),Converter.getDouble(pts[1],0),Converter.getDouble(pts[2],0),Converter.getDouble(pts[3],0));
					l.mark4=new VCMark(pt, EnvironmentObject.REGISTERMARK);
				}
			}
		}
		
		// The last line is still open after the loop and is appended here.
		if (l!=null)
		{
			if (lines==null)
			{
				lines=new Vector();
			}
			lines.addElement(l);
		}
		// Returns true if any of the three collections is non-empty; input with only scalar keys
		// sets fields but returns false.
		return (holes.size()>0) | (lines.size()>0) | (vline.size()>0);
	}//readInfo
	
	/**
	 * Lines that contain '=' are also split on spaces, so "mode=1 bleedx=2.0" becomes two entries;
	 * lines without '=' are kept whole and later skipped by readInfo.
	 */
	private Vector splitIntoLines(String in)
	{
		Utils ut=new Utils();
		StringReader sr=new StringReader(in);
		Vector raw=ut.readTextFile(sr,false);
		Vector res=new Vector();
		for (int n=0;n<raw.size(); n++)
		{
			String tmp=(String)raw.elementAt(n);
			int index=tmp.indexOf('=');
			if (index>=0)
			{
				String r[]=ut.getSeparatedValues(tmp,' ');
				for (int i=0; i<r.length;i++)
				{
					res.addElement(r[i]);
				}	
			}	
			else
			{
				res.addElement(tmp);
			}
		}	
		return res;	
	}//splitIntoLines
	
	@Override
	public String toString()
	{
		// Returns a fixed label regardless of the object's contents.
		return "Grapholas Free Info";
	}
}//FreeTagObject
