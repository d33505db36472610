package norvora.util.common.util;

import java.util.Locale;

/**
 * Locale helpers.
 */
public final class LocaleUtils {

  private LocaleUtils() {
  }

  /**
   * Parses a locale code such as "en", "en_US" or "en_US_variant" ("-" is accepted as well as
   * "_").
   *
   * @param code the locale code, may be null.
   * @return the locale, or null for a null or empty code.
   */
  public static Locale parseLocale(String code) {
    if (code == null || code.trim().isEmpty()) {
      return null;
    }
    // A limit of 3 keeps later separators in the variant: "en_US_POSIX_x" gives the variant
    // "POSIX_x". Leading and trailing whitespace is ignored.
    final String[] parts = code.trim().split("[_-]", 3);
    // Locale lower-cases the language and upper-cases the country, so "EN-us" gives en_US; "en__x"
    // gives an empty country.
    return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
  }
}
