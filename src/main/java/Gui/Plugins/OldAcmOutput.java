/*
 * Converts the images, drill marks, texts and barcodes of a job into a plain-text control file of
 * pen moves for a line plotter or cutter. Callers first pass each image to addObject. It converts
 * millimetre positions into integer increments relative to zx/zy, applies the kong_mirrorX,
 * kong_mirrorY and kong_rotate flags, and appends PlotObject, drill, text and barcode entries to a
 * Vector. doIt then writes the header and sorts that Vector into a LineObjects holder through
 * generateLines, which turns each image rectangle into cut paths with gaps. It filters the lines
 * and has paintIntoAcmFile print everything as one command per line. addObject sets
 * ignoreStaggeredCut and bevelKnife, which the later doIt pass reads, so addObject has to run
 * first.
 */
package Gui.Plugins;

import Gui.EnvironmentObject;
import Gui.FreeHandTools;
import Gui.JobObject;
import Gui.Par;
import Gui.io.UpdateInterface;

import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;
import Tools.EpsFont;
import Tools.IBox;
import Tools.Line;
import Tools.Utils;

import barbecue.AbstractVector;
import barbecue.MyBarcode;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

public class OldAcmOutput 
{
    /**
     * Command tokens for the output lines. drawOneLine joins X, Y and PENDOWN or PENUP into lines
     * such as "X150Y200D1", and text and pen selection use PEN, ROTATE, HEIGHT and TEXT in the
     * same way.
     */
    final String COMMENT = "%%C ";
    final String MESSAGE = "%%M ";
    final String INCREMENT = "%INCM";
    final String INCREMENTI = "%INCI";
    final String ABSOLUTE = "M37";
    final String LINE = "G1";
    final String X = "X";
    final String Y = "Y";
    final String I = "I";
    final String J = "J";
    final String PENDOWN = "D1";
    final String PENUP = "D2";
    final String DRILL = "D3";
    final String END = "M0";
    final String PEN = "P";
    final String ROTATE = "R";
    final String HEIGHT = "H";
    final static String TEXT = "T";
    final String GO = "G1";
    final String ARC = "G2";
    final String ARCN = "G3";
    final String LINENUMBER = "N";
    final String STATE = "D";
    final String LINESTYLE = "G";
    final String MAKRO = "M";
    final String MAT= "%MAT";

    /**
     * Passed to EnvironmentObject.getPrintWriter when the output file is opened.
     */
    boolean utf=false; // no unicode
    /**
     * When true and the knife type is not above 0, cutAnImageBox uses the side-by-side box
     * routines, which can place gaps near the safe frame. Otherwise it uses the routines that
     * follow a fixed cw or ccw direction.
     */
    private boolean doDirOpt=true;
    /**
     * Set by addObject from evo.dProp.cutSeamlessFile. When true, generateLines cuts a plain
     * rectangle even for objects that carry staggered-cut tools.
     */
    private boolean ignoreStaggeredCut=false;
    /**
     * Distance kept between horizontal text and the top or bottom edge of the box in
     * getTextObject, in the same units as the box.
     */
    public  double borderGap=1.0;
    boolean debug=false;
    /**
     * Also gates the %HDR RDB* header lines and the full box paths. When it is false, a negative
     * imageNr is cut as a single bottom line.
     */
    boolean useRDBll=true; // true= full frame is drawn, false: only image without frame

    /**
     * Sentinel imageNr values. generateLines uses them to route PlotObjects: drill holes go to the
     * drill list, and the two line kinds are copied as a single anchored stroke instead of a box.
     */
    public final int DRILLOBJECT=-10;
    final public static int PLOTLINEOBJECT=-20;
    final public static int REGLINEOBJECT=-30;
    /**
     * Origin subtracted from every millimetre position before it is converted to increments, in
     * addObject, getBarcodeText, getTextObject and the registration and bag helpers. The
     * constructor does not set them, so callers must set these public fields before addObject.
     */
    public double zx,zy;
 
    /**
     * doIt replaces this array with its own argument. The header prints element 0 as kb_start.
     */
    public DPoint zero[]=null;
    /**
     * offsetV is the array that feeds the %HDR RDB* lines. offsetVector is not written by the
     * methods here.
     */
    public DPoint offsetVector[]=null;
    public DPoint offsetV[];
    /**
     * Size of one output increment in the units of the positions. A length L becomes getIncs(L,
     * inc), and the code treats a fakeLength of 1.0 as 1 mm. doIt uses this field, while addObject
     * takes its own inc argument.
     */
    double inc;
    /**
     * Set by doIt to a copy of corner. The chamfer routines use the integer diag point derived
     * from it.
     */
    DPoint diagonal=null;
    DPoint corner;
    EnvironmentObject evo;
    UpdateInterface ui;
    /**
     * Maximum distance, in increments, between line ends that DoubleCutFilter treats as connected
     * in doIt.
     */
    int tolerance; // tolerance to connect 2 lines
    /**
     * True when the knife type is above 0. addObject sets it for the merged-text margins, and doIt
     * sets it again for the current job.
     */
    boolean bevelKnife;

    /**
     * Stores the environment, the origin and offset vectors, the optional chamfer corner (null
     * means square corners), the increment and the join tolerance. It opens no file; doIt does
     * that.
     */
    public OldAcmOutput(EnvironmentObject evo,UpdateInterface ui,DPoint[] zero,DPoint[] offsetV,
                DPoint corner,double inc,int tolerance,boolean debug) 
    {
        this.evo=evo;
        this.zero=zero;
        this.offsetV=offsetV;
        this.inc=inc;
        this.corner=corner;
        this.tolerance=tolerance;
        this.corner=corner;
        this.debug=debug;
        this.ui=ui;
    }

    /**
     * @return false if error 
     */
    public boolean doIt(JobObject jobO,DBox bounds,Vector coord,String pathfile,boolean premountChildren,
            boolean ccw,boolean doFilter,boolean mirr, DPoint[] zero)
    {
        // The zero array passed here replaces the one given to the constructor, so the header
        // always shows the origin of this call.
        this.zero=zero; // needed for Kongsberg mirror Etc
        
        // Swaps width and height in the caller's DBox itself, so the caller sees the rotated
        // bounds after the call.
        if(evo.def.kong_rotate) // rotated copy ?
        {
            double tmp=bounds.w;
            bounds.w=bounds.h;
            bounds.h=tmp;
        }
        
        if(coord==null)
        {
            System.out.println("writePositionControlFile error initialising the plot file!");
            return false;
        }
        
        // diag is corner converted to increments with rounding. For example, corner (2.0, 1.5)
        // with inc 0.01 gives (200, 150). When it is null, every image is cut with square corners.
        File fdes=new File(pathfile);
        Point diag=null;
        if(corner!=null)
        {
            diag=new Point((int)(corner.x/inc+0.5),(int)(corner.y/inc+0.5));
            diagonal=new DPoint(corner.x,corner.y);
        }
        
        boolean filterLines=false;
        
        try
        {
            // Output order is fixed: the header first, then all generated lines, then PENUP and
            // END from paintIntoAcmFile. Any exception in this block, including a pen number
            // outside the pen array, prints the stack trace and returns false.
            PrintWriter prs = EnvironmentObject.getPrintWriter(fdes,utf);
            
            printAcmHeadder(prs,evo.gsp.sVersionCode,jobO,offsetV,inc,premountChildren,zero[0]);
            // DoubleCutFilter.filterForGaps is applied to every job, with the same tolerance as
            // the optional filterLines pass.
            LineObjects los=generateLines(coord,jobO,diag,bounds,inc,ccw);
            DoubleCutFilter dcf=new DoubleCutFilter();
            los.lines=dcf.filterForGaps(los.lines,tolerance);
            // The non-short-circuit & evaluates both flags. Line merging runs only when the global
            // xlOptimize setting and the caller's doFilter are both true, and the bevel-knife
            // check below can still turn it off.
            filterLines=(evo.def.xlOptimize) & doFilter;
            bevelKnife=(jobO.knifeType>0);
            // no line filtering for a bevel knife unless mirrored
            if(!mirr && bevelKnife) 
                filterLines=false;
            
            if(filterLines)
            {
                los.lines=dcf.filterLines(los.lines,tolerance);
            }
            
            // Collects the barcode objects into a local Vector when debug is on. The output file
            // is the same with or without it.
            if(debug)
            {
                BarcodePlotObject bpo=null;
                Vector blines=new Vector();
                for(int z=0;z<los.bo.size();z++)
                {
                    bpo=(BarcodePlotObject)los.bo.elementAt(z);
                    blines.addElement(bpo);
                }
            }
            
            // Writes the body in this order: text, vector text, barcodes, corner correction marks,
            // drills, then cut lines grouped by pen.
            paintIntoAcmFile(prs,los,inc);
            prs.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }
            
    /**
     * Rounds half away from zero, so the sign does not bias the result. For example, 1.234 with
     * inc 0.01 is 123.4, plus 0.5 gives 123.9, which truncates to 123. And -1.236 is -123.6, minus
     * 0.5 gives -124.1, which truncates to -124.
     */
    public int getIncs(double in,double inc)
    {
        double tmp=in/inc;
        if(tmp>=0.00)
            tmp+=0.5;
        else
            tmp-=0.5;
        
        return (int)tmp;
    }

    /**
     * First pass: puts every entry of coord into its LineObjects list by type. Second pass: turns
     * each remaining image PlotObject into cut lines, either a staggered cut converted from its
     * tool, plus corner marks, or a rectangular box path from cutAnImageBox. The index z of the
     * image within the lo list becomes objectNr on the generated lines.
     */
    private LineObjects generateLines(Vector coord, JobObject jobO, Point diag,DBox bounds,double inc,boolean ccw) 
    {
        LineObjects los=new LineObjects();
        TextPlotObject tpo=null;
        BarcodePlotObject bpo=null;
        TextVectorPlotObject tvpo=null;
        Line l;
        // textChannel keeps the pen of the last text, vector-text or barcode object seen.
        // paintIntoAcmFile selects that single pen for every text group.
        los.textChannel=0;
        
        for(int z=0;z<coord.size();z++)
        {
             Object o = coord.elementAt(z);
             // The text, barcode and vector-text types are tested before the generic PlotObject
             // branch. If they are also PlotObjects, this order keeps them in their own lists.
             // Text and vector text with a negative pen are skipped, while barcodes are kept
             // whatever their pen.
             if(o instanceof TextPlotObject)
             {
                tpo=(TextPlotObject)coord.elementAt(z);
                los.textChannel=tpo.pen;
                if(los.textChannel>=0)
                    los.to.addElement(tpo);
             }
             else if(o instanceof BarcodePlotObject)
             {
                bpo=(BarcodePlotObject)coord.elementAt(z);
                los.textChannel=bpo.pen;
                los.bo.addElement(bpo);
             }
             else if(o instanceof TextVectorPlotObject)
             {
                tvpo=(TextVectorPlotObject)coord.elementAt(z);
                los.textChannel=tvpo.pen;
                if(los.textChannel>=0)
                    los.vto.addElement(coord.elementAt(z));
             }
             
             else if(o instanceof PlotObject) 
             {
                PlotObject plo=(PlotObject)coord.elementAt(z);
                // Drill objects keep their centre point and are emitted later as drill commands,
                // not as lines.
                if(plo.imageNr==DRILLOBJECT)
                 {
                     los.drills.addElement(plo);
                 }
                else if(plo.imageNr==PLOTLINEOBJECT)
                { // line in bounds, no marker;
                        // Plot lines and registration lines become an anchor at botLeft followed
                        // by one stroke of width by height from that point.
                        l=new Line(plo.botLeft,plo.pen);
                        los.lines.addElement(l);
                        l=new Line(plo.botLeft,plo.width,plo.height,0,plo.pen);
                        los.lines.addElement(l);
                }
                else if(plo.imageNr==REGLINEOBJECT)
                {
                    // micro cross in bounds
                        l=new Line(plo.botLeft,plo.pen);
                        los.lines.addElement(l);
                        l=new Line(plo.botLeft,plo.width,plo.height,0,plo.pen);
                        los.lines.addElement(l);
                }
                else
                {
                    los.lo.addElement(plo);
                }
             }
        }

        // print plotobjects now
        int pen = evo.IMAGEBOUNDS;
        // Every object left in lo is an image that gets an outline.
        PlotObject plo;
        for(int z=0;z<los.lo.size();z++)
        {
            plo=(PlotObject)los.lo.elementAt(z);
            // An object gets a staggered cut only if its acmObject has at least one tool entry and
            // ignoreStaggeredCut is false.
            if(hasStaggeredCut(plo) && !ignoreStaggeredCut)
            {
                pen = EnvironmentObject.STAGGEREDCUT;
                VDToAcm vdm = new VDToAcm();
                boolean singleACMfiles=false;
                int font=0;
                vdm.init(evo,font,null,null,singleACMfiles,evo.dProp.xlIncrement,true,false,debug);
                // VDToAcm turns the tool geometry of the object into raw Lines with the
                // STAGGEREDCUT pen. Each line is then moved by botLeft plus the frame, both in
                // increments.
                Vector rawLines=vdm.writeForStaggeredWF(plo.acmObject,pen);

                // bnds, cutType and safeFrame are computed for doStandartLine, which uses only the
                // shift to place each raw line.
                IBox bnds=new IBox(getIncs(bounds.x,inc),getIncs(bounds.y,inc),
                            getIncs(bounds.w,inc),getIncs(bounds.h,inc));
                int cutType=evo.def.cutGap<0? 0 : 1; // 0=only real cutlines, 1=with tools
                int safeFrame=getIncs(evo.dProp.xlSafeFrame,inc);

                // copy the raw lines into the plot object
                Line li;
                // The frame is in millimetres and is rounded to increments before it is added to
                // the integer botLeft.
                Point iFrame=new Point(getIncs(plo.frame.x,inc),getIncs(plo.frame.y,inc));
                Point off=new Point(plo.botLeft.x+iFrame.x,plo.botLeft.y+iFrame.y);
                System.out.println("Bounds="+bounds+" off="+off+" frame="+plo.frame);

                for(int a=0;a<rawLines.size();a++)
                {
                    li=(Line)rawLines.elementAt(a);
                    los.lines=doStandartLine(los.lines,li,inc,bnds,cutType,safeFrame,z,off);
                }
                // Adds two small L-shaped marks with legs of fake increments at the bottom-right
                // and top-left corners of the object. For example, with inc 0.01, fake is 100. The
                // first L runs from (x+w-100, y) right to x+w and then up 100. The second runs
                // from (x, y+h-100) up to y+h and then right 100. paintIntoAcmFile reduces these
                // marks with filterBoundCorrection.
                double fakeLength=1.0; // 1 mm
                pen=evo.XLTEXT;
                int fake=getIncs(fakeLength,inc);
                int xpos=plo.botLeft.x+plo.width-fake;
                l=new Line(new Point(xpos,plo.botLeft.y),pen); // start anchor Point
                los.bound_Corr.addElement(l);
                l=new Line(new Point(xpos,plo.botLeft.y),fake,0,0,pen);
                los.bound_Corr.addElement(l);
                xpos+=fake;
                l=new Line(new Point(xpos,plo.botLeft.y),0,fake,0,pen);
                los.bound_Corr.addElement(l);
                //
                xpos=plo.botLeft.x;
                int ypos=plo.botLeft.y+plo.height-fake;

                l=new Line(new Point(xpos,ypos),pen);
                los.bound_Corr.addElement(l);
                l=new Line(new Point(xpos,ypos),0,fake,0,pen);
                los.bound_Corr.addElement(l);
                ypos+=fake;

                l=new Line(new Point(xpos,ypos),fake,0,0,pen);
                los.bound_Corr.addElement(l);
            }
            else
            {
                pen = evo.IMAGEBOUNDS;
                // Images without staggered tools get a plain or chamfered box outline, chosen from
                // diag, the knife type and doDirOpt.
                los.lines=cutAnImageBox(los.lines,plo,diag,jobO.knifeType,z,bounds,inc,ccw);
            }
        }
        return los;
    }


    /**
     * Writes the comment and %HDR lines and the increment. When useRDBll holds and offsets exist,
     * it also writes the offset points converted to increments as RDB* tags, adjusted for the
     * mirror and rotate flags. It ends with the ABSOLUTE command, which comes before all moves.
     */
    private void printAcmHeadder(PrintWriter prs,String sVersionCode,JobObject jobO,
            DPoint[] offsetV,double inc,boolean premountChildren,DPoint zero) {
        
        prs.println(COMMENT+"Created by DFS version="+sVersionCode);
        prs.println(COMMENT+ " kb_start="+zero);
        prs.println(INCREMENT+inc);

        prs.println("%HDR DESIGNER PlatePrep "+sVersionCode);
        if(evo.dProp.writeCTPACMHeader) // force the CTPFlexo header
            prs.println("%HDR APPLICATION CtPFlexo");
        prs.println("%HDR THICKNESS "+jobO.plate_t);

        // offsetV needs at least two entries here: [0] feeds first and [1] feeds second.
        if(useRDBll && offsetV!=null)
        {
            System.out.println("writePositionControlFile() offsetV[0]="+offsetV[0]+
                                                         " offsetV[1]="+offsetV[1]);
                        
            Point first = new Point(getIncs(offsetV[0].x,inc),getIncs(offsetV[0].y,inc));
            Point second= new Point(getIncs(offsetV[1].x,inc),getIncs(offsetV[1].y,inc));
            // For horizontal alignment, mirroring in X swaps the two points and negates x. For
            // example, first (100,20) and second (900,20) become (-900,20) and (-100,20), so the
            // left point stays first.
            if(!evo.def.Vertical_Alignment) // hor
            {
                if(evo.def.kong_mirrorX)
                {
                    Point tmp=new Point(first.x,first.y);
                    first=new Point(-second.x,second.y);
                    second=new Point(-tmp.x,tmp.y);
                }
      
                // The rotation runs after the mirror. It maps each point (x,y) to (y,-x) and swaps
                // which point comes first. For example, (-900,20) becomes (20,900) as second.
                if(evo.def.kong_rotate)
                { // rotated copy
                    Point tmp=new Point(first.x,first.y);
                    first=new Point(second.y,-second.x);
                    second=new Point(tmp.y,-tmp.x);
                }
                    
                // Mounted children are shifted to the origin, so both offsets are written as 0 0.
                if(premountChildren)
                { //zero because the exposed plate is shifted to zero
                    first=new Point(0,0);
                    second=new Point(0,0);
                }
                
                prs.println("%HDR RDBll "+first.x+" "+(first.y)); // bl
                if(!evo.def.kong_rotate)
                {
                    prs.println("%HDR RDBlr "+second.x+" "+(second.y)); // br
                }
                else
                {
                     prs.println("%HDR RDBul "+second.x+" "+(second.y));
                }
                // For two-sided offsets, the other two corners use the same points with y negated,
                // and the tag names change when the output is rotated.
                if(evo.def.bothSides)
                {
                    if(!evo.def.kong_rotate)
                    {
                        prs.println("%HDR RDBul "+first.x+" "+(-first.y)); // tl
                        prs.println("%HDR RDBur "+second.x+" "+(-second.y)); // tr
                    }
                    else
                    {
                        prs.println("%HDR RDBur "+first.x+" "+(-first.y));
                        prs.println("%HDR RDBlr "+second.x+" "+(-second.y));
                    }
                }
            }
            else
            {
                // Vertical alignment: mirroring in Y swaps the points and negates y. The extra
                // corners for both sides negate x instead.
                if(evo.def.kong_mirrorY)
                {
                    Point tmp=new Point(first.x,first.y);
                    first=new Point(second.x,-second.y);
                    second=new Point(tmp.x,-tmp.y);
                }
                
                if(premountChildren)
                { //zero because the exposed plate is shifted to zero
                    first=new Point(0,0);
                    second=new Point(0,0);
                }
                
                prs.println("%HDR RDBll "+first.x+" "+(first.y)); // bl
                prs.println("%HDR RDBul "+second.x+" "+(second.y)); // tl
                if(evo.def.bothSides)
                {
                    prs.println("%HDR RDBlr "+(-first.x)+" "+(first.y)); // br
                    prs.println("%HDR RDBur "+(-second.x)+" "+(second.y)); // tr
                }
            }
        }
        // Do .mat file info
        if(evo.def.matInfo!=null && evo.def.matInfo.length()>0)
        {
            // Only the base name of the material path is written, with a .mat suffix.
            String m=Converter.getBaseName(evo.def.matInfo);
            m=m+".mat";
            prs.println(MAT+" "+m);
        }
        // From here on, coordinates are absolute.
        prs.println(ABSOLUTE);
    }
    
    /**
     * Prints every group collected in los. Each non-empty text, vector-text and barcode group is
     * preceded by a pen selection. The body ends with pen up and the end command, even when there
     * is nothing else to write.
     */
    private void paintIntoAcmFile(PrintWriter prs,LineObjects los,double inc) throws Exception 
    {
        TextPlotObject tpo=null;
        BarcodePlotObject bpo=null;
        TextVectorPlotObject tvpo=null;
        Line l;
        
        // Plain text and vector text both use textChannel, the pen of the last text-like object
        // that generateLines met.
        if(los.to.size()>0) //font time
        {
             prs.println(PEN+los.textChannel); 
             
             for(int z=0;z<los.to.size();z++)
             {
                  tpo=(TextPlotObject)los.to.elementAt(z);
                  drawText(prs,tpo);
             }
        }
        
        if(los.vto.size()>0) //font time
        {
             prs.println(PEN+los.textChannel); 
             
             for(int z=0;z<los.vto.size();z++)
             {
                  tvpo=(TextVectorPlotObject)los.vto.elementAt(z);
                  drawVectorText(prs,tvpo);
             }
        }
        
        if(los.bo.size()>0) //barcode time
        {
            prs.println(PEN+los.textChannel); 

            for(int z=0;z<los.bo.size();z++)
            {
               bpo=(BarcodePlotObject)los.bo.elementAt(z);
               drawBarcode(prs,bpo);
            }
        }

        // The corner marks are reduced to two short strokes before printing. They carry no pen
        // selection of their own, so they use the pen selected last.
        if(los.bound_Corr.size()>0)
        {
            los.bound_Corr=filterBoundCorrection(los.bound_Corr);
            for(int z=0;z<los.bound_Corr.size();z++)
            {
                l=(Line)los.bound_Corr.elementAt(z);
                drawOneLine(prs,l);
            }
        }
        
        // The pen of the first drill object is used for all holes. In debug mode the XLTEXT pen is
        // selected and the holes are drawn as squares.
        if(los.drills.size()>0) // Drill time, pentool
        {
            prs.println("%% Drill Holes:");
            PlotObject dpo=(PlotObject)los.drills.elementAt(0);

            if(debug)
                prs.println(PEN+evo.XLTEXT); // XLTEXT
            else
                prs.println(PEN+dpo.pen); // pen-Nr
            
            for(int z=0;z<los.drills.size();z++)
            {
                dpo=(PlotObject)los.drills.elementAt(z);

                drillHole(prs,dpo,inc);
            }
        }
        
        // Cut lines come last and are grouped by pen, so each pen is selected only once.
        if(los.lines.size()>0)
        {
            doSortedPrintLines(prs,los.lines);
        }

        // Lifts the tool before the end command, so the file never ends with the tool down.
        prs.println(PENUP);
        prs.println(END);
    }
    
    /**
     * Groups lines into buckets indexed by pen number and keeps their order inside each pen. It
     * then prints the buckets in ascending pen order, each after one PEN command taken from its
     * first line. A pen at or above MAXPENS, or a negative pen, throws, and doIt catches the
     * exception.
     */
    private void doSortedPrintLines(PrintWriter prs, Vector lines) 
    {
        Vector pens[]=new Vector[evo.MAXPENS];
        for(int n=0;n<lines.size();n++)
        {
            Line l=(Line)lines.elementAt(n);
            pens=addToPens(pens,l);
        }
        // all lines are ordered by pen
        
        // Loop over all pens
        Line l;
        for(int n=0;n<pens.length;n++)
        {
            if(pens[n]!=null)
            {
                l=(Line)pens[n].elementAt(0);
                prs.println(PEN+l.pen);
                for(int q=0;q<pens[n].size();q++)
                {
                    l=(Line)pens[n].elementAt(q);
                    drawOneLine(prs,l);
                }
            }
        }
    }
    
    /**
     * Returns false for an object without acmObject, and true only when its tool list has entries.
     */
    public boolean hasStaggeredCut(PlotObject plo) 
    {
        boolean ret=(plo.acmObject!=null);
        if(!ret) return ret;
        
        if(plo.acmObject.getTool().size()>0)
            return true;
        
        return false;
    }

    /**
     * Chooses the outline routine. With diag null the corners are square; otherwise the diagonal
     * corners are cut. A knife type above 0, or doDirOpt false, uses the routines with a fixed cw
     * or ccw direction. A knife type of 0 with doDirOpt true uses the side-by-side box routines,
     * which place gaps according to the safe frame. lines is filled in place and returned.
     */
    private Vector cutAnImageBox(Vector lines, PlotObject plo, Point diag, int knifeType,
            int z, DBox bounds, double inc, boolean ccw) 
    {
        if(diag==null)
        {
            if(knifeType>0 )
                cutOneImage(lines,plo,inc,ccw,z);
            else
                if(doDirOpt)
                    cutOneImageBox(lines,plo,inc,bounds,z);
                else
                    cutOneImage(lines,plo,inc,ccw,z);
        }
        else // diagonal marker on the object
        {
            if(knifeType>0 )
                cutOneImageDiagonal(lines,plo,diag,inc,ccw,z);
            else
            {
                if(doDirOpt)
                    cutOneImageDiagonalBox(lines,plo,diag,inc,bounds,z);
                else
                    cutOneImageDiagonal(lines,plo,diag,inc,ccw,z);
            }
        }
        return lines;
    }

    /**
     * Does nothing for null. It moves to the text anchor with the tool up, then writes rotation,
     * height and the string on one line. The rotation is 90 whenever isRotateText reports a
     * rotation after the kong_rotate flag is applied.
     */
    private void drawText(PrintWriter prs, TextPlotObject tpo) 
    {
        if(tpo==null) return;
        
        String pen=PENUP;

        prs.println(LINE+X+tpo.botLeft.x+Y+tpo.botLeft.y+pen);

        //set font size
        if(isRotateText(tpo.rotation))
        {
            prs.println(ROTATE+"90"+HEIGHT+tpo.fontheight+TEXT+tpo.text);
        }
        else
        {
            prs.println(ROTATE+"0"+HEIGHT+tpo.fontheight+TEXT+tpo.text);
        }
    }

    /**
     * Normal mode moves to the hole centre with the tool up and issues the drill command. Debug
     * mode instead draws a square of the hole size around the centre. For example, hole 3.0 with
     * inc 0.01 gives siz 300 and siz2 150, so the square runs from (x-150, y-150) to (x+150,
     * y+150).
     */
    private void drillHole(PrintWriter prs, PlotObject dpo, double inc)
    {
        if(dpo==null) return;
        
        String pen=PENUP;
        if(!debug)
        {
            prs.println(LINE+X+dpo.botLeft.x+Y+dpo.botLeft.y+pen);
            prs.println(DRILL);
        }
        else
        {
            int siz=getIncs(evo.dProp.hole,inc);
            int siz2=getIncs(evo.dProp.hole/2,inc);
            IBox sq=new IBox(dpo.botLeft.x-siz2,dpo.botLeft.y-siz2,siz,siz);

            prs.println(X+sq.x+Y+sq.y+PENUP);
            prs.println(X+sq.x+Y+sq.getYEnd()+PENDOWN);
            prs.println(X+sq.getXEnd()+Y+sq.getYEnd()+PENDOWN);
            prs.println(X+sq.getXEnd()+Y+sq.y+PENDOWN);
            prs.println(X+sq.x+Y+sq.y+PENDOWN);
        }
    }

    /**
     * Writes the pen change and then the strokes that were prepared by getTextVectorObject,
     * between two %% comment lines.
     */
    private void drawVectorText(PrintWriter prs, TextVectorPlotObject po) 
    {
        prs.println("%% Vector Text start:"+po.text);
        prs.println(PEN+po.pen);
        for(int z=0;z<po.lines.size();z++)
        {
            drawOneLine(prs,(Line)po.lines.elementAt(z));
        }
        prs.println("%% Mirrored Vector Text end.");
    }

    /**
     * The barcode bars are already strokes in increments, prepared by getBarcodeText. No pen line
     * is written here, because paintIntoAcmFile writes one before the group.
     */
    private void drawBarcode(PrintWriter prs, BarcodePlotObject bpo) 
    {
         System.out.println("Draw Barcode in Kongsberg !");

         prs.println("%% Barcode start:"+bpo.text);
         Line l;
         for(int n=0;n<bpo.lines.size();n++)
         {
            l=(Line)bpo.lines.elementAt(n);
            drawOneLine(prs,l);
         }
         prs.println("%% Barcode-end:");
    }
    
    /**
     * Writes only the end point of the line, so the line's start must be where the previous
     * command left the tool. That is why the path builders add an anchor Line before each
     * unconnected stroke. For example, start (100,200), width 50, height 0 with the tool down
     * prints "X150Y200D1".
     */
    private void drawOneLine(PrintWriter prs, Line l)
    {
        String pen=PENDOWN;
        
        if(!l.isDown())
            pen=PENUP;

        prs.println(X+(l.start.x+l.width)+Y+(l.start.y+l.height)+pen);
        
    }

    /**
     * The gap is rounded to increments first. For example, with cutGap 2.0 and inc 0.01 the gap is
     * 200: 500 gives 300, -500 gives -300, and 100 gives 0 because the result is clamped. A
     * negative cutGap makes the length grow: with -1.0, 500 gives 600.
     */
    private int correctGap(int l,double inc) 
    { // shorten the length by the cut gap, keeping the sign
        int sign=1;
        if(l<0) sign=-1;
        
        int v=Math.abs(l)-getIncs(evo.def.cutGap,inc);
        if(v<0) v=0;

        return sign*v;
    }

    /**
     * Copies the raw line shifted by off, keeping its size, mode and pen, and appends it. The
     * bounds and frame arguments do not change the result.
     */
    private Vector doStandartLine(Vector lines, Line l, double inc, IBox bnds,int cutType,int safeFrame,int obj,Point off)
    {
        // Problem: all line should be corrected by bounds !
        Line l1=new Line(new Point(l.start.x+off.x,l.start.y+off.y),
                            l.width,l.height,l.mode,l.pen);

        lines.addElement(l1);
        return lines;
    }
    
    /**
     * Bottom edge of a box, drawn left to right. If the object is less than safeFrame from the
     * left bound and also from the right bound, the single tool gap is placed in the middle. If it
     * is near the left bound only, the gap goes at the right end. Otherwise the edge is a straight
     * run from botLeft. In every case the stroke stops length = width minus the gap from the
     * start.
     */
    private Vector doBottomLine(Vector lines, PlotObject po,double inc,IBox bnds,int cutType,int safeFrame,boolean mode,int obj)
    {
        // distances to the bounds
        int diffa=po.botLeft.x-bnds.x;
        int diffe=bnds.getXEnd()-(po.botLeft.x+po.width);
        int length=correctGap(po.width,inc);
        //correct the gap
        Line l,cl;
        // Worked case with both sides near the frame: width 1000 and a gap of 200 give length 800
        // and half 400. The anchor is at x+400, a stroke of -400 goes back to x, the anchor is
        // repeated, and a stroke of +400 reaches x+800, where the gap line starts.
        if(diffa<safeFrame)
        {
            if(diffe<safeFrame) // one more
            {//XLSafeFrame bottom: add a single gap in the middle
                int half=length/2;
                //only the cut line------------------------------------------------
                // make lines length - gap
                cl=new Line(new Point(po.botLeft.x+half,po.botLeft.y),po.pen);
                cl.objectNr=obj;
                lines.addElement(cl);

                l=new Line(cl.start,-half,0,0,po.pen);
                l.objectNr=obj;
                lines.addElement(l);

                // return on the cut line---------------------------------------------
                cl.objectNr=obj;
                lines.addElement(cl);

                l=new Line(cl.start,length-half,0,0,po.pen);
                l.objectNr=obj;
                lines.addElement(l);

            }
            else
            {//XLSafeFrame bottom: add a single gap at the end -> 
                // end here: add gap at end: ------------------------------------------------
                // make really the cut line

                cl=new Line(new Point(po.botLeft.x+length,po.botLeft.y),po.pen);
                // The same anchor object is added twice. The second copy moves the tool back to
                // x+length after the backward stroke, so the gap line below starts from there.
                cl.objectNr=obj;

                lines.addElement(cl);
                l=new Line(cl.start,-length,0,0,po.pen);
                l.objectNr=obj;
                lines.addElement(l);

                cl.objectNr=obj;
                lines.addElement(cl);
            }
        }
        else
        {// no frame correction
            // mode is false when the caller has just drawn a diagonal that ends at botLeft, so no
            // extra anchor is needed.
            l=new Line(po.botLeft,po.pen);
            if(mode) // Mode=false when an object is clipped
            {
                l.objectNr=obj;
                lines.addElement(l);
            }

            // make the line the correct length
            l=new Line(po.botLeft,length,0,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
        }
                
        // Cutline at Gap
        if(evo.def.cutGap!=0.0)
        {
            // The gap is closed by a stroke of the full cutGap with mode cutType. A negative
            // cutGap makes cutType 0.
            l=new Line(new Point(po.botLeft.x+length,po.botLeft.y),
                    getIncs(evo.def.cutGap,inc),0,cutType,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
        }
        
        return lines;
    } // doBottomLine

    /**
     * Top edge, drawn right to left so that it continues from where the right edge ends. The roles
     * of the bounds are swapped: diffa measures towards the right bound and diffe towards the left
     * bound. The gap rules are the same as in doBottomLine, mirrored.
     */
    private Vector doTopLine(Vector lines, PlotObject po,double inc,IBox bnds,int cutType,
                int safeFrame,int obj)
    {
        int diffa=bnds.getXEnd()-(po.botLeft.x+po.width);
        int diffe=po.botLeft.x-bnds.x;
        int length=correctGap(po.width,inc);
        //correct the gap
        Line l,cl;
        int top_y=po.botLeft.y+po.height;
        // Middle-gap case: the anchor is at x+width-half, a stroke of +half goes to the right
        // corner, the anchor is repeated, and a stroke of -(length-half) ends at x+width-length,
        // where the gap line starts.
        if(diffa<safeFrame)
        {
            if(diffe<safeFrame) // one more
            {//XLSafeFrame Top: add a single gap in the middle
                int half=length/2;
                //only the cut line------------------------------------------------
                // make lines length - gap

                cl=new Line(new Point(po.botLeft.x+po.width-half,top_y),po.pen);
                cl.objectNr=obj;
                lines.addElement(cl);
                
                l=new Line(cl.start,half,0,0,po.pen);
                l.objectNr=obj;
                lines.addElement(l);

                // return on the cut line---------------------------------------------
                cl.objectNr=obj;
                lines.addElement(cl);

                l=new Line(cl.start,-(length-half),0,0,po.pen);
                l.objectNr=obj;
                lines.addElement(l);
            }
            else
            {//XLSafeFrame Top: add a single gap at the Top_Right

                // end here: add gap at end: ------------------------------------------------
                // make really the cut line

                cl=new Line(new Point(po.botLeft.x+po.width-length,top_y),po.pen);
                cl.objectNr=obj;

                lines.addElement(cl);
                l=new Line(cl.start,length,0,0,po.pen);
                l.objectNr=obj;
                lines.addElement(l);

                cl.objectNr=obj;
                lines.addElement(cl);
            }
        }
        else
        {// no frame correction
            // No anchor here: the right edge ends at (x+width, y+height) when the gap is positive
            // and no clamp applies, so this stroke continues the same path.
            l=new Line(new Point(po.botLeft.x+po.width,top_y),-length,0,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
        }
                
        // Cutline after the Gap
        if(evo.def.cutGap!=0.0)
        {
            // The gap line runs further left from x+width-length towards x.
            l=new Line(new Point(po.botLeft.x+po.width-length,top_y),-getIncs(evo.def.cutGap,inc),0,cutType,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
        }
        
        return lines;
    } // doTopLine

    /**
     * Right edge, drawn bottom to top from the end of the bottom edge. diffa is the distance to
     * the lower bound and diffe the distance to the upper bound. The gap placement follows the
     * same three cases as the bottom edge, using the height.
     */
    private Vector doRightLine(Vector lines, PlotObject po,double inc,IBox bnds,int cutType,int safeFrame,int obj) 
    {
        int diffa=po.botLeft.y-bnds.y;
        int diffe=bnds.getYEnd()-(po.botLeft.y+po.height);
        int length=correctGap(po.height,inc);
        //correct the gap
        Line l,cl;
        int actual_x=po.botLeft.x+po.width;
        // Near the lower bound only: anchor at y+length, stroke down by -length to y, the anchor
        // repeated, then the gap line from y+length upwards.
        if(diffa<safeFrame)
        {
            if(diffe<safeFrame) // one more
            {//XLSafeFrame Right: add a single gap in the middle
                int half=length/2;
                // The real cut line------------------------------------------------
                // make lines length - gap
                cl=new Line(new Point(actual_x,po.botLeft.y+half),po.pen);
                cl.objectNr=obj;
                lines.addElement(cl);

                l=new Line(cl.start,0,-half,0,po.pen);
                l.objectNr=obj;
                lines.addElement(l);

                // return on the cut line---------------------------------------------
                cl.objectNr=obj;
                lines.addElement(cl);

                l=new Line(cl.start,0,length-half,0,po.pen);
                l.objectNr=obj;
                lines.addElement(l);

            }
            else
            {//XLSafeFrame Right: add a single gap at End

                    // make really the cut line

                    cl=new Line(new Point(actual_x,po.botLeft.y+length),po.pen);
                    cl.objectNr=obj;

                    lines.addElement(cl);
                    l=new Line(cl.start,0,-length,0,po.pen);
                    l.objectNr=obj;
                    lines.addElement(l);

                    cl.objectNr=obj;
                    lines.addElement(cl);
            }
        }
        else
        {// no frame correction
            // Continues from the bottom edge. When the bottom ends at x+width after its gap line,
            // this stroke starts there without an anchor.
            l=new Line(new Point(actual_x,po.botLeft.y),0,length,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
        }
                
        // Cutline after the Gap
        if(evo.def.cutGap!=0.0)
        {
            // length plus the gap equals the height again, so the next edge starts at the
            // top-right corner.
            l=new Line(new Point(actual_x,po.botLeft.y+length),0,getIncs(evo.def.cutGap,inc),cutType,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
        }
        
        return lines;
    } // doRightLine
    
    /**
     * Left edge, drawn top to bottom, so it closes the box at botLeft. diffa measures towards the
     * upper bound and diffe towards the lower bound, mirroring doRightLine.
     */
    private Vector doLeftLine(Vector lines, PlotObject po,double inc,IBox bnds,int cutType,int safeFrame,int obj) 
    {
        int diffa=bnds.getYEnd()-(po.botLeft.y+po.height);
        int diffe=po.botLeft.y-bnds.y;
        int length=correctGap(po.height,inc);
        //correct the gap
        Line l,cl;
        int actual_x=po.botLeft.x;
        // Near both bounds: the gap is placed in the middle. Near the upper bound only: the gap
        // goes at the lower end. Otherwise there is a straight stroke downwards.
        if(diffa<safeFrame)
        {
            if(diffe<safeFrame) // one more
            {//XLSafeFrame Left: add a single gap in the middle
                int half=length/2;
                // The real cut line------------------------------------------------
                // make lines length - gap
                cl=new Line(new Point(actual_x,po.botLeft.y+po.height-half),po.pen);
                cl.objectNr=obj;
                lines.addElement(cl);

                l=new Line(cl.start,0,half,0,po.pen);
                l.objectNr=obj;
                lines.addElement(l);

                // return on the cut line---------------------------------------------
                cl.objectNr=obj;
                lines.addElement(cl);

                l=new Line(cl.start,0,-(length-half),0,po.pen);
                l.objectNr=obj;
                lines.addElement(l);

            }
            else
            {//XLSafeFrame Left: add a single gap at End
                    // end here: add gap at end: ------------------------------------------------
                    // make really the cut line

                    cl=new Line(new Point(actual_x,po.botLeft.y+po.height-length),po.pen);
                    cl.objectNr=obj;

                    lines.addElement(cl);
                    l=new Line(cl.start,0,length,0,po.pen);
                    l.objectNr=obj;
                    lines.addElement(l);

                    cl.objectNr=obj;
                    lines.addElement(cl);

            }
        }
        else
        {// no frame correction
            // Starts at the top-left corner where the top edge's gap line ends, and runs down by
            // -length.
            l=new Line(new Point(actual_x,po.botLeft.y+po.height),0,-length,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
        }

        // Cutline after the Gap
        if(evo.def.cutGap!=0.0)
        {
            // The final gap line runs downwards and ends at botLeft when length was not clamped.
            l=new Line(new Point(actual_x,po.botLeft.y+po.height-length),0,
                    -getIncs(evo.def.cutGap,inc),cutType,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
        }
        
        return lines;
    } // doLeftLine

    // Do the normal gripper plots
    private boolean cutOneImageBox(Vector lines, PlotObject po, double inc,DBox bounds,int obj)
    {
        // Cuts the four sides in the order bottom, right, top, left. Each side ends where the next
        // begins, so the outline is traced counter-clockwise. The millimetre bounds are rounded
        // into the integer box that the side methods compare against safeFrame.
        IBox bnds=new IBox(getIncs(bounds.x,inc),getIncs(bounds.y,inc),
                            getIncs(bounds.w,inc),getIncs(bounds.h,inc));
        int safeFrame=getIncs(evo.dProp.xlSafeFrame,inc);
        boolean mode=true;
        
        // now check for frame correction
        if(!useRDBll && po.imageNr<0) // do a simple line
        {
            // With useRDBll off, an object with a negative imageNr gets only its bottom stroke and
            // no anchor.
            Line l=new Line(new Point(po.botLeft.x,po.botLeft.y),po.width,0,0,po.pen);
            lines.addElement(l);
            return true;
        }
        
        // cutType is 0 when cutGap is negative and 1 otherwise. It becomes the mode of every
        // gap-closing stroke.
        int cutType=evo.def.cutGap<0? 0 : 1; // 0=only real cutlines, 1=with tools
        lines=doBottomLine(lines,po,inc,bnds,cutType,safeFrame,mode,obj);
        lines=doRightLine(lines,po,inc,bnds,cutType,safeFrame,obj);
        lines=doTopLine(lines,po,inc,bnds,cutType,safeFrame,obj);
        lines=doLeftLine(lines,po,inc,bnds,cutType,safeFrame,obj);
        
        return true;
    }

    /**
     * Same side order as cutOneImageBox, but each corner is replaced by a diagonal of diag.x by
     * diag.y. Each side is delegated to a temporary PlotObject that is shortened by the chamfers
     * and carries the IMAGEBOUNDS pen, and the outer lines keep po.pen.
     */
    private boolean cutOneImageDiagonalBox(Vector lines, PlotObject po, Point diag,double inc,DBox bounds,int obj) 
    { // Bounds is the outside of the object (image)
        Line l;
        if(!useRDBll && po.imageNr<0) // do a simple line
        {
            l=new Line(po.botLeft,po.pen);
            lines.addElement(l);
            l=new Line(new Point(po.botLeft.x,po.botLeft.y),po.width,0,0,po.pen);
            lines.addElement(l);
            return true;
        }
        
        IBox bnds=new IBox(getIncs(bounds.x,inc),getIncs(bounds.y,inc),
                            getIncs(bounds.w,inc),getIncs(bounds.h,inc));
        int safeFrame=getIncs(evo.dProp.xlSafeFrame,inc);
        
        int cutType=evo.def.cutGap<0? 0 : 1; // 0=only real cutlines, 1=with tools
        
        
        // The straight parts lose one chamfer at each end. For example, width 1000 with diag.x 50
        // leaves horwidth 900. For the bottom and top edges, the temporary object keeps the full
        // height, so the top edge is still placed at y+height.
        int vertheight=po.height-2*diag.y;
        int horwidth=po.width-2*diag.x;
        int pen=evo.IMAGEBOUNDS;
        Point tmp;

        //Line,diagonal, Line, diagonal, Line, diagonal, Line, diagonal
        //Bottom Line
        tmp=new Point(po.botLeft.x,po.botLeft.y+diag.y);
        // The path starts on the left edge, diag.y above the corner, and first cuts the
        // bottom-left diagonal.
        l=new Line(tmp,po.pen);
        l.objectNr=obj;
        lines.addElement(l);

        l=new Line(tmp,diag.x,-diag.y,0,po.pen); //down to the right
        l.objectNr=obj;
        lines.addElement(l);

        // mode false: the diagonal just drawn ends at this side's start, so doBottomLine adds no
        // anchor.
        PlotObject sm=new PlotObject(po.imageNr,new Point(po.botLeft.x+diag.x,po.botLeft.y),horwidth,po.height,pen);
        lines=doBottomLine(lines,sm,inc,bnds,cutType,safeFrame,false,obj);

        // right
        tmp=new Point(po.getXEnd()-diag.x,po.botLeft.y);
        l=new Line(tmp,diag.x,diag.y,0,po.pen);
        l.objectNr=obj;
        lines.addElement(l);

        sm=new PlotObject(po.imageNr,new Point(po.botLeft.x,po.botLeft.y+diag.y),po.width,vertheight,pen);
        lines=doRightLine(lines,sm,inc,bnds,cutType,safeFrame,obj);

        // Top Line
        tmp=new Point(po.getXEnd(),po.getYEnd()-diag.y);
        l=new Line(tmp,-diag.x,diag.y,0,po.pen);
        l.objectNr=obj;
        lines.addElement(l);

        sm=new PlotObject(po.imageNr,new Point(po.botLeft.x+diag.x,po.botLeft.y),horwidth,po.height,pen);
        lines=doTopLine(lines,sm,inc,bnds,cutType,safeFrame,obj);

        //left
        tmp=new Point(po.botLeft.x+diag.x,po.getYEnd());
        l=new Line(tmp,-diag.x,-diag.y,0,po.pen);
        l.objectNr=obj;
        lines.addElement(l);

        sm=new PlotObject(po.imageNr,new Point(po.botLeft.x,po.botLeft.y+diag.y),po.width,vertheight,pen);
        lines=doLeftLine(lines,sm,inc,bnds,cutType,safeFrame,obj);
                
        return true;
    }

    /**
     * Cuts a square-cornered box in a fixed direction: up, right, down, left when ccw is false,
     * and right, up, left, down when ccw is true. Every side is shortened by correctGap, and when
     * cutGap is not zero a stroke with mode cutType closes the gap. The next side starts at the
     * exact corner, so the path stays connected only when the side length plus the gap equals the
     * side.
     */
    private boolean cutOneImage(Vector lines, PlotObject po, double inc,boolean ccw,int obj) 
    {
        Line l=new Line(po.botLeft,po.pen);
        l.objectNr=obj;
        lines.addElement(l);
        
        if(!useRDBll && po.imageNr<0) // do a simple line
        {
            l=new Line(new Point(po.botLeft.x,po.botLeft.y),po.width,0,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
            return true;
        }
        
        int cutType=evo.def.cutGap<0? 0 : 1; // 0=only real cutlines, 1=with tools
        // Clockwise order: left side up, top to the right, right side down, bottom back to the
        // left.
        if(!ccw) // Clockwise
        {
            // correctGap on a negative length keeps the minus sign. That is why the down and left
            // sides pass -height and -width.
            l=new Line(po.botLeft,0,correctGap(po.height,inc),0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
            
            if(evo.def.cutGap!=0.0)
            {
                l=new Line(new Point(l.start.x,l.getYEnd()),0,getIncs(evo.def.cutGap,inc),cutType,po.pen);
                l.objectNr=obj;
                lines.addElement(l);
            }
            
            l=new Line(new Point(po.botLeft.x,po.botLeft.y+po.height),
                    correctGap(po.width,inc),0,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
                
            // cut line
            if(evo.def.cutGap!=0.0)
            {
                l=new Line(new Point(l.getXEnd(),l.start.y),getIncs(evo.def.cutGap,inc),0,cutType,po.pen);
                lines.addElement(l);
            }
            
            l=new Line(new Point(po.botLeft.x+po.width,po.botLeft.y+po.height),
                    0,correctGap(-po.height,inc),0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
                
            // cut line
            if(evo.def.cutGap!=0.0)
            {
                l=new Line(new Point(l.start.x,l.getYEnd()),0,
                            -getIncs(evo.def.cutGap,inc),cutType,po.pen);
                l.objectNr=obj;
                lines.addElement(l);
            }
            
            l=new Line(new Point(po.botLeft.x+po.width,po.botLeft.y),
                    correctGap(-po.width,inc),0,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);

            // cut line
            if(evo.def.cutGap!=0.0)
            {
                l=new Line(new Point(l.getXEnd(),l.start.y),
                        -getIncs(evo.def.cutGap,inc),0,cutType,po.pen);
                l.objectNr=obj;
                lines.addElement(l);
            }
        }
        else // Counter-clockwise
        {
            // Counter-clockwise order: bottom to the right, right side up, top to the left, left
            // side down.
            l=new Line(po.botLeft,correctGap(po.width,inc),0,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
            
            //cutline
            if(evo.def.cutGap!=0.0)
            {
                l=new Line(new Point(l.getXEnd(),l.start.y),
                        getIncs(evo.def.cutGap,inc),0,cutType,po.pen);
                l.objectNr=obj;
                lines.addElement(l);
            }
            
            l=new Line(new Point(po.botLeft.x+po.width,po.botLeft.y),
                    0,correctGap(po.height,inc),0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
            
            //cutline
            if(evo.def.cutGap!=0.0)
            {
                l=new Line(new Point(l.start.x,l.getYEnd()),0,getIncs(evo.def.cutGap,inc),cutType,po.pen);
                l.objectNr=obj;
                lines.addElement(l);
            }
            
            l=new Line(new Point(po.botLeft.x+po.width,po.botLeft.y+po.height),
                    correctGap(-po.width,inc),0,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);

            //cutline
            if(evo.def.cutGap!=0.0)
            {
                l=new Line(new Point(l.getXEnd(),l.start.y),
                        -getIncs(evo.def.cutGap,inc),0,cutType,po.pen);
                l.objectNr=obj;
                lines.addElement(l);
            }
            
            l=new Line(new Point(po.botLeft.x,po.botLeft.y+po.height),
                    0,correctGap(-po.height,inc),0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
        
            //cutline
            if(evo.def.cutGap!=0.0)
            {
                l=new Line(new Point(l.start.x,l.getYEnd()),0,-getIncs(evo.def.cutGap,inc),cutType,po.pen);
                l.objectNr=obj;
                lines.addElement(l);
            }
        }
        
        return true;
    }

    /**
     * Chamfered outline in a fixed direction. Straight sides are shortened by two diag amounts and
     * then by the gap; for example, height 600, diag.y 50 and gap 20 give vertheight 480. The
     * diagonal corners are cut at full length and have no gaps.
     */
    private boolean cutOneImageDiagonal(Vector lines, PlotObject po, Point diag,double inc,boolean ccw,int obj)
    {
        Line l;
        Point tmp;
        if(!useRDBll && po.imageNr<0) // do a simple line
        {
            l=new Line(po.botLeft,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
            l=new Line(new Point(po.botLeft.x,po.botLeft.y),po.width,0,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
            return true;
        }
        
        int cutType=evo.def.cutGap<0? 0 : 1; // 0=only real cutlines, 1=with tools
        // Both values go through correctGap, so each straight side ends one gap short of the next
        // diagonal. The cut line closes that gap when cutGap is not zero.
        int vertheight=correctGap(po.height-2*diag.y,inc);
        int horwidth=correctGap(po.width-2*diag.x,inc);


        if(!ccw) // Clockwise
        {
            // Clockwise: starts diag.y above botLeft, goes up the left side, and then takes the
            // top-left, top-right, bottom-right and bottom-left diagonals in turn, each followed
            // by a straight side.
            tmp=new Point(po.botLeft.x,po.botLeft.y+diag.y);
            l=new Line(tmp,po.pen);
            l.objectNr=obj;
            lines.addElement(l);

            l=new Line(tmp,0,vertheight,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
            
            //cutline
            if(evo.def.cutGap!=0.0)
            {
               l=new Line(new Point(l.start.x,l.getYEnd()),0,
                                            getIncs(evo.def.cutGap,inc),cutType,po.pen);
               l.objectNr=obj;
               lines.addElement(l);
            }

            // left 
            tmp=new Point(po.botLeft.x,po.botLeft.y+po.height-diag.y);
            l=new Line(tmp,diag.x,diag.y,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);

            //top
            tmp=new Point(po.botLeft.x+diag.x,po.botLeft.y+po.height);
            l.objectNr=obj;
            l=new Line(tmp,horwidth,0,0,po.pen);
            lines.addElement(l);

            //cutline
            if(evo.def.cutGap!=0.0)
            {
               l=new Line(new Point(l.getXEnd(),l.start.y),getIncs(evo.def.cutGap,inc),
                                                    0,cutType,po.pen);
               l.objectNr=obj;
               lines.addElement(l);
            }
            
            // right
            tmp=new Point(po.botLeft.x+po.width-diag.x,po.botLeft.y+po.height);
            l=new Line(tmp,diag.x,-diag.y,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);

            tmp=new Point(po.botLeft.x+po.width,po.botLeft.y+po.height-diag.y);
            l=new Line(tmp,0,-vertheight,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);

            //cutline
            if(evo.def.cutGap!=0.0)
            {
               l=new Line(new Point(l.start.x,l.getYEnd()),0,
                            -getIncs(evo.def.cutGap,inc),cutType,po.pen);
               l.objectNr=obj;
               lines.addElement(l);
            }

            //bottom
            tmp=new Point(po.botLeft.x+po.width,po.botLeft.y+diag.y);
            l=new Line(tmp,-diag.x,-diag.y,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);

            tmp=new Point(po.botLeft.x+po.width-diag.x,po.botLeft.y);
            l=new Line(tmp,-horwidth,0,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
            
            //cutline
            if(evo.def.cutGap!=0.0)
            {
               l=new Line(new Point(l.getXEnd(),l.start.y),-getIncs(evo.def.cutGap,inc),0,cutType,po.pen);
               l.objectNr=obj;
               lines.addElement(l);
            }

            //left
            tmp=new Point(po.botLeft.x+diag.x,po.botLeft.y);
            l=new Line(tmp,-diag.x,diag.y,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
        }
        else // Counter-clockwise
        {
            // Counter-clockwise: the same start point, but it first cuts the bottom-left diagonal
            // down to the right and then runs along the bottom.
            tmp=new Point(po.botLeft.x,po.botLeft.y+diag.y);
            l=new Line(tmp,po.pen);
            l.objectNr=obj;
            lines.addElement(l);

            l=new Line(tmp,diag.x,-diag.y,0,po.pen); //down to the right
            l.objectNr=obj;
            lines.addElement(l);
            
            tmp=new Point(po.botLeft.x+diag.x,po.botLeft.y);
            l=new Line(tmp,horwidth,0,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);

            //cutline
            if(evo.def.cutGap!=0.0)
            {
               l=new Line(new Point(l.getXEnd(),l.start.y),getIncs(evo.def.cutGap,inc),
                                                    0,cutType,po.pen);
               l.objectNr=obj;
               lines.addElement(l);
            }
            
            // diagonal up to the right
            tmp=new Point(po.botLeft.x+po.width-diag.x,po.botLeft.y);
            l=new Line(tmp,diag.x,diag.y,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
            
            tmp=new Point(po.botLeft.x+po.width,po.botLeft.y+diag.y);
            l=new Line(tmp,0,vertheight,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);

            //cutline
            if(evo.def.cutGap!=0.0)
            {
                l=new Line(new Point(l.start.x,l.getYEnd()),0,
                                            getIncs(evo.def.cutGap,inc),cutType,po.pen);
                l.objectNr=obj;
                lines.addElement(l);
            }
            
            // diagonal up to the left
            tmp=new Point(po.botLeft.x+po.width,po.botLeft.y+po.height-diag.y);
            l=new Line(tmp,-diag.x,diag.y,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);

            tmp=new Point(po.botLeft.x+po.width-diag.x,po.botLeft.y+po.height);
            l=new Line(tmp,-horwidth,0,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);

            //cutline
            if(evo.def.cutGap!=0.0)
            {
                l=new Line(new Point(l.getXEnd(),l.start.y),-getIncs(evo.def.cutGap,inc),0,cutType,po.pen);
                l.objectNr=obj;
                lines.addElement(l);
            }
            
            // diagonal down to the left
            tmp=new Point(po.botLeft.x+diag.x,po.botLeft.y+po.height);
            l=new Line(tmp,-diag.x,-diag.y,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);
            
            tmp=new Point(po.botLeft.x,po.botLeft.y+po.height-diag.y);
            l=new Line(tmp,0,-vertheight,0,po.pen);
            l.objectNr=obj;
            lines.addElement(l);

            //cutline
            if(evo.def.cutGap!=0.0)
            {
                l=new Line(new Point(l.start.x,l.getYEnd()),0,-getIncs(evo.def.cutGap,inc),cutType,po.pen);
                l.objectNr=obj;
                lines.addElement(l);
            }
        }
        return true;
    }

    /**
     * Appends two vertical STAGGEREDCUT segments at start.x, running downward from start.y over a
     * height h, with the cut gap left open. For example, start (10,50), h 20 and gap 1 give cy 40,
     * one segment from (10,40) to (10,49) and one from (10,39) to (10,31). A negative cutGap is
     * treated as 0.
     */
    private Vector addOneCutLine(DPoint start, double h, Vector tv) 
    {
        double gap=evo.def.cutGap;
        if(gap<0.0) gap=0.0;
        
        double x=start.x;
        double cy=start.y-h/2.0;
        
        DPoint s=new DPoint(x,cy);
        DPoint e=new DPoint(x,start.y-gap);
        VLine vl=new VLine(s,e,EnvironmentObject.STAGGEREDCUT);
        tv.addElement(vl);
        
        s=new DPoint(x,cy-gap);
        e=new DPoint(x,start.y-h+gap);
        vl=new VLine(s,e,EnvironmentObject.STAGGEREDCUT);
        tv.addElement(vl);
        
        return tv;
    }

    /**
     * Add on PlotObject after adjusting the mirror
     * @param v Vector to accept the info
     * @param p parameter object
     * @param frame absolute frame size
     * @param fontMetric font size x,y
     * @param bd bounding box of the object
     * @return the vector, or null if aborted
     */
    public Vector addObject(double inc,Vector v,Par p,int no,DBox box,DPoint frame,DPoint fontMetric,
            DBox bd,int orientation,int repeat,int knifetype) 
    {
        // origin stays in absolute millimetres and is used for drill holes and text placement. px
        // and py are moved to the zx/zy origin before they are rounded.
        DPoint origin=new DPoint(box.x,box.y); // real bottom left of the box 
        bevelKnife=(knifetype>0); // the merged text keeps off this knife's frame margins

        // in true dimensions, aligned to kb_zero
        double px=box.x-zx;
        // addObject builds one image entry and appends it to v together with its drill holes, its
        // free-hand marks and its text or barcode, all mirrored and rotated as the kong_* flags
        // require. It returns v, the Vector returned by the bag or registration helpers, or null
        // when the user cancels after a barcode error.
        double py=box.y-zy;
        
        // construct bounds
        DBox bounds=new DBox(bd.x,bd.y,
           bd.w,bd.h);
        
        // make bounds without frame
        if(useRDBll)
           bounds=new DBox(bd.x+p.getFinalFrame(),bd.y+p.getFinalFrame(),
               bd.w-2*p.getFinalFrame(),bd.h-2*p.getFinalFrame());
        
        // bnds is the image size in increments without the frame when useRDBll holds. mirrorX,
        // mirrorY and rotate90 on the objects below use it as the reference size.
        Dimension bnds=new Dimension(getIncs(bounds.w,inc),getIncs(bounds.h,inc));
        
        int pen=evo.IMAGEBOUNDS;
        
        // The image number no becomes imageNr, and the size comes from the full box including the
        // frame.
        PlotObject po=new PlotObject(no,pen);
        po.botLeft=new Point(getIncs(px,inc),getIncs(py,inc)); // the frame size is included
        po.width=getIncs(box.w,inc);
        po.height=getIncs(box.h,inc);
        // Objects carrying a plot-device tool get the tool transformed into output orientation
        // here. generateLines later turns the tool into staggered-cut lines.
        if(p.acmObject!=null) // we got a new virtual plot device
        {
            po.acmObject=p.acmObject;
            
            DBox lenBounds=new DBox(0.0,0.0,p.getRealImageWidth(),p.getRealImageHeight());

            // Stored in the field, so the next doIt pass skips staggered cuts when this is set.
            ignoreStaggeredCut=evo.dProp.cutSeamlessFile;
            
            po.frame=frame;
            
            boolean cdebug=false;
            if(cdebug) debugAcm("myacm_orig",p);
            
            // The tool is transformed only when repeat is 0 and then added back into acmObject.
            // Later copies share the same acmObject, which already holds the transformed tool, so
            // a second pass would transform it twice.
            if(repeat==0) // only create the device the first time
            {
                VirtualPlotDevice vplo=new VirtualPlotDevice();
                vplo.init(null);
                
                int m;
                vplo.addTool(po.acmObject.getTool(),true);
                
                // The bsl transformation runs only when its list has entries.
                if(p.bsltrans!=null && p.bsltrans.t.size()>0)
                    vplo.doBslTransformation(evo,p.bsltrans);

                // Each RLine adds staggered cut segments to the tool list. When mark1's box width
                // is 0 or less there is one line at xs; otherwise there are two lines at xs minus
                // and plus half the width, the second with its height and top taken from the box h
                // values.
                if(p.cutLines!=null)
                {
                    Vector tv=vplo.getTool();
                    for(int n=0;n<p.cutLines.size();n++)
                    {
                        RLine tmp=(RLine)p.cutLines.elementAt(n);
                        double w=tmp.mark1.box.w;
                        double h=tmp.mark1.box.y-tmp.mark2.box.y;
                        double xs=tmp.mark1.box.x;
                        double ys=tmp.mark1.box.y;
                        
                        if(w<=0.0) // single line
                            tv=addOneCutLine(new DPoint(xs,ys),h,tv);
                        else
                        {
                            tv=addOneCutLine(new DPoint(xs-w/2.0,ys),h,tv);
                            h=tmp.mark1.box.h-tmp.mark2.box.h;
                            ys=tmp.mark1.box.h;
                            tv=addOneCutLine(new DPoint(xs+w/2.0,ys),h,tv);
                        }
                    }
                }
                
                // The clip window is tracked next to the tool transforms, so that its origin can
                // be moved to zero at the end.
                DPoint clipS=new DPoint(p.getClipXA(),p.getClipYA());
                double cw=p.getClipXE()-p.getClipXA();
                double ch=p.getClipYE()-p.getClipYA();
                // rotate free hand print and do flipping by kongsberg

                if(p.getRotateFlag()) 
                {
                    // Rotates the source by -90 degrees. After that, lenBounds uses the image
                    // width and height instead of the real image size.
                    System.out.println("OldAcmOutput.addObject() rotated: lenBounds="+lenBounds);
                    vplo.rotateTool(-90.0,lenBounds);
                    lenBounds=new DBox(0.0,0.0,p.getImageWidth(),p.getImageHeight());
                    if(debug) debugAcm("myacm_rot1",p);
                }

                System.out.println("OldAcmOutput.addObject() (a) lenBounds="+lenBounds);

                // redo clipX,Y after finding the rotation
                // flip and rotate in Kongsberg mode
                boolean mirr=(evo.def.kong_mirrorX|evo.def.kong_mirrorY);
                // Mirroring reflects the clip origin in the image. For example, image width 100,
                // clip x 10 and clip width 30 give (100-10)-30 = 60, the new left edge of the clip
                // window.
                if(mirr)
                {
                    if(evo.def.kong_mirrorX)
                    {
                        clipS.x=(p.getImageWidth()-clipS.x)-cw;
                    }
                    if(evo.def.kong_mirrorY)
                        clipS.y=(p.getImageHeight()-clipS.y)-ch;

                    // mirrorTool gets 0 when kong_mirrorX is set and 1 otherwise. When both mirror
                    // flags are set, only the X mirror is applied to the tool, while both clip
                    // coordinates were reflected above.
                    m=evo.def.kong_mirrorX ? 0 : 1;
                    // m=1=Y=horizontal 0=X=mirrorvertical
                    System.out.println("OldAcmOutput.addObject() mirror ------------------");
                    vplo.mirrorTool(m,lenBounds);
                    if(debug) debugAcm("myacm_mirr"+m,p);
                }
                
                // flip and rotate at mirror 
                if(evo.def.kong_rotate)
                {
                    // This runs after the mirror, to match the order that printAcmHeadder and
                    // getTextObject use. The clip origin turns with the tool: for example, x 60, y
                    // 5, width 100 and cw 30 become x 5 and y (100-60)-30 = 10.
                    vplo.rotateTool(-90.0,lenBounds);
                    double tmp=clipS.x;
                    clipS.x=clipS.y;
                    clipS.y=(p.getImageWidth()-tmp)-cw;
                    if(debug) debugAcm("myacm_rot2",p);
                }

                // shift by the negative clip origin
                clipS.x*=-1.0;
                // Shifting by the negated clip origin puts the clipped part of the tool at (0,0)
                // with unit scale.
                clipS.y*=-1.0;
                vplo.shiftScaleTool(clipS,new DPoint(1.0,1.0));
                // now add all to the virtual PlotDevice
                po.acmObject.addTool(vplo.getTool(),true);
            }
        }
        
        // The image rectangle gets the same mirror and rotate steps, in the order X, Y, then
        // rotate.
        if(evo.def.kong_mirrorX)
            po.mirrorX(bnds);

        if(evo.def.kong_mirrorY)
            po.mirrorY(bnds);
        
        if(evo.def.kong_rotate)
            po.rotate90(bnds);

        
        v.addElement(po);
        // drill holes at the marks

        boolean doDrill=false;
        // ppDev 2 produces one drill object per mark. Its centre is the origin plus the lower-left
        // frame plus the mark offset, moved to the zx/zy origin and transformed like the image.
        if(p.pto!=null && p.pto.ppDev==2)
        {
            for(int n=0;n<p.pto.marks.size();n++)
            {
                doDrill=true;
                DPoint ho=(DPoint)p.pto.marks.elementAt(n);
                PlotObject dpo=new PlotObject(DRILLOBJECT,evo.DRILLTOOL);
                // The frame is added because the marks are measured from the image, while the hole
                // is drilled in the plate.
                px=(origin.x+p.getXFramea()+ho.x)-zx; // frame is added as it is a hole in the plate
                py=(origin.y+p.getYFramea()+ho.y)-zy;

                dpo.botLeft=new Point(getIncs(px,inc),getIncs(py,inc)); // real location of the hole
                // mirror if needed !!
                
                if(evo.def.kong_mirrorX)
                    dpo.mirrorX(bnds);

                if(evo.def.kong_mirrorY)
                    dpo.mirrorY(bnds);

                if(evo.def.kong_rotate)
                    dpo.rotate90(bnds);

                v.addElement(dpo);
            }
        }

        boolean mirr=(evo.def.kong_mirrorX|evo.def.kong_mirrorY);

        // Free-hand tags are used only when no drill marks were produced. Mode 1 gives drill
        // holes, but only when hasVideoDrill is set. Mode 2 gives bag center lines and mode 3
        // gives micro crosses, each only when lines exist and the matching environment flag is
        // set.
        if(!doDrill && p.fto!=null)
        {
            System.out.println("Freetag: mode="+p.fto.mode);
            // Each hole box supplies only its x and y offset; the box size is not used.
            if(p.fto.mode==1 && p.fto.holes.size()>0 ) // hole marker
            {
                if(evo.hasVideoDrill)
                   for(int n=0;n<p.fto.holes.size();n++)
                    {
                        DBox ho=p.fto.holes.elementAt(n);
                        PlotObject dpo=new PlotObject(DRILLOBJECT,evo.DRILLTOOL);
                        px=(origin.x+p.getXFramea()+ho.x)-zx; // frame is added as it is a hole in the plate
                        py=(origin.y+p.getYFramea()+ho.y)-zy;

                        dpo.botLeft=new Point(getIncs(px,inc),getIncs(py,inc)); // real location of the hole
                        // mirror if needed !!
                        if(evo.def.kong_mirrorX)
                            dpo.mirrorX(bnds);

                        if(evo.def.kong_mirrorY)
                            dpo.mirrorY(bnds);

                        if(evo.def.kong_rotate)
                            dpo.rotate90(bnds);

                        v.addElement(dpo);
                    }
            }
            else if(p.fto.mode==2 && p.fto.lines!=null &&
                evo.hasCenterLines)// center lines
            {
                // doBagSolution accepts center lines only in mirrored output, and doRegSolution
                // accepts micro crosses only in unmirrored output. Either one returns null after
                // showing a message when the mirror state does not fit.
                v=doBagSolution(v,mirr,p,inc,origin,bnds,knifetype);
            }
            else if(p.fto.mode==3 && p.fto.lines!=null &&
                evo.hasMicroCross)// micro crosses
            {
                v=doRegSolution(v,mirr,p,inc,origin,bnds);
            }
        }
        
        
        boolean vectorText=false;        
        boolean ft=false;
        if(p.pto!=null) 
            ft=p.pto.frontText;
        
        boolean mergeFt=evo.def.mergeFronttext;
        // Text is added for mirrored output, front text or merged front text. Otherwise the method
        // returns v with only the image and its marks.
        if(mirr || ft || mergeFt) // add text in mirror mode (Y=left to right, or X=top to Bottom
        {
            int channel=evo.XLTEXT;
            String name=p.images;
            boolean doText=true;
            DPoint textPos=null;

            if(p.pto!=null)
            {
                // ppDev 5 (front text, unmirrored) labels with the registration letter and number
                // at the tag's font size. ppDev 1 writes the job name as vector text at the tag's
                // fixed position, offset by the lower-left frame.
                if(ft && p.pto.ppDev==5 && !mirr)
                {
                    p.shortName=p.pto.regLetter+""+p.pto.regNumber;
                    fontMetric=new DPoint(p.pto.fs_x,p.pto.fs_y);
                }
                else if(ft && p.pto.ppDev==1 && !mirr)
                {
                    orientation=3;
                    name=p.pto.jobname; // front text only
                    vectorText=true;
                    fontMetric=new DPoint(p.pto.fs_x,p.pto.fs_y); 
                    px=origin.x+p.getXFramea()+p.pto.txpos;
                    py=origin.y+p.getYFramea()+p.pto.typos;
                    textPos=new DPoint(px,py);
                }
            }
            
            String shortN=p.shortName;
            
            // Merged front text: the image base name, or the short name if present, is written as
            // vector text along one edge. The edge is horizontal when mftOrientation is below 3
            // and vertical otherwise. The text is truncated to the free width and placed by
            // mergeFronttextOrientation.
            if(mergeFt) // make .mat text
            {
                // i_w is the length available along the text edge and i_h the size across it. The
                // frames and the frame offset swap roles when the source is rotated or the edge is
                // vertical.
                DBox tbounds=new DBox(bounds.x,bounds.y,bounds.w,bounds.h);
                DPoint kbFrames=new DPoint(p.getKBLR(),p.getKBTB());
                double yframe=p.getYFramea();
                
                double i_w=0,i_h=0; // outer size of the image
                double yoff;
                double xoff=EnvironmentObject.MFT_GAP/2.0;
                if(p.mftOrientation<3) // top or bottom horizontal
                {
                    if(p.getRotateFlag()) // source on horizontal plate
                    {
                        tbounds=new DBox(bounds.x,bounds.y,bounds.h,bounds.w); // swap w/h
                        kbFrames=new DPoint(p.getKBTB(),p.getKBLR());
                        yframe=p.getXFramea();
                    }
                    i_w=tbounds.w; 
                    i_h=tbounds.h;
                }
                else // left/right align to a vertical edge "will be rotated ccw"
                {
                    //source on vertical plate
                    yframe=p.getXFramea();
                    kbFrames=new DPoint(p.getKBTB(),p.getKBLR());

                    if(p.getRotateFlag()) // source on vertical plate 
                    {
                        tbounds=new DBox(bounds.x,bounds.y,bounds.h,bounds.w); // swap w/h
                        kbFrames=new DPoint(p.getKBLR(),p.getKBTB());
                        yframe=p.getYFramee();
                    }
                    
                    i_w=tbounds.h; 
                    i_h=tbounds.w;
                }

                // With a bevel knife, the frame margins on both sides are removed from the free
                // length.
                if(bevelKnife) // use frame margins
                {
                    i_w-=2*kbFrames.x; // left and right gap
                    i_h-=2*kbFrames.y; // top and bottom gap
                }
                
                orientation=3;
                name= Converter.getBaseName(p.images);
                if(shortN!=null) name=shortN;
                shortN=null;
                vectorText=true;
                fontMetric=new DPoint(evo.lenf.getActualFontWidth(),evo.lenf.getActualFontHeight());
                double len=evo.lenf.getStringLength(name);
                // Cuts to the number of whole characters that fit. For example, i_w 50 with a font
                // width of 2.5 keeps 20 characters.
                if(len>i_w) // name too long: cut it to the available width
                {
                    int noc=(int)(i_w/evo.lenf.getActualFontWidth()); // max noc chars
                    name=name.substring(0,noc);
                    len=evo.lenf.getStringLength(name);
                }
                
                if(p.mftOrientation<3) // top or bottom horizontal
                {
                    if(bevelKnife) xoff+=kbFrames.x;
                    
                    // Setting 1 centres the text: with i_w 50 and len 30, xoff grows by 10.
                    // Setting 2 aligns it half a gap from the right end.
                    if(evo.def.mergeFronttextOrientation==1)
                        xoff+=(i_w-len)/2; // centered around middle
                    else if(evo.def.mergeFronttextOrientation==2)
                        xoff+=i_w-len-EnvironmentObject.MFT_GAP/2.0; // right-most

                    yoff=EnvironmentObject.MFT_GAP/2.0+p.fontH;
                    
                    if(bevelKnife) yframe+=kbFrames.y;

                    px=origin.x+xoff;
                    // The text baseline is placed below the frame offset by half a gap plus the
                    // font height.
                    py=origin.y+yframe-yoff;

                }
                else // left/right align to a vertical edge "will be rotated rc"
                {
                    //add gap to both sides
                    if(bevelKnife) xoff+=kbFrames.x;
                    
                    if(evo.def.mergeFronttextOrientation==3)
                        xoff+=0.0; // mirrored: top
                    else if(evo.def.mergeFronttextOrientation==4)
                        xoff+=(i_w-len)/2; // centered around middle
                    else if(evo.def.mergeFronttextOrientation==5)
                        xoff+=i_w-len-EnvironmentObject.MFT_GAP/2.0; // mirrored: vert right-most

                    yoff=EnvironmentObject.MFT_GAP/2.0+p.fontH;

                    if(bevelKnife) yframe+=kbFrames.y;
                    
                    // Vertical edge: x comes from the frame offset, and y counts down from the top
                    // of the box by xoff plus the text length, because the text is rotated.
                    px=origin.x+yframe-yoff;

                    py=origin.y+tbounds.h-xoff-len;
                    
                    // A source that is already rotated is turned again, so the text is moved left
                    // by 20% of the font height.
                    if(p.getRotateFlag()) // a rotated text will be rotated again !
                    {
                        double diff = evo.lenf.getActualFontHeight() * 0.20; //slightly more
                        px-=diff; // move left 
                    }

                }
                textPos=new DPoint(px,py);
                // An empty result after truncation means no text.
                if(name.length()<1) name=null;
            }
            if(shortN!=null && !vectorText)
                name=p.shortName;
            else if(evo.def.kb_translate)
            {
                name=name.replace('_',' ');
            }

            // Text is written if either the computed name or the short name exists.
            doText=name!=null || p.shortName!=null; // normal !

            if(!doText) name=null;

            System.out.println("OldAcmOutput name="+name+" textPos="+textPos+" origin ="+origin+"test");
            // Unless textAsBarcode is set, the name becomes TextPlotObjects, one per wrapped line.
            // They are turned into stroked vector text when vectorText is set or kong_text_mirror
            // asks for mirrored glyphs, and added as plain text commands otherwise. This branch
            // returns at once.
            if(!evo.def.textAsBarcode && name!=null)
            {
                boolean rotFrontText=false;
                if(p.pto!=null) rotFrontText=p.pto.rotText;
                else if(mergeFt && p.mftOrientation>=3) // rotate align right
                    rotFrontText=true;


                // p.getRotateFlag() tells getTextObject that the source was rotated, which matters
                // for orientation 3 positions.
                TextPlotObject tpo[]=getTextObject(name,box,fontMetric,inc,bnds,orientation,
                        rotFrontText,channel,p.getRotateFlag(),textPos);
                for(int n=0;n<tpo.length;n++)
                {
                    if(vectorText)
                    {
                        TextVectorPlotObject tvpo=
                        getTextVectorObject(tpo[n],inc,rotFrontText,rotFrontText,true,channel);
                        if(tvpo!=null) v.addElement(tvpo);
                    }
                    else if(evo.def.kong_text_mirror) // hor and vert text can be mirrored as well
                    {
                        TextVectorPlotObject tvpo=
                        getTextVectorObject(tpo[n],inc,true,false,false,channel);
                        if(tvpo!=null) v.addElement(tvpo);
                    }
                    else
                        v.addElement(tpo[n]);
                }
                // Returning here means the barcode branch below runs only when textAsBarcode is
                // set.
                return v;
            }

            if(name!=null) // plot string as Barcode
            {
                // Uses the pen size and line width as the bar module size and barcodeHeight as the
                // bar length. On failure the user is asked whether to continue, and a negative
                // answer makes addObject return null.
                BarcodePlotObject bpo=getBarcodeText(name,box,new DPoint(evo.dProp.penSize,
                        evo.dProp.lineWidth),evo.dProp.barcodeHeight,inc,bounds,orientation,channel);

                if(bpo!=null)
                    v.addElement(bpo);
                else
                {
                    System.out.println("Error creating barcode for text="+name);
                    String txt[]=new String[2];
                    txt[0]=evo.blang.getMessage(371)+" "+name;
                    txt[1]=evo.blang.getMessage(372);
                    boolean ok=new Utils(null).setGOptionPane(evo.glf,evo.blang.getText(137),txt,2);
                        if(!ok) return null;
                }

            }
        }
        
        return v;
    }

    // Due to rotation there is a visible gap between image and corrected Lines
    // so we add real lines around the bot/left right/top 
    private Vector filterBoundCorrection(Vector b) 
    {
        // Scans the mode-0 lines for their extreme end points. x and y hold the minimum and w and
        // h the maximum coordinates, starting from large sentinels. It then returns two 0.5 mm
        // strokes: one going right from (min x, max y) and one going up from (max x, min y). Both
        // use the pen of the last input line.
        IBox bounds=new IBox(10000000,10000000,-10000000,-10000000);
        int pen=evo.XLTEXT;
        Line l;
        for(int n=0;n<b.size();n++)
        {
            l=(Line)b.elementAt(n);
            pen=l.pen;
            if(l.mode==0)
            {
                Point sp=new Point(l.start.x,l.start.y);
                Point ep=new Point(l.start.x+l.width,l.start.y+l.height);
                bounds=setBounds(bounds,sp);
                bounds=setBounds(bounds,ep);
            }
        }

        // Converted with evo.dProp.xlIncrement instead of the inc argument used elsewhere.
        double fakeLength=0.5; // 0.5 mm
        Vector res=new Vector();
        try
        {
            int fake=getIncs(fakeLength,evo.dProp.xlIncrement);
            // If the input has no mode-0 lines, the sentinel values are used as coordinates.
            l=new Line(new Point(bounds.x,bounds.h),pen); // start anchor Point
            res.addElement(l);
            l=new Line(new Point(bounds.x,bounds.h),fake,0,0,pen);
            res.addElement(l);

            l=new Line(new Point(bounds.w,bounds.y),pen);
            res.addElement(l);
            l=new Line(new Point(bounds.w,bounds.y),0,fake,0,pen);
            res.addElement(l);
        }
        catch(Exception ex)
        {
            // If building the strokes throws, the uncorrected input marks are returned instead.
            res=b;
        }

        return res;
    }

    /**
     * Widens the box in place. The >= and <= tests also accept ties, which leaves the value
     * unchanged.
     */
    private IBox setBounds(IBox bounds, Point p)
    {
        if(p.x<=bounds.x) bounds.x=p.x;
        if(p.y<=bounds.y) bounds.y=p.y;
        if(p.x>=bounds.w) bounds.w=p.x;
        if(p.y>=bounds.h) bounds.h=p.y;
        
        return bounds;
    }

    /**
     * Buckets by pen index. The array length is MAXPENS, so a pen outside 0..MAXPENS-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private Vector[] addToPens(Vector[] pens, Line l) 
    {
        int p=l.pen;

        if(pens[p]==null) pens[p]=new Vector();
        pens[p].addElement(l);

        return pens;
    }

    /**
     * Encodes the base name with MyBarcode and scales the bars in millimetres. It places the
     * barcode at the top, bottom or centre of the box, and returns null when encoding fails or the
     * barcode is wider or taller than the box. The result is moved to zx/zy, mirrored, and
     * converted to strokes in increments.
     */
    private BarcodePlotObject getBarcodeText(String name,DBox box,DPoint pen,
        double fheight,double inc,DBox bounds,int orientation,int penC) 
    {
        int rot=0; // all text is written horizontal
        
        // Orientation 0 centres the barcode and rotates it by 90 when the box is taller than wide;
        // 1 puts it at the top and 2 at the bottom. Any other value is handled like centering but
        // is never rotated.
        boolean centered=orientation==0;
        boolean bottom=orientation==2;
        boolean top=orientation==1;
        
        if(centered)
        {
            if(box.h>box.w) rot=90; // rotate 90deg ccw
        }
        
        String text=Converter.getBaseName(name);
        MyBarcode mbc=new MyBarcode(text);
        // A failed conversion returns null, and addObject then asks the user.
        if(!mbc.convert39())
        {
            System.out.println("KongsBerg.getBarcodeText() error converting to barcode for "+text);
            return null;
        }
        
        //barcode is in mm !
        DPoint bdim=mbc.getScaledDimension(mbc.adoc,pen.x,pen.y,fheight,rot!=90); // rot is 0 or 90
        // bdim is the barcode size in millimetres; the last argument says whether the bars run
        // horizontally.
        if(bdim==null) return null;
        System.out.println("KongsBerg.getBarcodeText() name="+name+" bdim="+bdim);
        // inside box there is the position located
        DBox textBox=new DBox(0,0,bdim.x,bdim.y);
        
        double x,y;
        // The fit check runs after x and y are computed, so an oversized barcode is rejected
        // before any bar is emitted.
        if(top)
        {
            x=box.x+(box.w-textBox.w)/2;
            y=box.y+box.h-textBox.h;
            if(box.w<textBox.w) return null;
        }
        else if(bottom)
        {
            x=box.x+(box.w-textBox.w)/2;
            y=box.y;
            if(box.w<textBox.w) return null;
        }
        else
        {
            x=box.x+(box.w-textBox.w)/2; // centered
            y=box.y+(box.h-textBox.h)/2;
            if(box.w<textBox.w || box.h<textBox.h) return null;
        }
        System.out.println("KongsBerg.getBarcodeText() image-box="+box);
        System.out.println("KongsBerg.getBarcodeText() textBox="+textBox+" x="+x+" y="+y);
        
        BarcodePlotObject bpo=new BarcodePlotObject(penC);
        // move to -kb_zero !
        textBox.x=x-zx;
        // Moved to the zx/zy origin before mirroring, so the mirror works in the same frame as the
        // image objects.
        textBox.y=y-zy;
        
        // mirror !!
        DPoint norig=new DPoint(textBox.x,textBox.y);
        // The mirror is done by MyBarcode on the millimetre origin, using the bounds width and
        // height.
        if(evo.def.kong_mirrorX)
        {
            norig=mbc.mirrorX(new DPoint(bounds.w,bounds.h),norig,bdim);
        }
        if(evo.def.kong_mirrorY)
        {
            norig=mbc.mirrorY(new DPoint(bounds.w,bounds.h),norig,bdim);
        }
        textBox.x=norig.x;
        textBox.y=norig.y;
        System.out.println("KongsBerg.getBarcodeText() after mirror textBox="+textBox);
        
        // Rewrites adoc at the mirrored origin; the position and size of the bars are fixed from
        // here on.
        mbc.scaleTomm(pen.x,pen.y,new DPoint(textBox.x,textBox.y),fheight,rot!=90);
        
        if(mbc.adoc==null)
        {
            System.out.println("KongsBerg.getBarcodeText() error !");
            return null;
        }

        bpo.init(mbc.adoc,inc);
        
        Dimension bnds=new Dimension(getIncs(bounds.w,inc),getIncs(bounds.h,inc));
        if(evo.def.kong_rotate)
            bpo.rotate90(bnds);
        
        // start a vector, add all barcode lines
        Vector blines=new Vector();
        AbstractVector av;
        Line l;
        Point st=new Point(0,0);
        int w=0,h=0;
        
        // Only entries with code 0 become strokes, each carrying its own start point. Pen-down
        // bars get mode 0 and pen-up moves get mode 2, and each is rotated with the output when
        // kong_rotate is set.
        for(int n=0;n<mbc.adoc.size();n++)
        {
            av=(AbstractVector)mbc.adoc.elementAt(n);
            if(av.code==0) // ignore rest !
            {
                st=new Point(getIncs(av.start.x,inc),getIncs(av.start.y,inc));
                w=getIncs(av.end.x-av.start.x,inc);
                h=getIncs(av.end.y-av.start.y,inc);

                // Each start, and the end minus the start, is rounded separately, so bar widths
                // may differ by one increment.
                l=new Line(st,w,h,av.penDown? 0 : 2,bpo.pen);
                if(evo.def.kong_rotate)
                    l.rotate90(bnds);
                
                blines.addElement(l);
            }
        }
        bpo.lines=blines;
        return bpo;
    }

    /**
     * Kongsberg writes the point of the label counterwise
     * @param name text to write
     * @param box
     * @param fontMetric font size x,y
     * @param inc increment
     * @param bounds size of imageobject (no marks)
     * @param orientation 0 center, 1 top, 2 bottom, 3 use textPos
     * @param rotText 
     * @param pRot if true the source was rotated
     * @param textPos used as the text position if orientation is 3
     */
    private TextPlotObject[] getTextObject(String name,DBox box,DPoint fontMetric,
         double inc,Dimension bounds, int orientation, boolean rotText,int penC,boolean pRot,DPoint textPos) 
    {
        // Builds one TextPlotObject per output line. The line pitch dy is 1.2 times the font
        // height. Lines are stacked top-down for horizontal text and left-to-right for rotated
        // text, then shifted to zx/zy, and every line is mirrored and rotated with the image.
        TextPlotObject tpo[]=null;
        int rot=0; // all text is written horizontal
        double imageheight=box.h;
        double imagelength=box.w;
        // For example, a font height of 3.0 gives a line pitch of 3.6.
        double dy=fontMetric.y*1.2;
            
        boolean centered=orientation==0;
        boolean bottom=orientation==2;
        boolean top=orientation==1;
        boolean usePosition=orientation==3;
        
        if(centered)
        {
            if(box.h>box.w)
            {
                rot=90; // rotate 90deg ccw 
                imagelength=box.h;
                imageheight=box.w;
            }
        }
        
        String text=Converter.getBaseName(name);

        Vector txt=new Vector();

        if(!usePosition)
        { 
            // The two characters subtracted leave a margin. For example, length 40 with a font
            // width of 3 gives 13.33 - 2, truncated to 11 characters per line. Values at or below
            // 0 become 1.
            int noChars=(int)((imagelength/fontMetric.x)-2);
            if(noChars<=0) noChars=1;
        
            if(noChars<text.length())
            {
                // lineMode 1 keeps the start, lineMode 2 keeps the end, and lineMode 3 keeps both
                // around a tilde. Any other value wraps the text.
                if(evo.def.lineMode==1) // start
                {
                    txt.addElement(text.substring(0,noChars)); // start char to noChar
                }
                else if(evo.def.lineMode==2) // end
                {
                    txt.addElement(text.substring(text.length()-noChars,text.length())); // last char to nochar
                }
                else if(evo.def.lineMode==3) // start+~+end
                {
                    // For example, noChars 11 gives sub 5, so 4 leading characters, "~" and the
                    // last 5 characters, 10 in all.
                    int sub=noChars/2;
                    if(sub<=0) sub=1;
                    String tmp=text.substring(0,sub-1);
                    tmp+="~";
                    tmp+=text.substring(text.length()-sub,text.length());
                    txt.addElement(tmp);
                }
                else // any other
                { // break the text into lines if possible
                    // Chunks of noChars are added while the lines so far fit in the height, and
                    // the rest is always consumed. For example, 25 characters, 11 per line, height
                    // 10 and pitch 3.6 give 11 + 11 + 3 characters, since 0, 3.6 and 7.2 are all
                    // below 10.
                    while(text.length()>noChars)
                    {
                        if(txt.size()*dy<imageheight)
                            txt.addElement(text.substring(0,noChars)); // only if there's room
                        text=text.substring(noChars,text.length()); // the rest of the text
                    }
                    if(txt.size()*dy<imageheight & text.length()>0)
                        txt.addElement(text);
                }
            }
            else
            {
                txt.addElement(text);
            }
        }
        else
        {
           txt.addElement(text);
        }
        
        // The text box width is taken from the first line, which is the longest one except in
        // lineMode 3, where there is only one line.
        double oneline_length=((String)txt.elementAt(0)).length()*fontMetric.x;
        DBox textBox=new DBox(0,0,oneline_length,txt.size()*dy);
        
        // For rotated text the box is turned: its width becomes the stack of lines and its height
        // the text length.
        if(rot==90)
        {
            textBox.w=textBox.h;
            textBox.h=oneline_length;
        }
        
        double x,y;
        if(top)
        {
            x=box.x+(box.w-textBox.w)/2.0;
            y=box.y+box.h-textBox.h-borderGap; // a little more space from the Top
            

        }
        else if(bottom)
        {
            x=box.x+(box.w-textBox.w)/2.0;
            y=box.y+borderGap; // a little from the bottom to avoid the borderline

        }
        else if(usePosition) //
        {
            x=textPos.x;
            y=textPos.y;
            // At a given position, the text turns when exactly one of rotText and pRot is set; if
            // both are set the two turns cancel.
            boolean r=rotText^pRot;
            rot=(r)? 90 : 0; // 
            
            // For a rotated source, the position relative to the box is turned: x takes the old y
            // offset, and y counts down from the box height by the old x offset and the text
            // length.
            if(pRot)
            {
                double h=box.h;
                double len=textBox.w;
                if(rotText) len=textBox.h; // the text was actually rotated
                DPoint vec=new DPoint(textPos.x-box.x,textPos.y-box.y);

                x=box.x+vec.y; // invert x/y
                y=box.y+(h-vec.x-len); //swap w and h and invert vec.x
            }
        }
        else
        {
            x=box.x+(box.w-textBox.w)/2.0;  // center all text with different lengths
            y=box.y+(box.h-textBox.h)/2.0;
            // With the Y mirror, the centred anchor moves up by the box height.
            if(evo.def.kong_mirrorY)
                y+=textBox.h;
        }
   
        tpo=new TextPlotObject[txt.size()];
        for(int n=0;n<txt.size();n++)
        {
            // Font width and height are rounded to increments.
            tpo[n]=new TextPlotObject(txt.elementAt(n).toString(),rot,
                   (int)((fontMetric.x/inc)+0.5),(int)((fontMetric.y/inc)+0.5),penC); 
            
            // move to -kb_zero !
            textBox.x=x-zx;
            textBox.y=y-zy;
            DBox lineBox;
            
            // Rotated lines advance in x by the line pitch. Horizontal lines are stacked downward
            // from the top of the box, so line n sits at y + h - (n+1)*dy.
            if(rot==90) // Kongsberg rotates text positive
            {
                lineBox=new DBox(textBox.x+n*dy,textBox.y,dy,textBox.w);
            }
            else // horizontal line before rotation
            {
                lineBox=new DBox(textBox.x,textBox.y+textBox.h-(n+1)*dy,textBox.w,dy);
            }

            tpo[n].botLeft=new Point((int)(lineBox.x/inc+0.5),(int)(lineBox.y/inc+0.5));
            tpo[n].height=(int)(lineBox.h/inc+0.5);
            tpo[n].width=(int)(lineBox.w/inc+0.5);

            // Mirrors first and rotation last, in the same order as the images, so the text stays
            // aligned with its image.
            if(evo.def.kong_mirrorX)
                tpo[n].mirrorX(bounds);
            if(evo.def.kong_mirrorY)
                tpo[n].mirrorY(bounds);
            if(evo.def.kong_rotate) // all mirrors are done, rotate
                tpo[n].rotate90(bounds);
        }
       
        return tpo;
    }

    /**
     * Strokes the text of a TextPlotObject with an EpsFont at its font size, starting at its
     * anchor. It returns null for null input.
     */
    private TextVectorPlotObject getTextVectorObject(TextPlotObject po,double inc,
            boolean xmirr,boolean ymirr,boolean simpleFont,int pen)
    {
        if(po==null) return null;
        
        // Font 1 is chosen when simpleFont is true and 0 otherwise; the choice is passed on to
        // EpsFont.
        int font=(simpleFont)? 1 : 0;
        EpsFont epf=new EpsFont(po.fontheight,font);
        epf.setFontsize(po.fontwidth,po.fontheight);

        TextVectorPlotObject tpo=
                new TextVectorPlotObject(po.text,po.rotation,po.height,xmirr|ymirr,po.pen);
            
        // mode: 1=rotated, 2=x mirrored, 4=y mirrored
        int mode=0;
        // The bit values add up: rotated and X-mirrored give mode 3, and all three give 7.
        if(isRotateText(po.rotation)) mode++;
        if(xmirr) mode+=2;
        if(ymirr) mode+=4;
        tpo.lines=epf.printString(po.text,po.botLeft.x,po.botLeft.y,1,mode,pen); 
        
        return tpo;
    }

    /**
     * Reports a rotation in output terms: the text rotation is flipped by kong_rotate. For
     * example, rotation 90 with kong_rotate gives false, and rotation 0 with kong_rotate gives
     * true.
     */
    private boolean isRotateText(int rot) 
    {
        if((rot!=0 && !evo.def.kong_rotate)  ||
            (rot==0 && evo.def.kong_rotate))  return true;
        
        return false;
    }
    
   
    /**
     * Adds micro-cross marks through FreeHandTools for each line's mark3 and mark4, at the zx/zy
     * origin. Without a clip or without lines, v is returned unchanged.
     */
    private Vector doRegSolution(Vector v, boolean mirr,Par p,double inc,DPoint origin,Dimension bnds)
    {
        if(!mirr)
        {
            System.out.println("Regsolution: clip="+p.fto.clip+" lines.size()="+p.fto.lines.size());
            // Mirrored output is not supported here: the message below is shown and null is
            // returned.
            if(p.fto.clip==null || p.fto.lines.size()<=0) return v;
            FreeHandTools fht=new FreeHandTools(evo);
            RLine l;

            // all x,y positions are normed to zero by kb_zero !!!
            for(int n=0;n<p.fto.lines.size();n++)
            {
                l=(RLine)p.fto.lines.elementAt(n);
                // isFirstOfItsKind is evaluated for each mark, so getRegMark can treat the first
                // line of a kind differently.
                if(l.mark3!=null)
                    v=fht.getRegMark(v,l.mark3,3,fht,l.vert,p,origin,
                            inc,bnds,new DPoint(zx,zy),fht.isFirstOfItsKind(l,p.fto.lines));
                if(l.mark4!=null)
                    v=fht.getRegMark(v,l.mark4,4,fht,l.vert,p,origin,
                            inc,bnds,new DPoint(zx,zy),fht.isFirstOfItsKind(l,p.fto.lines));
            }

            return v;
        }

        // The message text comes from the language table; no marks are added.
        String txt[]=new String[2];
        txt[0]=evo.blang.getMessage(547);
        (new Utils(null)).setGOptionPane(evo.glf,evo.blang.getText(137),txt,0);
        return null;
    }
    
   
    /**
     * Adds bag center lines through FreeHandTools with the VGRIPPER pen. It needs mirrored output
     * or the local debug switch, and without a clip or without lines it returns v unchanged.
     */
    private Vector doBagSolution(Vector v, boolean mirr,Par p,double inc,DPoint origin,Dimension bnds,int knifeType)
    {
        boolean debugLinesOnFront=false; // draw real lines on the intended side
        
        int pen=EnvironmentObject.VGRIPPER;
        
        // The non-short-circuit | still yields true when either flag is set.
        if(mirr|debugLinesOnFront)
        {
            System.out.println("Bagsolution: clip="+p.fto.clip+" lines.size()="+p.fto.lines.size());
            if(p.fto.clip==null || p.fto.lines.size()<=0) return v;
            FreeHandTools fht=new FreeHandTools(evo);
            
            DPoint zero=new DPoint(zx,zy);
            v=fht.getBagLines(v,p,origin,zero,pen,knifeType);
            return v;
        }
        
        // Unmirrored output shows the message and returns null.
        String txt[]=new String[2];
        txt[0]=evo.blang.getMessage(546);
        (new Utils(null)).setGOptionPane(evo.glf,evo.blang.getText(137),txt,0);
        return null;
    }

    /**
     * Writes the current acmObject of p to a separate file through VDToAcm, under a fixed
     * directory with the given name. The font choice follows simpleEps.
     */
    private void debugAcm(String name,Par p) 
    {
        VDToAcm vdm=new VDToAcm();
        boolean singleACMfiles=false;
        Vector vds=new Vector();
        vds.addElement(p.acmObject);
        String path="d:\\";
        
        int font=evo.def.simpleEps?1 : 0;
        
        vdm.init(evo,font,vds,path+name, singleACMfiles,evo.dProp.xlIncrement,false,false,false);
        // Writes a log entry depending on the value that convert returns.
        if( vdm.convert(false,false)) 
            evo.log.writeLog("Can not save the ACM-plot control file! "+path);

    }
} // OldAcmOutput
