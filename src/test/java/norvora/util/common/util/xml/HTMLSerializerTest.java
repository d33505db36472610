/*
 * Builds DOM nodes in a fresh document and serializes them with HTMLSerializer under the HTML, XML
 * and XHTML methods, checking end tags, escaping of text and attributes, existing entity
 * references, the output-escaping processing instructions, and script text.
 */
package norvora.util.common.util.xml;

import static org.junit.Assert.assertEquals;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;

import norvora.util.common.util.xml.HTMLSerializer.Method;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class HTMLSerializerTest {

  private Document document;

  /**
   * A new document for each test keeps nodes from one test out of the next.
   */
  @Before
  public void createDocument() throws Exception {
    document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
  }

  /**
   * Each string becomes its own text node, so the children are serialized one after another.
   */
  private Element element(String name, String... children) {
    final Element element = document.createElement(name);
    for (final String text : children) {
      element.appendChild(document.createTextNode(text));
    }
    return element;
  }

  private DocumentFragment emptyElements() {
    final DocumentFragment fragment = document.createDocumentFragment();
    // Three void elements (br, img, input) and three non-void ones show how each method ends empty
    // elements.
    for (final String name : new String[] {"br", "img", "input", "div", "script", "span"}) {
      fragment.appendChild(element(name));
    }
    return fragment;
  }

  @Test
  public void htmlWritesVoidElementsWithoutEndTagAndClosesOtherEmptyElements() {
    assertEquals("<br><img><input><div></div><script></script><span></span>",
      HTMLSerializer.toString(emptyElements(), Method.HTML));
  }

  @Test
  public void xmlAndXhtmlSelfCloseEmptyElements() {
    final String expected = "<br/><img/><input/><div/><script/><span/>";
    assertEquals(expected, HTMLSerializer.toString(emptyElements(), Method.XML));
    assertEquals(expected, HTMLSerializer.toString(emptyElements(), Method.XHTML));
  }

  @Test
  public void escapesTextAndAttributesAndWritesComments() {
    final Element div = element("div", "a < b > c & d \" '");
    div.setAttribute("title", "x < \"y\" & 'z' >");
    div.appendChild(document.createComment("note"));
    // In the attribute, <, " and & are escaped but ' and > are not; in the text, <, > and & are
    // escaped but the quotes are not.
    assertEquals("<div title=\"x &lt; &quot;y&quot; &amp; 'z' >\">"
      + "a &lt; b &gt; c &amp; d \" '<!--note--></div>",
      HTMLSerializer.toString(div, Method.HTML));
  }

  @Test
  public void entityReferencesAlreadyInTheTextAreNotEscapedAgain() {
    final Element a = element("a", "O&#39;Brien &amp; &copy; & &x &#zz;");
    a.setAttribute("href", XMLEscaper.escapeXML("p.do?a=1&b=2", false));
    // Well-formed references such as &#39;, &amp; and &copy; are kept, while a bare &, &x without
    // a semicolon and &#zz; are escaped; the pre-escaped href is not escaped a second time.
    assertEquals("<a href=\"p.do?a=1&amp;b=2\">O&#39;Brien &amp; &copy; &amp; &amp;x &amp;#zz;</a>",
      HTMLSerializer.toString(a, Method.XML));
  }

  @Test
  public void disableOutputEscapingInstructionWritesTextRawUntilEnabled() {
    final Element p = element("p", "<i>");
    // From the disable instruction to the enable instruction, text is written raw; the text before
    // and after it is escaped.
    p.appendChild(document.createProcessingInstruction(Result.PI_DISABLE_OUTPUT_ESCAPING, ""));
    p.appendChild(document.createTextNode("<b>x & y</b>"));
    p.appendChild(document.createProcessingInstruction(Result.PI_ENABLE_OUTPUT_ESCAPING, ""));
    p.appendChild(document.createTextNode("<u>"));
    assertEquals("<p>&lt;i&gt;<b>x & y</b>&lt;u&gt;</p>", HTMLSerializer.toString(p, Method.XHTML));
  }

  @Test
  public void htmlWritesScriptTextRawButXmlEscapesIt() {
    final Element script = element("script", "if (a < b && c) {}");
    // HTML writes script content raw, while XML escapes the same text.
    assertEquals("<script>if (a < b && c) {}</script>",
      HTMLSerializer.toString(script, Method.HTML));
    assertEquals("<script>if (a &lt; b &amp;&amp; c) {}</script>",
      HTMLSerializer.toString(script, Method.XML));
  }
}
