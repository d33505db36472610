package norvora.util.common.util.xml;

/**
 * Escapes text for XML and HTML markup.
 */
public final class XMLEscaper {

  private XMLEscaper() {
  }

  /**
   * Same as {@link #escapeXML(String, boolean) escapeXML(text, true)}.
   *
   * @param text the text, may be null.
   * @return the escaped text; "" for null.
   */
  public static String escapeXML(String text) {
    return escapeXML(text, true);
  }

  /**
   * Replaces <code>&amp; &lt; &gt; "</code> with <code>&amp;amp; &amp;lt; &amp;gt;
   * &amp;quot;</code>, and optionally <code>'</code> with <code>&amp;#39;</code>. The result may
   * be set as a DOM attribute or text: {@link HTMLSerializer} writes entity references that are
   * already in the text as they are, so it is not escaped twice.
   *
   * @param text the text, may be null.
   * @param escapeApostrophe whether <code>'</code> is escaped too.
   * @return the escaped text; "" for null.
   */
  public static String escapeXML(String text, boolean escapeApostrophe) {
    if (text == null) {
      return "";
    }
    // Leaves room for a few entities beyond the input length; the builder grows if more are
    // needed.
    final StringBuilder result = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      switch (c) {
        // Each input character is replaced once and the output is never rescanned, so an input
        // "&lt;" becomes "&amp;lt;".
        case '&':
          result.append("&amp;");
          break;
        case '<':
          result.append("&lt;");
          break;
        case '>':
          result.append("&gt;");
          break;
        case '"':
          result.append("&quot;");
          break;
        case '\'':
          // When escapeApostrophe is false, the result must not go into an attribute quoted with
          // '.
          result.append(escapeApostrophe ? "&#39;" : "'");
          break;
        default:
          result.append(c);
      }
    }
    return result.toString();
  }
}
