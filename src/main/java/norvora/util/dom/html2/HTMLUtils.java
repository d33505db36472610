package norvora.util.dom.html2;

import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for the renderers. Nodes are created with the owner document of the node they are
 * appended to.
 */
public final class HTMLUtils {

  private static final String WIDGET_TYPE_ATTRIBUTE = "data-dojo-type";

  /**
   * Shared by all threads; incrementAndGet never hands out the same value twice to concurrent
   * callers.
   */
  private static final AtomicLong ID_COUNTER = new AtomicLong();

  private HTMLUtils() {
  }

  /**
   * Appends a comment.
   *
   * @param parent the node to append to.
   * @param text the comment text; null gives an empty comment.
   */
  public static void appendComment(Node parent, String text) {
    // createComment gets "" for null text.
    parent.appendChild(ownerDocument(parent).createComment(text == null ? "" : text));
  }

  /**
   * Appends a text node holding one non-breaking space (U+00A0).
   *
   * @param parent the node to append to.
   */
  public static void appendNbsp(Node parent) {
    appendTextNode(parent, "\u00A0");
  }

  /**
   * Appends a text node; does nothing for null text.
   *
   * @param element the element to append to.
   * @param text the text, may be null.
   */
  public static void appendText(Element element, String text) {
    appendTextNode(element, text);
  }

  /**
   * Adds text at the end or at the start of an element.
   *
   * @param element the element.
   * @param text the text, may be null (nothing is added).
   * @param append true to append the text, false to insert it before the first child.
   * @return the element's text content afterwards.
   */
  public static String appendTextAlt(Element element, String text, boolean append) {
    if (text != null) {
      // Uses the element's owner document directly; an element always has one.
      final Node textNode = element.getOwnerDocument().createTextNode(text);
      if (append) {
        element.appendChild(textNode);
      } else {
        // On an empty element getFirstChild is null, and insertBefore with a null reference
        // appends.
        element.insertBefore(textNode, element.getFirstChild());
      }
    }
    // This is the text of all descendants, not just the text added here.
    return element.getTextContent();
  }

  /**
   * Appends a text node; does nothing for null text.
   *
   * @param parent the node to append to.
   * @param text the text, may be null.
   */
  public static void appendTextNode(Node parent, String text) {
    if (text != null) {
      parent.appendChild(ownerDocument(parent).createTextNode(text));
    }
  }

  /**
   * @param fragment a fragment.
   * @return a new, empty fragment of the same owner document.
   */
  public static DocumentFragment createDocumentFragment(DocumentFragment fragment) {
    // The new fragment is not attached, but it belongs to the same document, so its nodes can go
    // there without importNode.
    return fragment.getOwnerDocument().createDocumentFragment();
  }

  /**
   * Gives an identifier that no other call in this JVM gives: "o3id" followed by a counter. It is
   * a valid HTML id and JavaScript identifier, also with a prefix or suffix of letters and digits.
   *
   * @return the identifier.
   */
  public static String getUniqueID() {
    // The first call gives "o3id1". The leading letters keep the result a valid identifier after
    // any letter or digit prefix.
    return "o3id" + ID_COUNTER.incrementAndGet();
  }

  /**
   * Sets an attribute unless the value is null or empty.
   *
   * @param element the element.
   * @param name the attribute name.
   * @param value the value, may be null.
   */
  public static void setAttributeIfValue(Element element, String name, String value) {
    // An empty value is treated like null: an attribute already present is left as it is, not
    // cleared.
    if (value != null && !value.isEmpty()) {
      element.setAttribute(name, value);
    }
  }

  /**
   * Marks an element as a widget of a type: sets <code>data-dojo-type</code> to the type when the
   * type is not empty and the element has no widget type yet (a type the renderer set itself,
   * often in the "a/b/C" module form, is kept). The parent widget type is not written: the
   * client library that used it is not part of this project.
   *
   * @param element the element.
   * @param widgetType the widget type, may be null or empty (nothing is set).
   * @param parentWidgetType the type of the enclosing widget, may be null.
   */
  public static void setWidgetProperties(Element element, String widgetType,
    String parentWidgetType) {
    // The first type set wins; later calls with another type change nothing.
    if (widgetType != null && !widgetType.isEmpty()
      && !element.hasAttribute(WIDGET_TYPE_ATTRIBUTE)) {
      element.setAttribute(WIDGET_TYPE_ATTRIBUTE, widgetType);
    }
  }

  /**
   * Same as {@link #setWidgetProperties(Element, String, String)}; the layout flags the renderers
   * pass (4, 8, 12, 20) are not written, for the same reason as the parent type.
   *
   * @param element the element.
   * @param widgetType the widget type, may be null or empty.
   * @param parentWidgetType the type of the enclosing widget, may be null.
   * @param flags layout flags of the widget.
   */
  public static void setWidgetProperties(Element element, String widgetType,
    String parentWidgetType, int flags) {
    // Flags are dropped; only the type is written.
    setWidgetProperties(element, widgetType, parentWidgetType);
  }

  private static Document ownerDocument(Node node) {
    // A Document's own getOwnerDocument is null, so a document node creates the nodes itself; this
    // lets callers append to a document.
    return node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
  }
}
