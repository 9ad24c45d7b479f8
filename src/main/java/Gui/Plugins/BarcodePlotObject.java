/*
 * Plot object for a barcode whose position and size come from a barcode document, converted into
 * increments.
 */
package Gui.Plugins;

import barbecue.AbstractDocument;

import java.awt.Point;
import java.util.Vector;

public class BarcodePlotObject extends PlotObject {

	public String text = "Not defined"; 
	public double inc = 0;
	public Vector lines;
	
	/**
	 * Starts with image number 0 and the given pen.
	 */
	public BarcodePlotObject(int pen) {
		super(0, pen);
	}

	/**
	 * Converts the document's origin and size with getIncs at step inc and copies its text; until
	 * then text stays "Not defined".
	 */
	public void init(AbstractDocument doc, double inc) {
		this.botLeft = new Point(getIncs(doc.origin.x, inc), getIncs(doc.origin.y, inc));
		this.width = getIncs(doc.size.x, inc);
		this.height = getIncs(doc.size.y, inc);
		this.text = doc.text;
		this.inc = inc;
	} 

}
