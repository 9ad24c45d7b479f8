/*
 * Holds a text string with its rotation, font height and font width; the superclass gets 0 and the
 * pen.
 */
package Gui.Plugins;

/**
 * Object to store a text
 */

public class TextPlotObject extends PlotObject
    {
	public String text="Not defined";
    public int rotation=0;
    public int fontheight;
    public int fontwidth;
	
    public TextPlotObject(String text,int rot,int t_width,int height,int pen) 
        {
		super(0,pen);
		this.text=text;
		rotation=rot;
		fontheight=height;
		fontwidth=t_width;
        }
    }
