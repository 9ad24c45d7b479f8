package Gui.Patcher;

import Gui.EnvironmentObject;
import Gui.Plugins.PreMountPattern;
import Gui.Plugins.VLine;
import Gui.Plugins.VirtualPlotDevice;

import Tools.DBox;
import Tools.DPoint;

import java.util.Vector;

/**
 * The premount cut device: the holes of the premount pattern (PreMountPattern) under a job.
 */
public class PlotDevice {
  EnvironmentObject evo;

  public PlotDevice(EnvironmentObject evo) {
    this.evo = evo;
  }

  /**
   * A device with the premount holes, on pen PREMOUNTHOLES, across the job box of vplo (its
   * bounding box when it has none), the holes' row bottomgap above the box's bottom. Hole height
   * and bottom gap are the settings' (as VDToAcm reads them); side gap, repeat length and side
   * hole width are those PreMountPattern's main builds with. It takes vplo's names with "_pm"
   * added, its bounding box, shift and scale.
   */
  public VirtualPlotDevice generatePremountCutFile(VirtualPlotDevice vplo) {
    DBox box = vplo.getJobBox() != null ? vplo.getJobBox() : vplo.getBoundingBox();
    PreMountPattern pmp = new PreMountPattern();
    pmp.init(box.w, box.y, evo.dProp.height, evo.dProp.bottomgap, 50, 216, 10, box.x);
    VirtualPlotDevice vp = new VirtualPlotDevice();
    vp.init(null);
    vp.setJobname(vplo.getJobname()+"_pm");
    vp.setSepname(vplo.getSepname()+"_pm");
    vp.setBoundingBox(vplo.getBoundingBox());
    vp.setShift(vplo.getShift(), vplo.getScale());
    Vector<VLine> v = pmp.vCreate(EnvironmentObject.PREMOUNTHOLES);
    for (int n = 0; n < v.size(); n++) vp.addElement(v.elementAt(n));
    return vp;
  }
}
