/*
 * Groups seven Vectors of converted outline data and an int channel; the constructor creates every
 * Vector empty, so none of them is null.
 */
package Gui.Plugins;

import java.util.Vector;

public class LineObjects {
    // Objects containing the converted Outlines..
    public Vector to;
    public Vector bo;
    public Vector lo;
    public Vector drills;
    public Vector vto;
    public Vector lines;
    public Vector bound_Corr;
    public int textChannel;

	public LineObjects() {
		to = new Vector();
		bo = new Vector();
		lo = new Vector();
		drills = new Vector();
		vto = new Vector();
		lines = new Vector();
		bound_Corr = new Vector();
	}

}
