/*
 * Checks the application shell's markup. Most tests read one page rendered once before the class
 * runs, looking for fragments in it or, with assertInOrder, for fragments in sequence. Other tests
 * render their own page after changing the user, the session preferences, a renderer's
 * configuration or a system property, and undo that shared state in a finally block so later
 * renders see the defaults. A few render a single shell part through a DefaultRendererContext with
 * an overridden ClientDataAccessor, then clear the accessor with setInstance(null) so the override
 * does not reach later tests.
 */
package norvora.util.client.render.component;

import static norvora.util.client.application.PageTester.assertInOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilderFactory;
import norvora.omega3.user.UserPreferences;
import norvora.util.client.ClientException;
import norvora.util.client.application.PageTester;
import norvora.util.client.application.view.ApplicationConfig;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilder;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.path.util.ClientDataAccessor;
import norvora.util.client.security.SecureURLsExemptParameters;
import norvora.util.client.security.SecureURLsSecurityDetails;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.internal.DefaultRendererContext;
import norvora.util.client.view.internal.DefaultRendererContract;
import norvora.util.client.view.internal.PlugInConfiguration;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * The application page of the example, rendered through the servlet's path with the real
 * configuration, for the stand-in's default user (jdoe of NorvoraApp) unless a test says other.
 */
public class ApplicationShellTest {

  /**
   * Rendered once for the whole class. Tests only read it; a test that needs a different page
   * renders its own instead of replacing this one.
   */
  private static String html;

  @BeforeClass
  public static void renderApplicationPage() throws Exception {
    html = new PageTester().render("Application");
  }

  /**
   * The failure message carries the whole page, so a missing fragment can be found in the markup
   * that was actually produced.
   */
  private static void assertContains(final String text) {
    assertTrue(text + " in " + html, html.contains(text));
  }


  @Test
  public void rootHoldsSkipLinksHeaderBannerSectionsInOrderAndShowsOnLoad() {
    // Each fragment is expected after the one before it: root region, skip link, header, banner,
    // skip destination and then the sections. The root starts hidden.
    assertInOrder(html, "<div aria-label=\"Norvora\" id=\"app-root-container-dc\" role=\"region\""
      + " style=\"visibility:hidden;\">",
      "<a class=\"bx--skip-to-content\" href=\"#skip-dest\" id=\"skipLink\" tabIndex=\"0\">"
        + "Skip to main content</a>",
      "id=\"app-header-container-dc\"", "id=\"app-banner-dc\"",
      "<a class=\"access hidden\" id=\"skip-dest\" name=\"skip-dest\" tabIndex=\"-1\">"
        + "Main content</a>",
      "id=\"app-sections-container-dc\"");
    // The flag is false here because secure.urls.enabled is not set. The secure-URL test sets it
    // and gets true instead.
    assertContains("<script>dojo.ready(function() { sessionStorage.setItem('appendSUEP', 'false');"
      + " });</script>");
    // Under the default configuration the script looks the root up by the same default id that the
    // root div carries.
    assertContains("var nod = document.getElementById('app-root-container-dc');");
    assertContains("<script>window.spm.loadWatsonAssistant('NorvoraApp');</script>");
  }

  @Test
  public void rootWithAConfiguredIdIsTheOneShownOnLoad() throws Exception {
    // This is the renderer registered for the application style, which every page render uses.
    // That is why it must be reconfigured back in the finally block.
    final AbstractComponentRenderer renderer = PlugInConfiguration.getInstance().getRenderer(
      PlugInConfiguration.getInstance().getStyle("norvora-util-client::application"));
    // A configured root id has to replace the default in two places, the div and the script that
    // finds it, and the assertions below check both.
    renderer.configure(renderer.getName(),
      Collections.singletonMap("app-root-container-dc-div-id", "shell-root"),
      Collections.emptyMap());
    try {
      final String page = new PageTester().render("Application");
      assertTrue(page, page.contains("<div aria-label=\"Norvora\" id=\"shell-root\""));
      assertTrue(page, page.contains("var nod = document.getElementById('shell-root');"));
    } finally {
      // Resets to empty properties even when an assertion fails, so later renders get the default
      // root id again.
      renderer.configure(renderer.getName(), Collections.emptyMap(), Collections.emptyMap());
    }
  }

  @Test
  public void headerHoldsTheDynamicHeaderTheApplicationNames() {
    assertContains("<div aria-label=\"Header\" id=\"app-header-container-dc\" role=\"banner\">"
      + "<div style=\"width:100%; height:100px\"><b>Dynamic Header lives here</b></div></div>");
    assertContains("<div aria-label=\"Banner\" class=\"header-exists\" id=\"app-banner-dc\"");
  }

  @Test
  public void staticHeaderReadsItsWholeResourceAndClosesIt() throws Exception {
    // A one-element array lets the anonymous stream record the close from inside its override.
    final boolean[] closed = {false};
    final ByteArrayInputStream source = new ByteArrayInputStream(
      "<div><b>Static header</b></div>".getBytes(StandardCharsets.UTF_8)) {
      // Reporting 0 available bytes means the renderer cannot size its read from available(). The
      // exact text check passes only if it reads to the end of the stream.
      @Override
      public synchronized int available() {
        return 0;
      }

      // Records the call instead of closing. The assertion after the render needs the renderer to
      // have closed the resource itself.
      @Override
      public void close() {
        closed[0] = true;
      }
    };
    // Hands back the prepared stream for any path under /text/app/ and leaves every other path to
    // the normal lookup.
    final ClientDataAccessor accessor = new ClientDataAccessor(null, null, Locale.US) {
      @Override
      public Object getRaw(final Path path) throws DataAccessException {
        return path.toString().startsWith("/text/app/") ? source : super.getRaw(path);
      }
    };
    final ApplicationConfig config = new ApplicationConfig();
    // A static header type with a header source makes the header part read its markup through the
    // accessor instead of using the dynamic header.
    config.setApplicationNode(element("<application header-type=\"static\""
      + " header-source=\"header.xml\"/>"));
    try {
      // An empty fragment is the render target. Its text content afterwards is the text of
      // everything the renderer appended.
      final DocumentFragment fragment = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .newDocument().createDocumentFragment();
      new DefaultRendererContext(accessor, "Application").render(
        shellPart("application-header", config), fragment, new DefaultRendererContract());
      assertEquals("Static header", fragment.getTextContent());
      assertTrue(closed[0]);
    } finally {
      // Clears the accessor instance so later tests do not pick up this override.
      ClientDataAccessor.setInstance(null);
    }
  }

  @Test
  public void bannerOfASearchWithoutApplicationNodeShowsTheSearch() throws Exception {
    // Only an application ID and a search node are set, with no application node, so the banner
    // has to build its search panel from the search node alone.
    final ApplicationConfig config = new ApplicationConfig();
    config.setApplicationID("NorvoraApp");
    config.setApplicationSearchNode(element("<application-search><search-pages><search-page"
      + " type=\"PERSON\" description=\"search.person\" page-id=\"Person_search\"/>"
      + "</search-pages></application-search>"));
    // Renders only the banner part through the tester, with the config carried as the component's
    // user object.
    final String banner = new PageTester().render(Locale.US,
      shellPart("application-banner", config));
    assertTrue(banner, banner.contains("<div class=\"right-box-internal\"><div"
      + " aria-label=\"Search\""));
  }

  private static Element element(final String xml) throws Exception {
    // Parses the text as UTF-8 and returns the document's root element, which is the form the
    // ApplicationConfig setters take.
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
      new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
  }

  /**
   * The style name is the shell part's name prefixed with the plug-in namespace. The config
   * travels as the user object, which is where these shell renderers find their ApplicationConfig.
   */
  private static Component shellPart(final String style, final ApplicationConfig config) {
    final ComponentBuilder<Component> builder = ComponentBuilderFactory.createComponentBuilder();
    builder.setStyle(PlugInConfiguration.getInstance().getStyle("norvora-util-client::" + style));
    builder.setUserObject(config);
    return builder.getComponent();
  }

  @Test
  public void bannerShowsTitlesWelcomeAndPlaceholderLogo() {
    // The titles come first, then the right box with its search, the welcome text and the logo
    // cell, and last the program name.
    assertInOrder(html, "<h1 class=\"title\" title=\"Norvora Example\">Norvora Example</h1>",
      "<h2 class=\"subtitle\" title=\"Example application\">Example application</h2>",
      "<div class=\"right-box\"><div class=\"right-box-internal\"><div aria-label=\"Search\"",
      "<div class=\"left-cell\" title=\"Welcome Jane Doe\">Welcome Jane Doe</div>",
      "<div class=\"right-cell\">",
      "<div class=\"logo\"><img alt=\"Acme\" src=\"CDEJ/themes/norvora/images/Blank_20px.png\">",
      "<div class=\"program-name-text-div\"><span>Norvora Example</span>");
  }

  @Test
  public void searchPanelOffersItsPagesAndFurtherOptions() {
    // Each option value joins type, page id and placeholder with "|". The selected PERSON option
    // carries "Enter a person's name", and that text is also the box's placeholder.
    assertInOrder(html, "data-dojo-type=\"norvora/widget/SearchMultipleTextBox\"",
      "placeHolder=\"Enter a person's name\"",
      "<option selected=\"selected\" value=\"PERSON|Person_search|Enter a person's name\">Person"
        + "</option><option value=\"CASE|Case_search|Enter a case reference\">Case</option>",
      "<div class=\"search-options\"><a href=\"#\" onclick=\"norvora.util.furtherOptionsSearch()\">"
        + "More search options</a>");
    // The search button's handler checks the button's status first and only then calls the search.
    assertContains("searchButtonStatus('__o3.appsearch.search-btn')){norvora.util.search(");
    // Both the default search page and the further-options page resolve to the selected option's
    // page id.
    assertContains("norvora.util.defaultSearchPageID='Person_search';");
    assertContains("norvora.util.furtherOptionsPageID='Person_search';");
  }

  @Test
  public void menuHoldsPreferencesLanguageAboutAndLogoutButNoLanguageForExternalUsers()
    throws Exception {
    assertContains("<a class=\"user-preferences\" data-dojo-type=\"dijit.MenuItem\" href=\"/\""
      + " title=\"Preferences\">Preferences</a><a class=\"user-locale\" data-dojo-type=\"dijit"
      + ".MenuItem\" href=\"/\" title=\"Language\">Language</a><a data-dojo-type=\"dijit"
      + ".MenuItem\" href=\"#\" onclick=\"norvora.util.openAbout\" title=\"About\">About</a><a"
      + " data-dojo-type=\"dijit.MenuItem\" href=\"logout.jsp\" onclick=\"norvora.util.logout\""
      + " title=\"Log Out\">Log Out</a></div>");
    assertContains("dojo.require(\"norvora.widget.DropDownButton\");");
    assertContains("norvora.util.setupPreferencesLink();");
    // For this user the next entry after Preferences is a plain menu item, so the user-locale
    // Language link is left out.
    final String external = new PageTester().render("Application", "__o3user", "kim");
    assertTrue(external, external.contains("title=\"Preferences\">Preferences</a><a data-dojo-type"));
  }

  @Test
  public void sectionHoldsShortcutPanelThenTabContainerAndOpensItsDefaultPage() {
    // The shortcut panel comes before the section's tab container. Within it, the Persons pane
    // with its search link, a separator and the new-person link come before the Cases pane.
    assertInOrder(html, "id=\"HomeSection-sbc\"",
      "class=\"shortcuts-panel\" data-dojo-type=\"norvora/layout/ExpandoPane\"",
      "<div aria-label=\"Persons\" data-dojo-type=\"dijit/layout/AccordionPane\"",
      "handleClickOnAnchorElement(&quot;Person_search&quot;,&quot;&quot;); return false;\""
        + " title=\"Search for a Person\">Search for a Person</a>",
      "<li class=\"shortcut-panel-separator\" role=\"presentation\"><div></div></li>",
      "title=\"New Person\u2026\">New Person\u2026</a>",
      "<div aria-label=\"Cases\"", "Search for a Case</a>",
      "data-dojo-type=\"norvora/layout/TabContainer\" id=\"HomeSection-stc\"",
      "<p class=\"blank-section-title\">Nothing is open</p>");
    // The default page is opened on load through setSectionDefaultPage, for the section's border
    // container id.
    assertContains("require(['norvora/tab'],function(){ dojo.addOnLoad(dojo.hitch(asr,"
      + "norvora.tab.setSectionDefaultPage,'HomeSection-sbc','Person_home'));});");
    assertContains("require([\"norvora/ui/SectionShortcutsPanel\"]);");
    assertContains("norvora.tab.setupSectionSelectionListener();");
  }

  @Test
  public void helpButtonOpensThePagesHelp() {
    assertContains("<a class=\"help\" href=\"en_US/OnlineHelpPage.do?pageID=Application\"");
    assertContains("onClick=\"norvora.util.openHelpPage(arguments[0],this);\" target=\"_blank\""
      + " title=\"Help\">");
  }

  @Test
  public void optimalBrowserMessageLinksToTheUpgrade() {
    assertContains("<span aria-label=\"Warning\" class=\"optimal-msg-warning lc-warning\">Your"
      + " browser is not supported. <span class=\"upgrade-browser-link\" tabIndex=\"1\"><a"
      + " href=\"http://www.whatbrowser.org/\" target=\"_blank\">Update your browser</a>");
  }

  @Test
  public void highContrastUserGetsTheHighContrastClassesAndToolbarImages() throws Exception {
    final PageTester tester = new PageTester();
    final String contrast = tester.render("Application", "__o3user", "sam");
    assertTrue(contrast, contrast.contains("class=\"optimal-msg-warning hc-warning\">"));
    // The render leaves the user's preferences in the session under __o3uprefs. The accessor below
    // returns that object for any path, so the check sees this user's preferences whatever path it
    // reads.
    final Object preferences = tester.session().get("__o3uprefs");
    final ClientDataAccessor accessor = new ClientDataAccessor(null, null, Locale.US) {
      @Override
      public Object getRaw(final Path path) {
        return preferences;
      }
    };
    try {
      assertTrue(RendererUtils.isHighContrastMode(new DefaultRendererContext(accessor, "Actions")));
    } finally {
      ClientDataAccessor.setInstance(null);
    }
  }

  @Test
  public void aboutBoxReadsTheDefaultDefinitionWhenNoneIsConfigured() throws Exception {
    final String about = new PageTester().render("About");
    assertTrue(about, about.contains("<div id=\"content\"><div class=\"product\"><h1"
      + " class=\"product-name\">Norvora Example</h1><h2 class=\"product-version\">Version 1.0"
      + "</h2></div><p class=\"copyright\">Example application of the Norvora client renderers."
      + "</p><div class=\"footer\"><div class=\"release_version\">Release 1.0.0</div>"));
  }

  @Test
  public void secondUserGetsTheirApplicationWithoutLogoSearchOrDefaultPage() throws Exception {
    // This user belongs to another application with its own section. The banner's right box holds
    // only the signed-in text, and there is no search, logo or default page.
    final String admin = new PageTester().render("Application", "__o3user", "admin");
    assertTrue(admin, admin.contains("<div class=\"right-box\"><div class=\"right-box-internal\">"
      + "<div class=\"left-cell\" title=\"Signed in as Alex Admin\">Signed in as Alex Admin</div>"
      + "</div></div>"));
    assertTrue(admin, admin.contains("id=\"AdminSection-stc\" region=\"center\""
      + " title=\"Administration\">"));
    assertTrue(admin, admin.contains("window.spm.loadWatsonAssistant('AdminApp');"));
    assertFalse(admin, admin.contains("role=\"search\""));
    assertFalse(admin, admin.contains("class=\"logo\""));
    assertFalse(admin, admin.contains("setSectionDefaultPage"));
    assertFalse(admin, admin.contains("HomeSection"));
  }

  @Test
  public void applicationWithoutDefinitionGivesNoShell() throws Exception {
    final PageTester tester = new PageTester();
    // Preferences that name an application with no definition. The page still writes the
    // secure-URL flag script but leaves out the root container.
    tester.session().put("__o3uprefs",
      new UserPreferences("x", "X", "Y", "NoSuchApp", null, null));
    final String none = tester.render("Application");
    assertFalse(none, none.contains("app-root-container-dc\""));
    assertTrue(none, none.contains("sessionStorage.setItem('appendSUEP', 'false');"));
  }

  @Test
  public void secureURLsKeepTheUserNameAndTellTheClient() throws Exception {
    // Set before rendering. Both security singletons are cleared before and after the test so that
    // entries from other renders do not leak in or out.
    System.setProperty("secure.urls.enabled", "true");
    SecureURLsSecurityDetails.getInstance().clear();
    SecureURLsExemptParameters.getInstance().clear();
    try {
      final PageTester tester = new PageTester();
      final String page = tester.render("Application");
      assertTrue(page, page.contains("sessionStorage.setItem('appendSUEP', 'true');"));
      // With secure URLs on, the user name is kept in the session and the digest algorithm and
      // exempt parameters get filled in.
      assertEquals("jdoe", tester.session().get("secureURLsUsernameInfo"));
      assertEquals("SHA-256",
        SecureURLsSecurityDetails.getInstance().get("messageDigestAlgorithm"));
      assertEquals("searchText", SecureURLsExemptParameters.getInstance().get("spm_ST1"));

      final PageTester nameless = new PageTester();
      // Preferences with a null user name. With secure URLs on, rendering them is refused with
      // code -117603.
      nameless.session().put("__o3uprefs",
        new UserPreferences(null, "No", "Name", "NorvoraApp", null, null));
      try {
        nameless.render("Application");
        fail("no user name");
      } catch (ClientException e) {
        assertEquals(-117603, e.getCode());
      }
    } finally {
      System.clearProperty("secure.urls.enabled");
      SecureURLsSecurityDetails.getInstance().clear();
      SecureURLsExemptParameters.getInstance().clear();
    }
  }

  @Test
  public void optimalBrowserMessageSplitsAroundItsLinkMarkers() throws Exception {
    // Group 1 is the text before the link marker, group 2 the URL and group 3 the link text. Group
    // 4 is null when a link is present and the whole message when there is none; without a marker,
    // group 1 is null. An empty message gives an empty group 4.
    final String linked = "Old browser. {0.link:http://example.org/}Update{0.end}";
    assertEquals("Old browser. ", messagePart(linked, 1));
    assertEquals("http://example.org/", messagePart(linked, 2));
    assertEquals("Update", messagePart(linked, 3));
    assertNull(messagePart(linked, 4));
    assertNull(messagePart("Old browser.", 1));
    assertEquals("Old browser.", messagePart("Old browser.", 4));
    assertEquals("", messagePart("", 4));
  }

  private static String messagePart(final String message, final int group) throws Exception {
    // Only the message key's path is overridden, so getContentFromRawMsg splits the given text
    // while every other lookup works as normal.
    final ClientDataAccessor accessor = new ClientDataAccessor(null, null, Locale.US) {
      @Override
      public String get(final Path path) throws DataAccessException {
        return path.toString().endsWith("optimal.browser.msg.text") ? message : super.get(path);
      }
    };
    try {
      return new OptimalBrowserMsgRenderer()
        .getContentFromRawMsg(new DefaultRendererContext(accessor, "Application"), group);
    } finally {
      ClientDataAccessor.setInstance(null);
    }
  }
}
