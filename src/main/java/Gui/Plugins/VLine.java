/*
 * Holds one line segment between two mutable DPoint ends, with a pen number and a label, and
 * changes those points in place when mirroring or rotating against a DBox. setLine derives the
 * fields m, n, cosA and sinA from the current ends. isOnLine and getPointOnLine read those fields,
 * so setLine must run after any change to start or end and before either test.
 */
package Gui.Plugins;

import Tools.DBox;
import Tools.DPoint;

/**
 * Class for vector lines (read from file, DXF or HPGL)
 * A line is defined by its coordinates start-point (x1,y1)
 * and end-point(x2,y2) and the color
 */
public class VLine {
	
	final public static int UPPER = 1;
	final public static int  LOWER = 2;  
	final public static int  LEFT= 3;
	final public static int RIGHT = 4;
	
	
	public DPoint start,end;
	String label;
	public int pen;
	public VLine(DPoint s, DPoint e,int pen) {
		this(s,e, "",pen);
	}
	public VLine(DPoint s, DPoint e, String l,int pen) {
		start=s;
		end=e;
		label = l;
		this.pen=pen;
	}
	public String toString() {
		return "" + label + " VLine start=" + start + " end=" + end +   " pen=" + pen;
	}
	/**
	 * Reflects about the box end, not its centre: with getXEnd() 100, x 30 becomes 70.
	 */
	public void mirrorX(DBox bounds) {
		start.x=bounds.getXEnd()-start.x;
		end.x=bounds.getXEnd()-end.x;
	}
	public void mirrorY(DBox bounds) {
		start.y=bounds.getYEnd()-start.y;
		end.y=bounds.getYEnd()-end.y;
		
	}
	/**
	 * Any w other than exactly 90 takes the second branch. For 90 with getYEnd() 100, (10,20)
	 * becomes (80,10); otherwise, with getXEnd() 100, (10,20) becomes (20,90).
	 */
	public void rotate(DBox bounds,double w){
		if(w==90){
			double tmp = start.x;
			start.x=bounds.getYEnd()-start.y;
			start.y=tmp;
			tmp = end.x;
			end.x=bounds.getYEnd()-end.y;
			end.y=tmp;
			
		}else {
			double tmp = start.x;
			start.x=start.y;
			start.y=bounds.getXEnd()-tmp;
			tmp = end.x;
			end.x=end.y;
			end.y=bounds.getXEnd()-tmp;
		}
	}
	public double getWidth(){
		return end.x-start.x;
	}
	public double getHeight(){
		return end.y-start.y;
	}
	/**
	 * A pen of -1 is up and any pen from 0 is down, so other negative pens are neither.
	 */
	public boolean isUp(){
		if(pen==-1){
			return true;
		}
		return false;
	}
	public boolean isDown(){
		if(pen>=0){
			return true;
		}
		return false;
	}
// ************************************************************************************
	public double tolerance = 0.3;
	public double infinite = 1E16;
	public boolean selected = false;
	public int mode = 0;
	//Argumente fuer die InLine Methode
	public double m,n;
	public double sinA, cosA;
	
	/**
	 * Method to create the line formula
	 */
	public void setLine() {
		// An x difference below tolerance sets m to the infinite marker and leaves cosA and sinA
		// unchanged. For (0,0) to (4,3), m is 0.75, c is 5, cosA is 0.8, sinA is 0.6 and n is 0.
		double dx = end.x-start.x;
		double dy = end.y-start.y;
		if(Math.abs(dx)<tolerance)
			m=infinite;
		else {
			m=(dy)/dx;
			double c= Math.sqrt(dx*dx+dy*dy);
			double g = Math.abs(dy);
			double a = Math.abs(dx);
			cosA = a/c;
			sinA = g/c;	
		}
	    n = start.y-m*start.x;
	}
	// ***********************************************************************
	public boolean isOnLine(DPoint p) {
		double sy= start.y;
		double ey= end.y;
		if(start.y>end.y) {
			ey = start.y;
			sy = end.y;
		}
		double sx= start.x;
		double ex= end.x;
		if(start.x>end.x) {
			ex = start.x;
			sx = end.x;
		}
		double diff=infinite;
	    if (p.y >= sy-tolerance && p.y<= ey+tolerance
	    		  && p.x >= sx -tolerance && p.x <= ex + tolerance) {
		    if(m == infinite)
		    	diff = Math.abs(start.x-p.x);
		    else
		    if(m == 0.0)
		    	diff = 0;
		    else 
		    	diff= Math.abs(p.y-(m*p.x+n));    
	    }
	    if (diff<tolerance) return true;
	    return false;
	}
	// ****************************************************************
	public DPoint getPointOnLine(DPoint p) {
		// Moves p along one axis only: vertically for sloped lines, horizontally for vertical
		// ones.
		DPoint res = null;
		if(m==infinite)
			res= new DPoint(start.x,p.y);
		else if(m==0)
			res= new DPoint(p.x,start.y);
		else {
			res = new DPoint(p.x,m*p.x+n);
		}
		return res;
	}


}
