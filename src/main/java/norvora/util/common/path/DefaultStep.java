package norvora.util.common.path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An immutable {@link Step}: a selector and its predicates. Its string form is
 * <code>selector[predicate]...</code>.
 */
final class DefaultStep implements Step {

  private final String selector;

  private final List<String> predicates;

  private final String text;

  /**
   * @param selector the selector.
   * @param predicates the predicate texts.
   */
  DefaultStep(String selector, List<String> predicates) {
    this.selector = selector;
    // Copied so that later changes to the caller's list cannot alter the step.
    this.predicates = Collections.unmodifiableList(new ArrayList<>(predicates));
    final StringBuilder sb = new StringBuilder(selector);
    for (final String predicate : predicates) {
      sb.append('[').append(predicate).append(']');
    }
    this.text = sb.toString();
  }

  /**
   * Parses one step: the text before the first "[" is the selector, each bracketed part a
   * predicate (brackets may nest inside a predicate). Text outside brackets after the first
   * predicate is dropped.
   *
   * @param text the step text, without separating "/".
   * @return the step.
   */
  static DefaultStep parse(String text) {
    // Without "[" the whole text is the selector and there are no predicates.
    final int open = text.indexOf('[');
    if (open < 0) {
      return new DefaultStep(text, Collections.<String>emptyList());
    }
    final List<String> predicates = new ArrayList<>();
    int depth = 0;
    int start = 0;
    // Only outermost brackets delimit predicates: "s[a[b]][c]" gives selector "s" and predicates
    // "a[b]" and "c".
    for (int i = open; i < text.length(); i++) {
      final char c = text.charAt(i);
      if (c == '[') {
        if (depth == 0) {
          start = i + 1;
        }
        depth++;
      } else if (c == ']' && depth > 0) {
        depth--;
        if (depth == 0) {
          predicates.add(text.substring(start, i));
        }
      }
    }
    // An unclosed predicate runs to the end: "s[a" gives predicate "a", printed back as "s[a]".
    if (depth > 0) {
      predicates.add(text.substring(start));
    }
    return new DefaultStep(text.substring(0, open), predicates);
  }

  /**
   * @param index the predicate index.
   * @param value the new predicate text.
   * @return a copy of this step with one predicate replaced.
   */
  DefaultStep withPredicate(int index, String value) {
    final List<String> copy = new ArrayList<>(predicates);
    // Throws when the index is outside the predicates.
    copy.set(index, value);
    return new DefaultStep(selector, copy);
  }

  @Override
  public String getSelector() {
    return selector;
  }

  @Override
  public Object getPredicate(int index) {
    // An out-of-range index gives null instead of throwing.
    return index >= 0 && index < predicates.size() ? predicates.get(index) : null;
  }

  @Override
  public int size() {
    return predicates.size();
  }

  @Override
  public boolean equals(Object other) {
    // Only another DefaultStep with the same canonical text is equal.
    return other instanceof DefaultStep && text.equals(((DefaultStep) other).text);
  }

  @Override
  public int hashCode() {
    return text.hashCode();
  }

  /**
   * @return the canonical step text, <code>selector[predicate]...</code>.
   */
  @Override
  public String toString() {
    return text;
  }
}
