package Tools;

/**
  A DBox carrying a name (the text placed in the box).
*/
public class SDBox extends DBox {
  public String name;
  public SDBox(String name, double x, double y, double w, double h) {
    super(x, y, w, h);
    this.name = name;
  }
}
