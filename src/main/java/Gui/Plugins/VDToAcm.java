/*
 * Turns the drawing lists of VirtualPlotDevice objects into text command files with an .acm
 * suffix, one file per device or one for all of them. A conversion opens a writer, writes a header
 * (increment, registration pins, material, zero-point mark), then gathers the device's data,
 * common and tool objects into per-pen lists. Shapes such as rectangles, arrows and marks are
 * turned into lines, the order is optionally shortened by a nearest-neighbour pass, and each pen
 * group is written after a P line. The conversion methods share the writer, the current shift and
 * scale, the last pen position and the per-pen arrays, so init must run first and each file is
 * flushed by outPutObjects before the next starts.
 */
package Gui.Plugins;

import Gui.EnvironmentObject;
import Gui.Patcher.PlotDevice;

import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;
import Tools.EpsFont;
import Tools.GetSystemPath;
import Tools.Line;

import java.awt.Point;
import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

public class VDToAcm {
	/**
	 * Supplies the pen channel constants (MAXPENS, JOBBOUNDS and others) and the settings in def
	 * and dProp that steer header, filtering and cutting.
	 */
	EnvironmentObject evo;
    /**
     * Prefix put before free-text comment lines in the output.
     */
    public final String Comment = "%%C ";

    /**
     * When true, files are named from the separation name and convert writes one file per device;
     * otherwise the job name is used and all devices go into one file.
     */
    boolean single = true;
    String path;
    Vector vds;
    Vector writtenFiles;
    boolean drill = false;
    boolean setFunFormat=false;
    /**
     * Output increment: every model coordinate is divided by it and rounded to a whole number
     * before it is written.
     */
    double inc;
    /**
     * Divisor that turns a text's font size into the written character height, both for outline
     * text and plain text.
     */
    public double textscale = 4.0;
    
    /**
     * Shift and scale read by getIncs at the moment a value is written, so they must match the
     * device whose objects are being written.
     */
    DPoint outshift;
    DPoint outscale;
    /**
     * Width and height of the current device's bounding box, handed to AcmCutting when merge
     * rectangles are cut.
     */
    DPoint boundingBox;

    /**
     * End point, in increments, of the previous line built by drawLines, used to decide whether a
     * separate move entry is needed.
     */
    Point dpos;
    /**
     * Writer of the file being produced; addElement writes to it only while mode is 0, otherwise
     * lines are collected in ptext.
     */
    PrintWriter prs=null;
    public String ptext="";
    public int mode=0;
    KongsBerg kb;
    /**
     * Last pen position in model units. Starting far outside any drawing means the first line, arc
     * or hole always gets a move to its start.
     */
    private DPoint position = new DPoint(-100000000,-100000000);
    boolean debug=false;
    boolean noCtpHeadder = false;
    /**
     * Pen written before the zero-point mark: evo.def.textChannel when defaults exist, otherwise
     * 1.
     */
    int penChannel;
    
    public int font;

    /**
     * Zero selects cutOneImageBox in cutAnImageBox and allows the image-bounds filter; a positive
     * value selects the other cutting calls.
     */
    public int knife;
    public boolean ccw;
    /**
     * When non-null, merge rectangles are cut with the diagonal method of AcmCutting.
     */
    public DPoint diag;
    public double xlSafeFrame;
    
    /**
     * Objects sorted by pen number, one slot per pen; a null slot means the pen has no objects.
     * Text and other objects are kept apart so all text is written first.
     */
    Vector[] text=null;
    Vector[] data=null;
    
    /**
     * These three flags change only the registration pin coordinates written by doRegistration.
     */
    public boolean kong_mirrorX = false;
    public boolean premountChildren = false;
    public boolean kong_rotate = false;
    
    /**
     * Must be called before any conversion: it creates the per-pen arrays sized by evo.MAXPENS, so
     * every pen number met later has to be below that size.
     */
    public void init(EnvironmentObject evo, int font, Vector vds, String path, boolean single, double inc, boolean cut, boolean noCtpHeadder, boolean debug) {
    	this.debug = debug;
    	this.evo=evo;
    	this.noCtpHeadder = noCtpHeadder;
        kb=new KongsBerg();
        int pen=1;
        if (evo.def != null) pen = evo.def.textChannel;
        penChannel = pen;

        this.vds=vds;
        writtenFiles=new Vector();
        this.single=single;
        this.path=path;
        this.inc=inc;
        this.font=font;
        
        
    	text = new Vector[evo.MAXPENS];
    	data = new Vector[evo.MAXPENS];
    }
    
    
    /**
     * Same as the three-argument form with optimize switched off.
     */
    public boolean convert(boolean drill, boolean isPremount) {
    	return convert(drill, false, isPremount);
    }
    
     /**
      * Returns true on failure. An empty or missing device list or a null path also returns true
      * without writing anything. In single or drill mode each device gets its own file and the
      * errors are OR'ed, so one failing device makes the whole call report true.
      */
     public boolean convert(boolean drill, boolean optimize, boolean isPremount) {
    	this.drill=drill;
        if (vds==null || vds.size()<=0) return true;
        if (path == null) {return true;}
        boolean err = false;
        if (single || drill) {
        	int n;
            for(n=0; n<vds.size(); n++) {
        		VirtualPlotDevice vplo = (VirtualPlotDevice)vds.elementAt(n);
            	System.out.println("------> Convert single n=" +n);
            	System.out.println("toolOffset(1)=" +vplo.getToolOffset() + " Toolscale=" + vplo.getToolScale().x + ", " +vplo.getToolScale().y);
        		err|= convertSingle(vplo, optimize, isPremount);
            	System.out.println("toolOffset(2)=" +vplo.getToolOffset() + " Toolscale=" + vplo.getToolScale().x + ", " +vplo.getToolScale().y);
            }
            return err;
        }
        return convertMulti(optimize, isPremount);

    }

    /**
     * Full paths of every file written since init, in the order each finished.
     */
    public Vector getWrittenFiles() {
        return writtenFiles;
    }

    /**
     * Builds Line objects for the tool list instead of writing a file. It sets the device's tool
     * scale to 1,1 as a side effect and shifts by the device shift plus the tool offset.
     */
    public Vector writeForStaggeredWF(VirtualPlotDevice vplo, int pen){
        DPoint shift=vplo.getShift();
        DPoint off=vplo.getToolOffset();
        vplo.setToolScale(new DPoint(1, 1));
        boundingBox=new DPoint(vplo.getBoundingBox().w, vplo.getBoundingBox().h);
        setOutShift(new DPoint(shift.x+off.x, shift.y+off.y), vplo.getToolScale());
        return getLines(vplo.getTool(), pen);
    }

    /**
     * An empty tool list gives an empty result. dpos is reset so the first line normally gets its
     * own move entry.
     */
    private Vector getLines(Vector v, int pen){
        Vector r=new Vector();
        if (v.size() < 1) return r;
        dpos= new Point(-100, -100);
        VLine o=(VLine)v.elementAt(0);
        return drawLines(v, r, pen);
    }

    /**
     * Only VLine objects are converted; everything else is passed over. Example with shift 0,
     * scale 1 and inc 1: (0,0)-(10,0) gives a move Line at (0,0) and a Line with delta 10,0; a
     * following (10,0)-(10,5) starts at dpos, so it gives just the Line with delta 0,5.
     */
    private Vector drawLines(Vector v, Vector r, int pen){
        Object o=null;
        for (int n=0; n<v.size(); n++){
            o=v.elementAt(n);
            if (o instanceof VLine){
                VLine m=(VLine)o;
                Point p1 = new Point(getIncs(m.start.x, true), getIncs(m.start.y, false));
                Point p2 = new Point(getIncs(m.end.x, true), getIncs(m.end.y, false));
                if (dpos.x != p1.x || dpos.y != p1.y){
                    Line li = new Line(p1, pen);
                    r.addElement(li);
                }
                Line li = new Line(p1, p2.x-p1.x, p2.y-p1.y, 0, pen);
                r.addElement(li);
                dpos = new Point(p2.x, p2.y);
            }
        }
        return r;
    }

    /**
     * Appends the device's data objects to the per-pen arrays, text by its own pen and everything
     * else by getPen. Lists are added to, not replaced, so everything gathered until the next
     * outPutObjects ends up in the same file. Returns true if any object sits on the
     * premount-holes pen.
     */
    private boolean doData(VirtualPlotDevice vplo) {
    	Vector raw = vplo.getData();
    	int pen=0;
    	boolean doPremountPattern=false;
    	for(int n=0; n<raw.size(); n++) {
    		Object o = raw.elementAt(n);
    		if (o instanceof VText) {
        		VText v=(VText)o;
        		pen = v.pen;
            	if (text[pen] == null) text[pen] = new Vector();
            	text[pen].addElement(o);
    		} else {
    			pen = getPen(o);
    			if (pen == evo.PREMOUNTHOLES) doPremountPattern = true;
    			if (data[pen] == null) data[pen] = new Vector();
    			data[pen].addElement(o);
    		}
    	}	
    	return doPremountPattern;
    }

    /**
     * Same sorting as doData for the device's common objects, without the premount check.
     */
    private void doCommon(VirtualPlotDevice vplo) {
    	Vector raw = vplo.getCommon();
    	int pen=0;
    	for(int n=0; n<raw.size(); n++) {
    		Object o = raw.elementAt(n);
    		if (o instanceof VText) {
        		VText v=(VText)o;
        		pen = v.pen;
            	if (text[pen] == null) text[pen] = new Vector();
            	text[pen].addElement(o);
    		} else {
    			pen = getPen(o);
    			if (data[pen] == null) data[pen] = new Vector();
    			data[pen].addElement(o);
    		}
    	}	
    }

    
    
    /**
     * Writes one file from the device's tool list, sorted by pen, instead of going through
     * writeTool. When the device has no name the path field is split into directory and file name,
     * and that new directory stays in the field for later calls. Returns false on success and true
     * if an exception occurred.
     */
    public boolean convertForPlateCut(VirtualPlotDevice vplo, boolean optimize, boolean isPremount) {
    	boolean err = false;
        String filename=getACMName(vplo);
        if (filename.length() <= 0) {filename = Converter.getFileName(path); path = Converter.getPath(path);} // ei single plate
        boundingBox=new DPoint(vplo.getBoundingBox().w, vplo.getBoundingBox().h);
        prs=openACM(path, filename, inc);
        System.out.println("convertForPlateCut() path=" + path + " file=" + filename);
        System.out.println("Shift=" + vplo.getShift() + " scale=" + vplo.getScale());
        
        boolean doPremountPattern=false;
        try {
            setOutShift(vplo.getShift(), vplo.getScale());
            doHeadder(prs, vplo);
            // These four pens are held back and written after all other pens, in exactly this
            // order.
            int[] last = new int[4];
	        last[0] =evo.DRILLTOOL;
	        last[1] =evo.STAGGEREDCUT;
	        last[2] =evo.IMAGEBOUNDS;
	        last[3] =evo.JOBBOUNDS;
            splitToolByChannels(vplo);
            outPutObjects(last, doPremountPattern, vplo.getBoundingBox(), optimize, isPremount);
            doClose();
            writtenFiles.addElement(path+filename);
            err = false;
        } catch(Exception e){
            e.printStackTrace();
            if (prs != null) prs.close();
            err=true;
        }
        return err;
    }
    
    /**
     * Like doData for the tool list, but objects whose pen is negative, which getPen returns for
     * unknown types, are dropped.
     */
    private void splitToolByChannels(VirtualPlotDevice vplo) {
    	Vector raw = vplo.getTool();
    	int pen=0;
    	for(int n=0; n<raw.size(); n++) {
    		Object o = raw.elementAt(n);
    		if (o instanceof VText) {
        		VText v=(VText)o;
        		pen = v.pen;
        		if (pen >= 0) {
        			if (text[pen] == null) text[pen] = new Vector();
        			text[pen].addElement(o);
        		}
    		} else {
    			pen = getPen(o);
    			if (pen >= 0) {
    				if (data[pen] == null) data[pen] = new Vector();
    				data[pen].addElement(o);
    			}
    		}
    	}	
    }
    
    
    
    /**
     * Same as the four-argument form for a main, not auxiliary, file.
     */
    private boolean convertSingle(VirtualPlotDevice vplo, boolean optimize, boolean isPremount) {
    	return convertSingle(vplo, optimize, false, isPremount);
    }

    /**
     * Writes the device's file: header, the separation name as a comment (non-drill only), the
     * tool, then data and common objects with the listed pens last. When aux is false and the
     * device has a job box or shrink is enabled, a premount cut device is generated and converted
     * with aux true. That call cannot recurse further, and it adds its path to writtenFiles before
     * this one does.
     */
    private boolean convertSingle(VirtualPlotDevice vplo, boolean optimize, boolean aux, boolean isPremount) {
    	boolean err = false;
        String filename=getACMName(vplo);
        boundingBox=new DPoint(vplo.getBoundingBox().w, vplo.getBoundingBox().h);
        prs=openACM(path, filename, inc);
        System.out.println("convertSingle() path=" + path + " file=" + filename);
        boolean doTool=false;
        boolean doPremountPattern=false;
        try {
            setOutShift(vplo.getShift(), vplo.getScale());
            doHeadder(prs, vplo);
            int[] last =null;
            // Non-drill files end with the premount holes and job bounds; drill files end with the
            // drill tool and job bounds.
            if (drill == false) {
            	doTool = true;
                last = new int[2];
                last[0] =evo.PREMOUNTHOLES;
                last[1] =evo.JOBBOUNDS;
                addElement(Comment + vplo.getSepname());
            } else {
       			doTool = true;
                last = new int[2];
                last[0] =evo.DRILLTOOL;
                last[1] =evo.JOBBOUNDS;
            }
            if (doTool) writeTool(vplo, optimize);
            // writeTool left the tool offset and tool scale in place, so the device's own shift
            // and scale must be restored before data is gathered.
            setOutShift(vplo.getShift(), vplo.getScale());
            doPremountPattern = doData(vplo); 
            setOutShift(vplo.getShift(), vplo.getScale());
            doCommon(vplo); 
            outPutObjects(last, doPremountPattern, vplo.getBoundingBox(), optimize, isPremount);
            doClose();

            // The auxiliary file is written only after this file is closed, because the recursive
            // call reopens prs for its own file.
            if (aux == false && (vplo.getJobBox() != null || evo.def.doPMShrink == true)) {
             	PlotDevice pdev = new PlotDevice(evo);
            	VirtualPlotDevice vp = pdev.generatePremountCutFile(vplo);
            	convertSingle(vp, false, true, isPremount); // als 2. File
            }
            
            writtenFiles.addElement(path+filename);
            err = false;
        } catch(Exception e){
            e.printStackTrace();
            if (prs != null) prs.close();
            err=true;
        }
        return err;
    }

    /**
     * Writes all devices into one file named after the first device. Returns false on success and
     * true if an exception occurred.
     */
    private boolean convertMulti(boolean optimize, boolean isPremount) {
    	boolean err = false;
    	VirtualPlotDevice vplo=(VirtualPlotDevice)vds.elementAt(0);
        boundingBox=new DPoint(vplo.getBoundingBox().w, vplo.getBoundingBox().h);
        String filename=getACMName(vplo);
        prs=openACM(path, filename, inc);
        int[] last = new int[2];
        last[0] =evo.PREMOUNTHOLES;
        last[1] =evo.JOBBOUNDS;
        boolean doPremountPattern=false;
        try {
            setOutShift(vplo.getShift(), vplo.getScale());
            doHeadder(prs, vplo);
            setOutShift(vplo.getShift(), vplo.getScale());
            writeTool(vplo, optimize);
            int n;
            // Each device's objects are written with its own shift and scale; the header and tool
            // come from the first device only.
            for(n=0; n<vds.size(); n++) {
            	vplo=(VirtualPlotDevice)vds.elementAt(n);
                setOutShift(vplo.getShift(), vplo.getScale());
                // OR-ing means that once any device has premount holes, every later device's
                // objects are also written in premount-pattern form. outPutObjects runs inside the
                // loop so each device is written while its own shift is active.
                doPremountPattern |= doData(vplo); 
                outPutObjects(last, doPremountPattern, vplo.getBoundingBox(), optimize, isPremount);
            }
            // After the loop vplo is the last device. Common objects come from it alone and are
            // written with its shift and scale.
            setOutShift(vplo.getShift(), vplo.getScale());
            doCommon(vplo); 
            setOutShift(vplo.getShift(), vplo.getScale());
            outPutObjects(last, doPremountPattern, vplo.getBoundingBox(), optimize, isPremount);
            doClose();
            writtenFiles.addElement(path+filename);
            err = false;
        } catch(Exception e){
            e.printStackTrace();
            System.out.println("Not possible to write .acm file on " + path + filename);
            if (prs != null) prs.close();
            err=true;
        }
        return err;
    }
    
    /**
     * All text pens are written before all data pens. Text is never given premount-pattern
     * treatment.
     */
    private void outPutObjects(int[] last, boolean doPremountPattern, DBox bounds, boolean optimize, boolean isPremount) throws Exception {
    	
    	writeElements(text, last, false, bounds, optimize, isPremount);
    	writeElements(data, last, doPremountPattern, bounds, optimize, isPremount);
    	// text and data accumulate across doData, doCommon and splitToolByChannels. Resetting them
    	// and the position here keeps one file's objects out of the next, and the next file's
    	// first element starts with a pen-up move.
    	text=new Vector[evo.MAXPENS];
    	data = new Vector[evo.MAXPENS];
    	position = new DPoint(-100000000,-100000000);
    }

    /**
     * Writes every tool object under one P line taken from the first object's pen, without per-pen
     * splitting or translation, shifted by shift plus tool offset and using the tool scale.
     */
    public void writeTool(VirtualPlotDevice vplo, boolean optimize)throws Exception{
        DPoint shift=vplo.getShift();
        DPoint off=vplo.getToolOffset();
        setOutShift(new DPoint(shift.x+off.x, shift.y+off.y), vplo.getToolScale());
        Vector v = vplo.getTool();
        // The copy is stored back into vplo.tool at the end, so the device still has every tool
        // object after optimizeCut has consumed the list.
        final Vector backup = new Vector();  // copy, optimizeCut empties the tool list
        for (int n=0; n<v.size(); n++) backup.addElement(v.elementAt(n));
        vplo.getTool();
        if (optimize) v = optimizeCut(v, true);
        if (v.size() > 0) {
        	Object o = v.firstElement();
            addElement("P"+ getPen(o));        	
        	writeElements(v, false);
        }
        vplo.tool = backup;    // restore the tool list
    }

    /**
     * Greedy nearest-neighbour ordering that empties the given list. It starts with the first
     * element and its end point, then keeps taking the element whose start, or for lines also the
     * end when reversal is allowed, is closest. Example: A (0,0)-(10,0), B (50,0)-(60,0), C
     * (12,0)-(20,0) gives A, C, B. If no candidate can be found, a clone of the original, unsorted
     * list is returned.
     */
    public Vector optimizeCut(Vector v, boolean allowReversePlot) {
        if (v == null || v.size() <= 0) return v;
        final Object backup = v.clone();
        Vector res = new Vector();
        DPoint actual = new DPoint(0.0, 0.0);

        Object o = v.firstElement();
        DPoint [] lim = getStartStop(o);
        res.addElement(o);
        v.removeElementAt(0);
        // Later positions follow the end of each chosen element; points such as holes, marks and
        // text count as start and end at once.
        actual = new DPoint(lim[1].x, lim[1].y);
        while (v.size() > 0) {
        	o = findNextElement(v, actual, allowReversePlot);
        	if (o == null) {
        		System.out.println("Error: optimize in VDToAcm generated NULL Object!");
        		res = (Vector)backup;
        		break;
        	}
        	res.addElement(o);
        	if (o instanceof VLine) {
        		VLine m = (VLine)o;
        		actual = m.end;
        	} else if (o instanceof VArc) {
        		VArc m = (VArc)o;
        		actual = m.end;
        	} else if (o instanceof VDrillHole) {
        		VDrillHole m = (VDrillHole)o;
        		actual = new DPoint(m.box.x, m.box.y);
        	} else if (o instanceof VCMark) { // CMarks
           		VCMark m = (VCMark)o;
        		actual = new DPoint(m.box.x, m.box.y);
        	} else if (o instanceof VText) { // Texts, VLabels
        		VText m = (VText)o;
        		actual = new DPoint(m.start.x, m.start.y);
        	}
        }
        return res;
    }

	/**
	 * Scans all remaining elements and removes the nearest one from v. A strict comparison keeps
	 * the earliest element on ties. A line is reversed only when its end is strictly nearer than
	 * every earlier candidate, including its own start, and then a new swapped VLine is returned
	 * in place of the original. Arcs are never reversed.
	 */
	private Object findNextElement(Vector v, DPoint actual, boolean allowReversePlot) {
		Object ret = null, o = null;
		int n, best=-1;
		double r, rmin=100000000;
		
		DPoint start=null, stop=null;
		for(n=0; n<v.size(); n++) {
			o = v.elementAt(n);
			if (o instanceof VLine) {
				VLine m = (VLine)o;
				start = m.start;
				r = getRadius(actual, start);
            	if (r < rmin) {
            		rmin=r;
            		best=n;
            		ret=m;
            	}
				stop = m.end;
				r = getRadius(actual, stop);
            	if (r < rmin  && allowReversePlot) {
            		rmin=r;
            		best=n;
            		DPoint tmp = new DPoint(m.start.x, m.start.y);
            		ret=new VLine((new DPoint(m.end.x, m.end.y)), new DPoint(tmp.x, tmp.y), m.label, m.pen);
            	}
			} else if (o instanceof VArc) {
				VArc va = (VArc)o;
				start = va.start;
				r = getRadius(actual, start);
            	if (r < rmin) {
            		rmin=r;
            		best=n;
            		ret = va;
            	}
			} else if (o instanceof VDrillHole) {
				VDrillHole vd = (VDrillHole)o;
				start = new DPoint(vd.box.x, vd.box.y);
				r = getRadius(actual, start);
            	if (r < rmin) {
            		rmin=r;
            		best=n;
            		ret = vd;
            	}
			} else if (o instanceof VCMark) { // CMarks
				VCMark vm = (VCMark)o;
				start = new DPoint(vm.box.x, vm.box.y);
				r = getRadius(actual, start);
            	if (r < rmin) {
            		rmin=r;
            		best=n;
            		ret = vm;
            	}
			} else if (o instanceof VText) { // Texts, VLabels
				VText vm = (VText)o;
				start = new DPoint(vm.start.x, vm.start.y);
				r = getRadius(actual, start);
            	if (r < rmin) {
            		rmin=r;
            		best=n;
            		ret = vm;
            	}
			}
		}
		// If nothing qualified, best is still -1 and the removal throws, so null is returned and
		// optimizeCut falls back to the unsorted list.
		try {
			v.removeElementAt(best);
		} catch (Exception ex) {ret = null;}
		return ret;
	}

	/**
	 * Returns start and end of an element. Holes, marks and text give the same point twice; any
	 * other type leaves both entries null.
	 */
	private DPoint[] getStartStop(Object o) {
		DPoint[] ret =  new DPoint[2];
		if (o instanceof VLine) {
			VLine m = (VLine)o;
			ret[0] = m.start;
			ret[1] = m.end;
		} else if (o instanceof VArc) {
			VArc va = (VArc)o;
			ret[0] = va.start;
			ret[1] = va.end;
		} else if (o instanceof VDrillHole) {
			VDrillHole vd = (VDrillHole)o;
			ret[0] = new DPoint(vd.box.x, vd.box.y);
			ret[1] = ret[0];
		} else if (o instanceof VCMark) { // CMarks
			VCMark vm = (VCMark)o;
			ret[0] = new DPoint(vm.box.x, vm.box.y);
			ret[1] = ret[0];
		} else if (o instanceof VText) { // Texts, VLabels
			VText vm = (VText)o;
			ret[0] = new DPoint(vm.start.x, vm.start.y);
			ret[1] = ret[0];
		}
		return ret;
	}

	/**
	 * Writes each object with the matching command helper. Text marked as paths is drawn as lines
	 * from EpsFont. The mode bits are 1 for a non-zero angle, 2 for x mirror and 4 for y mirror,
	 * so rotated y-mirrored text uses mode 5.
	 */
	private void writeElements(Vector v, boolean doPremountPattern) throws Exception {
		for(int n=0; n<v.size(); n++) {
			Object o = v.elementAt(n);
			if (o instanceof VArc) {
				doArc((VArc)o);
			} else if (o instanceof VLine) {
				VLine m=(VLine)o;
				doLine(m.start, m.end, false);
			} else if (o instanceof VDrillHole) {
				VDrillHole m=(VDrillHole)o;
				doDrillHole(m.box);
			} else if (o instanceof VText) {
				VText m=(VText)o;
				if (m.pathes == true) {
					int fonth, font;
	                // Example: fs 18 with textscale 4 gives 4.5, which rounds to a height of 5.
	                fonth=(int)((m.fs/textscale)+0.5);
	                font = (m.simpleFont == true) ? 1 : 0;
	                EpsFont epf=new EpsFont(fonth,font);
	            	epf.setFontsize(m.fw, m.fs);
	            	int mode=0;
	            	if (m.ang != 0.0) mode++;
	            	if (m.xmirr == true) mode+=2;
	            	if (m.ymirr == true) mode+=4;
	            	Vector lines=epf.printString( m.text, m.start.x, m.start.y, 2, mode, m.pen);
	            	int i;
	            	for(i=0; i<lines.size(); i++) {
	                    VLine vl=(VLine)lines.elementAt(i);
	                    doLine(vl.start, vl.end, false);
	            	}
				} else {
                    doText((VText)o);					
				}
			} else {
                System.out.println("Unknown Object "+o);
			}
		}
	}
	
	/**
	 * First turns every non-null pen list into plain elements with translate, replacing the array
	 * slot. Then it writes pens in index order, skipping those listed in last, and finally the
	 * listed pens in the order given. Each written group starts with a P line carrying the first
	 * element's pen; empty groups are left out entirely.
	 */
	private void writeElements(Vector[] w, int[] last, boolean doPremountPattern, DBox bounds, boolean optimize, boolean isPremount) throws Exception {
		for(int q=0; q<w.length; q++) {
			if (w[q] != null) w[q] = translate(w[q], doPremountPattern);
		}
		for(int q=0; q<w.length; q++) {
			if (w[q] == null) continue;
			Vector v = w[q];
			if (isInArray(q, last)) continue;
			if (optimize && optimizable(q)) v = optimizeCut(w[q], allowDirChange(q));
			if (v.size() <= 0) continue;
			Object o = v.elementAt(0);
			addElement("P"+ getPen(o));
	    	writeElements(v, doPremountPattern);
		}
		for(int n=0; n<last.length; n++) {
			int q = last[n];
			if (w[q] == null) continue;
			Vector v = w[q];
			if (optimize && optimizable(q)) v = optimizeCut(w[q], allowDirChange(q));
			if (v.size() <= 0) continue;
			Object o = v.elementAt(0);
			int pen = getPen(o);

			addElement("P"+ pen);
			// The image-bounds list is run through CutFilterTest only when the knife is 0, the
			// filter is enabled in dProp and this is not a premount file.
			boolean doFilter = ((knife == 0) & (evo.dProp.enableAcmFilter == true) && (isPremount == false));
			if (pen == evo.IMAGEBOUNDS & doFilter == true){
				CutFilterTest cft = new CutFilterTest(evo);
				Vector res = cft.filterCut(v, bounds);
				writeElements(res, doPremountPattern);		
			} else {
	    		writeElements(v, doPremountPattern);				
			}
		}
	}
	
	/**
	 * Pens numbered above OUTERPATCHBOUNDS may be reordered, except the gripper, premount holes,
	 * premount bevel cut and staggered cut pens, which keep the drawn order.
	 */
	private boolean optimizable(int q){
		if (q > evo.OUTERPATCHBOUNDS && q != evo.VGRIPPER && q != evo.PREMOUNTHOLES && 
			q != evo.PREMOUNTBEVELCUT && q != evo.STAGGEREDCUT) return(true);
		else return(false);
	}

	/**
	 * For these four pens lines keep their drawn direction during optimization; all other pens may
	 * have lines reversed.
	 */
	private boolean allowDirChange(int q){
		if ((q != evo.JOBBOUNDS) && (q != evo.IMAGEBOUNDS) 
				&& (q != evo.STAGGEREDCUT) && (q != evo.PREMOUNTBEVELCUT)) return(true);
		else return(false);
	}
	/**
	 * A null array contains nothing, so the result is false.
	 */
	private boolean isInArray(int i, int[] arr) {
		boolean ret=false;
		int n;
		if (arr != null) {
	    	for(n=0; n<arr.length; n++) {
	    		if (arr[n] == i) return true;
	    	}
	    }
	    return ret;
	}

	/**
	 * Reads the pen from any known drawing type. Unknown objects are reported on the console and
	 * give -1.
	 */
	private int getPen(Object o) {
		int ret=-1;
		if (o instanceof VArc) {
			ret=((VArc)o).pen;
		} else if (o instanceof VArrow) {
			VArrow m=(VArrow)o;
			ret = m.pen;
		} else if (o instanceof VCMark) {
			VCMark m=(VCMark)o;
			ret = m.pen;
		} else if (o instanceof VCrossRect) {
			VCrossRect m=(VCrossRect)o;
			ret = m.pen;
		} else if (o instanceof VLine) {
			VLine m=(VLine)o;
			ret = m.pen;
		} else if (o instanceof VPosRect) {
			VPosRect m = (VPosRect) o;
			ret = m.pen;
		} else if (o instanceof VRect) {
			VRect m=(VRect)o;
			ret = m.pen;
		} else if (o instanceof VDrillHole) {
			VDrillHole m=(VDrillHole)o;
			ret = m.pen;
		} else if (o instanceof VText) {
			VText m=(VText)o;
			ret = m.pen;
		} else {
           System.out.println("Unknown Object "+o);
		}
		return ret;
	}

    /**
     * Appends .acm only to a non-empty name, so an empty name stays empty; convertForPlateCut
     * relies on that to fall back to the path's own file name.
     */
    private String getACMName(VirtualPlotDevice vplo) {
        String name =null;
        if (single == false) {
            name =vplo.getJobname();
            if (name.length() > 0) name += ".acm";
        } else {
            name =vplo.getSepname();
            if (name.length() > 0) name += ".acm"; 
        }
        return name;
    }

    /**
     * Path and file name are joined directly, so the path must already end with a separator. On
     * failure null is returned and stored in prs.
     */
    private PrintWriter openACM(String path,String file, double inc) {
        File fdes=new File(path+file);
        prs=null;
        try{
        	boolean utf=false;
            prs=EnvironmentObject.getPrintWriter(fdes, utf);
        } catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return prs;
    }

    /**
     * Writes the two closing commands and closes the writer, so prs must still be open.
     */
    private void doClose() {
        prs.println(kb.D+"2");
        prs.println(kb.M+"0");
        prs.close();

    }

    //Job bzw X,Y
    private int getIncs(double in,boolean x){

        // Applies scale, then shift, divides by inc and rounds half away from zero; the plain cast
        // would truncate toward zero. Example: 10 with scale 2, shift 5 and inc 0.5 gives 50. A
        // value of -0.7 with no shift and inc 1 becomes -1.2 and is cast to -1.
        double val;

        if (x) val=shiftAndScale(in,outshift.x,outscale.x);
        else val=shiftAndScale(in,outshift.y, outscale.y);
        double tmp =val/inc;
        if (tmp < 0) tmp-=0.5;
        else tmp+=0.5;
        return (int)(tmp);

    }

    //Radien und Distanzen
    private int getRIncs(double in,boolean x){
    	// For radii and distances: scales by the axis scale but never shifts, then rounds like
    	// getIncs.
    	double val;
        if (x) val=doScale(in,outscale.x);
        else val=doScale(in,outscale.y);

        double tmp= val/inc;

        if (tmp < 0) tmp-=0.5;
        else tmp+=0.5;
        return (int)(tmp);
    }

    /**
     * Divides by inc and rounds with no shift or scale; doArc uses it for the centre offsets.
     */
    private int getRIncsNoScale(double val){
    	
        double tmp= val/inc;

        if (tmp < 0) tmp-=0.5;
        else tmp+=0.5;
        return (int)(tmp);
    }

    /**
     * both coordinates: X and Y
     */
    public double shiftAndScale(double val,double shift,double scale){
        // The shift is added after scaling, so it is counted in scaled units. Example: val 3,
        // scale 2, shift 10 gives 16.
        return shift+(val*scale);
    }

    /**
     * radii, distances, widths and heights
     */
    public double doScale(double val,double scale){
        return val*scale;
    }
    

    
    /**
     * Writes the registration pin header lines from the device's two offset points, converted
     * through getIncs, so the output shift must already be set. Without offset points both pins
     * are written as 0 0. Example for kong_mirrorX with first (10,20) and second (100,200): first
     * becomes (-100,200) and second (-10,20).
     */
    private void doRegistration(PrintWriter prs, VirtualPlotDevice vplo) {
    	double plateThickness = vplo.getPlateThickness();
    	 // With either mirror setting in the defaults, the written thickness is 0.1 whatever the
    	 // plate reports.
    	 if (evo.def.kong_mirrorY || evo.def.kong_mirrorX) plateThickness = 0.1;  // Dicke muss voher mit unit umgerechnet sein!
        if (vplo.offsetV != null) {
            System.out.println("writePositionControlFile() offsetV[0]=" + vplo.offsetV[0] + " offsetV[1]=" + vplo.offsetV[1]);
            Point first=new Point(getIncs(vplo.offsetV[0].x, true), getIncs(vplo.offsetV[0].y, false));  //BottomLeft
            Point second=new Point(getIncs(vplo.offsetV[1].x, true), getIncs(vplo.offsetV[1].y, false)); //TopRight
            if (evo.def.Vertical_Alignment == false) {
                if (kong_mirrorX) {     // TopLeft  <==> BottomRight
                	Point tmp=new Point(first.x, first.y);
                	first=new Point(-second.x, second.y);
                	second=new Point(-tmp.x, tmp.y);
                }   
                // Maps each point (x,y) to (y,-x) and swaps the two, so first (10,20), second
                // (100,200) become first (200,-100), second (20,-10). This transform follows the
                // kong_rotate field, while the pin labels below follow evo.def.kong_rotate.
                if (kong_rotate) {     // 90° drehen wg. CW / CCW der Reg-Nadeln
                	Point tmp=new Point(first.x, first.y);
                	//first/second - 90
                	first  =new Point(second.y, -second.x);
                	second =new Point(tmp.y, -tmp.x);
                }   
                // Premounted children always get both pins at 0 0 and a thickness of 6.0.
                if (premountChildren) {
                	first = new Point(0, 0);
                	second = new Point(0, 0);
                }
                prs.println("%HDR RDBll " + first.x + " " + first.y); //Pilot Pin, CW
                if (evo.def.kong_rotate == false) {
                    prs.println("%HDR RDBlr " + second.x + " " + second.y);
                } else {
                	//TopLeft, CCW
                	prs.println("%HDR RDBul " + second.x + " " + second.y);
                }
                // For two-sided plates the other pin pair is the same points with y negated.
                if (evo.def.bothSides == true) {
                	if (evo.def.kong_rotate == false) {
                		prs.println("%HDR RDBul " + first.x + " " + (-first.y)); //Pilot Pin, CW
                		prs.println("%HDR RDBur " + second.x + " " + (-second.y));
                	} else {
                		prs.println("%HDR RDBur " + first.x + " " + (-first.y)); //Pilot Pin, CW
                		prs.println("%HDR RDBlr " + second.x + " " + (-second.y)); 	
                	}
                }
            } else {
                if (evo.def.kong_mirrorY) {     // Right  <==> Left um die Y-Achse
                	Point tmp=new Point(first.x, first.y);
                	first=new Point(second.x, -second.y);
                	second=new Point(tmp.x, -tmp.y);
                }   
                if (premountChildren) {
                	first = new Point(0, 0);
                	second = new Point(0, 0);
                }
                prs.println("%HDR RDBll " + first.x + " " + first.y); //Pilot Pin, CW
                prs.println("%HDR RDBul " + second.x + " " + second.y);
                // In vertical alignment the second side's pins are the same points with x negated.
                if (evo.def.bothSides == true) {
                	prs.println("%HDR RDBlr " + (-first.x) + " " + first.y); //Pilot Pin, CW
                	prs.println("%HDR RDBur " + (-second.x) + " " + second.y);
                }
            }
            if (premountChildren == false) {
            	prs.println("%HDR THICKNESS " + plateThickness );
            } else {
            	prs.println("%HDR THICKNESS 6.0");
            }
        } else {
            prs.println("%HDR RDBll " + "0" + " " + "0"); //Pilot Pin, CW
            prs.println("%HDR RDBul " + "0" + " " + "0");
            prs.println("%HDR THICKNESS " + plateThickness);
        }
     }
    
    /**
     * When set, the header omits the application line, registration and material, and names a
     * different designer.
     */
    public void setFunFormat(boolean b){
    	setFunFormat=b;
    }

    /**
     * Writes the header through addElement, except the registration and material lines, which go
     * straight to prs even when output is being buffered in ptext. Unless mylar cutting is set, it
     * also draws an L-shaped zero-point mark at the bounding box corner with 5-unit legs, which is
     * how the origin is marked in the file.
     */
    private void doHeadder(PrintWriter prs, VirtualPlotDevice vplo) throws Exception {

        final DBox bb=vplo.getBoundingBox();

        GetSystemPath gsp=new GetSystemPath(null);

        addElement(Comment+"Created by DFS version="+gsp.sVersionCode);

        addElement(kb.INCM+inc);
        // Header Herstelleridentifikation
        if (!setFunFormat) addElement("%HDR DESIGNER PlatePrep "+gsp.sVersionCode);
        else addElement("%HDR DESIGNER HPGL_Read converter "+gsp.sVersionCode);

        // Header Programmidentifikation

        if (!setFunFormat) addElement("%HDR APPLICATION CtPFlexo");
        //Header mit Pilotpinkoordinate
        if (!setFunFormat) doRegistration(prs,vplo);

        if (!setFunFormat && evo.def.matInfo!=null && evo.def.matInfo.length()>0){

            // The material line uses only the base name of the configured material with .mat
            // appended.
            String m=Converter.getBaseName(evo.def.matInfo);

            m+=".mat";

            prs.println(kb.MAT+" "+m);

        }


        addElement(kb.M+"37");

        boolean doZeropoint=!(evo.def.cutMylar);

        if (doZeropoint) {

            addElement(kb.P+penChannel);

            double l=5;
            addElement(kb.D+"2");
            // The mark starts 5 units above the corner, goes down to the corner and then 5 units
            // along x.
            addElement(kb.G+"1"+kb.X+getIncs(bb.x,true)+kb.Y+ getIncs(bb.y+l, false));

            addElement(kb.D+"1");
            addElement(kb.G+"1"+kb.X+getIncs(bb.x,true)+kb.Y+ getIncs(bb.y, false));
            addElement(kb.G+"1"+kb.X+getIncs(bb.x+l, true)+kb.Y+ getIncs(bb.y, false));

        }
    }

    /**
     * Stores the references as given; they are read at write time, so this must be called before
     * any coordinates are written.
     */
    private void setOutShift(DPoint shift, DPoint scale) {
        this.outshift=shift;
        this.outscale=scale;
    }

    /**
     * Mode 0 needs an open prs; any other mode collects the text in ptext instead of writing it.
     */
    private void addElement(String element) throws Exception {
    	if (mode == 0) prs.println(element);
    	else ptext += element + "\n";
    }

    

	
	/**
	 * transformieren von allen Objecten die KongsBerg nicht kennt
	 * Rechtecke, Pfeile, Kreuze etc.
	 * in Linien und Kreisbögen
	 * 
	 * @param in Vector mit Items bzw. zu transformierenden VObject-Objects
	 * @param doPremountPattern if true, this is a premountPatternFile
	 * @return Vector mit transformierten Objects
	 */
	public Vector translate(Vector in, boolean doPremountPattern) {
		// Builds a new list in which rectangles, arrows, marks and crosses become lines and merge
		// rectangles become cut lines. Lines, arcs, text and holes are kept. If no element was of
		// a known type, the input list itself is returned; otherwise unknown elements are dropped.
		// VMergeRect and VPosRect are tested before VRect, so they get their own handling.
		Vector res=new Vector();
		boolean found=false;
		for(int n=0; n<in.size(); n++) {
			Object o = in.elementAt(n);
			if (o instanceof VArrow) {
				VArrow m=(VArrow)o;
				res = translateArrow(res, m, doPremountPattern);
				found=true;
			} else if (o instanceof VCMark) {
				VCMark m=(VCMark)o;
				res = translateCMark(res, m);
				found=true;
			} else if (o instanceof VCrossRect) {
				VCrossRect m=(VCrossRect)o;
				res = translateCrossRect(res, m);
				found=true;
			} else if (o instanceof VPosRect) {
				VPosRect m = (VPosRect) o;
				res = translatePosRect(res, m);
				found=true;
			} else if (o instanceof VMergeRect) { // Basic Job cut out
				VMergeRect m = (VMergeRect) o;
				res = translateMergeRect(res, m);
				found=true;
			} else if (o instanceof VRect) {
				VRect m=(VRect)o;
				res = translateRect(res, m);
				found=true;
			} else if (o instanceof VText) {
				VText m=(VText)o;
				res.addElement(m);
				found=true;
			} else if (o instanceof VLine) {
				VLine m=(VLine)o;
				res.addElement(m);		
				found=true;
			} else if (o instanceof VArc) {
				VArc m=(VArc)o;
				res.addElement(m);
				found=true;
			} else if (o instanceof VDrillHole) {
				VDrillHole m=(VDrillHole)o;
				// In debug mode each hole is replaced by a square of side dProp.hole on the XLTEXT
				// pen. Example: hole 2 at (10,10) gives a square from 9 to 11.
				if (debug == false) {
					res.addElement(m);
				} else {
					int pen=evo.XLTEXT;
					double siz=evo.dProp.hole;
					double siz2=evo.dProp.hole/2;
					DBox sq = new DBox(m.box.x-siz2, m.box.y-siz2, siz, siz);
				    res.addElement(new VLine(new DPoint(sq.x, sq.y), new DPoint(sq.getXEnd(), sq.y), pen));
				    res.addElement(new VLine(new DPoint(sq.getXEnd(), sq.y), new DPoint(sq.getXEnd(), sq.getYEnd()), pen));
				    res.addElement(new VLine(new DPoint(sq.getXEnd(), sq.getYEnd()), new DPoint(sq.x, sq.getYEnd()), pen));
				    res.addElement(new VLine(new DPoint(sq.x, sq.getYEnd()), new DPoint(sq.x, sq.y), pen));
				}
			}
		}
		if (found == false) res=in;
		return res;
	}

	/**
	 * With a positive length, each edge is extended by that length beyond both corners, so the
	 * lines cross. Example: box (0,0,10,5) with length 2 gives a bottom line from (-2,0) to
	 * (12,0). Otherwise a plain rectangle is drawn.
	 */
	private Vector translatePosRect(Vector in, VPosRect m) {
		if (m.length > 0) {
			in.addElement(new VLine(new DPoint(m.box.x-m.length, m.box.y), new DPoint(m.box.getXEnd()+m.length, m.box.y), m.label, m.pen));
	    	in.addElement(new VLine(new DPoint(m.box.getXEnd(), m.box.y-m.length), new DPoint(m.box.getXEnd(), m.box.getYEnd()+m.length), m.label, m.pen));
	    	in.addElement(new VLine(new DPoint(m.box.getXEnd()+m.length, m.box.getYEnd()), new DPoint(m.box.x-m.length, m.box.getYEnd()), m.label, m.pen));
	    	in.addElement(new VLine(new DPoint(m.box.x, m.box.getYEnd()+m.length), new DPoint(m.box.x, m.box.y-m.length), m.label, m.pen));				
		} else {
			in = translateRect(in, m);
		}
		return in;
	}

	/**
	 * Job-bounds rectangles become eight half-edges, each running from the middle of a side out to
	 * a corner. Example: box (0,0,10,4) gives bottom lines from (5,0) to (0,0) and from (5,0) to
	 * (10,0). Other pens get the four edges in turn.
	 */
	private Vector translateRect(Vector in, VRect m) {
    	boolean cut=(m.pen == evo.JOBBOUNDS);

    	if (cut == false) {
    	    in.addElement(new VLine(new DPoint(m.box.x, m.box.y), new DPoint(m.box.getXEnd(), m.box.y), m.label, m.pen));
    	    in.addElement(new VLine(new DPoint(m.box.getXEnd(), m.box.y), new DPoint(m.box.getXEnd(), m.box.getYEnd()), m.label, m.pen));
    	    in.addElement(new VLine(new DPoint(m.box.getXEnd(), m.box.getYEnd()), new DPoint(m.box.x, m.box.getYEnd()), m.label, m.pen));
    	    in.addElement(new VLine(new DPoint(m.box.x, m.box.getYEnd()), new DPoint(m.box.x, m.box.y), m.label, m.pen));
    	} else {
    	    in.addElement(new VLine(new DPoint(m.box.x+m.box.w/2, m.box.y), new DPoint(m.box.x, m.box.y), m.label, m.pen));
    	    in.addElement(new VLine(new DPoint(m.box.x+m.box.w/2, m.box.y), new DPoint(m.box.getXEnd(), m.box.y), m.label, m.pen));
    	    in.addElement(new VLine(new DPoint(m.box.getXEnd(), m.box.y+m.box.h/2), new DPoint(m.box.getXEnd(), m.box.y), m.label, m.pen));
    	    in.addElement(new VLine(new DPoint(m.box.getXEnd(), m.box.y+m.box.h/2), new DPoint(m.box.getXEnd(), m.box.getYEnd()), m.label, m.pen));
    	    in.addElement(new VLine(new DPoint(m.box.x+m.box.w/2, m.box.getYEnd()), new DPoint(m.box.getXEnd(), m.box.getYEnd()), m.label, m.pen));
    	    in.addElement(new VLine(new DPoint(m.box.x+m.box.w/2, m.box.getYEnd()), new DPoint(m.box.x, m.box.getYEnd()), m.label, m.pen));
    	    in.addElement(new VLine(new DPoint(m.box.x, m.box.y+m.box.h/2), new DPoint(m.box.x, m.box.getYEnd()), m.label, m.pen));
    	    in.addElement(new VLine(new DPoint(m.box.x, m.box.y+m.box.h/2), new DPoint(m.box.x, m.box.y), m.label, m.pen));
    	}
		return in;
	}

	/**
	 * The merge rectangle is handed to the cutting code, which appends its cut lines.
	 */
	private Vector translateMergeRect(Vector in, VMergeRect m) { // Basic Job Rechteck
		in = cutAnImageBox(in, m);  // Daraus ein 1-Up Job

		return in;
	}

	/**
	 * Treats box x,y as the centre of a cross sized by the box width and height. Example: box
	 * (10,10,4,6) gives a horizontal line from 8 to 12 and a vertical one from 7 to 13.
	 */
	private Vector translateCMark(Vector in, VCMark m) {
    	in.addElement(new VLine(new DPoint(m.box.x-m.box.w/2, m.box.y), new DPoint(m.box.x+m.box.w/2, m.box.y), m.label, m.pen));
	    in.addElement(new VLine(new DPoint(m.box.x, m.box.y-m.box.h/2), new DPoint(m.box.x, m.box.y+m.box.h/2), m.label, m.pen));
	    return in;
	}
	
	/**
	 * Konvertiert einen Pfeil in Linien
	 * 
	 * @param in  Vector, bei dem ein paar Zeilen angehängt werden
	 * @param m  Objekt VArrow zum konvertieren
	 * @param doPremountPattern true wenn gerade ein Premount_PatternFile generiert wird
	 * @return  in mit angehangenen Linien
	 */
	private Vector translateArrow(Vector in, VArrow m, boolean doPremountPattern) {
		final double aw=5, ah=10;  // breite und Länge
		double sign;
		// bei Premount die Pfeile so lang, daß sie gerade am Rand des Patterns enden
		double arrowlen = ah;
		if (doPremountPattern) {
			// Example: bottomgap 20 and height 10 give 14; a zero or negative result is replaced
			// by 2.
			arrowlen = evo.dProp.bottomgap - (evo.dProp.height/2) -1.0;
			if (arrowlen <= 0) arrowlen = 2.0;
		}
		
		if ((m.rot != 0) && (m.rot != 180)) {  // Pfeil waagrecht
		    in.addElement(new VLine(new DPoint(m.start.x + m.h , m.start.y), new DPoint(m.start.x, m.start.y), m.label, m.pen));
	    	in.addElement(new VLine(new DPoint(m.start.x, m.start.y), new DPoint(m.start.x + arrowlen, m.start.y+aw), m.label, m.pen));
	    	in.addElement(new VLine(new DPoint(m.start.x + arrowlen, m.start.y+aw), new DPoint(m.start.x + arrowlen, m.start.y-aw), m.label, m.pen));
	    	in.addElement(new VLine(new DPoint(m.start.x + arrowlen, m.start.y-aw), new DPoint(m.start.x, m.start.y), m.label, m.pen));		
		} else {
		    sign=(m.rot==180) ? -1 : 1;
		    in.addElement(new VLine(new DPoint(m.start.x , m.start.y + sign*m.h), new DPoint(m.start.x, m.start.y), m.label, m.pen));
	    	in.addElement(new VLine(new DPoint(m.start.x, m.start.y), new DPoint(m.start.x-aw, m.start.y+sign*arrowlen), m.label, m.pen));
	    	in.addElement(new VLine(new DPoint(m.start.x-aw, m.start.y+sign*arrowlen), new DPoint(m.start.x+aw, m.start.y+sign*arrowlen), m.label, m.pen));
	    	in.addElement(new VLine(new DPoint(m.start.x+aw, m.start.y+sign*arrowlen), new DPoint(m.start.x, m.start.y), m.label, m.pen));
		}	
		return in;
	}
	
	
	/**
	 * Four edges followed by both diagonals.
	 */
	private Vector translateCrossRect(Vector in, VCrossRect m) {
	    in.addElement(new VLine(new DPoint(m.box.x, m.box.y), new DPoint(m.box.getXEnd(), m.box.y), m.label, m.pen));
	    in.addElement(new VLine(new DPoint(m.box.getXEnd(), m.box.y), new DPoint(m.box.getXEnd(), m.box.getYEnd()), m.label, m.pen));
	    in.addElement(new VLine(new DPoint(m.box.getXEnd(), m.box.getYEnd()), new DPoint(m.box.x, m.box.getYEnd()), m.label, m.pen));
	    in.addElement(new VLine(new DPoint(m.box.x, m.box.getYEnd()), new DPoint(m.box.x, m.box.y), m.label, m.pen));
	    in.addElement(new VLine(new DPoint(m.box.x, m.box.y), new DPoint(m.box.getXEnd(), m.box.getYEnd()), m.label, m.pen));
	    in.addElement(new VLine(new DPoint(m.box.x, m.box.getYEnd()), new DPoint(m.box.getXEnd(), m.box.y), m.label, m.pen));
		return in;
	}
	

	/**
	 * A new AcmCutting is built on each call from the current boundingBox, gaps, diagonal,
	 * direction and safe frame. Whether diag is set picks the plain or the diagonal call; the
	 * knife decides between the two variants.
	 */
	private Vector cutAnImageBox(Vector lines, VMergeRect r) {
		AcmCutting ac = new AcmCutting(boundingBox, evo.def.cutGap, diag, ccw, xlSafeFrame, evo.dProp.cutMode, evo.dProp.cutGapRepeat);			
		if (diag==null) {
			if (knife > 0) {
				lines=ac.cutOneImage(lines, r);
			} else {        // Knife==0
				lines=ac.cutOneImageBox(lines, r);
			}
		} else {
			if (knife > 0) {
				lines=ac.cutOneImageDiagonal(lines, r, true);
			}else {
				lines=ac.cutOneImageDiagonal(lines, r, false);
			}
		}
		return lines;
	}
	

    /**
     * Moves to the hole with D2, then emits D3. position is set to the hole so a line starting
     * there needs no extra move.
     */
    private void doDrillHole(DBox box) throws Exception{
        addElement(kb.D+"2");
        addElement(kb.G+"1"+kb.X+getIncs(box.x,true)+kb.Y+getIncs(box.y,false));
        addElement(kb.D+"3");
        position=new DPoint(box.x,box.y);
    }

    /**
     * A move to the start is written only when position differs exactly from the start, compared
     * in model units; otherwise the cut continues from where the last element ended. Two joined
     * lines thus give three commands. prot only prints a console trace.
     */
    private void doLine(DPoint start, DPoint end, boolean prot) throws Exception{
    	int x=0, y=0;
    	
    	if (prot) {
            System.out.println("shift=" + outshift + " scale=" + outscale.x + ", " + outscale.y);
         }
        if (position.x!=start.x || position.y != start.y) {
			x=getIncs(start.x, true);
			y=getIncs(start.y, false);
			if (prot) System.out.println("Line:(1) start=" + start + " -> x=" + x + " y=" + y);

            addElement(kb.G+"1"+kb.X+x+kb.Y+y+kb.D+"2");

        }

		x=getIncs(end.x, true);
		y=getIncs(end.y, false);
		if (prot) System.out.println("Line:(2) end=" + end + " -> x=" + x + " y=" + y);
        addElement(kb.G+"1"+kb.X+x+kb.Y+y+kb.D+"1");
        
        position=new DPoint(end.x,end.y);
    }

    //Arc
    private void doArc(VArc m)throws Exception{
    	// The centre offset from the start is rounded without scaling. Then the y offset is
    	// corrected by the extra height the y scale adds: end 10 above the centre with scale.y 1.1
    	// and inc 0.1 adds 10 increments, negated when the start lies above the end.
    	double dx = m.center.x - m.start.x;
    	double dy = m.center.y - m.start.y;
    	int cx = getRIncsNoScale(dx);
    	int cy = getRIncsNoScale(dy);
    	// correct Scale of CAP in y-Axis
    	final double day=Math.abs(m.end.y-m.center.y);
    	final double ddy=day*(outscale.y-1.0);
    	final double d = (m.start.y < m.end.y) ? 1.0 : -1.0;
    	final double corry = getRIncsNoScale(ddy) * d;
    	cy += corry;
    	
        // As in doLine, the move is written only when the arc does not begin at the current
        // position.
        if (position.x!=m.start.x || position.y != m.start.y) {
            addElement(kb.D+"2"); // up
            addElement("X"+getIncs(m.start.x,true)+"Y"+getIncs(m.start.y,false)+kb.D+"2"); // To start point, up
        }

        addElement(kb.D+"1"); // down
        // The arc's b flag picks G2, otherwise G3.
        if (m.b) {
            addElement(kb.G+"2"+kb.X+getIncs(m.end.x, true)+kb.Y+getIncs(m.end.y, false)+kb.I+cx+kb.J+cy);
        }else{
            addElement(kb.G+"3"+kb.X+getIncs(m.end.x, true)+kb.Y+getIncs(m.end.y, false)+kb.I+cx+kb.J+cy);
        }
        position=new DPoint(m.end.x,m.end.y);

    }

    //Text, Zeile/Zeichen, AngleTT

    private void doText(VText m) throws Exception{
    	// Moves to the text start, then writes angle, height and the text. Example: fs 20,
    	// textscale 4 and inc 0.1 give a height of 50 increments. Only an angle of exactly 90 is
    	// written as 90; any other angle is written as 0.
    	double th;

        addElement(kb.D+"2");
        addElement("X"+getIncs(m.start.x,true)+kb.Y+ getIncs(m.start.y,false));
        th = m.fs/textscale;
        int th_incs=(int)((th/inc)+0.5);

        if(m.ang==90.0) {
            addElement(kb.R+"90"+kb.H+th_incs+kb.T+m.text);
        } else {
            addElement(kb.R+"0"+kb.H+th_incs+kb.T+m.text);
        }
        position=new DPoint(m.start.x,m.start.y);
    }



    private double pythagoras(double a, double b) {
    	return Math.sqrt(a * a + b * b);
    }
    
    
    
    /**
     * Straight-line distance in model units, used to compare candidates in findNextElement.
     */
    private double getRadius(DPoint first, DPoint second) {
    	double dx = second.x - first.x;
    	double dy = second.y - first.y;
    	return pythagoras(dx, dy);
    }

}
