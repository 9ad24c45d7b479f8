package barbecue;

import Tools.DPoint;

import java.util.Vector;

/**
 * A barcode as a list of AbstractVectors with its text, origin and size.
 */
public class AbstractDocument extends Vector {
  public String text;
  public DPoint origin = new DPoint(0, 0);
  public DPoint size = new DPoint(0, 0);

  public AbstractDocument(String text) {
    this.text = text;
  }
}
