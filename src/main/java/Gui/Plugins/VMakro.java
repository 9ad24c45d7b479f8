/*
 * Holds a named item placed at one DPoint, with a pen and a label. mirrorX, mirrorY and rotate
 * change only that point in place, using the same formulas as VLine, so the item stays aligned
 * with lines transformed against the same DBox.
 */
package Gui.Plugins;

import Tools.DBox;
import Tools.DPoint;

public class VMakro {

	public DPoint start;
	public  String name;
	String label;
	int pen;
	public VMakro(DPoint s, String name,int pen) {
		this(s,name, "",pen);
	}
	public VMakro(DPoint s, String name, String l,int pen) {
		start=s;
		this.name=name;
		label = l;
		this.pen=pen;
	}
	public String toString() {
		return "" + label + " VLine start=" + start + " name=" + name +   " pen=" + pen;
	}
	public void mirrorX(DBox bounds) {
		start.x=bounds.getXEnd()-start.x;
		
	}
	public void mirrorY(DBox bounds) {
		start.y=bounds.getYEnd()-start.y;
		
	}
	public void rotate(DBox bounds,double w){
		if(w==90){
			double tmp = start.x;
			start.x=bounds.getYEnd()-start.y;
			start.y=tmp;
	
		}else {
			double tmp = start.x;
			start.x=start.y;
			start.y=bounds.getXEnd()-tmp;
		}
		
	}

}
