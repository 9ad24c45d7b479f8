/*
 * Stores a drill hole as a box with a public pen and a label, printed by toString.
 */
package Gui.Plugins;

import Tools.DBox;

/**
 * Container to store a drill hole
 *
 */
public class VDrillHole
	{
	public DBox box;
	String label;
	
	public int pen;
	
	public VDrillHole(DBox s,int pen)
		{
		this(s,"",pen);
		}
		
	public VDrillHole(DBox s,String l,int pen)
		{
		box=s;
		label=l;
		this.pen=pen;
		}
		
	public String toString()
		{
		return (label+" VDrillHole box="+box+" pen="+pen);
		}
	}
