/*
 * Collects plot elements (lines, arcs, texts, rectangles, drill holes, arrows and marks) into a
 * data vector and a separate common vector through the do* and cdo* methods, and keeps a third
 * vector, tool, whose elements the transformation methods rewrite in place. The tool is filled
 * either by writeValueVector, which copies a value vector whose first entry is a DBox and mirrors
 * it by mirrorFlag, or by addTool, which copies lines, drill holes and optionally arcs. Rotate,
 * scale, shift and mirror methods then move the points of the tool's elements. The variants
 * without a DBox argument work around the bb field, and the rotate, scale and shift ones replace
 * it; the variants with a DBox use the passed box and return the new one. doBslTransformation and
 * convertToolToGrapholas chain those DBox variants, handing each returned box to the next step,
 * and init must run first since it creates the three vectors.
 */
package Gui.Plugins;

import Gui.EnvironmentObject;

import Tools.BAction;
import Tools.BSLTransformationObject;
import Tools.DBox;
import Tools.DPoint;
import Tools.TransformationObject;

import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Subclasses may set name; the rest of the state is private and is reached through the setters and
 * getters below.
 */
public class VirtualPlotDevice {
    /**
     * Elements recorded by addElement, which every do* method calls; getDebugInfo prints them, and
     * getHolesFromData and getAllExceptHolesFromData split them by whether an element is a
     * VDrillHole.
     */
    protected Vector data;
    /**
     * Working set that the rotate, scale, shift, mirror and clip methods rewrite in place;
     * writeValueVector and addTool replace it with a new Vector, so a reference obtained earlier
     * through getTool no longer follows it.
     */
    public Vector tool;
    /**
     * Filled only by the cdo* methods, which bypass addElement, so these elements never reach
     * data.
     */
    protected Vector common;

    protected String name = "VirtualDevice"; // can be overwritten by sub-class

    private int imageNo;
    private String inkname = "";
    private String sepname = "";
    private String jobname = "";
    private String colorCode = "";
    /**
     * Passed to doMirror by writeValueVector: bit 1 mirrors x, bit 2 mirrors y, 0 means no
     * mirroring, and 3 mirrors both axes while leaving arc flags as they are.
     */
    private int mirrorFlag; // mirror-mode for this virtual plot device
    private int flavor = 0;
    private DPoint shift;
    private DPoint scale;
    /**
     * Reference box for the transformation methods without a DBox argument; rotateTool(double) and
     * clipTool dereference it every time, so it must be set through setBoundingBox or a scale
     * method before they run.
     */
    private DBox bb;
    private DBox mylarBox = null;
    private DBox jobBox = null; // bounding-box of the content on this tool
    private DPoint toolOffset;
    private DPoint toolShift;
    private DPoint toolScale;
    /**
     * Read when a VText is created, so setPathtext only affects texts added afterwards.
     */
    private boolean pathtext = false;
    /**
     * Only reported by getDebugInfo and getFontSize; doText takes its size from its own argument.
     */
    private int fontsize = 12;
    public DPoint[] offsetV = null;
    /** Focus offset for laser-plot **/
    private double foff;
    private double plateThickness = 0.1;  // plate thickness in mm

    public VirtualPlotDevice() {
        // Creates no vectors: init must be called before any method that touches data, tool or
        // common.
        jobBox = null;
    }

    /**
     * Resets shifts to zero and all scales to one and creates empty vectors; calling it again
     * discards every element collected so far.
     */
    public void init(String file) {
        shift = new DPoint(0.0D, 0.0D);
        scale = new DPoint(1.0D, 1.0D);
        toolOffset = new DPoint(0.0D, 0.0D);
        toolShift = new DPoint(0.0D, 0.0D);
        toolScale = new DPoint(1.0D, 1.0D);
        data = new Vector();
        tool = new Vector(); // simple line version of data
        common = new Vector();
    }

    /**
     * Writes getDebugInfo one entry per line to path + file; the strings are joined as given, so
     * path must end in a separator to name a file inside that directory. Exceptions are caught
     * here and not passed on, so the caller gets no result to check.
     */
    public void saveInfo(String path, String file) {
        File fdes = new File(path + file);

        try {
            boolean utf = false;

            PrintWriter prs = EnvironmentObject.getPrintWriter(fdes, utf);
            Vector db = getDebugInfo();

            for (int i = 0; i < db.size(); i++) {
                prs.println(db.elementAt(i));
            }
            prs.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns a list of strings: a header with job, separation, shift, scale, tool scale and
     * offset and font settings, then the toString of each element of data, tool and common between
     * divider strings. Needs init to have run, since all three vectors are dereferenced.
     */
    public Vector getDebugInfo() {
        Vector v = new Vector();
        int n;

        v.addElement("###################################################################");
        v.addElement("Debug-info of VirtualPlotDevice");
        v.addElement("job=" + jobname + " sep=" + sepname);
        v.addElement("shift=" + shift + " scale=" + scale);
        v.addElement("toolScale=" + toolScale + " toolOffset=" + toolOffset);
        v.addElement("FontSize=" + fontsize + " pathtext=" + pathtext);
        v.addElement("------");
        v.addElement("DATA=");

        for (n = 0; n < data.size(); n++) {
            v.addElement(data.elementAt(n).toString());
        }

        v.addElement("--------------------");
        v.addElement("Tool (cf2)=");

        for (n = 0; n < tool.size(); n++) {
            v.addElement(tool.elementAt(n).toString());
        }

        v.addElement("--------------------");
        v.addElement("Common (cf2)=");

        for (n = 0; n < common.size(); n++) {
            v.addElement(common.elementAt(n).toString());
        }

        v.addElement("---------------------------------------------------------------------");

        return v;
    }

    /**
     * Stores both references without copying, unlike setToolShift and its companions, so later
     * changes to the caller's points show through getShift and getScale.
     */
    public void setShift(DPoint shift, DPoint scale) {
        this.shift = shift;
        this.scale = scale;
    }
    
    /** Set the plate thickness in [mm] units **/
    public void setPlateThickness(double v) {
        this.plateThickness = v;
    }
    
    /** Fetch plate thickness in [mm] units **/
    public double getPlateThickness() {
        return this.plateThickness;
    }

    public void setFoff(double v) {
        foff = v;
    }

    public double getFoff() {
        return foff;
    }

    public void setJobBox(DBox v) {
        jobBox = v;
    }

    public DBox getJobBox() {
        return jobBox;
    }

    public void setMylarBox(DBox v) {
        mylarBox = v;
    }

    public DBox getMylarBox() {
        return mylarBox;
    }

    /**
     * Scales first, then adds the shift: val 10, shift 5, scale 2 gives 25. shiftScaleTool uses
     * the other order, (p + shift) * scale, which gives 30 for the same numbers.
     */
    public double shiftAndScale(double val, double shift, double scale) {
        return shift + (val * scale);
    }

    // here you can post processing all data elements
    public void addElement(Object element) {
        // Every do* method funnels through here, so an override in a subclass sees each non-common
        // element; the cdo* methods bypass it.
        data.addElement(element);
    }

    /**
     * Computes and prints the bounds of the tool data and returns the
     * current bounding box (the tool itself is not changed).
     */
    public DBox normalizeTool() {
        // getBoundsFromTool casts every tool element to VLine, so this needs a tool holding only
        // lines; its result is printed and not stored.
        DBox bnds = getBoundsFromTool();

        System.out.println("normalizeTool bnds=" + bnds);
        return bb;
    }

    /**
     * Scans both end-points of every element, casting each to VLine, so any other element type in
     * tool throws ClassCastException. An empty tool yields x = y = 1,000,000 with w = h =
     * -2,000,000 from the seeds. Example: lines (0,0)-(10,5) and (2,8)-(4,1) give the box
     * (0,0,10,8).
     */
    public DBox getBoundsFromTool() {
        int n;
        VLine line;
        double xmin = 1000000.0D;
        double xmax = -1000000.0D;
        double ymin = 1000000.0D;
        double ymax = -1000000.0D;

        for (n = 0; n < tool.size(); n++) {
            line = (VLine) tool.elementAt(n);

            if (line.start.x < xmin) {
                xmin = line.start.x;
            }

            if (line.start.x > xmax) {
                xmax = line.start.x;
            }

            if (line.start.y < ymin) {
                ymin = line.start.y;
            }

            if (line.start.y > ymax) {
                ymax = line.start.y;
            }

            if (line.end.x < xmin) {
                xmin = line.end.x;
            }

            if (line.end.x > xmax) {
                xmax = line.end.x;
            }

            if (line.end.y < ymin) {
                ymin = line.end.y;
            }

            if (line.end.y > ymax) {
                ymax = line.end.y;
            }
        }

        return new DBox(xmin, ymin, xmax - xmin, ymax - ymin);
    }
    
    /**
     * This method will take the instance of the tool and apply the
     * subset of bsl functions of the given transformation object.
     * Only Mirror, Rotate and Cropping (Crop is used to shift coordinates)
     * are applied.
     *
     * @param evo EnvironmentObject
     * @param t BSLTransformationObject
     *
     * @return DBox Bounding box of the final transformation
     */
    public DBox doBslTransformation(EnvironmentObject evo, BSLTransformationObject t) {
        BAction ba;
        DPoint original = new DPoint(t.imageSize.x, t.imageSize.y);
        // The box from imageSize is replaced a few lines below by b[0] from findOriginalSize, so
        // the image size only appears in the debug output.
        DBox acmBounds = new DBox(0.0, 0.0, original.x, original.y);
        DBox[] b = t.findOriginalSize();    // compute full bounding-box
        // Set to true to print each step together with the running box.
        boolean dbg = false;
        if (dbg) {
          System.out.println("Image-size="+t.imageSize);
          System.out.println("b[0] ="+b[0]);
          System.out.println("b[1] ="+b[1]);
        }
        // start from the first computed bounding-box
        acmBounds = b[0];

        // setup some values for use in the for-loops below
        DPoint scale = new DPoint(1.0, 1.0);
        DPoint sh = null;
        double[] d = null;
        int m, r;
        boolean X,Y;
        DBox tmp;

        // go through the command-list elementwise
        for (int n=0; n<t.t.size(); n++) {
            // t.t is walked as a vector of vectors whose entries are cast to BAction; each action
            // moves the tool in place, so the tool ends up transformed in the order the actions
            // are listed.
            Vector v = (Vector) t.t.elementAt(n);

            for (int i=0; i<v.size(); i++) {
                ba = (BAction) v.elementAt(i);
                // tmp defaults to the current size at the origin, so a command other than 1, 2 or
                // 3 leaves the size unchanged.
                tmp = new DBox(0.0,0.0,acmBounds.w,acmBounds.h);
                switch (ba.command) {
                    case 1: // mirror
                        if (dbg) {
                          System.out.println("doBslTransformation() step "+n+" <Mirror> acmBounds="+acmBounds);
                        }
                        // Bit 1 selects an x-mirror (mirrorTool axis 0) and bit 2 a y-mirror (axis
                        // 1); with both set both mirrors run. mirrorTool returns the box it was
                        // given, so the size is kept.
                        m = ba.getMirrorFlags();
                        X = (m&1) > 0;
                        Y = (m&2) > 0;
                        if (X) {
                          tmp = mirrorTool(0, acmBounds);
                        }
                        if (Y) { //  Y
                          tmp = mirrorTool(1, acmBounds);
                        }
                        break;

                    case 2: // rotate
                        if (dbg) {
                          System.out.println("doBslTransformation() step "+n+" <Rotate> acmBounds="+acmBounds);
                        }
                        // A BSL angle of 90 calls rotateTool(-90), which rotates clockwise because
                        // only exactly 90 counts as counter-clockwise there; -90 and 270 call
                        // rotateTool(90), counter-clockwise. Both swap w and h, so 200 by 100
                        // becomes 100 by 200. 180 runs a y- then an x-mirror and keeps the size;
                        // any other angle changes nothing.
                        r = ba.getRotateAngle();

                        if (r==90) {
                          tmp = rotateTool(-90,acmBounds);
                        } else if (r==-90 || r==270) {
                          tmp = rotateTool(90,acmBounds);
                        } else if (r==180) {
                          tmp = mirrorTool(1, acmBounds); // Y
                          tmp = mirrorTool(0, acmBounds); // X
                        }
                        break;

                   case 3: // crop
                        if (dbg) {
                          System.out.println("doBslTransformation() step "+n+" <Crop> acmBounds="+acmBounds);
                        }
                        // Only the first two crop values are used, negated as a shift with scale
                        // 1, so the tool moves by (-d[0], -d[1]) and shiftScaleTool returns the
                        // box unscaled: the size does not change.
                        d = ba.getCrop();
                        sh = new DPoint(-d[0],-d[1]);
                        tmp = shiftScaleTool(sh, scale, acmBounds);
                        break;

                    default:
                        break;
                }
                // Reset to the origin after every action, so the next mirror or rotate works
                // inside (0,0,w,h).
                acmBounds = new DBox(0.0,0.0,tmp.w,tmp.h);
            }
        }
        return acmBounds;
    }

    /**
     * This method will take the instance of the tool and convert it to a
     * Grapholas coordinate system.
     * The steps are:
     *  - shift by the job offsets
     *  - apply v and h distortion
     *  - rotate by the job rotation
     *  - mirror along the scanline if requested
     *  - apply v and h scale
     *  - rotate by 90° into the Grapholas system
     */
    public DBox convertToolToGrapholas(EnvironmentObject evo, DPoint iSize,
             TransformationObject t, BSLTransformationObject bsl) {
        int rot = t.rot;
        // Set debugSteps to print the sizes and call evo.debugAcm after each step; doPrint prints
        // which branch each step takes.
        boolean debugSteps = false;
        boolean doPrint = false;
        
        // w and h start as the image size, or as the size of b[0] when a BSL object with at least
        // one action list is given; they are turned into the media size before any tool point
        // moves.
        double w = iSize.x;
        double h = iSize.y;
        if (bsl != null) {
          if (bsl.t.size() > 0) {
            DBox[] b = bsl.findOriginalSize();    // compute full bounding-box
            w = b[0].w;
            h = b[0].h;
          }
        }
        if (debugSteps) {
          System.out.println("(1) Width="+w+" Height="+h);
        }

        // distortion in job-setup
        w /= t.vdistortion;
        h /= t.hdistortion;
        if (debugSteps) {
          System.out.println("(2) Width="+w+" Height="+h);
        }
        // rotate by job
        if (rot != 0) {
          // Any rot other than 0 and 180, including values other than 90, -90 and 270, swaps w and
          // h here.
          if (!(rot==180)) {
            double tmp = w;
            w = h;
            h = tmp;
          }
          if (debugSteps) {
            System.out.println("(3) Width="+w+" Height="+h);
          }
        }
        // scale
        w /= t.vscale;
        h /= t.hscale;
        if (debugSteps) {
          System.out.println("(4) Width="+w+" Height="+h);
        }
        
        // swap width and height
        double tmp = w;
        w = h;
        h = tmp;
        if (debugSteps) {
          System.out.println("(5) Mediabox Width="+w+" Height="+h);
        }
        // setup some values for use in the for-loops below
        DPoint dist, dscale;
        DPoint scale = new DPoint(1.0, 1.0);
        DPoint sh = null;
        
        // setup system coordinate
        DBox acmBounds = new DBox(0.0, 0.0, w, h);
        // Only hshift and vshift move the points; with scale 1 the returned box keeps its origin
        // and size, so acmBounds is still (0,0,w,h) afterwards.
        sh = new DPoint(t.hshift,t.vshift);

        // apply offsets
        acmBounds = shiftScaleTool(sh,scale,acmBounds);
        if (doPrint) {
          System.out.println("1. shift="+sh);
        }
        if (debugSteps) {
          System.out.println("acmBounds 1="+acmBounds);
        }
        if (debugSteps) {
          evo.debugAcm("myacm_cad_1",this);
        }

        // For 0 and 180 the horizontal distortion goes on x and the vertical on y; any other rot
        // swaps them, matching the w and h swap above. scaleTool multiplies both the tool points
        // and the box by these factors.
        if (rot == 0 || rot == 180) {
          dist = new DPoint(t.hdistortion,t.vdistortion);
          if (doPrint) {
            System.out.println("2. Distortion: rot="+rot+" use h, v dist="+dist);
          }
        } else {
          dist = new DPoint(t.vdistortion,t.hdistortion);
          if (doPrint) {
            System.out.println("2. Distortion: rot="+rot+" use v, h dist="+dist);
          }
        }
        acmBounds = scaleTool(dist, acmBounds);

        if (debugSteps) {
          evo.debugAcm("myacm_cad_3",this);
        }

        // rotate by pre-job image
        if (rot != 0) {
          if (rot==90) {
            if (doPrint) {
              System.out.println("3. Rotate 90\u00b0");
            }
            acmBounds = rotateTool(90,acmBounds);
          }
          if (rot==-90 || rot==270) {
            if (doPrint) {
              System.out.println("3. Rotate -90\u00b0 or 270\u00b0 (actually do 90\u00b0)");
            }
            acmBounds = rotateTool(90,acmBounds);
          } else {
            if (doPrint) {
              System.out.println("3. Rotate 180\u00b0");
            }

            acmBounds = mirrorTool(1, acmBounds); // Y
            acmBounds = mirrorTool(0, acmBounds); // X
          }
        }

        if (debugSteps) {
           evo.debugAcm("myacm_cad_4",this);
        }

        // Any positive t.mirror mirrors x inside the current box; zero or a negative value skips
        // this step.
        if (t.mirror > 0) {
          if (doPrint) {
            System.out.println("4. Mirror along scanline");
          }
          acmBounds = mirrorTool(0, acmBounds);
        }

        if (debugSteps) {
          evo.debugAcm("myacm_cad_5",this);
        }

        // scale
        if (rot == 0 || rot == 180) {
          dscale = new DPoint(t.hscale,t.vscale);
          if (doPrint) {
            System.out.println("5. Scale: rot="+rot+" use h, v scale="+dscale);
          }
        } else {
          dscale = new DPoint(t.vscale,t.hscale);
          if (doPrint) {
            System.out.println("5. Scale: rot="+rot+" use v, h scale="+dscale);
          }
        }
        acmBounds = scaleTool(dscale, acmBounds);

        if (debugSteps) {
          evo.debugAcm("myacm_cad_6",this);
        }

        if (debugSteps) {
          System.out.println("VirtualPlotDevice bb="+bb+" acmBounds="+acmBounds);
        }
        // rotate to Grapholas
        if (doPrint) {
          System.out.println("6. rotate to Grapholas 90\u00b0");
        }
        // rotateTool(90) is the counter-clockwise case; it swaps w and h of the returned box, and
        // that box is what the caller gets.
        acmBounds = rotateTool(90,acmBounds);
        return acmBounds;
    }

    /**
     * Subtracts clipS from both end-points of each VLine; other element types keep their
     * coordinates. bb is replaced by a copy with the same values, so it is not moved by clipS and
     * must be non-null.
     */
    public void clipTool(DPoint clipS) {
        VLine m;
        Object o;
        int n;

        for (n = 0; n < tool.size(); n++) {
            o = tool.elementAt(n);

            if (o instanceof VLine) {
                m = (VLine) o;
                m.start.x -= clipS.x;
                m.start.y -= clipS.y;
                m.end.x -= clipS.x;
                m.end.y -= clipS.y;
                tool.setElementAt(m, n);
            }
        }

        bb = new DBox(bb.x, bb.y, bb.w, bb.h);
    }

    /**
     * Rotates around bb: exactly 90 counts as counter-clockwise and any other angle as clockwise
     * (see rotatePoint). Lines and arcs get every point rotated, drill holes only their box
     * corner, and texts get both corners rotated and re-paired. Afterwards bb keeps its x and y
     * with w and h swapped.
     */
    public void rotateTool(double angle) {
        Object o;
        VLine m;
        VArc vo;
        VText vt;
        VDrillHole vh;
        DPoint s;
        DPoint e;
        DPoint st;
        int n;
        boolean ccw = false;

        if (angle == 90.0) {
            ccw = true;
        }

        for (n = 0; n < tool.size(); n++) {
            o = tool.elementAt(n);

            if (o instanceof VLine) {
                m = (VLine) o;
                m.start = rotatePoint(m.start, bb, ccw);
                m.end = rotatePoint(m.end, bb, ccw);
                tool.setElementAt(m, n);
            } else if (o instanceof VArc) {
                vo = (VArc) o;
                vo.start = rotatePoint(vo.start, bb, ccw);
                vo.end = rotatePoint(vo.end, bb, ccw);
                vo.center = rotatePoint(vo.center, bb, ccw);
                tool.setElementAt(vo, n);
            } else if (o instanceof VDrillHole) {
                vh = (VDrillHole) o;
                st = rotatePoint(new DPoint(vh.box.x, vh.box.y), bb, ccw);
                vh.box.x = st.x;
                vh.box.y = st.y;
                tool.setElementAt(vh, n);
            } else if (o instanceof VText) {
                vt = (VText) o;
                s = rotatePoint(vt.start, bb, ccw);
                e = rotatePoint(vt.end, bb, ccw);
                // Corners are paired crosswise: start takes the x of the rotated start and the y
                // of the rotated end, and end the reverse.
                vt.start = new DPoint(s.x, e.y);
                vt.end = new DPoint(e.x, s.y);
                // The text angle flips between 0 and 90: exactly 0 becomes 90, and any other
                // value, 90 included, becomes 0.
                if (vt.ang == 0.0) {
                    vt.ang = 90.0D;
                } else {
                    vt.ang = 0.0D;
                }
                tool.setElementAt(vt, n);
            }
        }

        bb = new DBox(bb.x, bb.y, bb.h, bb.w);
    }

    /**
     * Multiplies lines and arcs by scale per axis and recomputes bb from the result: the minimum
     * comes from start points, the maximum from end points and arc centres. Texts and drill holes
     * are not scaled. With no lines or arcs, bb ends as x = y = 1,000,000 with w = h = -2,000,000.
     */
    public void scaleTool(DPoint scale) {
        Object o;
        VLine m;
        int n;
        DPoint min = new DPoint(1000000.0D, 1000000.0D);
        DPoint max = new DPoint(-1000000.0D, -1000000.0D);

        for (n = 0; n < tool.size(); n++) {
            o = tool.elementAt(n);

            if (o instanceof VLine) {
                m = (VLine) o;
                m.start = new DPoint(m.start.x * scale.x, m.start.y * scale.y);
                m.end = new DPoint(m.end.x * scale.x, m.end.y * scale.y);
                tool.setElementAt(m, n);

                if ((m.start != null) && (m.start.x < min.x)) {
                    min.x = m.start.x;
                }

                if ((m.start != null) && (m.start.y < min.y)) {
                    min.y = m.start.y;
                }

                if ((m.end != null) && (m.end.x > max.x)) {
                    max.x = m.end.x;
                }

                if ((m.end != null) && (m.end.y > max.y)) {
                    max.y = m.end.y;
                }
            } else if (o instanceof VArc) {
                VArc vo = (VArc) o;
                vo.start = new DPoint(vo.start.x * scale.x, vo.start.y * scale.y);
                vo.end = new DPoint(vo.end.x * scale.x, vo.end.y * scale.y);
                vo.center = new DPoint(vo.center.x * scale.x,
                        vo.center.y * scale.y);
                tool.setElementAt(vo, n);

                if ((vo.start != null) && (vo.start.x < min.x)) {
                    min.x = vo.start.x;
                }

                if ((vo.start != null) && (vo.start.y < min.y)) {
                    min.y = vo.start.y;
                }

                if ((vo.end != null) && (vo.end.x > max.x)) {
                    max.x = vo.end.x;
                }

                if ((vo.end != null) && (vo.end.y > max.y)) {
                    max.y = vo.end.y;
                }

                if ((vo.center != null) && (vo.center.x > max.x)) {
                    max.x = vo.center.x;
                }

                if ((vo.center != null) && (vo.center.y > max.y)) {
                    max.y = vo.center.y;
                }
            }

        }

        bb = new DBox(min.x, min.y, max.x - min.x, max.y - min.y);
    }

    /**
     * Same pass as scaleTool, but each coordinate becomes (p + shift) * scale: shift (-5, 10) with
     * scale (2, 1) turns (10, 0) into (10, 10). bb is recomputed the same way from the moved
     * points.
     */
    public void shiftScaleTool(DPoint shift, DPoint scale) {
        Object o;
        VLine m;
        int n;
        DPoint min = new DPoint(1000000.0D, 1000000.0D);
        DPoint max = new DPoint(-1000000.0D, -1000000.0D);

        for (n = 0; n < tool.size(); n++) {
            o = tool.elementAt(n);

            if (o instanceof VLine) {
                m = (VLine) o;
                m.start = new DPoint((m.start.x + shift.x) * scale.x,
                        (m.start.y + shift.y) * scale.y);
                m.end = new DPoint((m.end.x + shift.x) * scale.x,
                        (m.end.y + shift.y) * scale.y);
                tool.setElementAt(m, n);

                if ((m.start != null) && (m.start.x < min.x)) {
                    min.x = m.start.x;
                }

                if ((m.start != null) && (m.start.y < min.y)) {
                    min.y = m.start.y;
                }

                if ((m.end != null) && (m.end.x > max.x)) {
                    max.x = m.end.x;
                }

                if ((m.end != null) && (m.end.y > max.y)) {
                    max.y = m.end.y;
                }
            } else if (o instanceof VArc) {
                VArc vo = (VArc) o;
                vo.start = new DPoint((vo.start.x + shift.x) * scale.x,
                        (vo.start.y + shift.y) * scale.y);
                vo.end = new DPoint((vo.end.x + shift.x) * scale.x,
                        (vo.end.y + shift.y) * scale.y);
                vo.center = new DPoint((vo.center.x + shift.x) * scale.x,
                        (vo.center.y + shift.y) * scale.y);
                tool.setElementAt(vo, n);

                if ((vo.start != null) && (vo.start.x < min.x)) {
                    min.x = vo.start.x;
                }

                if ((vo.start != null) && (vo.start.y < min.y)) {
                    min.y = vo.start.y;
                }

                if ((vo.end != null) && (vo.end.x > max.x)) {
                    max.x = vo.end.x;
                }

                if ((vo.end != null) && (vo.end.y > max.y)) {
                    max.y = vo.end.y;
                }

                if ((vo.center != null) && (vo.center.x > max.x)) {
                    max.x = vo.center.x;
                }

                if ((vo.center != null) && (vo.center.y > max.y)) {
                    max.y = vo.center.y;
                }
            }

        }

        bb = new DBox(min.x, min.y, max.x - min.x, max.y - min.y);
    }

    /**
     * Mirrors lines and arcs inside bb; axis 0 mirrors x and any other value y. mi is always 1 or
     * 2, so the b of every arc is toggled. Texts and drill holes are not moved, and bb itself
     * stays as it is.
     */
    public void mirrorTool(int w) {
        Object o;
        VLine m;
        int mi;
        int n;
        VArc vo;

        mi = (w == 0) ? 1 : 2;

        // mirror bit for doMirror: 1 = x, 2 = y
        for (n = 0; n < tool.size(); n++) {
            o = tool.elementAt(n);

            if (o instanceof VLine) {
                m = (VLine) o;
                m.start = doMirror(mi, m.start, bb);
                m.end = doMirror(mi, m.end, bb);
                tool.setElementAt(m, n);
            } else if (o instanceof VArc) {
                vo = (VArc) o;
                vo.start = doMirror(mi, vo.start, bb);
                vo.end = doMirror(mi, vo.end, bb);
                vo.center = doMirror(mi, vo.center, bb);
                tool.setElementAt(vo, n);

                if (mi > 0) {
                    vo.b = !vo.b;
                }
            }
        }
    }

    /**
     * Same as mirrorTool(int) but around the given box, also moving texts and drill holes, and
     * returning that box unchanged so callers can chain it like the rotate and scale variants.
     */
    public DBox mirrorTool(int w, DBox bounds) {
        Object o;
        VLine m;
        int mi;
        int n;
        VArc vo;

        mi = (w == 0) ? 1 : 2;

        // mirror bit for doMirror: 1 = x, 2 = y
        for (n = 0; n < tool.size(); n++) {
            o = tool.elementAt(n);

            if (o instanceof VLine) {
                m = (VLine) o;
                m.start = doMirror(mi, m.start, bounds);
                m.end = doMirror(mi, m.end, bounds);
                tool.setElementAt(m, n);
            } else if (o instanceof VArc) {
                vo = (VArc) o;
                vo.start = doMirror(mi, vo.start, bounds);
                vo.end = doMirror(mi, vo.end, bounds);
                vo.center = doMirror(mi, vo.center, bounds);
                tool.setElementAt(vo, n);

                if (mi > 0) {
                    vo.b = !vo.b;
                }
            } else if (o instanceof VText) {
                VText vt = (VText) o;
                DPoint s = doMirror(mi, vt.start, bounds);
                if (vt.end != null) {
                    DPoint e = doMirror(mi, vt.end, bounds);
                    // Corners are re-paired so that start stays left of end: with bounds from x 0
                    // to getXEnd() 100, a text from x 10 to 30 mirrors to s.x 90 and e.x 70,
                    // giving start x 70 and end x 90.
                    if (w==0) { // x-mirror
                      vt.start = new DPoint(e.x,s.y);
                      vt.end = new DPoint(s.x,e.y);
                    } else {    // y-mirror
                      // The y-mirror re-pairs the same way on the y values, keeping x from each
                      // corner.
                      vt.start = new DPoint(s.x,e.y);
                      vt.end = new DPoint(e.x,s.y);
                    }
                } else {
                    // A text without an end only has its start mirrored.
                    vt.start = new DPoint(s.x,s.y);
                }

                tool.setElementAt(vt, n);
            } else if (o instanceof VDrillHole) {
                VDrillHole vh = (VDrillHole) o;
                // Only the box corner (x, y) is mirrored; w and h are kept.
                DPoint st = doMirror(mi, new DPoint(vh.box.x, vh.box.y), bounds);
                vh.box.x = st.x;
                vh.box.y = st.y;
                tool.setElementAt(vh, n);
            }
        }
        return bounds;
    }

    /**
     * Returns false as soon as one VLine end-point lies outside bounds; points on an edge count as
     * inside. Arcs, texts and other elements are not checked, and an empty tool fits any box.
     */
    public boolean plotFits(DBox bounds) {
        boolean ret = false;
        Object o;
        VLine m;
        int n;

        for (n = 0; n < tool.size(); n++) {
            o = tool.elementAt(n);

            if (o instanceof VLine) {
                m = (VLine) o;
                if (m.start.x < bounds.x) {
                    return ret;
                } else if (m.start.x > bounds.getXEnd()) {
                    return ret;
                }
                if (m.start.y < bounds.y) {
                    return ret;
                } else if (m.start.y > bounds.getYEnd()) {
                    return ret;
                }
                if (m.end.x < bounds.x) {
                    return ret;
                } else if (m.end.x > bounds.getXEnd()) {
                    return ret;
                }
                if (m.end.y < bounds.y) {
                    return ret;
                } else if (m.end.y > bounds.getYEnd()) {
                    return ret;
                }

            }

        }

        return true;
    }

    /**
     * Rotates lines, arcs and drill-hole corners around bounds, counter-clockwise only for exactly
     * 90. Each VRect is replaced by a new one with w and h swapped at the same x and y; other
     * types, texts included, keep their coordinates. Returns bounds with w and h swapped, so a 200
     * by 100 box comes back 100 by 200 at the same origin.
     */
    public DBox rotateTool(double angle, DBox bounds) {
        Object o;
        VLine m;
        VArc vo;
        VRect vr;
        VDrillHole vh;
        DPoint st;
        int n;
        boolean ccw = false;

        if (angle == 90.0D) {
            ccw = true;
        }

        for (n = 0; n < tool.size(); n++) {
            o = tool.elementAt(n);

            if (o instanceof VLine) {
                m = (VLine) o;
                m.start = rotatePoint(m.start, bounds, ccw);
                m.end = rotatePoint(m.end, bounds, ccw);
                tool.setElementAt(m, n);
            } else if (o instanceof VArc) {
                vo = (VArc) o;
                vo.start = rotatePoint(vo.start, bounds, ccw);
                vo.end = rotatePoint(vo.end, bounds, ccw);
                vo.center = rotatePoint(vo.center, bounds, ccw);
                tool.setElementAt(vo, n);
            } else if (o instanceof VRect) {
                    vr = (VRect) o;
                    vr = new VRect(new DBox(vr.box.x, vr.box.y, vr.box.h,vr.box.w),
                       vr.label,vr.pen);
                    tool.setElementAt(vr, n);
            } else if (o instanceof VDrillHole) {
                vh = (VDrillHole) o;
                st = rotatePoint(new DPoint(vh.box.x, vh.box.y), bounds, ccw);
                vh.box.x = st.x;
                vh.box.y = st.y;
                tool.setElementAt(vh, n);
            }
        }

        return new DBox(bounds.x, bounds.y, bounds.h, bounds.w);
    }

    /**
     * Scales lines and arcs like scaleTool(DPoint) but leaves bb alone and returns bounds scaled
     * per axis: (10,20,100,50) with scale (2,0.5) becomes (20,10,200,25).
     */
    public DBox scaleTool(DPoint scale, DBox bounds) {
        Object o;
        VLine m;
        int n;

        for (n = 0; n < tool.size(); n++) {
            o = tool.elementAt(n);

            if (o instanceof VLine) {
                m = (VLine) o;
                m.start = new DPoint(m.start.x * scale.x, m.start.y * scale.y);
                m.end = new DPoint(m.end.x * scale.x, m.end.y * scale.y);
                tool.setElementAt(m, n);
            } else if (o instanceof VArc) {
                VArc vo = (VArc) o;
                vo.start = new DPoint(vo.start.x * scale.x, vo.start.y * scale.y);
                vo.end = new DPoint(vo.end.x * scale.x, vo.end.y * scale.y);
                vo.center = new DPoint(vo.center.x * scale.x,
                        vo.center.y * scale.y);
                tool.setElementAt(vo, n);
            }

        }

        return new DBox(bounds.x*scale.x, bounds.y*scale.y,
                          bounds.w*scale.x, bounds.h*scale.y);
    }

    /**
     * Points become (p + shift) * scale, but the returned box is only scaled, not shifted; the
     * callers in this class pass scale 1, so they get the box back with its size kept while the
     * points move.
     */
    public DBox shiftScaleTool(DPoint shift, DPoint scale, DBox bounds) {
        Object o;
        VLine m;
        int n;

        for (n = 0; n < tool.size(); n++) {
            o = tool.elementAt(n);

            if (o instanceof VLine) {
                m = (VLine) o;
                m.start = new DPoint((m.start.x + shift.x) * scale.x,
                        (m.start.y + shift.y) * scale.y);
                m.end = new DPoint((m.end.x + shift.x) * scale.x,
                        (m.end.y + shift.y) * scale.y);
                tool.setElementAt(m, n);
            } else if (o instanceof VArc) {
                VArc vo = (VArc) o;
                vo.start = new DPoint((vo.start.x + shift.x) * scale.x,
                        (vo.start.y + shift.y) * scale.y);
                vo.end = new DPoint((vo.end.x + shift.x) * scale.x,
                        (vo.end.y + shift.y) * scale.y);
                vo.center = new DPoint((vo.center.x + shift.x) * scale.x,
                        (vo.center.y + shift.y) * scale.y);
                tool.setElementAt(vo, n);
            }

        }

        return new DBox(bounds.x*scale.x, bounds.y*scale.y,
                          bounds.w*scale.x, bounds.h*scale.y);
    }

    /**
     * Each do* method builds one element from its arguments and passes it through addElement.
     */
    public void doArc(DPoint d, DPoint e, DPoint c, boolean b, String label,
            int pen) {
        addElement(new VArc(d, e, c, b, label, pen));
    }

    public void doArrow(DPoint pos, double h, double rot, String label, int pen) {
        addElement(new VArrow(pos, h, rot, label, pen));
    }

    /**
     * Goes straight into common, skipping addElement.
     */
    public void cdoArrow(DPoint pos, double h, double rot, String label,
            int pen) {
        common.addElement(new VArrow(pos, h, rot, label, pen));
    }

    public void doCMark(DBox bb, String label, int pen) {
        addElement(new VCMark(bb, label, pen));
    }

    public void doDrillHole(DBox bb, String label, int pen) {
        addElement(new VDrillHole(bb, label, pen));
    }

    public void doLine(DPoint sp, DPoint ep, String label, int pen) {
        addElement(new VLine(sp, ep, label, pen));
    }

    public void cdoRect(DBox bb, String label, int pen) {
        common.addElement(new VRect(bb, label, pen));
    }

    public void doRect(DBox bb, String label, int pen) {
        addElement(new VRect(bb, label, pen));
    }

    public void doPosRect(DBox bb, double len, String label, int pen) {
        addElement(new VPosRect(bb, len, label, pen));
    }

    public void doCrossRect(DBox bb, String label, int pen) {
        addElement(new VCrossRect(bb, label, pen));
    }

    /**
     * Shortcut with both mirror flags false.
     */
    public void doText(String text, int fs, double ang, DPoint p, int ch,
            String label, boolean simpleFont) {
        doText(text, fs, ang, p, ch, label, false, false, simpleFont);
    }

    /**
     * fs is passed for both size arguments of VText, the current pathtext value is fixed into the
     * element, and the mirror flags are set after construction.
     */
    public void doText(String text, int fs, double ang, DPoint p, int ch,
            String label, boolean mx, boolean my, boolean simpleFont) {
        VText o;

        o = new VText(text, fs, fs, ang, p, label,
                this.pathtext, ch, simpleFont);
        o.xmirr = mx;
        o.ymirr = my;
        addElement(o);
    }

    /**
     * Like doText without mirror flags, but stored in common and not passed through addElement.
     */
    public void cdoText(String text, int fs, double ang, DPoint p, int ch, String label, boolean simpleFont) {
        common.addElement(new VText(text, fs, fs, ang, p, label, this.pathtext, ch, simpleFont));
    }

    /**
     * Expects a DBox as first entry and only VLine or VArc elements after it; any other element
     * fails the cast to VArc. The first entry becomes a box with x and y and w and h swapped, and
     * every point is rotated around the original box, counter-clockwise when r90 is true. New
     * elements are built, so res itself is not changed.
     */
    public Vector rotateValueVector(Vector res, boolean r90) {
        Vector rot = new Vector();

        DBox dim = (DBox) res.elementAt(0);

        System.out.println("Eps.rotateValueVector() res.size()=" + res.size()
                + " dim=" + dim);

        DBox rdim = new DBox(dim.y, dim.x, dim.h, dim.w);

        rot.addElement(rdim);

        for (int i = 1; i < res.size(); i++) {
            Object ob = res.elementAt(i);

            if (ob instanceof VLine) {
                VLine vl = (VLine) ob;
                DPoint start = rotatePoint(vl.start, dim, r90);

                DPoint end = rotatePoint(vl.end, dim, r90);

                rot.addElement(new VLine(start, end, vl.pen));
            } else {
                VArc va = (VArc) ob;
                DPoint start = rotatePoint(va.start, dim, r90);

                DPoint end = rotatePoint(va.end, dim, r90);

                DPoint center = rotatePoint(va.center, dim, r90);
                rot.addElement(new VArc(start, end, center, va.b, va.pen));
            }
        }

        return rot;
    }

    /**
     * Counter-clockwise maps (x, y) to (dim.h + 2*dim.y - y, x); clockwise maps it to (y, dim.w +
     * 2*dim.x - x). With dim (0,0,100,50) and p (10,20), counter-clockwise gives (30,10) and
     * clockwise (20,90).
     */
    private DPoint rotatePoint(DPoint p, DBox dim, boolean ccw) {
        if (ccw) {
            // CCW
            return new DPoint(dim.h + (2 * dim.y) - p.y, p.x);
        } // CW

        return new DPoint(p.y, dim.w + (2 * dim.x) - p.x);
    }

    /**
     * Rebuilds tool from a value vector whose first entry is a DBox, mirroring each element inside
     * that box when mirrorFlag is non-zero. A null or empty vector returns before tool is
     * replaced, so the previous tool stays. Element types without a branch below are dropped.
     */
    public void writeValueVector(Vector d) {
        if (d == null) {
            return;
        }

        if (d.size() < 1) {
            return;
        }

        DBox dim = (DBox) d.elementAt(0);
        Object o;
        VLine vl;
        DPoint start;
        DPoint end;
        VArc va;
        DPoint center;
        boolean b;
        VText vt, v;

        // A new vector is created, so callers holding the old tool keep the old elements.
        tool = new Vector();

        for (int n = 1; n < d.size(); n++) {
            o = d.elementAt(n);

            // The first matching instanceof test wins, so the order of these branches decides
            // which copy an element gets.
            if (o instanceof VLine) {
                vl = (VLine) o;
                start = vl.start;
                if (mirrorFlag != 0) {
                    start = doMirror(mirrorFlag, start, dim);
                }

                end = vl.end;
                if (mirrorFlag != 0) {
                    end = doMirror(mirrorFlag, end, dim);
                }

                // The line gets a fixed label; its original label is not carried over.
                vl = new VLine(start, end, "Tool Line", vl.pen);
                tool.addElement(vl);
            } else if (o instanceof VMergeRect) {
                VMergeRect vm = (VMergeRect) o;
                // Merge rectangles, rectangles and drill holes are rebuilt from two mirrored
                // corners with w = end.x - start.x and h = end.y - start.y.
                start = new DPoint(vm.box.x, vm.box.y);
                if (mirrorFlag != 0) {
                    start = doMirror(mirrorFlag, start, dim);
                }

                end = new DPoint(vm.box.getXEnd(), vm.box.getYEnd());
                if (mirrorFlag != 0) {
                    end = doMirror(mirrorFlag, end, dim);
                }

                vm = new VMergeRect(
                    new DBox(start.x, start.y, end.x-start.x,end.y-start.y),
                    vm.label,vm.pen);
                tool.addElement(vm);
            } else if (o instanceof VRect) {
                VRect vr = (VRect) o;
                start = new DPoint(vr.box.x, vr.box.y);
                if (mirrorFlag != 0) {
                    start = doMirror(mirrorFlag, start, dim);
                }

                end = new DPoint(vr.box.getXEnd(), vr.box.getYEnd());
                if (mirrorFlag != 0) {
                    end = doMirror(mirrorFlag, end, dim);
                }

                vr = new VRect(
                   new DBox(start.x, start.y, end.x-start.x,end.y-start.y),
                   vr.label,vr.pen);

                tool.addElement(vr);
            } else if (o instanceof VDrillHole) {
                VDrillHole vh = (VDrillHole) o;
                start = new DPoint(vh.box.x, vh.box.y);
                if (mirrorFlag != 0) {
                    start = doMirror(mirrorFlag, start, dim);
                }

                end = new DPoint(vh.box.getXEnd(), vh.box.getYEnd());
                if (mirrorFlag != 0) {
                    end = doMirror(mirrorFlag, end, dim);
                }

                vh = new VDrillHole(
                  new DBox(start.x, start.y, end.x-start.x,end.y-start.y),
                  "Drill Hole",vh.pen);
                tool.addElement(vh);
            } else if (o instanceof VArc) {
                va = (VArc) o;
                start = va.start;
                if (mirrorFlag != 0) {
                    start = doMirror(mirrorFlag, start, dim);
                }

                end = va.end;
                if (mirrorFlag != 0) {
                    end = doMirror(mirrorFlag, end, dim);
                }

                center = va.center;
                if (mirrorFlag != 0) {
                    center = doMirror(mirrorFlag, center, dim);
                }

                // With mirrorFlag 3 both axes flip and b is kept as it was.
                b = va.b;
                // a single-axis mirror reverses the arc direction
                if (mirrorFlag == 1 || mirrorFlag == 2) {
                    b = !b;
                }
                va = new VArc(start, end, center, b, va.pen);
                tool.addElement(va);
            } else if (o instanceof VText) {
                vt = (VText) o;
                // Only the start point is mirrored; end and the mirror flags are copied unchanged
                // into the new VText.
                start = vt.start;
                if (mirrorFlag != 0) {
                    start = doMirror(mirrorFlag, start, dim);
                }

                v = new VText(vt.text,vt.fs,vt.fw,vt.ang,start,vt.pathes,
                              vt.pen,vt.simpleFont);
                v.xmirr = vt.xmirr;
                v.ymirr = vt.ymirr;
                v.end   = vt.end;
                tool.addElement(v);
            }

        }

    }

    /**
     * Computes mirror-point of point in respect of bounding-box
     *
     * @param mirr mirror-flags: bit 1 mirrors x inside the box,
     *             bit 2 mirrors y inside the box
     * @param in  point to be mirrored
     * @param dim bounds for mirror-processing
     * @return mirrored point
     */
    private DPoint doMirror(int mirr, DPoint in, DBox dim) {
        // Reflects each selected coordinate inside dim: x becomes dim.getXEnd() - (x - dim.x).
        // With dim.x 10 and getXEnd() 110, x 30 becomes 90; y works the same with dim.y and
        // getYEnd(). A point outside the box lands outside on the other side.
        double d, x = in.x, y = in.y;

        if ((mirr & 1) > 0) {
          d = x - dim.x;
          x = dim.getXEnd() - d;
        }
        if ((mirr & 2) > 0) {
          d = y - dim.y;
          y = dim.getYEnd() - d;
        }
        return new DPoint(x, y);
    }

    // ---Getter+Setter-----------------------------------------------
    public String getName() {
        return name;
    }

    public DPoint getScale() {
        return scale;
    }

    public DPoint getShift() {
        return shift;
    }

    public void setFontSize(int f) {
        fontsize = f;
    }

    public int getFontSize() {
        return fontsize;
    }

    public void setPathtext(boolean b) {
        pathtext = b;
    }

    public void setToolShift(DPoint d) {
        // Copies the coordinates, so later changes to d do not reach this device; setToolScale and
        // setToolOffset do the same.
        toolShift = new DPoint(d.x, d.y);
    }

    public DPoint getToolShift() {
        return toolShift;
    }

    public void setToolScale(DPoint d) {
        toolScale = new DPoint(d.x, d.y);
    }

    public DPoint getToolScale() {
        return toolScale;
    }

    public void setToolOffset(DPoint d) {
        toolOffset = new DPoint(d.x, d.y);
    }

    public DPoint getToolOffset() {
        return toolOffset;
    }

    public void setImageNr(int n) {
        imageNo = n;
    }

    public int getImageNr() {
        return imageNo;
    }

    public void setFlavor(int n) {
        flavor = n;
    }

    public int getFlavor() {
        return flavor;
    }

    public void setColorCode(String s) {
        colorCode = s;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setSepname(String s) {
        sepname = s;
    }

    public String getSepname() {
        return sepname;
    }

    public void setJobname(String s) {
        jobname = s;
    }

    public String getJobname() {
        return jobname;
    }

    public void setInkname(String s) {
        inkname = s;
    }

    public void setMirrorFlag(int b) {
        mirrorFlag = b;
    }

    public int getMirrorFlag() {
        return mirrorFlag;
    }

    public void setBoundingBox(DBox bb) {
        // Stored as a copy; the transformation methods without a DBox argument use and replace
        // this box.
        this.bb = new DBox(bb.x, bb.y, bb.w, bb.h);
    }

    public DBox getBoundingBox() {
        // Returns the live box; the scale, rotate and clip methods assign a new box rather than
        // changing this one, so a box fetched earlier keeps its old values.
        return bb;
    }

    public Vector getData() {
        // The live vector, not a copy; changes made by the caller show in data.
        return data;
    }

    public Vector getHolesFromData() {
        // Returns a new vector with the VDrillHole elements of data in their order;
        // getAllExceptHolesFromData returns the rest, so the two together cover data.
        Vector res = new Vector();

        for (int n = 0; n < data.size(); n++) {
            Object o = data.elementAt(n);

            if (o instanceof VDrillHole) {
                res.addElement(o);
            }
        }

        return res;
    }

    public Vector getAllExceptHolesFromData() {
        Vector res = new Vector();

        for (int n = 0; n < data.size(); n++) {
            Object o = data.elementAt(n);

            if (!(o instanceof VDrillHole)) {
                res.addElement(o);
            }
        }

        return res;
    }

    public Vector getTool() {
        // Live reference; it no longer follows the tool once writeValueVector or addTool replaces
        // it.
        return tool;
    }

    /**
     * Replaces the tool with copies of the lines, drill holes and (if
     * requested) arcs of the vector v. For lines the selected-state and
     * mode are copied as well; the end-points are shared with the source.
     *
     * @param v Vector to be copied into the tool
     * @param includeArcs whether arcs are copied too
     */
    public void addTool(Vector v, boolean includeArcs) {
        // Texts, rectangles and other element types are left out, so the new tool holds only
        // lines, drill holes and the optional arcs.
        Object o;
        VLine m,l;
        VArc a;
        VDrillHole h;

        tool = new Vector();

        for (int n = 0; n < v.size(); n++) {
            o = v.elementAt(n);
            if (o instanceof VLine) {
                m = (VLine) o;
                l = new VLine(m.start,m.end,m.pen);
                l.selected = m.selected;
                l.mode = m.mode;
                tool.addElement(l);
            } else if (includeArcs && o instanceof VArc) {
                a = (VArc) o;
                tool.addElement(new VArc(a.start,a.end,a.center,a.b,a.pen));
            } else if (o instanceof VDrillHole) {
                h = (VDrillHole) o;
                tool.addElement(new VDrillHole(new DBox(h.box.x,h.box.y,h.box.w,h.box.h),h.pen));
            }
        }
    }

    public Vector getCommon() {
        return common;
    }

    //--- some helper function for rotate/scale ------------------
    public DPoint mirrorX(DPoint p, DPoint bounds) {
        // Reflects within an extent starting at 0, treating bounds.x as the width: x 30 in width
        // 100 becomes 70; y is kept.
        return new DPoint(bounds.x - p.x, p.y);
    }

    public DBox mirrorX(DBox p, DPoint bounds) {
        // Reflects the whole box, so its far edge becomes its new x: bounds.x 100 and a box at x
        // 10 with w 20 give x 70, covering 70 to 90 as the mirror of 10 to 30.
        return new DBox(bounds.x - p.x - p.w, p.y, p.w, p.h);
    }

    public DBox mirrorY(DBox p, DPoint bounds) {
        // Same reflection along y, with bounds.y as the height.
        return new DBox(p.x, bounds.y - p.y - p.h, p.w, p.h);
    }

    public DBox rotate90(DBox p, DPoint bounds) {
        // Turns the box by 90 degrees inside a frame of width bounds.x: the new x is the old y,
        // the new y is the distance from the box's right edge to bounds.x, and w and h swap. Box
        // (10,5,20,8) with bounds.x 100 becomes (5,70,8,20).
        DBox r = new DBox(p.y, bounds.x - p.x - p.w, 0.0, 0.0);

        r.w = p.h;
        r.h = p.w;

        return r;
    }
}
