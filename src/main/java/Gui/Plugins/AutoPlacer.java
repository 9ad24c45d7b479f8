/*
 * Arranges a job's images automatically inside the usable plate area left by the exposure borders.
 * The constructor either snaps images onto a template job's positions and stops there, or it
 * computes the border bounds and film area, builds MergeObject records and hands them to a
 * PlaceImages instance. runIt then picks a search by the configured auto mode: cyclic rotations,
 * random shuffles, a Fitter best fit or FFDH packing. stop places the final order and derives the
 * used-area percentage. In fill-across mode the plate and image coordinates are swapped, so the
 * same code works along the other plate axis.
 */
package Gui.Plugins;

import Gui.DisplayRules;
import Gui.GuiMain;
import Gui.JobObject;
import Gui.Par;
import Gui.SetMenus;

import Tools.DBox;
import Tools.DPoint;

import java.awt.Frame;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

public class AutoPlacer {
	
	/**
	 * Bit flags combined in mode; FILLACROSS switches placeMode on, and the whole mode value is
	 * passed on to PlaceImages.
	 */
	public static final int FILLACROSS = 1;
	public static final int SPEEDOPTIMAL = 2;
	public static final int MIRROR_H = 4;
	public static final int MIRROR_V = 8;
	public boolean debug = false;
	
	MergeObject[] imgs;
	GuiMain gui;
	JobObject jobO;

	public volatile Thread apThread = null;
	/**
	 * Nesting counter raised on entry to permutator and lowered on each of its returns.
	 */
	int depth = 0;
	/**
	 * Counts the placement attempts made by permutator.
	 */
	int num = 0;
	int mode;
	/**
	 * Set once the time budget is exceeded and stops both permutator and randomizer; nothing in
	 * this class resets it.
	 */
	boolean halt = false;
	public boolean busy = false;
	boolean error;
	private long startTime = 0;
    long duration;
    long old;
    
    /**
     * Time budget in milliseconds, compared against elapsed Date time; the constructor overwrites
     * this default.
     */
    long maxTime = 3000;

    /**
     * Usable area: the plate size minus the borders on both sides of each axis, in the possibly
     * swapped axis order.
     */
    DPoint film;
    DPoint plate;
    
    double usedPercent;
    PlaceImages pi;
    
    public boolean manual, tryRotate;
    boolean placeMode;

    /**
     * Per-image flags indexed like jobO.p: useIndex marks images to be re-placed, while the others
     * are locked, and validIndex excludes images from placement.
     */
    boolean[] useIndex;
    boolean[] validIndex;
    int[] rotIndex;
    
    double [] bounds;
    
    FDebug fd;
    
    AutoP parnt;
    
    double pw_step;
    double percent;
    
    public AutoPlacer(Frame gu, AutoP parnt, long time, int mode, boolean manual, int[] rotIndex, FDebug fd, boolean debug, boolean[] useIndex, boolean[] validIndex, DBox bnds) {
    	this.manual = manual;
    	this.debug = debug;
    	this.placeMode = false;
    	this.maxTime = time;
    	this.fd = fd;
    	this.parnt = parnt;
 	    this.rotIndex = rotIndex;
 	   
 	    this.useIndex = useIndex;
 	    this.validIndex = validIndex;
    	if ((mode & FILLACROSS) > 0) this.placeMode = true;
    	
    	
        this.error = false;
        this.gui = (GuiMain)gu;
        this.mode = mode;
       
        jobO = gui.am.getActualJobObject();
        
        // With a template the images are snapped to its positions instead, and the constructor
        // returns before bounds, runIt or stop.
        if (jobO.template != null) {
        	setImagesOnTemplate(this.gui);
        	return;
        }
        tryRotate = false;
        if (rotIndex != null) tryRotate = true;
        
        //  bounds[] x,y,m,n,w,h
        bounds = new double[6];
//		Effective A-Border of Exposure Image
		DPoint aFrame = DisplayRules.getEffABorders(jobO, gui.evo.def.Vertical_Alignment, gui.evo.def.bothSides, gui.evo.def.kongActive);
        DPoint cFrame = DisplayRules.getEffCBorders(jobO, gui.evo.def.Vertical_Alignment, gui.evo.def.bothSides, gui.evo.def.kongActive);
       
        
        if (!placeMode) {
        	bounds[0] = aFrame.x;
        	bounds[1] = cFrame.x;
        	bounds[2] = aFrame.y;
        	bounds[3] = cFrame.y;	
        	bounds[4] = jobO.getPlateWidth();
        	bounds[5] = jobO.getPlateHeight();
        	// A given box moves the leading border to the box's end, so film shrinks to the space
        	// after the box.
        	if (bnds != null)
        		bounds[0] = bnds.getXEnd();
        }
        else {
        	bounds[0] = cFrame.x;
        	bounds[1] = aFrame.y;
        	bounds[2] = cFrame.y;
			bounds[3] = aFrame.x;	
        	bounds[4] = jobO.getPlateHeight();
        	bounds[5] = jobO.getPlateWidth();
        	if (bnds != null)
        		bounds[0] = bnds.getYEnd();
        }
        plate = new DPoint(bounds[4], bounds[5]);
        // bounds[0] and bounds[2] are taken from bounds[4], and bounds[1] and bounds[3] from
        // bounds[5]. Example: plate width 1000 with bounds[0]=20 and bounds[2]=30 gives film.x =
        // 950.
        film = new DPoint(bounds[4]-bounds[0]-bounds[2],bounds[5]-bounds[1]-bounds[3]);
	   startTime = new Date().getTime();
	   // The search runs synchronously here, and stop then places the chosen order.
	   runIt();
	   this.stop();
    }
    
    /**
     * Builds one MergeObject per job image, indexed like jobO.p. Used images first get their
     * positioned flag and real positions reset, and unused ones are locked. Non-master group
     * members, hidden images and images not in validIndex are invalid and carry no image data.
     * Masters take their group's plate position and total group size, and other images take their
     * effective image box; in fill-across mode x and y are swapped.
     */
    public MergeObject[] initImageObjects(JobObject jobO, int[] rotIndex, boolean placeMode) {
        MergeObject[] imgs;
        imgs = new MergeObject[jobO.NumberOfImages];
        DisplayRules dr = new DisplayRules(this.parnt.gui, this.parnt.gui.evo, this.parnt.gui);
        for (int i = 0; i<jobO.NumberOfImages; i++) {
        	if (useIndex[i]) {
        		jobO.p[i].setPositioned(false);
        		dr.setRealYPos(jobO.p[i], jobO.knifeType, 0.0);
        		dr.setRealXPos(jobO.p[i], jobO.knifeType, 0.0);
        	}
            imgs[i]= new MergeObject(i);
            // Read after the reset above, so a used image takes the cleared flag.
            imgs[i].positioned = jobO.p[i].isPositioned();
            imgs[i].locked = !useIndex[i];
            if ((!jobO.p[i].isMaster && jobO.p[i].group >= 0 ) || jobO.p[i].isHidden || !validIndex[i]) {
            	imgs[i].images = null;
            	imgs[i].valid = false;
            }
            else {
            	imgs[i].valid = true;
            	imgs[i].images = jobO.p[i].images;
            }
            
        	if (!placeMode) {
        		if (jobO.p[i].isMaster) {
                    imgs[i].position = new DPoint(jobO.p[i].group_on_plate_x, jobO.p[i].group_on_plate_y);
        			imgs[i].dim = new DPoint(jobO.p[i].getResultingTotalGroupWidth(), jobO.p[i].getResultingTotalGroupHeight());
        		}
        		else {
        			DBox db = dr.getEffectiveImageBox(jobO.p[i], jobO.knifeType);
        			imgs[i].position = new DPoint(db.x, db.y);
        			imgs[i].dim = new DPoint(db.w, db.h);
        		}
        	}
        	else {
            	if (jobO.p[i].isMaster) {
                    imgs[i].position = new DPoint(jobO.p[i].group_on_plate_y, jobO.p[i].group_on_plate_x);
                    imgs[i].dim = new DPoint(jobO.p[i].getResultingTotalGroupHeight(), jobO.p[i].getResultingTotalGroupWidth());
            	}
            	else {
        			DBox db = dr.getEffectiveImageBox(jobO.p[i], jobO.knifeType);
            		imgs[i].position = new DPoint(db.y, db.x);
            		imgs[i].dim = new DPoint(db.h, db.w);
        		}
            }
        }
        return imgs;
    }
    
    /**
     * Clears the positioned flag on all job images. Then, for each template image whose spot is
     * not occupied, it looks for a job image fitting within the template tolerance and snap and
     * replaces it with a copy set to the template. The GUI views and the active job are refreshed
     * afterwards, and in manual mode an error message is shown if error is set. Returns true.
     */
    public boolean setImagesOnTemplate(GuiMain gui) {
    	int n;
        JobObject jobO = this.gui.am.getActualJobObject();
        JobObject templ = jobO.template;
        DisplayRules dr = new DisplayRules(parnt.gui, parnt.gui.evo, parnt.gui);
    	for (int q=0; q < jobO.NumberOfImages; q++)
    		jobO.p[q].setPositioned(false);
    	for  (int q=0; q<templ.NumberOfImages; q++) {
        	boolean occupied = false;
        	if (dr.testIfOccupied(jobO, -1, templ.p[q], parnt.gui.evo.dProp.templateSnap, jobO.knifeType))
        		occupied = true;
        	if (!occupied)
        		if ((n = dr.imageFitsHere(jobO, templ.p[q], parnt.gui.evo.dProp.templateTolerance, parnt.gui.evo.dProp.templateSnap))   >= 0) {
        			Par p = SetMenus.setToTemplatePar(jobO.p[n], templ.p[q]);
        			jobO.p[n] = p.copyPar(p);
        		}
        }
   		gui.setValues(jobO);
    	gui.am.setActualJobObject(jobO);
    	gui.dp.setValues();
    	if (gui.toolB != null && this.parnt.gui.evo.dProp.Cdi_Plate) {
    		gui.toolB.canvas.mach();
    	}
    	gui.dp.mach();

    	if (error & this.manual) {
    		String[] txt = new String[3];
    		txt[0] = gui.evo.blang.getMessage(77);
    		txt[1] = gui.evo.blang.getMessage(78);
    		gui.setGOptionPane(txt, JOptionPane.ERROR_MESSAGE);
    	}
        gui.setToNormal(gui, jobO);
       
        return true;
    }
    
    /**
     * For index up to 2 it places a single left rotation. Otherwise it places all index cyclic
     * rotations of the first index items in turn, keeping later items in place, then updates
     * progress and halts once maxTime is exceeded. error keeps the last placement's result.
     */
    public int[] permutator(int[] items, int index) {
        // rotates the first index items and places each arrangement until maxTime is exceeded
    	int loc[] = items;
    	if (halt)
    		{ 
    			depth--; 
    			return items; 
    		}
    	depth++;
        if (index <= 2) {
    		loc = tausche(items, index);
            for (int n=0; n<items.length; n++) {
            	// tausche leaves the slots from index on at zero, so the untouched tail is copied
            	// back from items.
            	if (n>= index) loc[n] = items[n];
            }
    		error = this.pi.placeImages(loc, debug);	
    		num++;
    		depth--;
    		return loc;
        }
    	// Each pass rotates loc once more, so after index passes the prefix is back in its first
    	// order. Example: [3,5,7,9] with index 3 places [5,7,3,9], then [7,3,5,9], then [3,5,7,9].
    	for (int i=0; i<index; i++) {
    		loc = tausche(loc, index);
    	    for (int n=0; n < items.length; n++) {
    	    	if (n >= index) loc[n] = items[n];
    	    	}
    		error = this.pi.placeImages(loc, debug);	
        	num++;
    	}
        duration = new Date().getTime() - startTime;
        // Progress is elapsed milliseconds times pw_step, forced to 100 when the budget runs out.
        percent = pw_step * duration;
    	if (duration > maxTime) {
            halt = true;
            percent = 100;
        }
      	depth--;
    	
    	return loc;
    }
    
    /**
     * Returns a new array with the first len entries rotated left by one, and entries from len on
     * left at zero. Example: [3,5,7,9] with len 3 gives [5,7,3,0]. len must lie between 1 and
     * arr.length.
     */
    private int [] tausche( int[] arr, int len ) {
        int [] re = new int [arr.length];
        int tmp = arr[0];
        for (int i=0; i < len - 1; i++) {
            re[i] = arr[i+1];
        }
        re[len-1] = tmp;
        return re;
    }

    /**
     * Returns a random permutation of in by drawing each entry from those still left in a Vector;
     * in itself is left unchanged, and empty input gives an empty array.
     */
    private int [] doRandom(int [] in) {
     	Vector v = new Vector();
    	int index;
    	int res[] = new int[in.length];
    	
    	int n;
    	for (n = 0; n < in.length; n++) 
    		v.addElement(new Integer(in [n]));

    	for (n = 0; n < in.length; n++) {
    		if (v.size() > 1) index = (int)(v.size() * Math.random());
    		else index = 0;

    		res[n] = ((Integer)v.elementAt(index)).intValue();
    		v.removeElementAt(index);
    	}

    	return res;
    }

    private void printArray(int in[]) {
    	System.out.print("Array:");
    	for (int i=0; i<in.length; i++) System.out.print(" "+in[i]);
    	System.out.println("");
    }
    
    /**
     * Places random shuffles of items until the time budget is exceeded, and places nothing if
     * halt is already set. error keeps the last placement's result.
     */
    public void randomizer(int[] items) {
    	int loc[] = items;
    	int n=0;
    	while (!halt) {
    		loc = doRandom(items);
    		error = this.pi.placeImages(loc, false);	
        	n++;
        	duration = new Date().getTime() - startTime;
            percent = pw_step * duration;
        	if (duration >= old + 300) {
        		old = duration;
        	}
        	
        	if (duration > maxTime) {
                halt = true;
                percent = 100;
            }
    	}
    }
    
    /**
     * Packs the images with FFDHPlacer in a bin whose axes, like each box's, are swapped. Results
     * map back with the packer's x along the second axis from bounds[1], and its y measured back
     * from the far end of the first axis. Example: bounds[0]=20, bin.x=950 and ypos=100 give
     * position.x = 870.
     */
    public void ffdh(int items[], DPoint bin) {
    	FFDHPlacer ff = new FFDHPlacer(new DPoint(bin.y, bin.x),2);
    	FFDHPlacer.FFHObject[] box = new FFDHPlacer.FFHObject[items.length];
    	
    	int index, n;
    	for (n=0; n<items.length; n++) { 
    		index = items[n];
    		// initialize box with bounding box size (top, right) of image
    		box[n] = ff.getObject(new DBox(-1,-1,this.pi.imgs[index].dim.y, this.pi.imgs[index].dim.x), index); 
    	}
    	ff.init(box);

    	// transfer data back to image array
        double xmax = -1000000;

        double sum = 0;
        int cnt = 0;
    	for (n=0; n<ff.data.length; n++) {
    		index = ff.data[n].index;
    		this.pi.bestrot[index] = (this.jobO.p[index].getRotateFlag())?1:0;
    		double xpos = ff.data[n].box.x;
    		double ypos = ff.data[n].box.y;
    		// A negative packer x marks an image that did not fit; only fitted images count toward
    		// the area sum and the rightmost edge.
    		this.pi.imgs[index].positioned = (xpos >= 0);
        	if (this.pi.imgs[index].positioned) {
        		this.pi.imgs[index].position.y = bounds[1] + xpos;
        		this.pi.imgs[index].position.x = (bounds[0]+bin.x) - (ypos);
        		cnt++;
        		sum += this.pi.imgs[index].dim.x * this.pi.imgs[index].dim.y; 
        		double tmp = this.pi.imgs[index].position.x + this.pi.imgs[index].dim.x;
        		if ( tmp > xmax) {
        			xmax = tmp;
        		}
        	}
        }

    	// Any image left unplaced marks the run as failed.
    	error = (cnt != items.length);
        this.pi.usedArea = sum;
        this.pi.final_xmax = xmax;
    }
    
    /**
     * Fits the images with a Fitter over the film area, using the placer's offsets and borders as
     * horizontal and vertical margins. It then copies positions, rotation and the used area back
     * into the placer's images.
     */
    public void mdb(int [] items) {
    	
    	MergeObject [] mo = new MergeObject[items.length];
    	DPoint dim = new DPoint(0,0);
    	for (int n=0; n<items.length; n++) {
    		dim = new DPoint(this.pi.imgs[items[n]].dim.x, this.pi.imgs[items[n]].dim.y);
    		mo[n] = new MergeObject(items[n], dim, 0);
    	}
    	DPoint hb = new DPoint(this.pi.p_xoff, this.pi.xe_border);
    	DPoint vb = new DPoint(this.pi.p_yoff, this.pi.ye_border);
    	Fitter fi = new Fitter(this, mo, film, vb, hb, 90, debug);
    	fi.bestfit();
    	
        this.pi.usedArea = fi.sum;
        error = (fi.nor != items.length);
        System.out.println("AutoPlacer.mdb() NumberOfPos. Images:"+fi.nor+" of "+items.length);
    	// transfer data back to image array
        double xmax = -1000000;
    	for (int n=0; n<items.length; n++) {
    		int index = fi.images[n].index;
    		this.pi.imgs[index].positioned = fi.images[n].positioned;
    		this.pi.imgs[index].position.y = fi.images[n].position.y;
    		// Flips y so it is measured from the other plate edge: plate.y 700, fitted y 100 and
    		// height 50 give 550.
    		this.pi.imgs[index].position.y = plate.y - this.pi.imgs[index].position.y - this.pi.imgs[index].dim.y;
    		
    		this.pi.imgs[index].position.x = fi.images[n].position.x;
    		this.pi.imgs[index].placedRotated = fi.images[n].placedRotated;
    		double tmp = this.pi.imgs[index].position.x + this.pi.imgs[index].dim.x;
    		// bestrot records the image's rotate flag as 1 or 0.
    		this.pi.bestrot[index] = (this.jobO.p[index].getRotateFlag())?1:0;
    		if ( tmp > xmax) {
    			xmax = tmp;
    		}
    	
    	}
        this.pi.final_xmax = xmax;
    }

    /**
     * MDB and FFDH have already written their positions, so only the other modes place pi.place
     * once more. usedPercent is the used area as a share of the plate's maximum area: 300000 of
     * 600000 gives 50.
     */
    public void stop() {
    	if (this.gui.evo.def.autoMode.equalsIgnoreCase("MDB") ) {
        } else
    	if (this.gui.evo.def.autoMode.equalsIgnoreCase("FFDH") ) {
        } else
        	error = pi.placeImages(pi.place, debug);
        usedPercent = 100 * pi.usedArea / pi.plateMaxArea;
        
	}
    
	
    public void runIt() {

    	imgs = initImageObjects(jobO, rotIndex, placeMode);
        this.pi = new PlaceImages(this.gui, this.gui.evo, jobO, bounds, imgs, mode, debug, fd);
        // A false static PlaceImages.error flag marks this run as failed.
        if (!PlaceImages.error) this.error = true;
        
        // Modes are matched ignoring case, and any other mode copies the source order unchanged
        // into pi.place.
        if (this.gui.evo.def.autoMode.equalsIgnoreCase("PERMUTATION") ) {
        	depth = 0;
        	// An empty source list skips the search, since tausche needs at least one item.
        	if (pi.quelle.length > 0) permutator(pi.quelle, pi.quelle.length);
        } else
        if (this.gui.evo.def.autoMode.equalsIgnoreCase("RANDOM") ) {
        	randomizer(pi.quelle);
        } else
        if (this.gui.evo.def.autoMode.equalsIgnoreCase("MDB") ) {
        	mdb(pi.quelle);
        } else
        if (this.gui.evo.def.autoMode.equalsIgnoreCase("FFDH") ) {
        	ffdh(pi.quelle, film);
        } else
        	for (int n = 0; n<pi.quelle.length; n++)
        		pi.place[n] = pi.quelle[n];
     }
}
