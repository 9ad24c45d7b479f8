/*
 * QSort.sort orders the keys ascending and moves comp along with them; the two keys of 1 may end
 * in either order, so only their companions' sum, 1 + 3, is checked.
 */
package Tools;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class QSortTest {
  @Test
  public void qsortMovesCompanion() {
    int[] keys = {5, 1, 4, 1, 3};
    int[] comp = {0, 1, 2, 3, 4};
    new QSort().sort(keys, comp);
    assertArrayEquals(new int[] {1, 1, 3, 4, 5}, keys);
    assertEquals(4, comp[2]);
    assertEquals(2, comp[3]);
    assertEquals(0, comp[4]);
    assertEquals(4, comp[0] + comp[1]);
  }
}
