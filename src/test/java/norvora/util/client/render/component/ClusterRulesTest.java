/*
 * Checks the layout rules of the cluster, container, flow-layout, field and server-interface
 * renderers. Each test renders a small XML model, built from format templates, in a US or Arabic
 * locale and compares the exact markup, a prefix, a substring or a count of split parts. One test
 * skips rendering and drives a ClientDataAccessor directly through declare, set and call paths to
 * read list outputs by column and by row. Refusals are checked by their error codes.
 */
package norvora.util.client.render.component;

import static norvora.util.client.application.PageTester.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Locale;
import norvora.util.client.application.PageTester;
import norvora.util.client.path.util.ClientDataAccessor;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;
import org.junit.Test;

/**
 * The rules the cluster, layout, server-interface and view renderers rest on, each on a small
 * model rendered with the real configuration.
 */
public class ClusterRulesTest {

  /**
   * %d is filled with the pair number, so pair 2 gives label L2 and a field bound to the literal
   * F2.
   */
  private static final String LABEL = "<component style=\"label\" title=\"L%d\"/>";

  private static final String FIELD = "<field domain=\"SVR_STRING\">"
    + "<binding source=\"/literal/F%d\"/></field>";

  private final PageTester tester = new PageTester();

  /**
   * Every model here is rendered in the US locale unless a test calls the tester with another one.
   */
  private String render(String model) throws Exception {
    return tester.render(Locale.US, PageTester.model(model));
  }

  /**
   * pairs(2) gives L1, F1, L2, F2, one label-field pair per number from 1 up to count.
   */
  private static String pairs(int count) {
    final StringBuilder sb = new StringBuilder();
    for (int i = 1; i <= count; i++) {
      sb.append(String.format(LABEL, i)).append(String.format(FIELD, i));
    }
    return sb.toString();
  }

  private static String innerCluster(String parameters, int pairs) {
    return "<container style=\"cluster-inner-body\">" + parameters + pairs(pairs) + "</container>";
  }

  @Test
  public void innerClusterStartsARowEveryNumColsPairsAndSizesColumnsToFit() throws Exception {
    // With NUM_COLS 3 and four pairs, a second row starts after the third pair. That makes two
    // rows, so the split gives 3 parts. All four pairs get the same column classes, so that split
    // gives 5 parts. Pair 4 sits alone in the last row.
    final String html = render(innerCluster("<parameter name=\"NUM_COLS\" value=\"3\"/>", 4));
    assertEquals(3, html.split("<div class=\"bx--row\">").length);
    assertEquals(5, html.split("bx--col-md-2 bx--col-lg-4 bx--col-xlg-4 bx--col-max-4").length);
    assertTrue(html.endsWith("<div class=\"bx--row\"><div class=\"bx--col bx--col-sm-4"
      + " bx--col-md-2 bx--col-lg-4 bx--col-xlg-4 bx--col-max-4\"><div class=\"bx--cluster__item"
      + " bx--cluster__item--read-only-field\"><label class=\"bx--label\">L4</label>"
      + "<div class=\"bx--field\">F4</div></div></div></div>"));
    // With a single column, the column classes take the whole grid width.
    assertTrue(render(innerCluster("<parameter name=\"NUM_COLS\" value=\"1\"/>", 1))
      .contains("bx--col-md-8 bx--col-lg-16 bx--col-xlg-16 bx--col-max-16"));
  }

  @Test
  public void innerClusterOrderAndLabelsFollowTheParameters() throws Exception {
    // LAYOUT_ORDER FIELD puts the field before its label. The input and nested flags swap the
    // read-only modifier for input and in-cluster modifiers.
    assertTrue(render(innerCluster("<parameter name=\"LAYOUT_ORDER\" value=\"FIELD\"/>"
      + "<parameter name=\"input-cluster\" value=\"true\"/>"
      + "<parameter name=\"nested-cluster\" value=\"true\"/>", 1)).contains("<div class="
      + "\"bx--cluster__item bx--cluster__item--input bx--cluster__item--in-cluster\">"
      + "<div class=\"bx--field\">F1</div><label class=\"bx--label\">L1</label></div>"));
    assertTrue(render(innerCluster("<parameter name=\"SHOW_LABELS\" value=\"false\"/>", 1))
      .contains("read-only-field\"><div class=\"bx--field\">F1</div></div>"));
    // A column count of zero and a non-numeric one are both refused with -132000.
    assertRefused(-132000,
      () -> render(innerCluster("<parameter name=\"NUM_COLS\" value=\"0\"/>", 1)));
    assertRefused(-132000,
      () -> render(innerCluster("<parameter name=\"NUM_COLS\" value=\"two\"/>", 1)));
  }

  @Test
  public void containerWidthDefaultsToFullAndSeparatorToASpace() throws Exception {
    // Without a WIDTH the container spans 100%. The default separator is a non-breaking space, and
    // each child is followed by a filler.
    assertEquals("<span class=\"container\" style=\"width: 100%;\">F1<span class=\"filler\">"
      + "<!--f--></span><span class=\"separator\">\u00a0</span>F2<span class=\"filler\"><!--f-->"
      + "</span></span>", render("<container style=\"container\">" + String.format(FIELD, 1)
      + String.format(FIELD, 2) + "</container>"));
  }

  @Test
  public void excludedSeparatorsLeaveOnlyTheOneBeforeTheSecondChild() throws Exception {
    // Three children but only one separator, between F1 and F2. The fillers are excluded too, and
    // WIDTH 50 gives 50%.
    assertEquals("<span class=\"container\" style=\"width: 50%;\">F1<span class=\"separator\">-"
      + "</span>F2F3</span>", render("<container style=\"container\">"
      + "<parameter name=\"WIDTH\" value=\"50\"/><parameter name=\"SEPARATOR\""
      + " value=\"/literal/-\"/><parameter name=\"exclude-separator\" value=\"true\"/>"
      + "<parameter name=\"exclude-filler\" value=\"true\"/>" + String.format(FIELD, 1)
      + String.format(FIELD, 2) + String.format(FIELD, 3) + "</container>"));
  }

  @Test
  public void flowLayoutSplitsColumnWidthsBetweenLabelsAndValues() throws Exception {
    final String fields = "<field domain=\"SVR_STRING\" title=\"A\"><binding source=\"/literal/a\"/>"
      + "<parameter name=\"MANDATORY\" value=\"true\"/></field>";
    // NUM_COLS 3 gives three label/value column pairs of 9% and 23%, and the mandatory label is
    // wrapped in a mandatory span.
    assertTrue(render("<container style=\"flow-layout\"><parameter name=\"NUM_COLS\" value=\"3\"/>"
      + fields + "</container>").startsWith("<table class=\"align-left\"><col width=\"9%\">"
      + "<col width=\"23%\"><col width=\"9%\"><col width=\"23%\"><col width=\"9%\"><col width=\"23%\">"
      + "<tbody><tr><td class=\"align-left\"><span class=\"mandatory\">A</span></td><td>a</td>"));
    // A compact layout uses one 100% column and puts the label in its own div above the value.
    // LABEL_ALIGN RIGHT shows up as the label div's class.
    assertTrue(render("<container style=\"flow-layout\"><parameter name=\"COMPACT_LAYOUT\""
      + " value=\"true\"/><parameter name=\"LABEL_ALIGN\" value=\"RIGHT\"/>" + fields
      + "</container>").startsWith("<table class=\"align-left\"><col width=\"100%\"><tbody><tr>"
      + "<td><div class=\"align-right\"><span class=\"mandatory\">A</span></div><div>a</div>"));
  }

  @Test
  public void emptyAndBlankValuesShowTheNoValueMarker() throws Exception {
    // An unresolved binding and a value of one blank space both render only the no-value comment
    // and a non-breaking space.
    final String marker = "<!--o3nv-->\u00a0";
    assertEquals(marker, render("<field domain=\"SVR_STRING\"><binding"
      + " source=\"/scope/page/none\"/></field>"));
    assertEquals(marker, render("<field domain=\"SVR_STRING\"><binding"
      + " source=\"/literal/ \"/></field>"));
  }

  @Test
  public void multiLineDatesInArabicGetOneLeftToRightSpanPerLine() throws Exception {
    // In Arabic, each line of the multi-line date gets its own line div with a left-to-right span,
    // so the digits keep their order.
    assertEquals("<div class=\"text-field\"><div class=\"line\"><span dir=\"ltr\">01/02/2000</span>"
      + "</div><div class=\"line\"><span dir=\"ltr\">03/04/2001</span></div></div>",
      tester.render(new Locale("ar"), PageTester.model("<field domain=\"SVR_DATE\"><binding"
        + " source=\"/literal/01/02/2000&#10;03/04/2001\"/></field>")));
  }

  @Test
  public void serverInterfaceIsRefusedWithoutItsParametersOrOutsideTheDisplayPhase()
    throws Exception {
    // The final %s takes the class, phase and connector parameters that each case adds.
    final String si = "<component name=\"server-interface\" style=\"server-interface\">"
      + "<parameter name=\"norvora-util-duim::si-name\" value=\"x\"/>"
      + "<parameter name=\"norvora-util-duim::si-operation\" value=\"read\"/>%s</component>";
    final String cls = "<parameter name=\"norvora-util-duim::si-class\" value=\"PersonFacade\"/>";
    final String phase = "<parameter name=\"norvora-util-duim::si-phase\" value=\"%s\"/>";
    // A missing class is refused with -121810, as is an ACTION phase with the class present. With
    // both in place and the DISPLAY phase, the component renders as an empty string.
    assertRefused(-121810, () -> render(String.format(si, String.format(phase, "DISPLAY"))));
    assertRefused(-121810, () -> render(String.format(si, cls + String.format(phase, "ACTION"))));
    assertEquals("", render(String.format(si, cls + String.format(phase, "DISPLAY")
      + "<connector source=\"/literal/103\" target=\"/bopi/x/in/key$personID\"/>")));
  }

  @Test
  public void listOutputsAreReadWholeOrByRow() throws Exception {
    final ClientDataAccessor accessor = new ClientDataAccessor(null, null, Locale.US);
    // The list call runs only after its declaration and its input are set, in that order.
    accessor.execute(new DefaultPath("/bopi/declare/all/norvora.example/PersonFacade/list"));
    accessor.set(new DefaultPath("/bopi/all/in/key$status"), "ACT");
    accessor.execute(new DefaultPath("/bopi/call/all"));
    final Path column = new DefaultPath("/bopi/all/out/dtls$surname[]");
    // The [] column path reads the whole column. applyIndex(0, 2, true) gives the second row,
    // Walsh, and row 3 lies past the two rows and gives null.
    assertEquals(Arrays.asList("Byrne", "Walsh"), accessor.getList(column));
    assertEquals("Walsh", accessor.get(column.applyIndex(0, 2, true)));
    assertEquals(null, accessor.get(column.applyIndex(0, 3, true)));
    // Without [], the same field reads as the first row's value.
    assertEquals("Byrne", accessor.get("/bopi/all/out/dtls$surname"));
    assertEquals(2, accessor.count("/bopi/all/out/dtls[]"));
    // Setting an input on a name that was never declared is refused with -110020.
    assertRefused(-110020, () -> {
      accessor.set(new DefaultPath("/bopi/none/in/key$status"), "ACT");
      return null;
    });
  }
}
