/*
 * Renders the Home page with a dynamic page ID and a reference value, then checks the title, the
 * headings, the mandatory marker, the hidden input, the conditional texts and the request
 * attribute one renderer sets. It also calls single renderers with data of the wrong shape, or
 * with no configuration, and checks each one refuses with its code, or that acceptData returns
 * false for data that is not a component.
 */
package norvora.util.client.render.component;

import static norvora.util.client.application.PageTester.assertRefused;
import static norvora.util.client.application.PageTester.component;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import norvora.util.client.application.PageTester;
import norvora.util.client.model.ComponentBuilderFactory;
import org.junit.Test;

/**
 * The example's first page, rendered through the servlet's path with the real configuration.
 */
public class PageCoreTest {

  private final PageTester tester = new PageTester();

  @Test
  public void homePageShowsEachPart() throws Exception {
    // __o3dpid selects the dynamic model shown on the page, and reference fills the hidden input.
    final String html = tester.render("Home", "__o3dpid", "Dynamic_first", "reference", "R-7");
    assertTrue(html, html.contains("<title>Home</title>"));
    assertTrue(html, html.contains("The first page of the example application."));
    assertTrue(html, html.contains(
      "<div class=\"title home-title\"><h2 title=\"Welcome\"><span>Welcome</span></h2></div>"));
    assertTrue(html, html.contains("<span class=\"label mandatory\" title=\"Reference\">"
      + "Reference</span>*"));
    // The mandatory marker is followed by " | " and then the hidden input.
    assertTrue(html, html.contains("Reference</span>* | <input id="));
    assertTrue(html, html.contains("<input id=\"__o3fwp./scope/page/reference\""
      + " name=\"__o3fwp./scope/page/reference\" type=\"hidden\" value=\"R-7\">"));
    // Details are shown, extras are shown disabled, and the hidden-extras text is absent.
    assertTrue(html, html.contains("Details are shown."));
    assertTrue(html, html.contains("Extras are shown disabled."));
    assertFalse(html, html.contains("Extras are hidden."));
    assertTrue(html, html.contains("The first dynamic model."));
    // The page sets this request attribute to Boolean.TRUE; the tester exposes the attributes
    // after rendering.
    assertEquals(Boolean.TRUE, tester.requestAttributes().get("page$showDetails"));
    assertTrue(html, html.contains("<li>Welcome to the example application.</li>"));
  }


  @Test
  public void renderersRefuseWrongShapesAndConfigurations() throws Exception {
    // A component of the wrong kind is refused with an exception, while a value that is not a
    // component makes acceptData return false.
    assertRefused(-121810, () -> new PageRenderer().acceptData(component("label")));
    assertRefused(-121802, () -> new ConditionalRenderer().acceptData(
      ComponentBuilderFactory.createContainerBuilder().getComponent()));
    assertRefused(-121810, () -> new HiddenInputRenderer().acceptData(
      ComponentBuilderFactory.createFieldBuilder().getComponent()));
    assertRefused(-121810, () -> new InformationalRenderer().acceptData(component("label")));
    // These renderers are never configured, so acceptConfiguration refuses.
    assertRefused(-121526, () -> new MandatoryIndicatorTextRenderer().acceptConfiguration());
    assertRefused(-121526, () -> new SetRequestAttributeRenderer().acceptConfiguration());
    assertRefused(-132000, () -> new DynamicUIMRenderer().acceptConfiguration());
    assertFalse(new PageRenderer().acceptData("not a component"));
    assertFalse(new ConditionalRenderer().acceptData("not a component"));
  }
}
