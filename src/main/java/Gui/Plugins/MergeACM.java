/*
 * Builds the tool data for a cutting plot. Each image gets its own VirtualPlotDevice holding its
 * bounds, its staggered-cut or image-bounds objects, drill holes, freehand marks and text. These
 * devices are then merged with the filtered cut vectors into the single output device vplo. After
 * the constructor and init, addImageObject runs once per image and translatePars converts every
 * device's tools and the cut vectors through VDToAcm. getAllCutObjects pulls the cut objects back
 * out, and outPutObjects writes everything into vplo. outPutObjects reads cutData, which only
 * translatePars sets. The zx/zy offset, fontMetric and the fakes list are shared by these steps.
 */
package Gui.Plugins;

import Gui.EnvironmentObject;
import Gui.FreeHandTools;
import Gui.JobObject;
import Gui.Models.FreehandLineListener;
import Gui.Par;

import Tools.Converter;
import Tools.DBox;
import Tools.DPoint;
import Tools.SDBox;
import Tools.Utils;

import java.util.Vector;

import javax.swing.JOptionPane;

public class MergeACM {
  /**
   * While this is true, the mirror-side checks in doRegSolution never reject, and doBagSolution
   * always takes its drawing branch.
   */
  boolean debugLinesOnFront=true;
  EnvironmentObject evo;
  JobObject           jobO;
  double inc;
  DPoint zero[];
  DPoint fontMetric;
  DPoint diag;
  public double borderGap=1.0;
  /**
   * Merged output device. Its bounding box, set in init, also sizes the AcmCutting built in
   * translateToACMCutting.
   */
  public VirtualPlotDevice vplo;
  /**
   * zx and zy form an origin offset that is subtracted from every image-relative coordinate before
   * it enters tool data.
   */
  public  double zx;
  public double zy;
  /**
   * Holds one device per addImageObject call, in call order.
   */
  Vector<VirtualPlotDevice> pars;
  /**
   * Translated cut vectors, set by translatePars and filtered into the output by outPutObjects.
   */
  Vector  cutData;
  boolean bevelKnife=false;
  boolean debug;
  boolean ccw;
  int knife;
  /**
   * Short marker lines collected by addAcm, two per image. getAllCutObjects reduces them to two
   * lines spanning all of them.
   */
  Vector<VLine> fakes;
  public MergeACM(EnvironmentObject evo,JobObject jobO,double inc,DPoint[] zero,
                  boolean ccw,DPoint diag,boolean debug) {
    this.evo=evo;
    this.jobO=jobO;
    this.inc=inc;
    this.zero=zero;
    this.debug=debug;
    this.ccw=ccw;
    // Any knife type above zero counts as a bevel knife. outPutObjects recomputes this from jobO
    // before filtering.
    this.bevelKnife=(jobO.knifeType>0);
    this.knife=jobO.knifeType;
    this.diag=diag;

    // Starting font size for getTextObject. addText and doMergeFrontText replace it, so later
    // images inherit the last size set.
    fontMetric=new DPoint(evo.def.textWidth,evo.def.textHeight);
    pars=new Vector<VirtualPlotDevice>();

    vplo=new VirtualPlotDevice();
    vplo.init(null);
  }

  /**
   * A new DBox copy is handed to vplo, so the caller's box is not the object vplo holds.
   */
  public void init(DBox bd,DPoint[] offsetV) {
    DBox bounds=new DBox(bd.x,bd.y,bd.w,bd.h);

    vplo.setBoundingBox(bounds);
    vplo.offsetV=offsetV;
  }

  /**
   * Splits every device's tool list in two. VMergeRect objects and VLines drawn with the
   * STAGGEREDCUT pen go into the result. Everything else becomes the device's new tool list. A
   * second call therefore finds no cut objects left in the devices, though it still appends the
   * two lines derived from fakes.
   */
  public Vector getAllCutObjects() {
    Vector res=new Vector();
    for(int n=0;n<pars.size();n++) {
      VirtualPlotDevice par=pars.elementAt(n);
      pars.setElementAt(par,n);
      Vector tool=par.getTool();
      Vector nv=new Vector();
      for(int m=0;m<tool.size();m++) {
        Object o=tool.elementAt(m);
        if(o instanceof VMergeRect) {
          res.addElement(o);
        }
        else if(o instanceof VLine) {
          VLine l=(VLine)o;
          if(l.pen==EnvironmentObject.STAGGEREDCUT) {
            res.addElement(l);
          }
          else {
            nv.addElement(o);
          }
        }
        else {
          nv.addElement(o);
        }
      }
      par.tool=nv;
      pars.setElementAt(par,n);
    }

    // The fakes are not returned as they are. They are replaced by two short lines at the corners
    // of the box that bounds them all.
    if(fakes!=null) res.addAll(filterBoundCorrection(fakes));
    return res;
  }

  /**
   * Replaces each device's tool list with its VDToAcm translation and stores the translated cut
   * vectors for outPutObjects.
   */
  public void translatePars(VDToAcm vdm,Vector cuts) {
    for(int n=0;n<pars.size();n++) {
      VirtualPlotDevice par=pars.elementAt(n);
      par.tool=vdm.translate(par.getTool(),false);
      pars.setElementAt(par,n);
    }
    cutData=vdm.translate(cuts,false);
  }

  public Vector doFilter(boolean filterLines,Vector in) {
    AcmCutting acm=new AcmCutting();
    boolean useOld=false;
    Vector data=null;
    if(useOld) {
      int tolerance=(int)(this.evo.dProp.xlTolerance/this.evo.dProp.xlIncrement);
      Vector lcu=acm.toLines(in,this.evo.dProp.xlIncrement,this.evo.dProp.xlTolerance);
      DoubleCutFilter dcf=new DoubleCutFilter();
      Vector cuts=dcf.filterForGaps(lcu,tolerance);
      if(filterLines) {
        cuts=dcf.filterLines(cuts,tolerance);
      }
      data=acm.toVLines(cuts,this.evo.dProp.xlIncrement);
    }
    else {
      // Gaps are filtered with the xlTolerance setting. After that, either whole lines are
      // filtered with the same tolerance, or only the move lines are removed.
      DoubleCutFilterD dcf=new DoubleCutFilterD(this.evo.dProp.xlIncrement);
      data=dcf.filterForGaps(in,this.evo.dProp.xlTolerance);
      if(filterLines) {
        data=dcf.filterLines(data,this.evo.dProp.xlTolerance);
      }
      else {
        data=dcf.removeMoveLines(data);
      }
    }
    return data;
  }

  /**
   * Builds one vector: the output bounding box first, then every device's tools, then the filtered
   * cutData. This vector is written into vplo, and the configured mirror and rotate steps are
   * applied last.
   */
  public void outPutObjects(boolean mirr) {
    Vector data=new Vector();
    data.addElement(vplo.getBoundingBox());

    for(int n=0;n<pars.size();n++) {
      VirtualPlotDevice par=pars.elementAt(n);
      data.addAll(par.getTool());
    }

    boolean doFilter=true;
    boolean filterLines=this.evo.def.xlOptimize&doFilter;
    this.bevelKnife=(this.jobO.knifeType>0);

    // Line filtering needs xlOptimize. It is also turned off for an unmirrored job with a bevel
    // knife. For example, xlOptimize true, mirr false and knifeType 2 give filterLines false, so
    // doFilter only removes move lines.
    if(mirr==false&&bevelKnife) filterLines=false;
    data.addAll(doFilter(filterLines,this.cutData));

    vplo.writeValueVector(data);
    DBox bb=vplo.getBoundingBox();
    // Mirroring is done against the bounding box with its origin moved to 0,0.
    bb.x=0;bb.y=0;
    // used by Kongsberg
    if(this.evo.def.kong_mirrorX) {
      vplo.mirrorTool(0,bb);
    }
    if(this.evo.def.kong_mirrorY) {
      vplo.mirrorTool(1,bb);
    }
    // The rotation runs after both mirror steps, so it acts on the already mirrored tool.
    if(this.evo.def.kong_rotate) {
      vplo.rotateTool(-90);
    }
  }

  // image push with internal AcmObject
  // Box = main Image Box
  // Bd  = Image Box for Border Calculation (Area)
  public boolean addImageObject(Par p,DBox bd,int z,DBox box,DPoint frame,
                                int orientation,int cnt,int knifeType) {
    // Builds one device for one image and appends it to pars. Tools go in this order: bounds, then
    // cut data or an image rectangle, then holes, then either freehand marks or nothing, then
    // text. The method returns true on every path.
    VirtualPlotDevice par=new VirtualPlotDevice();
    par.init(null);
    System.out.println("addImageObject() image="+p.images+" Box="+box+" rot="+p.getRotateFlag());
    DBox bounds=new DBox(bd.x,bd.y,bd.w,bd.h);
    // The border area is shrunk by the final frame on every side. For example, bd 0,0,100,50 with
    // a frame of 2 gives 2,2,96,46. This replaces the plain copy made just above.
    bounds=new DBox(bd.x+p.getFinalFrame(),bd.y+p.getFinalFrame(),bd.w-2*p.getFinalFrame(),bd.h-2*p.getFinalFrame());
    par.setBoundingBox(bounds);

    // Image box origin in output coordinates, used by the image-bounds rectangle.
    double px=box.x-zx;
    double py=box.y-zy;

    par.setToolOffset(new DPoint(0,0));
    par.setToolScale(new DPoint(1,1));
    Vector tooldata=new Vector();
    // The shrunken bounds are always the first tool entry.
    tooldata.addElement(bounds);
    tooldata.setElementAt(bounds,0);
    int pen=evo.IMAGEBOUNDS;

    boolean stagCut=false;
    // Staggered cuts are used only when the image's acm object holds tools and the seamless
    // cut-file option is off. Otherwise the whole image box becomes one VMergeRect.
    if(p.acmObject!=null) stagCut=(p.acmObject.getTool().size()>0);
    if(stagCut&&this.evo.dProp.cutSeamlessFile==false) {
      // koennen mehrere images enthalten
      tooldata=addAcm(tooldata,p,box,frame,cnt,false);
    }
    else {
      tooldata.addElement(new VMergeRect(new DBox(px,py,box.w,box.h),"ImageBounds",pen));
    }
    // nun bohrungen einbauen
    Vector ho=addHoles(p,box);
    // Freehand marks are added only when addHoles produced no drill holes.
    boolean doDrill=false;
    if(ho!=null) {
      doDrill=true;
      tooldata.addAll(ho);
    }

    // hier aber textmerge
    boolean mirr= (evo.def.kong_mirrorX|evo.def.kong_mirrorY);
    if(doDrill==false&&p.fto!=null) {
      tooldata=addFreehand(tooldata,p,box,mirr,frame,bounds,knifeType);
    }

    // The freehand helpers return null after showing a message. The tool list then starts over
    // from the bounds alone.
    if(tooldata==null) {
      tooldata=new Vector();
      tooldata.addElement(bounds);
      tooldata.setElementAt(bounds,0);
    }
    boolean ft=false;
    if(p.pto!=null) ft=p.pto.frontText;
    boolean mergeFt=evo.def.mergeFronttext;
    if(mirr|ft|mergeFt) { // beim spiegeln MUß das auszudruckende TEXT mergend sein
      tooldata=addText(tooldata,p,box,ft,mirr,mergeFt,orientation,bounds);
    }
    par.writeValueVector(tooldata);
    // The device is kept even when a freehand step failed and reset the tools to the bounds alone.
    pars.addElement(par);
    return true;
  }

  /**
   * Dispatches on the freehand mode: 1 drill holes, 2 bag marks, 3 register marks, 4 line editor.
   * Each mode also needs its matching evo capability flag. Mode 1 returns at once. The other modes
   * return whatever their helper returns, including null.
   */
  private Vector addFreehand(Vector tooldata, Par p, DBox box, boolean mirr, DPoint frame, DBox bounds,int knifeType) {
    System.out.println("Freetag: mode="+p.fto.mode);
    // die registermarks und bag-bounds werden gespiegelt, deswegen wird hier auf 0,0
    // bezogen, um den Vektor dann translaten und rotieren zu können
    DPoint origin=new DPoint(box.x,box.y);
    if(p.fto.mode==1&&p.fto.holes.size()>0&&evo.hasVideoDrill) {
      for(int n=0;n<p.fto.holes.size();n++) {
        DBox ho=p.fto.holes.elementAt(n);
        // Hole positions are relative to the image origin plus its leading frame, shifted by
        // zx,zy. The DBox is given the image's width and height as its size.
        double px=origin.x+p.getXFramea()+ho.x-zx;
        double py=origin.y+p.getYFramea()+ho.y-zy;
        tooldata.addElement(new VDrillHole(new DBox(px,py,box.w,box.h),"Drill",evo.DRILLTOOL));
      }
      return tooldata;
    }

    if(p.fto.mode==2&&p.fto.lines!=null&&evo.hasCenterLines) {
      // das sind die bagsolution marken
      tooldata=doBagSolution(tooldata,mirr,p,origin,knifeType);
    }
    else if(p.fto.mode==3&&p.fto.lines!=null&&evo.hasMicroCross) {
      tooldata=doRegSolution(tooldata,mirr,p,origin);
    }
    else if(p.fto.mode==4&&p.fto.vline!=null&&evo.hasLineEditor) {
      tooldata=doLineEditor(tooldata,mirr,p,origin,frame);
    }
    return tooldata;
  }

  /**
   * Rejected with a message and null for bevel knives. Otherwise every editor line is moved into
   * output coordinates, rotated with rotated images, and turned into AcmCutting segments.
   */
  private Vector doLineEditor(Vector v,boolean mirr, Par p,DPoint origin,DPoint frame) {
    System.out.println("doLineEditor: origin="+origin+" vline.size()="+p.fto.vline.size());
    if(bevelKnife) {
      String txt[]=new String[2];
      txt[0]=evo.blang.getMessage(575);
      new Utils(null).setGOptionPane( evo.glf,evo.blang.getText(137),txt,
                                          JOptionPane.OK_OPTION);
      return null;
    }
    int pen=evo.IMAGEBOUNDS;
    if(p.fto.vline.size()>0) {
      Vector lv=new Vector();
      for(int n=0;n<p.fto.vline.size();n++) {
        VLine l=p.fto.vline.elementAt(n);
        // FIXED lines are stretched through the frames. For a horizontal line with frames 3 and 4,
        // start.x 10 and end.x 90 become 7 and 94. These edits change the VLine objects inside
        // p.fto.vline itself.
        if(l.pen==FreehandLineListener.FIXED) {
          boolean hor=l.getWidth()>0;
          if(hor) {
            l.start.x-=p.getXFramea();
            l.end.x+=p.getXFramee();
          }
          else {
            l.start.y-=p.getYFramea();
            l.end.y+=p.getYFramee();
          }
        }
        // Start and end are both offset by the image origin and the leading frame, minus zx,zy.
        double px=origin.x+p.getXFramea()+l.start.x-zx;
        double py=origin.y+p.getYFramea()+l.start.y-zy;
        double ex=origin.x+p.getXFramea()+l.end.x-zx;
        double ey=origin.y+p.getYFramea()+l.end.y-zy;
        lv.addElement(new VLine(new DPoint(px,py),new DPoint(ex,ey),pen));
      }
      VirtualPlotDevice vp=new VirtualPlotDevice();
      vp.init(null);
      vp.addTool(lv,true);
      // Rotated images turn the lines by -90 degrees within the real, unrotated image size.
      if(p.getRotateFlag()) {
        DBox lenBounds=new DBox(0,0,p.getRealImageWidth(),p.getRealImageHeight());
        vp.rotateTool(-90,lenBounds);
        lenBounds=new DBox(0,0,p.getImageWidth(),p.getImageHeight());
      }
      v.addAll(translateToACMCutting(vp.getTool()));
      return v;
    }
    return v;
  }

  /**
   * Lines with extent in both directions go through getLine as single lines. Axis-parallel lines
   * go through doOptimizedLine. Both calls accumulate into res, with the AcmCutting configured
   * from the output size and the cut gap settings.
   */
  private Vector translateToACMCutting(Vector v) {
    DPoint bounds=new DPoint(vplo.getBoundingBox().w,vplo.getBoundingBox().h);
    AcmCutting ac=new AcmCutting(bounds,this.evo.def.cutGap,diag,ccw,
                                 this.evo.dProp.xlSafeFrame,
                                 this.evo.dProp.cutMode,this.evo.dProp.cutGapRepeat);

    Vector res=new Vector();
    for(int n=0;n<v.size();n++) {
      VLine l=(VLine)v.elementAt(n);
      boolean hor=l.getWidth()>0;
      boolean vert=l.getHeight()>0;
      if(hor&&vert) {
        DPoint start=l.start;
        DPoint end=l.end;
        int pen=l.pen;
        int repeat=0;
        int mode=1;
        res=ac.getLine(res,start,end,pen,repeat,mode);
      }
      else {
        boolean dir=true;
        res=ac.doOptimizedLine(res,hor,l.start,l.end,l.pen,dir);
      }
    }
    return res;
  }


  private Vector doRegSolution(Vector v, boolean mirr, Par p,DPoint origin) {
    // Pen mode 2 means back marks, drawn with REGISTERMARK. Front marks use REGFRONTLINES.
    boolean isBack=p.fto.penMode==2;
    // Front marks on a mirrored job, and back marks on an unmirrored one, are rejected with a
    // message. This happens only while debugLinesOnFront is false.
    if(!isBack&mirr&!debugLinesOnFront) {
      String txt[]=new String[2];
      txt[0]=evo.blang.getMessage(547);
      new Utils(null).setGOptionPane( evo.glf,evo.blang.getText(137),txt,
                                          JOptionPane.OK_OPTION);
      return null;
    }
    if(isBack&&!mirr&!debugLinesOnFront) {
      String txt[]=new String[2];
      txt[0]=evo.blang.getMessage(546);
      new Utils(null).setGOptionPane( evo.glf,evo.blang.getText(137),txt,JOptionPane.OK_OPTION);
      return null;
    }
    System.out.println("Regsolution: clip="+p.fto.clip+" lines.size()="+p.fto.lines.size());
    int pen=isBack?EnvironmentObject.REGISTERMARK:EnvironmentObject.REGFRONTLINES;
    if(p.fto.clip!=null&&p.fto.lines.size()>0) {
      FreeHandTools fht=new FreeHandTools(evo);
      double bleedx=p.fto.bleedx;
      double bleedy=p.fto.bleedy;
      // For front marks, each mark3 or mark4 may exceed the bleed by at most 0.05. With bleedx
      // 3.0, a mark 3.04 wide gives -0.04 and passes, while 3.1 gives -0.1 and stops the loop.
      // Back marks skip this check.
      double tol=-0.05;
      boolean goforit=true;
      for(int n=0;n<p.fto.lines.size();n++) {
        RLine l=p.fto.lines.elementAt(n);
        if(l.mark3!=null) {
          DPoint dim=l.getDim(l.mark3);
          double diff1=bleedx-dim.x;
          double diff2=bleedy-dim.y;
          if(!isBack&((diff1<tol)||(diff2<tol))) {
            goforit=false;
            break;
          }
          else {
            v=fht.getRegMark(v,l.mark3,3,fht,l.vert,p,origin,new DPoint(zx,zy),fht.isFirstOfItsKind(l,p.fto.lines),pen);
          }
        }
        if(l.mark4!=null) {
          DPoint dim=l.getDim(l.mark4);
          double diff1=bleedx-dim.x;
          double diff2=bleedy-dim.y;
          if(!isBack&((diff1<tol)||(diff2<tol))) {
            goforit=false;
            break;
          }
          else {
            v=fht.getRegMark(v,l.mark4,4,fht,l.vert,p,origin,new DPoint(zx,zy),fht.isFirstOfItsKind(l,p.fto.lines),pen);
          }
        }
      }
      // bleed too small for a front mark
      if(goforit==false) {
        String txt[]=new String[2];
        txt[0]=evo.blang.getMessage(561);
        new Utils(null).setGOptionPane( evo.glf,evo.blang.getText(137),txt,
                                            JOptionPane.OK_OPTION);

        // Marks already added to v before the failing one are dropped, because the caller resets
        // the tool list on null.
        return null;
      }
      return v;
    }
    return v;
  }

  // wird mit gripper und clip bestückt
  private Vector doBagSolution(Vector v,boolean mirr,Par p,DPoint origin,int knifeType) {
    if(mirr|debugLinesOnFront) {
      System.out.println("Bagsolution: clip="+p.fto.clip+" lines.size()="+p.fto.lines.size());
      if(p.fto.clip!=null&&p.fto.lines.size()>0) {
        FreeHandTools fht=new FreeHandTools(evo);
        boolean shortLines=p.fto.penMode==2;
        int pen=shortLines?EnvironmentObject.REGISTERMARK:EnvironmentObject.VGRIPPER;
        if(shortLines) v=fht.getShortBagLines(v,p,origin,new DPoint(zx,zy),pen,knifeType);
        else    v=fht.getBagLines(v,p,origin,new DPoint(zx,zy),pen,knifeType);
      }
    }
    else {
      String txt[]=new String[2];
      txt[0]=evo.blang.getMessage(546);
      new Utils(null).setGOptionPane( evo.glf,evo.blang.getText(137),txt,
                                          JOptionPane.OK_OPTION);
      return null;

    }
    return v;
  }

  /**
   * Chooses the text, its position and its font, then adds it either as vector text or as plain
   * VText objects. Three sources are possible: pto front text, merged front text, or the image
   * name. A name of null adds nothing.
   */
  private Vector addText(Vector tooldata, Par p, DBox box, boolean ft, boolean mirr, boolean mergeFt, int orientation,DBox bounds) {
    boolean vectorText=this.evo.def.simpleEps;
    int channel=this.evo.XLTEXT;
    String name=p.images;
    DPoint textPos=null;
    // Trailing "_rot" or "_a" base-name suffixes are stripped from the name.
    if(p.getRotateFlag()) {
      String tmp=Converter.getBaseName(name);
      if(tmp.endsWith("_rot")) name=name.substring(0,tmp.length()-"_rot".length());
    }
    if(p.fto!=null) {
      String tmp=Converter.getBaseName(name);
      if(tmp.endsWith("_a")) name=name.substring(0,tmp.length()-2);
    }
    boolean doText=true;
    DPoint origin=new DPoint(box.x,box.y);
    boolean premount=false;
    if(p.pto!=null) premount=p.pto.ppDev==5;
    boolean ppFt=false;
    if(p.pto!=null) {
      // Premount devices (ppDev 5) with front text on an unmirrored job use the register letter
      // plus number as the short name, with the pto font size.
      if(ft & premount & !mirr) {
        p.shortName=""+p.pto.regLetter+p.pto.regNumber;
        fontMetric=new DPoint(p.pto.fs_x,p.pto.fs_y);
        ppFt=true;
      }
      else if((ft&&(p.pto.ppDev==1||p.pto.ppDev==0))&&mirr==false) {
        orientation=3;
        name=p.pto.jobname;
        vectorText=true;
        fontMetric=new DPoint(p.pto.fs_x,p.pto.fs_y);
        double px=origin.x+p.getXFramea()+p.pto.txpos;
        double py=origin.y+p.getYFramea()+p.pto.typos;
        textPos=new DPoint(px,py);
        ppFt=true;
      }
    }
    String shortN=p.shortName;
    // Merged front text applies only when no pto front text was chosen. Its name and position come
    // from doMergeFrontText. Clearing shortN keeps the short name from replacing it below.
    if(mergeFt&!ppFt) {
      // frontText wird hier mitgemergt
      vectorText=true;
      orientation=3;
      SDBox mft=doMergeFrontText(p,box);
      textPos=new DPoint(mft.x,mft.y);
      name=mft.name;
      shortN=null;
    }

    // Raster text prefers the short name. Otherwise, with kb_translate on, underscores become
    // spaces.
    if(!vectorText&&shortN!=null) name=p.shortName;
    else if(this.evo.def.kb_translate) name=name.replace('_',' ');

    doText=name!=null||p.shortName!=null;
    if(doText==false) name=null;
    System.out.println("Kongsberg name="+name+" textPos="+textPos+" origin ="+origin+"test");
    if(name!=null) {
      boolean rotFrontText=false;
      boolean simpleFont=evo.def.simpleEps;
      if(p.pto!=null){
        rotFrontText=p.pto.rotText;
        simpleFont=p.pto.simpleEps;
      }
      else {
        // Without pto, merged front text on the left or right edge (orientation 3 or more) is
        // rotated.
        if(mergeFt&&p.mftOrientation>=3) rotFrontText=true; // left ; right
      }
      VText tpo[]=getTextObject(name,box,orientation,rotFrontText,channel,p.getRotateFlag(),textPos,simpleFont,premount);
      for(int n=0;n<tpo.length;n++) {
        // Vector text gets path output, mirrored in both axes exactly when the text is rotated.
        // Raster text is mirrored in x only when kong_text_mirror is set.
        if(vectorText) {
          VText tvpo= getTextVectorObject(tpo[n],rotFrontText,rotFrontText,true,channel);
          if(tvpo!=null) tooldata.addElement(tvpo);
        }
        else {
          if(this.evo.def.kong_text_mirror) {
            VText tvpo=getTextVectorObject(tpo[n],true,false,false,channel);
            if(tvpo!=null) tooldata.addElement(tvpo);
          }
          else tooldata.addElement(tpo[n]);
        }
      }
    }
    return tooldata;
  }


  /**
   * Returns the start point and the possibly shortened name for text merged along one image edge.
   * mftOrientation below 3 means the top or bottom edge; otherwise it means the left or right
   * edge. For rotated images, the box sides, the KB frames and the frame used are swapped.
   */
  private SDBox doMergeFrontText(Par p, DBox box) {
    String shortN=p.shortName;
    DPoint origin=new DPoint(box.x,box.y);
    DBox tbounds=new DBox(box.x,box.y,box.w,box.h);
    DPoint kbFrames=new DPoint(p.getKBLR(),p.getKBTB());
    double yframe=p.getYFramea();
    double xframe=p.getXFramea();
    double maxTextLength=0;

    double xoff=EnvironmentObject.MFT_GAP/2.0;
    SDBox ret=new SDBox("",0,0,0,0);
    if(p.mftOrientation<3) {
      if(p.getRotateFlag()) { // LR und TB vertauschen
        tbounds=new DBox(box.x,box.y,box.h,box.w);
        kbFrames=new DPoint(p.getKBTB(),p.getKBLR());
        yframe=p.getXFramea();
      }
      maxTextLength=tbounds.w;
      // With a bevel knife, the usable length loses the KB frame at both ends.
      if(bevelKnife) maxTextLength-=2.0*kbFrames.x;
    }
    else { // left right
      kbFrames=new DPoint(p.getKBTB(),p.getKBLR());
      if(p.getRotateFlag()) { // LR und TB vertauschen
        tbounds=new DBox(box.x,box.y,box.h,box.w);
        kbFrames=new DPoint(p.getKBLR(),p.getKBTB());
        xframe=p.getYFramee();
      }
      maxTextLength=tbounds.h;
      if(bevelKnife) maxTextLength-=2.0*kbFrames.y;
    }
    String name=Converter.getBaseName(p.images);
    if(shortN!=null) name=shortN;
    fontMetric=new DPoint(evo.lenf.getActualFontWidth(),evo.lenf.getActualFontHeight());
    double len=evo.lenf.getStringLength(name);
    if(len>maxTextLength) {
      // making filename shorter
      int noc=(int)(maxTextLength/evo.lenf.getActualFontWidth());
      name=name.substring(0,noc);

      len=evo.lenf.getStringLength(name);
    }

    if(p.mftOrientation<3) {
      if(bevelKnife) xoff+=kbFrames.x;
      // Alignment 1 centres and 2 right-aligns less half a gap; any other value leaves the text at
      // the start. A length of 50 with text 30 long adds 10 when centred.
      if(evo.def.mergeFronttextOrientation==1) xoff+=(maxTextLength-len)/2.0;
      else if(evo.def.mergeFronttextOrientation==2) xoff+=(maxTextLength-len)-EnvironmentObject.MFT_GAP/2.0;

      double yoff=EnvironmentObject.MFT_GAP/2.0+p.fontH;
      if(bevelKnife) yframe+=kbFrames.y;
      ret.x=origin.x+xoff;
      // The text sits outside the leading frame, one half gap plus one font height from it.
      ret.y=origin.y+yframe-yoff;

    }
    else {
      double align=xoff;
      if(bevelKnife) align+=kbFrames.y;
      // On side edges, alignments 3, 4 and 5 mean start, centre and end. The text runs from the
      // box top downward, so y is the top minus the offset minus the text length.
      if(evo.def.mergeFronttextOrientation==3) align+=0.0;
      else if(evo.def.mergeFronttextOrientation==4) align+=(maxTextLength-len)/2.0; // center
      else if(evo.def.mergeFronttextOrientation==5) align+=(maxTextLength-len)-EnvironmentObject.MFT_GAP/2.0;

      double horOff=EnvironmentObject.MFT_GAP/2.0+p.fontH;
      if(bevelKnife) xframe+=kbFrames.x;
      ret.x=origin.x+xframe-horOff;
      ret.y=origin.y+tbounds.h-align-len;
      // es wird 90 grd gedreht
      if(p.getRotateFlag()) {
        // Rotated images shift the text by a fifth of the font height.
        double diff=evo.lenf.getActualFontHeight()*0.2;
        ret.x-=diff;
      }
    }
    // An empty name becomes null, so addText adds no text.
    if(name.length()<1) name=null;
    ret.name=name;
    return ret;
  }

  /**
   * Only ppDev 2 produces holes, one VDrillHole per mark, offset like the other marks. Null means
   * no holes, and addImageObject then allows freehand marks.
   */
  private Vector addHoles(Par p,DBox box) {
    boolean doDrill=false;
    Vector v=new Vector();
    if(p.pto!=null&&p.pto.ppDev==2) {
      DPoint origin=new DPoint(box.x,box.y);
      for(int n=0;n<p.pto.marks.size();n++) {
        doDrill=true;
        DPoint ho=p.pto.marks.elementAt(n);
        double px=origin.x+p.getXFramea()+ho.x-zx;
        double py=origin.y+p.getYFramea()+ho.y-zy;
        v.addElement(new VDrillHole(new DBox(px,py,box.w,box.h),"Drill",this.evo.DRILLTOOL));
      }
    }
    return doDrill?v:null;
  }

  /**
   * Sets the pen in place on each VLine whose pen is zero or more. Negative pens and non-line
   * objects pass through unchanged.
   */
  private Vector setPen(Vector lines,int pen) {
    Vector res=new Vector();
    for(int n=0;n<lines.size();n++) {
      Object o=lines.elementAt(n);
      if(o instanceof VLine) {
        VLine l=(VLine)o;
        if(l.pen>=0) l.pen=pen;
        res.addElement(l);
      }
      else res.addElement(o);
    }
    return res;
  }

  /**
   * Adds the image's acm tools as staggered cuts, plus cut lines, placed into output coordinates.
   * Only a repeat count of 0 adds anything; other counts return the tool data unchanged.
   */
  private Vector addAcm(Vector tooldata, Par p, DBox box,DPoint frame,int repeat,boolean debug) {
    boolean cdebug=false;
    DPoint origin=new DPoint(box.x,box.y);
    if(cdebug) debugAcm("myacm_orig",p);
    if(repeat==0) {
      VirtualPlotDevice vp=new VirtualPlotDevice();
      vp.init(null);
      int pen=EnvironmentObject.STAGGEREDCUT;
      vp.addTool(setPen(p.acmObject.getTool(),pen),true);
      if(p.bsltrans!=null&&p.bsltrans.t.size()>0) {
        vp.doBslTransformation(evo,p.bsltrans);
      }
      if(p.cutLines!=null) { // Translate cutting line
        Vector tv=vp.getTool();
        for(int n=0;n<p.cutLines.size();n++) {
          RLine tmp=p.cutLines.elementAt(n);
          double w=tmp.mark1.box.w;
          // Cut height is the vertical distance between the two marks. A positive width gives two
          // cut lines at ±w/2. The second one uses the marks' box heights instead.
          double h=tmp.mark1.box.y-tmp.mark2.box.y;
          double xs=tmp.mark1.box.x;
          double ys=tmp.mark1.box.y;
          if(w<=0) tv=this.addOneCutLine(new DPoint(xs,ys),h,tv);
          else {
            tv=this.addOneCutLine(new DPoint(xs-w/2.0,ys),h,tv);
            h=tmp.mark1.box.h-tmp.mark2.box.h;
            ys=tmp.mark1.box.h;
            tv=this.addOneCutLine(new DPoint(xs+w/2.0,ys),h,tv);
          }
        }
        vp.tool=tv;
      }

      // Shift = image origin minus zx,zy plus frame, minus the clip start, so the clip corner
      // lands at the frame position.
      DPoint clipS=new DPoint(p.getClipXA(),p.getClipYA());
      clipS.x*=-1;
      clipS.y*=-1;
      clipS.x+=origin.x-zx+frame.x;
      clipS.y+=origin.y-zy+frame.y;

      // Rotation happens before the shift. The caller's box also takes the rotated image size,
      // which the later hole and text steps use.
      if(p.getRotateFlag()) {
        DBox lenBounds=new DBox(0,0,p.getRealImageWidth(),p.getRealImageHeight());
        vp.rotateTool(-90,lenBounds);
        lenBounds=new DBox(0,0,p.getImageWidth(),p.getImageHeight());
        box.w=lenBounds.w;
        box.h=lenBounds.h;
      }
      vp.shiftScaleTool(clipS,new DPoint(1,1));

      tooldata.addAll(vp.getTool());

      if(fakes==null) fakes=new Vector();
      double fakeLength=1;
      pen=evo.XLTEXT;
      // A 1-unit line rises from the bottom of the box's right edge, and another ends at the top
      // of its left edge. getAllCutObjects uses them to find the outer extent.
      VLine flr=new VLine(new DPoint(box.getXEnd()-zx,box.y-zy),
                          new DPoint(box.getXEnd()-zx,box.y-zy+fakeLength),pen);
      VLine fll=new VLine(new DPoint(box.x-zx,box.getYEnd()-zy-fakeLength),
                          new DPoint(box.x-zx,box.getYEnd()-zy),pen);
      fakes.addElement(flr);
      fakes.addElement(fll);
    }
    return tooldata;
  }

  private Vector<VLine> filterBoundCorrection(Vector<VLine> b) {
    // x,y hold the minimum and w,h hold the maximum coordinate, starting from inverted extremes.
    // The pen of the last line is reused.
    DBox bounds=new DBox(10000000,10000000,-10000000,-10000000);
    int pen=evo.XLTEXT;
    for(int n=0;n<b.size();n++) {
      VLine l=b.elementAt(n);
      pen=l.pen;
      DPoint sp=new DPoint(l.start.x,l.start.y);
      DPoint ep=new DPoint(l.end.x,l.end.y);
      bounds=setBounds(bounds,sp);
      bounds=setBounds(bounds,ep);
    }
    double fakeLength=0.5;
    Vector res=new Vector();
    try {
      // Points spanning x 0..100 and y 0..50 give the lines (0,49.5)-(0,50) and (99.5,0)-(100,0).
      res.addElement(new VLine(new DPoint(bounds.x,bounds.h-fakeLength),
                               new DPoint(bounds.x,bounds.h),pen));
      res.addElement(new VLine(new DPoint(bounds.w-fakeLength,bounds.y),
                               new DPoint(bounds.w,bounds.y),pen));
    }
    catch(Exception ex) {
      res=b;
    }
    return res;
  }

  private DBox setBounds(DBox bounds,DPoint p) {
    if(p.x<=bounds.x) bounds.x=p.x;
    if(p.y<=bounds.y) bounds.y=p.y;
    if(p.x>=bounds.w) bounds.w=p.x;
    if(p.y>=bounds.h) bounds.h=p.y;
    return bounds;
  }

  private void debugAcm(String name, Par p) {
    // Writes this image's acm object to a file through VDToAcm and logs a message when convert
    // returns true.
    VDToAcm vdm=new VDToAcm();
    boolean singleACMfiles=false;
    Vector vds=new Vector();
    vds.addElement(p.acmObject);
    String path="d:\\";
    int font=this.evo.def.simpleEps?1:0;
    vdm.init(this.evo,font,vds,path+name,singleACMfiles,this.evo.dProp.xlIncrement,false,false,this.debug);
    if(vdm.convert(false,false)) {
      this.evo.log.writeLog("Can not save the ACM-plot control file! "+path);
    }
  }

  /**
   * Draws a vertical cut going down from start, split at its midpoint by the cut gap; a negative
   * gap is treated as 0. With start.y 100, h 40 and gap 1, the two pieces are 80..99 and 79..61.
   */
  private Vector addOneCutLine(DPoint start,double h,Vector tv) {
    double gap=this.evo.def.cutGap;
    if(gap<0) gap=0;
    DPoint s,e;
    double x=start.x;
    double cy=start.y-h/2.0;
    s=new DPoint(x,cy);
    e=new DPoint(x,start.y-gap);
    tv.addElement(new VLine(s,e,EnvironmentObject.STAGGEREDCUT));
    s=new DPoint(x,cy-gap);
    e=new DPoint(x,start.y-h+gap);
    tv.addElement(new VLine(s,e,EnvironmentObject.STAGGEREDCUT));
    return tv;
  }

  /**
   * Splits the name into lines that fit the image and returns one VText per line. Each line's box
   * is placed by orientation: 0 centred, 1 top, 2 bottom, 3 given position. Centred text on a
   * portrait image turns 90 degrees unless premount is set.
   */
  private VText[] getTextObject(String name,DBox box,int orientation,boolean rotText,int penC,boolean pRot,DPoint textPos,boolean simpleFont,boolean premount) {
    double rot=0;
    double imageheight=box.h;
    double imagelength=box.w;
    double dy=fontMetric.y*1.2;
    boolean centered=orientation==0;
    boolean bottom=orientation==2;
    boolean top=orientation==1;
    boolean usePosition=orientation==3;
    if(centered&&box.h>box.w&&!premount) {
      rot=90;
      imagelength=box.h;
      imageheight=box.w;
    }
    String text=Converter.getBaseName(name);
    Vector txt=new Vector();
    if(usePosition) txt.addElement(text);
    else {
      // Characters per line are the image length in font widths minus 2, but at least 1. A length
      // of 40 with a font width of 2 gives 18.
      int noChars=(int)(imagelength/fontMetric.x-2);
      if(noChars<=0) noChars=1;
      if(noChars<text.length()) {
        if(evo.def.lineMode==1) { // cut left
          txt.addElement(text.substring(0,noChars));
        }
        else if(evo.def.lineMode==2) { // cut right
          txt.addElement(text.substring(text.length()-noChars,text.length()));
        }
        else if(evo.def.lineMode==3) { // left & right text e.g. 232244 => 23~44
          // Keeps sub-1 leading characters and sub trailing characters, joined by a tilde.
          int sub=noChars/2;
          if(sub<=0) sub=1;
          String tmp=text.substring(0,sub-1);
          tmp+="~"+text.substring(text.length()-sub,text.length());
          txt.addElement(tmp);
        }
        else {
          // wrap into lines as long as they fit into the image height
          while(text.length()>noChars) {
            // Lines past the image height are discarded while the text is still consumed.
            if(txt.size()*dy<imageheight) {
              txt.addElement(text.substring(0,noChars));
            }
            text=text.substring(noChars,text.length());
          }
          if(txt.size()*dy<imageheight&&text.length()>0) {
            txt.addElement(text);
          }
        }
      }
      else txt.addElement(text); // es passt bis auf buchst genau
    }
    // The text box is sized from the first line's length times the font width, and from the line
    // count times 1.2 font heights.
    double oneline_length=((String)txt.elementAt(0)).length()*fontMetric.x;
    DBox textBox=new DBox(0,0,oneline_length,txt.size()*dy);

    if(rot==90) {
      textBox.w=textBox.h;
      textBox.h=oneline_length;
    }
    double x,y;
    if(top) {
      x=box.x+(box.w-textBox.w)/2;
      y=box.y+box.h-textBox.h-borderGap;
    }
    else if(bottom) {
      x=box.x+(box.w-textBox.w)/2;
      y=box.y+borderGap;
    }
    else if(usePosition){
      x=textPos.x; y=textPos.y;
      // Rotation is set when exactly one of text rotation and image rotation is set. For rotated
      // images, the position is remapped into the turned box: x takes the vertical offset, and y
      // counts back from the top by the horizontal offset and the text length.
      boolean r=rotText^pRot;
      rot=r?90.0:0.0;
      if(pRot) { // das ausgedrehte bild
        double h=box.h;
        double len=textBox.w;
        if(rotText) len=textBox.h;
        DPoint vec=new DPoint(textPos.x-box.x,textPos.y-box.y);
        x=box.x+vec.y;
        y=box.y+(h-vec.x-len);
      }
    }//usePosition
    else {
      x=box.x+(box.w-textBox.w)/2;
      y=box.y+(box.h-textBox.h)/2;
    }

    VText[] vt=new VText[txt.size()];
    for(int n=0;n<txt.size();n++) {
      double fontH=fontMetric.y;
      vt[n]=new VText(txt.elementAt(n).toString(),fontH,fontMetric.x,rot,null,false,penC,simpleFont);
      textBox.x=x-zx;
      textBox.y=y-zy;
      DBox lineBox;
      if(rot==90) {
        lineBox=new DBox(textBox.x+n*dy,textBox.y,dy,textBox.h);
      }
      else {
        // Lines stack downward from the top of the text box, or upward when kong_mirrorY is set.
        if(evo.def.kong_mirrorY==false) lineBox=new DBox(textBox.x,textBox.y+textBox.h-(n+1)*dy,textBox.w,dy);
        else lineBox=new DBox(textBox.x,textBox.y+n*dy,textBox.w,dy);
      }
      vt[n].start=new DPoint(lineBox.x,lineBox.y);
      vt[n].end=new DPoint(lineBox.getXEnd(),lineBox.getYEnd());
    }
    return vt;
 }

  /**
   * Changes the given VText itself to path output, snaps any nonzero angle to 90 degrees and sets
   * both mirror flags. Null input gives null.
   */
  private VText getTextVectorObject(VText po,boolean xmirr,boolean ymirr,boolean simpleFont,int pen) {
    if(po==null) return null;
    po.pathes=true;
    po.ang=isRotateText(po.ang)?90.0f:0f;
    po.xmirr=xmirr;
    po.ymirr=ymirr;
    return po;
  }

  private boolean isRotateText(double rot) {
    if(rot!=0) return true;
    return false;
  }

}
