package norvora.util.type;

/**
 * A calendar date (year, month 1-12, day 1-31) as server data holds it. {@link #kZeroDate} is the
 * date that is not set.
 */
public final class Date implements Comparable<Date> {

  /** The date that is not set: year, month and day 0. */
  public static final Date kZeroDate = new Date(0, 0, 0);

  private final int year;

  private final int month;

  private final int day;

  /**
   * @param year the year.
   * @param month the month, 1-12.
   * @param day the day of the month, 1-31.
   */
  public Date(int year, int month, int day) {
    this.year = year;
    this.month = month;
    this.day = day;
  }

  /**
   * @return the year.
   */
  public int getYear() {
    return year;
  }

  /**
   * @return the month, 1-12 (0 for the zero date).
   */
  public int getMonth() {
    return month;
  }

  /**
   * @return the day of the month, 1-31 (0 for the zero date).
   */
  public int getDay() {
    return day;
  }

  @Override
  public int compareTo(Date other) {
    // Packs the date into one integer, e.g. 1970, 1, 1 gives 19700101. Order holds only while
    // month and day stay below 100 and year * 10000 fits in an int.
    return Integer.compare(year * 10000 + month * 100 + day,
      other.year * 10000 + other.month * 100 + other.day);
  }

  @Override
  public boolean equals(Object other) {
    // Equal exactly when the packed keys match, consistent with compareTo.
    return other instanceof Date && compareTo((Date) other) == 0;
  }

  @Override
  public int hashCode() {
    // Same key as compareTo, so equal dates hash alike.
    return year * 10000 + month * 100 + day;
  }

  /**
   * @return the ISO 8601 basic form, "yyyyMMdd".
   */
  @Override
  public String toString() {
    // The zero date prints "00000000".
    return String.format("%04d%02d%02d", year, month, day);
  }
}
