package Gui;

import java.util.Vector;

/**
 * The names of the plates to choose from; element 0 is the default plate.
 */
public class Plates extends Vector<String> {

  public void setDefaultElement(String name) {
    if (isEmpty())
      addElement(name);
    else
      setElementAt(name, 0);
  }
}
