package Gui;

import Gui.Plugins.ClipViewPorts;
import Gui.Plugins.OldAcmOutput;
import Gui.Plugins.PlotObject;
import Gui.Plugins.RLine;
import Gui.Plugins.VCMark;
import Gui.Plugins.VLine;

import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;
import Tools.FreeTagObject;
import Tools.GetSystemPath;
import Tools.LenHead;
import Tools.NilsC;
import Tools.Utils;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.Vector;

/**
 * This class is used for all actions related to
 * clipping, registering , long and short bag  
 * 
 * this module is used by free hand main- and modules
 *                         
 */
public class FreeHandTools { 
    EnvironmentObject evo=null;
    public FreeTagObject fto=null;
    public String resName=null;
    public double bagFirstDrawSize=10.0; // length of the frame and mark of 1st red line
    public double bagShortDrawSize=20.0; // length of mark additional lines
    
    public FreeHandTools(EnvironmentObject evo) {
        this.evo=evo; 
    }     
    
    /**
     * identifies a template-file
     * by looking at the filename of an image 
     * the job-name of this file is compared with all template filenames.
     * if possible the fullpath of the template is given back
     */
    public String identifyTemplate(String lenfile) {
        String req=findTemplate(lenfile); // find the requested template-file from lenfile
        if (req==null) return(null);      // no template is found
        
        String path=evo.Home+File.separator+"FTPL"+File.separator;
        String full=null;
        String[] li=null;
        File xfi=new File(path);
        
        // A missing FTPL directory makes list() return null. The resulting exception is caught
        // below and yields null. The first case-insensitive base-name match wins.
        li=xfi.list();
        
        try {
            for (int n=0;n<li.length;n++) {
                String tmp=Converter.getBaseName(li[n]);
                if (req.equalsIgnoreCase(tmp)) {
                    full=path+li[n];
                    return(full);
                }
            }         
        } catch (Exception e) {return(null);}                                
        return(null);
    }
    
    /**
     * find the start and the end of the templatename 
     * inside of a filename use the last _ as end and Template seperator
     */
    public String findTemplate(String file) {
        String base=Converter.getJobName(file);
        String ret=null;
        int index=0;
        
        // Method 0 takes the text after the last "_": "job_A_tpl" gives "tpl". The other method
        // takes the text between the first and second "_": "job_A_tpl" gives "A". An underscore at
        // position 0 is not used as a separator.
        if (evo.freeTPLIdentifierMethod==0) { // default: text after the last _
            index=base.lastIndexOf("_");
            if (index>0) ret=base.substring(index+1,base.length());
        } else {
            index=base.indexOf("_");
            if (index>0) {
                String tmp=base.substring(index+1,base.length());
                index=tmp.indexOf("_");
                if (index>0) ret=tmp.substring(0,index);
            }         
        }
        return(ret);
    }    
 
    /**
     * auto crop a RMdesigned image and postprocess the 
     * image with register, long, short definition lines
     * in lines all coordinate of marks have the imageDim as reference zero point
     * now the clip is calculated as the area around all lines of the image
     * lockHor => x,w fix, lockVert => y,h fix
     * 
     * 
     * @param path,file : path and name of the file describing the original drawing
     * @param fto  : freeTagObject with all lines in original coordinates
     * @param locked : area of optimal crop (x,y,width,height) = center area
     * @param minSize : minimal size of the image (if final crop is smaller, broader frame is used)
     * @param bleedx,bleedy : bleed-area around the final image
     * 
     * the name of the result-crop-file (inside path/ with addon acrop) is set in resName
     * 
     * @return a doublebox(x,y,x end,y end) in org.image coordinates describing the crop including bleed
     */ 
    public DBox createRMCroppedFile(String path, String file, FreeTagObject fto, DBox locked, 
                                    DPoint minSize, double bleedx, double bleedy, int pMode, int pen) {
        boolean  expandToLines=true; // expand crop to frame positions  
        DPoint imageDim=fto.imageDim;
        // penMode 2 is back mode. Outer bleeds grow to cover the widest marks, and new marks are
        // placed at the image edge without bleed.
        boolean isBack=(fto.penMode==2);
        String name=Converter.getFileName(file);
        String base=Converter.getBaseName(name);
        String fType=Converter.getFileType(name);
        String acr="_acrop";
        if (evo.dProp.aCropExtension!=null) acr=evo.dProp.aCropExtension;
        String tmp=base+acr+fType;
        
        /** find inner borders and autoclip around template and the image */
        DBox []out=findInnerBounds(fto.lines,imageDim);
        DBox outer=out[0];
        DBox rmFrame=out[1];
        DBox res=doAutoClip(path+file,new DBox(outer.x,outer.y,outer.w-outer.x,outer.h-outer.y),imageDim,false);
        // res is null when croplen fails or finds no content; the method then only sets resName
        // and returns null.
        boolean empty=((res==null)?true:false);
        DBox clip=null; // defined the image-clip area
        if (!empty) {
            double w=res.w-res.x;
            double h=res.h-res.y;
            // clip is (x, y, width, height). A locked axis takes its position and size from
            // locked, and a free axis takes them from the auto crop.
            if (!fto.lockHor && !fto.lockVert) clip=new DBox(res.x,res.y,w,h);
            if ((fto.lockHor==true) && (fto.lockVert==true)) // fix hor and vert position (x,y,w,h)
                clip=new DBox(locked.x,locked.y,locked.w,locked.h);
            else 
                if (fto.lockHor==true) clip=new DBox(locked.x,res.y,locked.w,h);  // fix hor=x-position
                else if (fto.lockVert) clip=new DBox(res.x,locked.y,w,locked.h); // fix vert=y-position height    
            empty|=(clip.w<=0||clip.h<=0);
        }
        if (empty) {
            resName=tmp; // not possible to create a clipped file
            return(null);
        } 
        // find offset of the lines inside of imageforming clip 
        // now correct border-bleed of upper, lower, left and right position inside of clip
        double bleedL=bleedx;
        double bleedR=bleedx;
        double bleedT=bleedy;
        double bleedB=bleedy;
        // A fixed side pulls the clip out to the inner edge of the marks on that side. In back
        // mode the bleed on that side is raised to the widest mark there, so the cut keeps the
        // marks. Example: rmFrame.x 15 with bleedx 5 gives bleedL 15.
        if (fto.fixHorLeft) {
            clip.x=outer.x; // fix left position mode
            clip.w=res.w-clip.x;
            if (bleedL < rmFrame.x && isBack) bleedL=rmFrame.x;
        }
        if (fto.fixHorRight) {
            clip.w=outer.w-clip.x; // fix right position mode
            if (bleedR < rmFrame.w && isBack) bleedR=rmFrame.w;
        }
        if (fto.fixVertBottom) {
            clip.y=outer.y; // fix lower position mode
            clip.h=res.h-clip.y;
            if (bleedB < rmFrame.y && isBack) bleedB=rmFrame.y;
        }
        if (fto.fixVertTop) {
            clip.h=outer.h-clip.y; // fix upper position mode
            if (bleedT < rmFrame.h && isBack) bleedT=rmFrame.h;
        }
        // From here on, minCrop is in end coordinates (x, y, x end, y end), while clip stays (x,
        // y, width, height).
        DBox minCrop=new DBox(clip.x,clip.y,clip.getXEnd(),clip.getYEnd());
        
        if (expandToLines) minCrop=expandToLines(fto.lines,minCrop,clip); 
        minCrop=respectMinSize(minCrop,minSize,imageDim);    // minimal size         
        // Copy of the crop before bleed; new marks are aligned to its edges.
        DBox resultingMinImage=new DBox(minCrop.x,minCrop.y,minCrop.w,minCrop.h); 

        minCrop.x-=bleedL;
        minCrop.w+=bleedR;
        minCrop.y-=bleedB;
        minCrop.h+=bleedT;        
        // cut the image crop + bleed
        DBox size=new DBox(minCrop.x-clip.x,minCrop.y-clip.y,minCrop.w-minCrop.x,minCrop.h-minCrop.y);
        if (!doCut(clip,size,path,name,tmp)) return(null);        
        // handle all tags at the result file
        LenHead lh=new LenHead(path,tmp,evo.drives,1);
        if (lh.getError()) {
            System.out.println("Error reading LenHeadder on file :"+path+tmp);
            return(null);
        }
        // find regpoints inside of the image and write it at new/existing register-marks
        int mode=3;
        // Lines are changed in place inside the caller's fto. Only a missing mark3 or mark4 is
        // created; existing ones are kept.
        for (int n=0;n<fto.lines.size();n++) {
            RLine l=fto.lines.elementAt(n);
            DPoint dim1=l.getDim(l.mark1); // dimension of the mark
            DPoint dim2=l.getDim(l.mark2);             
            if (l.vert) { // vertical line top=mark3 ; bottom=mark4
                double by=(isBack?0:bleedy);
                if (l.mark3==null) {
                    DBox m3=null;
                    // With a fixed top the top mark copies mark1. Otherwise it hangs dim1.y down
                    // from the crop top plus bleed: top 560, bleed 5 and mark height 10 give y
                    // 555..565.
                    if (fto.fixVertTop)
                        m3=new DBox(l.mark1.box.x,l.mark1.box.y,l.mark1.box.w,l.mark1.box.h);
                    else 
                        m3=new DBox(l.mark1.box.x,((resultingMinImage.h+by)-dim1.y),l.mark1.box.w,resultingMinImage.h+by);
                    l.mark3=new VCMark(m3,pen);
                }
                if (l.mark4==null) { // set the bottom regpoint with no distance to the image size
                    DBox m4=null;
                    // The bottom mark rises dim2.y from the crop bottom minus bleed, or copies
                    // mark2 when the bottom is fixed.
                    if (fto.fixVertBottom)
                        m4=new DBox(l.mark2.box.x,l.mark2.box.y,l.mark2.box.w,l.mark2.box.h);
                    else 
                        m4=new DBox(l.mark2.box.x,resultingMinImage.y-by,l.mark2.box.w,(resultingMinImage.y-by)+dim2.y);
                    l.mark4=new VCMark(m4,pen);
                }
            } else { // horizontal line left=mark3 ; right=mark4
                double bx=(isBack?0:bleedx);
                if (l.mark3==null) {
                    DBox m3=null;
                    // The left mark starts at the crop's left edge minus bleed and is dim1.x wide,
                    // unless the left side is fixed.
                    if (fto.fixHorLeft)
                        m3=new DBox(l.mark1.box.x,l.mark1.box.y,l.mark1.box.w,l.mark1.box.h);
                    else 
                        m3=new DBox(resultingMinImage.x-bx,l.mark1.box.y,(resultingMinImage.x-bx)+dim1.x,l.mark1.box.h);
                    l.mark3=new VCMark(m3,pen);
                }
                if (l.mark4==null) {
                    DBox m4=null;
                    // The right mark ends at the crop's right edge plus bleed and is dim2.x wide,
                    // unless the right side is fixed.
                    if (fto.fixHorRight)
                        m4=new DBox(l.mark2.box.x,l.mark2.box.y,l.mark2.box.w,l.mark2.box.h);
                    else 
                        m4=new DBox(resultingMinImage.w+bx-dim2.x,l.mark2.box.y,resultingMinImage.w+bx,l.mark2.box.h);
                    l.mark4=new VCMark(m4,pen);
                }
            }
            fto.lines.setElementAt(l,n);
        }
        // now write the result into the file 
        this.fto=writeTag(lh,fto.lines,imageDim,bleedx,bleedy,clip,size,mode,pMode);
        resName=tmp;
        // The returned box includes bleed and is in source-image end coordinates.
        return(minCrop);
    }   
    
    /**
     * returns the lockedCenter of the lines and all input images
     * @param path
     * @param files image file names inside of path
     * @param fto containing the template
     * @return the locked center of the lines+inputfiles in image orginal coordinates
     */
    public DBox findLockedCenter(String path,String []files,FreeTagObject fto) {
        if (fto.lines==null || fto.lines.size()<1) return(null);
        // The locked center is only needed when at least one axis is locked.
        if (!fto.lockHor && !fto.lockVert) return(null);
        // End coordinates with sentinels while collecting, so the first valid crop replaces them.
        DBox result=new DBox(1e10,1e10,-1e10,-1e10); // lockedCenter
        DBox[]out=findInnerBounds(fto.lines,fto.imageDim); // innerrect and marks
        DBox outer=out[0]; // auto crop within the inner-rect 
        for (int n=0;n<files.length;n++) {
            String file=path+files[n];
            DBox res=doAutoClip(file,new DBox(outer.x,outer.y,outer.w-outer.x,outer.h-outer.y),fto.imageDim,false); 
            // Union of all non-empty auto crops.
            if (res!=null) {
                double w=res.w-res.x; // new width (not absolute dimension)
                double h=res.h-res.y;          
                if (w>0 && h>0) {
                    if (res.x<result.x) result.x=res.x;
                    if (res.y<result.y) result.y=res.y;
                    if (res.w>result.w) result.w=res.w;
                    if (res.h>result.h) result.h=res.h;
                }
            }
        }
        // look to all definition lines 
        for (int n=0;n<fto.lines.size();n++) {
            RLine l=fto.lines.elementAt(n);
            // Placed marks widen the area to their inner edge: the top mark's bottom edge, the
            // bottom mark's top edge, the left mark's right edge and the right mark's left edge.
            if (l.vert) {
                if (l.mark3!=null) if ((l.mark3.box.y)>result.h) result.h=l.mark3.box.y;
                if (l.mark4!=null) if ((l.mark4.box.h)<result.y) result.y=l.mark4.box.h;
            } else {
                if (l.mark3!=null) if ((l.mark3.box.w)<result.x) result.x=l.mark3.box.w;
                if (l.mark4!=null) if ((l.mark4.box.x)>result.w) result.w=l.mark4.box.x;
            }
        }   
        // Converted to (x, y, width, height). If no file yields a crop and no placed marks exist,
        // the sentinels remain and width and height are negative.
        return(new DBox(result.x,result.y,result.w-result.x,result.h-result.y));
    }
    
    /**
     * clip on the design and postprocess the image with register, long, short definition lines
     * the crop + bleed is cut into the result file and the tags are written to it
     * the resulting box in the area of the source-image is given back
     */    
    public DBox doClipOnDesign(String file,Vector<RLine>lines,DPoint imageDim,
                               DPoint minSize,double bleedx,double bleedy,int pMode) {
        if (lines.size()<1) return(null);
        // find the BoundingBox which is used for clipping
        DBox []out=findInnerBounds(lines,imageDim);
        DBox outer=out[0];
        // find outer border of interior 
        DBox res=doAutoClip(file,new DBox(outer.x,outer.y,outer.w-outer.x,outer.h-outer.y),imageDim,false); 
        if (res==null) return(null); // croplen failed or found no content
        boolean  expandToLines=true; // expand crop to frame positions        
        String path =Converter.getPath(file);
        String name =Converter.getFileName(file);
        String base=Converter.getBaseName(name);
        String fType=Converter.getFileType(name);
        String acr="_acrop";
        if (evo.dProp.aCropExtension!=null) acr=evo.dProp.aCropExtension;
        String tmp=base+acr+fType;     
        // clip is (x, y, width, height), while res stays in end coordinates.
        DBox clip=new DBox(res.x,res.y,res.w-res.x,res.h-res.y);
        if (expandToLines) res=expandToLines(lines,res,clip);
        res=respectMinSize(res,minSize,imageDim);    // minimal size         
        // The same bleed is added on both sides of each axis; there are no per-side widths as in
        // createRMCroppedFile.
        res.x-=bleedx; // finally add the bleed of the clipping
        res.w+=bleedx;
        res.y-=bleedy;
        res.h+=bleedy;
        // cut the image crop + bleed
        DBox size=new DBox(res.x-clip.x,res.y-clip.y,res.w-res.x,res.h-res.y);
        if (!doCut(clip,size,path,name,tmp)) return(null);        
    //use LenHead to add new information to image
        LenHead lh=new LenHead(path,tmp,evo.drives,1);
        if (lh.getError()) {
            System.out.println("Error reading LenHeadder on file :"+path+tmp);
            return(null);
        }
        int mode=2;
        // Assigns the field fto, since this method has no parameter of that name.
        fto=writeTag(lh,lines,imageDim,bleedx,bleedy,clip,size,mode,pMode);
        resName=tmp;
        return(res);
    }   
    
    /**
     * Works on end coordinates and only grows. A short side is widened equally at both ends and
     * pushed back inside the image. Example: x 100..150 with minimum 100 becomes 75..175, and x
     * 10..40 becomes -20..70, pinned to 0..100. A minimum larger than the image leaves a negative
     * start.
     */
    private DBox respectMinSize(DBox result,DPoint minSize,DPoint imageDim) {
        double rw=(result.w-result.x);
        double rh=(result.h-result.y);
        if (rw<minSize.x) { // respect minimum edge size
            double diff=(minSize.x-rw);
            result.x-=diff/2.0;
            result.w+=diff/2.0;
            if (result.x<0) {result.x=0;result.w=minSize.x;}
            if (result.w>imageDim.x) {result.w=imageDim.x;result.x=result.w-minSize.x;}
        }
        if (rh<minSize.y) { // respect minimum edge size
            double diff=(minSize.y-rh);
            result.y-=diff/2.0;
            result.h+=diff/2.0;
            if (result.y<0) {result.y=0;result.h=minSize.y;}
            if (result.h>imageDim.y) {result.h=imageDim.y;result.y=result.h-minSize.y;}
        }     
        return(result);
    } 
    
    /**
     * Grows result so the nearest outside mark1 fits. Vertical lines move the left or right end;
     * horizontal lines move the bottom or top. Per axis only the offset with the smallest
     * magnitude is applied, so a single mark inside the clip (offset 0) stops growth on that axis.
     * 1000*1000 means the axis has no lines.
     */
    private DBox expandToLines(Vector<RLine>lines,DBox result,DBox clip) {
        double horMin=1000*1000; // expand to line area
        double vertMin=horMin;    // expand to line area
        double dtmp;      
        for (int n=0;n<lines.size();n++) {
            RLine l=lines.elementAt(n);
            DPoint dim1=l.getDim(l.mark1);
            if (l.vert) { // find left/right border first mark
                dtmp=checkVerticalLine(clip,l,dim1);
                if (Math.abs(dtmp)<Math.abs(horMin)) horMin=dtmp;
            } else {    // find top/bottom border first mark 
                dtmp=checkHorizontalLine(clip,l,dim1);
                if (Math.abs(dtmp)<Math.abs(vertMin)) vertMin=dtmp;
            }
        }
        // expand the result
        if (horMin!=(1000*1000)) { // at least one vertical line was placed
            if (horMin<0) result.x+=(horMin);
            else result.w+=(horMin);
        } 
        if (vertMin!=(1000*1000)) { // at least one horizontal line was placed
            if (vertMin<0) result.y+=(vertMin);
            else result.h+=(vertMin);
        }
        return(result);
    }
    
/**
     * helper function which calculates the image-coordinates of the resulting image
     */
    public DPoint translateOrigCoordsToResImageCoords(DPoint p,FreeTagObject fto) {
        if (fto==null) return(null);
        // resSize holds the cut offset relative to clip, which is negative by the bleed. Example:
        // clip.x 100, offset -10, point 150 gives 60. fto.clip and fto.resSize must be set; the
        // mark methods check clip before calling.
        return(new DPoint(p.x-fto.resSize.x-fto.clip.x,p.y-fto.resSize.y-fto.clip.y));
    }    
    
    /**
     * Returns null when the tags cannot be written back to lh.path+lh.file.
     */
    private FreeTagObject writeTag(LenHead lh,Vector<RLine> lines,DPoint imageDim,double bleedx,double bleedy,DBox clip,DBox size,int mode,int pMode) {
        FreeTagObject ft=new FreeTagObject();
        ft.imageDim=imageDim;
        ft.lines=lines;
        ft.bleedx=bleedx;
        ft.bleedy=bleedy;
        ft.penMode=pMode;
        ft.clip=clip;
        ft.resSize=size;
        ft.mode=mode;
        lh.writeFreeInfo(ft);
        if (!lh.writeAllTags(lh.path,lh.file)) {
            System.out.println("FreeHandtool() Not possible to store the tags !"+lh.path+lh.file);
            ft=null;
        }        
        return(ft);        
    }
    
        /**
     * dimension-check of vertical lines
     */
    public double checkVerticalLine(DBox clip,RLine l,DPoint dim1) {
        // Returns the signed distance needed to include the whole mark1: negative when it lies
        // left of the clip, positive when right, 0 when inside or when there is no mark1. Example:
        // center 80, width 10, clip x 100 gives 80-100-5=-25, moving the left end to the mark's
        // left edge.
        double ret=0;
        if (l.mark1!=null) {
            DPoint center=l.getCenter(l.mark1);
            if (center.x<clip.x) ret=(center.x-clip.x-(dim1.x)/2.0);
            else if (center.x>clip.getXEnd()) ret=(center.x-clip.getXEnd()+(dim1.x)/2.0);
        }
        return(ret);        
    }
        
    /**
     * dimension-check of horizontal lines 
     */
    public double checkHorizontalLine(DBox clip,RLine l,DPoint dim1) {
        // Same rule on y: negative below the clip, positive above.
        double ret=0;
        if (l.mark1!=null) {
            DPoint center=l.getCenter(l.mark1);
            if (center.y<clip.y) ret=(center.y-clip.y-(dim1.y)/2.0);
            else if (center.y>clip.getYEnd()) ret=(center.y-clip.getYEnd()+(dim1.y)/2.0);
        }
        return(ret);
    }  
    
    public boolean doCut(DBox clip,DBox size,String path,String name,String out) {
        String ima=path+name;
        boolean ret=true; 
        String command="bitblt ";
        // bitblt gets the clip in end coordinates and the offset and size as computed by the
        // caller. Output starting with "!" counts as failure.
        String param="clip="+clip.x+":"+clip.y+":"+clip.getXEnd()+":"+clip.getYEnd();
        param+=" "+ima+" == ";
        param+="offset="+size.x+":"+size.y;                
        param+=" size="+size.w+":"+size.h;    
        param+=" "+path;
        param+=out;
        
        System.out.println("Now try this:"+command+param);
        String rt=new NilsC(null).cscj(command,param);
        
        System.out.println(" rt="+rt);
        if (rt.startsWith("!")) {
            ret=false;
            System.out.println("Error creating result-file:"+path+out);
        }
        return(ret);
    }
    
    /**
     * attention the frames are all calculated from imageDimension
     */
    public DBox doAutoClip(String file,DBox window,DPoint imageDim,boolean rot) {
        // The returned box is in end coordinates (x, y, x end, y end), unlike window, which is (x,
        // y, width, height).
        DBox ret=null;
        String command="croplen -m";
        // croplen takes margins from each image edge, not a box. Window (100,50,700,600) on a
        // 1000x800 image gives left 100, bottom 50, right 200, top 150.
        double l=window.x,b=window.y,r=(imageDim.x-window.getXEnd()),t=(imageDim.y-window.getYEnd());
        DBox frames=new DBox(l,b,r,t);
        // In rotated mode the margins are passed in the order top, left, bottom, right.
        if (rot) frames=new DBox(t,l,b,r);
        
        command+=" -N -F "+frames.x+":"+frames.y+":"+frames.w+":"+frames.h;
        
        String inputfile=file;
        
        String param="-i\""+inputfile+"\"";
        System.out.println("ACROP: Command ="+command+" params="+param);
        String rt=null;
        rt=new NilsC(null).cscj(command,param);
        System.out.println(" rt="+rt);
        // Null is returned when the output starts with "!" (tool error), lacks the frame string,
        // or does not split into exactly four values.
        if (!rt.startsWith("!")) {
            int n=rt.indexOf(GetSystemPath.frameString);
            if (n>=0) {
                rt=new MainMethods().getCropLine(evo,rt);
                Utils ut=new Utils();
                String vals[]=ut.getSeparatedValues(rt,':');
                if (vals.length==4) {
                    l=Converter.getDouble(vals[0],0.0);
                    b=Converter.getDouble(vals[1],0.0);
                    r=Converter.getDouble(vals[2],0.0);
                    t=Converter.getDouble(vals[3],0.0);
                    double xa,ya,xe,ye;
                    // The returned margins are turned back into end coordinates. Margins
                    // 120:60:210:160 on 1000x800 give (120,60,790,640).
                    if (!rot) { // returns: left,bottom,right,top
                        xa=l; ya=b;
                        xe=imageDim.x-r;
                        ye=imageDim.y-t;
                    } else { // returns: bottom,left,top,right
                        xa=b; ya=r;
                        xe=imageDim.x-t;
                        ye=imageDim.y-l;
                    }
                    // A start beyond its end means no content was found.
                    if (xa>xe || ya>ye) ret=null;
                    else ret=new DBox(xa,ya,xe,ye);
                }
            }
        }
        return(ret);
    }
    /**
     * find inner frame (x,y, width and height) around the lines of fto
     * set 0=outerclip, 1=rmFrame size
     */
    public DBox[] findInnerBounds(Vector<RLine>lines,DPoint imageDim) {
        // Both result boxes use end coordinates with y growing upward. ret[0] is (left, bottom,
        // right end, top end) of the area between the marks. ret[1] holds the largest mark extent
        // per side: x for left marks, w for right marks, y for bottom marks, h for top marks. A
        // null or empty list returns null, and callers index the result directly, so they must
        // pass at least one line.
        DBox[] ret=null;
        if (lines==null) return(ret);
        if (lines.size()<=0) return(ret);
       
        RLine l=lines.firstElement();
        ret=new DBox[2];
        
        int vert=0,hor=0;
        // ydim.x tracks the highest top edge of the bottom marks and starts at 0. ydim.y tracks
        // the lowest bottom edge of the top marks and starts at the image height. xdim does the
        // same for left marks (x) and right marks (y).
        DPoint ydim=new DPoint(0,imageDim.y);
        DPoint xdim=new DPoint(0,imageDim.x);
        ret[1]=new DBox(0,0,0,0);
        for (int n=0;n<lines.size();n++) {
            l=lines.elementAt(n);
            double tmp;
            if (l.vert) { 
                vert++;
                if (l.mark1!=null) {
                    tmp=(l.mark1.box.h-l.mark1.box.y);
                    if (ret[1].h<tmp) ret[1].h=tmp;
                    if (l.mark1.box.y<ydim.y) ydim.y=l.mark1.box.y;
                }
                if (l.mark2!=null) {
                    tmp=(l.mark2.box.h-l.mark2.box.y);
                    if (ret[1].y<tmp) ret[1].y=tmp;
                    if (l.mark2.box.h>ydim.x) ydim.x=l.mark2.box.h;  
                }
            } else  {
                hor++;
                if (l.mark1!=null) {
                    tmp=(l.mark1.box.w-l.mark1.box.x);
                    if (ret[1].x<tmp) ret[1].x=tmp;                    
                    if (l.mark1.box.w>xdim.x) xdim.x=l.mark1.box.w;
                }
                if (l.mark2!=null) {
                    tmp=(l.mark2.box.w-l.mark2.box.x);
                    if (ret[1].w<tmp) ret[1].w=tmp;                     
                    if (l.mark2.box.x<xdim.y) xdim.y=l.mark2.box.x;  
                } 
            }
        }
        // Example: left marks ending at x=40, right marks starting at x=960, bottom marks topping
        // out at y=30 and top marks starting at y=770 give (40,30,960,770).
        ret[0]=new DBox(xdim.x,ydim.x,xdim.y,ydim.y);  
        if ((vert==0) && (hor==0)) { // no registration marks found template has no selected marks
            ret[0]=new DBox(0,0,imageDim.x,imageDim.y);
        } else if (vert==0) {  // no vertical marks found template has only horizontal marks
            ret[0].y=0;
            ret[0].h=imageDim.y;
        } else if (hor==0) { // no horizontal marks found template has only vertical marks
            ret[0].x=0;
            ret[0].w=imageDim.x;
        }
        return(ret); 
    }
    
    /**
     * find inner frame (x,y, width and height) around the lines of fto
     */
    public DBox findOldInnerBounds(Vector<RLine>lines,DPoint imageDim) {
        // Each mark is classed by the image quadrant of its center and contributes its corner
        // facing the center. The result is in end coordinates and starts from inverted limits.
        DBox ret=null;
        if (lines==null) return(ret);
        if (lines.size()<=0) return(ret);
       
        RLine l=lines.firstElement();
        Vector<VCMark>mk=new Vector<VCMark>();
        
        int vert=0,hor=0;
        for (int n=0;n<lines.size();n++) {
            l=lines.elementAt(n);
            if (l.vert) vert++; else hor++;
            if (l.mark1!=null) mk.addElement(l.mark1);
            if (l.mark2!=null) mk.addElement(l.mark2);
        }
        DPoint center=new DPoint(imageDim.x/2.0,imageDim.y/2.0);
        ret=new DBox(imageDim.x,imageDim.y,0,0);
        
        for (int n=0;n<mk.size();n++) {
            VCMark m=mk.elementAt(n);
            DPoint ce=l.getCenter(m);
            DPoint border=null;
            
            if (ce.x<center.x) { // linke seite linie
                if (ce.y<center.y) { // untere linke ecke
                    border=new DPoint(m.box.w,m.box.h);
                    if (border.x<ret.x) ret.x=border.x;
                    if (border.y<ret.y) ret.y=border.y;
                } else {  // obere linke ecke
                    border=new DPoint(m.box.w,m.box.y);
                    if (border.x<ret.x) ret.x=border.x;
                    if (border.y>ret.h) ret.h=border.y;                    
                }
            } else { // rechte seite linie
                if (ce.y<center.y) { // untere rechte ecke
                    border=new DPoint(m.box.x,m.box.h);
                    if (border.x>ret.w) ret.w=border.x;
                    if (border.y<ret.y) ret.y=border.y;                    
                } else { // obere rechte ecke
                    border=new DPoint(m.box.x,m.box.y);
                    if (border.x>ret.w) ret.w=border.x;
                    if (border.y>ret.h) ret.h=border.y;                    
                }
            }
        }
        if ((vert==0) && (hor==0)) { // no registration marks found
            ret=new DBox(0,0,imageDim.x,imageDim.y);
        } else if (vert==0) {  // only horizontal marks
            ret.y=0;
            ret.h=imageDim.y;
        } else if (hor==0) {  // only vertical marks
            ret.x=0;
            ret.w=imageDim.x;
        }
        return(ret); 
    }
    
    /**
     * generate for a register mark necessary lines for register display 
     * on and inside an image (with zoomrate 1)
     */
    public VLine[] getRegMark(FreeTagObject fto,boolean vert,FreeHandTools fht,VCMark v,int no) {
        // Marks 1 and 3 get a full cross. Others get a T shape: vertical lines get a bar along the
        // top edge with a center stem, and horizontal lines get a bar through the middle with a
        // stem on the left edge.
        VLine[] ret=new VLine[2];
        if (vert) { // horizontal line is an assigned left and right end regpoint
            if (no==1 || no==3) ret=getCross(fto,fht,v); 
            else ret=getVBCross(fto,fht,v);
        } else { // a simple vertical line is assigned as top or bottom regpoint
            if (no==1 || no==3) ret=getCross(fto,fht,v);
            else ret=getHRCross(fto,fht,v);
        } 
        return(ret);
    }   
 
    private VLine[] getVBCross(FreeTagObject fto,FreeHandTools fht,VCMark v) {
        VLine[] res=new VLine[2];
        double w=v.box.w-v.box.x;
        double h=v.box.h-v.box.y;
        DPoint s=new DPoint(v.box.x,v.box.h);
        DPoint e=new DPoint(v.box.x+w,v.box.h);
        // Without a clip the mark stays in source coordinates.
        if (fto.clip!=null) {
            DPoint npos=fht.translateOrigCoordsToResImageCoords(s,fto);
            DPoint epos=fht.translateOrigCoordsToResImageCoords(e,fto);
            res[0]=new VLine(npos,epos,EnvironmentObject.REGISTERMARK);
        } else res[0]=new VLine(s,e,EnvironmentObject.REGISTERMARK);
        s=new DPoint(v.box.x+w/2.0,v.box.y);
        e=new DPoint(v.box.x+w/2.0,v.box.y+h);
        if (fto.clip!=null) {
            DPoint npos=fht.translateOrigCoordsToResImageCoords(s,fto);
            DPoint epos=fht.translateOrigCoordsToResImageCoords(e,fto);
            res[1]=new VLine(npos,epos,EnvironmentObject.REGISTERMARK);
        } else res[1]=new VLine(s,e,EnvironmentObject.REGISTERMARK);        
        return(res);
    }
    
    private VLine[] getHRCross(FreeTagObject fto,FreeHandTools fht,VCMark v) {
        VLine[] res=new VLine[2];
        double w=v.box.w-v.box.x;
        double h=v.box.h-v.box.y;
        DPoint s=new DPoint(v.box.x,v.box.y+h/2.0);
        DPoint e=new DPoint(v.box.x+w,v.box.y+h/2.0);
        if (fto.clip!=null) {
            DPoint npos=fht.translateOrigCoordsToResImageCoords(s,fto);
            DPoint epos=fht.translateOrigCoordsToResImageCoords(e,fto);
            res[0]=new VLine(npos,epos,EnvironmentObject.REGISTERMARK);
        } else res[0]=new VLine(s,e,EnvironmentObject.REGISTERMARK);
        s=new DPoint(v.box.x,v.box.y);
        e=new DPoint(v.box.x,v.box.y+h);
        if (fto.clip!=null) {
            DPoint npos=fht.translateOrigCoordsToResImageCoords(s,fto);
            DPoint epos=fht.translateOrigCoordsToResImageCoords(e,fto);
            res[1]=new VLine(npos,epos,EnvironmentObject.REGISTERMARK);
        } else res[1]=new VLine(s,e,EnvironmentObject.REGISTERMARK);     
        return(res);
    }
    
    private VLine[] getCross(FreeTagObject fto,FreeHandTools fht,VCMark v) {
        VLine[] res=new VLine[2];
        double w=v.box.w-v.box.x;
        double h=v.box.h-v.box.y;
        double ep=v.box.y+h/2.0;
        DPoint s=new DPoint(v.box.x,ep);
        DPoint e=new DPoint(v.box.x+w,ep);
        if (fto.clip!=null) {
            DPoint npos=fht.translateOrigCoordsToResImageCoords(s,fto);
            DPoint epos=fht.translateOrigCoordsToResImageCoords(e,fto);
            res[0]=new VLine(npos,epos,EnvironmentObject.REGISTERMARK);
        } else res[0]=new VLine(s,e,EnvironmentObject.REGISTERMARK);
        ep=v.box.x+w/2.0;
        s=new DPoint(ep,v.box.y);
        e=new DPoint(ep,v.box.h);
        if (fto.clip!=null) {
            DPoint npos=fht.translateOrigCoordsToResImageCoords(s,fto);
            DPoint epos=fht.translateOrigCoordsToResImageCoords(e,fto);
            res[1]=new VLine(npos,epos,EnvironmentObject.REGISTERMARK);
        } else res[1]=new VLine(s,e,EnvironmentObject.REGISTERMARK);    
        return(res);
    }
    
    /**
     * vertical and horizontal line in shorter+lesswide technic.
     * attention v returned
     */ 
    public Vector getShortBagLines(Vector v,Par p,DPoint origin,DPoint zero,int pen,int knifeType) {
        // Bag lines span the whole image across the mark position; short mode draws only pieces of
        // bagShortDrawSize at both ends. The result is clipped to the view box and appended to v,
        // which is changed and returned.
        DPoint pdim=new DPoint(p.getImageWidth(),p.getImageHeight());
        // calculate visible box: outer plotting limits first
        DisplayRules dr=new DisplayRules(evo);
        DPoint dim=new DPoint(dr.getEffWidth(p,knifeType),dr.getEffHeight(p,knifeType)); // viewdim
        DBox bounds=new DBox(origin.x-zero.x,origin.y-zero.y,dim.x,dim.y); //viewbox
        Vector<DBox>clips=new Vector<DBox>();
        clips.addElement(bounds); // add all clip rectangles
        ClipViewPorts cvp=new ClipViewPorts(clips);
        // get the lines and set them at the correct position
        
        Vector<VLine> ln=new Vector<VLine>();        
        for (int n=0;n<p.fto.lines.size();n++) {
            RLine l=p.fto.lines.elementAt(n);
            boolean first=isFirstOfItsKind(l,p.fto.lines);
            System.out.println("ShortBagsolution n="+n+" vert="+l.vert+" first="+first+" mark="+l.mark1);
            DPoint center=l.getCenter(l.mark1);
            double w=bagFirstDrawSize; // get length of the top-frame
            double h=bagFirstDrawSize; // its short not long-side which must be plotted
            
            double hi=pdim.y; // short is this (recalculated according rotation later on)
            double wi=pdim.x; // short is this (recalculated according rotation later on)
            
            DPoint npos=translateOrigCoordsToResImageCoords(center,p.fto); // get image coords
            // Vertical lines start at the bottom edge, horizontal lines at the left edge.
            if (l.vert) npos=new DPoint(npos.x,0); 
            else npos=new DPoint(0,npos.y);

            // Rotation swaps the axes, so a vertical line runs horizontally and its length moves
            // into wi.
            if (p.getRotateFlag()) { 
                if (l.vert) {
                    npos=new DPoint(npos.y,pdim.y-npos.x); // this is valid in this windows rotation context
                    hi=0;
                } else {
                    npos=new DPoint(npos.y,npos.x); // this is valid in this windows rotation context
                    wi=0;
                }
            } else 
                if (l.vert) {
                    wi=0;
                } else {
                    hi=0;
                }
            
            System.out.println("Bagsolution n="+n+" origin="+origin+" zero="+zero+" npos="+npos+" wi,hi="+wi+", "+hi);                        
            // draw only short pieces of the line at both of its ends
            double ds=bagShortDrawSize;
            // Two pieces per line. With hi 800 and ds 20 they cover 0..20 and 780..800 along the
            // line.
            if (wi==0) {
                ln=addVLineObject(ln,p,origin,zero,new DPoint(npos.x,npos.y+ds),new DPoint(0,-ds),pen);
                ln=addVLineObject(ln,p,origin,zero,new DPoint(npos.x,npos.y+hi-ds),new DPoint(0,ds),pen);
            }
            else {
                ln=addVLineObject(ln,p,origin,zero,new DPoint(npos.x+ds,npos.y),new DPoint(-ds,0),pen);
                ln=addVLineObject(ln,p,origin,zero,new DPoint(npos.x+wi-ds,npos.y),new DPoint(ds,0),pen);
            } 
            
            // add the register mark at the start-point of the lines 
            if (first) { // draw a square with diagonal line
                double px=origin.x+p.getXFramea()+npos.x-zero.x;
                double py=origin.y+p.getYFramea()+npos.y-zero.y;
                VLine li;
                if (l.vert) {
                    if (!p.getRotateFlag()) li=new VLine(new DPoint(px-w/2.0,py+hi-h/2.0),new DPoint(px,py+hi),pen);
                    else li=new VLine(new DPoint(px+wi-w/2.0,py+w/2.0),new DPoint(px+wi,py),pen);
                } else {
                    if (!p.getRotateFlag()) li=new VLine(new DPoint(px,py+h/2.0),new DPoint(px+w/2.0,py),pen);
                    else li=new VLine(new DPoint(px,py+hi-w/2.0),new DPoint(px+w/2.0,py+hi),pen);
                }
                ln.addElement(li);                           
            }
        }
        Vector result=new Vector();
        result.addAll(cvp.keep(ln)); // shrink Vector to visible objects
        v.addAll(result); // attention add to object
        return(v);
    }
    
    /**
     * vertical and horizontal line in longer+widermore technic
     */ 
    public Vector getBagLines(Vector v,Par p,DPoint origin,DPoint zero,int pen,int knifeType) {
        // Same as getShortBagLines, but each line is drawn over its full length.
        DPoint pdim=new DPoint(p.getImageWidth(),p.getImageHeight());
        // calculate visible box: outer plotting limits first
        DisplayRules dr=new DisplayRules(evo);
        DPoint dim=new DPoint(dr.getEffWidth(p,knifeType),dr.getEffHeight(p,knifeType)); // viewdim
        DBox bounds=new DBox(origin.x-zero.x,origin.y-zero.y,dim.x,dim.y); //viewbox
        Vector<DBox>clips=new Vector<DBox>();
        clips.addElement(bounds); // add all clip rectangles
        ClipViewPorts cvp=new ClipViewPorts(clips);
        // get the lines and set them at the correct position
        
        Vector<VLine> ln=new Vector<VLine>();        
        for (int n=0;n<p.fto.lines.size();n++) {
            RLine l=p.fto.lines.elementAt(n);
            boolean first=isFirstOfItsKind(l,p.fto.lines);
            System.out.println("Bagsolution n="+n+" vert="+l.vert+" first="+first+" mark="+l.mark1);
            DPoint center=l.getCenter(l.mark1);
            double w=bagFirstDrawSize;
            double h=bagFirstDrawSize;
            double hi=pdim.y;
            double wi=pdim.x;
            DPoint npos=translateOrigCoordsToResImageCoords(center,p.fto); // get image coords
            if (l.vert) npos=new DPoint(npos.x,0); 
            else npos=new DPoint(0,npos.y);
            if (p.getRotateFlag()) { 
                if (l.vert) {
                    npos=new DPoint(npos.y,pdim.y-npos.x); // this is valid in this windows rotation context
                    hi=0;
                } else {
                    npos=new DPoint(npos.y,npos.x); // this is valid in this windows rotation context
                    wi=0;
                }
            } else 
                if (l.vert) {
                    wi=0;
                } else {
                    hi=0;
                }
            System.out.println("Bagsolution n="+n+" origin="+origin+" zero="+zero+" npos="+npos+" wi,hi="+wi+", "+hi);                        
            ln=addVLineObject(ln,p,origin,zero,npos,new DPoint(wi,hi),pen);   
            
            // add the register mark at the start-point of the lines 
            if (first) { // draw a square with diagonal line
                double px=origin.x+p.getXFramea()+npos.x-zero.x;
                double py=origin.y+p.getYFramea()+npos.y-zero.y;
                VLine li;
                if (l.vert) {
                    if (!p.getRotateFlag()) li=new VLine(new DPoint(px-w/2.0,py+hi-h/2.0),new DPoint(px,py+hi),pen);
                    else li=new VLine(new DPoint(px+wi-w/2.0,py+w/2.0),new DPoint(px+wi,py),pen);
                } else {
                    if (!p.getRotateFlag()) li=new VLine(new DPoint(px,py+h/2.0),new DPoint(px+w/2.0,py),pen);
                    else li=new VLine(new DPoint(px,py+hi-w/2.0),new DPoint(px+w/2.0,py+hi),pen);
                }
                ln.addElement(li);                           
            }
        }
        Vector result=new Vector();
        result.addAll(cvp.keep(ln)); // shrink Vector to visible objects
        v.addAll(result); // attention add to object
        return(v);
    }
    
    /**
     * add a vector line to the bag-line Vector
     */
    private Vector addVLineObject(Vector v,Par p,DPoint origin,DPoint zero,DPoint npos,DPoint dim,int pen) {
        // Converts image coordinates to view coordinates: origin plus the frame offset, minus the
        // zero shift.
        double px=origin.x+p.getXFramea()+npos.x-zero.x;
        double py=origin.y+p.getYFramea()+npos.y-zero.y;
        VLine l=new VLine(new DPoint(px,py),new DPoint(px+dim.x,py+dim.y),pen);
        v.addElement(l);
        return(v);
    }
    
    /** returns bottom,left,top, right side regpoints 
     * (relative positions of the regpoint according imagezero point)
     * @param v general vector the plot objects are added to
     */
    public Vector getRegMark(Vector v,VCMark m,int no,FreeHandTools fht,boolean vert,
                             Par p,DPoint origin,double inc,Dimension bnds,DPoint zero,
                             boolean first) {
        // Only mark 3 gets a full cross here, and the other crosses never get the first-mark line.
        System.out.println("m="+m+" no="+no+" first="+first);
        if (vert) { // horizontal line is an assigned left and right end regpoint
            if (no==3) v=getCross(v,fht,m,vert,p,origin,inc,bnds,zero,first);
            else v=getVBCross(v,fht,m,p,origin,inc,bnds,zero,false);
        } else { // a simple vertical line is assigned as top or bottom regpoint
            if (no==3) v=getCross(v,fht,m,vert,p,origin,inc,bnds,zero,first);
            else v=getHRCross(v,fht,m,p,origin,inc,bnds,zero,false);
        } 
        return(v);
    }
    
    /**
     * marker cross same size vertical and horizontal
     */
    private Vector getCross(Vector vc,FreeHandTools fht,VCMark v,boolean vert,Par p,
                            DPoint origin,double inc,Dimension bnds,DPoint zero,boolean first) {
        double w=v.box.w-v.box.x;
        double h=v.box.h-v.box.y;
        DPoint s=new DPoint(v.box.x,v.box.y);
        DPoint npos=fht.translateOrigCoordsToResImageCoords(s,p.fto);
        
        DPoint pdim=new DPoint(p.getImageWidth(),p.getImageHeight());
        // Rotation maps (x,y) to (y, image height - x - w). Example: height 800, position
        // (100,50), width 10 gives (50,690).
        if (p.getRotateFlag()) npos=new DPoint(npos.y,pdim.y-npos.x-w); 
        double px=origin.x+p.getXFramea()+npos.x-zero.x; // start coordinate (left,bottom)
        double py=origin.y+p.getYFramea()+npos.y-zero.y;
        // Positions and sizes are rounded to whole increments of inc.
        Point st=new Point(getIncs(px,inc),getIncs(py,inc)); // image coordinates translated to viewcoords
        int hi=getIncs(h,inc); // hi+wi are absoluteh,w translated to incs
        int wi=getIncs(w,inc);
        Point pos=new Point(st.x,st.y+hi/2);
        PlotObject dpo=new PlotObject(OldAcmOutput.REGLINEOBJECT,pos,wi,0,EnvironmentObject.REGFRONTLINES);
        vc=addDPO(dpo,vc,bnds);
        pos=new Point(st.x+wi/2,st.y);
        dpo=new PlotObject(OldAcmOutput.REGLINEOBJECT,pos,0,hi,EnvironmentObject.REGFRONTLINES);
        vc=addDPO(dpo,vc,bnds);  
        if (first) {
            if (vert) {
                if (!p.getRotateFlag()) { // bottom with line 
                    pos=new Point(st.x,st.y+hi/2); 
                    dpo=new PlotObject(OldAcmOutput.REGLINEOBJECT,pos,wi/2,hi/2,EnvironmentObject.REGFRONTLINES);
                } else { // left side with line
                    pos=new Point(st.x+wi/2,st.y+hi); 
                    dpo=new PlotObject(OldAcmOutput.REGLINEOBJECT,pos,wi/2,-hi/2,EnvironmentObject.REGFRONTLINES);
                }
                vc=addDPO(dpo,vc,bnds);
            } else {
                if (!p.getRotateFlag()) { // right side with line 
                    pos=new Point(st.x,st.y+hi); 
                    dpo=new PlotObject(OldAcmOutput.REGLINEOBJECT,pos,wi/2,-hi/2,EnvironmentObject.REGFRONTLINES);
                } else { // top side with line
                    pos=new Point(st.x+wi/2,st.y+hi/2); 
                    dpo=new PlotObject(OldAcmOutput.REGLINEOBJECT,pos,wi/2,hi/2,EnvironmentObject.REGFRONTLINES);
                }
                vc=addDPO(dpo,vc,bnds);
            }
        }
        return(vc);
    }
    
    /**
     * marker for a vertical bottom (VB) regpoint 
     */
    private Vector getVBCross(Vector vc,FreeHandTools fht,VCMark v,Par p,DPoint origin,
                              double inc,Dimension bnds,DPoint zero,boolean first) {
        double w=v.box.w-v.box.x;
        double h=v.box.h-v.box.y;
        int hi=getIncs(h,inc);
        int wi=getIncs(w,inc);
        int rw=wi;
        int rh=hi;
        DPoint pdim=new DPoint(p.getImageWidth(),p.getImageHeight());
        DPoint s=new DPoint(v.box.x,v.box.h); // left,bottom
        DPoint npos=fht.translateOrigCoordsToResImageCoords(s,p.fto); // ImageZeroCoords
        if (p.getRotateFlag()) {
            npos=new DPoint(npos.y,pdim.y-npos.x-w); // w absolute
            rw=0;rh=wi;
        } else {
            rh=0;rw=wi;
        }
        // rot:x=hor,y=vert  
        double px=origin.x+p.getXFramea()+npos.x-zero.x; // start coordinate
        double py=origin.y+p.getYFramea()+npos.y-zero.y;
        Point st=new Point(getIncs(px,inc),getIncs(py,inc));
        PlotObject dpo=new PlotObject(OldAcmOutput.REGLINEOBJECT,st,rw,rh,EnvironmentObject.REGFRONTLINES);
        vc=addDPO(dpo,vc,bnds);
        s=new DPoint(v.box.x+w/2.0,v.box.y); // top
        npos=fht.translateOrigCoordsToResImageCoords(s,p.fto);
        if (p.getRotateFlag()) {
            npos=new DPoint(npos.y,pdim.y-npos.x);
            rw=hi;rh=0;
        } else {
            rh=hi;rw=0;
        }        
        px=origin.x+p.getXFramea()+npos.x-zero.x; // start coordinate
        py=origin.y+p.getYFramea()+npos.y-zero.y;        
        st=new Point(getIncs(px,inc),getIncs(py,inc));
        dpo=new PlotObject(OldAcmOutput.REGLINEOBJECT,st,rw,rh,EnvironmentObject.REGFRONTLINES);
        vc=addDPO(dpo,vc,bnds);
        return(vc);
        }

    /**
     * marker for a horizontal regpoint 
     */
    private Vector getHRCross(Vector vc,FreeHandTools fht,VCMark v,Par p,DPoint origin,
                              double inc,Dimension bnds,DPoint zero,boolean first) {
        double w=v.box.w-v.box.x; // absolute dimension
        double h=v.box.h-v.box.y;
        int hi=getIncs(h,inc);
        int wi=getIncs(w,inc);
        int rw=wi; // recalculate according rotation
        int rh=hi;
        DPoint pdim=new DPoint(p.getImageWidth(),p.getImageHeight());

        DPoint s=new DPoint(v.box.x,v.box.y+h/2.0); // left,center
        DPoint npos=fht.translateOrigCoordsToResImageCoords(s,p.fto); // coords zero
        
        if (p.getRotateFlag()) {
            npos=new DPoint(npos.y,pdim.y-npos.x-w); // w absolute
            rw=0;rh=wi;
        } else {
            rh=0;rw=wi;
        }
        
        double px=origin.x+p.getXFramea()+npos.x-zero.x; // start coordinate (left,bottom)
        double py=origin.y+p.getYFramea()+npos.y-zero.y;
        Point st=new Point(getIncs(px,inc),getIncs(py,inc)); // image coordinates translated to viewcoords
        PlotObject dpo=new PlotObject(OldAcmOutput.REGLINEOBJECT,st,rw,rh,EnvironmentObject.REGFRONTLINES);
        vc=addDPO(dpo,vc,bnds);        
        s=new DPoint(v.box.x,v.box.y); // left,bottom
        npos=fht.translateOrigCoordsToResImageCoords(s,p.fto); // coords zero
        
        if (p.getRotateFlag()) {
            npos=new DPoint(npos.y,pdim.y-npos.x);
            rw=hi;rh=0;
        } else {
            rh=hi;rw=0;
        }    
        px=origin.x+p.getXFramea()+npos.x-zero.x; // start coordinate (left,bottom)
        py=origin.y+p.getYFramea()+npos.y-zero.y;
        st=new Point(getIncs(px,inc),getIncs(py,inc)); // image coordinates translated to viewcoords
        dpo=new PlotObject(OldAcmOutput.REGLINEOBJECT,st,rw,rh,EnvironmentObject.REGFRONTLINES);    
        vc=addDPO(dpo,vc,bnds);            
        
        return(vc);
    }
    
    /** 
     * translate them to the current viewport coordinates, correct mirrored view
     */
    private Vector addDPO(PlotObject dpo,Vector v,Dimension bnds) {
            // Mirroring and rotation are applied in this order to each object; a different order
            // places the objects elsewhere.
            if (evo.def.kong_mirrorX) dpo.mirrorX(bnds);
            if (evo.def.kong_mirrorY) dpo.mirrorY(bnds);
            if (evo.def.kong_rotate)  dpo.rotate90(bnds);  
            v.addElement(dpo);
            return(v);
    }
    
    /** 
     * returns bottom,left,top, right side regpoints lines (relative to the origin)
     * (the origin=bottom/left with or without bags+framea)
     * @param       v: general vector
     * @param       m: the current mark point
     * @param     no : id of mark, 3 gets a full cross
     * @param     fht: contains methods and clip
     * @param  first : draw regmark-triangle of first register mark
     */
    public Vector getRegMark(Vector v,VCMark m,int no,FreeHandTools fht,boolean vert,
                             Par p,DPoint origin,DPoint zero,boolean first,int pen) {
        // Same selection as the increment variant, producing VLine objects in view units with the
        // given pen.
        System.out.println("m="+m+" no="+no+" first="+first);
        if (vert) { // horizontal line is an assigned left and right end regpoint
            if (no==3) v=getCross(v,fht,m,vert,p,origin,zero,first,pen);
            else v=getVBCross(v,fht,m,p,origin,zero,false,pen);
        } else { // a simple vertical line is assigned as top or bottom regpoint
            if (no==3) v=getCross(v,fht,m,vert,p,origin,zero,first,pen);
            else v=getHRCross(v,fht,m,p,origin,zero,false,pen);
        } 
        return(v);
    }
    
    /**
     * marker for a horizontal regpoint (relative abs.)
     * @return vc with the two added lines
     */
    private Vector getHRCross(Vector vc,FreeHandTools fht,VCMark v,Par p,DPoint origin,
                              DPoint zero,boolean first,int pen) {
        double w=v.box.w-v.box.x; // absolute dimension
        double h=v.box.h-v.box.y;
        double rw=w;
        double rh=h;
        DPoint pdim=new DPoint(p.getImageWidth(),p.getImageHeight());

        DPoint s=new DPoint(v.box.x,v.box.y+h/2.0); // left,center
        DPoint npos=fht.translateOrigCoordsToResImageCoords(s,p.fto); // coords zero
        
        if (p.getRotateFlag()) {
            npos=new DPoint(npos.y,pdim.y-npos.x-w); // w absolute
            rw=0;rh=w;
        } else {
            rh=0;rw=w;
        }
        
        double px=origin.x+p.getXFramea()+npos.x-zero.x; // start coordinate (left,bottom)
        double py=origin.y+p.getYFramea()+npos.y-zero.y;
 
        VLine l=new VLine(new DPoint(px,py),new DPoint(px+rw,py+rh),pen);        
        vc.addElement(l);
        s=new DPoint(v.box.x,v.box.y); // left,bottom
        npos=fht.translateOrigCoordsToResImageCoords(s,p.fto); // coords zero
        
        if (p.getRotateFlag()) {
            npos=new DPoint(npos.y,pdim.y-npos.x);
            rw=h;rh=0;
        } else {
            rh=h;rw=0;
        }    
        px=origin.x+p.getXFramea()+npos.x-zero.x; // start coordinate (left,bottom)
        py=origin.y+p.getYFramea()+npos.y-zero.y;
         
        l=new VLine(new DPoint(px,py),new DPoint(px+rw,py+rh),pen);        
        vc.addElement(l);
        
        return(vc);
    }
    
    /**
     * marker for a vertical bottom (VB) regpoint 
     */
    private Vector getVBCross(Vector vc,FreeHandTools fht,VCMark v,Par p,DPoint origin,
                              DPoint zero,boolean first,int pen) {
        double w=(v.box.w-v.box.x);
        double h=(v.box.h-v.box.y);

        double rw=w;
        double rh=h;
        DPoint pdim=new DPoint(p.getImageWidth(),p.getImageHeight());
        DPoint s=new DPoint(v.box.x,v.box.h); // left,bottom
        DPoint npos=fht.translateOrigCoordsToResImageCoords(s,p.fto); // ImageZeroCoords
        
        if (p.getRotateFlag()) {
            npos=new DPoint(npos.y,pdim.y-npos.x-w); // w absolute
            rw=0;rh=w;
        } else {
            rh=0;rw=w;
        }
        // rot:x=hor,y=vert  
        double px=origin.x+p.getXFramea()+npos.x-zero.x; // start coordinate
        double py=origin.y+p.getYFramea()+npos.y-zero.y;
        
        VLine l=new VLine(new DPoint(px,py),new DPoint(px+rw,py+rh),pen);        
        vc.addElement(l);
        
        s=new DPoint(v.box.x+w/2.0,v.box.y); // top
        npos=fht.translateOrigCoordsToResImageCoords(s,p.fto);
        if (p.getRotateFlag()) {
            npos=new DPoint(npos.y,pdim.y-npos.x);
            rw=h;rh=0;
        } else {
            rh=h;rw=0;
        }        
        px=origin.x+p.getXFramea()+npos.x-zero.x; // start coordinate
        py=origin.y+p.getYFramea()+npos.y-zero.y; 
        
        l=new VLine(new DPoint(px,py),new DPoint(px+rw,py+rh),pen);        
        vc.addElement(l);
        
        return(vc);
    }

    /**
     * marker cross same size vertical and horizontal.
     * The first mark gets an additional diagonal line.
     */
    private Vector getCross(Vector vc,FreeHandTools fht,VCMark v,boolean vert,Par p,
                            DPoint origin,DPoint zero,boolean first,int pen) {
        double w=v.box.w-v.box.x;
        double h=v.box.h-v.box.y;

        DPoint s=new DPoint(v.box.x,v.box.y);
        DPoint npos=fht.translateOrigCoordsToResImageCoords(s,p.fto);
        
        DPoint pdim=new DPoint(p.getImageWidth(),p.getImageHeight());
        // Full cross through the mark center. For the first mark, an extra line runs from an upper
        // corner to the center (horizontal line) or from the left or right arm to the upper one
        // (vertical line); its side depends on rotation.
        if (p.getRotateFlag()) npos=new DPoint(npos.y,pdim.y-npos.x-w); 
        double px=origin.x+p.getXFramea()+npos.x-zero.x; // start coordinate (left,bottom)
        double py=origin.y+p.getYFramea()+npos.y-zero.y;
        VLine l=new VLine(new DPoint(px,py+h/2.0),new DPoint(px+w,py+h/2.0),pen);
        vc.addElement(l);
        l=new VLine(new DPoint(px+w/2.0,py),new DPoint(px+w/2.0,py+h),pen);
        vc.addElement(l);    
        if (first) {
            VLine li;
            if (vert) {
                if (!p.getRotateFlag()) 
                    li=new VLine(new DPoint(px,py+h/2.0),new DPoint(px+w/2.0,py+h),pen);
                else 
                    li=new VLine(new DPoint(px+w/2.0,py+h),new DPoint(px+w,py+h/2.0),pen);
            } else {
                if (!p.getRotateFlag()) 
                    li=new VLine(new DPoint(px,py+h),new DPoint(px+w/2.0,py+h/2.0),pen);
                else 
                    li=new VLine(new DPoint(px+w/2.0,py+h/2.0),new DPoint(px+w,py+h),pen);                
            }
            vc.addElement(li);
        }
        return(vc);
    }
    
    /**
     * Rounds half away from zero: 2.5 gives 3, and -2.5 gives -3.
     */
    private int getIncs(double in,double inc) {
        double tmp=in/inc;
        if (tmp<0) tmp-=0.5; else tmp+=0.5;
        return((int)tmp);
    }    
        
    /**
     * get a flag value if this is the first vertical/horizontal line 
     * of all lines of a type (for showing & printing the diagonal line)
     */
    public boolean isFirstOfItsKind(RLine l,Vector<RLine> lines) {
        // For vertical lines the first is the one with the smallest mark1 x; for horizontal lines,
        // the one with the largest mark1 y. Every line sharing that coordinate counts as first.
        // All lines of the same kind need a mark1.
        boolean res=false;
        RLine first=null;
        for (int n=0;n<lines.size();n++) {
            RLine tmp=lines.elementAt(n);
            if (l.vert && tmp.vert) {
                if (first==null) first=tmp;
                else if (first.mark1.box.x>tmp.mark1.box.x) first=tmp;
            } else if (!l.vert && !tmp.vert) {
                if (first==null) first=tmp;
                else if (first.mark1.box.y<tmp.mark1.box.y) first=tmp;                
            }
        }
        if (l.vert && first!=null) res=(l.mark1.box.x==first.mark1.box.x);
        else if (first!=null) res=(l.mark1.box.y==first.mark1.box.y);
        return(res);
    }
}
