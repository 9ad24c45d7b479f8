/*
 * Extends DPoint with a boolean state flag, a type that defaults to CENTER, and an idx field that
 * no constructor sets.
 */
package Tools;

public class SPoint extends DPoint
{

  /**
   * Values for type; the constructors store any int passed without checking it against these.
   */
  public final static int LEFT=0;
  public final static int CENTER=1;
  public final static int RIGHT=2;
  public final static int LASTLEFT=3;
  public final static int FIRSTRIGHT=4;

  public boolean  state=false;
  public int type=CENTER;
  public int idx;


  public SPoint()
  {
    this(0.0,0.0,false);
  }

  public SPoint(double x,double y,boolean up)
  {
    this(x,y,up,CENTER);
  }

  public SPoint(double x,double y,boolean up,int type)
  {
    super(x,y);
    state=up;
    this.type=type;
  }

  @Override
public String toString()
  {
    return "SPoint["+Converter.formatDouble(x,8,1)+", "+Converter.formatDouble(y,8,1)+"] state="+state+" type="+type;
  }
}
