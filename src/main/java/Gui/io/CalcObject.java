package Gui.io;

import Gui.Plugins.KongsbergReserveObject;

import Tools.DBox;
import Tools.DPoint;

/**
 * Output state of a job split into stripes (batches): the reserve files per stripe and the
 * register mark zero points and offset vectors KongsBerg.setReserveFiles finds.
 */
public class CalcObject {
  public int batch;
  public int numberOfStripes;
  public KongsbergReserveObject[] kro;
  public DBox jobBounds;
  public DPoint kb_start, kb_end, kb_offV1, kb_offV2;
}
