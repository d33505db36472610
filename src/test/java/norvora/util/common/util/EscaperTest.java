package norvora.util.common.util;

import static org.junit.Assert.assertEquals;

import norvora.util.common.util.xml.XMLEscaper;

import org.junit.Test;

public class EscaperTest {

  @Test
  public void joinSkipsNullAndEmptyParts() {
    assertEquals("1|2", StringUtils.join("|", new String[] {"", "1", null, "2", ""}));
    assertEquals("a b", StringUtils.join(" ", new String[] {"a", null, "b"}));
    assertEquals("", StringUtils.join(" ", new String[] {null, ""}));
    assertEquals("", StringUtils.join(" ", null));
  }

  @Test
  public void javaScriptEscaperEscapesQuotesMarkupAndLineBreaks() {
    assertEquals("a\\u0027b\\u0022c\\u005cd\\u003c/script\\u003e\\u0026\\u000a\\u2028",
      JavaScriptEscaper.escapeText("a'b\"c\\d</script>&\n\u2028", false));
    assertEquals("caf\\u00e9", JavaScriptEscaper.escapeText("caf\u00e9"));
    assertEquals("caf\u00e9", JavaScriptEscaper.escapeText("caf\u00e9", false));
    assertEquals("", JavaScriptEscaper.escapeText(null, true));
  }

  @Test
  public void escapeJSONKeepsTheJsonAndHidesMarkup() {
    assertEquals("[\"a\\u003c/script\\u003e\",\"b'\"]",
      JavaScriptEscaper.escapeJSON("[\"a</script>\",\"b'\"]"));
    assertEquals("null", JavaScriptEscaper.escapeJSON(null));
  }

  @Test
  public void xmlEscaperEscapesMarkupAndOptionallyApostrophes() {
    assertEquals("a&amp;b &lt;c&gt; &quot;d&quot; &#39;e&#39;",
      XMLEscaper.escapeXML("a&b <c> \"d\" 'e'"));
    assertEquals("p.do?a=1&amp;b='x'", XMLEscaper.escapeXML("p.do?a=1&b='x'", false));
    assertEquals("", XMLEscaper.escapeXML(null));
  }
}
