package Gui.Plugins;

import Tools.DPoint;

/**
 * Lays images onto a film rectangle by recursive guillotine splitting. It tries combinations of
 * sort order, forced-rotation depth and split-method depth, and keeps the layout with the largest
 * placed area. On a tie it keeps the one whose right edge (newdv) is smallest.
 */
public class Fitter {

	public final int NOROT = 0;
	public final int MAYROT = 1;
	public final int MUSTROT = 2;

	public final int ROT0 = 3;
	public final int ROT90 = 4;
	public final int ROT180 = 5;
	public final int ROT270 = 6;

	public final int METHOD1 = 0;
	public final int METHOD2 = 1;

	public final int NOOBJFOUND = -1;

	public final int V_DIR = 0;
	public final int H_DIR = 1;
	public final int AV_DIR = 2;
	public final int AH_DIR = 3;

	public final int maxtry = 5000;
	public final int maxnewiter = 5000;
	public final int mintry = 1;
	public final int maxcount = 2000;

	int mdb_debug = 0;

	// members -----------------------------
	MergeObject images[]; //  set of images in presorted order

	int hors[];   // sorted indeces horizontally
	int verts[];  // sorted indeces vertically
	int ahors[];  // sorted indeces horizontally  AREA
	int averts[]; // sorted indeces vertically AREA

	DPoint minImageDimension;
	DPoint film;      // Dimension of the available film
	double space;	  // border around each image
	DPoint v_border;  // outer vertical border to film
	DPoint h_border;  // outer horizontal border to film
	int jobRotate;    // Default rotation of this batch

	int numberOfImages = 0;
	int maxIterations;

	boolean accepted;
	boolean all_merged;
	int filled_percent; /* how good are the images merged ? */
	int minfill; /* what is the min value we want to have */

	double d_space; /* double amount of space around image */
	int nvio; /* number of violations at currently greatest depth */
	int rot_level; /* recursion depth rot */
	int method_level;
	int dir_level;

	double newsum; /* preliminary sum of areas */
	double sum; /* optimum sum of areas */
	double newdv; /* preliminary distance to left */
	double dv; /* optimum distance to left */
	int nobj; /* optimum number of images in layout */

	int newnobj; /* number of images in layout */
	int nor; /* number of images in layout max at ROT_LEVEL 0 */

	int tries; /* number of tried mergings since last good run */

	AutoPlacer ap; // parent placer

	FDebug fd; // Debugging
	boolean debug;

	/** Constructor for the Fitter object */
	public Fitter (AutoPlacer ap, MergeObject[] images, DPoint film, DPoint v_border, DPoint h_border, int minfill, boolean debug) {
		this.debug = debug;
		if (debug) {
			fd = new FDebug(ap.gui);
		}
		this.ap = ap;
		this.images = images;
		this.film = film;
		// numberOfImages must be set before getMinImageDimension runs, because that method loops
		// up to numberOfImages.
		this.numberOfImages = this .maxIterations = images.length;
		this.minImageDimension = getMinImageDimension();
		this.space = 0;
		this.v_border = v_border;
		this.h_border = h_border;
		this.jobRotate = ROT0;
		// d_space is derived from space at this point, so with space 0 it is 0. If space is
		// changed later, d_space has to be recomputed as well.
		this.d_space = 2*space;
		// hors is sorted by width (V_DIR compares x) and verts by height. fitImage reads verts for
		// V_DIR and hors for H_DIR.
		hors = sortByDimension(V_DIR);
		verts = sortByDimension(H_DIR);
		ahors = sortByDimension(AV_DIR);
		averts = sortByDimension(AH_DIR);
		// -1 never equals a recursion depth, so no depth forces rotation until bestfit raises it.
		rot_level = -1;
		dv = 0;
		newdv = 0;
		sum = 0;
		newsum = 0;
		all_merged = false;
		accepted = false;
		tries = 0;
		this.minfill = minfill;
		System.out.println("Fitter() v_border="+v_border+" h_border="+h_border);
	}




	// ------------------------------------------------------

	public void typefl (String s) 
	{
		System.out.println (s);
	}

	// ------------------------------------------------------

	private int[] sortByDimension(int mode)
	{
		int[] res = new int[images.length];
		for (int n = 0; n < res.length; n++){
			res[n] = n;
		}
		quickSort(res,mode,0,res.length-1);
		return res;
	}


	// ------------------------------------------------------

	public int bestfit ()
	{
		int nom = 0, itt, newitt = 0, index;
		boolean brk_flag = false;
		int fillstat = 0;
		if (mdb_debug > 1)
			typefl ("search bestfitting film");

		if (numberOfImages != 1)
		{
			itt = 0;
			newitt = 0;
			dir_level = V_DIR;

			// Levels run from -1 to numberOfImages. A deeper newfill call happens only after an
			// image is placed, so depth never exceeds the image count, and -1 means "no depth".
			int toplevel = numberOfImages + 1;

			// dir_level counts down from AV_DIR (2) to V_DIR (0), so AH_DIR is never tried here.
			dir_level = AV_DIR;
			while (dir_level >= V_DIR)
			{

			  rot_level = -1;
			  // Full search is 3 directions × (n+2) rot levels × (n+2) method levels. For n=10
			  // that is 3*12*12 = 432 fills, unless maxcount or maxnewiter stop it first.
			  while (rot_level < toplevel)
				{
				  method_level = -1;
				  while (method_level < toplevel)
					{
					  fillstat = fill ();
					  if (fillstat == 2)
						{
						  System.out.println ("(2)merge done!");
						  brk_flag = true;
						}
					  else
						{
						  if (fillstat == 1)
							{
							  newitt = 0;
							}
						  else
							{
							  // newitt counts consecutive fills without improvement and is reset
							  // whenever a better layout is accepted.
							  if (newitt++ > maxnewiter)
								{
								  brk_flag = true;
								}
							}
						}

					// Caps the total number of fill passes at about maxcount, whatever the loop
					// levels are.
					if (itt++ > maxcount)
						{
						  brk_flag = true;
						}
					  if (brk_flag)
						break;
					  method_level++;
					}

				  if (brk_flag)
					break;
				  rot_level++;
				}
			  if (brk_flag)
				break;
			  dir_level--;
			}		  //horizontal and vertical

		} 

		else
		{
			// A single image is placed at the inner top-left corner with no fit check against the
			// film.
			filled_percent = 100;
			nor = 1;
			if (mdb_debug > 1)
				typefl ("making # films with prio SINGLE");
			index = 0;
			images[index].position.x = h_border.x;
			images[index].position.y = v_border.y;
			images[index].placedRotated = 0;
			images[index].positioned = true;
		}

		System.out.println ("Bestfit: all loops done ! brk_flag="+brk_flag);
		return (nom);
	}



	// ------------------------------------------------------

	public boolean merge_accept ()
	{
		return true;
	}

	/*
	  try to fill the film with the images as well as possible
	  return 2 if all images are placed and the fill exceeds minfill,
	  1 if a better layout was accepted, 0 otherwise
	  */

	public int fill ()
	{
		int q;

		accepted = false;

		// get outer border
		DPoint top = new DPoint(h_border.x, v_border.y);
		// film is the room inside the borders. Example: film 100x50, h_border (5,3), v_border (2,4)
		// gives top (5,4) and bot (105,54).
		DPoint bot = new DPoint(h_border.x + film.x, v_border.y + film.y);

		newfill (top, bot, 0);

		// Larger placed area wins. With equal area, the layout reaching less far to the right
		// wins.
		if ((newsum > sum)
			|| (newsum == sum && newdv < dv))
		{
			System.out.println ("fill(1) use this:newsum="+newsum+
							   " sum="+sum+
								" newdv="+newdv+
								" dv="+dv);
			if (merge_accept ())
			{
				accepted = true;
				dv = newdv;
				sum = newsum;
				nobj = newnobj;
				// Percentage of the film inside the borders. For example, sum 1200 on 100x50
				// gives 24. It is floored at 2.
				filled_percent = (int) (100.0 * sum / (film.x * film.y));
				if (filled_percent < 2)
					filled_percent = 2;
				nor = nobj;
				if (mdb_debug > 4)
					typefl ("better filled " + filled_percent);
				/* copy the tmp constellation to the images */
				q = 0;
				all_merged = true;
				for (int n = 0; n < numberOfImages; n++){
					if (images[n].tmp_positioned)
					{
						if (tries < maxtry - q)
							tries = maxtry - q;
						images[n].positioned = images[n].tmp_positioned;
						images[n].position.y = images[n].tmp_position.y;
						images[n].position.x = images[n].tmp_position.x;
						images[n].placedRotated = images[n].tmp_placedRotated;
						q--;
						if (q < 0)
							q = 0;
					}
					else
					{
						all_merged = false;
						images[n].positioned = false;
						images[n].placedRotated = NOROT;
					}
				}
			}
		}

		/* clear the tmp arrays */
		for (int n = 0; n < numberOfImages; n++){
			// fitImage skips images with tmp_positioned set. Without this reset, the next pass
			// would treat every image placed this pass as already taken.
			images[n].tmp_positioned = false;
			images[n].tmp_placedRotated = NOROT;
			images[n].tmp_position.x = 0;
			images[n].tmp_position.y = 0;
		}
		// newfill only adds to these values, so they must start at zero for each pass.
		newdv = 0;
		newsum = 0;
		newnobj = 0;

		// minfill must be strictly exceeded, and every image must be placed.
		if (accepted && all_merged && filled_percent > minfill)
			return 2;
		if (accepted)
			return 1;

		return 0;
	}


	/*
	  try to put an image into the given room
	  */
	 /*
	  newsum = das area aller bildliste images
	  nobj = anzahl der erfolgreich eingefüllten i_bildlist
	  top.x,top.y = obere linke ecke des raum
	  bottom.x,bottom.y = untere rechte ecke des raum
	  nivo = rekursionsebene
	  */ 

	public void newfill (DPoint top, DPoint bottom, int nivo)
	{
	    DPoint p1 = new DPoint(0,0);
	    DPoint p2 = new DPoint(0,0);
	    DPoint p3 = new DPoint(0,0);
	    DPoint p4 = new DPoint(0,0);
	    DPoint p5 = new DPoint(0,0);
	    DPoint dim = new DPoint (0,0);
	    int rot,index,dir;

	    // Rotation is forced only at the one depth equal to rot_level. Everywhere else the image
	    // may be placed either way.
	    rot = rot_level == nivo ? MUSTROT : MAYROT;
	    dir = dir_level;
	    DPoint area = new DPoint(bottom.x-top.x,bottom.y-top.y);
		index = fitImage(area,rot,dir);

	    if (index == NOOBJFOUND)
			return;

	    // place the image

	    newnobj++;   // stats
	    // Area counts the image's own dimensions and leaves out spacing, so rotation does not
	    // change it.
	    newsum += images[index].dim.x * images[index].dim.y;
	    images[index].tmp_positioned = true;
		images[index].tmp_position.y = top.y + space;
	    images[index].tmp_position.x  = top.x + space;

	    // fit has already set tmp_placedRotated during fitImage. A rotated image occupies its
	    // dimensions swapped.
	    if (images[index].tmp_placedRotated != 0)
		{
		    dim.y = images[index].dim.x; // placed rotated 90
		    dim.x = images[index].dim.y;
		}
	    else
		{
		    dim.y = images[index].dim.y;
		    dim.x = images[index].dim.x;
		}
	    dim.y += d_space;
	    dim.x += d_space;

	    if (fd != null) {
	    	fd.doUpdate(index, film, h_border, v_border, images, nivo, top, bottom, rot, dir, method_level);
	    }

	    /* Calculate the new subareas */
	    p1.y = top.y + dim.y;
	    // Example: room (0,0)-(100,60) with a 30x20 footprint gives p1 (0,20), p2 (30,0), p3
	    // (30,60), p4 (100,20), p5 (100,60).
	    p1.x = top.x;
	    p2.y = top.y;
	    p2.x = top.x + dim.x;
	    p3.y = bottom.y;
	    p3.x = p2.x;
	    p4.y = p1.y;
	    p4.x = bottom.x;
	    p5.y = bottom.y;
	    p5.x = bottom.x;
	    
		// vertical mark
	    if (p2.x > newdv) {
			newdv = p2.x;
		}

	    // split the remaining room in one of two ways, depending on the method level
	    if (method_level == nivo) {
			// Strip to the right of the image, then the full-width room below it. In the example:
			// (30,0)-(100,20), then (0,20)-(100,60).
			newfill (p2, p4, nivo + 1);
			newfill (p1, p5, nivo + 1);
		}
	    else	    {
			// Room below the image, then the full-height room to its right. In the example:
			// (0,20)-(30,60), then (30,0)-(100,60).
			newfill (p1, p3, nivo + 1);
			newfill (p2, p5, nivo + 1);
		}
	}
	


 // --------------------------------------------------------------------

   /* rot selects the orientation:
	  rot = NOROT, upright only
	  rot = MAYROT, upright, falling back to rotated
	  rot = MUSTROT, rotated only
	  */

	public int fitImage (DPoint box, int rot, int dir)
	{
	    /* try to fit an image into the given area */

	    if (rot == NOROT)
		{
		    // Quick reject using the smallest width and the smallest height over all images. These
		    // may come from different images.
		    if (box.y < minImageDimension.y || box.x < minImageDimension.x)
		    {
			    return (NOOBJFOUND);
			}
		}
	    else
	    	if (rot == MAYROT)
	    	{
	    		if (box.y < minImageDimension.y || box.x < minImageDimension.x)
	    		{
	    			return (fitImage (box, MUSTROT, dir)); // sonst versuchte MUSTROT aufruf
	    		}
	    	}
	    	else
	    		if (rot == MUSTROT)
	    		{
	    			// A rotated image needs the swapped minimums.
	    			if (box.y < minImageDimension.x || box.x < minImageDimension.y)
	    			{
	    				return (NOOBJFOUND); // rot und zuwenig platz
	    			}
	    		}


		// The first unplaced image in the chosen order that fits wins. The order is descending, so
		// the largest candidates are tried first.
		if (dir == V_DIR)
	    {
			for (int i = 0; i < numberOfImages; i++)
			{
				int index = verts[i];
				if (!images[index].tmp_positioned
					&& fit (index, box, rot, images[index].allow_rotate, jobRotate))
				{
					return (index);
				}
			}
			return (NOOBJFOUND);
		}
	    else if (dir == H_DIR)
	    {
			for (int i = 0; i < numberOfImages; i++)
			{
				int index = hors[i];
				if (!images[index].tmp_positioned
					&& fit (index, box, rot, images[index].allow_rotate, jobRotate))
				{
					return (index);
				}
			}
			return (NOOBJFOUND);
		}
	    else if (dir == AV_DIR)
	    {
			for (int i = 0; i < numberOfImages; i++)
			{
				int index = averts[i];
				if (!images[index].tmp_positioned
					&& fit (index, box, rot, images[index].allow_rotate, jobRotate))
				{
					return (index);
				}
			}
			return (NOOBJFOUND);
		}
	    else
	    {
			for (int i = 0; i < numberOfImages; i++)
			{
				int index = ahors[i];
				if (!images[index].tmp_positioned
					&& fit (index, box, rot, images[index].allow_rotate, jobRotate))
				{
					return (index);
				}
			}
			return (NOOBJFOUND);
		}
	}

  // --------------------------------------------------------------------

	public boolean fit (int index, DPoint box, int rot, int mrot, int jrot) 
	{
	    // try to fit the image into the given box
	    if (jrot == ROT0)
		jrot = NOROT;
	    else if (jrot == ROT90)
		jrot = MUSTROT;
	    else if (jrot == ROT180)
		jrot = NOROT;
	    else if (jrot == ROT270)
		jrot = MUSTROT;
	    // The job rotation has been reduced to NOROT (ROT0/ROT180) or MUSTROT (ROT90/ROT270). An
	    // image's own allow_rotate setting that conflicts with it, or with the requested rot,
	    // rejects the image.
	    if (mrot == MUSTROT)
		{
		    if (jrot == NOROT || rot == NOROT)
			    return (false);
		    else
			{
			    rot = MUSTROT;
			}
		}
	    else if (mrot == NOROT)
		{
		    if (jrot == MUSTROT || rot == MUSTROT)
			    return (false);
		    else
			{
			    rot = NOROT;
			}
		}
	    else if (rot == MUSTROT)
		{
		    if (jrot == NOROT)
			return (false);
		    else
			{
			    rot = MUSTROT;
			}
		}
	    else if (rot == NOROT)
		{
		    if (jrot == MUSTROT)
			return (false);
		    else
			rot = NOROT;
		}
	    else
		{
		    // When neither the image nor the caller fixes orientation, the job's orientation is
		    // used.
		    rot = jrot;
		}

	    // image dimension including space
	    DPoint imageDim = new DPoint(images[index].dim.x + d_space , images[index].dim.y + d_space);

	    if (rot == NOROT)
		{
			// imageDim already includes d_space, so the room needed per axis is dim + 2*d_space.
			// For example, with space 1, a 30x20 image needs 34x24.
			if (imageDim.x + d_space <= box.x && imageDim.y + d_space <= box.y)
			{
				// newfill reads this field to size the footprint, so it must be set before
				// returning true.
				images[index].tmp_placedRotated = NOROT;
				return (true);
			}
		}
	    else if (rot == MAYROT)
		{
			if (fit (index, box, rot, NOROT, jrot) || fit (index, box, rot, MUSTROT, jrot))
			{
				return (true);
			}
		}
	    else if (rot == MUSTROT)
		{     
			// Rotated placement compares the image's height with the box width, and its width with
			// the box height.
			if (imageDim.y + d_space <= box.x && imageDim.x + d_space <= box.y)
			{
				images[index].tmp_placedRotated = MUSTROT;
				return (true);
			}
		}
	    return (false);
	}



      

  // --------------------------------------------------------------------
    //	get the min X,Y values of all images

    public DPoint getMinImageDimension () 
    {
		// 100000 is the starting upper bound. With no images, it is returned unchanged.
		DPoint res = new DPoint(100000, 100000);

		for (int n = 0; n < numberOfImages; n++)
		{
			if (images[n].dim.x < res.x)
				res.x = images[n].dim.x;
			if (images[n].dim.y < res.y)
				res.y = images[n].dim.y;
		}

		return (res);
    }

	// --------------------------------------------------------------------
  	//	sort images dimension in descending order

	public void quickSort(int[] indirect, int mode, int lo0, int hi0)
	{
	    int lo = lo0;
	    int hi = hi0;
		// Sorts only the index array, in descending order by comp. The images array is not
		// reordered.
		if ( hi0 > lo0) {
	     /* Arbitrarily establishing partition element as the midpoint of
	      the array.
	    	*/
	    DPoint mid = images[indirect[ ( lo0 + hi0 ) / 2]].dim;
	     DPoint dim;
	    // loop through the array until indices cross
	    while (lo <= hi) {
   			/* find the first element that is greater than or equal to
			the partition element starting from the left Index.
			*/
	   		dim = images[indirect[lo]].dim;
	        // The lo < hi0 and hi > lo0 bounds keep the scans inside the subrange when many
	        // elements compare equal.
	        while((lo < hi0) && (comp(mode, dim,mid) > 0.0 )) {
	        	++lo;
				dim = images[indirect[lo]].dim;
			}
			/* find an element that is smaller than or equal to
	     the partition element starting from the right Index.
	     This is possible because the partion is arbitrary. */
	    	dim = images[indirect[hi]].dim;
	     	while((hi > lo0) && (comp(mode, dim,mid)  < 0  )) {
	        	--hi;
				dim = images[indirect[hi]].dim;
			}

			/* if the indices have not crossed, swap */
	     	if( lo <= hi ) {
	        	swap(indirect,lo, hi);
	        	++lo;
	        	--hi;
	     	}
	    }
	    /* If the right index has not reached the left side of array
	       *must now sort the left partition.
	       */
	    if( lo0 < hi )
	     	quickSort( indirect, mode, lo0, hi );
	    	/* If the left index has not reached the right side of array
	       * must now sort the right partition.
	       */
	    if( lo < hi0 )
	     	quickSort( indirect, mode, lo, hi0 );
	    }

	} 

	/**
	 * Returns a positive value when dim sorts before mid. V_DIR and AV_DIR use width, H_DIR and
	 * AH_DIR use height.
	 */
	private double comp(int mode, DPoint dim, DPoint mid) {
		double c1,c2;
		if ((mode == V_DIR) || (mode == AV_DIR)) {
			c1 = dim.x;
			c2 = mid.x;
		} else {
			c1 = dim.y;
			c2 = mid.y;
		}
		// AV_DIR and AH_DIR compare area first and fall back to width or height only when the
		// areas are equal.
		if (mode > H_DIR) {
			double a1 = dim.x * dim.y;
			double a2 = mid.x * mid.y;
			if (a1 > a2) return 1;
			if (a1 < a2) return -1;
		}
		return c1-c2;
	}

	private void swap(int[] a, int i, int j) {
		   int T;
		   T = a[i];
		   a[i] = a[j];
		   a[j] = T;
	}



} /********* end class Fitter ***************************************/
