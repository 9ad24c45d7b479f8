package Tools;

/**
 * The colours the colour dialog offers: the process colours with their abbreviations, and some
 * spot colours, each with its screen colour as 0xRRGGBB. No colour is 0, which means "no colour".
 */
public class ColorCodes {
  public static final String[] process = {"Cyan", "Magenta", "Yellow", "Black"};
  static final String[] processAbr = {"C", "M", "Y", "K"};
  // Black is shown as the usual screen colour of full black ink, which also keeps it from 0.
  static final int[] processRgb = {0x00AEEF, 0xEC008C, 0xFFF200, 0x231F20};

  public static final String[] colors = {"Red", "Orange", "Green", "Blue", "Violet", "Brown",
    "Gold", "Silver", "Grey", "White"};
  static final int[] colorsRgb = {0xED1C24, 0xF7941D, 0x00A651, 0x0054A6, 0x662D91, 0x8B5A2B,
    0xC9A14A, 0xA7A9AC, 0x808080, 0xFFFFFF};
}
