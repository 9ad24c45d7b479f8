/*
 * Packs rectangular images onto the usable area of a plate. The constructor derives that area from
 * a bounds array, keeps only valid images that fit it and orders their indices in quelle.
 * placeImages places each unlocked image, in a given order, at the leftmost spot that slideLeftUp
 * reaches, using slideLeft and checkForFit. It keeps in place and bestrot the pass that covers the
 * most area, or the smallest right edge when the areas are equal. PFinalize mirrors the stored
 * positions if asked and writes them into the job, swapping the axes in fill-across mode.
 */
package Gui.Plugins;

import Gui.DispMethods;
import Gui.DisplayRules;
import Gui.EnvironmentObject;
import Gui.JobObject;
import Gui.io.UpdateInterface;

import Tools.DBox;
import Tools.DPoint;
import Tools.QSort;

public class PlaceImages {
	int depth = 0;
	int dep;
	/**
	 * Sentinel x value that means no position has been found yet.
	 */
	double POSMAX = 1e9;
	/**
	 * quelle holds the usable image indices in area order, place holds the best order found so
	 * far, and bestrot holds the rotation flags of that best result.
	 */
	int[] quelle;
	int[] place;
	int[] bestrot;
	/**
	 * ymax is the top limit of the usable area, p_yoff + p_ymax.
	 */
	double xmin, ymax;
	/**
	 * Usable width and height: the plate extent minus the offset and the end border.
	 */
	double p_xmax, p_ymax;
	double plate_ymax;
	double p_xoff, p_yoff, p_roff;
	double xe_border, ye_border;
	/**
	 * Static, so it is shared by all instances; the constructor sets it true when at least one
	 * image is usable.
	 */
	public static boolean error;
	MergeObject imgs[];
	double plateMaxArea;
	/**
	 * usedArea and final_xmax describe the best pass over all placeImages calls; final_xmax starts
	 * high so that any real extent beats it.
	 */
	double usedArea = 0;
	JobObject jobO;
	boolean debug, placeMode, xmirr, ymirr;
	FDebug fd;
	double final_xmax = 1000000;
	DisplayRules dr;
	EnvironmentObject evo;
	UpdateInterface ui;

	/**
	 * bounds holds the x offset, y offset, x border, y border, plate x extent and plate y extent:
	 * {10, 10, 5, 5, 1000, 800} gives a usable area of 985 by 785.
	 */
	public PlaceImages(
		UpdateInterface ui,
		EnvironmentObject evo,
		JobObject jobO,
		double[] bounds,
		MergeObject im[],
		int mode,
		boolean debug,
		FDebug fd) {

		this.ui = ui;
		this.dr = new DisplayRules(null, evo, ui);
		this.fd = fd;
		this.jobO = jobO;
		this.debug = debug;
		// mode bits: 1 = vertical placement, 4 = mirror x, 8 = mirror y
		this.placeMode = (mode & AutoPlacer.FILLACROSS) > 0;
		this.xmirr = (mode & AutoPlacer.MIRROR_H) > 0;
		this.ymirr = (mode & AutoPlacer.MIRROR_V) > 0;
		int max = 0;
		this.p_xoff = bounds[0];
		this.p_yoff = bounds[1];
		this.p_roff = bounds[3];
		this.xe_border = bounds[2];
		this.ye_border = bounds[3];
		this.p_xmax = bounds[4] - this.p_xoff - bounds[2];
		this.p_ymax = bounds[5] - this.p_yoff - bounds[3];
		this.plate_ymax = bounds[5];
		this.imgs = im;
		int no = this.imgs.length;
		// p_xmax and p_ymax must already be set here, because useImage compares each image against
		// them.
		for (int i = 0; i < no; i++) {
			if (this.useImage(this.imgs[i])) {
				max++;
			}
		}
		xmin = 10 * p_xmax;
		ymax = p_yoff + p_ymax;
		this.plateMaxArea = this.p_xmax * this.p_ymax;
		quelle = new int[max];
		bestrot = new int[jobO.NumberOfImages];
		place = new int[max];
		int ind = 0;
		int[] area = new int[max];
		for (int i = 0; i < no; i++) {
			if (this.useImage(this.imgs[i])) {
				quelle[ind] = i;
				// Area in hundreds of square units, rounded: 30 by 45 gives 13.5, which is stored
				// as 14.
				area[ind] = (int) (this.imgs[i].dim.x * this.imgs[i].dim.y / 100.0 + 0.5);
				place[ind++] = i;
			}
		}
		// After QSort, the loop reverses quelle end for end; with five entries it swaps 0 with 4
		// and 1 with 3 and leaves 2 in place.
		new QSort().sort(area, quelle);
		int half = max / 2;
		for (int n = 0; n < half; n++) {
			int tmp = quelle[n];
			quelle[n] = quelle[max - 1 - n];
			quelle[max - 1 - n] = tmp;
		}
		error = ind > 0;
	}

	/**
	 * Rejects invalid images and any image wider or taller than the usable area.
	 */
	private boolean useImage(MergeObject x) {
		boolean tooLarge = x.dim.x > p_xmax | x.dim.y > p_ymax | !x.valid;
		return !tooLarge;
	}

	/**
	 * Mirroring changes the imgs positions in place, so a second call mirrors them back. Grouped
	 * images that are not masters only get their rotate flag. imgs and jobO.p are matched by the
	 * same index i.
	 */
	public JobObject PFinalize(JobObject jobO) {
		DBox u_area = new DBox(p_xoff, p_yoff, this.p_xmax, this.p_ymax);
		double xMirr_line = u_area.x + u_area.w / 2;
		double yMirr_line = u_area.y + u_area.h / 2;
		for (int i = 0; i < jobO.NumberOfImages; i++) {
			if (!imgs[i].locked) {
				if (jobO.p[i].isMaster || jobO.p[i].group < 0) {
					jobO.p[i].setPositioned(this.imgs[i].positioned);
					if (this.xmirr) {
						// Reflects about the vertical centre line: with an area of 0..100, an
						// image at x 10 that is 20 wide moves to x 70 and covers 70..90.
						imgs[i].position.x += 2 * (xMirr_line - imgs[i].position.x) - imgs[i].dim.x;
					}
					if (this.ymirr) {
						// Same reflection about the horizontal centre line: y becomes 2 * line - y
						// - height.
						imgs[i].position.y -= 2 * (imgs[i].position.y - yMirr_line) + imgs[i].dim.y;
					}
				}
				if (!placeMode) {
					if (jobO.p[i].isMaster) {
						jobO.p[i].group_on_plate_y = this.imgs[i].position.y;
						jobO.p[i].group_on_plate_x = this.imgs[i].position.x;
						DispMethods dm = new DispMethods(null);
						dm.setMasterPosition(jobO, i);
					} else if (jobO.p[i].group < 0) {
						dr.setRealXPos(jobO.p[i], jobO.knifeType, this.imgs[i].position.x);
						dr.setRealYPos(jobO.p[i], jobO.knifeType, this.imgs[i].position.y);
						jobO.p[i].xlength = this.imgs[i].dim.x;
						jobO.p[i].ylength = this.imgs[i].dim.y;
					}
				} else {
					// The fill-across placement ran in a swapped frame: the placed x becomes the
					// plate y, the plate x is measured from the far y edge of the plate to the
					// image's top, and the lengths are exchanged.
					if (jobO.p[i].isMaster) {
						jobO.p[i].group_on_plate_y = this.imgs[i].position.x;
						double tmp = this.imgs[i].position.y + this.imgs[i].dim.y;
						jobO.p[i].group_on_plate_x = plate_ymax - tmp;
						DispMethods dm = new DispMethods(null);
						jobO = dm.setMasterPosition(jobO, i);
					} else if (jobO.p[i].group < 0) {
						dr.setRealYPos(jobO.p[i], jobO.knifeType, this.imgs[i].position.x);
						double tmp = this.imgs[i].position.y + this.imgs[i].dim.y;
						dr.setRealXPos(jobO.p[i], jobO.knifeType, plate_ymax - tmp);
						jobO.p[i].xlength = this.imgs[i].dim.y;
						jobO.p[i].ylength = this.imgs[i].dim.x;
					}
				}
				jobO.p[i].setRotateFlag(this.bestrot[i] > 0);
			}
		}
		return jobO;
	}
	
	

	/**
	 * Returns true when any unlocked image found no spot. Locked images keep their position but
	 * add their area. source must not be longer than place.
	 */
	public boolean placeImages(int[] source, boolean mode) {
		APObject apo = new APObject();
		double y_pos = this.p_yoff;
		double x_pos = this.p_xoff;
		boolean allpos = true;
		apo.final_y = y_pos;
		double place_xmax = 0;
		double used = 0;
		int n;
		// reset images
		for (n = 0; n < source.length; n++) {
			if (!this.imgs[source[n]].locked) {
				this.imgs[source[n]].positioned = false;
			}
		}
		for (n = 0; n < source.length; n++) {
			if (!this.imgs[source[n]].locked) {
				y_pos = this.p_yoff;
				x_pos = this.p_xoff + (p_xmax - this.imgs[source[n]].dim.x);
				this.depth = 0;
				// Resets the best x to the sentinel so that slideLeftUp records the leftmost
				// fitting spot for this image.
				apo.final_x = POSMAX;
				apo = this.slideLeftUp(source, n, x_pos, y_pos, apo);
				if (apo.final_x < POSMAX) {
					x_pos = apo.final_x;
					y_pos = apo.final_y;
					this.imgs[source[n]].position.y = y_pos;
					this.imgs[source[n]].position.x = x_pos;
					this.imgs[source[n]].positioned = true;
					used += this.imgs[source[n]].dim.y * this.imgs[source[n]].dim.x;
					// place_xmax tracks the rightmost edge of all the images placed in this pass.
					double dtmp = apo.final_x + this.imgs[source[n]].dim.x;
					if (dtmp > place_xmax) {
						place_xmax = dtmp;
					}
					if (mode && this.fd != null) {
						DPoint film = new DPoint(this.p_xmax, this.p_ymax);
						this.fd.doUpdate(source[n], film, new DPoint(this.p_xoff, this.xe_border), new DPoint(this.p_yoff, this.ye_border), this.imgs, this.dep);
					}
				} else {
					this.imgs[source[n]].positioned = false;
					allpos = false;
				}
			} else {
				used += this.imgs[source[n]].dim.y * this.imgs[source[n]].dim.x;
			}
		}
		// Areas within 1 of each other count as equal: a stored 5000.4 and a new 5000 set usedArea
		// to 5000, and then the smaller right edge decides.
		double diff = Math.abs(usedArea - used);
		if (diff < 1) {
			usedArea = used;
		}
		boolean isBetter = used == usedArea & place_xmax < final_xmax;
		isBetter |= used > usedArea;
		if (isBetter) {
			usedArea = used;
			final_xmax = place_xmax;
			for (n = 0; n < source.length; n++) {
				place[n] = source[n];
			}
			for (n = 0; n < this.place.length; n++) {
				int inde = this.place[n];
				// bestrot is indexed by the image's own index and copies the job's current rotate
				// flag.
				this.bestrot[this.imgs[inde].index] = this.jobO.p[this.imgs[inde].index].getRotateFlag() ? 1 : 0;
			}
		}
		return !allpos;
	}

	/**
	 * At each height, slideLeft finds the rightmost image that blocks the band, and x goes just
	 * right of it, or to p_xoff. A full fit left of the best so far is recorded, and the search
	 * then climbs to the blocker's top. Example: for a 30-high image next to an image at x 0..50,
	 * y 0..40, the spot (50,0) fits first, then at y 40 nothing blocks, so (0,40) wins.
	 */
	public APObject slideLeftUp(int[] source, int n, double x, double y, APObject apo) {
		this.dep++;
		double ye_pos = y + this.imgs[source[n]].dim.y;
		// Stops once the image would end above ymax; pmode 1 reports that case.
		if (ye_pos > this.ymax) {
			this.dep--;
			apo.pmode = 1;
			return apo;
		}
		int z = this.slideLeft(source, n, y, ye_pos);
		if (z == -1) {
			x = this.p_xoff;
		} else {
			x = this.imgs[source[z]].position.x + this.imgs[source[z]].dim.x;
		}
		apo.pmode = this.checkForFit(x, y, this.ymax, source, n);
		if (apo.pmode < 2) {
			// check for better x position
			if (apo.pmode == 0) {
				if (x < apo.final_x) {
					apo.final_x = x;
					apo.final_y = y;
				}
			}
			// if x incremented then move up the nearest image
			if (z != -1) {
				// The blocker overlaps the band, so for images of positive height its top lies
				// above y and each step raises y until the ymax check stops the recursion.
				y = this.imgs[source[z]].position.y + this.imgs[source[z]].dim.y;
				apo = this.slideLeftUp(source, n, x, y, apo);
			}
		}
		this.dep--;
		return apo;
	}

	/**
	 * Returns the position in source of the placed earlier image with the rightmost edge that
	 * overlaps the band y..ye_pos, or -1 when there is none.
	 */
	private int slideLeft(int[] source, int n, double y, double ye_pos) {
		// Get the nearest positioned image and it's x pos
		double max_xpos = this.p_xoff;
		double x = max_xpos;
		int neighbour = -1;
		for (int i = 0; i < n; i++) {
			if (this.imgs[source[i]].positioned) {
				double y_i_a = this.imgs[source[i]].position.y;
				double y_i_e = this.imgs[source[i]].position.y + this.imgs[source[i]].dim.y;
				// Edges that only touch do not count as overlap, which lets an image sit directly
				// on top of another.
				if (y_i_e < ye_pos && y_i_e > y || y_i_a >= y && y_i_a < ye_pos || y >= y_i_a && y < y_i_e) {
					x = this.imgs[source[i]].position.x + this.imgs[source[i]].dim.x;
					if (x > max_xpos) {
						max_xpos = x;
						neighbour = i;
					}
				}
			}
		}
		return neighbour;
	}

	/**
	 * Counts the limits exceeded, one for ending above ymax and one for ending right of the usable
	 * area, so 0 means the image fits.
	 */
	private int checkForFit(double x, double y, double ymax, int[] source, int n) {
		int res = 0;
		double ye_pos = y + this.imgs[source[n]].dim.y;
		if (ye_pos > ymax) {
			res++;
		}
		double xmax = x + this.imgs[source[n]].dim.x;
		if (xmax > p_xoff + p_xmax) {
			res++;
		}
		return res;
	}

	public void printDebug() {
		System.out.println("PlaceImages usedArea=" + this.usedArea + " final_xmax=" + this.final_xmax);
		for (int i = 0; i < imgs.length; i++) {
			System.out.println("this.imgs[" + i + "]=" + this.imgs[i] + " p.rot=" + this.jobO.p[this.imgs[i].index].getRotateFlag());
		}
		System.out.println("usedArea=" + this.usedArea + " final_xmax=" + this.final_xmax + " --------------");
	}

	/**
	 * Carries the best x and y found so far, and the last fit result, between recursive
	 * slideLeftUp calls.
	 */
	class APObject {
		double final_x, final_y;
		int pmode;
	}
}
