/*
 * Renders the PersonTab tab page once for person 101 on its home page and checks the markup's
 * summary, menu bar, details, navigation, content and smart panels and refresh settings, by
 * substring or by order through assertInOrder. Other tests render variants: another page, inlined
 * menu items, a second configuration root, the organisation tree, and secure URL tokens under
 * several hashing settings. Tests that change system properties or the configuration root restore
 * them in finally blocks, so the shared page and the other tests see the normal setup.
 */
package norvora.util.client.render.component;

import static norvora.util.client.application.PageTester.assertInOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import norvora.util.client.application.PageTester;
import norvora.util.client.security.SecureURLsExemptParameters;
import norvora.util.client.security.SecureURLsSecurityDetails;
import norvora.util.client.tab.TabDataRoot;
import norvora.util.common.util.JavaScriptEscaper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example's tab page (PersonTab of HomeSection) and organisation tree, rendered through the
 * servlet's path with the real configuration.
 */
public class TabPageTest {

  private static String html;

  @BeforeClass
  public static void renderTabPage() throws Exception {
    html = tab("101", "Person_home");
  }

  /**
   * The request parameters are flat name/value pairs: the fixed tab id, window W1, the page id,
   * o3ctx and personID, followed by any pairs in more.
   */
  private static String tab(final String personID, final String pageID, final String... more)
    throws Exception {
    final String[] parameters = {"o3tabid", "PersonTab", "o3tabwid", "W1", "o3pageid", pageID,
      "o3ctx", "4096", "personID", personID};
    // Copying both arrays into one keeps the fixed pairs first; tab("101", "Person_list") passes
    // exactly ten strings.
    final String[] all = new String[parameters.length + more.length];
    System.arraycopy(parameters, 0, all, 0, parameters.length);
    System.arraycopy(more, 0, all, parameters.length, more.length);
    return new PageTester().render("Tab", all);
  }

  private static void assertContains(final String page, final String text) {
    // The message carries the whole page, so a failure shows the markup that lacked the text.
    assertTrue(text + " in " + page, page.contains(text));
  }


  /**
   * @return the markup as it shows in a menu template's script string.
   */
  private static String template(final String markup) {
    // The true flag matches the escaping used for the menu template's script string, so the
    // expected fragments can be written as plain markup.
    return JavaScriptEscaper.escapeText(markup, true);
  }

  private static int count(final String page, final String text) {
    // Pattern.quote makes the text literal, and the limit -1 keeps trailing empty strings: "aXbX"
    // split on X gives ["a","b",""], so 3 - 1 = 2, while the default limit would drop the last
    // piece and count 1.
    return page.split(java.util.regex.Pattern.quote(text), -1).length - 1;
  }

  @Test
  public void tabHoldsDetailsSplitterAndNavigationAndStartsTheTab() {
    // Order matters here: the summary pane and actions menu come before the details content, then
    // the splitter and navigation panel, and the tab is instantiated by the script that closes the
    // navigation panel's div.
    assertInOrder(html, "<div class=\"summaryPane\" style=\"height:140px\">",
      "<div class=\"context-menu-toggle-wrapper spm-component toggle-present\">"
        + "<span id=\"tab-actions-menu-wrapper_W1\">",
      "class=\"detailsTitleArrowButton\"", "<span class=\"hidden\">Show or hide the details</span>",
      "<div class=\"detailsContentPane\"", "style=\"height:100px;\"",
      "<div class=\"splitter-pane\" style=\"top:136px;\"> </div>",
      "<div class=\"nav-panel\" style=\"top:136px;\">",
      "<script type=\"text/javascript\">require([\"norvora/tab\"], function(){norvora.tab"
        + ".getTabController().instantiateTab([\"personID\"],\"W1\",true);});</script></div>");
    assertContains(html, "<script type=\"text/javascript\">require([\"norvora/contentPanel\"]);");
    assertContains(html, "norvora.util.Refresh.setupRefreshController('W1');");
  }

  @Test
  public void menuBarListsItsItemsInConfiguredOrder() {
    // The menu bar's items must appear in configured order in the template string: edit (a modal
    // link), list, a separator, then the Search popup with Persons and Cases; the trailing "';"
    // confirms that Cases ends the template.
    assertInOrder(html, "norvora.widgetTemplates[\"actionsButton",
      template("id=__03qu_overflowItem_W1_editPerson__03qu_ onClick=__03qu_norvora.util.TabActions"
        + "Menu.handleOnClickModal(&quot;Person_editPage.do?personID=101&amp;o3frame=modal&amp;"
        + "o3ctx=256&quot;, &quot;width=600,height=400&quot;);__03qu_ tabIndex=__03qu_0__03qu_>"
        + "Edit Person\u2026</div>"),
      template("handleOnClick(&quot;Person_listPage.do?personID=101&quot;, false);__03qu_ tabIndex="
        + "__03qu_0__03qu_>All Persons</div>"),
      template("<div data-dojo-type=__03qu_dijit/MenuSeparator__03qu_> </div>"),
      template("<div data-dojo-type=__03qu_dijit/PopupMenuItem__03qu_><span>Search</span>"),
      template(">Persons</div>"), template(">Cases</div></div></div></div>") + "';");
    assertContains(html, "data-dojo-type=\"norvora/widget/DeferredDropDownButton\"");
    // With no inlining property set, no menu item is shown inline.
    assertContains(html, "norvora.util.TabActionsMenu.maxNumToDisplayInline='0';");
  }

  @Test
  public void detailsPanelLoadsItsPageWithTheTabsParameters() {
    // The details frame's URL carries the tab's personID, and its page-id names the details page.
    assertContains(html, "data-content-url=\"en_US/Person_detailsPage.do?personID=101&amp;"
      + "o3ctx=36864\" frameborder=\"0\" height=\"99%\" page-id=\"Person_details\"");
    assertContains(html, "norvora.util.ContextPanel.setupLoadEventPublisher("
      + "\"/iframe-loaded/Person_details\", \"W1\",\"iframe-");
  }

  @Test
  public void navigationMarksTheSelectedGroupAndPage() {
    // The Person group pane is selected, and in its list the home entry has the selected class
    // while the edit entry does not.
    assertInOrder(html, "class=\"navigation-bar-tabs\"",
      "<div aria-label=\"Person\" class=\"navItem_W1_person\" data-dojo-type=\"norvora/layout/"
        + "EmptyContentPane\"", "selected=\"true\" title=\"Person\">",
      "<div aria-label=\"All Persons\" class=\"navItem_W1_list\"",
      "<li class=\"selected navItem_W1_home\" id=\"person-home\">",
      "page-ref=\"en_US/Person_homePage.do?o3ctx=4096&amp;personID=101\"",
      "<li class=\"navItem_W1_edit\" id=\"person-edit\">",
      "page-ref=\"en_US/Person_listPage.do?o3ctx=4096&amp;personID=101\"");
    // Only one element may carry selected="true"; the "All Persons" group must not.
    assertEquals(1, count(html, "selected=\"true\""));
    assertContains(html, "norvora.util.TabNavigation.setupTabList('W1', [\"PersonTab-uid");
  }

  @Test
  public void contentPanelFramesTheSelectedPage() {
    // The content panel frames the page named by o3pageid, with the tab's parameters in its URL.
    assertInOrder(html, "<div class=\"content-area-container\" region=\"center\">",
      "norvora.contentPanel.setupOnLoad(\"iframe-",
      "url=\"Person_homePage.do?o3ctx=4096&amp;personID=101\"",
      "data-content-url=\"en_US/Person_homePage.do?o3ctx=4096&amp;personID=101\"");
  }

  @Test
  public void smartPanelLoadsItsPageBesideTheNavigation() {
    // The smart panel is a trailing region inside the navigation wrapper, and it loads its own
    // page with personID.
    assertInOrder(html, "<div class=\"nav-area-wrapper\"",
      "<div aria-label=\"Related\" class=\"smart-panel\"", "region=\"trailing\"",
      "splitterAriaLabel=\"Related splitter\" style=\"width:280px;\" title=\"Related\">",
      "page-id=\"Person_smartPanel\"",
      "src=\"en_US/Person_smartPanelPage.do?personID=101&amp;o3ctx=266240\"");
    assertContains(html, "norvora.smartPanel.setupOnLoad('iframe-");
  }

  /**
   * @return the hash token of the details page's URL on the tab page of a session that has
   *         been through the application page.
   */
  private static String detailsToken(final String personID) throws Exception {
    // Clearing the security details first means each token is computed under the current
    // properties and not reused from an earlier call.
    SecureURLsSecurityDetails.getInstance().clear();
    final PageTester tester = new PageTester();
    // The Application page is rendered on the same tester before the Tab page; the token is then
    // read from the Tab page of that session.
    tester.render("Application");
    // The group captures the hex digits after o3hash in the details page's URL; unlike tab(), this
    // request sends no o3ctx.
    final Matcher token = Pattern.compile("Person_detailsPage\\.do\\?personID=\\d+&amp;"
      + "o3ctx=36864&amp;o3hash=([0-9a-f]+)\"").matcher(tester.render("Tab", "o3tabid",
        "PersonTab", "o3tabwid", "W1", "o3pageid", "Person_home", "personID", personID));
    // Fails when the page has no o3hash, as happens when secure URLs are off.
    assertTrue(token.find());
    return token.group(1);
  }

  @Test
  public void secureURLTokensFollowTheHashingSettingsAndLeaveOutExemptParameters()
    throws Exception {
    // Each step changes one setting and compares against an earlier token: another person changes
    // it, a new salt changes it, and SHA-512 gives 64 bytes, which is 128 hex characters.
    System.setProperty("secure.urls.enabled", "true");
    try {
      final String token = detailsToken("101");
      assertNotEquals(token, detailsToken("102"));
      System.setProperty("secure.urls.message.digest.salt", "other");
      assertNotEquals(token, detailsToken("101"));
      System.setProperty("secure.urls.message.digest.algorithm", "SHA-512");
      assertEquals(128, detailsToken("101").length());
      SecureURLsExemptParameters.getInstance().put("spm_PID", "personID");
      // Once personID is exempt, it is left out of the hash, so persons 101 and 102 get the same
      // token.
      assertEquals(detailsToken("101"), detailsToken("102"));
    } finally {
      // Clearing every property and both singletons keeps secure URLs off for tests that run
      // later.
      System.clearProperty("secure.urls.enabled");
      System.clearProperty("secure.urls.message.digest.salt");
      System.clearProperty("secure.urls.message.digest.algorithm");
      SecureURLsSecurityDetails.getInstance().clear();
      SecureURLsExemptParameters.getInstance().clear();
    }
  }

  @Test
  public void orgTreeHandsTheRequestParametersToItsWidget() throws Exception {
    final String tree = new PageTester().render("OrgTree", "personID", "101", "o3ctx", "4096");
    // The widget gets the request's personID as initial parameters; the closing quote right after
    // personID=101 shows that o3ctx is not among them.
    assertContains(tree, "<div configId=\"&quot;OrganisationTree&quot;\" data-dojo-type="
      + "\"norvora/widget/FramesetWidget\" initialParams=\"'|personID=101'\""
      + " rootLabel=\"Invisible\"");
    assertContains(tree, "require(['norvora/widget/FramesetWidget']);"
      + "jsScreenContext.setContext('ORG_TREE');");
  }

  @Test
  public void refreshSettingsKeepPagesInConfiguredOrder() {
    // The refresh config lists Person_edit before Person_home, which is the configured order and
    // not the rendered page's.
    assertContains(html, "norvora.util.Refresh.addConfig({tab:\"PersonTab\", config:["
      + "{page:\"Person_edit\", onload: {}, onsubmit: {navigation: true, details: true, "
      + "menubar: false, mainContent: true}}, {page:\"Person_home\", onload: {navigation: false, "
      + "details: true, menubar: true, mainContent: false}, onsubmit: {}}]});");
  }

  @Test
  public void selectingATopLevelPageSelectsItsTabOnly() throws Exception {
    // Person_list is a top-level page, so selecting it selects its navigation tab and no page
    // inside a group.
    final String list = tab("101", "Person_list");
    assertContains(list, "class=\"navItem_W1_list\" data-dojo-type=\"norvora/layout/"
      + "EmptyContentPane\" id=\"");
    // (?s) lets . cross line breaks, so the match spans the whole page; the selected id must end
    // in -list.
    assertTrue(list, list.matches("(?s).*id=\"PersonTab-uid[^\"]*-list\" selected=\"true\".*"));
    assertEquals(1, count(list, "selected=\"true\""));
    assertContains(list, "url=\"Person_listPage.do?o3ctx=4096&amp;personID=101\"");
  }

  @Test
  public void inlinedItemsBecomeButtonsAndTheMenuKeepsOneSeparator() throws Exception {
    // The property is cleared in finally right after rendering, so a failed render cannot leak it
    // into other tests.
    System.setProperty("tab.menu.items.inlined", "2");
    final String inlined;
    try {
      inlined = tab("101", "Person_home");
    } finally {
      System.clearProperty("tab.menu.items.inlined");
    }
    // With inlining, the actions-menu wrapper is hidden and the items appear as buttons with ids
    // inlinedItem_W1_*.
    assertInOrder(inlined, "<span class=\"bx--btn-hidden\" id=\"tab-actions-menu-wrapper_W1\">",
      "<button aria-label=\"Edit Person\u2026\" class=\"bx--btn bx--btn--sm bx--btn--ghost "
        + "bx--btn-tab-menu\" data-testid=\"menu.edit\" id=\"inlinedItem_W1_editPerson\"",
      "id=\"inlinedItem_W1_listPersons\"", "id=\"inlinedItem_W1_searchMenu\"",
      "class=\"norvora-titlebar-action-button-image\"");
    // The rendered menu template keeps exactly one separator.
    assertEquals(1, count(inlined, "dijit/MenuSeparator__03qu_"));
    assertContains(inlined, "norvora.util.TabActionsMenu.maxNumToDisplayInline='2';");
  }

  @Test
  public void tabWithoutDetailsNamesItselfAndSetsUpItsLoadedMenuOnce() throws Exception {
    // Switches to the test configuration that defines DynamicTab; the finally block re-registers
    // the main configuration so other tests render PersonTab normally.
    TabDataRoot.register(new File("src/test/resources/tabconfig"));
    final String page;
    try {
      page = new PageTester().render("Tab", "o3tabid", "DynamicTab", "o3tabwid", "W2",
        "o3pageid", "Case_home", "caseID", "7");
    } finally {
      TabDataRoot.register(new File("src/main/webapp/WEB-INF/config"));
    }
    // Without details, the summary shows a plain title, the toggle wrapper lacks toggle-present,
    // and the navigation panel is marked no-details-panel.
    assertInOrder(page, "<div class=\"summaryPane\"><div class=\"detailsPanel-bc\">",
      "<h1 class=\"detailsTitleText\"> Case tab</h1>",
      "<div class=\"context-menu-toggle-wrapper spm-component\">",
      "<div class=\"no-details-panel nav-panel\"><div class=\"content-area-container\""
        + " region=\"center\">");
    assertContains(page, "dijit.byId('W2').set(\"title\", \"Case\");");
    // The dynamic menu data for W2 must be set up exactly once.
    assertEquals(1, count(page, "norvora.util.TabActionsMenu.dynamicMenuBarData[\"W2\"] = "
      + "{menuBarId:'DynamicMenu'};"));
    assertContains(page, ".dynamicMenuItemIds=[\"related\"];");
    assertContains(page, ".dynamicMenuLoaders=[\"example.RelatedLoader\"];");
    // The page parameters are URL-encoded, so caseID=7 becomes caseID%3D7.
    assertContains(page, ".pageParameters=\"caseID%3D7\";");
    assertEquals(1, count(page, "norvora.util.TabActionsMenu.setupHandlers('W2');"));
    // This tab has no navigation tabs.
    assertFalse(page, page.contains("navigation-tab"));
  }
}
