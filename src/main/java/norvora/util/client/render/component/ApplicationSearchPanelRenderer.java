package norvora.util.client.render.component;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.application.view.ApplicationConfig;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.tab.XmlHelper;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;

import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class ApplicationSearchPanelRenderer extends
  AbstractApplicationComponentRenderer implements AppDefinitionXMLTags {

  public static final String SEARCH_TEXT_CONTROL_IDENTIFIER =
    "__o3.appsearch.searchText";

  public static final String SEARCH_TYPE_CONTROL_IDENTIFIER =
    "__o3.appsearch.searchType";

  public static final String BUTTON_CONTROL_IDENTIFIER =
    "__o3.appsearch.search-btn";

  public static final String SEARCH_LINK_IDENTIFIER = "global.search.button";

  public static final String SEARCH_TEXT_LABEL = "application.search.text.label";

  public static final String SEARCH_TYPE_LABEL = "application.search.type.label";

  private static final String APPLICATION_SEARCH_MAIN_CSS_CLASS =
    "application-search ";

  private static final String SMART_NAVIGATOR_CSS_CLASS = "quick-search ";

  private static final String HAS_SMART_NAVIGATOR_CSS_CLASS =
    "has-quick-search ";

  /**
   * Renders the application search panel component.
   */
  public void render(final Component component,
    final DocumentFragment fragment, final RendererContext context,
    final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // Get the current application of the user for finding the corresponding
    // properties file.
    final ApplicationConfig appConfig =
      (ApplicationConfig) component.getUserObject();
    final String applicationID = appConfig.getApplicationID();
    // Localized text for this panel is looked up in a properties file named after the application,
    // for example "MyApp.properties".
    final String propertyFile = applicationID + ".properties";

    final Element applicationSearchConfig = appConfig.getApplicationSearchNode();
    // With no search node in the application configuration, nothing is rendered and the fragment
    // is left unchanged.
    if (applicationSearchConfig != null) {
      renderApplicationSearch(fragment, context, applicationSearchConfig,
        propertyFile);
    }
  }

  /**
   * This method constructs the HTML components for the Application Search Panel
   * component.
   *
   * @param fragment
   * @param context
   * @param applicationSearchConfig
   * @param propertyFile
   * @throws DataAccessException
   * @throws DOMException
   */
  private void renderApplicationSearch(final DocumentFragment fragment,
    final RendererContext context, final Element applicationSearchConfig,
    final String propertyFile)
    throws DOMException, DataAccessException {

    // Built up here and added to the fragment last, after the further-options link, so the
    // children stay in this order: controls, then link.
    final Element applicationSearchDiv =
      fragment.getOwnerDocument().createElement("div");

    applicationSearchDiv.setAttribute("role", "search");

    applicationSearchDiv.setAttribute("aria-label", context.getDataAccessor()
      .get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath("landmark.search")));

    final Element searchNodeDiv =
      fragment.getOwnerDocument().createElement("div");

    final boolean searchPagesPresent =
      isSearchPagesPresent(applicationSearchConfig);

    final boolean isSmartNavigatorActive =
      isSmartNavigatorActive(context, applicationSearchConfig, propertyFile);

    // Both a search-page list and an active smart-navigator need the multi-mode text box, which
    // reads the selected search type. Only when neither applies is the plain single-mode text box
    // used.
    final boolean renderMultipleTextBox =
      searchPagesPresent || isSmartNavigatorActive;

    // Add smart-navigator class if smart-navigator is active instead of search
    // options.
    final StringBuilder applicationSearchMainCssClass =
      new StringBuilder(APPLICATION_SEARCH_MAIN_CSS_CLASS);

    if (isSmartNavigatorActive) {
      applicationSearchMainCssClass.append(SMART_NAVIGATOR_CSS_CLASS);
    }

    // Add a class to the main container whenever a smart-navigator is
    // configured.
    if (isSmartNavigatorPresent(context, applicationSearchConfig,
      propertyFile)) {
      applicationSearchMainCssClass.append(HAS_SMART_NAVIGATOR_CSS_CLASS);
    }

    applicationSearchDiv.setAttribute("class",
      applicationSearchMainCssClass.toString());

    if (renderMultipleTextBox) {
      searchNodeDiv.setAttribute("class", "search-input-controls codetable");
    } else {
      searchNodeDiv.setAttribute("class",
        "search-input-controls no-dropdown-controls");
    }

    // If the application was configured with a valid default search page
    // then include necessary JavaScript to handle the search page.
    includeScriptForDefaultPage(context, applicationSearchConfig, propertyFile);

    final boolean isBidi = BidiUtils.isBidi();

    final Element applicationSearchLabel =
      fragment.getOwnerDocument().createElement("label");
    applicationSearchLabel.setAttribute("for",
      SEARCH_TEXT_CONTROL_IDENTIFIER);
    applicationSearchLabel.setAttribute("class", "hidden");
    final String caption = context.getDataAccessor()
      .get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(SEARCH_TEXT_LABEL));
    HTMLUtils.appendTextNode(applicationSearchLabel, caption);
    if (isBidi) {
      applicationSearchLabel.setAttribute("dir",
        BidiUtils.getResolvedBaseTextDirection(caption));
    }
    // The label is inserted at the front and then appended again; a DOM node has one parent, so
    // the append moves it and the label ends up after any earlier children, not first.
    searchNodeDiv.insertBefore(applicationSearchLabel,
      searchNodeDiv.getFirstChild());
    searchNodeDiv.appendChild(applicationSearchLabel);

    final Element inputDiv =
      fragment.getOwnerDocument().createElement("div");
    if (renderMultipleTextBox) {
      inputDiv.setAttribute("data-dojo-type",
        "norvora/widget/SearchMultipleTextBox");
    } else {
      inputDiv.setAttribute("data-dojo-type", "norvora/widget/SearchTextBox");
    }
    inputDiv.setAttribute("type", "text");
    inputDiv.setAttribute("placeHolder", getInitialTextForInputControl(
      context, applicationSearchConfig, propertyFile));
    // The id must match the label's "for" attribute and the identifiers passed to the client-side
    // search functions.
    inputDiv.setAttribute("id", SEARCH_TEXT_CONTROL_IDENTIFIER);
    inputDiv.setAttribute("name", SEARCH_TEXT_CONTROL_IDENTIFIER);
    inputDiv.setAttribute("class", "text");
    inputDiv.setAttribute("size", "25");

    if (isBidi) {
      inputDiv.setAttribute("data-dojo-props",
        "textDir:'" + BidiUtils.getBaseTextDirectionStr() + "'");
    }
    inputDiv.setAttribute("onKeyUp",
      "norvora.util.updateSearchBtnState('"
        + SEARCH_TEXT_CONTROL_IDENTIFIER + "', '"
        + BUTTON_CONTROL_IDENTIFIER + "');");
    inputDiv.setAttribute(
      "onKeyPress",
      "if(norvora.util.enterKeyPress(event))if(norvora.util.searchButtonStatus('"
        + BUTTON_CONTROL_IDENTIFIER + "')){norvora.util.search('"
        + SEARCH_TEXT_CONTROL_IDENTIFIER + "', '"
        + SEARCH_TYPE_CONTROL_IDENTIFIER + "');}");

    if (renderMultipleTextBox) {
      HTMLUtils.setWidgetProperties(inputDiv,
        "norvora/widget/SearchMultipleTextBox", null);
    } else {
      HTMLUtils.setWidgetProperties(inputDiv, "norvora/widget/SearchTextBox",
        null);
    }

    // The comment child keeps the element from being written as an empty self-closing tag.
    HTMLUtils.appendComment(inputDiv, "c");

    searchNodeDiv.appendChild(inputDiv);

    // The dropdown is built only from search pages; a smart-navigator on its own gives the
    // multi-mode text box but no select.
    if (searchPagesPresent) {
      populateSearchPagesOptions(fragment, searchNodeDiv,
        SEARCH_TYPE_CONTROL_IDENTIFIER, SEARCH_TEXT_CONTROL_IDENTIFIER,
        context, applicationSearchConfig, propertyFile);
    }

    final Element searchLink =
      fragment.getOwnerDocument().createElement("a");
    // The search button starts disabled. A further class is added for styling
    // when no dropdown is rendered.
    if (renderMultipleTextBox) {
      searchLink.setAttribute("class",
        "application-search-anchor dijitDisabled");
    } else {
      searchLink.setAttribute("class",
        "application-search-anchor dijitDisabled no-dropdown-anchor");
    }
    searchLink.setAttribute("href", "#");
    searchLink.setAttribute("id", BUTTON_CONTROL_IDENTIFIER);
    searchLink.setAttribute(
      "onclick",
      "if(!dojo.hasClass(this, 'dijitDisabled')){norvora.util.search('"
        + SEARCH_TEXT_CONTROL_IDENTIFIER + "', '"
        + SEARCH_TYPE_CONTROL_IDENTIFIER + "');}");

    final String searchString = context.getDataAccessor()
      .get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(SEARCH_LINK_IDENTIFIER));

    final Element searchLinkImage =
      fragment.getOwnerDocument().createElement("img");
    searchLinkImage.setAttribute("src",
      "CDEJ/themes/norvora/images/search--20-on-dark.svg");
    searchLinkImage.setAttribute("alt", searchString);

    searchLink.appendChild(searchLinkImage);

    final String searchAccessibilityString =
      context.getDataAccessor().get(
        ClientPaths.CDEJ_RESOURCES_PATH.extendPath(SEARCH_TEXT_LABEL));

    final Element spanLink =
      fragment.getOwnerDocument().createElement("span");
    spanLink.setAttribute("class", "hidden");
    HTMLUtils.appendTextNode(spanLink, searchAccessibilityString);
    searchLink.appendChild(spanLink);

    // Same reason as the input: a comment child keeps the anchor from being serialised as empty.
    HTMLUtils.appendComment(searchLink, "c");

    final Element searchLinkDiv =
      fragment.getOwnerDocument().createElement("DIV");
    setAttribute(searchLinkDiv, "class", "application-search-anchor-div");

    searchLinkDiv.appendChild(searchLink);

    searchNodeDiv.appendChild(searchLinkDiv);
    applicationSearchDiv.appendChild(searchNodeDiv);

    // This will add the "further options" link to the application search panel
    addFurtherSearchOptionsLink(fragment, applicationSearchDiv,
      searchPagesPresent, context, applicationSearchConfig, propertyFile);

    fragment.appendChild(applicationSearchDiv);
  }

  /**
   * Includes a script setting the default search page ID, if one is
   * configured.
   *
   * @param context
   * @param applicationSearchConfig
   * @param propertyFile
   */
  private void includeScriptForDefaultPage(final RendererContext context,
    final Element applicationSearchConfig, final String propertyFile) {
    final String defaultSearchPage =
      getLocalizedText(context,
        applicationSearchConfig.getAttribute("default-search-page"),
        propertyFile);

    // A missing or empty default page emits no script, leaving norvora.util.defaultSearchPageID
    // unchanged.
    if (defaultSearchPage != null && defaultSearchPage.length() != 0) {
      context.includeScripts("text/javascript",
        "norvora.util.defaultSearchPageID='"
          + JavaScriptEscaper.escapeText(defaultSearchPage,
            true) + "';");
    }
  }

  /**
   * Returns true if search pages are present in the configuration file.
   *
   * @param applicationSearchConfig The XML node containing the configuration.
   *
   * @return True if search pages are configured, false otherwise.
   *
   */
  private boolean isSearchPagesPresent(final Element applicationSearchConfig) {
    final List<Element> searchPagesElement =
      XmlHelper.getChildElements(applicationSearchConfig,
        "search-pages");

    // A null or empty child list both count as absent.
    if (searchPagesElement != null && searchPagesElement.size() != 0) {
      return true;
    }

    return false;
  }

  /**
   * Checks if smart-navigator is present and no search page is configured as
   * the default search option.
   *
   * @param context               Renderer context.
   * @param applicationSearchConfig XML element corresponding to the configuration.
   * @param propertyFile          Property file for the application.
   *
   * @return True if smart-navigator is present and no default search page
   *          exists.
   */
  private boolean isSmartNavigatorActive(final RendererContext context,
    final Element applicationSearchConfig, final String propertyFile) {
    // A default search page takes priority over the smart-navigator: the navigator counts as
    // active only when no search page is marked default="true".
    final Boolean hasSearchPageAsDefaultSearchOption =
      getInitialTextFromDefaultSearchPage(context, applicationSearchConfig,
        propertyFile) != null;

    if (isSmartNavigatorPresent(context, applicationSearchConfig, propertyFile)
      && !hasSearchPageAsDefaultSearchOption) {
      return true;
    }

    return false;
  }

  /**
   * Checks if a smart-navigator option is available.
   *
   * @param context
   * @param applicationSearchConfig
   * @param propertyFile
   *
   * @return True if a smart-navigator element from the configuration file
   *          exists.
   */
  private boolean isSmartNavigatorPresent(final RendererContext context,
    final Element applicationSearchConfig, final String propertyFile) {
    final List<Element> smartNavigatorElements =
      XmlHelper.getChildElements(applicationSearchConfig, "smart-navigator");

    if (smartNavigatorElements != null && smartNavigatorElements.size() != 0) {
      return true;
    }

    return false;
  }

  /**
   * This method is populating the dropdown options for search pages.
   *
   * @param typeWidgetID
   * @param textWidgetID
   * @param context
   * @param applicationSearchConfig
   * @param propertyFile
   *
   * @throws DataAccessException
   * @throws DOMException
   */
  private void populateSearchPagesOptions(final DocumentFragment fragment,
    final Element searchNodeDiv, final String typeWidgetID,
    final String textWidgetID, final RendererContext context,
    final Element applicationSearchConfig, final String propertyFile)
    throws DOMException, DataAccessException {

    // This will get the search-pages element of application search panel XML.
    final List<Element> searchPagesElement =
      XmlHelper.getChildElements(applicationSearchConfig,
        "search-pages");

    // This will check whether smart-navigator exists in application search
    // panel XML file.
    final List<Element> smartNavigatorElements =
      XmlHelper.getChildElements(applicationSearchConfig,
        "smart-navigator");

    // This will check whether search-page exists in application search panel XML.
    // If not found, dropdown will not be populated.
    if (searchPagesElement != null && searchPagesElement.size() != 0) {

      final Element select =
        fragment.getOwnerDocument().createElement("select");
      select.setAttribute("name", typeWidgetID);
      select.setAttribute("id", typeWidgetID);
      select.setAttribute("onChange",
        "norvora.util."
          + "updateDefaultSearchText('" + typeWidgetID + "', '"
          + textWidgetID + "');");
      // Mobile browsers get a plain native select rather than the AppBannerFilteringSelect widget.
      if (!RendererUtils.isMobileBrowser(context)) {
        HTMLUtils.setWidgetProperties(select,
          "norvora.widget.AppBannerFilteringSelect", null);
      }
      // An empty invalidMessage stops the filtering widget from showing its own validation text.
      select.setAttribute("invalidMessage", "");
      if (BidiUtils.isBidi()) {
        select.setAttribute("data-dojo-props", "textDir:'"
          + BidiUtils.getBaseTextDirectionStr() + "'");
      }

      // Only the first "search-pages" element is used; its "search-page" children become the
      // options in document order.
      final Element searchPageElement = searchPagesElement.get(0);
      final List<Element> searchPageElements =
        XmlHelper.getChildElements(searchPageElement, "search-page");

      // If smart-navigator element exists in application search panel XML file,
      // obtain the smart-navigator element.
      if (smartNavigatorElements != null && smartNavigatorElements.size() != 0) {
        final Element smartNavigatorElement = smartNavigatorElements.get(0);
        // The smart-navigator option is added before any search page, so it is always the first
        // entry in the dropdown. Its type and page ID are both the fixed string "smart-navigator".
        addOption(select, smartNavigatorElement, context, propertyFile, true);
      }

      final int numberOfSearchPageElements = searchPageElements.size();

      for (int i = 0; i < numberOfSearchPageElements; i++) {

        final Element currentSearchPageElement = searchPageElements.get(i);
        addOption(select, currentSearchPageElement, context, propertyFile,
          false);
      }

      final Element applicationSearchTypeLabel =
        fragment.getOwnerDocument().createElement("label");
      applicationSearchTypeLabel.setAttribute("for",
        SEARCH_TYPE_CONTROL_IDENTIFIER);
      applicationSearchTypeLabel.setAttribute("class", "hidden");
      HTMLUtils.appendTextNode(applicationSearchTypeLabel,
        context.getDataAccessor().get(
          ClientPaths.CDEJ_RESOURCES_PATH.extendPath(SEARCH_TYPE_LABEL)));

      // As with the text label, the insert-then-append leaves this label at the end of
      // searchNodeDiv, ahead of the select appended next.
      searchNodeDiv.insertBefore(applicationSearchTypeLabel,
        searchNodeDiv.getFirstChild());
      searchNodeDiv.appendChild(applicationSearchTypeLabel);

      searchNodeDiv.appendChild(select);

    }
  }

  /**
   * This method is populating the search options from the application search
   * panel configuration to the drop down.
   * 
   * @param select
   * @param currentSearchPageElement
   * @param context
   * @param propertyFile
   * @param smartNavigator
   * @return select
   */
  private Element addOption(final Element select,
    final Element currentSearchPageElement, final RendererContext context,
    final String propertyFile, final boolean smartNavigator) {

    // Builds one dropdown entry and appends it to the select. For a smart-navigator entry the type
    // and page ID are fixed strings, while the description, default flag and initial text still
    // come from the element.
    final Element option =
      select.getOwnerDocument().createElement("option");
    String type = null;

    // If this instance is getting passed from populateSearchPagesOptions()
    // for smart-navigator, assign smart-navigator.
    if (smartNavigator) {
      type = "smart-navigator";
    } else {
      type = currentSearchPageElement.getAttribute("type");
    }

    final String description =
      this.getLocalizedText(context,
        currentSearchPageElement.getAttribute("description"),
        propertyFile);
    final String defaultValue =
      currentSearchPageElement.getAttribute("default");
    String pageID = null;

    // If this instance is getting passed from populateSearchPagesOptions()
    // for smart-navigator, add smart-navigator.
    if (smartNavigator) {
      pageID = "smart-navigator";
    } else {
      pageID =
        currentSearchPageElement.getAttribute("page-id");
    }

    final String initialText =
      getLocalizedText(context,
        currentSearchPageElement.getAttribute("initial-text"),
        propertyFile);

    // The option value packs three fields separated by "|", for example "person|PersonSearch|Enter
    // a name". The fields are not escaped, so a "|" inside the page ID or initial text would shift
    // the later fields.
    option.setAttribute("value", type + "|" + pageID + "|" + initialText);
    HTMLUtils.appendTextNode(option, description);

    // Every element marked default="true" gets selected, so more than one option can carry the
    // attribute.
    if ((defaultValue != null) && (defaultValue.equalsIgnoreCase("true"))) {
      option.setAttribute("selected", "selected");
    }

    select.appendChild(option);
    return select;
  }

  /**
   * This method is to populate the further search options link below the
   * application search panel. If further-options-link tag is not configured,
   * "further options" link will not be populated.
   * 
   * @param applicationSearchDiv
   * @param searchPagesPresent
   * @param context
   * @param applicationSearchConfig
   * @param propertyFile
   * @return applicationSearchDiv
   */
  private Element addFurtherSearchOptionsLink(final DocumentFragment fragment,
    final Element applicationSearchDiv, final boolean searchPagesPresent,
    final RendererContext context, final Element applicationSearchConfig,
    final String propertyFile) {
    // Only the first further-options-link element is used; without one, the div is returned
    // unchanged.
    final List<Element> furtherOptionsLinkElement =
      XmlHelper.getChildElements(applicationSearchConfig,
        "further-options-link");

    if (furtherOptionsLinkElement != null
      && furtherOptionsLinkElement.size() != 0) {

      final Element linkElement = furtherOptionsLinkElement.get(0);

      final String description =
        this.getLocalizedText(context,
          linkElement.getAttribute("description"),
          propertyFile);

      final String pageID =
        linkElement.getAttribute("page-id");

      context.includeScripts("text/javascript",
        "norvora.util.furtherOptionsPageID='"
          + JavaScriptEscaper.escapeText(pageID,
            true) + "';");

      final Element furtherOptionsLinkDiv =
        fragment.getOwnerDocument().createElement("div");
      // Without a dropdown the "no-dropdown" class is added so the link can be styled for the
      // narrower layout.
      if (searchPagesPresent) {
        furtherOptionsLinkDiv.setAttribute("class", "search-options");
      } else {
        furtherOptionsLinkDiv.setAttribute("class",
          "search-options no-dropdown");
      }

      final Element furtherOptionsLink =
        fragment.getOwnerDocument().createElement("a");
      furtherOptionsLink.setAttribute("href", "#");

      furtherOptionsLink.setAttribute("onclick",
        "norvora.util.furtherOptionsSearch()");

      HTMLUtils.appendTextNode(furtherOptionsLink, description);
      furtherOptionsLinkDiv.appendChild(furtherOptionsLink);

      applicationSearchDiv.appendChild(furtherOptionsLinkDiv);
    }
    return applicationSearchDiv;
  }

  /**
   * Gets the setting for the initial text that will be used with the text
   * entry component in the application search panel.
   *
   * @param context                 The renderer context.
   * @param applicationSearchConfig The XML node containing the configuration.
   * @param propertyFile            The associated property file for the application.
   *
   * @return The localized caption for the initial text.
   */
  private String getInitialTextForInputControl(final RendererContext context,
    final Element applicationSearchConfig, final String propertyFile) {

    String initialText = "";

    // This will check whether smart-navigator element exists in application
    // search panel XML file.
    final List<Element> smartNavigatorElements =
      XmlHelper.getChildElements(applicationSearchConfig,
        "smart-navigator");

    // If smart-navigator element exists in application search panel XML file,
    // obtain the smart-navigator element.
    if (smartNavigatorElements != null && smartNavigatorElements.size() != 0) {
      final Element smartNavigatorElement = smartNavigatorElements.get(0);
      initialText =
        getLocalizedText(context,
          smartNavigatorElement.getAttribute("initial-text"),
          propertyFile);
    }

    // Priority order for the placeholder text: the default search page's initial text, then the
    // smart-navigator's, then the panel's own "initial-text" attribute. The panel attribute is
    // read only when there is no smart-navigator at all.
    final String searchPagesInitialText =
      getInitialTextFromDefaultSearchPage(context, applicationSearchConfig,
        propertyFile);
    if (searchPagesInitialText != null) {
      // A default search page is configured.
      // Set initial text from default search page
      initialText = searchPagesInitialText;
    } else if (smartNavigatorElements == null
      || smartNavigatorElements.size() == 0) {
      // Smart navigator is not configured find the initial text in the
      // application config file.
      initialText =
        getLocalizedText(context,
          applicationSearchConfig.getAttribute("initial-text"),
          propertyFile);
    }

    return initialText;
  }

  /**
   * Gets the default search pages' initial text.
   *
   * @param context                 The renderer context.
   * @param applicationSearchConfig The XML node containing the configuration.
   * @param propertyFile            The associated property file for the application.
   *
   * @return The first default search page's initial text.
   */
  private String getInitialTextFromDefaultSearchPage(
    final RendererContext context, final Element applicationSearchConfig,
    final String propertyFile) {

    // Returns null, not an empty string, when no default page exists; isSmartNavigatorActive
    // depends on that null.
    String initialText = null;
    // This will get the search-pages element of application search panel XML.
    final List<Element> searchPagesElement =
      XmlHelper.getChildElements(applicationSearchConfig,
        "search-pages");

    // This will check whether search-page exists in application search panel XML.
    if (searchPagesElement != null && searchPagesElement.size() != 0) {

      final Element searchPageElement = searchPagesElement.get(0);
      final List<Element> searchPageElements =
        XmlHelper.getChildElements(searchPageElement, "search-page");

      final int numberOfSearchPageElements = searchPageElements.size();

      // Only the first search-page marked default="true" (compared ignoring case) counts. Later
      // pages marked default are ignored here, although addOption still marks each of them
      // selected.
      for (int i = 0; i < numberOfSearchPageElements; i++) {

        final Element currentSearchPageElement = searchPageElements.get(i);
        final String defaultValue =
          currentSearchPageElement.getAttribute("default");
        if (defaultValue != null && defaultValue.equalsIgnoreCase("true")) {
          initialText =
            getLocalizedText(context,
              currentSearchPageElement.getAttribute("initial-text"),
              propertyFile);
          return initialText;
        }
      }
    }

    return initialText;
  }

}
