package norvora.util.client.domain.compare;

import norvora.util.type.DateTime;

/**
 * The comparator of a domain type: values as they compare themselves (numbers, dates,
 * date-times), times by their time of day only, and other values by their texts. Null comes
 * first.
 */
public class TypeComparator implements DomainComparator {

  private final boolean time;

  /**
   * @param domainType the domain's type ("time" compares the time of day only), may be null.
   */
  public TypeComparator(String domainType) {
    this.time = "time".equals(domainType);
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public int compare(Object first, Object second) {
    if (first == null || second == null) {
      // Null sorts before every value, and two nulls are equal.
      return first == null ? (second == null ? 0 : -1) : 1;
    }
    // For a time domain the date part is ignored, so 08:00 on a later day still sorts before 23:00
    // on an earlier one.
    if (time && first instanceof DateTime && second instanceof DateTime) {
      return ((DateTime) first).toLocalDateTime().toLocalTime()
        .compareTo(((DateTime) second).toLocalDateTime().toLocalTime());
    }
    // compareTo is only called on two values of the same class, so it never gets a foreign type;
    // mixed values compare by their texts.
    if (first instanceof Comparable && first.getClass().equals(second.getClass())) {
      return ((Comparable) first).compareTo(second);
    }
    return first.toString().compareTo(second.toString());
  }
}
