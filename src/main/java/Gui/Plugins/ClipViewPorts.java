/*
 * Removes line and arc geometry lying inside a list of rectangular viewports. Lines pass through
 * ClipToViewPortD.clipNegative box by box, each pass feeding the next. An arc is dropped whole
 * when either endpoint lies inside a box. cutAll sorts a mixed vector and returns the surviving
 * lines followed by the surviving arcs, while keep gathers, box by box, the parts of lines inside
 * each viewport.
 */
package Gui.Plugins;

import Tools.ClipToViewPortD;
import Tools.DBox;
import Tools.DPoint;

import java.util.Vector;

public class ClipViewPorts {
  /**
   * Replaced by the constructor's vector, which is stored by reference.
   */
  Vector<DBox> clips = new Vector();

  public ClipViewPorts(Vector<DBox> clips) {
    this.clips = clips;
  }

  /**
   * clips the lines against each viewport with clipNegative
   *
   * @param data Vector<VLine>
   * @return Vector<VLine>
   */
  public Vector<VLine> cut(Vector<VLine> data) {
    DBox viewPort;
    // With no viewports, the input vector itself is returned.
    Vector<VLine> orig = data;

    for (int i = 0; i < clips.size(); i++) {
      viewPort = clips.elementAt(i);
      orig = doClip(viewPort, orig);
    }
    return orig;
  }


  /**
   * removes arcs with an endpoint inside one of the viewports
   *
   * @param data Vector<VArc>
   * @return Vector<VArc>
   */
  public Vector<VArc> cutArcs(Vector<VArc> data) {
    DBox viewPort;
    Vector<VArc> orig = data;

    for (int i = 0; i < clips.size(); i++) {
      viewPort = clips.elementAt(i);
      orig = doClipArcs(viewPort, orig);
    }
    return orig;
  }

  public Vector cutAll(Vector data) {
    Vector<VLine> lines = new Vector();
    Vector<VArc> arcs = new Vector();
    for (int n = 0; n < data.size(); n++) {
      Object o = data.elementAt(n);
      if (o instanceof VLine)
        lines.addElement((VLine) o);
      else if (o instanceof VArc)
        arcs.addElement((VArc) o);
    }
    // Objects that are neither VLine nor VArc are left out of the result.
    Vector result = cut(lines) ;
    result.addAll(cutArcs(arcs));
    return result;
  }



  public Vector<VLine> keep(Vector<VLine> data) {
    Vector<VLine> result = new Vector();
    DBox viewPort;

    for (int i = 0; i < clips.size(); i++) {
      viewPort = clips.elementAt(i);
      // A line crossing two viewports contributes one piece per viewport.
      result.addAll(doKeep(viewPort, data));
    }
    return result;
  }


  private Vector<VLine> doClip(DBox viewPort, Vector<VLine> tmp) {
    ClipToViewPortD cvp = new ClipToViewPortD(viewPort);
    Vector<VLine> result = new Vector<VLine>();
    VLine t, l[];
    int q;
    for (int n = 0; n < tmp.size(); n++) {
      t = tmp.elementAt(n);
      if (n == 26)
        System.out.println("t=" + t + " viewPort=" + viewPort);
      l = cvp.clipNegative(t);
      if (l != null)
        for (q = 0; q < l.length; q++) {
          // clipNegative may return null or an array with null entries; both are skipped.
          if (l[q] != null)
            result.addElement(l[q]);
        }
    }
    return result;
  }


  private Vector<VArc> doClipArcs(DBox viewPort, Vector<VArc> tmp) {
    Vector<VArc> result = new Vector<VArc>();
    VArc a;
    DPoint s, e;
    boolean sfit, efit;
    for (int n = 0; n < tmp.size(); n++) {
      a = tmp.elementAt(n);
      s = a.start;
      e = a.end;
      // The bounds are inclusive, so an endpoint on an edge counts as inside. Only the endpoints
      // are tested.
      sfit = (s.x >= viewPort.x) && (s.x <= viewPort.getXEnd()) &&
             (s.y >= viewPort.y) && (s.y <= viewPort.getYEnd());
      efit = (e.x >= viewPort.x) && (e.x <= viewPort.getXEnd()) &&
             (e.y >= viewPort.y) && (e.y <= viewPort.getYEnd());

      if (!sfit && !efit) //both endpoints are outside
        result.addElement(a);
    }
    return result;
  }


  private Vector<VLine> doKeep(DBox viewPort, Vector<VLine> tmp) {
    ClipToViewPortD cvp = new ClipToViewPortD(viewPort);
    Vector<VLine> result = new Vector<VLine>();
    VLine l;
    for (int n = 0; n < tmp.size(); n++) {
      // clip gives null when no part of the line lies in the box.
      l = cvp.clip(tmp.elementAt(n));
      if (l != null) {
        result.addElement(l);
      }
    }
    return result;
  }
}
