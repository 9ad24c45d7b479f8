/*
 * Holds one text item anchored at a start point, with its string, the fs, fw and ang values, a
 * pen, mirror flags and a font choice.
 */
package Gui.Plugins;

import Tools.DPoint;

public class VText {

	public DPoint start;
	public double fs,fw,ang;
	public int pen=-1;
	public DPoint end=null;
	String label;
	public String text;
	boolean pathes;
	public boolean xmirr,ymirr;
	public boolean simpleFont=false;
	
	public VText(String text, double fs,double fw, double ang, DPoint p, boolean pathes, int ch, boolean simpleFont) {
		this(text,fs, fw,ang, p,"",pathes, ch, simpleFont);
		
	}
	/**
	 * The ch argument becomes the pen; both mirror flags start false and end stays null.
	 */
	public VText(String text,double fs,double fw, double ang, DPoint p, String l, boolean pathes, int ch, boolean simpleFont) {
		xmirr=ymirr=false;
		start=p;
		this.text= text;
		this.fs=fs;
		this.fw=fw;
		this.ang = ang;
		label = l;
		this.pathes= pathes;
		pen=ch;
		this.simpleFont=simpleFont;
	}
	public String toString() {
		return "" + label +" VText start=" + start + " fs=" + fs +" ang="+ang+ 
				" text=" + text + " pathes=" + pathes + " pen=" + pen;
	}


}
