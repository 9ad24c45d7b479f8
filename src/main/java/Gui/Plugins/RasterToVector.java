/*
 * Traces the upper outline of black content in a region of a raster file and turns it into vector
 * points in millimetres. The file header gives the full extent. scan checks a requested region and
 * splits it into vertical strips when its pixel count exceeds the configured buffer limit, then
 * hands each strip to doSscan. doSscan loads the strip into the shared pixel buffer and paints a
 * red band of the clearance distance above the first black pixel of each column. It then walks the
 * top edge of that band, keeping only the points where the slope changes. The buffer, its size and
 * the last strip's pixel points stay in fields so DispPanel can draw them after a scan, and init
 * must run before scan.
 */
package Gui.Plugins;

import Gui.EnvironmentObject;

import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;
import Tools.LenHead;
import Tools.NativeFile;
import Tools.ProgressCallbackListener;
import Tools.SPoint;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

/** converts raster graphics to vector graphics; pictures are scanned along
 * Y with X as primary direction
 */
public class RasterToVector 
	{
	EnvironmentObject evo;
	/**
	 * The colour constants hold RGB only, and every pixel read is masked with 0x00FFFFFF before
	 * comparing, so alpha never affects a match.
	 */
	public final int WHITE=0x00FFFFFF;
	public final int BLACK=0x00000000;
	public final int RED=0x00FF0000;
	/**
	 * Width and height of the current buffer, set only when getScaledBitMap allocates it; buffer
	 * holds row-major pixels indexed y*width+x.
	 */
	Dimension c_dim;
	int buffer[];
	
	String file;
	DBox size;
	DPoint res;
	/**
	 * Points in millimetres, recreated by each scan and appended to by every strip of it.
	 */
	public Vector<SPoint> result;

	/**
	 * Pixel-coordinate outline of the most recently processed strip only; DispPanel draws it.
	 */
	Vector<Point> data;
	int step=0;

	/**
	 * factor is total pixels over maxBufferSize; percent carries progress already reported by
	 * earlier strips, totalWidth is the whole region width used to weight each strip's share, and
	 * shift is a negative clearance moved onto the output y values.
	 */
	double factor;
	double percent=0.0;
	double totalWidth=0.0;
	double shift=0.0;
	
	ProgressCallbackListener pcl;
	
	public RasterToVector(EnvironmentObject evo,ProgressCallbackListener pcl) 
		{
		this.evo=evo;
		this.pcl=pcl;
		}

	/**
	 * Reads the file header and builds the extent from the origin and the header sizes; returns
	 * false and leaves the state unchanged when the header reports an error.
	 */
	public boolean init(String path,String file)
		{
		boolean ret=false;
		
		LenHead lh=new LenHead(path,file,evo.drives,1);
		if (!lh.getError())
			{
			DBox size=new DBox(0.0,0.0,lh.getXsize(),lh.getYsize());
			DPoint res=new DPoint(lh.getAdvance(),lh.getYres());
			init(path+file,size,res);
			ret=true;
			}
		return ret;
		}
		
	public void init(String file,DBox size,DPoint res)
		{
		this.file=file;
		this.size=size;
		this.res=res;
		}
		
	public boolean scan(DBox port,double res,double di)
		{
		if (port.x<size.x||port.getXEnd()>size.getXEnd()
			||port.y<size.y||port.getYEnd()>size.getYEnd())
			return false;
		System.out.println("RasterToVector port="+port+" size="+size);
		
		result=new Vector<>();

		double r=res;

		int siz=getBufferSize(port,r);
		int maxBufferSize=evo.dProp.maxBufferSize;
		factor=(double)siz/maxBufferSize;
		
		boolean ok=false;
		percent=0.0;
		totalWidth=port.w;
		
		shift=0.0;
		// A negative clearance is not painted but offsets every output y instead, e.g. di=-2.0
		// lowers all points by 2 mm, clamped at 0.
		if (di<0.0)
			{
			shift=di;
			di=0.0;
			}
		
		// Example: 50,000,000 pixels against a limit of 20,000,000 gives factor 2.5, so a 1000 mm
		// region is split every 400 mm and the last strip is cut to the remaining 200 mm.
		if (factor>1.0)
			{
			double w=port.w/factor;
			double x=port.x;
			System.out.println("Too big for Memory: split every "+w+" mm");

			boolean last=false;
			while (!last)
				{
				if (x+w>port.getXEnd())
					{
					w=port.getXEnd()-x;
					last=true;
					}
				ok=doSscan(new DBox(x,port.y,w,port.h),r,di);
				x+=w;
				}
			return ok;
			}	
		return doSscan(port,r,di);
		}	
		
	public boolean doSscan(DBox port,double res,double di)
		{
		if (port.x<size.x||port.getXEnd()>size.getXEnd()
			||port.y<size.y||port.getYEnd()>size.getYEnd())
			return false;

		System.out.println("RasterToVector port="+port+" size="+size);
		
		// Clearance in whole pixels, rounded: di=0.5 mm at res=0.1 gives 5.
		int dist=(int)(di/res+0.5);
		
		step=1;
		if (!createBuffer(port,res))
			return false;
			
		int n;
		int px=dist,py=dist;
		int x,y;
		int pointer;
		// Each strip adds its width share of 100 percent, spread evenly over its columns.
		double per=0.0,dstep=100.0*port.w/totalWidth/c_dim.width;
		for (x=0;x<c_dim.width;x++)
			{
			// Finds the first black pixel from the top; if there is none, y ends at the height,
			// and paintInto clamps or skips that row.
			for (y=0;y<c_dim.height;y++)
				{
				pointer=y*c_dim.width+x;
				int pix=buffer[pointer] & 0x00FFFFFF;
				if (pix==BLACK) break;
				}
			paintInto(x,y,px,py);
			if (pcl!=null)
				{
				per=x*dstep;
				pcl.updateBar(percent+per);
				}
			}
		data=new Vector<>();
		Point p;
		// The huge starting ody can never equal a real dy, so the first red pixel found is always
		// kept.
		Point old=new Point(-1,0);
		int ody=100000000;
		int dy;
		Point actual=null;
		for (x=0;x<c_dim.width;x++)
			{
			// The first red pixel in a column is the top of the painted band; a column without red
			// adds nothing and leaves old unchanged.
			for (y=0;y<c_dim.height;y++)
				{
				pointer=y*c_dim.width+x;
				int pix=buffer[pointer] & 0x00FFFFFF;
				if (pix!=RED) continue;
				p=new Point(x,y);
				dy=p.y-old.y;
				// An unchanged step means a straight run, so the point is held as the run end
				// instead of being added. Example, y 10,11,12,13,20 in columns 0..4: keeps (0,10)
				// and (1,11), holds (2,12) then (3,13), and at (4,20) flushes (3,13) and adds
				// (4,20).
				if (old!=null && dy==ody)
					{
					actual=new Point(p.x,p.y);
					}
				else
					{
					if (actual!=null)
						{
						data.addElement(actual);
						actual=null;
						}
					data.addElement(p);
					}
				old=p;
				ody=dy;
				break;
				}
			}
		// the end of a straight run that reaches the last column
		if (actual!=null)
			data.addElement(actual);
		for (n=0;n<data.size();n++)	
			{
			p=data.elementAt(n);
			double xs=port.x+p.x*res;
			// Row 0 is the top of the image, so y is flipped against the height to get millimetres
			// upward from port.y.
			double ys=port.y+(c_dim.height-p.y)*res+shift;
			if (ys<0.0)
				ys=0.0;
			result.addElement(new SPoint(xs,ys,true));
			}	
		// When a listener is set, per is the last column's progress, so percent stays just under
		// the strip's full share.
		percent+=per;
		return true;
		}
	
	/**
	 * Marks red every non-black pixel in rows y up to y-py and columns x-px to x+px, clipped to
	 * the buffer; with no clearance it marks only the single pixel, moving y into the last row
	 * when the column had no black.
	 */
	private void paintInto(int x,int y,int px,int py)
		{
		if (px==0&&py==0)
			{
			if (y==c_dim.height) y=c_dim.height-1;
			int pointer=y*c_dim.width+x;
			buffer[pointer]=0xFFFF0000;
			return;
			}
		int m,n,rx,ry,pointer;
		for (m=0;m<=py;m++)
			{
			ry=y-m;
			if (ry<0) continue;
			if (ry>=c_dim.height) continue;
			int ptr=ry*c_dim.width;
			for (n=-px;n<=px;n++)
				{
				rx=x+n;
				if (rx<0) continue;
				if (rx>=c_dim.width) continue;
				
				pointer=ptr+rx;
				int pix=buffer[pointer] & 0x00FFFFFF;
				if (pix!=BLACK) buffer[pointer]=0xFFFF0000;
				}
			}
		}
	
	public boolean createBuffer(DBox viewPort,double res)
		{
		buffer=getScaledBitMap(file,viewPort.y,viewPort.getYEnd(),viewPort.x,viewPort.getXEnd(),res);

		if (buffer!=null) return true;
		return false;
		}

	/**
	 * Converts the millimetre region to pixel counts by rounding width and height over res, with x
	 * clipped to 0, and NativeFile fills the buffer; returns null when allocation fails.
	 */
	private int[] getScaledBitMap(String file,double ys,double ye,double x,double xe,double res)
		{
		double s=res;
		double xa=x;
		if (x<0.0) xa=0.0;
		double wid=xe-xa;
		int w=(int)(wid/s+0.5);

		int h=(int)((ye-ys)/s+0.5);
		
		int pixbu[]=allocateBuffer(w,h);

		if (pixbu!=null)
			{
			double hei=ye-ys; 
			new NativeFile().cfile(file,xa,ys,wid,hei,w,h,0,pixbu);
			c_dim=new Dimension(w,h);
			}
		return pixbu;
		}

	/**
	 * Pixel count w*h of the region at res, with each side rounded to whole pixels; used only to
	 * decide whether to split.
	 */
	private int getBufferSize(DBox viewPort,double res)
		{
		double s=res;
		double xa=viewPort.x;
		if (xa<0.0)
			xa=0.0;
		double wid=viewPort.w;
		int w=(int)(wid/s+0.5);
		
		int h=(int)(viewPort.h/s+0.5);
		
		return w*h;
		}
		
	/**
	 * An OutOfMemoryError is caught and returned as null, which makes createBuffer and doSscan
	 * return false.
	 */
	private int[] allocateBuffer(int w,int h)
		{
		int pi[]=null;
		try
			{
			pi=new int[w*h];
			System.out.println("Size w="+w+" h="+h+" ="+(w*h));
			}
		catch(OutOfMemoryError e)
			{
			e.printStackTrace();
			System.out.println("Size w="+w+" h="+h+"="+(w*h)+" Exception "+e);
			pi=null;
			}
		return pi;
		}
		
	public class DispPanel extends JPanel
		{
		private static final long serialVersionUID = 17865L;
		Dimension minSize,usable;
		AlphaComposite composite;
		DBox pbounds;
		double zooM;
		Point panelOffset;
		
		public DispPanel(Dimension dim)
			{
			minSize=dim;
			float alpha = 0.55f;
			int type = AlphaComposite.SRC_OVER;
			composite=AlphaComposite.getInstance(type, alpha);
			}
	
		public Dimension getMinimumSize() 
			{
			return minSize;
			}
		
		public Dimension getPreferredSize() 
			{
			return getMinimumSize();
			}
			
		/**
		 * Fits the image into the panel keeping its aspect ratio and centres it through
		 * panelOffset. Example: a 900x600 panel and a 15800x2180 image give a zoom of about 0.057,
		 * a 900x124 picture and offset (0,238).
		 */
		private double findZoom()
			{
			usable=new Dimension(minSize.width,minSize.height);
			if (c_dim==null) return 1.0;
			double image_w=c_dim.width;
			double image_h=c_dim.height;
			
			double zoom=(usable.width/image_w);
			int ylen=(int)(zoom*image_h+0.5);
			if (ylen>usable.height)
				zoom=usable.height/image_h;
			int rw=(int)(image_w*zoom+0.5);
			int rh=(int)(image_h*zoom+0.5);
			panelOffset=new Point((minSize.width-rw)/2,(minSize.height-rh)/2);
			System.out.println("zoom="+zoom);
			return zoom;
			}
		
		public void paintComponent(Graphics g)
			{
			super.paintComponent(g);
			g.setColor(Color.gray);
			g.fillRect(0,0,minSize.width,minSize.height);
			
			double zoom=findZoom();
			
			// The buffer is drawn with its red band, and the blue outline goes on top.
			if (buffer!=null)
				{
				Image i=createImage(new MemoryImageSource(c_dim.width,c_dim.height,buffer,0,c_dim.width));
				Point zdim=getZoomedPoint(new Point(c_dim.width,c_dim.height),zoom);
				g.drawImage(i,panelOffset.x,panelOffset.y,zdim.x,zdim.y,this);
				}
			if (data!=null)
				{
				Point p,a,b,p1;
				// Consecutive outline points are joined as a polyline in pixel space, scaled by
				// the same zoom and offset.
				p=data.firstElement();
				g.setColor(Color.blue);
				for (int n=1;n<data.size();n++)	
					{
					p1=data.elementAt(n);
					a=getZoomedPoint(p,zoom);
					b=getZoomedPoint(p1,zoom);			
				
					g.drawLine(panelOffset.x+a.x,panelOffset.y+a.y,panelOffset.x+b.x,panelOffset.y+b.y);
					p=p1;
					}
				}
			}
			
		private Point getZoomedPoint(Point p,double zoom)
			{
			int rw=(int)(p.x*zoom+0.5);
			int rh=(int)(p.y*zoom+0.5);
			return new Point(rw,rh);
			}
		}
	
	public DispPanel getPanel(Dimension f)
		{
		return new DispPanel(f);
		}
	
	public static void main(String argv[])
		{
		EnvironmentObject evo=new EnvironmentObject(null);
		evo.init();
		String path="D:\\files\\work\\";
		String file="Sample_Job_348.len";
		if (argv.length>0) {path=Converter.getPath(argv[0]); file=Converter.getFileName(argv[0]);}
		// Up to five numbers after the file argument replace these defaults in order.
		double[] a={6.055,888.546,1580.31,217.974,0.1};	// region x y w h (mm) and step (mm per pixel)
		for (int n=1;n<argv.length&&n<6;n++) a[n-1]=Double.parseDouble(argv[n]);

		LenHead lh=new LenHead(path,file,evo.drives,1);
		if (!lh.getError())
			{
			RasterToVector rtv=new RasterToVector(evo,null);
			DBox size=new DBox(0.0,0.0,lh.getXsize(),lh.getYsize());
			DPoint res=new DPoint(lh.getAdvance(),lh.getYres());
			rtv.init(path+file,size,res);
			rtv.scan(new DBox(a[0],a[1],a[2],a[3]),a[4],0.0);
			
			DispPanel dp=rtv.getPanel(new Dimension(900,600));
			
			JFrame f=new JFrame();
			f.setTitle("Vector Test");
			f.getContentPane().add(dp);
			f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			f.pack();
			f.setVisible(true);
			}
		}
	}
