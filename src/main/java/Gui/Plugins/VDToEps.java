/*
 * Writes the collected virtual plot devices out as EPS files, either one file per device or one
 * combined file. convert picks the mode. Each writer opens an EPS and writes the header from a
 * device's bounding box. It then emits the data, tool and common sections between marker comments,
 * setting the coordinate shift and scale before each section. writeElements turns each stored
 * shape into the matching EPS drawing call, paths of finished files are collected for
 * getWrittenFiles, and a true result from the converters signals an error.
 */
package Gui.Plugins;

import Tools.Converter;
import Tools.DPoint;

import java.util.Vector;

/** projects VDs to EPS files; the filename is the sep name, or the
 * job name if not single; vds is a list with the information; path is
 * the directory into which the EPS files are written
 */
public class VDToEps
	{
	/**
	 * single selects one file per device; writtenFiles gets the full path of each file closed
	 * without an exception.
	 */
	boolean single=true;
	String path;
	Vector vds;
	Vector writtenFiles; //name if single or 1 element with name if !single
	int font;
	
	public void init(Vector vds,int font,String path,boolean single) 
		{
		this.vds=vds;
		this.font=font;
		writtenFiles=new Vector();
		this.single=single;
		this.path=path;
		}
		
	/**
	 * With no devices or no path it returns true and writes nothing. In single mode every device
	 * is tried even after a failure, and the result is true if any one failed.
	 */
	public boolean convert()
		{
		Converter.doBreak();
		if (vds==null||vds.size()<=0) return true;
		if (path==null) return true;
		
		boolean err=false;
		VirtualPlotDevice vplo;
		
		if (single)
			{
			for (int n=0;n<vds.size();n++)
				{
				vplo=(VirtualPlotDevice)vds.elementAt(n);
				err|=convertSingle(vplo);
				}
			return err;
			}
		
		return convertMulti();
		}
		
	public Vector getWrittenFiles()
		{
		return writtenFiles;
		}
	
	/**
	 * The file is named after the separation; returns false on success.
	 */
	private boolean convertSingle(VirtualPlotDevice vplo)
		{
		String filename=getEpsName(vplo);

		EPS eps=new EPS(path+filename,font);
		
		System.out.println("convertSingle() path="+path+" file="+filename);
		try
			{
			eps.openWrite();
			eps.doHeadder(vplo.getBoundingBox());
			eps.setShift(vplo.getShift(),vplo.getScale());
			
			eps.addElement("% sepstart="+vplo.getSepname());
			writeElements(eps,vplo.getData());
			eps.addElement("% sepend="+vplo.getSepname());

			// The tool section is placed at the device shift plus its tool offset and drawn at the
			// tool scale; the plain shift and scale are restored before the common section.
			eps.addElement("% toolstart");
			DPoint shift=vplo.getShift();
			DPoint off=vplo.getToolOffset();
			eps.setShift(new DPoint(shift.x+off.x,shift.y+off.y),vplo.getToolScale());
			writeElements(eps,vplo.getTool());
			eps.addElement("% toolend");
			
			eps.setShift(vplo.getShift(),vplo.getScale());
			eps.addElement("% commonstart");
			writeElements(eps,vplo.getCommon());
			eps.addElement("% commonend");
			eps.doClose();
			writtenFiles.addElement(path+filename);
			}
		catch(Exception e)
			{
			e.printStackTrace();
			if (eps.prs!=null) eps.prs.close();
			return true;
			}
		return false;
		}
		
	/**
	 * Shapes are dispatched by type; any other object is only logged and skipped, so it does not
	 * appear in the EPS.
	 */
	private void writeElements(EPS eps,Vector v)
		{
		for (int n=0;n<v.size();n++)
			{
			Object o=v.elementAt(n);
			if (o instanceof VArc)
				{
				VArc m=(VArc)o;
				// The arc's start and end offsets from the centre each go through getAngle; the
				// end's y, the start's y and x, and the direction flag b are passed to doArc.
				double dx=m.start.x-m.center.x;
				double dy=m.start.y-m.center.y;
				
				DPoint radang1=eps.getAngle(dx,dy);
		
				dx=m.end.x-m.center.x;
				dy=m.end.y-m.center.y;
		
				DPoint radang2=eps.getAngle(dx,dy);
				eps.doArc(m.center,radang2.y,radang1.y,radang1.x,m.b);				
				}
			else
			if (o instanceof VArrow)
				{
				VArrow m=(VArrow)o;
				eps.doArrow(m.start,m.h,m.rot);
				}
			else
			if (o instanceof VCMark)
				{
				VCMark m=(VCMark)o;
				eps.doCMark(m.box);
				}
			else
			if (o instanceof VCrossRect)
				{
				VCrossRect m=(VCrossRect)o;
				eps.doCrossRect(m.box);
				}
			else
			if (o instanceof VLine)
				{
				VLine m=(VLine)o;
				eps.doLine(m.start,m.end);
				}
			else
			if (o instanceof VPosRect)
				{
				VPosRect m=(VPosRect)o;
				eps.doPosRect(m.box,m.length);
				}
			else
			if (o instanceof VRect)
				{
				VRect m=(VRect)o;
				eps.doRect(m.box);
				}
			else
			if (o instanceof VText)
				{
				VText m=(VText)o;
				// The pathes flag chooses between outline paths drawn with the pen and plain text
				// with zero rotation.
				if (m.pathes)
					eps.doTextPathes(m.text,m.fs,m.fw,m.start,m.pen);
				else
					eps.doText(m.text,m.fs,m.fw,0.0,m.start);
				}
			else
				System.out.println("Unknown Object "+o);
			}
		}
	
	/**
	 * Everything goes into one file named after the first device's job name and sized by its
	 * bounding box, and every device's data section is written in turn.
	 */
	private boolean convertMulti()
		{
		VirtualPlotDevice vplo;
		vplo=(VirtualPlotDevice)vds.elementAt(0);
		
		String filename=getEpsName(vplo);
		
		EPS eps=new EPS(path+filename,font);
		
		System.out.println("convertMulti() path="+path+" file="+filename);
		try
			{
			eps.openWrite();
			eps.doHeadder(vplo.getBoundingBox());
			
			for (int n=0;n<vds.size();n++)
				{
				vplo=(VirtualPlotDevice)vds.elementAt(n);
				eps.setShift(vplo.getShift(),vplo.getScale());
				eps.addElement("% sepstart="+vplo.getSepname());
				writeElements(eps,vplo.getData());
				eps.addElement("% sepend="+vplo.getSepname());
				}
			
			// After the loop vplo is the last device, so the tool and common sections and their
			// shifts come from it alone.
			eps.addElement("% toolstart");
			
			DPoint shift=vplo.getShift();
			DPoint off=vplo.getToolOffset();
			eps.setShift(new DPoint(shift.x+off.x,shift.y+off.y),vplo.getToolScale());
			writeElements(eps,vplo.getTool());
			eps.addElement("% toolend");
			
			eps.setShift(vplo.getShift(),vplo.getScale());
			eps.addElement("% commonstart");
			writeElements(eps,vplo.getCommon());
			eps.addElement("% commonend");
			
			eps.doClose();
			writtenFiles.addElement(path+filename);
			}
		catch(Exception e)
			{
			e.printStackTrace();
			if (eps.prs!=null) eps.prs.close();
			return true;
			}
		
		return false;
		}
		
	private String getEpsName(VirtualPlotDevice vplo)
		{
		String name=null;
		if (!single)
			{
			name=vplo.getJobname();
			name+=".eps";
			}
		else	
			{
			name=vplo.getSepname();
			name+=".eps";
			}
		return name;
		}
	}
