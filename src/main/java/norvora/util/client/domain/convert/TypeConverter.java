package norvora.util.client.domain.convert;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import norvora.util.client.domain.util.DateFormatStrings;
import norvora.util.client.domain.util.TimeFormatStrings;
import norvora.util.common.JDEException;
import norvora.util.type.Date;
import norvora.util.type.DateTime;

/**
 * The converter of a domain type:
 *
 * <ul>
 * <li>"string" (and any other type): the text itself.</li>
 * <li>"number": a {@link BigDecimal}, written plainly ("1234.5").</li>
 * <li>"date": a {@link Date} in the user's date format ({@link DateFormatStrings#getFormat()});
 * parsing also takes "yyyyMMdd" (the form of {@link Date#toString()}).</li>
 * <li>"time": a {@link DateTime} on 1970-01-01 in the user's time format
 * ({@link TimeFormatStrings#getFormat()}); parsing also takes ISO 8601 date-times.</li>
 * <li>"datetime": a {@link DateTime} in the date format, a space and the time format; parsing
 * also takes ISO 8601 date-times.</li>
 * </ul>
 *
 * A blank text parses to null except for strings; texts format as themselves.
 */
public class TypeConverter implements DomainConverter {

  /** A text is not a value of the type, or a value is not of the type. */
  private static final int NOT_CONVERTIBLE = -113001;

  /**
   * Time values are put on this fixed day so that only their time of day differs.
   */
  private static final LocalDate EPOCH = LocalDate.of(1970, 1, 1);

  private final String type;

  private final Locale locale;

  /**
   * @param domainType "string", "number", "date", "time" or "datetime"; null is "string".
   * @param textLocale the locale of the texts (month names, AM/PM markers), may be null.
   */
  public TypeConverter(String domainType, Locale textLocale) {
    // A null type acts as "string": texts pass through unchanged in both directions.
    this.type = domainType == null ? "string" : domainType;
    // A null locale uses the JVM's default at construction, not at each call.
    this.locale = textLocale == null ? Locale.getDefault() : textLocale;
  }

  @Override
  public Object parse(String text) throws ConversionException {
    // Strings and unknown types keep the text as given, with its blanks and surrounding spaces; a
    // null text stays null for every type.
    if (text == null || !isTemporal() && !"number".equals(type)) {
      return text;
    }
    final String value = text.trim();
    // A blank number or temporal text means no value, not an error.
    if (value.isEmpty()) {
      return null;
    }
    try {
      switch (type) {
        case "number":
          // BigDecimal takes "1234.5" and "1.2E3" but not grouping such as "1,234".
          return new BigDecimal(value);
        case "date":
          LocalDate date;
          try {
            // The user's format is tried first; "yyyyMMdd" is the fallback, and a failure of both
            // is caught below.
            date = LocalDate.parse(value, formatter(DateFormatStrings.getFormat()));
          } catch (DateTimeParseException e) {
            date = LocalDate.parse(value, DateTimeFormatter.BASIC_ISO_DATE);
          }
          return new Date(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
        case "time":
          try {
            return new DateTime(EPOCH.atTime(LocalTime.parse(value, formatter(timeFormat()))));
          } catch (DateTimeParseException e) {
            // A failure of the ISO fallback also ends in the catch below, with the original text.
            return DateTime.fromISO8601(value);
          }
        default:
          try {
            return new DateTime(LocalDateTime.parse(value, formatter(dateTimeFormat())));
          } catch (DateTimeParseException e) {
            return DateTime.fromISO8601(value);
          }
      }
    } catch (NumberFormatException | DateTimeParseException | JDEException e) {
      // The untrimmed text is reported, as the caller gave it.
      throw new ConversionException(NOT_CONVERTIBLE, new String[] {text, type}, e);
    }
  }

  @Override
  public Object format(Object value) throws ConversionException {
    if (value == null) {
      return "";
    }
    if (value instanceof String) {
      return value;
    }
    if ("number".equals(type) && value instanceof Number) {
      // Going through toString keeps a Double of 0.1 as "0.1" instead of its binary expansion, and
      // toPlainString writes 1E+3 as "1000".
      return new BigDecimal(value.toString()).toPlainString();
    }
    if ("date".equals(type) && value instanceof Date) {
      final Date date = (Date) value;
      // The zero date formats as "" and so reads back as no value.
      return Date.kZeroDate.equals(date) ? "" : LocalDate.of(date.getYear(), date.getMonth(),
        date.getDay()).format(formatter(DateFormatStrings.getFormat()));
    }
    // For a date domain a DateTime is written with the date pattern only, so its time is dropped.
    if (isTemporal() && value instanceof DateTime) {
      final String pattern = "date".equals(type) ? DateFormatStrings.getFormat()
        : "time".equals(type) ? timeFormat() : dateTimeFormat();
      return ((DateTime) value).toLocalDateTime().format(formatter(pattern));
    }
    // Only string-like types accept any object; a number or temporal domain given a value of
    // another class fails.
    if (!isTemporal() && !"number".equals(type)) {
      return value.toString();
    }
    throw new ConversionException(NOT_CONVERTIBLE, new String[] {value.toString(), type}, null);
  }

  private boolean isTemporal() {
    return "date".equals(type) || "time".equals(type) || "datetime".equals(type);
  }

  /**
   * The pattern is read on every call, so a change of the user's format applies at once.
   */
  private DateTimeFormatter formatter(String pattern) {
    return DateTimeFormatter.ofPattern(pattern, locale);
  }

  private static String timeFormat() {
    return TimeFormatStrings.getFormat();
  }

  private static String dateTimeFormat() {
    return DateFormatStrings.getFormat() + " " + TimeFormatStrings.getFormat();
  }
}
