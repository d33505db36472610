package norvora.util.common.pim.parser;

import java.util.regex.Pattern;

/**
 * The id of a component model within a page model: letters, digits, "_", "-" and ".".
 */
public final class CMID {

  private static final Pattern VALID = Pattern.compile("[A-Za-z0-9_.\\-]+");

  private final String id;

  private CMID(String id) {
    this.id = id;
  }

  /**
   * @param id the id; surrounding white space is ignored.
   * @return the model id.
   * @throws IllegalArgumentException when the id is null, blank or holds other characters.
   */
  public static CMID valueOf(String id) {
    // Null is treated as empty text, which fails the pattern, so null and blank ids both throw.
    final String trimmed = id == null ? "" : id.trim();
    // The whole trimmed id must match, so "a b" is rejected.
    if (!VALID.matcher(trimmed).matches()) {
      throw new IllegalArgumentException("Invalid component model id: " + id);
    }
    // Stored trimmed, so " x " and "x" give equal ids.
    return new CMID(trimmed);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object other) {
    return other instanceof CMID && ((CMID) other).id.equals(id);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    return id.hashCode();
  }

  /**
   * @return the id.
   */
  @Override
  public String toString() {
    return id;
  }
}
