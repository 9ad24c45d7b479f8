/*
 * Shows in a Swing window how double-precision VLine segments relate to several rectangular clip
 * boxes. main builds random or fixed lines and three DBox areas, passes them to ClipViewPorts, and
 * stores its output in result before the frame shows. Each paint first calls findZoom to fit the
 * data bounds into the panel. It then draws the clip boxes in yellow, the input lines in gray and
 * the result lines in blue through getCanvasPoint, which flips y so that larger values appear
 * higher.
 */
package Gui.Plugins;

import Tools.DBox;
import Tools.DPoint;
import Tools.IBox;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class ViewPortDoubleTest extends JPanel{
 
	Dimension dim = new Dimension(800,500);
	private static final long serialVersionUID = 17866L;
    Dimension minSize,usable;
    AlphaComposite composite;
    DBox pbounds;
    double zooM;
    Point panelOffset;
    Vector <VLine> data,result;
    Vector<DBox> clips;

 
 
    /**
     * The clip vector is read on every paint without a null check, so it must not be null; data
     * may be null. A 0.55 alpha with SRC_OVER lets overlapping shapes show through.
     */
    public ViewPortDoubleTest(Vector v, Vector <DBox> clip) {
    	data=v;
        minSize = dim;
        float alpha = (float).55;
        int type = AlphaComposite.SRC_OVER;
        composite =
            AlphaComposite.getInstance(type, alpha);
        clips=clip;
    }
    public Dimension getMinimumSize() {
        return minSize;
    }
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }
    //****************************************
    // Find the bounds of the Vector data
    // d.h. find the max and min positions
    //
    private DBox getPBounds() {
    	// Scans both ends of every line for the extremes. An empty vector returns a box with width
    	// and height of -2000000, because the starting extremes are never replaced.
    	if(data==null) return null;
    	int max = data.size();
    	double xmin = 1000000.0;
    	double xmax = -1000000.0;
    	double ymin = 1000000.0;
    	double ymax = -1000000.0;
    	for(int n=0;n<max;n++){
    		VLine l = data.elementAt(n);
    		DPoint b = l.start;
    		if(b.x<xmin)xmin=b.x;
    		if(b.x>xmax)xmax=b.x;
    		if(b.y<ymin)ymin=b.y;
    		if(b.y>ymax)ymax=b.y;
    		b = l.end;
    		if(b.x<xmin)xmin=b.x;
    		if(b.x>xmax)xmax=b.x;
    		if(b.y<ymin)ymin=b.y;
    		if(b.y>ymax)ymax=b.y;
    	}
    	return new DBox(xmin,ymin,xmax-xmin,ymax-ymin);
    } 
    // *********** find zooming *************
    private double findZoom() {
    	// Runs on every paint and also sets usable, and pbounds and panelOffset, which getCanvasPoint
    	// reads. It fits the width inside a 10 px margin, then the height if that overflows. For
    	// 500 x 500 data, 780/500 = 1.56 gives a height of 780 px, which is over 480, so zoom
    	// becomes 0.96 and the offset is (160, 10).
    	int delta = 0;
        pbounds = getPBounds();
        System.out.println("pbounds="+pbounds);
    	int frame = 10;
    	usable= new Dimension(minSize.width-2*frame,minSize.height-2*frame);
    	if(pbounds==null) return 1.0;
    	double image_w = pbounds.w;
    	double image_h = pbounds.h+delta;
    	double zoom = usable.width/image_w;
    	int ylen = (int)(zoom*image_h+0.5);
    	if(ylen>usable.height)
    		zoom = usable.height/image_h;
    	
    	int rw = (int)(image_w*zoom+0.5);
    	int rh = (int)(image_h*zoom+0.5);
    	panelOffset = new Point((minSize.width-rw)/2,(minSize.height-rh)/2);
    	System.out.println("zoom="+zoom);
    	return zoom;
    }
    // ******************** position mithilfe des Zoom-Faktors *****
    private Point getCanvasPoint(DPoint p) {
    	return getCanvasPoint(p.x,p.y);
    }
    /**
     * Requires findZoom to have set pbounds, zooM and panelOffset. With height 500, offset
     * (160,10) and zoom 0.96, data y at pbounds.y maps to 490, and y 500 units higher maps to 10.
     */
    private Point getCanvasPoint(double x, double y) {
    	int px = (int)((x-pbounds.x)*zooM+0.5);
    	int py = minSize.height-2*panelOffset.y-(int)((y-pbounds.y)*zooM+0.5);
    	return new Point(panelOffset.x+px,panelOffset.y+py);
    }
    /**
     * Recomputes the bounds at once, although paintComponent recomputes them through findZoom
     * before drawing.
     */
    public void setData(Vector v) {
    	data = v;
    	pbounds= getPBounds();
    	repaint();
    }
 
    /**
     * findZoom must run before any getCanvasPoint call, and the clip boxes are painted first so
     * that the lines lie over them.
     */
    public void paintComponent(Graphics g) {
    	super.paintComponent(g);

        //fill background
        g.setColor(Color.white);
        g.fillRect(0, 0, minSize.width, minSize.height);
        Graphics2D g2 = (Graphics2D)g;
        g2.setComposite(composite);
        zooM = findZoom();

        // Every shape is shifted down by the same amount, so boxes and lines stay aligned; the
        // fitted drawing needs no shift.
        int dy=0;
        for (int n=0;n<clips.size();n++) {
        	g.setColor(Color.yellow);
        	DBox viewPort = clips.elementAt(n);
			Point sp = getCanvasPoint(viewPort.x,viewPort.y);
			Point ep = getCanvasPoint(viewPort.getXEnd(),viewPort.getYEnd());
			// the y axis is flipped, so the end point lies above the start point
			IBox vbox = new IBox(sp.x,ep.y,ep.x-sp.x,sp.y-ep.y);
	
			g.fillRect(vbox.x, vbox.y+dy, vbox.w, vbox.h);
			g.setColor(Color.black);
        }
        // display the original Data-Lines 
        if(data!=null) {
        	int max = data.size();
        	for(int n=0;n<max;n++){
        		VLine l= data.elementAt(n);
     	        g.setColor(Color.gray);
                Point bp = getCanvasPoint(l.end.x,l.end.y);
                Point pos = getCanvasPoint(l.start.x,l.start.y);
                g.drawLine(pos.x, pos.y+dy, bp.x, bp.y+dy);
                // A 4 px circle marks each line's end point, which shows its direction.
                g.drawArc(bp.x, bp.y+dy, 4, 4,0,360);
    
        	}
        }
       
        if(result!=null) {
        	int max = result.size();
        	// dist shifts the result lines sideways; at 0 they lie exactly over the gray input
        	// lines.
        	int dist=0;
        	for(int n=0;n<max;n++){
        		VLine l= result.elementAt(n);
       
        		g.setColor(Color.blue);
            	      Point bp = getCanvasPoint(l.end.x,l.end.y);
            	      Point pos = getCanvasPoint(l.start.x,l.start.y);        
            	      g.drawLine(pos.x+dist, pos.y+dy, bp.x+dist, bp.y+dy);
        	} 
        }
        
        
        
    }
 	// *********************************************
 	public static Vector <VLine> getRandomData(int anz){

 		Vector <VLine> v = new Vector<>();
 	    // Both ends of each line are drawn independently in [0,500) on both axes, and every line
 	    // gets pen 11.
 	    for(int n=0;n<anz;n++){
 	    	DPoint p1 = new DPoint(getRandom(500.0),getRandom(500.0));
 	    	DPoint  p2 = new DPoint(getRandom(500.0),getRandom(500.0));
 	    	VLine l = new VLine(p1,p2,11);
 	        v.addElement(l);
 	    }
 	    return v;
 	}
 	// *****************************************
     private static double getRandom(double range ){
     	return (Math.random()*range);
     }
     // *****************************************
 	public static Vector<VLine> getTestData(){

 		// A fixed set within 0 to 500, including a vertical line at x 350, which gives repeatable
 		// runs.
 		Vector<VLine> v = new  Vector<> ();
        v.addElement(new VLine(new DPoint(100,200),new DPoint(420,93),11));
        v.addElement(new VLine(new DPoint(46,490),new DPoint(460,385),11));
       v.addElement(new VLine(new DPoint(158,5),new DPoint(144,162),11));
        v.addElement(new VLine(new DPoint(300,500),new DPoint(450,350),11));
        v.addElement(new VLine(new DPoint(180,220),new DPoint(130,20),11));
        v.addElement(new VLine(new DPoint(0,432),new DPoint(432,0),11));
        v.addElement(new VLine(new DPoint(0,0),new DPoint(432,458),11));
               v.addElement(new VLine(new DPoint(10,200),new DPoint(450,250),11));
        v.addElement(new VLine(new DPoint(50,80),new DPoint(32,58),11));
        v.addElement(new VLine(new DPoint(100,60),new DPoint(200,300),11));
        v.addElement(new VLine(new DPoint(50,0),new DPoint(30,90),11));
        v.addElement(new VLine(new DPoint(450,300),new DPoint(50,250),11));
        v.addElement(new VLine(new DPoint(350,200),new DPoint(350,150),11));
        v.addElement(new VLine(new DPoint(100,0),new DPoint(450,150),11));
        return v;
     }

    
    public static void main(String[] args) {
    	// With testNeg false, the ClipViewPorts keep call fills result; with true, cut does. With
    	// random true, 220 random lines are used instead of the fixed set.
    	boolean testNeg = false;
    	//Wenn False dann testData, sonst Zufallsdaten
    	boolean random = true;
    	Vector<VLine> orig = null;
    	if(!random)
    		orig = getTestData();
    	else {
    		orig= getRandomData(220);
    	}
    	Vector<DBox> clip= new Vector<>();
    		
 		// Three clip boxes given as x, y, width and height in data units.
 		clip.addElement(new DBox(50,50,170,83));
  		clip.addElement(new DBox(250,100,180,90));
  		clip.addElement(new DBox(250,320,130,120));
  		
 		Vector<VLine> result=null;
     	ClipViewPorts cvp;
    	if(testNeg) {
    		cvp = new ClipViewPorts(clip);
    		result = cvp.cut(orig);
     	} else {
           	cvp = new ClipViewPorts(clip);
           	result = cvp.keep(orig);
    	}
    	
        ViewPortDoubleTest disp = new ViewPortDoubleTest(orig,clip);
        // result is set directly on the package-private field, because the constructor takes only
        // the input lines and the clip boxes.
        disp.result=result;
         JFrame f = new JFrame();
        f.setTitle("ClipToViewPort using Lines");
        f.getContentPane().add(disp);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // pack sizes the frame from getPreferredSize, which returns the fixed 800 by 500 minimum.
        f.pack();
        f.setVisible(true);

    }
}
