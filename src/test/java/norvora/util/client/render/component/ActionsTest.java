package norvora.util.client.render.component;

import static norvora.util.client.application.PageTester.assertRefused;
import static norvora.util.client.application.PageTester.component;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import norvora.util.client.application.PageTester;
import norvora.util.client.model.Component;
import norvora.util.client.model.DefaultContainerBuilder;
import norvora.util.client.view.internal.PlugInConfiguration;
import norvora.util.common.JDEException;
import norvora.util.common.util.JavaScriptEscaper;
import org.junit.Test;

/**
 * Actions, menus, the page toolbar and the wizard, on the example's Actions and Wizard pages.
 */
public class ActionsTest {

  private final PageTester tester = new PageTester();

  private static final String RPU = "__o3rpu=ActionsPage.do%3Freference%3DA%2526B%2Bc";

  @Test
  public void actionSetShowsLinkSubmitAndButton() throws Exception {
    final String html = tester.render("Actions", "reference", "A&B c");
    assertTrue(html, html.contains("<div class=\"action-set left\"><a class=\"ac\" href=\""
      + "HomePage.do?__o3dpid=Dynamic_first&amp;reference=A%26B%20c&amp;" + RPU + "\">"
      + "Person&#39;s home page<img alt=\"Person&#39;s home page\" src=\"../themes/v6/images/"
      + "meeting-view/blank.png\" style=\"display:none\"></a><span class=\"filler\"><!--x-->"
      + "</span><input class=\"submit replace\" data-rawtestid=\"save\" id=\"__o3btn.save\""
      + " name=\"__o3btn.save\" title=\"Save\" type=\"submit\" value=\"Save\">"));
    assertTrue(html, html.contains("norvora.util.replaceSubmitButton('save')"));
    assertTrue(html, html.matches("(?s).*setupWidgetLoadMask\\('a.(btn-id-\\d+)'\\).*<a class=\"ac"
      + " initially-hidden-widget \\1\" href=\"WizardStartPage.do\\?" + RPU + "\"><span class="
      + "\"left-corner\"><span class=\"right-corner\"><span class=\"middle\"><img [^>]*>Start the"
      + " wizard</span></span></span></a></div>.*"));
  }

  @Test
  public void actionMenuSurfacesOneItemAndDropsDownTheRest() throws Exception {
    final String html = tester.render("Actions", "reference", "A&B c");
    assertTrue(html, html.matches("(?s).*<div class=\"bx--list-row-menu\"><button aria-label="
      + "\"Edit\" class=\"bx--btn bx--btn--sm bx--btn--ghost\" onclick=\"norvora.tab"
      + ".getTabController\\(\\).handleLinkClick\\('ActionsPage.do\\?reference=A%26B%20c&amp;"
      + RPU + "'\\)\" tabindex=\"0\" type=\"button\">Edit</button><div data-dojo"
      + "-type=\"norvora/widget/DeferredDropDownButton\" id=\"(actions-menu_o3id\\d+)\" title=\"More"
      + " actions\"><span></span></div></div>.*"));
    final String id = html.replaceAll("(?s).*id=\"(actions-menu_o3id\\d+)\".*", "$1");
    assertTrue(html, html.contains("norvora.widgetTemplates['" + id + "']='" + template("<div class="
      + "\"expand-list-control\" data-dojo-props=\"autoFocus:true\" data-dojo-type=\"dijit/Menu\">"
      + "<a class=\"ac\" data-dojo-props=\"label:&quot;View\u00a0home&quot;\" data-dojo-type=\""
      + "norvora/widget/MenuItem\" onclick=\"norvora.util.clickHandlerForListActionMenu('HomePage"
      + ".do?__o3dpid=Dynamic_second&amp;reference=A%26B%20c&amp;" + RPU + "', false)\"><img")));
    assertTrue(html, html.contains(template("View home</a><div data-dojo-type=\"dijit/Menu"
      + "Separator\"><!--seperator--></div><a class=\"submit replace\" data-dojo-type=\"norvora/"
      + "widget/MenuItem\" id=\"__o3btn.delete\" label=\"Delete\" name=\"__o3btn.delete\" onClick="
      + "\"norvora.util.clickButton('__o3btn.delete')\" title=\"Delete\" type=\"submit\"")));
  }

  @Test
  public void menuTemplateIsOneWholeScriptString() throws Exception {
    render(PageTester.model("<container style=\"action-menu\"><container style=\"action-"
      + "control\" title=\"Call&#10;back\\\"><parameter name=\"TYPE\" value=\"ACTION_MENU_"
      + "ACTION\"/><link target=\"/literal/HomePage.do\"/></container></container>")).call();
    final String html = tester.page();
    assertTrue(html, html.contains(template("<a class=\"ac\" data-dojo-props=\"label:&quot;Call\n"
      + "back\\&quot;\" data-dojo-type=\"norvora/widget/MenuItem\" onclick=\"norvora.util.click"
      + "HandlerForListActionMenu('HomePage.do?__o3rpu=TestPage.do', false)\">")));
  }

  @Test
  public void disabledMenuShowsDisabledButtonAndItems() throws Exception {
    final String html = tester.render("Actions");
    assertTrue(html, html.contains("<button aria-label=\"Approve\" class=\"bx--btn bx--btn--sm"
      + " bx--btn--ghost bx--btn--disabled\" data-testid=\"approve\" disabled=\"\" id=\"approve\""));
    assertTrue(html, html.contains(template("<span data-dojo-type=\"norvora/widget/MenuItem\""
      + " disabled=\"\"><img alt=\"Reject\" src=\"../themes/v6/images/meeting-view/blank.png\""
      + " style=\"display:none\"/>Reject</span></div>") + "';"));
    assertFalse(html, html.contains("data-testid=\"null"));
  }

  @Test
  public void pageToolbarShowsRefreshPrintAndHelp() throws Exception {
    final String html = tester.render("Actions");
    assertTrue(html, html.matches("(?s).*<div aria-label=\"Page actions\" class=\"page-toolbar\""
      + " id=\"o3id\\d+\" role=\"toolbar\"><a aria-label=\"Refresh\" class=\"refresh\" href=\"#\""
      + " id=\"(o3id\\d+)\" [^>]*title=\"Refresh\"><img alt=\"Refresh\" aria-hidden=\"true\" [^>]*"
      + "src=\"../themes/norvora/images/restart--20-enabled.svg\"></a><a aria-label=\"Print\""
      + " class=\"print\" href=\"#\" id=\"(o3id\\d+)\" .*</a><a accesskey=\"h\" aria-label=\"Help\""
      + " class=\"help\" href=\"en_US/OnlineHelpPage.do\\?pageID=Actions\" id=\"(o3id\\d+)\" onClick="
      + "\"norvora.util.openHelpPage\\(arguments\\[0\\],this\\);\" .*target=\"_blank\" title=\"Help\">"
      + "<img .*</a></div>.*"));
    assertTrue(html, html.contains("dojo.require(\"norvora.util.Refresh\");"));
    assertTrue(html, html.contains("norvora.util.Refresh.setupRefreshButton('refresh');"));
    assertEquals(html, 6, html.split("norvora.util.connect\\(dojo.byId").length - 1);
    assertTrue(html, html.contains("'onclick', dojo.partial(norvora.util.printPage,true)"));
  }

  @Test
  public void inPageNavShowsTheTabsAndTheirContainer() throws Exception {
    final String html = tester.render("Actions");
    final String tabs = "<div data-dojo-type=\"dijit/layout/ContentPane\" selected=\"true\" title="
      + "\"Actions\"><a class=\"ac in-page-current-link\" href=\"ActionsPage.do?__o3rpu=ActionsPage"
      + ".do\">Actions<img";
    assertTrue(html, html.contains("<ul class=\"in-page-navigation-tabs\"><li>" + tabs));
    assertTrue(html, html.contains("</li><li><div data-dojo-type=\"dijit/layout/ContentPane\""
      + " title=\"Wizard\"><a class=\"ac\" href=\"WizardStartPage.do?__o3rpu=ActionsPage.do\">"));
    assertTrue(html, html.matches("(?s).*<div class=\"in-page-nav-tabContainer [^\"]* tabStrip-"
      + "disabled\" data-dojo-type=\"norvora/layout/NorvoraTabContainer\" doLayout=\"false\" id=\""
      + "in-page-nav-tabContainero3id\\d+\" style=\"width:auto; display:block; visibility:hidden;\">"
      + "<div data-dojo-type=\"dijit/layout/ContentPane\">.</div>" + Pattern.quote(tabs)
      + ".*"));
  }

  @Test
  public void windowOptionsGoToTheRequest() throws Exception {
    final String html = tester.render("Actions");
    assertEquals("width=600,height=400", tester.requestAttributes().get("windowOptions"));
    assertTrue(html, html.contains("</div>width=600,height=400<div class=\"action-set left\">"));
  }

  @Test
  public void wizardMarksTheStepsAsTheUserMovesOn() throws Exception {
    assertEquals("first current|todo|todo|", steps(tester.render("WizardStart")));
    assertEquals("first last-visited|current|todo|", steps(tester.render("WizardDetails")));
    final String html = tester.render("WizardFinish");
    assertEquals("first visited|last-visited|current|", steps(html));
    assertTrue(html, html.contains("<li class=\"current\"><span class=\"num\">3</span><span class="
      + "\"txt\">Finish</span><div aria-live=\"polite\" class=\"hideAriaLiveElement\" id=\"hide"
      + "AriaLiveElement\"></div></li></ul><h2 id=\"wizard-progress-bar-page-desc\"><span class="
      + "\"title\">Finish</span><span class=\"desc\">Check and finish.</span></h2></div>"));
    assertTrue(html, html.contains("norvora.dialog._screenReaderAnnounceCurrentTabOnWizard();"));
    assertTrue(html, html.contains("norvora.dialog._stylingAddedToMandatoryIconHelp();"));
    assertTrue(html, html.contains("<a class=\"ac\" href=\"WizardDetailsPage.do?__o3rpu="
      + "WizardFinishPage.do\">Back<img"));
  }

  private static String steps(String html) {
    final Matcher step = Pattern.compile("<li class=\"([^\"]*)\">").matcher(html);
    final StringBuilder steps = new StringBuilder();
    while (step.find()) {
      steps.append(step.group(1)).append('|');
    }
    return steps.toString();
  }

  @Test
  public void screenContextTurnsLinksModalAndHidesParts() throws Exception {
    String html = tester.render("Actions", "o3ctx", "256", "__o3rpu", "HomePage.do?a=1&b=2");
    assertTrue(html, html.contains("JSON.parse('{\\u0022dataTestId\\u0022:\\u0022wizardButton"
      + "\\u0022,\\u0022href\\u0022:\\u0022WizardStartPage.do?__o3rpu=HomePage.do%3Fa%3D1%26b%3D2"
      + "\\u0026amp;o3ctx=256\\u0022}');norvora.util.addCarbonModalButton(jsonObj,'Start the"
      + " wizard');"));
    assertFalse(html, html.contains("Start the wizard</span>"));
    assertTrue(html, html.contains("<ul class=\"in-page-navigation-tabs\"><li><a class=\"ac"
      + " in-page-current-link\" href=\"ActionsPage.do?__o3rpu=HomePage.do%3Fa%3D1%26b%3D2&amp;"
      + "o3ctx=256\">"));
    assertFalse(html, html.contains("NorvoraTabContainer"));
    html = tester.render("Actions", "o3ctx", "2048");
    assertTrue(html, html.contains("onclick=\"refreshTreeFrame();\""));
    assertFalse(html, html.contains("norvora.util.Refresh.refreshPage"));
    assertFalse(html, html.contains("NorvoraTabContainer"));
    html = tester.render("Actions", "o3ctx", "262144");
    assertFalse(html, html.contains("role=\"toolbar\""));
  }

  @Test
  public void scriptLinksAndUnknownTypesAreRefused() throws Exception {
    try {
      tester.render("Actions", "reference", "JavaScript:alert(1)");
      fail("script link shown");
    } catch (JDEException e) {
      assertEquals(-117520, e.getCode());
    }
    assertRefused(-132000, render(control("FOO")));
  }

  @Test
  public void wizardRefusesMissingOrEmptyResources() throws Exception {
    assertRefused(-121806, render(component("wizard-progress-bar")));
    assertRefused(-121807, render(component("wizard-progress-bar",
      "property-resource-id", "NoSuchWizard")));
    assertRefused(-121808, render(component("wizard-progress-bar",
      "property-resource-id", "EmptyWizard")));
  }

  @Test
  public void renderersRefuseWrongShapes() throws Exception {
    final DefaultContainerBuilder twoControls = builder("action-control");
    twoControls.addComponent(control("ACTION"));
    twoControls.addComponent(control("ACTION"));
    assertRefused(-121810, () -> new ActionControlRenderer().acceptData(twoControls.getComponent()));
    assertRefused(-121810, () -> new ActionMenuLayoutRenderer().acceptData(
      twoControls.getComponent()));
    assertRefused(-132000, () -> new ActionMenuRenderer().acceptData(control("ACTION")));
    assertRefused(-121802, () -> new ActionSetRenderer().acceptData(control("ACTION")));
    assertRefused(-121802, () -> new InPageNavRenderer().acceptData(control("ACTION")));
    assertRefused(-121810, () -> new ActionControlRenderer().acceptData(
      component("action-control")));
    assertRefused(-132000, () -> new WindowOptionsRenderer().acceptData(
      component("window-options")));
    assertRefused(-121526, () -> new WindowOptionsRenderer().acceptConfiguration());
    assertEquals("", render(builder("action-menu-layout").getComponent()).call());
  }

  /**
   * @return the markup as it shows in a menu template's script string.
   */
  private static String template(String markup) {
    return JavaScriptEscaper.escapeText(markup, true);
  }

  private static DefaultContainerBuilder builder(String style) {
    final DefaultContainerBuilder builder = new DefaultContainerBuilder();
    builder.setStyle(PlugInConfiguration.getInstance().getStyle(style));
    return builder;
  }

  private static Component control(String type) {
    final DefaultContainerBuilder builder = builder("action-control");
    builder.setParameter("TYPE", type);
    return builder.getComponent();
  }

  /**
   * @return a call that renders the component through the servlet's path.
   */
  private Callable<String> render(final Component component) {
    return () -> tester.render(Locale.US, component);
  }

}
