/*
 * Stores a marker box with a pen and label, drawn through doCMark, plus a tolerance comparison.
 */
package Gui.Plugins;

import Tools.DBox;

/**
 * Container for a marker.
 *
 */
public class VCMark
	{
	public DBox box;
	String label;
	
	int pen;
	
	public VCMark(DBox s,int pen)
		{
		this(s,"",pen);
		}
		
	public VCMark(DBox s,String l,int pen)
		{
		box=s;
		label=l;
		this.pen=pen;
		}
		
	public String toString()
		{
		return (label+" VCMark box="+box+" pen="+pen);
		}
	/**
	 * True when this box's x and y are at least the other's minus tolerance and its w and h are
	 * below the other's plus tolerance; the extra parameter makes this an overload, not
	 * Object.equals.
	 */
	public boolean equals(VCMark i,double tolerance)
		{
		double l=i.box.x-tolerance;
		double r=i.box.w+tolerance;
		double b=i.box.y-tolerance;
		double t=i.box.h+tolerance;
		if (box.x>=l&&box.w<r&&box.y>=b&&box.h<t) return true;
		return false;
		}
	}
