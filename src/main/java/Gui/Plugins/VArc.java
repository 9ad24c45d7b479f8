/*
 * Stores an arc as start, end and centre points, a flag b printed as neg, a pen and a label;
 * VDToEps turns it into an EPS arc.
 */
package Gui.Plugins;

import Tools.DPoint;

/**
 * Container for an Arc; used to generate eps-files for arcs
 *
 */
public class VArc
	{
	public DPoint start,end,center;
	public boolean b;
	int pen;
	String label;
	
	public VArc(DPoint s,DPoint e,DPoint c,boolean b,int pen)
		{
		this(s,e,c,b,"",pen);
		}
		
	public VArc(DPoint s,DPoint e,DPoint c,boolean b,String l,int pen)
		{
		start=s;
		end=e;
		center=c;
		this.b=b;
		label=l;
		this.pen=pen;
		}	
		
	public String toString()
		{
		return (label+" VArc start="+start+" end="+end+" center="+center+" neg="+b+" pen="+pen);
		}
	}
