package norvora.util.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The tokens of a string split at any of a set of delimiter characters. Unlike
 * {@link java.util.StringTokenizer} every delimiter ends a token, so n delimiters give n + 1
 * tokens; an empty token (two delimiters in a row, or a delimiter at either end) is returned as
 * <code>null</code>. A null or empty string has no tokens.
 */
public class StringTokenIterator implements Iterable<String> {

  /**
   * Tokens are split once, in the constructor, so iterator() can be called any number of times.
   */
  private final List<String> tokens = new ArrayList<>();

  /**
   * @param text the text to split, may be null.
   * @param delimiters the delimiter characters.
   */
  public StringTokenIterator(String text, String delimiters) {
    if (text == null || text.isEmpty()) {
      return;
    }
    int start = 0;
    // i runs up to text.length() inclusive so that the last token is added: "a,,b" split at ","
    // gives "a", null, "b", and "," gives null, null.
    for (int i = 0; i <= text.length(); i++) {
      if (i == text.length() || delimiters.indexOf(text.charAt(i)) >= 0) {
        tokens.add(i == start ? null : text.substring(start, i));
        start = i + 1;
      }
    }
  }

  /**
   * @return an iterator over the tokens, in order; empty tokens are null.
   */
  @Override
  public Iterator<String> iterator() {
    return tokens.iterator();
  }
}
