/*
 * Holds public orientation and side flags, two reserve file names with their bounds, and the
 * parent image bounds.
 */
package Gui.Plugins;

import Tools.DBox;

public class KongsbergReserveObject {

	public boolean vertical = false;
	public boolean firstSide = false;
	public boolean lastSide = false;
	public boolean centerSide = false;
	public String reserveFileName1 = null;
	public String reserveFileName2 = null;
	public DBox reserveBounds1;
	public DBox reserveBounds2;
	DBox parentImageBounds;
}
