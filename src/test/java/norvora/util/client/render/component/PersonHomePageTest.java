/*
 * Renders Person_home once for person 101 and once for person 102 in the class setup and keeps
 * both HTML strings in static fields. Every test only searches those strings for expected
 * fragments, so all of them rely on that setup having run. The fragments cover the
 * server-interface read, the cluster accordion, border and flow layouts, content headings, grid
 * rows, the scroll pane and the text, resource, adapter and debug field views.
 */
package norvora.util.client.render.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import norvora.util.client.application.PageTester;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the cluster, layout, server-interface and field-view renderers, on the example
 * page Person_home for two people.
 */
public class PersonHomePageTest {

  private static String ann;

  private static String tom;

  @BeforeClass
  public static void renderPages() throws Exception {
    final PageTester tester = new PageTester();
    ann = tester.render("Person_home", "personID", "101");
    tom = tester.render("Person_home", "personID", "102");
  }

  private static void assertHas(String html, String part) {
    // The failure message names the missing fragment instead of dumping the whole page.
    assertTrue("missing " + part, html.contains(part));
  }

  @Test
  public void serverInterfaceReadsTheRecordOfThePageParameter() {
    assertHas(ann, "Byrne");
    assertHas(tom, "Keane");
    // Tom's page must not hold Ann's surname, so the record is chosen by personID.
    assertFalse(tom.contains("Byrne"));
  }

  @Test
  public void borderLayoutRendersAClusterAsAnAccordion() {
    assertHas(ann, "<div aria-label=\"Person details\" class=\"bx--cluster person-cluster\">"
      + "<section class=\"bx--accordion bx--accordion--section\" data-accordion=\"\">"
      + "<div class=\"bx--accordion__item bx--accordion__item--active\" data-accordion-item=\"\">"
      + "<button aria-controls=\"details-content\"");
  }

  @Test
  public void borderLayoutWrapsOtherContainersInDivs() {
    assertHas(ann, "<div class=\"wrapper\" style=\"width: 60%;\"><div><table");
  }

  @Test
  public void contentHeadingOfAClusterIsTheAccordionButton() {
    // aria-controls names the id of the accordion content div checked below.
    assertHas(ann, "<button aria-controls=\"details-content\" aria-expanded=\"true\""
      + " class=\"bx--accordion__heading\" id=\"details-heading\" type=\"button\"><svg");
    assertHas(ann, "</svg><h3 class=\"bx--accordion__title\">Details</h3></button>");
  }

  @Test
  public void contentHeadingElsewhereIsATitleWithAToggle() {
    assertHas(ann, "<div class=\"content-heading\"><h3 title=\"Address\"><span"
      + " class=\"collapse-title\">Address</span></h3><button aria-label=\"Address Toggle Button\""
      + " class=\"grouptoggleArrow\"");
    assertHas(ann, "title=\"Toggle\" type=\"button\">");
    assertHas(ann, "<span class=\"hidden\">Toggle Button</span></button>"
      + "<p class=\"description\">Where the person lives.</p></div>");
  }

  @Test
  public void simpleClusterBodyHoldsTheDescriptionAndTheGrid() {
    assertHas(ann, "<div class=\"bx--accordion__content\" id=\"details-content\">"
      + "<p class=\"bx--cluster__description\">As the back end holds them.</p>"
      + "<div class=\"bx--grid bx--grid--contained\"><div class=\"bx--row\">");
  }

  @Test
  public void simpleInnerClusterBodyPutsTwoLabelledFieldsInARow() {
    // split gives one more piece than there are matches here, so 5 means four grid rows.
    assertEquals(5, ann.split("<div class=\"bx--row\">").length);
    assertHas(ann, "<div class=\"bx--col bx--col-sm-4 bx--col-md-4 bx--col-lg-8 bx--col-xlg-8"
      + " bx--col-max-8\"><div class=\"bx--cluster__item bx--cluster__item--read-only-field\">"
      + "<label class=\"bx--label\" style=\"flex-basis:40%;\">Known as</label>"
      + "<div class=\"bx--field\">Annie</div></div></div></div>");
  }

  @Test
  public void flowLayoutPutsLabelsAndValuesInTableColumns() {
    // Four columns alternate label (15%) and value (35%), so two label/value pairs share one row.
    assertHas(ann, "<table class=\"align-left\" style=\"width:100%;\"><col width=\"15%\">"
      + "<col width=\"35%\"><col width=\"15%\"><col width=\"35%\"><tbody><tr>"
      + "<td class=\"align-left\"><span>Street:</span></td><td>1 Main Street</td>"
      + "<td class=\"align-left\"><span>City:</span></td><td>Galway</td></tr></tbody></table>");
  }

  @Test
  public void protoContentHeadingPutsTitleAndDescriptionBeforeTheBody() {
    assertHas(ann, "<div class=\"proto-content\"><h2>Person home</h2><p>The details of one"
      + " person.</p><div class=\"proto-content-body\"><div aria-label=");
  }

  @Test
  public void scrollPaneLimitsTheHeight() {
    // The pane id and the 120px limit appear both in the style and in the script call that adjusts
    // the bottom border.
    assertHas(ann, "<div class=\"scrollable\" id=\"scrollableaddress\""
      + " style=\"max-height: 120px;\"><div class=\"wrapper\"");
    assertHas(ann, "<script>norvora.util.alterScrollableListBottomBorder("
      + "\"scrollableaddress\",120);</script>");
  }

  @Test
  public void textViewShowsOneDivPerLine() {
    // Each line of the text value gets its own line div inside the text-field div.
    assertHas(ann, "<div class=\"bx--field\"><div class=\"text-field\"><div class=\"line\">"
      + "Prefers contact by email.</div><div class=\"line\">Available on weekdays.</div>"
      + "<div class=\"line\">Speaks English and Irish.</div></div></div>");
  }

  @Test
  public void resourceViewShowsTheTextOfTheValue() {
    assertHas(ann, "Status</label><div class=\"bx--field\">Active</div>");
  }

  @Test
  public void componentAdapterViewRendersTheFieldWithItsStyle() {
    assertHas(ann, "Email</label><div class=\"bx--field\">ann.byrne@example.org</div>");
  }

  @Test
  public void debugViewWritesTheBindingIntoAComment() {
    // The debug view writes the page ID, the renderer class, the source path and value, no target,
    // and the attributes into an HTML comment.
    assertHas(ann, "[DEBUG INFO]<!--Page ID: 'Person_home'; Renderer: 'norvora.util.client.domain"
      + ".render.view.DebugViewRenderer'; Source Path: '/bopi/display/out/dtls$personID'; Source"
      + " Value: '101'; Target Path: NONE; Attributes: [NOTE = 'shows the binding in the page"
      + " source'];-->");
  }
}
