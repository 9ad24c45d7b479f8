package Gui;

/**
 * The dot raster of an image (Par.dotonly). The code only carries it.
 */
public class Raster {
}
