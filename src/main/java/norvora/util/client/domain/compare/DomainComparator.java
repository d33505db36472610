package norvora.util.client.domain.compare;

/**
 * Compares values of a domain.
 */
public interface DomainComparator {

  /**
   * @param first a value of the domain, may be null.
   * @param second a value of the domain, may be null.
   * @return a negative number, 0 or a positive number as the first value is less than, equal to
   *     or greater than the second.
   */
  int compare(Object first, Object second);
}
