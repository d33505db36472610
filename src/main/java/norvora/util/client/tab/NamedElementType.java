package norvora.util.client.tab;

import org.w3c.dom.Element;

/**
 * An element of a menu definition with an id, a title and a visibility.
 */
public class NamedElementType {

  private final String id;

  private final String title;

  private final boolean visible;

  /**
   * @param element the element, with the attributes id, title and visible (default true).
   */
  NamedElementType(final Element element) {
    this.id = ConfigFiles.attribute(element, "id");
    this.title = ConfigFiles.attribute(element, "title");
    // getAttribute gives "" when visible is absent, so only "false" in any case hides; any other
    // value, or none, shows.
    this.visible = !"false".equalsIgnoreCase(element.getAttribute("visible"));
  }

  /**
   * @return the id, or null.
   */
  public String getId() {
    return id;
  }

  /**
   * @return the resource key of the title, or null.
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return whether the element is shown.
   */
  public boolean isVisible() {
    return visible;
  }
}
