/*
 * Exercises DefaultPath: parsing into steps with bracketed predicates, canonical string form and
 * equality, joining fragments, replacing a predicate by index, and taking a prefix.
 */
package norvora.util.common.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DefaultPathTest {

  @Test
  public void parsesStepsAndPredicatesKeepingSlashesInsideBrackets() {
    // The slash inside [a/b] does not split steps, so the path has four steps: tab, layout,
    // parameters[a/b][] and x.
    final Path path = new DefaultPath("/tab/layout/parameters[a/b][]/x");
    assertEquals(4, path.size());
    final Step step = path.getStep(2);
    assertEquals("parameters", step.getSelector());
    assertEquals(2, step.size());
    assertEquals("a/b", step.getPredicate(0));
    assertEquals("", step.getPredicate(1));
    // Asking for a predicate past the last one gives null, not an exception.
    assertNull(step.getPredicate(2));
    assertEquals("/tab/layout/parameters[a/b][]/x", path.toString());
  }

  @Test
  public void canonicalFormIgnoresEmptyStepsAndRoundTrips() {
    // Empty steps are dropped and a leading slash is added, so "tab//layout/" prints as
    // "/tab/layout"; an empty string prints as "/".
    final Path path = new DefaultPath("tab//layout/");
    assertEquals("/tab/layout", path.toString());
    assertEquals(path, new DefaultPath(path.toString()));
    assertEquals(path.hashCode(), new DefaultPath("/tab/layout").hashCode());
    assertEquals("/", new DefaultPath("").toString());
  }

  @Test
  public void fragmentsAndExtensionsJoinSteps() {
    final Path base = new DefaultPath("/tab/layout");
    final Path expected = new DefaultPath("/tab/layout/parameters[T][]");
    assertEquals(expected, base.extendPath("/parameters[T][]"));
    assertEquals(expected, base.extendPath("parameters[T][]"));
    assertEquals(expected, new DefaultPath(new String[] {base + "/parameters[T][]"}));
    // Fragments with slashes are split into steps, and null fragments are skipped.
    assertEquals(new DefaultPath("/a/b/c/d"), new DefaultPath(new String[] {"a", "/b/c", null, "d"}));
    assertEquals("/tab/layout", base.toString());
  }

  @Test
  public void applyIndexCountsPredicatesAcrossThePath() {
    final Path path = new DefaultPath("/list[][x]/row[]");
    // With true, only empty predicates are counted (list[] is 0, row[] is 1), so index 1 fills
    // row; with false, all predicates count, so index 1 is list's [x]. When the index is past the
    // end, the same instance comes back.
    assertEquals("/list[][x]/row[3]", path.applyIndex(1, 3, true).toString());
    assertEquals("/list[][3]/row[]", path.applyIndex(1, 3, false).toString());
    assertEquals("/list[1][x]/row[]", path.applyIndex(0, 1, true).toString());
    assertSame(path, path.applyIndex(2, 1, true));
  }

  @Test
  public void pathTo() {
    final Path path = new DefaultPath("/bopi/call/si[1]/field");
    // pathTo(2) keeps the first two steps.
    assertEquals(new DefaultPath("/bopi/call"), path.pathTo(2));
  }
}
