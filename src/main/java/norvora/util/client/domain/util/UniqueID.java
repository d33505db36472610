package norvora.util.client.domain.util;

import norvora.util.dom.html2.HTMLUtils;

/**
 * Identifiers for widget elements.
 */
public final class UniqueID {

  private UniqueID() {
  }

  /**
   * @return an identifier unique in this JVM and valid as an HTML id (see
   *         {@link HTMLUtils#getUniqueID()}, whose sequence it shares).
   */
  public static String getUniqueID() {
    // Delegating keeps widget ids and HTMLUtils ids in one sequence.
    return HTMLUtils.getUniqueID();
  }
}
