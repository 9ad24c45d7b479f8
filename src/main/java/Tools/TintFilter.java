/*
 * Image filter that blends each pixel's red, green and blue toward a fixed tint by weight and
 * leaves alpha unchanged.
 */
package Tools;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

public class TintFilter extends RGBImageFilter
{
  private int weightt, weightc, sum;
  private Color tint;

  public TintFilter(Color tintColor, int tintWeight, int colorWeight)
  {
    canFilterIndexColorModel = true;
    tint = tintColor;
    weightt = tintWeight;
    weightc = colorWeight;
    sum = tintWeight + colorWeight;
  }

  @Override
  public int filterRGB(int x, int y, int rgb)
  {
    int a= rgb & 0xff000000;

    int r= (rgb & 0xff0000) / 65536;
    // Example: red 200, tint red 0 and weights 1 and 1 give (200+0)/2 = 100; weights that sum to
    // zero make this division throw ArithmeticException.
    r = (r*weightc + tint.getRed()*weightt) / sum;
    r = (r & 0xff) * 65536;

    int g= (rgb & 0xff00) / 256;
    g = (g*weightc + tint.getGreen()*weightt) / sum;
    g = (g & 0xff) * 256;

    int b= rgb & 0xff;
    b = (b*weightc + tint.getBlue()*weightt) / sum;
    b = b & 0xff;

    return a | r | g | b;
  }
}
