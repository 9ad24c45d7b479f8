/*
 * Runs automatic placement of a job's images on the plate as background work behind a progress
 * dialog. The constructor sets up the drum, display rules and progress worker and starts it;
 * `doWork` runs `doAutoplacement` and stores the fill percentage, and `finishWork` then calls
 * `stop` to report errors, trigger follow-up actions and unlock the GUI. When auto-rotation
 * applies, elongated images become rotation candidates, trimmed to a configured count. Every
 * rotation combination is then placed, and the result with the largest used area is kept, ties
 * going to the smaller final x extent. The fields `pi`, `manErr`, `busy` and `usedPercent` carry
 * results between these steps.
 */
package Gui.Plugins;

import Com.DrumEntry;

import Gui.DisplayRules;
import Gui.GuiMain;
import Gui.JobObject;
import Gui.Par;
import Gui.io.CombineImages;

import Tools.DBox;
import Tools.HotFolderProperty;
import Tools.ProgressInterface;
import Tools.ProgressWork;
import Tools.QSort;

import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

public class AutoP implements ProgressInterface{
	boolean manual;
	public boolean busy;
	boolean debug=false;
	boolean error;
	boolean doAuto;
	public boolean manErr=false;
	GuiMain gui;
	JobObject jobO;
	public double usedPercent; 
	PlaceImages pi=null;
	FDebug fd=null;
	ProgressWork sw;
	DBox bnds;
	DisplayRules dr;
	HotFolderProperty hot;
	boolean atmp;
	double oldfill;
	DrumEntry de;

	/**
	 * Stores the placement settings and looks up the selected drum for this job. `de` may be null,
	 * which `isValid` and `doAutoplacement` check before reading the drum type.
	 */
	public AutoP(
		GuiMain gu, 
		JobObject jobO,
		boolean manual, 
		DBox bnds,
		boolean doAuto,
		HotFolderProperty hot,
		boolean atmp,
		double oldfill
		) {
		this.manual           = manual;
		this.gui              = gu;
		this.bnds             = bnds;
		this.atmp             = atmp;
		this.hot              = hot;
		this.oldfill          = oldfill;
		this.jobO             = jobO;
		this.doAuto           = doAuto;
		manErr                = false;
		de                    = gu.rol.dpp.drm.getSelectedDrum(jobO);
		dr                 = new DisplayRules(gui, gui.evo, gui);
		if (debug) {
			fd = new FDebug(gui);
			gui.pane.add("East", fd);
			gui.getContentPane().add("East", fd);
			gui.pack();
		}
    // `timer` is a fixed local true, so the progress worker is always initialised with the 4000
    // setting.
    boolean timer = true;   
		sw = new ProgressWork(gu, this, gui.evo.glf,1);
    if (timer) {
    	sw.init(true, 4000, 100, gui.evo.blang.getText(592), gui.evo.blang.getText(216), gui.evo.blang.getText(128));
    } else {
      sw.init(false, 0, 100, gui.evo.blang.getText(592), gui.evo.blang.getText(216), gui.evo.blang.getText(128));
    }
		// A failure to start the worker is only printed; construction still completes.
		try {
      sw.startWork();
		} catch (Exception ex) {
			System.out.println("Failed !");
		}				
		System.out.println("AutopP Constructor done()");
	}
	
	private void printJob(JobObject jobO) {
		for (int n=0;n<jobO.NumberOfImages;n++) {
			System.out.println("p.rot="+jobO.p[n].getRotateFlag()+" "+n+" "+jobO.p[n].images);
		}
	}

	
	/**
	 * Scans `qu` from the end for the first image whose longer effective side fits within plate
	 * height / `aRcircRatio` and removes that one entry; if none fits, the last entry is removed.
	 * Example: height 1000, ratio 4 gives limit 250; for `qu` [3,7,9] with longer sides
	 * 300,200,400, image 9 fails, image 7 fits, and the result is [3,9].
	 */
	private int[] eraseFromBottom(JobObject jobO, int[] qu, double aRcircRatio) {
		double circ = jobO.getPlateHeight();
		double limit = circ/aRcircRatio;
		double l,w,h;
		int erase = qu.length-1;
		for (int n=qu.length-1;n>=0;n--) {
			int c = qu[n];
			w = dr.getEffWidth(jobO.p[c], jobO.knifeType);
			h = dr.getEffHeight(jobO.p[c], jobO.knifeType);
			if (w>h) l = w;
			else l = h;
			if (l <= limit) {
				erase = n;
				break;
			}
		}
		int[] res = new int[qu.length-1];
		int cnt = 0;
		for (int n=0;n<qu.length;n++) {
			if (n!=erase) {
				res[cnt++] = qu[n];
			}
		}
		return res;
	}
		
	
	
	/*
	// Decides whether a pattern takes part in the autoplacement;
	// premount mothers and children are excluded on normal drums
	*/
	public boolean isValid(Par p, boolean isPMotherPositioned, JobObject jobO, int no) {
		// Premount drums are marked by bit 64 of the drum type. There an image qualifies only if
		// it has device 5, Kongsberg support exists, no mother is positioned, its reg number is
		// not -999 and its frame is valid. Any exception while reading `p.pto` excludes it.
		boolean use=true, isPrem=false;
		int nr;
		if (de != null) {
			isPrem = ((de.getDrumType() & 64) >0);
		}
		if (isPrem) {
			nr=0;
			try {
				use = p.pto.ppDev==5 && gui.evo.hasKongsberg() && !isPMotherPositioned;
				nr = p.pto.regNumber;
			} catch (Exception ex) {
				use = false;
			}
			use = use & (nr != -999);
			use = use & gui.evo.premountFrameOk(jobO, no);
		} else {
			use = !p.isPreMountChild() && !p.isPreMountMother();
		}
		return use;
	}
		
	
	public boolean useWithAuto2(Par p) {
		// Without bounds every image is placed; with bounds only images not yet positioned are.
		if (bnds==null) return true;
		return !p.isPositioned();
	}
	
	public double doAutoplacement(
    GuiMain gui, 
    JobObject jobO,
    boolean manual,
    DBox bnds
    ) {
    // In standalone mode nothing is placed and 0 is returned.
    if (gui.isPPStandalone()) return 0.0;
    
    gui.setToWait(gui, jobO);                        // Wait icon on
    
   	long millis = new Date().getTime(); 
    gui.evo.log.writeLog("Autoplacement: autoTimeout="+gui.evo.dProp.autoTimeout+" msec jobO.getFillAcross()="+jobO.getFillAcross());
    
    // Builds the `AutoPlacer` mode bitmask from the fill-across and mirror settings.
    int mode=0;
    if (gui.evo.dProp.fillAcross) {
			mode = mode | AutoPlacer.FILLACROSS;
		}		
		if (gui.evo.dProp.ap_xmirr) {
			mode = mode | AutoPlacer.MIRROR_H;
		}		
		// In MDB mode the meaning of ap_ymirr is inverted before it sets MIRROR_V.
		boolean dotop = gui.evo.dProp.ap_ymirr;
		if (gui.evo.def.autoMode.equalsIgnoreCase("MDB"))
			dotop = !dotop;
			
		if (dotop) {
			mode = mode | AutoPlacer.MIRROR_V;		
		}	
		
		double ratio=0;
		int[] ratioArray;
		boolean doAuto=false;
		int cnt=0;
		// These arrays are indexed by image number. `canIndex` marks rotation candidates and
		// `rotIndex` holds the flip chosen for the current run.
		int[] canIndex = new int[jobO.NumberOfImages];
		int[] rotIndex = new int[jobO.NumberOfImages];
		boolean[] useIndex = new boolean[jobO.NumberOfImages];
		boolean[] validIndex = new boolean[jobO.NumberOfImages];
		Vector rIndex = new Vector(); // Auto rotateable
		Vector ratioV = new Vector(); // Aspect ratios * 1000 of the auto rotateable
		boolean[] wasrotIndex = new boolean[jobO.NumberOfImages];
    double eh,ew;
		boolean isPMotherPositioned = jobO.isPMotherPositioned(-1);
		
		for (int n=0;n<jobO.NumberOfImages;n++) {
			validIndex[n] = isValid(jobO.p[n], isPMotherPositioned, jobO, n);
		}
		for (int n=0;n<jobO.NumberOfImages;n++) {
			useIndex[n] = useWithAuto2(jobO.p[n]);
		}
		
		boolean isPrem = false;
		if (de != null) {
			isPrem = ((de.getDrumType() & 64) >0);
		}
		if (isPrem) {
			gui.mtb.model.switchToPremountWF();
		}
			
    // Rotation candidates are chosen only with autoRotate on and a non-premount drum. The ratio is
    // longer side / shorter side, so 300x100 gives 3.0, stored as 3000. A candidate must exceed
    // `rotateLevel` and be visible, used and valid.
    if (gui.evo.def.autoRotate && !isPrem) {
        for (int n=0;n<jobO.NumberOfImages;n++) {
    			canIndex[n]=0; 
    			ew = dr.getEffWidth(jobO.p[n], jobO.knifeType);
    			eh = dr.getEffHeight(jobO.p[n], jobO.knifeType);
    			wasrotIndex[n]=jobO.p[n].getRotateFlag();
    			if (ew > eh) 
    				ratio = ew/eh;
    			else 
    				ratio = eh/ew;
    				
    			if ( ratio > gui.evo.def.rotateLevel 
    			   && ! jobO.p[n].isHidden
    			   && useIndex[n]
    			   && validIndex[n]
    			   ) {
     				rotIndex[n] = 0;
       			rIndex.addElement(new Integer(n));
       			ratioV.addElement(new Integer((int)(ratio*1000.)));
       			cnt++;
       		}	
        }
        doAuto = cnt>0;
    }
        
	    int[] qu = new int[rIndex.size()];
	    ratioArray  = new int[ratioV.size()];
	    for (int n=0;n<rIndex.size();n++) {
		    qu[n] = (Integer)rIndex.elementAt(n);
		    ratioArray[n] = (Integer)ratioV.elementAt(n);
	    }
		// With more candidates than `numberOfAutoRotate`, `QSort` sorts the ratios together with
		// their indices. Entries are then removed one per call until exactly the limit remains.
		if (doAuto && cnt > gui.evo.dProp.numberOfAutoRotate) {
			new QSort().sort(ratioArray, qu);
			int le = qu.length;
			
			while (le > gui.evo.dProp.numberOfAutoRotate) {
				qu = eraseFromBottom(jobO, qu, gui.evo.dProp.aRcircRatio);
				le = qu.length;
			}
		}
	    	
		for (int q=0;q<qu.length;q++) {
			int c =qu[q];
			canIndex[c]=1; 
		}
		// `cnt` now counts only the surviving candidates, so the search below tries 2^cnt
		// combinations.
		cnt = qu.length;
		int num,tmp;
		double percent, diff;
		AutoPlacer ap=null;
		// A template is filled once, by the AutoPlacer below; it leaves no PlaceImages (pi).
		if (doAuto && jobO.template == null) {
			// Try every combination of rotations of the rotateable images
			num = (int)Math.pow(2., cnt);
			
			// The progress timeout grows by 16 per combination on top of `autoTimeout`.
			sw.changeTime(gui.evo.dProp.autoTimeout+num*16);
			
			double pw_step = 100./num;
			boolean bestError = false; // error of the run whose pi is kept
				percent = 0.;
				// Bit k of `q` flips the k-th candidate in image order, after every flag is reset
				// to its original value. With two candidates, q=2 (binary 10) leaves the first
				// unchanged and rotates the second.
				for (int q=0;q<num;q++) {
					tmp = q;
					for (int n=0;n<jobO.NumberOfImages;n++) {
						jobO.p[n].setRotateFlag(wasrotIndex[n]);
						if (canIndex[n]>0) {
							rotIndex[n]= tmp & 1;
							tmp = tmp >> 1;
						} else {
							rotIndex[n]=0;
						}
						if (rotIndex[n]>0) {
							boolean b = jobO.p[n].getRotateFlag();
							b = !b;
							jobO.p[n].setRotateFlag(b);
						}
					}
					gui.dp.getCdiPixels(jobO);
					// Each run gets an equal share of the total timeout.
					long tim = gui.evo.dProp.autoTimeout / num;
				  ap = new AutoPlacer(gui, this, tim, mode, manual, rotIndex,fd, debug, useIndex,validIndex, bnds);
				  
					// The first run becomes the reference. Later areas within 1.0 of it count as
					// equal, so the tie-break on `final_xmax` applies.
					if (pi != null) {
						diff = Math.abs(ap.pi.usedArea - pi.usedArea);
						if (diff < 1.0) {
							ap.pi.usedArea = pi.usedArea;
						}
					} else {
						pi = ap.pi;
						bestError = ap.error;
					}
					// A run wins with a larger used area, or with the same area and a smaller
					// `final_xmax`.
					boolean isBetter = ap.pi.usedArea == pi.usedArea & ap.pi.final_xmax < pi.final_xmax;
					isBetter |= ap.pi.usedArea > pi.usedArea;
					if (isBetter) {
						pi = ap.pi;
						bestError = ap.error;
					}
					percent += pw_step;
				}
			
			// Except in MDB and FFDH modes, the kept placement is placed again and its status
			// stored in the static `PlaceImages.error`.
			if (!gui.evo.def.autoMode.equalsIgnoreCase("MDB") &&
			    !gui.evo.def.autoMode.equalsIgnoreCase("FFDH")) {
				PlaceImages.error = pi.placeImages(pi.place, debug);
			}	
				
			// `ap` is the last run's placer; it is given the kept result's fill percentage and
			// error so the return value and `manErr` reflect that result.
			ap.usedPercent = 100.*pi.usedArea/pi.plateMaxArea;
			ap.error = bestError;
			
		} else {
			// Without rotation candidates, or for a template, one placer runs with the full
			// timeout and no rotation array.
			ap = new AutoPlacer(gui, this, gui.evo.dProp.autoTimeout, mode, manual, null, fd, debug, useIndex, validIndex,bnds);
			pi = ap.pi;
		}
	    millis = new Date().getTime()-millis; 
   	gui.evo.log.writeLog("Autoplacement took "+millis+" msec");
    
    if (pi != null) pi.PFinalize(jobO);
    gui.dp.getCdiPixels(jobO);

		jobO.setEdit(true);
	  gui.dp.mach();
	  gui.toolB.canvas.mach();
  	
	  // `manErr` is set only when placement failed in manual mode; `stop` reads it to show the
	  // error dialog.
	  if (ap.error & ap.manual) {
	  	manErr = true;
       System.out.println("this.manErr="+manErr);
	  } else {
	  	manErr = false;
	  }
	  gui.setToNormal(gui, jobO);                		// Wait icon off
	  ap.busy = false;
    return ap.usedPercent;
	}

	/**
	 * The `doAuto` checked here is the constructor argument, not the local flag of
	 * `doAutoplacement`. The follow-up action gets the hot-folder settings when `hot` is set.
	 */
	public void stop() {
		if (fd!= null) {
			fd.init();
			fd.bt.setEnabled(true);
			gui.getContentPane().remove(fd);
			gui.pack();
		}
		busy = false;
		if (manErr) {
  			String txt[] =new String[3];
  			txt[0] = gui.evo.blang.getMessage(77);
			txt[1] = gui.evo.blang.getMessage(78);
			gui.setGOptionPane(txt, JOptionPane.ERROR_MESSAGE);
		}
		if (jobO.isEnergySelect) {
			CombineImages cd2 = new CombineImages(gui.evo, gui);
			double res[] = cd2.findMinMaxresolution(jobO.p, jobO.NumberOfImages);
			// The plate is reselected only when the maximum resolution over the job's images has
			// changed.
			if (gui.dp.oldMaxRes != res[0]) {
			gui.dp.oldMaxRes = res[0];
			gui.rol.pTPanel.doSelectPlate(jobO.plate_name, jobO);
			}
		}
		double usedPercent = this.usedPercent;
		gui.am.setActualJobObject(jobO);
		if (doAuto) {
			if (hot != null) {	
				gui.am.doActionAfterPlacement(usedPercent, hot, atmp, oldfill);
			} else {
				gui.am.doFinalAction(usedPercent);
			}
		}
		
		gui.autoplace.setEnabled(true);
		gui.autoplace2.setEnabled(true);
		gui.unplace.setEnabled(true);
		gui.lockAllInputs = false;
		gui.setToNormal(gui, jobO);                		// Wait icon off
	}
	
	
  //---ProgressInterface---
  public void doWork() { 
   // Runs on the progress worker: it marks the GUI busy, locks inputs and keeps the fill
   // percentage for `stop`.
   busy = true;
   gui.busyAutoPlace = true;
    gui.lockAllInputs = true;
   usedPercent = doAutoplacement(
    gui, 
    jobO,
    manual ,
    bnds
    );
  }
  /**
   * Clearing `sw` after `stop` turns later second-bar calls into no-ops.
   */
  public void finishWork() {
   busy = false;
   gui.busyAutoPlace = false;
   gui.dp.mach();
   gui.repaint();
   stop();
   sw=null;
  } 
  
  public void doAbort() {
  }
  public void updateWork(int workDone){
  }  
  /**
   * Shows `txt` on the worker's second progress bar while the worker exists.
   */
  public void selectSecondBar(String txt) {
    if (sw != null) sw.setSelectedBar(1,txt); 
  }
  /**
   * Clears the second bar and reselects the first.
   */
  public void resetSecondBar() {
    if (sw != null) {
      sw.resetBar(1); 
      sw.setSelectedBar(0); 
    }
  }
  
	
			
}
