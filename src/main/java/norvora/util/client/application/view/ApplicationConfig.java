package norvora.util.client.application.view;

import java.util.List;
import org.w3c.dom.Element;

/**
 * The parts of an application definition that the application's components render: the
 * <code>application</code> element, its first <code>application-menu</code> and
 * <code>application-search</code> children and its <code>section-ref</code> children.
 */
public class ApplicationConfig {

  /**
   * Each field stays null until its setter runs. Nothing here reads the elements; the caller fills
   * them.
   */
  private Element applicationNode;

  private Element applicationMenuNode;

  private Element applicationSearchNode;

  private List<Element> sectionRefList;

  private String applicationID;

  /**
   * Creates an empty configuration.
   */
  public ApplicationConfig() {
  }

  /**
   * @return the <code>application</code> element.
   */
  public Element getApplicationNode() {
    return applicationNode;
  }

  /**
   * @param applicationNode the <code>application</code> element.
   */
  public void setApplicationNode(final Element applicationNode) {
    this.applicationNode = applicationNode;
  }

  /**
   * @return the <code>application-menu</code> element, or null.
   */
  public Element getApplicationMenuNode() {
    return applicationMenuNode;
  }

  /**
   * @param applicationMenuNode the <code>application-menu</code> element, or null.
   */
  public void setApplicationMenuNode(final Element applicationMenuNode) {
    this.applicationMenuNode = applicationMenuNode;
  }

  /**
   * @return the <code>application-search</code> element, or null.
   */
  public Element getApplicationSearchNode() {
    return applicationSearchNode;
  }

  /**
   * @param applicationSearchNode the <code>application-search</code> element, or null.
   */
  public void setApplicationSearchNode(final Element applicationSearchNode) {
    this.applicationSearchNode = applicationSearchNode;
  }

  /**
   * @return the <code>section-ref</code> elements in document order.
   */
  public List<Element> getSectionRefList() {
    return sectionRefList;
  }

  /**
   * @param sectionRefList the <code>section-ref</code> elements in document order.
   */
  public void setSectionRefList(final List<Element> sectionRefList) {
    // The list is kept as given, not copied, so later changes by the caller show through
    // getSectionRefList.
    this.sectionRefList = sectionRefList;
  }

  /**
   * @return the application's id.
   */
  public String getApplicationID() {
    return applicationID;
  }

  /**
   * @param applicationID the application's id.
   */
  public void setApplicationID(final String applicationID) {
    this.applicationID = applicationID;
  }
}
