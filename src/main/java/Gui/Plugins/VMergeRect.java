/*
 * A VRect whose only difference from its parent is the type name printed by toString.
 */
package Gui.Plugins;

import Tools.DBox;

public class VMergeRect extends VRect {

	public VMergeRect(DBox s, int pen) {
		this(s, "",pen);
	}
	public VMergeRect(DBox s, String l,int pen) {
		super(s,l,pen);
		this.pen=pen;
	}
	public String toString() {
		return ""+label + " VMergeRect box=" + box + " pen=" + pen;
	}


}
