package norvora.util.common.tab;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Finds the child elements of configuration elements.
 */
public final class XmlHelper {

  private XmlHelper() {
  }

  /**
   * @param parent an element, or null.
   * @param localName the local name of the children wanted (the node name for elements made
   *        without namespace support).
   * @return the direct child elements of that name in document order; empty, never null.
   */
  public static List<Element> getChildElements(final Element parent, final String localName) {
    final List<Element> result = new ArrayList<Element>();
    for (final Element child : getAllChildElements(parent)) {
      final String name =
        child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
      // The comparison is exact and case-sensitive on the local name only, so a prefixed element
      // in any namespace matches.
      if (name.equals(localName)) {
        result.add(child);
      }
    }
    return result;
  }

  /**
   * @param parent an element, or null.
   * @return the direct child elements in document order; empty, never null.
   */
  public static List<Element> getAllChildElements(final Element parent) {
    final List<Element> result = new ArrayList<Element>();
    // A null parent gives an empty list rather than an exception, so a missing element can be
    // passed on without a check.
    if (parent != null) {
      for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
        // Text, comment and processing-instruction nodes are skipped.
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          result.add((Element) node);
        }
      }
    }
    return result;
  }
}
