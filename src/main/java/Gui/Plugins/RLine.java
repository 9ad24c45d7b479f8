/*
 * Pairs up to two marks into a line that is either vertical or horizontal, ordering the two marks
 * by position. Mark centres and sizes come from each mark's box, whose w and h fields are read as
 * far-corner coordinates. cnt counts the marks held; addMark refuses a third one, and isComplete
 * reports whether two marks are present.
 */
package Gui.Plugins;

import Tools.DPoint;

public class RLine{
	public VCMark mark1,mark2,mark3,mark4;
	public int selected=-1;
	public boolean vert=false;
	public int cnt=0;
	public double tolerance;

	public RLine(VCMark s , double tolerance){
		this.tolerance=tolerance;
		mark1 = s;
		cnt++;
	}

	/**
	 * Removing index 0 moves mark2 into the first slot. selected is reset because the slot indexes
	 * have changed.
	 */
	public void removeMark(int n) {
		cnt--;
		if(n==0){  
			if (mark2!=null){
				mark1=mark2; 
				mark2=null;
				mark4 = null;
			}else 
				mark1=null;

			mark3=null;
		}else if(n==1){  
			mark2=null;
			mark4=null;
		}else if(n==2)
			mark3=null;
		else if(n==3)
			mark4=null;
		selected=-1;
	}

	/**
	 * Returns 1, without changing anything, if two marks are already held, and 0 once the mark is
	 * stored. For a vertical pair, mark1 ends up as the mark with the larger y; otherwise mark1 is
	 * the one with the smaller x.
	 */
	public int addMark(VCMark m){
		DPoint center1,center2;
		VCMark tmp;

		if(cnt>=2)
			return 1;
		cnt++;

		center1 = getCenter(mark1);
		center2 = getCenter(m);
		if(isOnSameVerticalLine(m)){
			vert = true;
			if (center1.y < center2.y) { 
				tmp = mark1;
				mark1 = m;
				mark2 = tmp;
			}else 
				mark2=m;
		}else{
			vert = false;
			if (center2.x < center1.x) { 
				tmp = mark1;
				mark1 = m;
				mark2 = tmp;
			}else 
				mark2=m;
		}
		return 0;
	}

	/**
	 * The window is half-open: x values within tolerance/2 below mark1 count as a match, but
	 * exactly tolerance/2 above does not.
	 */
	public boolean isOnSameVerticalLine(VCMark m){
		DPoint center1 = getCenter(mark1);
		DPoint center2 = getCenter(m);
		double tol = tolerance/2;
		if (center1.x >= center2.x-tol && center1.x < center2.x+tol)
			return true;
		return false;
	}

	public boolean isOnSameHorizontalLine(VCMark m){
		DPoint center1 = getCenter(mark1);
		DPoint center2 = getCenter(m);
		double tol = tolerance/2;
		if (center1.y >= center2.y-tol && center1.y < center2.y+tol)
			return true;
		return false;
	}

	public boolean isComplete() {
		if(cnt>1)
			return true;
		return false;
	}

	public DPoint getCenter(VCMark mk){
		DPoint dim = getDim(mk);
		return new DPoint(mk.box.x+dim.x/2
				,mk.box.y+dim.y/2);
	}

	/**
	 * Width is box.w - box.x, so a box with x=10 and w=30 is 20 wide and centred at 20.
	 */
	public DPoint getDim(VCMark mk){
		return new DPoint(mk.box.w-mk.box.x,
				mk.box.h-mk.box.y);
	}

	public String toString(){
		String r=mark1.toString();
		if(mark2!=null)
			r+=" 2. "+mark2.toString();
		return r;
	}
}
