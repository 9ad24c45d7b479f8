package Gui.Models;

/**
 * Pen codes of the lines drawn with the freehand line editor.
 */
public class FreehandLineListener {
  /** A line fixed to the image edges: on output it runs on through the frames at both ends. */
  public static int FIXED = 1;
}
