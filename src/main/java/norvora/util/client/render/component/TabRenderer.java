package norvora.util.client.render.component;

import norvora.omega3.config.appconfig.NorvoraConfig;
import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.application.featureconfig.ActionMenuConfigurationUtils;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilder;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.tab.TabDetailsConfig;
import norvora.util.common.tab.TabRefreshConfig;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders the current tab. Includes the summary (with menus) and the content panes.
 */
public class TabRenderer extends AbstractComponentRenderer {

  /**
   * Resource keys for the toggle button text, read through getToggleText, which falls back to the
   * DEFAULT_ values when a key cannot be read.
   */
  protected static final String CDEJ_RES_DETAILS_PANEL_TOGGLE_TOOLTIP     = "norvora.cluster.toggle.arrow";
  protected static final String CDEJ_RES_DETAILS_PANEL_TOGGLE_SPAN_TEXT   = "norvora.cluster.toggle.span.text";
  private static final String PROP_TAB_ID                                 = "tab-id";
  private static final String CONTEXT_PANEL_TOGGLE_ALT                    = "context.panel.toggle.alt";
  private static final String DEFAULT_DETAILS_PANEL_TOGGLE_TOOLTIP        = "Toggle";
  private static final String DEFAULT_DETAILS_PANEL_TOGGLE_TEXT           = "Toggle Button";

  /**
   * Renders the current tab. Includes the summary (with menus) and the content panes.
   *
   * {@inheritDoc}
   */
  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {
    // The tab ID and tab widget ID are page parameters whose names come from the tab-id and
    // tab-widget-id properties, not the IDs themselves.
    String tabID = context.getDataAccessor().get(
      ClientPaths.PARAM_PATH.extendPath(new String[] { getProperty(PROP_TAB_ID) }));
    String tabWidgetID = context.getDataAccessor().get(
      ClientPaths.PARAM_PATH.extendPath(new String[] { getProperty("tab-widget-id") }));
    Document doc = fragment.getOwnerDocument();
    // Refresh and controller scripts are registered before any markup is built, so they are
    // included even if later rendering throws.
    includeScripts(tabID, context, tabWidgetID);

    // A failed lookup leaves this as "", which is not null, so renderDetailsPane still renders the
    // menu bar; only a null from the accessor skips it.
    String menu = "";

    try {
      menu = context.getDataAccessor().get(
        new DefaultPath(new String[] { ClientPaths.TAB_LAYOUT_PATH
            + "/menu[" + tabID + "]" }));
    } catch (DataAccessException e) {
      // If there's no menu, we don't care.
      // Maybe add a log message at WARN level here.
    }

    // The details config is used without a null check from here on, so every tab is expected to
    // have a context entry.
    TabDetailsConfig details = (TabDetailsConfig)context.getDataAccessor().getRaw(
      new DefaultPath(new String[] { ClientPaths.TAB_LAYOUT_PATH
          + "/context[" + tabID + "]" }));

    renderDetailsPane(fragment, context, contract, doc, menu, details, tabID, tabWidgetID);

    // The content pane is appended after the details pane and optional splitter, so it follows
    // them in document order.
    Element contentPane = renderContentPane(doc, tabID, details, context, contract);
    fragment.appendChild(contentPane);

    // The tab script goes inside the content pane, after the navigation content, and tells the
    // client whether a details panel exists.
    Element tabParamsJs = createTabScript(doc, context, tabWidgetID, tabID, details.isPageIdDefined());
    contentPane.appendChild(tabParamsJs);

  }

  /**
   * Renders the details pane, including the menu bar and the toggle panel button.
   */
  private void renderDetailsPane(DocumentFragment fragment, RendererContext context, RendererContract contract,
    Document doc, String menu, TabDetailsConfig details, String tabID, String tabWidgetId)
    throws PlugInException, ClientException, DataAccessException
  {
    String toggleTitle = getToggleText(context, CDEJ_RES_DETAILS_PANEL_TOGGLE_TOOLTIP, DEFAULT_DETAILS_PANEL_TOGGLE_TOOLTIP);
    String toggleText = getToggleText(context, CDEJ_RES_DETAILS_PANEL_TOGGLE_SPAN_TEXT, DEFAULT_DETAILS_PANEL_TOGGLE_TEXT);

    // The return value is not used here.
    ActionMenuConfigurationUtils.getNumberOfTabMenuItemsInlined();
    String contextMenuWrapperCSSClassName = "context-menu-toggle-wrapper";

    // Mark all the menu items as child of spm-component to be rendered in case if they were not
    contextMenuWrapperCSSClassName = contextMenuWrapperCSSClassName + " spm-component";

    // This always renders, even when there is no menu.
    Element detailsWrapperPane = renderDetailsWrapperPane(doc, details);

        // The border container is created before the page check, so it is present even when no
        // details page is defined.
        Element detailsBorderContainer = doc.createElement("div");
        detailsBorderContainer.setAttribute("class", "detailsPanel-bc");
        int menuBarFixedHeight = 40;
        detailsWrapperPane.appendChild(detailsBorderContainer);

        Element detailsTitlePane = doc.createElement("div");
        detailsTitlePane.setAttribute("class", "detailsPanelTitleBar dijitTitlePaneTitle");
        detailsBorderContainer.appendChild(detailsTitlePane);

        // When the height of the region is set to 0, add an extra pixel so the
        // title bar within the details area is still visible.
        int detailsPaneHeight = 40;
    if ("0".equals(details.getHeight())) {
      detailsPaneHeight += 1;
    }
    String detailsPaneHeightStr = details.getHeight();

    if (detailsPaneHeightStr != null) {
      detailsPaneHeight += new Integer(detailsPaneHeightStr).intValue();
    } else {
      detailsPaneHeight += 150;
    }

        Element detailsTitleText = doc.createElement("h1");
        detailsTitleText.setAttribute("class", "detailsTitleText");
        // A single space keeps the heading from being empty until a title is appended for tabs
        // with no details page.
        HTMLUtils.appendTextNode(detailsTitleText, " ");
        detailsTitlePane.appendChild(detailsTitleText);

        Element menuToggleWrapper = doc.createElement("div");
        menuToggleWrapper.setAttribute("class", contextMenuWrapperCSSClassName);
        detailsTitlePane.appendChild(menuToggleWrapper);

    // The empty-string default from render passes this check, so the menu bar is rendered whenever
    // the menu lookup did not return null.
    if (menu != null) {
      renderMenuBar(doc, context, contract, menuToggleWrapper);
    }

      // If the details region contains a subview, then we render the dropdown menu
      // button to toggle the details panel.
    if (details.isPageIdDefined()) {
      menuToggleWrapper.setAttribute("class", menuToggleWrapper.getAttribute("class") + " toggle-present");

      // A zero-height details region gets no toggle button, though the toggle-present class is
      // still added above.
      if (!"0".equals(details.getHeight())) {
        // The button handlers call norvora.tab.util, so that script is included only when the button
        // is rendered.
        context.includeScriptsFor(new String[] { "norvora.tab.util" });
        Element contextToggleAlt = doc.createElement("span");
        contextToggleAlt.setAttribute("class", "hidden");
        HTMLUtils.appendTextNode(
          contextToggleAlt,
          context.getDataAccessor().get(
            ClientPaths.CDEJ_RESOURCES_PATH
              .extendPath(new String[] { CONTEXT_PANEL_TOGGLE_ALT })));


        Element detailsTitleArrowButton = doc.createElement("button");
        detailsTitleArrowButton.setAttribute("class", "detailsTitleArrowButton");
        // The key handler toggles only on Enter, which keeps keyboard users equal to mouse users.
        detailsTitleArrowButton.setAttribute("onClick", "norvora.tab.util.toggleDetailsPanel(arguments[0]);");
        detailsTitleArrowButton.setAttribute("onKeyPress", "if(norvora.util.enterKeyPress(event)){norvora.tab.util.toggleDetailsPanel(arguments[0]);}");
        detailsTitleArrowButton.setAttribute("tabIndex", "0");
        detailsTitleArrowButton.setAttribute("type", "button");
        detailsTitleArrowButton.setAttribute("aria-label", toggleText);
        detailsTitleArrowButton.setAttribute("title", toggleTitle);
        String buttonClasses = detailsTitleArrowButton.getAttribute("class");
        // The button state decides which chevron is shown: down when expanded, left when
        // collapsed.
        if(buttonClasses != null && buttonClasses.contains("collapsed")) {
          detailsTitleArrowButton.setAttribute("aria-expanded", "false");
          createToggleButtonImages(detailsTitleArrowButton, false);
        } else {
          detailsTitleArrowButton.setAttribute("aria-expanded","true");
          createToggleButtonImages(detailsTitleArrowButton, true);
        }
        detailsTitleArrowButton.appendChild(contextToggleAlt);
        menuToggleWrapper.appendChild(detailsTitleArrowButton);
      }
    }

    // The wrapper height is fixed only when a details page exists; otherwise the wrapper keeps
    // only its title bar.
    if (details.isPageIdDefined()) {
      detailsWrapperPane.setAttribute("style", "height:" + detailsPaneHeight
        + "px");

      Element detailsContentsPane = doc.createElement("div");
      detailsContentsPane.setAttribute("region", "center");
      detailsContentsPane.setAttribute("class", "detailsContentPane");
      if (!isDojoSplitterEnabled()) {
        // The content area excludes the 40px title bar. For height "100" it is 140 - 40 = 100px.
        detailsContentsPane.setAttribute("style", "height:" + (detailsPaneHeight - 40) + "px;");
      }
      // 4 is passed as the widget property to the ContentPane inside the BorderContainer.
      HTMLUtils.setWidgetProperties(detailsContentsPane,
        "dijit.layout.ContentPane", "dijit.layout.BorderContainer",
        4);
      detailsBorderContainer.appendChild(detailsContentsPane);

      renderSummaryPaneDetails(doc, detailsContentsPane, context, contract);
     }
     else {
      // For a tab without a details page, its name and title come from a resource file named after
      // the tab ID.
      String resourceName = tabID + ".properties";

      // Default values for custom, unless the proper values are retrieved in
      // the
      // following code.
      String tabName = "";
      String tabTitle = "";

      // Get resource properties for tab name - if this fails, continue with
      // the default
      try {
        tabName = context.getDataAccessor().get(
          ClientPaths.APP_PROP_RESOURCE_PATH
            .extendPath(new String[] { resourceName + "["
              + details.getTabName() + "]" }));
      } catch (DataAccessException e) {
        // Could not get the custom tab's name
        // Maybe add a log message at WARN level here.
      }

      // Set the tab widget's title to the tab name.
      String safeTabWidgetId = JavaScriptEscaper.escapeText(tabWidgetId, true);
      String scriptDetails = "dijit.byId('" + safeTabWidgetId
        + "').set(\"title\", \"" + JavaScriptEscaper.escapeText(tabName, true)
        + "\");";

      context.includeScripts("text/javascript",
        new String[] { scriptDetails });

      // Now render the title bit in the summary pane
      try {
        tabTitle = context.getDataAccessor().get(
          ClientPaths.APP_PROP_RESOURCE_PATH
            .extendPath(new String[] { resourceName + "["
              + details.getTabTitle() + "]" }));
      } catch (Exception e) {
        // Could not get the custom tab's title
        // Maybe add a log message at WARN level here.
      }

      // Bidi locales wrap the title in a span instead of a plain text node.
      if (BidiUtils.isBidi())  {
        BidiUtils.appendSpanNode(detailsTitleText, tabTitle);
      } else {
        HTMLUtils.appendTextNode(detailsTitleText, tabTitle);
      }
    }

    fragment.appendChild(detailsWrapperPane);

    // Only render a splitter pane if the dojo splitter is not in use
    // AND there is a detail panel displayed AND the detail height is not
    // zero.
    if (!isDojoSplitterEnabled() && details.isPageIdDefined()
      && !"0".equals(details.getHeight())) {

      Element splitterPane = renderSplitterPane(doc, details);
      fragment.appendChild(splitterPane);
    }
  }

  /**
   * Create the show or hide details toggle button images.
   *
   * @param detailsTitleArrowButton
   *          The parent container to which the image elements will be appended
   * @param isExpanded
   *          Whether the details panel is currently expanded
   */
  private void createToggleButtonImages(Element detailsTitleArrowButton, boolean isExpanded) {
    // Indexes 0 and 1 are the down chevron (expanded) and indexes 2 and 3 are the left chevron
    // (collapsed). The default and hover icons use the same files.
    String[] images = {
        RendererUtils.getActualPathToResource("./themes/norvora/images/chevron--down20-enabled.svg"),
        RendererUtils.getActualPathToResource("./themes/norvora/images/chevron--down20-enabled.svg"),
        RendererUtils.getActualPathToResource("./themes/norvora/images/chevron--left20-enabled.svg"),
        RendererUtils.getActualPathToResource("./themes/norvora/images/chevron--left20-enabled.svg") };
    createToggleImageElement(detailsTitleArrowButton, isExpanded, "defaultIcon", images[0], images[2]);
    createToggleImageElement(detailsTitleArrowButton, isExpanded, "hoverIcon",images[1], images[3]);
  }

  /**
   * Create an image element.
   *
   * @param parent
   *          The parent container to which the image element will be appended
   * @param isExpanded
   *          Whether the details panel is currently expanded
   * @param className
   *          The class of this image element
   * @param expandedImage
   *          The resource path of the image to be displayed when the details
   *          panel is expanded
   * @param collapsedImage
   *          The resource path of the image to be displayed when the details
   *          panel is collapsed
   */
  private void createToggleImageElement(Element parent, boolean isExpanded,
      String className, String expandedImage, String collapsedImage) {
    Element imageElement = parent.getOwnerDocument().createElement("img");
    // An empty alt marks the image as decorative; the hidden span and aria-label give the button
    // its text.
    imageElement.setAttribute("alt", "");
    imageElement.setAttribute("class", className);
    if (isExpanded) {
      imageElement.setAttribute("src", expandedImage);
    } else {
      imageElement.setAttribute("src", collapsedImage);
    }
    parent.appendChild(imageElement);
  }

  /**
   * Builds a script like require(["norvora/tab"],
   * function(){norvora.tab.getTabController().instantiateTab(["p1","p2"],"w1",true);}); with an
   * empty list when the tab has no parameters.
   */
  private Element createTabScript(Document doc,RendererContext context, String tabWidgetID, String tabID, boolean hasDetailsPanel) throws DataAccessException
  {
    // Build the script that instantiates the tab with its parameters, the tab
    // widget ID and whether a details panel is present.
    Path pParamsPath = ClientPaths.TAB_LAYOUT_PATH
      .extendPath(new String[] { "parameters[" + tabID + "][]" });
    List<String> tabParams = context.getDataAccessor().getList(pParamsPath);
    StringBuffer scriptContents = new StringBuffer();

    for (String paramName : tabParams) {
      scriptContents.append("\"" +
        JavaScriptEscaper.escapeText(paramName, true));
      scriptContents.append("\",");
    }
    // delete the extra comma
    if (scriptContents.length() > 0) {
      // Every parameter is followed by a comma, so the last one is removed. The length check stops
      // an empty list from losing a character.
      scriptContents.deleteCharAt(scriptContents.length() - 1);
    }
    // The prefix is inserted after the loop so the loop only builds the list body.
    scriptContents.insert
      (0, "require([\"norvora/tab\"], function(){norvora.tab.getTabController().instantiateTab([");

    String safeTabWidgetId = JavaScriptEscaper.escapeText(tabWidgetID, true);
    scriptContents.append("],\"").append(safeTabWidgetId).append("\",")
      .append(hasDetailsPanel ? "true" : "false").append(");});");

    Element tabParamsJs = doc.createElement("script");
    tabParamsJs.setAttribute("type", "text/javascript");
    HTMLUtils.appendTextNode(tabParamsJs, scriptContents.toString());
    return tabParamsJs;
  }


  private void includeScripts(String tabID, RendererContext context, String tabWidgetId)
    throws DataAccessException {
    // The content panel module is requested before the refresh controller is set up for this tab
    // widget.
    context.includeScripts("text/javascript", new String[] { "require([\"norvora/contentPanel\"]);"});

    context.includeScripts(null, new String[] {
      getRefreshConfig(context, tabID) });

    String safeTabWidgetId = JavaScriptEscaper.escapeText(tabWidgetId, true);
    context.includeScripts(null, new String[] {
      "norvora.util.Refresh.setupRefreshController('" + safeTabWidgetId
        + "');" });

  }

  /**
   * Set the correct styles for the DetailsWrapper pane to put it at the top
   */
  private Element renderDetailsWrapperPane(Document doc, TabDetailsConfig details) {
    Element summaryPane = doc.createElement("div");

      summaryPane.setAttribute("class", "summaryPane");
    // Only the dojo splitter layout needs the widget properties and the top region.
    if (isDojoSplitterEnabled()) {
      HTMLUtils
        .setWidgetProperties(summaryPane, "dijit.layout.ContentPane",
          "dijit.layout.BorderContainer",
          8);
      summaryPane.setAttribute("region", "top");
    }

    if (isDojoSplitterEnabled()) {
      // Only need to add a splitter if details rendered and non-zero height
      if (details.isPageIdDefined()) {
        if (!"0".equals(details.getHeight())) {
          summaryPane.setAttribute("splitter", "true");
        }
      } else {
        summaryPane.setAttribute("splitter", "false");
      }
    }
    return summaryPane;
  }

  /**
   * Builds a script like norvora.util.Refresh.addConfig({tab:"T", config:[{page:"P", onload:
   * {navigation: true, ...}, onsubmit: {}}]}); A null config gives config:[].
   */
  private String getRefreshConfig(RendererContext context, String tabID) throws DataAccessException {
    String scriptStart = " norvora.util.Refresh.addConfig({tab:\""+JavaScriptEscaper.escapeText(tabID, true)+"\", config:";

    List<Object> config = context.getDataAccessor().getRawList(
      new DefaultPath(
        new String[] { ClientPaths.TAB_LAYOUT_PATH
            + "/refresh[" + tabID + "]" }));

    StringBuffer data = new StringBuffer();
    data.append("[");

    if(config != null) {
      // Keep track of the refresh config for each page.  The
      // data structures used here to represent the page are not
      // intended to be optimised.
      Map<String, String>  onloadMap = new HashMap<String,String>();
      Map<String, String>  onsubmitMap = new HashMap<String,String>();
      List<String>         pageIDs     = new ArrayList<String>();

      for(Object obj:config) {
        TabRefreshConfig tabRefresh = (TabRefreshConfig)obj;
        // Add a holder for this page
        if(!pageIDs.contains(tabRefresh.getPageId())) {
          pageIDs.add(tabRefresh.getPageId());
        }
        // Build policy
        if(tabRefresh.getEvent().equals("onload")) {
          onloadMap.put(
            tabRefresh.getPageId(),
            "{navigation: "+tabRefresh.isNavigation()+
            ", details: "+tabRefresh.isDetails()+
            ", menubar: "+tabRefresh.isMenuBar()+
            ", mainContent: "+tabRefresh.isMainContent()+"}");
        }
        else if (tabRefresh.getEvent().equals("onsubmit")) {
          onsubmitMap.put(
            tabRefresh.getPageId(),
            "{navigation: "+tabRefresh.isNavigation()+
            ", details: "+tabRefresh.isDetails()+
            ", menubar: "+tabRefresh.isMenuBar()+
            ", mainContent: "+tabRefresh.isMainContent()+"}");
        }
      }

      boolean first = true;
      for(String pageId:pageIDs) {
        if(!first){
          data.append(", ");
        }
        else {
          first=false;
        }
        data.append("{page:\"");
        data.append(pageId);
        data.append("\", onload: ");
        String onload=onloadMap.get(pageId);
        if(onload != null){
          data.append(onload);
        }else{
          // A missing policy is written as an empty object, so the client always sees both keys.
          data.append("{}");
        }
        data.append(", onsubmit: ");
        String onsubmit=onsubmitMap.get(pageId);
        if(onsubmit != null){
          data.append(onsubmit);
        }else{
          data.append("{}");
        }
        data.append("}");
      }
    }
    return scriptStart+data.toString()+"]});";
  }

  /**
   * Render the summary pane details
   */
  private void renderSummaryPaneDetails(Document doc, Element contentPane, RendererContext context, RendererContract contract) throws PlugInException, ClientException, DataAccessException {
    DocumentFragment detailsFragment = doc.createDocumentFragment();
    ComponentBuilder<Component> cb = ComponentBuilderFactory.createComponentBuilder();
    cb.setStyle(context.getStyle("tab-details"));
    context.render(cb.getComponent(), detailsFragment, contract.createSubcontract());
    contentPane.appendChild(detailsFragment);
  }

  /**
   * Render the menu bar
   */
  private void renderMenuBar(Document doc, RendererContext context, RendererContract contract, Element menuToggleWrapper)
    throws PlugInException, ClientException, DataAccessException {
        DocumentFragment menuBarFragment = doc.createDocumentFragment();
        ComponentBuilder<Component> cb = ComponentBuilderFactory.createComponentBuilder();
        cb.setStyle(context.getStyle("tab-menu-bar"));
        context.render(cb.getComponent(), menuBarFragment, contract.createSubcontract());
        menuToggleWrapper.appendChild(menuBarFragment);
    }

  /**
   * Render the content pane
   */
  private Element renderContentPane(Document doc, String tabID, TabDetailsConfig details, RendererContext context, RendererContract contract) throws PlugInException, ClientException, DataAccessException {
    // This uses a 36px base, unlike the 40px in renderDetailsPane. Worked example: height "100"
    // gives top:136px, "0" gives 37px, and null gives 186px. splitterHeight is always 0.
    int fixedMenuBarHeight = 36;
    int splitterHeight = 0;
    int detailsPaneHeight = 36;
    if ("0".equals(details.getHeight())) {
      detailsPaneHeight += 1;
    }
    String detailsPaneHeightStr = details.getHeight();

    if (detailsPaneHeightStr != null)
      detailsPaneHeight += new Integer(detailsPaneHeightStr).intValue();
    else detailsPaneHeight += 150;

    Element contentPane = doc.createElement("div");

    if (details.isPageIdDefined()) {
      contentPane.setAttribute("class", "nav-panel");
        if (!"0".equals(details.getHeight()))
          {
            contentPane.setAttribute("style", "top:" + (detailsPaneHeight + splitterHeight) + "px;");
          }
         else
          {
            contentPane.setAttribute("style", "top:" + detailsPaneHeight + "px;");
          }
    } else if (isDojoSplitterEnabled()) {
        contentPane.setAttribute("class", "no-details-panel no-details-panel-splitter nav-panel");
    } else {
      contentPane.setAttribute(
        "class", "no-details-panel nav-panel");
      }

    if (isDojoSplitterEnabled()) {
      HTMLUtils.setWidgetProperties(contentPane, "dijit.layout.ContentPane", "dijit.layout.BorderContainer", 8);
      contentPane.setAttribute("region", "center");
      if (!"0".equals(details.getHeight())) {
        contentPane.setAttribute("splitter", "true");
      } else {
        // This replaces the whole class attribute, dropping the classes set above.
        contentPane.setAttribute("class", "nav-panel nav-panel-no-splitter");
      }
    }
    DocumentFragment navFragment = doc.createDocumentFragment();
    ComponentBuilder<Component> cb = ComponentBuilderFactory.createComponentBuilder();
    // The navigation tree is rendered with the tab ID as a parameter, so it is tied to this tab.
    cb.setParameter("tabId", tabID);
    cb.setStyle(context.getStyle("tab-nav-tree"));
    context.render(cb.getComponent(), navFragment, contract.createSubcontract());
    contentPane.appendChild(navFragment);
    return contentPane;
  }

    /**
     * Render the splitter pane. Note that this is only used when there is a detail panel height set.
     */
  private Element renderSplitterPane(Document doc, TabDetailsConfig details) {
    int splitterHeight = 0;
    int fixedMenuBarHeight = 36;
    // There is no extra pixel for "0" here, but this is only called when the height is not "0".
    // Height "100" gives top:136px.
    int detailsPaneHeight = 36;
    String detailsPaneHeightStr = details.getHeight();

    if (detailsPaneHeightStr != null) {
      detailsPaneHeight += new Integer(detailsPaneHeightStr).intValue();
    } else {
      detailsPaneHeight += 150;
    }

    Element splitterPane = doc.createElement("div");
    splitterPane.setAttribute("class", "splitter-pane");
    splitterPane.setAttribute(
      "style",
      "top:"
        + (detailsPaneHeight + splitterHeight)
        + "px;");
    // Add a space so the element is not empty
    splitterPane.setTextContent(" ");
    return splitterPane;
  }

  /*
   * Quick to grab the dojo splitter property
   */
  private boolean isDojoSplitterEnabled() {
    // The match is case-insensitive, so "TRUE" also enables the splitter.
    if (NorvoraConfig.getInstance().getContextPanelSplitter().equalsIgnoreCase("true")) {
      return true;
    }
    return false;
  }

  /**
   * Get the text to be used for the show or hide details toggle button.
   *
   * @param context
   *          the rendering context containing the data access information
   * @param cdejResourcesProp
   *          the key for the BPO property that contains the desired toggle
   *          arrow text
   * @param defaultText
   *          the default value for the toggle arrow text, if the BPO property
   *          can not be read
   * @return
   *          the BPO property value if it exists, the default value otherwise
   * @throws DataAccessException
   *          Exceptions which occur whilst contacting or working with data
   *          sources.
   */
  private String getToggleText(
    RendererContext context,
    String cdejResourcesProp,
    String defaultText)
    throws DataAccessException {
    // Any DataAccessException during the lookup falls back to the default text; other exceptions
    // propagate.
    String toggleText;
    try {
      toggleText = context
        .getDataAccessor()
        .get(
          ClientPaths.CDEJ_RESOURCES_PATH.extendPath(new String[] { cdejResourcesProp }));
    } catch (DataAccessException e) {
      toggleText = defaultText;
    }
    return toggleText;
  }

}
