/*
 * Shows in a Swing window how integer Line segments relate to one rectangular viewport clipped by
 * ClipToViewPort. main makes random or fixed lines, clips each one against the IBox with
 * clipNegative or clip, gathers the pieces in result and opens the panel. Each paint calls
 * findZoom to fit the data bounds to the panel. It then draws the viewport in yellow, the inputs
 * in gray and the results in blue through getCanvasPoint, which keeps screen orientation, so
 * larger y values appear lower.
 */
package Gui.Plugins;

import Tools.ClipToViewPort;
import Tools.IBox;
import Tools.Line;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class ViewPortFilter extends JPanel{
 
	Dimension dim = new Dimension(800,500);
	private static final long serialVersionUID = 17866L;
    Dimension minSize;
    AlphaComposite composite;
    IBox pbounds;
    double zooM;
    Point panelOffset;
    Vector <Line> data,result;
    IBox viewPort;

 
 
    /**
     * viewPort is read on every paint without a null check; data may be null.
     */
    public ViewPortFilter(Vector v,IBox vp) {
    	data=v;
        minSize = dim;
        float alpha = (float).55;
        int type = AlphaComposite.SRC_OVER;
        composite =
            AlphaComposite.getInstance(type, alpha);
        viewPort=vp;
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
    private IBox getPBounds() {
    	// Reads the near end from start and the far end through getXEnd and getYEnd. An empty
    	// vector returns a box with width and height of -200000000.
    	if(data==null) return null;
    	int xmin = 100000000;
    	int xmax = -100000000;
    	int ymin = 100000000;
    	int ymax = -100000000;
    	for(int n=0;n<data.size();n++){
    		Line l = data.elementAt(n);
    		Point b = l.start;
    		if(b.x<xmin)xmin=b.x;
    		if(b.x>xmax)xmax=b.x;
    		if(b.y<ymin)ymin=b.y;
    		if(b.y>ymax)ymax=b.y;
    		b = new Point(l.getXEnd(),l.getYEnd());
    		if(b.x<xmin)xmin=b.x;
    		if(b.x>xmax)xmax=b.x;
    		if(b.y<ymin)ymin=b.y;
    		if(b.y>ymax)ymax=b.y;
    	}
    	return new IBox(xmin,ymin,xmax-xmin,ymax-ymin);
    } 
    // *********** find zoom
    private double findZoom() {
    	// Fits the bounds to the full panel with no margin, and also sets pbounds and panelOffset,
    	// which getCanvasPoint reads. For 500 by 500 data, 800/500 = 1.6 gives a height of 800,
    	// which is over 500, so zoom becomes 1.0 and panelOffset is (150,0).
    	int delta = 0;
        pbounds = getPBounds();
        System.out.println("pbounds="+pbounds);

    	if(pbounds==null) return 1.0;
    	int image_w = pbounds.w;
    	int image_h = pbounds.h+delta;
    	// Both sides are cast to double so that integer division does not truncate the ratio.
    	double zoom = ((double)minSize.width)/((double)image_w);
    	int ylen = (int)(zoom*image_h+0.5);
    	if(ylen>minSize.height)
    		zoom = ((double)minSize.height)/((double)image_h);
    	
    	int rw = (int)(image_w*zoom+0.5);
    	int rh = (int)(image_h*zoom+0.5);
    	panelOffset = new Point((minSize.width-rw)/2,(minSize.height-rh)/2);
    	System.out.println("zoom="+zoom);
    	return zoom;
    }
    // ******************** position
    private Point getCanvasPoint(Point p) {
    	return getCanvasPoint(p.x,p.y);
    }
    /**
     * Requires findZoom to have set pbounds, zooM and panelOffset. y is not flipped, so with zoom
     * 1.0 and offset (150,0), the point (pbounds.x, pbounds.y+100) maps to (150,100).
     */
    private Point getCanvasPoint(int x, int y) {
    	int px = (int)((x-pbounds.x)*zooM+0.5);
    	int dy = y-pbounds.y;
    	int py = (int)(dy*zooM+0.5);
    	return new Point(panelOffset.x+px,panelOffset.y+py);
    }
    /**
     * Recomputes the bounds at once; the next paint recomputes them again through findZoom.
     */
    public void setData(Vector v) {
    	data = v;
    	pbounds= getPBounds();
    	repaint();
    }
 
    public void paintComponent(Graphics g) {
    	super.paintComponent(g);

        //fill background
        g.setColor(Color.white);
        g.fillRect(0, 0, minSize.width, minSize.height);
        Graphics2D g2 = (Graphics2D)g;
        g2.setComposite(composite);
        zooM = findZoom();

        // Shifts all drawing down; the fitted drawing needs no shift.
        int dy=0;
    	g.setColor(Color.yellow);
    	// Because y is not flipped, the viewport's start corner maps to the top left, so the width
    	// and height come out positive directly.
    	Point sp = getCanvasPoint(viewPort.x,viewPort.y);
    	Point ep = getCanvasPoint(viewPort.getXEnd(),viewPort.getYEnd());
  		IBox vbox = new IBox(sp.x,sp.y,ep.x-sp.x,ep.y-sp.y);

   		g.fillRect(vbox.x, vbox.y+dy, vbox.w, vbox.h);
		g.setColor(Color.black);        // display the original Data-Lines 
        if(data!=null) {
        	int max = data.size();
        	for(int n=0;n<max;n++){
        		Line l= data.elementAt(n);
     	        g.setColor(Color.gray);
                Point bp = getCanvasPoint(l.getXEnd(),l.getYEnd());
                Point pos = getCanvasPoint(l.start.x,l.start.y);
                g.drawLine(pos.x, pos.y+dy, bp.x, bp.y+dy);
                // A 4 px circle marks each line's end point, which shows its direction.
                g.drawArc(bp.x, bp.y+dy, 4, 4,0,360);
        	}
        }
       
        if(result!=null) {
        	int max = result.size();
        	// dist shifts the result lines sideways; at 0 they overlay the gray inputs.
        	int dist=0;
        	for(int n=0;n<max;n++){
        		Line l= result.elementAt(n);
       
        		g.setColor(Color.blue);
            	Point bp = getCanvasPoint(l.getXEnd(),l.getYEnd());
            	Point pos = getCanvasPoint(l.start.x,l.start.y);        
            	g.drawLine(pos.x+dist, pos.y+dy, bp.x+dist, bp.y+dy);
        	} 
        }
        
        
        
    }
 	// *********************************************
 	public static Vector <Line> getRandomData(int anz){

 		Vector <Line> v = new Vector<>();
 	    for(int n=0;n<anz;n++){
 	    	// Integer coordinates are truncated into 0 to 499 on both axes, and every line gets
 	    	// pen 11.
 	    	Point p1 = new Point(getRandom(500),getRandom(500));
 	    	Point  p2 = new Point(getRandom(500),getRandom(500));
 	    	Line l = new Line(p1,p2,11);
 	        v.addElement(l);
 	    }
 	    return v;
 	}
 	// *****************************************
     private static int getRandom(int range ){
     	return (int)(Math.random()*range);
     }
     // *****************************************
 	public static Vector getTestData(){

 		Vector<Line> v = new Vector<>();
        v.addElement(new Line(new Point(100,200),new Point(420,93),11));
        v.addElement(new Line(new Point(46,490),new Point(460,385),11));
        v.addElement(new Line(new Point(158,5),new Point(144,162),11));
        v.addElement(new Line(new Point(300,500),new Point(450,350),11));
        v.addElement(new Line(new Point(180,220),new Point(130,20),11));
        v.addElement(new Line(new Point(0,432),new Point(432,0),11));
        v.addElement(new Line(new Point(0,0),new Point(432,458),11));
        v.addElement(new Line(new Point(50,80),new Point(32,58),11));
        v.addElement(new Line(new Point(100,60),new Point(200,300),11));
        v.addElement(new Line(new Point(50,0),new Point(30,90),11));
        v.addElement(new Line(new Point(10,200),new Point(450,250),11));
        v.addElement(new Line(new Point(450,300),new Point(50,250),11));
        v.addElement(new Line(new Point(350,200),new Point(350,150),11));
        v.addElement(new Line(new Point(100,0),new Point(450,150),11));
        return v;
     }

    
    public static void main(String[] args) {
    	// With testNeg true, clipNegative is used, and any null slots in its array are skipped;
    	// with false, clip is used and its null results are skipped. With random true, 120 random
    	// lines are used.
    	boolean testNeg = true;
    	//Wenn False dann testData, sonst Zufallsdaten
    	boolean random = true;
    	Vector<Line> orig = null;
    	if(!random)
    		orig = getTestData();
    	else {
    		orig= getRandomData(120);
    	}
    	// The viewport in data units, given as x, y, width and height.
    	IBox viewPort=new IBox(150,100,250,300);
    	ClipToViewPort cvp = new ClipToViewPort(viewPort);
    	Vector<Line> result = new Vector<>();
    	if(testNeg) {
    		for(int n = 0; n<orig.size();n++){
    			Line [] l =cvp.clipNegative(orig.elementAt(n));
    			if(l!=null) {
    				for(int q = 0;q<l.length;q++)
    					if(l[q]!=null)
    						result.addElement(l[q]);
    			}
        	}
       		
    	} else {
         	for(int n = 0; n<orig.size();n++){
        			Line l =cvp.clip(orig.elementAt(n));
        			if(l!=null) {
        					result.addElement(l);
        			}
        		}
        }
        ViewPortFilter disp = new ViewPortFilter(orig,viewPort);
         // result is set directly on the package-private field after clipping has finished.
         disp.result=result;
         JFrame f = new JFrame();
        f.setTitle("ClipToViewPort using Lines");
        f.getContentPane().add(disp);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.pack();
        f.setVisible(true);

    }
}
