package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.application.view.ApplicationConfig;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.tab.XmlHelper;
import norvora.util.configuration.NorvoraConfiguration;
import norvora.util.configuration.NorvoraConfigurationUtil;
import norvora.util.dom.html2.HTMLUtils;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * This Renderer implements the application menu containing preferences,
 * language, about and logout items in the application banner area
 *
 *
 */
public class ApplicationMenuRenderer extends
  AbstractApplicationComponentRenderer
  implements AppDefinitionXMLTags {

  /** The configurable property used for right cell div */
  protected static final String RIGHTCELL_DIV_CLASS = "right-cell-div-class";

  /** The configurable property used for li div */
  protected static final String LI_CLASS = "li-class";

  /** The banner default open icon image path. */
  private static final String BANNER_OPEN_ICON_PATH =
    "themes/norvora/images/profile__open--20x40-enabled.svg";

  /** The banner default closed icon image path. */
  private static final String BANNER_CLOSED_ICON_PATH =
    "themes/norvora/images/profile__closed--20x40-enabled.svg";

  /** Div element string. */
  private static final String ELEM_DIV = "div";

  /** Img element string. */
  private static final String ELEM_IMG = "img";

  /** Span element string. */
  private static final String ELEM_SPAN = "span";

  /** Unordered list element string. */
  private static final String ELEM_UL = "ul";

  /** li element string. */
  private static final String ELEM_LI = "li";

  /** Anchor element string. */
  private static final String ELEM_ANCHOR = "a";

  /** The logout.jsp. */
  private static final String HREF_LOGOUT = "logout.jsp";

  /** The "/" string */
  private static final String HREF_LANGUAGE = "/";

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("squid:S1192")
  public void render(
    final Component component,
    final DocumentFragment parentElem,
    final RendererContext rCtx,
    final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {
    // The about anchor is created up front because it is always added whenever a menu is rendered.
    final Document ownerDoc = parentElem.getOwnerDocument();
    final Element rightCellDiv = ownerDoc.createElement(ELEM_DIV);
    final Element ul = ownerDoc.createElement(ELEM_UL);
    final Element anchorAbout = ownerDoc.createElement(ELEM_ANCHOR);
    boolean helpExists = false;
    String menuItemTitle = "";
    String menuItemNodeName = "";
    List<Element> menuItemList = null;
    Element li = null;
    Element menuItem = null;
    Element helpMenuItem = null;
    Element anchorLanguage = null;
    Element anchorLogout = null;
    Element anchorPreferences = null;
    String helpMenuItemTitle = null;

    final ApplicationConfig appConfig =
      (ApplicationConfig) component
        .getUserObject();
    final String applicationID = appConfig.getApplicationID();
    // Without an application menu node nothing is rendered, and the shared resource strings are
    // still looked up first.
    final Element applicationMenu = appConfig.getApplicationMenuNode();
    final String propertyFile = applicationID + ".properties";

    try {
      final String bannerMenuAltText =
        rCtx.getDataAccessor()
          .get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(
            new String[] {"bannermenu.alt.title" }));

      final String bannerMenuAboutText =
        rCtx.getDataAccessor()
          .get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(
            new String[] {"bannermenu.about.title" }));


      // Everything below builds the menu off-page and attaches it to the parent only at the end,
      // so a failure part way through leaves the parent unchanged.
      if (applicationMenu != null) {
        // create the banner drop down menu
        final Element aboutLi =
          this.createApplicationDropDownMenu(ownerDoc, rCtx, bannerMenuAltText);

        final String configurableProperty = this.getProperty(RIGHTCELL_DIV_CLASS);
        setConfigurableAttribute(rightCellDiv, "class", configurableProperty,
          "right-cell");

        // Only preferences, help and logout children are recognised; any other element name is
        // ignored. If a kind appears more than once, the last occurrence wins.
        menuItemList = XmlHelper.getAllChildElements(applicationMenu);

        /** Iterate over each of the menu item within the application menu */
        for (int i = 0; i < menuItemList.size(); i++) {
          menuItem = menuItemList.get(i);
          menuItemNodeName = (menuItem).getLocalName();
          menuItemTitle =
            getLocalizedText(rCtx, menuItem
              .getAttribute("title"), propertyFile);

          if (menuItemNodeName
            .equals("preferences")) {
            anchorPreferences = ownerDoc.createElement(ELEM_ANCHOR);

            // The href is only a placeholder; the link behaviour is wired up by the
            // setupPreferencesLink script.
            anchorPreferences.setAttribute("href", HREF_LANGUAGE);
            anchorPreferences.setAttribute("class", "user-preferences");

            rCtx.includeScriptsFor(new String[] {"norvora.util" });

            rCtx.includeScripts("text/javascript", new String[] {
                "norvora.util.setupPreferencesLink();" });

            // set the title attribute
            setAttribute(anchorPreferences, "title", menuItemTitle);
            // set the text of the dropdown menu item
            setTextContent(anchorPreferences, menuItemTitle);
            HTMLUtils.setWidgetProperties(anchorPreferences,
              "dijit.MenuItem", null);
          } else if (menuItemNodeName
            .equals("help")) {
            // The help item is only recorded here and is not added to the dropdown by this
            // renderer.
            helpExists = true;
            helpMenuItem = menuItem;
            helpMenuItemTitle = menuItemTitle;
          } else if (menuItemNodeName
            .equals("logout")) {
            anchorLogout = ownerDoc.createElement(ELEM_ANCHOR);
            anchorLogout.setAttribute("href", HREF_LOGOUT);
            anchorLogout.setAttribute("onclick", "norvora.util.logout");

            // set the title attribute
            setAttribute(anchorLogout, "title", menuItemTitle);
            // set the text of the dropdown menu item
            setTextContent(anchorLogout, menuItemTitle);
            HTMLUtils.setWidgetProperties(anchorLogout,
              "dijit.MenuItem", null);
          }
        }

        // Boolean flag to decide if the locale toggle link should be displayed.
        // This will be disabled for external application and when not enabled
        // in norvora properties.
        boolean localeToggleEnabled = false;

        final NorvoraConfiguration norvoraConfig =
          NorvoraConfigurationUtil.getConfiguration();
        final String localeToggleEnabledPropName =
          "norvora.environment.app.menu.locale.toggle.enabled";

        // Get and check configured value for locale toggle from property
        // variable.
        if (norvoraConfig != null) {
          // The locale toggle stays off when no configuration is available.
          localeToggleEnabled =
            norvoraConfig
              .getBoolean(localeToggleEnabledPropName);
        }

        // Check if application is internal
        final boolean isApplicationInternal = isApplicationInternal(rCtx);

        // The language link is offered only when the toggle is enabled and the user is internal.
        if (localeToggleEnabled && isApplicationInternal) {
          final String bannerMenuLanguageText =
            rCtx.getDataAccessor()
              .get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(
                new String[] {"bannermenu.language.title" }));

          anchorLanguage = ownerDoc.createElement(ELEM_ANCHOR);

          anchorLanguage.setAttribute("href", HREF_LANGUAGE);
          anchorLanguage.setAttribute("class", "user-locale");

          rCtx.includeScriptsFor(new String[] {"norvora.util" });

          rCtx.includeScripts("text/javascript", new String[] {
            "norvora.util.setupLocaleLink();" });

          // Set the title attribute
          setAttribute(anchorLanguage, "title",
            bannerMenuLanguageText);

          // Set the text of the dropdown menu item
          setTextContent(anchorLanguage, bannerMenuLanguageText);
          HTMLUtils.setWidgetProperties(anchorLanguage, "dijit.MenuItem",
            null);
        }

        anchorAbout.setAttribute("href", "#");
        anchorAbout.setAttribute("onclick", "norvora.util.openAbout");

        setAttribute(anchorAbout, "title", bannerMenuAboutText);
        setTextContent(anchorAbout, bannerMenuAboutText);
        HTMLUtils.setWidgetProperties(anchorAbout, "dijit.MenuItem",
          null);

        if (anchorPreferences != null) {
          // The drop-down builder makes the menu div the last child of the last child of the li,
          // so items are appended there. The resulting order is preferences, language, about,
          // logout.
          aboutLi.getLastChild().getLastChild().appendChild(anchorPreferences);
        }
        if (localeToggleEnabled && isApplicationInternal) {
          aboutLi.getLastChild().getLastChild().appendChild(anchorLanguage);
        }

        aboutLi.getLastChild().getLastChild().appendChild(anchorAbout);

        if (anchorLogout != null) {
          aboutLi.getLastChild().getLastChild().appendChild(anchorLogout);
        }

        ul.appendChild(aboutLi);

        rightCellDiv.appendChild(ul);

        parentElem.appendChild(rightCellDiv);
      }
    } catch (final Exception  ex) {
      // CHECKSTYLE:OFF
      throw new ClientException(-121810,
        this.getClass().getName(), ex);
    }
    // CHECKSTYLE:ON
  }

  /**
   * Creates an <li> with a drop down menu for the application banner.
   *
   * @param ownerDocument
   * The document factory.
   * @param context
   * The context
   * @param bannerMenuAltText
   * The alt text.
   * @return the dropdown menu within an <li> element
   * @throws Exception if unable to create nodes
   */
  private Element createApplicationDropDownMenu(
    final Document ownerDocument,
    final RendererContext context,
    final String bannerMenuAltText)
      throws Exception {
    final Element li = ownerDocument.createElement(ELEM_LI);
    final Element divMenu = ownerDocument.createElement(ELEM_DIV);
    final Element divParent =
      ownerDocument.createElement(ELEM_DIV);
    // The drop-down widget script must be included for the widget markup to take effect on the
    // client.
    HTMLUtils.setWidgetProperties(divParent, "norvora/widget/DropDownButton", null);
    context.includeScriptsFor(new String[] {"norvora.widget.DropDownButton" });
    divParent.setAttribute("class", "banner-help-button");

    final Element span = ownerDocument.createElement(ELEM_SPAN);

    final Element openImg =
      ownerDocument.createElement(ELEM_IMG);
    // The open and closed icons are both present; the CSS classes decide which is visible.
    setSrcOnImgElement(openImg, BANNER_OPEN_ICON_PATH);
    openImg.setAttribute("alt", bannerMenuAltText);
    openImg.setAttribute("title", bannerMenuAltText);
    openImg.setAttribute("class", "help-icon help-icon-open");

    final Element closedImg =
      ownerDocument.createElement(ELEM_IMG);
    setSrcOnImgElement(closedImg, BANNER_CLOSED_ICON_PATH);
    closedImg.setAttribute("alt", bannerMenuAltText);
    closedImg.setAttribute("title", bannerMenuAltText);
    closedImg.setAttribute("class", "help-icon help-icon-closed");

    divMenu.setAttribute("class", "banner-help-menu");
    divMenu.setAttribute("title", "banner menu");
    HTMLUtils.setWidgetProperties(divMenu, "dijit/Menu", null);
    divMenu.setAttribute("data-dojo-props",
      "autoFocus:true");

    span.appendChild(openImg);
    span.appendChild(closedImg);
    divParent.appendChild(span);
    // The menu div must stay the last child of divParent, because render appends the menu items
    // through that position.
    divParent.appendChild(divMenu);
    li.appendChild(divParent);
    return li;
  }

  /**
   * This method determines whether the started application is internal.
   *
   * @param context Renderer context
   * @return true if internal false if external
   * @throws DataAccessException if unable to fetch locale data
   * @throws ClientException if unable to access the locale data
   *
   */
  private boolean isApplicationInternal(final RendererContext context)
    throws ClientException, DataAccessException {

    boolean isApplicationInternal = true;

    // The user type is read from the multi-locale data.
    final Object userType = context.getDataAccessor().getRaw(
      ClientPaths.MULTI_LOCALE_PATH.extendPath(new String[] {"/userType" }));

    // default to internal application if not set
    if (null != userType && !userType.equals("INTERNAL")) {
      isApplicationInternal = false;
    }
    return isApplicationInternal;
  }
}
