package norvora.util.client.tab;

import org.w3c.dom.Document;

/**
 * An application definition (<code>application/&lt;id&gt;.xml</code>): an
 * <code>application</code> element with the banner attributes and <code>application-menu</code>,
 * <code>application-search</code> and <code>section-ref</code> children.
 */
public class ApplicationViewConfig {

  private final Document document;

  /**
   * @param document the parsed, namespace-aware definition.
   */
  ApplicationViewConfig(final Document document) {
    this.document = document;
  }

  /**
   * @return the definition; its root element is <code>application</code>.
   */
  public Document convertAsDocument() {
    // Returns the held document itself, so a caller's changes to it show through this object.
    return document;
  }
}
