package norvora.util.common.path;

/**
 * An immutable address of a piece of data: a sequence of steps written as
 * <code>/root/step/step[predicate]</code>. The first step names the data root.
 */
public interface Path {

  /**
   * Appends steps. Each argument may hold several steps separated by "/" (a "/" inside a
   * predicate does not separate) and predicates in brackets.
   *
   * @param steps the steps to append.
   * @return a new path.
   */
  Path extendPath(String... steps);

  /**
   * @param length the number of leading steps to keep.
   * @return a new path of the first <code>length</code> steps.
   */
  Path pathTo(int length);

  /**
   * Sets an index predicate. Predicates are counted across the whole path in order; with
   * <code>emptyOnly</code> only empty ones (<code>[]</code>) count.
   *
   * @param position the position, from 0, of the predicate among those counted.
   * @param index the index to set.
   * @param emptyOnly whether only empty predicates are counted.
   * @return a new path, or this path when there is no such predicate.
   */
  Path applyIndex(int position, int index, boolean emptyOnly);

  /**
   * @param index the step index, from 0.
   * @return the step.
   */
  Step getStep(int index);

  /**
   * @return the number of steps.
   */
  int size();
}
