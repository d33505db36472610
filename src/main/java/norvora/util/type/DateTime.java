package norvora.util.type;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import norvora.util.common.JDEException;

/**
 * A date and time of day, without time zone.
 */
public final class DateTime implements Comparable<DateTime> {

  /** A text is not a date-time in ISO 8601 form. */
  private static final int NOT_ISO8601 = -113002;

  /**
   * Seconds are required: "19700101T0930" does not parse.
   */
  private static final DateTimeFormatter BASIC =
    DateTimeFormatter.ofPattern("uuuuMMdd'T'HHmmss");

  private final LocalDateTime value;

  /**
   * @param value the date and time.
   */
  public DateTime(LocalDateTime value) {
    this.value = value;
  }

  /**
   * @param text a date-time in ISO 8601 form, basic ("19700101T093000") or extended
   *     ("1970-01-01T09:30:00").
   * @return the date-time.
   * @throws JDEException when the text is not in that form.
   */
  public static DateTime fromISO8601(String text) throws JDEException {
    if (text == null) {
      // Null is refused with the same code, with null as the message argument.
      throw new JDEException(NOT_ISO8601, new String[] {null}, null);
    }
    try {
      // Stripping '-' and ':' turns the extended form into the basic one: "1970-01-01T09:30:00"
      // gives "19700101T093000". They are stripped anywhere, so mixed forms parse too; fractions
      // or offsets leave text the pattern rejects.
      return new DateTime(LocalDateTime.parse(text.replace("-", "").replace(":", ""), BASIC));
    } catch (DateTimeParseException e) {
      throw new JDEException(NOT_ISO8601, new String[] {text}, e);
    }
  }

  /**
   * @return the date and time.
   */
  public LocalDateTime toLocalDateTime() {
    return value;
  }

  @Override
  public int compareTo(DateTime other) {
    return value.compareTo(other.value);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof DateTime && value.equals(((DateTime) other).value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  /**
   * @return the ISO 8601 basic form, "yyyyMMdd'T'HHmmss".
   */
  @Override
  public String toString() {
    // Fractions of a second are not written, so text from a value with nanoseconds parses back to
    // an unequal value.
    return value.format(BASIC);
  }
}
