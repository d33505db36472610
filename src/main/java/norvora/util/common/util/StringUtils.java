package norvora.util.common.util;

/**
 * String helpers used by the renderers.
 */
public final class StringUtils {

  private StringUtils() {
  }

  /**
   * @param s a string, may be null.
   * @return whether the string is null or has no characters.
   */
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /**
   * @param s a string, may be null.
   * @return whether the string is non-null and has at least one character.
   */
  public static boolean isSet(String s) {
    return !isNullOrEmpty(s);
  }

  /**
   * Joins the non-empty parts with a separator. Null and empty parts are skipped, so that
   * <code>join("|", {"", "1", null, "2"})</code> is "1|2" and CSS class lists built from optional
   * classes carry no stray spaces.
   *
   * @param separator the separator, null meaning "".
   * @param parts the parts, may be null.
   * @return the joined string; "" when there is nothing to join.
   */
  public static String join(String separator, String[] parts) {
    final StringBuilder result = new StringBuilder();
    if (parts != null) {
      for (final String part : parts) {
        // Only null and "" are skipped; a part of spaces is kept.
        if (isSet(part)) {
          // A separator goes only between two appended parts, never before the first or after the
          // last: join(" ", {"a", "", "b"}) is "a b".
          if (result.length() > 0 && separator != null) {
            result.append(separator);
          }
          result.append(part);
        }
      }
    }
    return result.toString();
  }
}
