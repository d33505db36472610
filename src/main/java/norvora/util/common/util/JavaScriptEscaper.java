package norvora.util.common.util;

/**
 * Escapes text for JavaScript source written into a page, either in a script element or in an
 * event-handler attribute.
 */
public final class JavaScriptEscaper {

  private JavaScriptEscaper() {
  }

  /**
   * Same as {@link #escapeText(String, boolean) escapeText(text, true)}.
   *
   * @param text the text, may be null.
   * @return the escaped text; "" for null.
   */
  public static String escapeText(String text) {
    return escapeText(text, true);
  }

  /**
   * Escapes text for use inside a single- or double-quoted JavaScript string literal. The
   * characters <code>\ ' " &lt; &gt; &amp;</code>, control characters, U+2028 and U+2029 are
   * written as <code>\</code><code>uXXXX</code>, so the literal cannot end early, break a line or
   * close the surrounding script element.
   *
   * @param text the text, may be null.
   * @param escapeNonAscii whether characters above U+007E are written as <code>\</code>
   *        <code>uXXXX</code> as well.
   * @return the escaped text; "" for null.
   */
  public static String escapeText(String text, boolean escapeNonAscii) {
    if (text == null) {
      return "";
    }
    // The extra 16 characters are only a capacity hint; each escape turns one character into six.
    final StringBuilder result = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20
          || c == 0x7F || c == 0x2028 || c == 0x2029 || escapeNonAscii && c > 0x7E) {
        appendUnicodeEscape(result, c);
      } else {
        result.append(c);
      }
    }
    return result.toString();
  }

  /**
   * Makes a JSON text safe to place as an expression in a script: <code>&lt; &gt; &amp;</code>,
   * U+2028 and U+2029 become <code>\</code><code>uXXXX</code>. JSON allows these characters only
   * inside strings, where the escape means the same character.
   *
   * @param json a JSON text, may be null.
   * @return the escaped text; "null" for null.
   */
  public static String escapeJSON(String json) {
    if (json == null) {
      // The JSON literal null, so the result stays a valid script expression.
      return "null";
    }
    final StringBuilder result = new StringBuilder(json.length() + 16);
    for (int i = 0; i < json.length(); i++) {
      final char c = json.charAt(i);
      // Every other character is left alone, so the JSON structure is unchanged.
      if (c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
        appendUnicodeEscape(result, c);
      } else {
        result.append(c);
      }
    }
    return result.toString();
  }

  private static void appendUnicodeEscape(StringBuilder result, char c) {
    result.append(String.format("\\u%04x", Integer.valueOf(c)));
  }
}
