/*
 * Stores an arrow as a position, h and rotation with a pen and label; VDToEps draws it with h and
 * rot as given.
 */
package Gui.Plugins;

import Tools.DPoint;

/**
 * Container for an Arrow, used to store it.
 *
 */
public class VArrow
	{
	public DPoint start;
	public double h,rot;
	String label;
	
	int pen;
	
	public VArrow(DPoint pos,double h,double rot,int pen)
		{
		this(pos,h,rot,"",pen);	
		}
		
	public VArrow(DPoint pos,double h,double rot,String l,int pen)
		{
		start=pos;
		this.h=h;
		this.rot=rot;
		label=l;
		this.pen=pen;
		}
		
	public String toString()
		{
		return (label+" VArrow start="+start+" h="+h+" rot="+rot+" pen="+pen);
		}
	}
