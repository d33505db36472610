/*
 * Renders the OnlineHelp page for a bundle-backed page and for a model that carries its own help,
 * and renders the Flash page, all through PageTester. For help it checks the headings, the tables
 * and the order of entries; for Flash it checks the object markup and the escaped variables. It
 * then uses OnlineHelpProperties and FlashObjectRenderer directly to read ordered field and action
 * pairs and to check that configuration is refused when a player property is missing.
 */
package norvora.util.client.render.component;

import static norvora.util.client.application.PageTester.assertInOrder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import norvora.util.client.application.PageTester;
import norvora.util.common.plugin.PlugInException;
import org.junit.Test;

/**
 * The online help page and the Flash page, rendered through the servlet's path with the real
 * configuration, and the rules they rest on.
 */
public class OnlineHelpFlashTest {

  private final PageTester tester = new PageTester();

  @Test
  public void helpPageListsThePageFromItsBundles() throws Exception {
    final String html = tester.render("OnlineHelp", "pageID", "Home");
    assertTrue(html, html.contains("<h1 class=\"title\">Home</h1>"));
    assertTrue(html, html.contains("<h2 class=\"title\">Description</h2><p>The first page of"));
    assertTrue(html, html.contains("<h3 class=\"title\">Fields</h3><div class=\"table\">"
      + "<table summary=\"Fields and Columns\"><colgroup><col><col></colgroup><thead><tr><th><p>"
      + "Name</p></th><th><p>Description</p></th></tr></thead><tbody><tr><td class=\"Name\"><p>"
      + "Reference</p></td><td class=\"Description\"><p>The reference of"));
    // assertInOrder checks relative position only: the Reference field must come before the
    // Dynamic part field.
    assertInOrder(html, "<p>Reference</p>", "<p>Dynamic part</p>");
    assertTrue(html, html.contains("<h3 class=\"title\">Links</h3><div class=\"table\">"
      + "<table summary=\"Links and Actions\">"));
    assertInOrder(html, "<p>Help</p>", "<p>Print</p>");
    assertTrue(html, html.contains("<p class=\"copyright\">Example application help."));
  }

  @Test
  public void helpOfAModelWithHelpTextComesFromTheModel() throws Exception {
    // Dynamic_second takes its title, description and field notes from the model instead of from
    // bundles.
    final String html = tester.render("OnlineHelp", "pageID", "Dynamic_second");
    assertTrue(html, html.contains("<h1 class=\"title\">Second dynamic model</h1>"));
    assertTrue(html, html.contains("<p>A page model that carries its own help text.</p>"));
    assertTrue(html, html.contains("<td class=\"Name\"><p>Note</p></td><td class=\"Description\">"
      + "<p>A note kept with the second model.</p></td>"));
    // This model's help has no actions, so no Links section is written.
    assertFalse(html, html.contains("Links"));
  }

  @Test
  public void flashPageShowsTheObjectWithEscapedVariables() throws Exception {
    final String html = tester.render("Flash");
    // Values are percent-encoded (space as %20, "/" as %2F, "&" as %26) and the pairs are joined
    // with &amp; because they sit inside attributes; the same string is expected both in the embed
    // and in the last param.
    final String vars = "o3fl.axis.x=Month%20%2F%20year&amp;o3fl.chart.title=Sales%20%26%20costs"
      + "&amp;o3fc.swf-path=flash%2Fsales-chart.swf&amp;o3fc.rs-resource-name=FlashChart"
      + "&amp;o3fc.height=300&amp;o3fc.width=400&amp;o3fc.year=2024%20%26%202025&amp;o3ful=en_US";
    assertTrue(html, html.contains("<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\""
      + " codebase=\"https://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab"
      + "#version=9,0,0,0\" height=\"300\" id=\"salesChart\" width=\"400\"><param name=\"src\""
      + " value=\"flash/sales-chart.swf\"><param name=\"wmode\" value=\"opaque\"><embed"
      + " flashVars=\"" + vars + "\" height=\"300\" id=\"salesChart\""
      + " pluginspage=\"https://www.adobe.com/go/getflashplayer\" src=\"flash/sales-chart.swf\""
      + " width=\"400\" wmode=\"opaque\"><param name=\"flashVars\" value=\"" + vars
      + "\"></object>"));
  }

  @Test
  public void entriesAreOrderedByIndexAndNeedANameAndAnIndex() {
    // Pairs print as name=value; fields and actions come from the same bundle but are read as
    // separate arrays.
    final OnlineHelpProperties help = new OnlineHelpProperties("HelpOrder", Locale.US);
    assertTrue(help.isPresent());
    assertEquals("[First=first, Second=second, Tenth=tenth]",
      Arrays.toString(help.getFields()));
    assertEquals("[Go=go, Back=back]", Arrays.toString(help.getActions()));
    // An unknown page is not present and yields an empty array, not null.
    final OnlineHelpProperties none = new OnlineHelpProperties("NoSuchPage", Locale.US);
    assertFalse(none.isPresent());
    assertArrayEquals(new OnlineHelpProperties.Pair[0], none.getFields());
  }

  @Test
  public void flashRefusesEachMissingPlayerProperty() {
    final String[] names = {"adobe-flash-player-codebase-uri",
      "adobe-flash-player-plugins-page-uri", "adobe-flash-player-class-id"};
    // Each pass leaves out exactly one property and sets the other two to "x", so the refusal is
    // pinned to that one name.
    for (final String missing : names) {
      final Map<String, String> properties = new HashMap<String, String>();
      for (final String name : names) {
        if (!name.equals(missing)) {
          properties.put(name, "x");
        }
      }
      final FlashObjectRenderer renderer = new FlashObjectRenderer();
      // Configuring alone does not check anything; the check happens in acceptConfiguration.
      renderer.configure("flash", properties, new HashMap<>());
      try {
        renderer.acceptConfiguration();
        // fail throws an AssertionError, which the catch for PlugInException does not swallow.
        fail("accepted without " + missing);
      } catch (PlugInException e) {
        assertEquals(-121526, e.getCode());
        // The message must name the missing property.
        assertTrue(e.getMessage(), e.getMessage().contains(missing));
      }
    }
  }
}
