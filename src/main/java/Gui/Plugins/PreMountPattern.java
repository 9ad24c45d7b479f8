/*
 * Lays out a row of premount holes near the bottom edge of a sheet and turns their outlines into
 * drawable line segments. init must be called first: it fills the geometry fields that getHoles
 * reads to place one square centre hole and symmetric pairs of side holes, sorted left to right.
 * vCreate turns each hole into top, bottom and side edges in real coordinates, clipped to the
 * sheet, while create emits the same edges as whole multiples of inc. The main method only builds
 * and initialises an instance with sample values.
 */
package Gui.Plugins;

import Gui.EnvironmentObject;

import Tools.DPoint;
import Tools.Line;

import java.awt.Point;
import java.util.Vector;

public class PreMountPattern{
	double paperWidth;
	double bottompos;

	double height;
	double bottomgap;
	double sidegap;
	double repeatlength;
	double sideholewidth;
	double startpos=0;

	/**
	 * Step size used by create and getIncs to turn real coordinates into whole increments.
	 */
	double inc;

	KongsBerg kb; 

	public PreMountPattern(KongsBerg kb , double inc) {
		this.kb=kb;
		this.inc=inc;
	}

	public PreMountPattern(){}

	public void init(double paperWidth , 
			double bottompos , 
			double height , 
			double bottomgap , 
			double sidegap ,
			double repeatlength , 
			double sideholewidth ,
			double startpos ){
		this.paperWidth=paperWidth;
		this.bottompos=bottompos;
		this.height=height;
		this.bottomgap=bottomgap;
		this.sidegap=sidegap;
		this.repeatlength=repeatlength;
		this.sideholewidth=sideholewidth;
		this.startpos = startpos;
	}

	/**
	 * All holes share one y position, so the top and bottom edges take their y from m[0].
	 */
	public Vector<VLine> vCreate(int pen){
		MountHole m[] = getHoles();
		Vector<VLine> l = new Vector<VLine>();
		DPoint p;
		double ypos;
		double xend=0;

		ypos=m[0].center.y+m[0].dim.y/2;
		for(int n=0;n<m.length;n++){
			p=new DPoint((m[n].center.x-m[n].dim.x/2),ypos);
			// The end is computed before the start is clamped, so a clipped edge keeps its true
			// right end.
			xend=p.x+m[n].dim.x;
			p.x = checkXMinBorder(p.x);
			xend = checkXMaxBorder(xend);
			l.addElement(new VLine(	p,new DPoint(xend,ypos),"Premount Hole (Top)",pen));
		}

		ypos=m[0].center.y-m[0].dim.y/2;
		for(int n=0;n<m.length;n++){
			p=new DPoint((m[n].center.x-m[n].dim.x/2),ypos);
			xend = p.x + m[n].dim.x;
			p.x = checkXMinBorder(p.x);
			xend = checkXMaxBorder(xend);
			l.addElement(new VLine(	p,new DPoint(xend,ypos),"Premount Hole (Bottom)",pen));
		}

		// A side edge outside the sheet is left out rather than clamped, since it would otherwise
		// lie on the sheet border.
		ypos=m[0].center.y+m[0].dim.y/2;
		for(int n=0;n<m.length;n++){
			p=new DPoint((m[n].center.x-m[n].dim.x/2),ypos);

			if(p.x>startpos)
				l.addElement(new VLine(	p,new DPoint(p.x,ypos-m[n].dim.y),"Premount Hole (left)",pen));
			p=new DPoint((m[n].center.x+m[n].dim.x/2),ypos);
			if(p.x<paperWidth+startpos)
				l.addElement(new VLine(	p,new DPoint(p.x,ypos-m[n].dim.y),"Premount Hole (left)",pen));
		}
		return l;
	}

	private double checkXMinBorder(double x) {
		if(x<startpos)
			x=startpos;
		return x;
	}

	private double checkXMaxBorder(double x) {
		if(x>paperWidth+startpos)
			x=paperWidth+startpos;
		return x;
	}

	/**
	 * Rounds half away from zero: 7/2 = 3.5 becomes 4 and -7/2 = -3.5 becomes -4, where a plain
	 * cast would give 3 and -3.
	 */
	public int getIncs(double in , double inc) {
		double tmp = in/inc;
		if(tmp<0)  tmp-=0.5;
		else       tmp+=0.5;
		return (int)tmp;
	}

	public Vector create(){
		MountHole m[] = getHoles();
		Vector l = new Vector();
		Point p;
		Line cl;
		int x,y,h,w;
		double ypos;
		int pen = EnvironmentObject.PREMOUNTHOLES;

		ypos=m[0].center.y+m[0].dim.y/2;
		y = getIncs(ypos , inc);

		for(int n=0;n<m.length;n++){
			w=getIncs(m[n].dim.x , inc);
			x=getIncs((m[n].center.x-m[n].dim.x/2),inc);
			p=new Point(x,y);
			cl = new Line(p,pen);
			l.addElement(cl);
			cl=new Line(p,w,0,0,pen);
			l.addElement(cl);
		}

		ypos=m[0].center.y-m[0].dim.y/2;
		y = getIncs(ypos , inc);

		for(int n=0;n<m.length;n++){
			w=getIncs(m[n].dim.x , inc);
			x=getIncs((m[n].center.x-m[n].dim.x/2),inc);
			p=new Point(x,y);
			cl = new Line(p,pen);
			l.addElement(cl);
			cl=new Line(p,w,0,0,pen);
			l.addElement(cl);
		}

		double dx;
		// Side edges start at each hole's top edge and run down by the hole height h.
		ypos=m[0].center.y-m[0].dim.y/2;
		y = getIncs(ypos , inc);

		for(int n=0;n<m.length;n++){
			h=getIncs(m[n].dim.y , inc);
			dx = m[n].center.x-m[n].dim.x/2;

			x=getIncs(dx , inc);
			ypos=m[n].center.y+m[n].dim.y/2;
			y = getIncs(ypos , inc);

			p=new Point(x,y);

			cl = new Line(p,pen);
			l.addElement(cl);
			cl = new Line(p,0,-h,0,pen);
			l.addElement(cl);

			dx = m[n].center.x+m[n].dim.x/2;
			x=getIncs(dx , inc);
			p=new Point(x,y);
			cl = new Line(p,pen);
			l.addElement(cl);
			cl = new Line(p,0,-h,0,pen);
			l.addElement(cl);

		}
		return l;
	}

	/**
	 * Returns how many holes fit on one side of the centre at the given spacing, or 0 when the
	 * width is at most two spacings. With width 900 and spacing 216: space = 450, giving
	 * (int)(450/216) = 2.
	 */
	private int getHoleCount(double ylen , double distance) {
		int avcnt=0;
		double space = ylen/2;
		if(ylen<=2*distance)
			avcnt=0;
		else {
			avcnt = (int)(space/distance);
		}
		return avcnt;
	}

	/**
	 * With the main method's values (paperWidth 1000, sidegap 50, repeatlength 216, startpos 0),
	 * the usable width is 900, so cnt = 2. This gives holes centred at x = 68, 284, 500, 716 and
	 * 932, all at y = 10.5.
	 */
	public MountHole[] getHoles() {
		MountHole mh;
		Vector<MountHole> v = new Vector<MountHole>();
		double eff_width = paperWidth-2*sidegap;
		int cnt=getHoleCount(eff_width,repeatlength);

		double ypos=bottompos+bottomgap;
		double centerPos = paperWidth/2+startpos; 
		// The centre hole is square, height by height; side holes are sideholewidth wide.
		mh = new MountHole(new DPoint(centerPos,ypos),new DPoint(height,height));
		v.addElement(mh);

		double x,dx=repeatlength;
		double xpos=0;
		for(int n=0;n<cnt;n++){
			x=(n+1)*dx;
			xpos = centerPos-x;
			mh = new MountHole(new DPoint(xpos,ypos),new DPoint(sideholewidth,height));
			v.addElement(mh);
			xpos = centerPos+x;
			mh = new MountHole(new DPoint(xpos,ypos),new DPoint(sideholewidth,height));
			v.addElement(mh);
		}

		MountHole m[] = new MountHole[v.size()];
		v.copyInto(m);

		sort(m);

		return m;
	}

	/**
	 * dim holds the full width and height, and center is the midpoint, so edges lie at center ±
	 * dim/2.
	 */
	public class MountHole{
		public DPoint center;
		DPoint dim;

		public MountHole(DPoint pos , DPoint dim) {
			this.center=pos;
			this.dim=dim;
		}

		public String toString(){
			return "MountHole pos="+center.x+", "+(center.y)+" w="+dim.x+" h="+dim.y;
		}
	}

	/*******************************************************************/
	/*********** sorts the holes by their center x *********************/
	/*******************************************************************/
	public void quickSort(MountHole[] a, int lo0, int hi0)
	{
		int lo = lo0;
		int hi = hi0;
		if (hi0 > lo0)
		{
			MountHole mid = a[(lo0 + hi0) / 2];
			while (lo <= hi)
			{
				// Uses a middle-element pivot with two scans that stop at elements on the wrong
				// side and swap them. Each side is then sorted recursively, giving ascending
				// center.x.
				while ((lo < hi0) && (a[lo].center.x < mid.center.x))
					++lo;
				while ((hi > lo0) && (a[hi].center.x > mid.center.x))
					--hi;
				if (lo <= hi)
				{
					swap(a, lo, hi);
					++lo;
					--hi;
				}
			}
			if (lo0 < hi)
				quickSort(a, lo0, hi);
			if (lo < hi0)
				quickSort(a, lo, hi0);
		}
	}
	private void swap(MountHole[] a, int i, int j)
	{
		MountHole T;
		T = a[i];
		a[i] = a[j];
		a[j] = T;
	}
	public void sort(MountHole[] a)
	{
		quickSort(a, 0, a.length - 1);
	}


	public static void main(String[] args) {
		double xscale=0.01, paperWidth=1000, bottompos=0, height=6.3, bottomgap=10.5 , sidegap=50 , seiteRapportLaenge=216 , sideholewidth=10 , startOff=0;

		PreMountPattern pl = new PreMountPattern(null , xscale);
		pl.init(paperWidth, bottompos, height, bottomgap, sidegap, seiteRapportLaenge, sideholewidth , startOff);
	}
}
