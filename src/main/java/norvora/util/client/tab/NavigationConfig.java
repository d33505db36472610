package norvora.util.client.tab;

import norvora.util.client.render.component.SecDefinitionXMLTags;
import norvora.util.common.tab.XmlHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A navigation definition (<code>navigation/&lt;id&gt;.xml</code>), written without a namespace:
 * <pre>
 * &lt;navigation-config id="PersonTabNav"&gt;
 *   &lt;navigation-group id="g" title="key" [page-id="P"] [visible="false"]&gt;
 *     &lt;navigation-page id="p" title="key" page-id="P" [visible="false"] [dynamic="true"]/&gt;
 *   &lt;/navigation-group&gt;
 *   &lt;navigation-page id="q" title="key" page-id="Q"/&gt;
 *   [&lt;loader-registry&gt;&lt;loader class="..."/&gt;&lt;/loader-registry&gt;]
 * &lt;/navigation-config&gt;
 * </pre>
 * Its elements are moved into {@link #NAMESPACE}, where the navigation renderer looks for dynamic
 * items and loaders.
 */
public class NavigationConfig {

  /**
   * The namespace of navigation definitions: the section definitions' namespace with
   * "navigation-config" in place of "section-config".
   */
  private static final String NAMESPACE =
    SecDefinitionXMLTags.SECTION_NAMESPACE.replace("section-config", "navigation-config");

  private final Document document;

  /**
   * @param document the parsed definition; its elements are renamed into {@link #NAMESPACE}.
   * @param fileId the id of the file, set as the root's id when it has none.
   */
  NavigationConfig(final Document document, final String fileId) {
    this.document = document;
    final Element root = document.getDocumentElement();
    // getAttribute gives "" for a missing id, so a missing or empty id both take the file's id.
    if (root.getAttribute("id").isEmpty()) {
      root.setAttribute("id", fileId);
    }
    // The id is an attribute without namespace, so renaming the elements leaves it as set.
    moveIntoNamespace(root);
  }

  private void moveIntoNamespace(final Element element) {
    // Depth first: all descendants are renamed before the element itself, so the whole tree ends
    // up in the namespace.
    for (final Element child : XmlHelper.getAllChildElements(element)) {
      moveIntoNamespace(child);
    }
    // getLocalName is null for elements created without namespace support; the node name, with any
    // prefix, is used then.
    final String localName =
      element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
    document.renameNode(element, NAMESPACE, localName);
  }

  /**
   * @return the definition, its elements in {@link #NAMESPACE}.
   */
  public Document convertAsDocument() {
    return document;
  }
}
