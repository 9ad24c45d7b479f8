/*
 * Offsets a polyline sideways by a fixed distance and cuts sharp corners, with a Swing panel and
 * fixed point sets for viewing the result. shrinkStagLines keeps the points of type 1 and moves
 * the first and last straight along y. It moves each inner point along the bisector of its corner
 * via shrink and stores the moved line in the shared field mline. checkCrossing then finds later
 * segments of mline that intersect an earlier one, and the loop between them collapses into the
 * crossing point, which is left in the field cross. correctAngle replaces sharp corners with two
 * points set back along the adjacent segments, and DispPanel draws the fields data and moved,
 * which main fills before showing it.
 */
package Gui.Plugins;

import Tools.DBox;
import Tools.DPoint;
import Tools.SPoint;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The 'Shrink' class is used to shrink stag lines by moving
 * their inner points a given distance
 */

public class Shrink {
	/**
	 * data holds the points that shrink reads and the panel draws; moved holds the result the
	 * panel draws in green; mline holds the moved line, written by shrinkStagLines and read
	 * through getLine during crossing checks.
	 */
	DPoint[] data, moved,mline;
	  /**
	   * Used by DispPanel as both its minimum and preferred size.
	   */
	  Dimension dim=new Dimension(800,500);
	  
	  /**
	   * Intersection from the latest getCrossing call in checkCrossing; callers read it only after
	   * a non-negative return.
	   */
	  DPoint cross;
	  
	  /**
	   * Return a Vector of SPoint with borderlines moved
	   * @param raw Borderline points
	   * @param s use distance for move
	   * @return Vector of SPoint with borderlines moved
	   */
	  
	 public  Vector<SPoint> shrinkStagLines(Vector<SPoint> raw,double s){
		 // Fewer than two points come back as the same vector, unchanged.
		 if (raw.size()<2) return raw;
		  
		  // Points are split by type: types 0 and 2 pass through unmoved and are put back before
		  // and after the moved type-1 points; other types are dropped.
		  Vector<SPoint> left=new Vector<SPoint>();
		  Vector<SPoint> in=new Vector<SPoint>();
		  Vector<SPoint> right=new Vector<SPoint>();
		  
		 for (int n=0; n<raw.size();n++){
			 SPoint t=raw.elementAt(n);
			 switch (t.type) {
			 case 0: left.addElement(t);break;
			 case 1: in.addElement(t);break;
			 case 2: right.addElement(t);break;
			 }
		 }
		
		  // dir false gives up = 1, so the end points move toward larger y and shrink offsets to
		  // the left of the direction of travel.
		  boolean dir=false;
		  double up=dir ? -1.0: 1.0;
		  
		  Vector<SPoint> res=new Vector<SPoint>();
		  
		  
		  // The first inner point is shifted in place, so the caller's SPoint and data[0] both see
		  // the new y; this and the indexing below expect at least two type-1 points.
		  SPoint e=in.elementAt(0);
		  e.y=e.y+up*s;
		  res.addElement(new SPoint(e.x,e.y,e.state));
		  
		  // data takes the same objects as in, since shrink reads each point's neighbours from
		  // data.
		  data=new DPoint[in.size()];
		  for (int i=0;i<in.size();i++) {
			  data[i]=in.elementAt(i);
		  }
		  
		  int n;
		  // mline[0] and the last entry are the end points themselves; each interior entry is a
		  // new point from shrink, which reads data[n-1] to data[n+1], so the call for n = 1
		  // already sees the shifted data[0].
		  mline=new DPoint[data.length];
		  mline[0]=data[0];
		  for (n=1;n<data.length-1;n++){  
			  DPoint tmp=shrink(n,s,dir);
			  mline[n]=new DPoint(tmp.x,tmp.y);
		  }
		  // After the loop n equals data.length-1, the index of the last inner point.
		  mline[n]=data[n];
		 
		  cross=new DPoint(0.0,0.0);
		  
		  int cindex=-1;
		  // When segment n crosses a later segment ending at i, the crossing point replaces
		  // mline[n] to mline[i-1] and n jumps to i-1, so the next point added is mline[i]; e.g. n
		  // = 2 with a hit at i = 5 adds cross in place of mline[2], mline[3] and mline[4], then
		  // mline[5].
		  for (n=1;n<mline.length-1;n++){  
	    	  cindex=checkCrossing(n);
	    	  if (cindex>=0) {
	    		  res.addElement(new SPoint(cross.x,cross.y,e.state));
	    		  n=cindex;
		    	  
		      } else {
		    	  res.addElement(new SPoint(mline[n].x,mline[n].y,e.state));
		      }
			  
		  }
		  
		  // The loop leaves n at the last index, so this is the last inner point, shifted in place
		  // like the first; its mline entry is the same object.
		  e=in.elementAt(n);
		  e.y=e.y+up*s;
		  res.addElement(new SPoint(e.x,e.y,e.state));
		  
		  // Result order is the type-0 points, the moved line, then the type-2 points.
		  Vector<SPoint> r=new Vector<SPoint>();
		  
		  r.addAll(left);
		  r.addAll(res);
		  r.addAll(right);
		return r;
		}
	  
	  /**
	   * Works on the whole input without splitting by type; here mline stores each interior
	   * point's offset from data rather than the moved point, and output coordinates are rebuilt
	   * as data plus offset.
	   */
	  public  Vector<SPoint> oldshrinkStagLines(Vector<SPoint> in,double s){
		  
		  boolean dir=false;
		  double up=dir ? -1.0: 1.0;
		  
		  Vector<SPoint> res=new Vector<SPoint>();
		  
		  
		  SPoint e=in.elementAt(0);
		  e.y=e.y+up*s;
		  res.addElement(new SPoint(e.x,e.y,e.state));
		  
		  mline=new DPoint[in.size()];
		  
		  data=new DPoint[in.size()];
		  for (int i=0;i<in.size();i++) {
			  data[i]=in.elementAt(i);
		  }
		  
		  int n;
		  for (n=1;n<data.length-1;n++){  
			  DPoint tmp=shrink(n,s,dir);
			  mline[n]=new DPoint(tmp.x-data[n].x,tmp.y-data[n].y);
		  }
		  
		  cross=new DPoint(0.0,0.0);
		  
		  int cindex=-1;
		  for (n=1;n<data.length-1;n++){  
	    	  cindex=checkCrossing(n);
	    	  if (cindex>=0) {
	    		  res.addElement(new SPoint(cross.x,cross.y,e.state));
	    		  n=cindex;
		    	  
		      } else {
		    	  res.addElement(new SPoint(data[n].x+mline[n].x,data[n].y+mline[n].y,e.state));
		      }
			  
		  }
		  
		  e=in.elementAt(n);
		  e.y=e.y+up*s;
		  res.addElement(new SPoint(e.x,e.y,e.state));
		  
		  Vector<SPoint> r=new Vector<SPoint>();
		  
		  e=res.elementAt(0);
		  r.addElement(e);
		  
		  SPoint t;
		  boolean crossing=false;
		  for (n=1;n<res.size()-1;n++){  
			  t=res.elementAt(n);
			  if (t.x<e.x){
				  e=new SPoint(t.x+(e.x-t.x)/2.0,t.y,t.state);
				  r.setElementAt(e,r.size()-1);
				  crossing=true;
			  } else {
				  r.addElement(t);
			  }
			  e=new SPoint(t.x,t.y,t.state);
		  }
		  r.addElement(res.elementAt(res.size()-1));
		 return res;
		}
	  
	  /**
	   * Builds segment n (mline[n-1] to mline[n]) and tests it against each segment i from n+2 to
	   * mline.length-2, skipping segment n+1, which shares mline[n]; returns i-1 for the first
	   * hit, with the crossing left in cross, or -1.
	   */
	  private int checkCrossing(int n){
		  Line a=getLine(n);
		  Line b;
		  
		  for (int i=n+2;i<mline.length-1;i++){
			  b=getLine(i);
			  cross=a.getCrossing(b); 
			  if (a.doCross(cross,b)) {
				  return i-1;
				  
			  }
		  }
		  return -1;
		  
	  }
	  /**
	   * Segment ending at index n, so n must be at least 1.
	   */
	  private Line getLine(int n){
		  return new Line(mline[n-1],mline[n]);
	  }
 
	  
	  /**
	   * Builds two lines from slope and intercept and prints their crossing: the first has m = 1,
	   * n = -20, the second m = -0.25, n = 85, so x = (85+20)/(1+0.25) = 84 and y = 64.
	   */
	  public void lTest(){
		  DPoint a=new DPoint(50.0,30.0);
		  DPoint b=new DPoint(120.0,100.0);
		  DPoint va= new DPoint(b.x-a.x,b.y-a.y);
		  Line l1=new Line();
		  l1.m=getM(va);
		  l1.n=a.y-l1.m*a.x;
		  
		  DPoint c=new DPoint(140.0,50.0);
		  DPoint d=new DPoint(20.0,80.0);
		  
		  DPoint vb= new DPoint(d.x-c.x,d.y-c.y);
		  
		  Line l2=new Line();
		  l2.m=getM(vb);
		  l2.n=c.y-l2.m*c.x;
		  
		  
		  System.out.println("l1="+l1);
		  System.out.println("l2="+l2);
		 
		  DPoint cross=l1.getCrossing(l2);
		  System.out.println("Crossing: ="+cross);
		  
		  
	  }
	  
	  /** 
	   *  Check if a point pair in the curve is within the angle fa in degrees
	   *  This algorithm is used for stag line correction
	   * @param in Vector of SPoint
	   * @param fa angle in degrees
	   * @param fr Limiting arc radius , usually thickness of line + track 
	   * @return true if correction is needed
	   */
	  
	  public boolean checkAngle(Vector<SPoint> in,double fa,double fr){
		  double fg=fa*Math.PI/180.0;
		  // Element 0 is read before the size test, so in must not be empty.
		  SPoint pa=in.elementAt(0);
		  
		  SPoint pb,pc;
		  
		  double g=0.0;
		  
		  
		  Vector<SPoint> res=new Vector<SPoint>();
		  res.addElement(pa);
		  
		  
		  if (in.size()<2) return false;
		  DPoint a,b;
		  double la,lb;
		  
		  int n;
		  
		  // Each inner point pb is checked only when the following point's state is true; g <= fg
		  // means the corner at pb is at least as sharp as fa, and true is returned only if both
		  // adjacent segments are at least fr long.
		  for (n=1;n<in.size()-1;n++){
			  pb=in.elementAt(n);
			  pc=in.elementAt(n+1);
			  
			  a=new DPoint(pb.x-pa.x,pb.y-pa.y);
			  b=new DPoint(pc.x-pb.x,pc.y-pb.y);
			  
			  if (pc.state){
				  
				  g=getGamma(a,b);
				  if (g<=fg) {
					  
					  la=getLength(a);
					  lb=getLength(b);
					  
					  if (la>=fr && lb>=fr ) return true;
				  
				  }
			  }
			  // pa becomes a copy of pb, so each angle is measured on the input line.
			  pa=new SPoint(pb.x,pb.y, pb.state);  
		  }
		  
		  pa=in.elementAt(n);
		  return false;
	 
	  }
/**
 * Correct spline points to meet a minimum angle limit	  
 * @param in Spline points
 * @param fa angle in degrees that has to be the minimum angle
 * @param frad arc length to check
 * @return corrected spline points
 */
	  public Vector<SPoint> correctAngle(Vector<SPoint> in,double fa,double frad){
		  double fg=fa*Math.PI/180.0;
		  SPoint pa=in.elementAt(0);
		  
		  SPoint pb,pc;
		  
		  double g=0.0;
		  
		  
		  Vector<SPoint> res=new Vector<SPoint>();
		  res.addElement(pa);
		  
		  
		  // A single point comes back as a one-element vector; an empty input fails at element 0
		  // above.
		  if (in.size()<2) return res;
		  DPoint a,b;
		  double la,lb;
		  
		  int n;
		  
		  // A corner is cut only when both adjacent segments are at least twice frad long; shorter
		  // ones keep pb as it is.
		  double limit=frad*2.0;
		  
		 
		
		  double fr=frad;
		  
		  for (n=1;n<in.size()-1;n++){
			  pb=in.elementAt(n);
			  pc=in.elementAt(n+1);
			  
			  a=new DPoint(pb.x-pa.x,pb.y-pa.y); 
			  b=new DPoint(pc.x-pb.x,pc.y-pb.y);
			  
			  // As in checkAngle, only corners whose following point has state true and whose
			  // angle is at most fa are considered.
			  if (pc.state){
				  
				  g=getGamma(a,b);
				  if (g<=fg) {
					  
					  la=getLength(a);
					  lb=getLength(b);
					  
					  if (la<limit || lb<limit ) {
						  res.addElement(pb);
						  
					  } else{
						  // calculate points that meet angle limit
						 
						  double ls=la-fr;
						  // pb is replaced by bs, frad before pb on segment a, and bs2, frad after
						  // pb on segment b. E.g. pa=(0,0), pb=(10,0), pc=(10,10), fa=90, frad=2:
						  // g is exactly pi/2, both lengths 10 >= 4, so (8,0) and (10,2) replace
						  // (10,0).
						  DPoint bs=new DPoint(pa.x+ls*a.x/la,pa.y+ls*a.y/la);
						  ls=fr;
						  DPoint bs2=new DPoint(pb.x+ls*b.x/lb,pb.y+ls*b.y/lb);
						  
						  res.addElement(new SPoint(bs.x,bs.y,pb.state));
						  res.addElement(new SPoint(bs2.x,bs2.y,pb.state));
						  
						  
					  }
					 
					  
				  } else {
					  res.addElement(pb);
				  }
			  } else {
				  res.addElement(pb);
			  }
			  // pa becomes the original pb, not an inserted point, so the next corner is measured
			  // on the input line.
			  pa=new SPoint(pb.x,pb.y, pb.state);  
		  }
		  
		  // The loop leaves n at the last index, so the end point is kept; with two points the
		  // loop is skipped and both are returned.
		  pa=in.elementAt(n);
		  res.addElement(pa);
		  return res;
	 
	  }
	  
	  public double getLength(DPoint p){
		  return Math.sqrt(p.x*p.x+p.y*p.y);
	  }
	  public double getSQLength(DPoint p){
		  return p.x*p.x+p.y*p.y;
	  }
	  
	  /**
	   * Law of cosines with c = a + b: z = -2 a·b, so the result is the angle at the shared vertex
	   * between the two segments, from 0 for a full reversal to pi for a straight line. E.g.
	   * a=(1,0), b=(0,1) gives q=0 and pi/2; a zero-length vector makes n zero and the result NaN.
	   */
	  public double getGamma(DPoint a,DPoint b){
		  DPoint c=new DPoint(a.x+b.x,a.y+b.y);
		  
		  double z=getSQLength(a)+getSQLength(b)-getSQLength(c);
		  double n=2.0*getLength(a)*getLength(b);
		  double q=z/n;
		  double res;
		  double diff=1.0+q;
		  // q near -1 means a and b point the same way; pi is returned directly, which also keeps
		  // rounding just below -1 out of acos.
		  if (Math.abs(diff)<0.001) res=Math.PI; else res=Math.acos(q);
		  return res;
	  }
	  
	  /**
	   * A vertical vector gets ±1E9 in place of an infinite slope, positive when y is zero.
	   */
	  public double getM(DPoint p){
		  double res=0.0;
		  if (p.x==0.0) {
			  if (p.y<0.0) res=-1E9; else res=1E9;
		  } else {
			  res=p.y/p.x;
		  }
		  return res;
	  }
	  
	  /**
	   * Returns data[n] moved a distance s along the bisector of its corner, to the left of the
	   * direction of travel (right when down is true); n must be between 1 and data.length-2, and
	   * consecutive duplicate points make the angles NaN.
	   */
	  public DPoint shrink(int n, double s,boolean down){
		  if (n==5) System.out.println("Test");
		  double up=down ? -1.0: 1.0;
		  
			DPoint a=new DPoint(data[n].x-data[n-1].x,data[n].y-data[n-1].y);
			DPoint b=new DPoint(data[n+1].x-data[n].x,data[n+1].y-data[n].y);
			
			double g=getGamma(a,b);
			
			double turn=a.x*b.y-a.y*b.x; // below 0 the line turns right, above 0 left
			
			// beta is the incoming segment's angle to the x axis, 0 to pi/2; alpha combines it
			// with half the corner angle g, and xsign sets the x direction from the sign of a.y
			// and the turn.
			double beta=Math.abs(Math.asin(a.y/getLength(a)));
			
			double alpha=0.0;
			double xsign=1.0;
			if (a.y>=0.0) {
				if (turn<0.0) {
				   alpha=beta+g/2.0;
				} else {
					alpha=g/2.0-beta;
				    xsign=-1.0;
				}
			} else {
				if (turn>0.0) {
					alpha=beta+g/2.0;
				    xsign=-1.0;
				} else {
					alpha=g/2.0-beta;
				}
			}
			
			double y,x,zeta;
			
			// The offset always has length s. E.g. a=(1,0), b=(0,1): alpha=pi/4, xsign=-1, move
			// (-0.707s, 0.707s) into the left turn; b=(0,-1): alpha=pi/4, xsign=1, move (0.707s,
			// 0.707s) away from the right turn; a straight line, g=pi, moves straight up by s.
			if (alpha<Math.PI/2.0) {
				zeta=Math.PI/2.0-alpha;
				y=up*s*Math.cos(zeta);
				x=up*xsign*s*Math.sin(zeta);
			} else {
				zeta=alpha-Math.PI/2.0;
				y=up*s*Math.cos(zeta);
				x= up*-1.0*xsign*s*Math.sin(zeta);
			}
			
			return new DPoint(data[n].x+x,data[n].y+y);
	  }
	  
	  /**
	   * Swing view of the outer data and moved arrays scaled to fit minSize; both arrays must be
	   * set before it paints.
	   */
	  class DispPanel extends JPanel{
     	 private static final long serialVersionUID = 17865L;
     	 Dimension minSize;
     	 AlphaComposite composite;
     	 /**
     	  * Gap in data units between the two stacked copies when the zoom is chosen.
     	  */
     	 double delta=20.0;
     	 DBox pbounds;
     	 double zooM;
     	 Point panelOffset;
     	 
			public DispPanel() {
				 minSize=dim;
				 
				 float alpha=0.55f;
				 int type=AlphaComposite.SRC_OVER;
				 
				 // Drawing at 55% opacity lets overlapping lines show through.
				 composite=AlphaComposite.getInstance(type,alpha);
			}

		 public Dimension getMinimumSize(){
				return minSize;
		 }
		 public Dimension getPreferredSize(){
				return getMinimumSize();
		 }
		 
		 
		
		/**
		 * Bounding box of data as x, y, width and height.
		 */
		private DBox getPBounds(){
			int max=data.length;
			double xmin=1000000.0;
			double xmax=-1000000.0;
			double ymin=xmin;
			double ymax=xmax;
			
			
			DPoint b;
			for (int n=0;n<max;n++){
				b=data[n];
				if (b.x<xmin) xmin=b.x;
				if (b.x>xmax) xmax=b.x;
				if (b.y<ymin) ymin=b.y;
				if (b.y>ymax) ymax=b.y;
			}
			
			return new DBox(xmin,ymin,xmax-xmin,ymax-ymin);
					}
		
		/**
		 * Fits a box as wide as data and tall enough for two copies plus delta, using the smaller
		 * of the width and height fits, then centres it. E.g. x 321 to 480 and y 518 to 600 give
		 * w=159 and height 184; fitting the width would need 926 px, so zoom is 500/184 ≈ 2.72 and
		 * the 432 px wide drawing is offset by (184, 0).
		 */
		private double findZoom(){
			pbounds=getPBounds();
			System.out.println("pbounds="+pbounds);
			double image_w=pbounds.w;
			double image_h=2*pbounds.h+delta;
			
		    double zoom=minSize.width/image_w;
		   
		    
		    int ylen=(int)(zoom*image_h+0.5);
		    if (ylen>minSize.height) zoom=minSize.height/image_h;
		    
		    int rw=(int)(image_w*zoom+0.5);
		    int rh=(int)(image_h*zoom+0.5);
		    panelOffset=new Point((minSize.width-rw)/2,(minSize.height-rh)/2);
		   
		    System.out.println("zoom="+zoom);
		    
		    // Lowers the box by h+delta so the copy drawn below stays inside it; this changes
		    // pbounds, so it runs once per paint before any getCanvasPoint call.
		    pbounds.y=pbounds.y-(pbounds.h+delta);
		    return zoom;
			
		}
		
		private Point getCanvasPoint(DPoint p){
			return getCanvasPoint(p.x,p.y);
		}
		
		private Point getCanvasPoint(double x,double y){
			// x is scaled from the box's left edge by the zoom and rounded to the nearest pixel.
			int px=(int)((x-pbounds.x)*zooM+0.5);
			// Panel y grows downward, so y is flipped against the drawing's height, the panel less
			// the centring offsets.
			int py=minSize.height-2*panelOffset.y-(int)((y-pbounds.y)*zooM+0.5);
			
			System.out.println("minSize="+minSize+" x,y="+x+", "+y+" p="+px+", "+py);
			return new Point(panelOffset.x+px,panelOffset.y+py);
		}
		
		 /**
		  * Recomputes the zoom on every paint, then draws data in blue and a red copy shifted down
		  * by its height plus 5. The result is drawn in green over that lower copy, with a small
		  * black circle at the start of each green segment.
		  */
		 public void paintComponent(Graphics g){
			    super.paintComponent(g);
			   
			    g.setColor(Color.white);
			    g.fillRect(0,0,minSize.width,minSize.height);
			    Graphics2D g2=(Graphics2D)g;
			    g2.setComposite(composite);
			    
			    int max=data.length;
			    
			    Point bp,pos;
			    zooM=findZoom();
			    double dist=pbounds.h+5;
			    for (int n=1;n<max;n++){
			    	g.setColor(Color.blue);
			    
			    	bp=getCanvasPoint(data[n].x,data[n].y);
			    	pos=getCanvasPoint(data[n-1].x,data[n-1].y);
			    	g.drawLine(pos.x,pos.y,bp.x,bp.y);
			    	
			    	g.setColor(Color.red);
			    	bp=getCanvasPoint(data[n].x,data[n].y-dist);
			    	pos=getCanvasPoint(data[n-1].x,data[n-1].y-dist);
			    	g.drawLine(pos.x,pos.y,bp.x,bp.y);
			    	
			    }
			    
			    max=moved.length;
			    int d=4;
			    int d2=d/2;
			    for (int n=1;n<max;n++){
			    	g.setColor(Color.green);
			    	DPoint b=moved[n];
			    	// The segment from moved[0] to moved[1] is not drawn, and null entries are
			    	// skipped.
			    	if (b!=null && n>1) {
			    	    	
			    	    	bp=getCanvasPoint(b.x,b.y-dist);
			    	    	pos=getCanvasPoint(moved[n-1].x,moved[n-1].y-dist);
			    	    	g.drawLine(pos.x,pos.y,bp.x,bp.y);
			    	    	
			    	    	g.setColor(Color.black);
			    	        g.drawArc(pos.x-d2,pos.y-d2,d,d,0,360);
			    	    }
			    
			    	
			    }
			   
			    
		 }
		 
		 /**
		  * Draws the same lines at a fixed scale of 5 with fixed pixel offsets instead of fitting;
		  * Swing calls paintComponent, not this method.
		  */
		 public void paintComponentN(Graphics g){
			    super.paintComponent(g);
			   
			    
			    g.setColor(Color.white);
			    g.fillRect(0,0,minSize.width,minSize.height);
			    Graphics2D g2=(Graphics2D)g;
			    g2.setComposite(composite);
			    
			    int max=data.length;
			    
			    int off=110;
			    int zoom=5;
			    int doff=-200;
			    
			    DPoint b;
			    for (int n=1;n<max;n++){
			    	g.setColor(Color.blue);
			    	b=data[n];
			    	int y=minSize.height-(int)b.y;
			    	int posx=(int)data[n-1].x;
			    	int posy=minSize.height-(int)data[n-1].y;
			    	g.drawLine(posx*zoom,posy*zoom+doff, (int)data[n].x*zoom,y*zoom+doff);
			    	g.setColor(Color.red);
			    	g.drawLine((int)data[n-1].x*zoom,(minSize.height-(int)data[n-1].y)*zoom+off+doff, (int)data[n].x*zoom,y*zoom+off+doff);
			    }
			    
			    max=moved.length;
			    int d=4;
			    int d2=d/2;
			    for (int n=1;n<max;n++){
			    	g.setColor(Color.green);
			    	b=moved[n];
			    	if (b!=null && n>1) {
			    	    	
			    	    	int y=minSize.height-(int)b.y;
			    	    	int posx=(int)moved[n-1].x*zoom;
			    	    	int posy=(minSize.height-(int)moved[n-1].y)*zoom+off;
			    	    	g.drawLine(posx,posy+doff, (int)b.x*zoom,y*zoom+off+doff);
			    	    	g.setColor(Color.black);
			    	    	g.drawArc(posx-d2,posy-d2+doff,d,d,0,360);
			    	    }
			    
			    	
			    }  
		 }
	 };
	 
	 
	 
	 public DispPanel getPanel(){
		 return new DispPanel();
	 }
	  /**
	   * Fixed point sets for trying the algorithms; every point is built with state true.
	   */
	  public Vector<SPoint> test(){
		  Vector<SPoint> res=new Vector<SPoint>();
		  
		  res.add(new SPoint(0,300,true));
		  res.add(new SPoint(30,310,true));
		  res.add(new SPoint(60,350,true));
		  res.add(new SPoint(100,310,true));
		  res.add(new SPoint(120,260,true));
		  res.add(new SPoint(150,210,true));
		  res.add(new SPoint(160,310,true));
		  res.add(new SPoint(200,360,true));
		  
		  res.add(new SPoint(210,380,true));
		  res.add(new SPoint(250,380,true));
		  res.add(new SPoint(290,390,true));
		  
		  res.add(new SPoint(290,450,true));
		  res.add(new SPoint(350,450,true));
		  res.add(new SPoint(350,390,true));
		  
		  return res;
	  }
	  
	  public Vector<SPoint> test1(){
		  Vector<SPoint> res=new Vector<SPoint>();
		  // Also replaces data with a five-element array that is left empty.
		  data=new DPoint[5];
		  
		  res.add(new SPoint(0,20,true));
		  res.add(new SPoint(20,30,true));
		  res.add(new SPoint(50,60,true));
		  res.add(new SPoint(90,80,true));
		  res.add(new SPoint(120,85,true));
		  
		  return res;
	  }
	  public Vector<SPoint> test2(){
		  Vector<SPoint> res=new Vector<SPoint>();
		  
		  
		  res.add(new SPoint(200,220,true));
		  res.add(new SPoint(250,180,true));
		  res.add(new SPoint(260,180,true));
		  res.add(new SPoint(260,120,true));
		  res.add(new SPoint(270,120,true));
		  res.add(new SPoint(270,180,true));
		  res.add(new SPoint(300,180,true));
		  res.add(new SPoint(350,280,true));
		  res.add(new SPoint(400,280,true));
		  return res;
	  }
	  
	  public Vector<SPoint> test5(){
		  
		  Vector<SPoint> res=new Vector<SPoint>();
		  res.add(new SPoint(0,200,true));
		  res.add(new SPoint(5,205,true));
		  res.add(new SPoint(10,200,true));
		  res.add(new SPoint(15,180,true));
		  res.add(new SPoint(20,150,true));
		  res.add(new SPoint(25,190,true));
		  res.add(new SPoint(30,190,true));
		  res.add(new SPoint(35,200,true));
		  res.add(new SPoint(40,260,true));
		  res.add(new SPoint(45,210,true));
		  
		  Vector<SPoint> v=new Vector<SPoint>();
		  SPoint p;
		  double f=2.0;
		  
		  // Copies the points scaled by f = 2 on both axes.
		  for (int n=0;n<res.size();n++){
			  p=res.elementAt(n);
			  v.addElement(new SPoint(p.x*f,p.y*f,p.state));
		  }
		  
		  return v;
	  }
	  
	  public Vector<SPoint> test4(){
		  
		  Vector<SPoint> res=new Vector<SPoint>();
		  
		  res.add(new SPoint(0,200,true));
		  res.add(new SPoint(10,200,true));
		  res.add(new SPoint(15,180,true));
		  res.add(new SPoint(20,150,true));
		  res.add(new SPoint(25,190,true));
		  res.add(new SPoint(30,190,true));
		  res.add(new SPoint(35,200,true));
		  res.add(new SPoint(40,260,true));
		  res.add(new SPoint(45,210,true));
		  res.add(new SPoint(50,200,true));
		  res.add(new SPoint(55,160,true));
		  res.add(new SPoint(60,120,true));
		  res.add(new SPoint(65,120,true));
		  res.add(new SPoint(70,130,true));
		  res.add(new SPoint(75,150,true));
		  res.add(new SPoint(80,200,true));
		  res.add(new SPoint(150,200,true));
		  res.add(new SPoint(200,220,true));
		  res.add(new SPoint(250,180,true));
		  res.add(new SPoint(265,180,true));
		  res.add(new SPoint(265,120,true));
		  res.add(new SPoint(270,120,true));
		  res.add(new SPoint(270,180,true));
		  res.add(new SPoint(300,200,true));
		  res.add(new SPoint(350,280,true));
		  res.add(new SPoint(400,280,true));
		  
		  
		  return res;
	  }
	  
	   public Vector test3(){
		   Vector res=new Vector<SPoint>();
		   res.add(new SPoint(0.0,71.82143678160918,true));
		   res.add(new SPoint(71.81223172504245,64.3736146398977,true));
		   res.add(new SPoint(72.21223172504246,64.36961463989775,true));
		   res.add(new SPoint(72.61223172504246,64.36561463989773,true));
		   res.add(new SPoint(129.51470974879874,16.2087931034483,true));
		   
		   return res;	   
		   
	   }
	   
	   public Vector test7(){
		   Vector res=new Vector<SPoint>();
		   res.add(new SPoint(0.0,401.54915091870004,true));
		   res.add(new SPoint(163.88013696693818,369.79355120378165,true));
		   res.add(new SPoint(163.92247914317443,369.79698678054206,true));
		   res.add(new SPoint(215.91495908803208,386.4087730971753,true));
	   
		   res.add(new SPoint(430,400,true));
		   res.add(new SPoint(433.2030029296875,402.2074282152881,true));
		   return res;
	   }
	   
	   public Vector<SPoint> test8(){
		   double h1=400;
		   Vector<SPoint> res=new Vector<SPoint>();
		   res.add(new SPoint(30,h1,true));
		   res.add(new SPoint(40,h1,true));
		   double h=406;
		   res.add(new SPoint(40,h,true));
		   res.add(new SPoint(50,h,true));
		   double x2=60;
		   res.add(new SPoint(x2,h1,true));
		   res.add(new SPoint(x2+10,h1,true));
		   double h2=415;
		   res.add(new SPoint(x2+10,h2,true));
		   res.add(new SPoint(x2+20,h2-5,true));
		   
		   return res;
	   }
	   
		 public Vector test9(){
			   Vector res=new Vector<SPoint>();
			   res.add(new SPoint(321,569,true));
			   res.add(new SPoint(350,569,true));
			   res.add(new SPoint(350,600,true));
			   res.add(new SPoint(370,600,true));
			   res.add(new SPoint(370,518,true));
			   res.add(new SPoint(415,518,true));
			   res.add(new SPoint(414,570,true));
			   res.add(new SPoint(480,570,true));
			   return res;
		   }
		 
		 
		 /**
		  * Counts how many 200-unit steps fit in the space from the middle of ylen, less the
		  * border gap and half of rh. E.g. rh=20, ylen=1000: space = 500-7-10 = 483, count 2, and
		  * the printed ylen is 483/2 - 2*(20+7) = 187.5; masterPlotSep forces the count to 0.
		  */
		 static public int getAvMarks(double rh,double ylen,boolean masterPlotSep){
			   double bordergap=7.0; 
			   double rg_size=rh;
			   double oneUnit=rg_size;
			   double yt=ylen/2;
			   double space=yt-bordergap-rg_size/2;
			    
			   int avcnt=0;
			   
			   
			   double distance=200;
			   System.out.print("imageheight="+ylen+" vert-distance="+distance);
			 
			   
			   boolean old=true;
			 
			   if (old==true){   
			     avcnt = (int)(space/distance);
			  
			     if (masterPlotSep==true) avcnt=0;
			     if (avcnt>0)
			     ylen=space/avcnt-2*(oneUnit+bordergap);
			   } else {
			     if (ylen<=distance) avcnt=0;
			     else
			   if (ylen<=2*distance)  avcnt=1;
			   else {
			     avcnt =  1+(int)(space/distance);
			  
			     if (masterPlotSep==true) avcnt=0;
			     if (avcnt>0)
			     ylen=space/avcnt-2*(oneUnit+bordergap);
			   }
			     
			   if (masterPlotSep==true) avcnt=0;
			   if (avcnt>0)
			     ylen=space/avcnt-2*(oneUnit+bordergap);
			   }
			   
			   System.out.println(" ylen="+ylen+ " cnt="+avcnt);
			   return avcnt;
		 }
		   
		   
		 /**
		  * Runs one algorithm on one point set, copies the result into moved and shows both in a
		  * frame; data is filled first because the panel draws it.
		  */
		 public static void main(String[] args){
			 Shrink pl=new Shrink();
			 Vector<SPoint> in;
			 
			 boolean testAngleCorrection=false;
			 Vector<SPoint> d;
			 // testAngleCorrection picks correctAngle on test8 or shrinkStagLines on test9;
			 // shrinkStagLines then replaces data with its own type-1 points.
			 if (testAngleCorrection){
				 in=pl.test8(); // test angle correction
				 pl.data=new DPoint[in.size()];
				 
				  for (int n=0;n<in.size();n++) { 
					  pl.data[n]=in.elementAt(n);
				  }
				  d=pl.correctAngle(in,90.0,5.0);
				 
			 } else {
				 in=pl.test9(); // test stag lines
				 
				 pl.data=new DPoint[in.size()];
				 for (int n=0;n<in.size();n++) { 
					  pl.data[n]=in.elementAt(n);
				 }
				 
				 d=pl.shrinkStagLines(in,5.0);
			 }
			 
			 pl.moved=new DPoint[d.size()];
			 
			  for (int n=0;n<d.size();n++) { 
				  pl.moved[n]=d.elementAt(n);
			  }
			 JFrame f=new JFrame();
			 f.setTitle("Shrink Test"); 
             f.getContentPane().add(pl.getPanel());
             f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
             f.pack();
             f.setVisible(true);
	
		 }
	  
		 /**
		  * Straight line as slope m and intercept n, plus the sorted x and y ranges of the segment
		  * for containment tests.
		  */
		 class Line {
			 double m,n;
			 DPoint start,end,v;
			 double  xa,xe,ya,ye,t;
			 
			 public Line(){
				 
			 }
			 
			 public Line(DPoint start,DPoint end){
				 this.start=start;
				 this.end=end;
				 v=new DPoint(end.x-start.x,end.y-start.y);
				 m=getM(v);
				 // n is taken from the end point; any point on the line gives the same value.
				 n=end.y-m*end.x;
				 
				 xa=this.start.x; xe=this.end.x;
				 ya=this.start.y; ye=this.end.y;
				
				 // Swaps so that xa <= xe and ya <= ye, as doCross expects.
				 if (xe<xa) {t=xa; xa=xe; xe=t;}
				 if (ye<ya) {t=ya; ya=ye; ye=t;}
				 
			 }
			 public double getY(double x){
				 return m*x+n;
			 }
			 
			 // y=mx1+n =mx2+n'
			 // x(m-m')=(n'-n)
			 // x=(n'-n)/(m-m')
			 public DPoint getCrossing(Line b){
				 // Parallel lines make m - b.m zero, so x becomes infinite or NaN and doCross
				 // rejects the point.
				 double x=(b.n-n)/(m-b.m);
				 double y=m*x+n;
				 return new DPoint(x,y);
			 }
			 
			 public boolean doCross(DPoint cross,Line b){
				 
				 // Both segments' ranges must contain the point; the upper bounds are exclusive,
				 // so a point at a segment's larger x or y, or on a segment whose ends share an x
				 // or a y, does not count.
				 if (cross.x>=xa && cross.x<xe && cross.y>=ya && cross.y<ye && cross.x>=b.xa && cross.x<b.xe && cross.y>=b.ya && cross.y<b.ye) return true;
				 return false;
				  
			 }
			 public String toString(){
				 return "Line xa="+xa+" xe="+xe+" ya="+ya+" ye="+ye+" m="+m+" n="+n;
			 }
		 }
	  
	  
 }
