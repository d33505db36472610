package norvora.util.common.path;

/**
 * One step of a {@link Path}: a selector followed by zero or more bracketed predicates.
 */
public interface Step {

  /**
   * @return the step without its predicates.
   */
  String getSelector();

  /**
   * @param index the predicate index, from 0.
   * @return the predicate text ("" for <code>[]</code>), or null when there is none.
   */
  Object getPredicate(int index);

  /**
   * @return the number of predicates.
   */
  int size();
}
