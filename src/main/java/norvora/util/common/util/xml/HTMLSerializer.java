package norvora.util.common.util.xml;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.transform.Result;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

/**
 * Writes a DOM node (a document, fragment, element or any other node) as markup.
 *
 * <p>Output rules, the same for every {@link Method} unless said otherwise:
 * <ul>
 * <li>Elements and attributes keep their node names; attributes are written as
 * <code>name="value"</code> in the order the DOM gives them.</li>
 * <li>Text escapes <code>&amp; &lt; &gt;</code>; attribute values escape <code>&amp; &lt;
 * "</code>.</li>
 * <li><b>Entity references already in the text are not escaped again.</b> An <code>&amp;</code>
 * that starts a complete reference (<code>&amp;name;</code>, <code>&amp;#123;</code> or
 * <code>&amp;#x7B;</code>) is written as it is; any other <code>&amp;</code> becomes
 * <code>&amp;amp;</code>. So values the renderers escape themselves (URLs passed through
 * {@link XMLEscaper}, titles with <code>&amp;#39;</code>) come out escaped once. The price: text
 * that literally contains such a reference, e.g. "AT&amp;amp;T", shows as "AT&amp;T".</li>
 * <li>Comments are written as <code>&lt;!--text--&gt;</code>.</li>
 * <li>The processing instructions {@link Result#PI_DISABLE_OUTPUT_ESCAPING} and
 * {@link Result#PI_ENABLE_OUTPUT_ESCAPING} are not written; between them text is written
 * without any escaping. Other processing instructions are written as
 * <code>&lt;?target data?&gt;</code>.</li>
 * <li>Characters outside ASCII are written as they are (the page is UTF-8).</li>
 * </ul>
 */
public final class HTMLSerializer {

  /**
   * How elements are closed.
   */
  public enum Method {

    /** Every element without children is written self-closed: <code>&lt;div/&gt;</code>. */
    XML,

    /** The same output as {@link #XML}. */
    XHTML,

    /**
     * For a whole HTML page: void elements (<code>br, img, input, hr, meta, link, col</code>, ...)
     * get no end tag, every other element gets an explicit one even when empty
     * (<code>&lt;div&gt;&lt;/div&gt;</code>), and the text of <code>script</code> and
     * <code>style</code> elements is written without escaping.
     */
    HTML
  }

  /**
   * Names are compared in lower case, and this set is used only by the HTML method.
   */
  private static final Set<String> VOID_ELEMENTS = new HashSet<>(Arrays.asList("area", "base",
    "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track",
    "wbr"));

  private static final Set<String> RAW_TEXT_ELEMENTS =
    new HashSet<>(Arrays.asList("script", "style"));

  /**
   * The name must start with a letter and the reference must end with ';'. Whether the name is a
   * real entity is not checked: "&foo;" passes through, while "&#;" and "& x" are escaped.
   */
  private static final Pattern ENTITY_REFERENCE =
    Pattern.compile("&(?:[A-Za-z][A-Za-z0-9]*|#[0-9]+|#[xX][0-9A-Fa-f]+);");

  private final Method method;

  /**
   * Every toString call gets its own serializer, so this builder and the escaping flag are never
   * shared between calls.
   */
  private final StringBuilder out = new StringBuilder();

  /**
   * This flag crosses element boundaries: once disabled, it stays off until the enabling
   * instruction is met, wherever that is.
   */
  private boolean escaping = true;

  private HTMLSerializer(Method method) {
    this.method = method;
  }

  /**
   * Serializes a node and its descendants.
   *
   * @param node the node.
   * @param method the output method.
   * @return the markup.
   */
  public static String toString(Node node, Method method) {
    final HTMLSerializer serializer = new HTMLSerializer(method);
    serializer.write(node);
    return serializer.out.toString();
  }

  private void write(Node node) {
    switch (node.getNodeType()) {
      case Node.DOCUMENT_NODE:
      case Node.DOCUMENT_FRAGMENT_NODE:
        writeChildren(node);
        break;
      case Node.DOCUMENT_TYPE_NODE:
        // Only the doctype name is written; any public or system id is dropped.
        out.append("<!DOCTYPE ").append(node.getNodeName()).append('>');
        break;
      case Node.ELEMENT_NODE:
        writeElement(node);
        break;
      case Node.TEXT_NODE:
      case Node.CDATA_SECTION_NODE:
        writeText(node);
        break;
      case Node.COMMENT_NODE:
        // Comment text is written as it is, without escaping.
        out.append("<!--").append(node.getNodeValue()).append("-->");
        break;
      case Node.ENTITY_REFERENCE_NODE:
        // Written by name only; the nodes beneath an entity reference are not written.
        out.append('&').append(node.getNodeName()).append(';');
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        writeProcessingInstruction((ProcessingInstruction) node);
        break;
      // Attribute nodes are written only through their element; entity and notation nodes write
      // nothing.
      default:
        break;
    }
  }

  private void writeChildren(Node node) {
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      write(child);
    }
  }

  private void writeElement(Node element) {
    final String name = element.getNodeName();
    out.append('<').append(name);
    final NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      final Attr attribute = (Attr) attributes.item(i);
      out.append(' ').append(attribute.getName()).append("=\"");
      escape(attribute.getValue(), true);
      out.append('"');
    }
    // An element holding only an empty text node still has a child and gets a start and an end
    // tag.
    if (!element.hasChildNodes()) {
      if (method != Method.HTML) {
        out.append("/>");
      } else if (VOID_ELEMENTS.contains(name.toLowerCase())) {
        out.append('>');
      } else {
        // An empty non-void element gets an explicit end tag, because an HTML parser reads a
        // self-closed div as a start tag only.
        out.append("></").append(name).append('>');
      }
      return;
    }
    out.append('>');
    writeChildren(element);
    out.append("</").append(name).append('>');
  }

  private void writeText(Node text) {
    final Node parent = text.getParentNode();
    // && binds tighter than ||: text is raw in every method while escaping is off, and in HTML
    // when its direct parent is script or style; only the direct parent is checked.
    final boolean raw = !escaping || method == Method.HTML && parent != null
      && RAW_TEXT_ELEMENTS.contains(parent.getNodeName().toLowerCase());
    if (raw) {
      // CDATA sections are written as plain text, without CDATA markers.
      out.append(text.getNodeValue());
    } else {
      escape(text.getNodeValue(), false);
    }
  }

  private void writeProcessingInstruction(ProcessingInstruction instruction) {
    final String target = instruction.getTarget();
    // The two escaping instructions only switch the flag and are never written.
    if (Result.PI_DISABLE_OUTPUT_ESCAPING.equals(target)) {
      escaping = false;
    } else if (Result.PI_ENABLE_OUTPUT_ESCAPING.equals(target)) {
      escaping = true;
    } else {
      final String data = instruction.getData();
      out.append("<?").append(target);
      // With no data, nothing follows the target, so no space is written before "?>".
      if (data != null && !data.isEmpty()) {
        out.append(' ').append(data);
      }
      out.append("?>");
    }
  }

  private void escape(String value, boolean attribute) {
    // A null value writes nothing.
    if (value == null) {
      return;
    }
    for (int i = 0; i < value.length(); i++) {
      final char c = value.charAt(i);
      if (c == '&') {
        // region() makes lookingAt() match from position i, so "a &amp; b &c" becomes "a &amp; b
        // &amp;c".
        out.append(ENTITY_REFERENCE.matcher(value).region(i, value.length()).lookingAt()
          ? "&" : "&amp;");
      } else if (c == '<') {
        out.append("&lt;");
      } else if (c == '>' && !attribute) {
        out.append("&gt;");
      } else if (c == '"' && attribute) {
        out.append("&quot;");
      } else {
        out.append(c);
      }
    }
  }
}
