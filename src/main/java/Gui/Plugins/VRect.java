/*
 * Pairs a DBox with a label and a pen number; the box reference is stored exactly as passed.
 */
package Gui.Plugins;

import Tools.DBox;

public class VRect {

	public DBox box;
	String label;
	public int pen;
	public VRect(DBox s, int pen) {
		this(s, "",pen);
	}
	public VRect(DBox s, String l,int pen) {
		box=s;
		label = l;
		this.pen=pen;
	}
	public String toString() {
		return ""+label + " VRect box=" + box + " pen=" + pen;
	}


}
