package Tools;

/**
  Quicksort of an int array; a companion array is moved along with its keys.
*/
public class QSort {
  public void sort(int[] keys, int[] companion) {
    sort(keys, companion, 0, keys.length-1);
  }
  private void sort(int[] a, int[] c, int lo, int hi) {
    if (lo >= hi) return;
    int pivot = a[(lo+hi) >>> 1];
    int i = lo, j = hi;
    while (i <= j) {
      while (a[i] < pivot) i++;
      while (a[j] > pivot) j--;
      if (i <= j) {
        int t = a[i]; a[i] = a[j]; a[j] = t;
        t = c[i]; c[i] = c[j]; c[j] = t;
        i++;
        j--;
      }
    }
    sort(a, c, lo, j);
    sort(a, c, i, hi);
  }
}
