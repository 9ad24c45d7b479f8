/*
 * A VRect that also keeps a length, set at construction and shown only in toString.
 */
package Gui.Plugins;

import Tools.DBox;

public class VPosRect extends VRect {

	double length;
	public VPosRect(DBox s, double len, int pen) {
		this(s, len,"",pen);
	}
	public VPosRect(DBox s, double len,String l,int pen) {
		super(s,l,pen);
		length = len;
		this.pen=pen;
	}
	public String toString() {
		return ""+label + " VPosRect box=" + box + " length=" + length + " pen=" + pen;
	}


}
