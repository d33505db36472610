package norvora.util.common.path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The immutable {@link Path}. Text is split into steps at "/" except inside brackets; empty
 * steps are ignored, so a leading, doubled or trailing "/" makes no difference. The string form
 * is canonical: "/" followed by the steps joined with "/".
 */
public final class DefaultPath implements Path {

  private final List<DefaultStep> steps;

  private final String text;

  /**
   * Parses a path.
   *
   * @param path the path text, for example <code>/root/step/step[predicate]</code>; null is
   *     the empty path.
   */
  public DefaultPath(String path) {
    // A null text is skipped by the parser and gives the empty path "/".
    this(parse(new ArrayList<DefaultStep>(), path));
  }

  /**
   * Parses each element as a path fragment (leading "/" optional) and joins their steps.
   *
   * @param fragments the fragments; null elements are skipped.
   */
  public DefaultPath(String[] fragments) {
    this(parse(new ArrayList<DefaultStep>(), fragments));
  }

  private DefaultPath(List<DefaultStep> steps) {
    this.steps = Collections.unmodifiableList(steps);
    final StringBuilder sb = new StringBuilder();
    for (final DefaultStep step : steps) {
      sb.append('/').append(step);
    }
    // The empty path prints as "/" rather than "".
    this.text = sb.length() == 0 ? "/" : sb.toString();
  }

  private static List<DefaultStep> parse(List<DefaultStep> into, String... fragments) {
    if (fragments == null) {
      return into;
    }
    for (final String fragment : fragments) {
      if (fragment == null) {
        continue;
      }
      // Depth counts open brackets, so a "/" inside a predicate does not split the step.
      int depth = 0;
      int start = 0;
      for (int i = 0; i <= fragment.length(); i++) {
        // The end acts as a "/" even inside an unclosed bracket, so "a/b[x/y" gives steps "a" and
        // "b[x/y".
        final char c = i < fragment.length() ? fragment.charAt(i) : '/';
        if (c == '[') {
          depth++;
        } else if (c == ']' && depth > 0) {
          depth--;
        } else if (c == '/' && (depth == 0 || i == fragment.length())) {
          // Empty steps are dropped, so "//a//" gives "/a".
          if (i > start) {
            into.add(DefaultStep.parse(fragment.substring(start, i)));
          }
          start = i + 1;
        }
      }
    }
    return into;
  }

  @Override
  public Path extendPath(String... more) {
    // For example, "/a" extended by "b/c[1]" gives "/a/b/c[1]"; this path is unchanged.
    return new DefaultPath(parse(new ArrayList<>(steps), more));
  }

  @Override
  public Path pathTo(int length) {
    // subList throws when the length is negative or larger than size().
    return new DefaultPath(new ArrayList<>(steps.subList(0, length)));
  }

  @Override
  public Path applyIndex(int position, int index, boolean emptyOnly) {
    int count = 0;
    for (int s = 0; s < steps.size(); s++) {
      final DefaultStep step = steps.get(s);
      for (int p = 0; p < step.size(); p++) {
        // For example, "/a[]/b[2][]" with position 1, index 5 and emptyOnly gives "/a[]/b[2][5]".
        if (emptyOnly && !"".equals(step.getPredicate(p))) {
          continue;
        }
        if (count++ == position) {
          final List<DefaultStep> copy = new ArrayList<>(steps);
          copy.set(s, step.withPredicate(p, String.valueOf(index)));
          return new DefaultPath(copy);
        }
      }
    }
    // When no predicate matches, the same instance is returned.
    return this;
  }

  @Override
  public Step getStep(int index) {
    return steps.get(index);
  }

  @Override
  public int size() {
    return steps.size();
  }

  @Override
  public boolean equals(Object other) {
    // Compares canonical text, so "a//b/" equals "/a/b".
    return other instanceof Path && text.equals(other.toString());
  }

  @Override
  public int hashCode() {
    return text.hashCode();
  }

  /**
   * @return the canonical text: "/" followed by the steps joined with "/" ("/" when empty).
   */
  @Override
  public String toString() {
    return text;
  }
}
