package norvora.util.resources;

/**
 * String checks used by the renderers.
 */
public final class StringUtil {

  private StringUtil() {
  }

  /**
   * @param s a string, may be null.
   * @return whether the string is null or has no characters.
   */
  public static boolean isNullOrEmpty(String s) {
    // Whitespace is not empty: " " gives false.
    return s == null || s.isEmpty();
  }
}
