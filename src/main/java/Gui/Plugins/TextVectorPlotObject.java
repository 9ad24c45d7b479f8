/*
 * Holds a text string with its rotation, font height and mirror flag; lines is a raw Vector the
 * constructor leaves unset.
 */
package Gui.Plugins;

import java.util.Vector;

/**
 * Object to store a text
 */

public class TextVectorPlotObject extends PlotObject
    {
	public String text="Not defined";
    public int rotation=0;
    public Vector lines;
    public int fontheight;
    public boolean isMirrored=false;
	
    public TextVectorPlotObject(String text,int rot,int height,boolean mirror,int pen) 
        {
		super(0,pen);
		this.text=text;
		rotation=rot;
		fontheight=height;
		isMirrored=mirror;
        }
    }
