package barbecue;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class MyBarcodeTest {
  @Test
  void textCode39CannotHold() {
    for (String s : new String[] {"job12", "A_B", "A*B", "Ä", ""}) {
      MyBarcode m = new MyBarcode(s);
      assertFalse(m.convert39(), s);
      assertNull(m.adoc, s);
    }
    // what it can hold: 6 characters with start and stop, 5 bars each
    MyBarcode m = new MyBarcode("AB-7");
    assertTrue(m.convert39());
    assertEquals(30, m.adoc.size());
  }
}
