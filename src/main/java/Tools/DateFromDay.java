package Tools;

import java.time.LocalDate;

/**
 * A date given as days since 1900-01-01 (day 0).
 */
public class DateFromDay {

  private LocalDate date;

  public DateFromDay(int days) {
    date = LocalDate.of(1900, 1, 1).plusDays(days);
  }

  /**
   * The date as yyyy-mm-dd.
   */
  public String getDate() {
    return date.toString();
  }
}
