/*
 * Stores a box with a pen and label; VDToEps draws it with doCrossRect.
 */
package Gui.Plugins;

import Tools.DBox;

/**
 * Container for a x marked rectangle
 *
 */
public class VCrossRect
	{
	public DBox box;
	String label;
	
	int pen;
	
	public VCrossRect(DBox s,int pen)
		{
		this(s,"",pen);	
		}
		
	public VCrossRect(DBox s,String l,int pen)
		{
		box=s;
		label=l;
		this.pen=pen;
		}
		
	public String toString()
		{
		return (label+" VCrossRect box="+box+" pen="+pen);
		}
	}
