package norvora.util.client.render.component;

import norvora.omega3.config.appconfig.NorvoraConfig;
import norvora.omega3.request.RequestUtils;
import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilder;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.tab.NavigationConfig;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.tab.ConfigurationException;
import norvora.util.common.tab.NavigationTabItem;
import norvora.util.common.tab.NavigationTabTree;
import norvora.util.common.tab.TabSmartPanelConfig;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;
import norvora.util.resources.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Renders a navigation bar widget consisting of tabs.
 */
public class NavigationTabRenderer extends AbstractComponentRenderer {

  /** The path used to access the username info */
  protected static final Path SECURE_URL_USERNAME_INFO = ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath("session",
  "secureURLsUsernameInfo");

  /**
   * Name of this page id property of this renderer's configuration.
   */
  private static final String PAGEIDCONFIGPROPERTY = "page-id";

  @Override
  public void render(final Component component, final DocumentFragment fragment,
    final RendererContext context, final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    Document doc = fragment.getOwnerDocument();

   String tabID = resolveTabIdFromConfig(context);
   String dojoTabID = tabID + "-uid" + HTMLUtils.getUniqueID();
   ArrayList<String> hiddenTabs = new ArrayList<String>();

   String navFileName =
      context.getDataAccessor().get(new DefaultPath(ClientPaths.TAB_LAYOUT_PATH + "/navigation[" + tabID + "]"));

   TabSmartPanelConfig smartPanelDetails = new TabSmartPanelConfig();
   // A missing smart-panel entry is ignored. The default-constructed config is then kept, and
   // render relies on its isSmartPanelDefined() for that case.
   try {
     smartPanelDetails = (TabSmartPanelConfig) context.getDataAccessor().getRaw(new DefaultPath(ClientPaths.TAB_LAYOUT_PATH + "/smart-panel[" + tabID + "]"));
  }
  catch(DataAccessException e) {

  }

   Node viewPane = createViewPane(context, fragment, contract);

   // Only when there is neither a navigation file nor a smart panel does the view pane go straight
   // into the fragment without any tab wrapper.
   if (navFileName == null && !smartPanelDetails.isSmartPanelDefined()) {
      initializeNoNavigation(context);
      fragment.appendChild(viewPane);
   } else {
    Element wrapper = doc.createElement("div");
    addClass(wrapper, "navigation-tab-outer");
    fragment.appendChild(wrapper);

    // Create nav area if smart panel is defined
    if (smartPanelDetails.isSmartPanelDefined()) {
      Element outerBC = createOuterBorderContainer(fragment, dojoTabID);

      Element originalNavArea = fragment.getOwnerDocument().createElement("div");
      String id = dojoTabID + "-navArea-wrapper";
      originalNavArea.setAttribute("id", id);
      originalNavArea.setAttribute("class", "nav-area-wrapper");
      if (NorvoraConfig.getInstance().getSmartPanelSplitter().equalsIgnoreCase("true")) {
         HTMLUtils.setWidgetProperties(originalNavArea, "dijit.layout.ContentPane", "dijit.layout.BorderContainer", 12);
         originalNavArea.setAttribute("region", "center");
         originalNavArea.setAttribute("livesplitters","true");
      }
      try {
         Node tabNavigator = null;
        // With a smart panel but no navigation file, an empty "no-navigation" container holds the
        // view pane. Because of this, the startup listener is also skipped below.
        if (navFileName != null) {
          tabNavigator = createTabNavigator(fragment, context, dojoTabID, navFileName, viewPane, hiddenTabs);
         }
        else {
          tabNavigator = createBorderContainer(fragment, dojoTabID, true);
          tabNavigator.appendChild(viewPane);
         }
        originalNavArea.appendChild(tabNavigator);
       } catch (ConfigurationException e) {
         // Configuration errors from loading the navigation tree are rethrown with a fixed client
         // error code. The same code is used in both branches.
         throw new ClientException(-121810, e);
       }
        outerBC.appendChild(originalNavArea);
        Node smartpanel = createSmartPanel(fragment, context, contract, dojoTabID);
        outerBC.appendChild(smartpanel);
        wrapper.appendChild(outerBC);
     } else {
      try {
        Node tabNavigator = createTabNavigator(fragment, context, dojoTabID, navFileName, viewPane, hiddenTabs);
        wrapper.appendChild(tabNavigator);
       } catch (ConfigurationException e) {
         throw new ClientException(-121810, e);
       }
     }

     // The parent-select listener is needed only when tab navigation was actually rendered, since
     // the hidden-tab list is filled while building it.
     if (navFileName != null) {
      addStartupListener(fragment, context, dojoTabID, hiddenTabs);
     }
   }

  }

  /**
   * Create the navigator.
   *
   * @param fragment
   *            The owning document fragment
   * @param context
   *            Rendering context
   * @param dojoTabID
   *            The tab ID for dojo elements
   * @param navFileName
   *            The navigation config file name
   * @param viewPane
   *            The view pane node
   * @param hiddenTabs
   *            The list of hidden tabs
   */
  private Node createTabNavigator(final DocumentFragment fragment,
      final RendererContext context, final String dojoTabID,
      final String navFileName, final Node viewPane,
      final ArrayList<String> hiddenTabs)
      throws DataAccessException, ClientException,
      PlugInException, ConfigurationException {

    Map<String, Map<String, String>> pageIdToElementIds =
      new HashMap<String, Map<String, String>>();
    List<String> tabList = new ArrayList<String>();
    String requestedPageID = null;
    // A page-ID parameter missing from the request is tolerated. A null page ID is then passed to
    // the navigation tree loader.
    try {
      requestedPageID = context.getDataAccessor().get(ClientPaths.PARAM_PATH.extendPath(getProperty(PAGEIDCONFIGPROPERTY)));
    } catch (DataAccessException dae) {
      // Do nothing if no page is set
    }
    Document navConfig = getNavigationConfig(context, navFileName);
    NavigationTabTree navigationTabTree =
      NavigationTabTree.loadNavigationTree(navConfig, requestedPageID);
    Element tabNavigator =
      createBorderContainer(fragment, dojoTabID, false);
    String tabWidgetId =
      context.getDataAccessor().get(ClientPaths.PARAM_PATH.extendPath(getProperty("tab-widget-id")));
    // The widget ID is escaped once here. Every later use embeds this escaped value without
    // escaping it again.
    String safeTabWidgetId = JavaScriptEscaper.escapeText(tabWidgetId, true);
    initialize(context, dojoTabID, safeTabWidgetId);
    Node parentMenu =
      createParentMenu(context, fragment, navigationTabTree, dojoTabID, requestedPageID, safeTabWidgetId, pageIdToElementIds,
        tabList);
    Node childMenus = createChildMenuManager(fragment, context, dojoTabID);
    // The tree is walked a second time to build the child stacks. This must be the same order as
    // the parent tabs so that stack and tab positions correspond.
    for (NavigationTabItem parent : navigationTabTree.getParentMenuItems()) {
      Node childMenu =
        createChildMenu(context, fragment, parent, dojoTabID, requestedPageID, navFileName, safeTabWidgetId,
          pageIdToElementIds);
      // Parent tabs that are not visible are collected so the client can hide them once the parent
      // menu starts up.
      if (parent.isVisible() == false) {
        hiddenTabs.add(parent.getId());
      }
      childMenus.appendChild(childMenu);
    }
    tabNavigator.appendChild(parentMenu);
    tabNavigator.appendChild(childMenus);
    tabNavigator.appendChild(viewPane);

    // If the navigation config includes dynamic nav items, then include
    // JavaScript metadata for used by widget to determine the page parameters
    // which should be sent during refresh requests.

    if (navConfig != null && hasDynamicNavItems(navConfig)) {
      outputDynamicNavJavaScriptData(navConfig, navFileName,
        safeTabWidgetId, resolveTabIdFromConfig(context), context);
    }

    // Runs last, after both menus have been built, because pageIdToElementIds and tabList are
    // filled while creating the menu items.
    setupOnLoadListener(dojoTabID, pageIdToElementIds, context,
      safeTabWidgetId, tabList);
    return tabNavigator;
  }

  /**
   * Determine if a navigation config file has dynamic navigation items
   *
   * @param navConfig
   *            - the navigation config
   * @return true if any dynamic items exist
   */
  private boolean hasDynamicNavItems(final Document navConfig) {
    List<NodeList> nodeListsToCheck = new ArrayList<NodeList>();
    nodeListsToCheck.add(navConfig.getDocumentElement()
      .getElementsByTagNameNS(
        "http://www.curamsoftware.com/norvora/util/client/navigation-config", "navigation-group"));
    nodeListsToCheck.add(navConfig.getDocumentElement()
      .getElementsByTagNameNS(
        "http://www.curamsoftware.com/norvora/util/client/navigation-config", "navigation-page"));
    for (NodeList nodes : nodeListsToCheck) {
      for (int i = 0; i < nodes.getLength(); i++) {
        Element elem = (Element) nodes.item(i);
        String dynamicAttribValue = elem.getAttribute("dynamic");
        // Only the exact text "true" (in any case) counts. A missing attribute yields "", which
        // parses as false.
        boolean isDynamic = Boolean.parseBoolean(dynamicAttribValue);
        if (isDynamic) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Generates the JavaScript metadata needed to support the dynamic navigation
   * item refresh mechanism.
   *
   * @param navConfig
   *            the merged navigation-config file
   * @param navConfigId
   *            the configured ID of the navigation config file
   * @param tabWidgetId
   *            the ID of the tab widget
   * @param tabConfigID
   *            the ID of the configured tab within the tab.xml file
   * @param context
   *            the rendering context
   * @throws DataAccessException
   *             if there is a problem reading data from the request/page
   */
  private void outputDynamicNavJavaScriptData(final Document navConfig,
      final String navConfigId, final String tabWidgetId,
      final String tabConfigID, final RendererContext context)
      throws DataAccessException {

    // The data object for this widget is created first. The scripts that follow assign properties
    // on it, so their order must be kept.
    context
        .includeScripts(
            "text/javascript",
            new String[] {
                "norvora.util.TabNavigation.dynamicNavigationData['"
                    + tabWidgetId + "'] = new Object();"
                    + "norvora.util.TabNavigation.dynamicNavigationData['"
                    + tabWidgetId + "'].navigationId='"
                    + JavaScriptEscaper.escapeText(navConfigId, true) + "';" });

    // Write the metadata for the IDs of the dynamic nav items
    Collection<String> ids = determineDynamicNavItemIds(navConfig);
    StringBuilder dynamicNavItemIds = new StringBuilder();
    dynamicNavItemIds.append("norvora.util.TabNavigation.dynamicNavigationData['"
        + tabWidgetId + "'].dynamicNavItemIds=[");
    for (String id : ids) {
      dynamicNavItemIds.append('"')
          .append(JavaScriptEscaper.escapeText(id, true)).append('"')
          .append(",");
    }
    // Strips the trailing comma so the array literal stays valid. With no ids the last character
    // is "[" and nothing is removed, giving an empty array.
    if (dynamicNavItemIds.charAt(dynamicNavItemIds.length() - 1) == ',') {
      dynamicNavItemIds.deleteCharAt(dynamicNavItemIds.length() - 1);
    }
    dynamicNavItemIds.append("];");
    context.includeScripts("text/javascript",
      new String[] {dynamicNavItemIds.toString()});

    // Write the metadata for the loader classes

    Collection<String> loaders = determineDynamicNavLoaders(navConfig);
    StringBuilder dynamicNavLoaders = new StringBuilder();
    dynamicNavLoaders.append("norvora.util.TabNavigation.dynamicNavigationData['"
        + tabWidgetId + "'].dynamicNavLoaders=[");
    for (String loader : loaders) {
      dynamicNavLoaders.append('"')
          .append(JavaScriptEscaper.escapeText(loader, true)).append('"')
          .append(",");
    }
    // Same trailing-comma rule as the id list. An empty loader list renders as "[]".
    if (dynamicNavLoaders.charAt(dynamicNavLoaders.length() - 1) == ',') {
      dynamicNavLoaders.deleteCharAt(dynamicNavLoaders.length() - 1);
    }
    dynamicNavLoaders.append("];");
    context.includeScripts("text/javascript",
      new String[] {dynamicNavLoaders.toString()});

    // Write the metadata for the page parameters

    Collection<String> pageParams =
        determinePageParameters(context, tabConfigID);
    StringBuilder pageParameters = new StringBuilder();
    pageParameters
        .append("norvora.util.TabNavigation.dynamicNavigationData['"
            + tabWidgetId + "'].pageParameters=");
    // Page parameters are written as one quoted string of URL-escaped name=value pairs joined by
    // the encoded "&", for example "a%3D1%26b%3D2".
    pageParameters.append('"'); //$NON-NLS-1$
    for (String param : pageParams) {
      pageParameters.append(JavaScriptEscaper.escapeText(param, true))
          .append(RequestUtils.escapeURL("&")); //$NON-NLS-1$
    }
    pageParameters.append('"'); //$NON-NLS-1$
    // Drop the trailing encoded '&' separator before the closing quote
    String encodedAmpersandValue =
      pageParameters.substring(pageParameters.length() - 4, pageParameters.length() - 1);
    if ("%26".equals(encodedAmpersandValue)) { //$NON-NLS-1$
      // Deletes only the three characters of "%26" and keeps the closing quote. An empty parameter
      // list leaves just the two quotes, whose last four characters cannot match.
      pageParameters.delete(pageParameters.length() - 4, pageParameters.length() - 1);
    }
    pageParameters.append(";"); //$NON-NLS-1$
    context.includeScripts("text/javascript",
      new String[] {pageParameters.toString()});

    // The refresh setup is emitted last, after all of its metadata has been included.
    context.includeScripts("text/javascript",
        new String[] { "norvora.util.TabNavigation.setupRefresh('" + tabWidgetId
            + "');" });

  }

  /**
   * Process the navigation config and get the IDs of any dynamic nav items
   *
   * @param navConfig
   *            the navigation config
   * @return a collection containing the dynamic nav item IDs
   */
  private Collection<String> determineDynamicNavItemIds(
      final Document navConfig) {
    Collection<String> result = new ArrayList<String>();
    List<NodeList> nodeListsToCheck = new ArrayList<NodeList>();
    nodeListsToCheck.add(navConfig.getDocumentElement()
      .getElementsByTagNameNS(
        "http://www.curamsoftware.com/norvora/util/client/navigation-config", "navigation-group"));
    nodeListsToCheck.add(navConfig.getDocumentElement()
      .getElementsByTagNameNS(
        "http://www.curamsoftware.com/norvora/util/client/navigation-config", "navigation-page"));
    for (NodeList items : nodeListsToCheck) {
      for (int i = 0; i < items.getLength(); i++) {
        Element navItem = (Element) items.item(i);
        boolean isDynamic = Boolean.valueOf(navItem.getAttribute("dynamic"));
        if (isDynamic) {
          result.add(navItem.getAttribute("id"));
        }
      }
    }
    return result;
  }

  /**
   * Returns the names of the nav item loader classes which are registered in
   * the specified navigation file.
   *
   * @param navConfig
   *            the merged navigation-config file
   * @return a collection containing the loader classes
   */
  private Collection<String> determineDynamicNavLoaders(
      final Document navConfig) {
    Collection<String> result = new ArrayList<String>();
    Element loaderRegistry =
        (Element) navConfig
            .getDocumentElement()
            .getElementsByTagNameNS("http://www.curamsoftware.com/norvora/util/client/navigation-config",
                "loader-registry").item(0);
    if (loaderRegistry != null) {
      NodeList loaders =
          loaderRegistry.getElementsByTagNameNS(
              "http://www.curamsoftware.com/norvora/util/client/navigation-config", "loader");
      for (int i = 0; i < loaders.getLength(); i++) {
        String loaderClass = ((Element) loaders.item(i)).getAttribute("class");
        result.add(loaderClass);
      }
    }
    return result;
  }

  /**
   * Gets the page parameters as name=value tuples, escaped for URL.
   *
   * @param context
   *            the RendererContext containing the request
   * @param tabID
   *            ID of the tab in the configuration.
   * @return a collection of page parameters
   * @throws DataAccessException
   *             if the parameters cannot be obtained from the request
   */
  private Collection<String> determinePageParameters(
      final RendererContext context, final String tabID)
      throws DataAccessException {
    Collection<String> result = new ArrayList<String>();
    List<String> paramNames =
      context.getDataAccessor().getList(
      new String[] { ClientPaths.TAB_LAYOUT_PATH + "/parameters["
      + tabID + "][]" });
    for (String paramName : paramNames) {
      String paramValue =
        context.getDataAccessor().get(
        new String[] { ClientPaths.PARAM_PATH + "/" + paramName });
      StringBuilder tuple = new StringBuilder();
      tuple.append(RequestUtils.escapeURL(paramName))
           .append(RequestUtils.escapeURL("="))
           .append(RequestUtils.escapeURL(paramValue));
      result.add(tuple.toString());
    }
    return result;

  }

  /**
   * Creates the outer border container containing the menu pane and selected
   * child pane.
   *
   * @param fragment
   *            The owning document fragment
   * @param dojoTabID
   *            The dojo ID for the tab.
   * @param noNavigator
   *            true if no navigator is displayed, false otherwise
   * @return The newly created document fragment containing the border container
   */
  private Element createBorderContainer(final DocumentFragment fragment, final String dojoTabID, final boolean noNavigator) {
    Element borderContainer = fragment.getOwnerDocument().createElement("div");
    String id = dojoTabID + "-navigation-tab";
    borderContainer.setAttribute("id", id);
    // Fixed width hint for the child menu column, read from this attribute rather than from
    // styling.
    borderContainer.setAttribute("child-menu-width","150px");
    addClass(borderContainer, "navigation-tab");
    if (noNavigator) {
      addClass(borderContainer, "no-navigation");
    }
    return borderContainer;
  }

  /**
   * Creates the menu pane.
   *
   * @param context
   *            Properties controlling rendering
   * @param fragment
   *            The owning document fragment
   * @param navigationTabTree
   *            The navigation tab tree
   * @param dojoTabID
   *            The dojo tab ID
   * @param tabWidgetId
   *            The tab widget ID
   * @param pageIdToElementIds
   *            A map with keys of page IDs and values containing a map of
   *            linking data key/value pairs
   * @return The new menu pane element
   */
  private Node createParentMenu(final RendererContext context, final DocumentFragment fragment,
    final NavigationTabTree navigationTabTree, final String dojoTabID, final String requestedPageID,
    final String tabWidgetId, final Map<String, Map<String, String>> pageIdToElementIds, final List<String> tabList) {
    Element parentMenuTabContainer = fragment.getOwnerDocument().createElement("div");
    String id = dojoTabID + "-parent-nav";
    parentMenuTabContainer.setAttribute("id", id);
    // The fixed height and the top region keep the parent tab bar as a single row above the child
    // menu and content in the border container.
    parentMenuTabContainer.setAttribute("style", "height:31px");
    parentMenuTabContainer.setAttribute("region", "top");
    parentMenuTabContainer.setAttribute("doLayout", "false");
    parentMenuTabContainer.setAttribute("class", "navigation-bar-tabs");
    HTMLUtils.setWidgetProperties(parentMenuTabContainer, "norvora.layout.NorvoraTabContainer", "dijit.layout.BorderContainer",
        20);
    for (NavigationTabItem parent : navigationTabTree.getParentMenuItems()) {
      Element parentMenuItem = createParentMenuItem(context, fragment, parent, dojoTabID, requestedPageID,
        navigationTabTree.getId(), tabWidgetId, pageIdToElementIds, tabList);
      parentMenuTabContainer.appendChild(parentMenuItem);
    }

    return parentMenuTabContainer;
  }

  /**
   * Creates the navigation item ID used to refresh dynamic navigation items.
   *
   * @param tabWidgetId ID of the tab widget.
   * @param navItemId ID of the specific navigation item.
   * @return String containing the generated ID.
   */
  private String createNavItemId(final String tabWidgetId, final String navItemId) {
    // The same ID is added as a class to both parent and child items. Client refresh code can then
    // locate dynamic items by widget and item ID.
    return "navItem_" + tabWidgetId + "_" + navItemId;
  }

  /**
   * Creates the border container that wraps the smart panel.
   *
   * @param fragment
   *            The owning document fragment
   * @param dojoTabID
   *            The dojo ID for the tab.
   * @return The newly created document fragment containing the border container
   */
  private Element createOuterBorderContainer(final DocumentFragment fragment, final String dojoTabID) {
     Element borderContainer = fragment.getOwnerDocument().createElement("div");
     String id = dojoTabID + "-outer-navigation-tab";
     borderContainer.setAttribute("id", id);
     addClass(borderContainer, "outer-navigation-tab");
     if (NorvoraConfig.getInstance().getSmartPanelSplitter().equalsIgnoreCase("true")) {
        HTMLUtils.setWidgetProperties(borderContainer, "dijit.layout.BorderContainer", null, 4);
        borderContainer.setAttribute("gutters", "false");
        borderContainer.setAttribute("livesplitters","false");
     } else {
        addClass(borderContainer, "splitter-disabled");
     }
     return borderContainer;
  }

  /**
   * Creates a parent menu item within the menu bar.
   *
   * @param context
   *            Properties controlling rendering
   * @param fragment
   *            The owning document fragment
   * @param menuItem
   *            The menu item
   * @param dojoTabID
   *            The dojo tab ID
   * @param navFileName
   *            The navigation configuration file name
   * @param tabWidgetId
   *            The tab widget ID
   * @param pageIdToElementIds
   *            A map with keys of page IDs and values containing a map of
   *            linking data key/value pairs
   * @return The parent menu item
   */
  private Element createParentMenuItem(final RendererContext context, final DocumentFragment fragment,
      final NavigationTabItem menuItem, final String dojoTabID,
      final String requestedPageID, final String navFileName, final String tabWidgetId,
      final Map<String, Map<String, String>> pageIdToElementIds,
      final List<String> tabList) {
    Element parentMenuItem = fragment.getOwnerDocument().createElement("div");
    parentMenuItem.setAttribute("data-dojo-type", "norvora/layout/EmptyContentPane");
    String title = localizeText(menuItem.getTitle(), context, navFileName);
    // The title is wrapped for bidirectional text when enabled. The aria-label below is localized
    // again without this wrapping.
    if (BidiUtils.isBidi()) {
      title = BidiUtils.addEmbedingUCC(title);
    }
    parentMenuItem.setAttribute("title", title);
    HTMLUtils.setWidgetProperties(parentMenuItem, "dijit.layout.ContentPane", "norvora.layout.NorvoraTabContainer");
    if (menuItem.isSelectedItem()) {
      parentMenuItem.setAttribute("selected", "true");
    }
    // Parent IDs are prefixed with the dojo tab ID so they stay unique when the same navigation is
    // rendered in several tabs.
    String parentId = dojoTabID + "-" + menuItem.getId();
    parentMenuItem.setAttribute("id", parentId);
    parentMenuItem.setAttribute("aria-label", localizeText(menuItem.getTitle(), context, navFileName));

    // Tab IDs are recorded in creation order, which is the order sent to the client in
    // setupTabList.
    tabList.add(parentId);

    HTMLUtils.appendNbsp(parentMenuItem);

    addClass(parentMenuItem, createNavItemId(tabWidgetId, menuItem.getId()));

    addLinkingEntry(menuItem.getPageId(), "tabId", parentId,
        pageIdToElementIds);

    return parentMenuItem;
  }

  /**
   * Creates the manager for child menu items.
   *
   * @param fragment
   *            The owning document fragment
   * @param context
   *            This renderer's renderer context
   * @param dojoTabID
   *            The dojo tab ID
   * @return The newly created manager node
   */
  private Node createChildMenuManager(final DocumentFragment fragment,
      final RendererContext context, final String dojoTabID) {
    Element childMenuStack = fragment.getOwnerDocument().createElement("div");
    childMenuStack.setAttribute("data-dojo-type", "dijit/layout/StackContainer");
    String id = dojoTabID + "-child-nav";
    childMenuStack.setAttribute("id", id);
    addClass(childMenuStack, "child-nav");
    childMenuStack.setAttribute("region", "leading");
    HTMLUtils.setWidgetProperties(childMenuStack, "dijit.layout.StackContainer", "dijit.layout.BorderContainer", 4);
    // publish containers' initial state
    String publish =
        "dojo.publish('"
            + JavaScriptEscaper.escapeText(id, true)
            + "-child-nav-startup', [this.id, this.selectedChild]);";
    context.includeScripts("dojo/connect", new String[] { publish });
    return childMenuStack;
  }

  /**
   * Creates all of the child menu items for a parent menu item.
   *
   * @param context
   *            Properties controlling rendering
   * @param fragment
   *            The owning document fragment
   * @param parent
   *            The parent menu item
   * @param dojoTabID
   *            The dojo tab ID
   * @param navFileName
   *            The navigation configuration file name
   * @param tabWidgetId
   *            The tab widget ID
   * @param pageIdToElementIds
   *            A map with keys of page IDs and values containing a map of
   *            linking data key/value pairs
   * @return The new child menu elements
   * @throws PlugInException
   *             If there is an issue localizing if the page is in a different
   *             application
   * @throws DataAccessException
   *             If the configuration cannot be read
   * @throws ClientException
   *             If there is an error obtaining a locale
   */
  private Node createChildMenu(final RendererContext context, final DocumentFragment fragment,
      final NavigationTabItem parent, final String dojoTabID, final String requestedPageID,
      final String navFileName, final String tabWidgetId, final Map<String, Map<String, String>> pageIdToElementIds)
      throws ClientException, DataAccessException, PlugInException {
    ArrayList<NavigationTabItem> children = parent.getChildren();
    Element childStackFrame = fragment.getOwnerDocument().createElement("div");
    childStackFrame.setAttribute("splitter", "false");
    String id = dojoTabID + "-" + parent.getId() + "-Stack";
    childStackFrame.setAttribute("id", id);
    String title = localizeText(parent.getTitle(), context, navFileName);
    childStackFrame.setAttribute("title", title);
    childStackFrame.setAttribute("aria-label", title);
    HTMLUtils.setWidgetProperties(childStackFrame, "dijit.layout.ContentPane", "dijit.layout.StackContainer");
    // Without children the frame only refers to the parent's page
    if (children.size() == 0) {
      String pageID = getLocale() + "/" + parent.getPageId() + "Page.do" +
              "?o3ctx=" + getContextValue(context) + getQueryString(resolveTabIdFromConfig(context), context);
      // The URL hash token is replaced or added from the session's secure-URL username info.
      pageID = RequestUtils.replaceOrAddURLHashToken(pageID, (String) context.getDataAccessor().getRaw(SECURE_URL_USERNAME_INFO));
      childStackFrame.setAttribute("page-ref", pageID);
      childStackFrame.appendChild(fragment.getOwnerDocument().createComment("no children"));
    } else {
      // Create navigation item UL wrapped in a div element. There can exist
      // multiple items.
      Element childNavigatorItemsWrapper = fragment.getOwnerDocument()
          .createElement("div");
      addClass(childNavigatorItemsWrapper, "child-nav-items");
      Element childNavigatorItems = fragment.getOwnerDocument().createElement(
          "ul");
      childNavigatorItemsWrapper.appendChild(childNavigatorItems);
      childStackFrame.appendChild(childNavigatorItemsWrapper);

      boolean childSelected = false;
      for (NavigationTabItem child : children) {
        Node childNavigatorItem = createChildMenuItem(context, fragment, parent,
            child, dojoTabID, navFileName, tabWidgetId, pageIdToElementIds);
        childNavigatorItems.appendChild(childNavigatorItem);
        if (child.isSelectedItem()) {
          Element item = (Element) childNavigatorItem;
          addClass(item, "selected");
          childSelected = true;
        }
        if (child.isVisible() == false) {
          Element item = (Element) childNavigatorItem;
          addClass(item, "hidden");
        }
      }

      // Default the first item to selected if none selected
      if (!childSelected) {
        addClass(
            (Element) childNavigatorItems.getChildNodes().item(0),
            "selected");
      }
    }
    return childStackFrame;
  }

  /**
   * Adds a class name to the class attribute of an item.
   *
   * @param item
   *            Element to which the class is to be added
   * @param className
   *            Class name to be added
   */
  private void addClass(final Element item, final String className) {

    String classValue = item.getAttribute("class");
    if (StringUtil.isNullOrEmpty(classValue)) {
      item.setAttribute("class", className);
    } else {
      // The new class is prepended, so the most recently added class comes first in the attribute.
      item.setAttribute("class", className + " " + classValue);
    }
  }

  /**
   * Creates a child menu item within the menu bar.
   *
   * @param context
   *            Properties controlling rendering
   * @param fragment
   *            The owning document fragment
   * @param parent
   *            The parent menu item
   * @param child
   *            The child menu item
   * @param dojoTabID
   *            The dojo tab ID
   * @param navFileName
   *            The navigation configuration file name
   * @param tabWidgetId
   *            The tab widget ID
   * @param pageIdToElementIds
   *            A map with keys of page IDs and values containing a map of
   *            linking data key/value pairs
   * @return The child menu item
   * @throws DataAccessException
   *             If the configuration cannot be read
   * @throws ClientException
   *             If there is an error obtaining a locale
   * @throws PlugInException
   *             If there is an issue localizing if the page is in a different
   *             application
   */
  private Node createChildMenuItem(final RendererContext context, final DocumentFragment fragment,
      final NavigationTabItem parent, final NavigationTabItem child,
      final String dojoTabID, final String navFileName,
      final String tabWidgetId, final Map<String, Map<String, String>> pageIdToElementIds)
      throws DataAccessException, ClientException, PlugInException {
    String href = getLocale() + "/" + child.getPageId() + "Page.do" +
                  "?o3ctx=" + getContextValue(context) + getQueryString(resolveTabIdFromConfig(context), context);
    Element childNavigatorItem = fragment.getOwnerDocument().createElement("li");
    // Child IDs are not prefixed with the dojo tab ID. They are unique only within one rendered
    // navigation.
    String childId = parent.getId() + "-" + child.getId();
    childNavigatorItem.setAttribute("id", childId);

    addClass(childNavigatorItem, createNavItemId(tabWidgetId, child.getId()));

    String dojoConnect =  "norvora.util.connect(dojo.byId('"
      +  JavaScriptEscaper.escapeText(childId, true)
      +  "'), \"onmouseover\", norvora.util.TabNavigation.addRollOverClass);";

    context.includeScripts("text/javascript", new String[] {dojoConnect});

    // The child's page links both to its parent tab and to itself. Selecting that page can then
    // select both the tab and the child item.
    addLinkingEntry(child.getPageId(), "tabId", dojoTabID + "-"
        + parent.getId(), pageIdToElementIds);
    addLinkingEntry(child.getPageId(), "childId", childId, pageIdToElementIds);
    Element childNavigatorItemLink = fragment.getOwnerDocument().createElement("div");
    addClass(childNavigatorItemLink, "link");
    href = RequestUtils.replaceOrAddURLHashToken(href, (String) context.getDataAccessor().getRaw(SECURE_URL_USERNAME_INFO));
    childNavigatorItemLink.setAttribute("page-ref", href);
    childNavigatorItemLink.setAttribute("role", "button");
    childNavigatorItemLink.setAttribute("tabIndex", "0");
    childNavigatorItemLink.setAttribute("onClick",
      "norvora.util.TabNavigation.handleChildSelect(this, '"
      + JavaScriptEscaper.escapeText(dojoTabID, true) + "', arguments[0]);");
    childNavigatorItemLink.setAttribute("onKeyPress",
      "if(norvora.util.enterKeyPress(event)){norvora.util.TabNavigation.handleChildSelect(this, '"
      + JavaScriptEscaper.escapeText(dojoTabID, true) +  "', arguments[0]);}");
    String title = localizeText(child.getTitle(), context, navFileName);
    if (BidiUtils.isBidi()) {
      title = BidiUtils.addEmbedingUCC(title);
    }
    childNavigatorItemLink.setAttribute("title", title);
    HTMLUtils.appendText(childNavigatorItemLink, title);
    childNavigatorItem.appendChild(childNavigatorItemLink);
    return childNavigatorItem;
  }

  /**
   * Creates the viewing pane rendered with content from the relevant page.
   *
   * @param context
   *            Context of the page's data namespace
   * @param fragment
   *            Fragment to which the pane is added
   * @param contract
   *            The contract used to render subcomponents
   * @return The newly created element
   * @throws PlugInException
   *             Needed by the renderers of the sub components that are
   *             contained in the top-level container.
   * @throws DataAccessException
   *             If one of the data namespace parameters can't be read
   * @throws ClientException
   *             If a client error occurs
   */
  private Node createViewPane(final RendererContext context, final DocumentFragment fragment,
    final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    DocumentFragment contentFragment = fragment.getOwnerDocument().createDocumentFragment();

    ComponentBuilder<Component> cb = ComponentBuilderFactory.createComponentBuilder();
    cb.setStyle(context.getStyle("tab-content"));

    context.render(cb.getComponent(), contentFragment,
      contract.createSubcontract());

    // Assumes the tab-content renderer outputs a single top-level element. Its first child is cast
    // to Element and becomes the center region.
    Element contentViewPane = (Element) contentFragment.getFirstChild();
    contentViewPane.setAttribute("region", "center");
    HTMLUtils.setWidgetProperties(contentViewPane, contentViewPane
        .getAttribute("data-dojo-type"),
        "dijit.layout.BorderContainer", 4);

    return contentViewPane;
  }

  /**
   * Adds listener for setting up the startup listener.
   *
   * @param fragment Document fragment containing the widget
   * @param context Context used for including scripts
   * @param dojoTabID The dojo tab ID
   * @param hiddenTabs List of hidden tabs within the navigation tab
   */
  private void addStartupListener(final DocumentFragment fragment,
    final RendererContext context, final String dojoTabID,
    final ArrayList<String> hiddenTabs) {
    StringBuffer hiddenTabsStr = new StringBuffer();
    for (String tab : hiddenTabs) {
      if (hiddenTabsStr.length() != 0) {
        hiddenTabsStr.append(",");
      }
      hiddenTabsStr.append(tab);
    }
    // The channel is the parent tab container's ID with "-selectChild" appended. It must match the
    // ID set in createParentMenu.
    String navigationTabChannel = dojoTabID + "-parent-nav-selectChild";
    String listenerJS =
        "norvora.util.TabNavigation.setupOnParentSelect('"
        + JavaScriptEscaper.escapeText(dojoTabID, true) + "', '"
        + JavaScriptEscaper.escapeText(navigationTabChannel, true) + "', '"
        + JavaScriptEscaper.escapeText(hiddenTabsStr.toString(), true) + "');";
    context.includeScripts("text/javascript", new String[] { listenerJS });
  }

  /**
   * Initialize the tab.
   *
   * @param context Context used for including scripts
   * @param dojoTabID The dojo tab ID
   * @param widgetId ID of the tab widget
   */
  private void initialize(final RendererContext context, final String dojoTabID, final String widgetId) {
    // init is deferred until dojo has loaded, because it needs the widgets declared in the markup.
    String init =
        "dojo.addOnLoad(function(){norvora.util.TabNavigation.init('"
        + JavaScriptEscaper.escapeText(dojoTabID, true) + "','" + widgetId
        + "');});";
    context.includeScripts("text/javascript", new String[] { init });
  }

  /**
   * Initialize the page with no configured navigation item
   *
   * @param context Context used for including scripts
   */
  private void initializeNoNavigation(final RendererContext context) {
    // Loads the layout widgets used by the page even when no navigation is rendered.
    String[] dojoLibraries = new String[] {"dijit.layout.BorderContainer", "dijit.layout.ContentPane", "dijit.TitlePane"};
    context.includeScriptsFor(dojoLibraries);
  }

  /**
   * Obtains the navigation configuration with the given id and returns it as
   * a DOM.
   * @param context
   *          The rendering context
   * @param navigatorId
   *          The id of the navigator configuration file to obtain.
   * @return A parsed configuration DOM, or possibly null if the configuration
   *         file is not available to the client
   * @throws DataAccessException
   *           If the configuration cannot be read
   */
  private Document getNavigationConfig(final RendererContext context, final String navigatorId)
      throws DataAccessException {

    Path configPath = ClientPaths.TAB_CONFIG_PATH.extendPath("nav/" + navigatorId);

    NavigationConfig pojoNavConfig = (NavigationConfig) context.getDataAccessor().getRaw(configPath);

    // A null document is passed on to the caller. A missing configuration entry would instead make
    // the cast result null before this call.
    Document mergedConfigDoc = pojoNavConfig.convertAsDocument();
    if (mergedConfigDoc == null) {
      return null;
    } else {
      return mergedConfigDoc;
    }
  }

  /**
   * Resolves the tab ID from the configuration file.
   *
   * @param context
   *            The rendering context
   * @return Tab ID as resolved by the data accessor
   * @throws DataAccessException
   *             If the value cannot be read from the data accessor
   */
  private String resolveTabIdFromConfig(final RendererContext context)
    throws DataAccessException {
    return context.getDataAccessor().get(
        new String[] {ClientPaths.PARAM_PATH + "/" + getProperty("tab-id")});
  }

  /**
   * Gets the current Context Id.
   *
   * @param context
   *            Renderer context that contains access to the view data
   * @return The current Context Id
   * @throws DataAccessException
   *             If the page parameter cannot be obtained
   */
  private String getContextValue(final RendererContext context) throws DataAccessException {
    return context.getDataAccessor().get(ClientPaths.PARAM_PATH.extendPath("o3ctx"));
  }

  /**
   * Returns a query string containing name/value pairs for the specified tab's
   * page parameters.
   *
   * @param tabID
   *          The ID of the tab.
   * @param context
   *          The rendering context.
   * @return Query string or empty string if there were no parameters for the
   *         tab.
   * @throws ClientException
   *           If the value cannot be read from the data accessor or if parsing
   *           the properties from the configuration fails
   * @throws DataAccessException
   *           If the configuration cannot be read
   *
   * @throws PlugInException
   *           If an error occurs parsing the properties from the renderer
   *           configuration.
   *
   */
  private String getQueryString(final String tabID, final RendererContext context)
      throws ClientException, DataAccessException, PlugInException {
    StringBuffer queryString = new StringBuffer();
    // The leading "&" lets the result be appended directly after "?o3ctx=..." in the page URLs.
    queryString.append("&");
    List<String> paramNames =
      context.getDataAccessor().getList(
        ClientPaths.TAB_LAYOUT_PATH
        .extendPath("/parameters[" + tabID + "][]"));
    for (String paramName : paramNames) {
      String paramValue =
        context.getDataAccessor().get(
          ClientPaths.PARAM_PATH.extendPath(paramName));
      queryString.append(RequestUtils.escapeURL(paramName)).append("=")
        .append(RequestUtils.escapeURL(paramValue)).append("&");
    }
    // Removes the final "&". With no parameters this removes the leading "&" and returns an empty
    // string. Otherwise, for parameters a=1 and b=2, the result is "&a=1&b=2".
    queryString.deleteCharAt(queryString.length() - 1);
    return queryString.toString();
  }

  /**
   * Localizes the specified text using the specified resource file name
   *
   * @param text
   *            the text to localize
   * @param context
   *            The rendering context
   * @param navFileName
   *            the resource file name
   * @return the specified text, or a localized version of this text if a
   *         localized version is defined in the resource file
   */
  private String localizeText(final String text, final RendererContext context, final String navFileName) {
    // Titles are looked up as keys in "<navFileName>.properties". A missing key or empty value
    // falls back to the raw title.
    String propertyFile = navFileName.concat(".properties");
    try {
      String localizedText = context.getDataAccessor().get(
        ClientPaths.APP_PROP_RESOURCE_PATH.extendPath(propertyFile + "["
        + text + "]"));
      if (localizedText != null && localizedText.length() > 0) {
        // The return value of addEmbedingUCC is discarded here. Callers apply it again to the
        // returned title where they need it.
        if (BidiUtils.isBidi()) {
          BidiUtils.addEmbedingUCC(localizedText);
        }
        return localizedText;
      } else {
        return text;
      }
    } catch (DataAccessException e) {
      return text;
    }
  }


  /**
   * Create the smart panel.
   *
   * @param fragment
   *            The owning document fragment
   * @param context
   *            Rendering context
   * @param contract
   *            The contract used to render subcomponents
   * @param dojoTabID
   *            The dojo tab ID
   * @return The new smart panel element
   */
  private Node createSmartPanel(final DocumentFragment fragment,
    final RendererContext context,
  final RendererContract contract, final String dojoTabID)
  throws PlugInException, ClientException, DataAccessException {

    DocumentFragment smartPanelFragment = fragment.getOwnerDocument().createDocumentFragment();

    ComponentBuilder<Component> cb = ComponentBuilderFactory.createComponentBuilder();
    cb.setParameter("dojoTabID", dojoTabID);
    cb.setStyle(context.getStyle("norvora-util-client::tab-smart-panel"));

    context.render(cb.getComponent(), smartPanelFragment,
    contract.createSubcontract());

    // Only the region is set on the first child. The whole fragment is returned, so every rendered
    // node gets appended.
    Element smartPanel = (Element) smartPanelFragment.getFirstChild();
    smartPanel.setAttribute("region", "trailing");
    return smartPanelFragment;
 }


  /**
   * Add a linking entry if there is a page id.
   *
   * @param pageId
   *            Page ID
   * @param name
   *            Name of the linking entry
   * @param value
   *            Value of the linking entry
   * @param pageIdToElementIds
   *            A map with keys of page IDs and values containing a map of
   *            linking data key/value pairs
   */
  private void addLinkingEntry(final String pageId, final String name, final String value,
    final Map<String, Map<String, String>> pageIdToElementIds) {
    // Items with an empty page ID get no linking entry, so they never appear in the page-to-tab
    // map sent to the browser.
    if (!"".equals(pageId)) {
      Map<String, String> values = pageIdToElementIds.get(pageId);
      if (values == null) {
        values = new HashMap<String, String>();
      }
      // A later entry with the same name for the same page overwrites the earlier one. If a page
      // appears under several tabs, only the last one rendered is linked.
      values.put(name, value);
      // Putting the map back is needed only when it was newly created. For an existing page it
      // replaces the map with itself.
      pageIdToElementIds.put(pageId, values);
    }
  }

  /**
   * Adds the onLoad listener and definition of the page ID to navigation tab
   * mapping. This must be added after all the widgets have been declaratively
   * defined or increased loading times will occur.
   *
   * @param dojoTabId
   *            The dojo tab ID
   *
   * @param pageIdToElementIds
   *            A map with keys of page IDs and values containing a map of
   *            linking data key/value pairs
   * @param context
   *            Context used for including scripts
   * @param tabWidgetId
   *            ID of the tab widget
   * @param tabList
   *            list of tab id's
   * @throws ClientException
   *             if a problem occurs converting the the tab items to JSON
   */
  private void setupOnLoadListener(final String dojoTabId, final Map<String, Map<String, String>> pageIdToElementIds,
      final RendererContext context, final String tabWidgetId, final List<String> tabList)
      throws ClientException {
    StringBuffer jsonPageIdToNavTabId = new StringBuffer();
    jsonPageIdToNavTabId.append("{");
    Iterator<Map.Entry<String, Map<String, String>>> pageIdIterator =
      pageIdToElementIds.entrySet().iterator();
    boolean morePageIds = pageIdIterator.hasNext();
    while (morePageIds) {
      Map.Entry<String, Map<String, String>> entry = pageIdIterator.next();
      String pageId = entry.getKey();
      Map<String, String> elementIdMap = entry.getValue();
      Iterator<Map.Entry<String, String>> elementIdIterator =
        elementIdMap.entrySet().iterator();
      boolean moreElementIds = elementIdIterator.hasNext();
      // Every page entry starts with its dojoTabId. The comma after it is always present and is
      // followed by at least one linking entry, because entries are only created with a value.
      jsonPageIdToNavTabId.append("'" + JavaScriptEscaper.escapeText(pageId, true)
          + "':{'dojoTabId':'"
          + JavaScriptEscaper.escapeText(dojoTabId, true) + "',");
      while (moreElementIds) {
        Map.Entry<String, String> elementIdEntry = elementIdIterator.next();
        String name = elementIdEntry.getKey();
        String value = elementIdEntry.getValue();
        moreElementIds = elementIdIterator.hasNext();
        jsonPageIdToNavTabId.append("'" + JavaScriptEscaper.escapeText(name, true)
            + "':'" + JavaScriptEscaper.escapeText(value, true) + "'");
        if (moreElementIds) {
          jsonPageIdToNavTabId.append(",");
        }
      }
      jsonPageIdToNavTabId.append("}");
      morePageIds = pageIdIterator.hasNext();
      if (morePageIds) {
        jsonPageIdToNavTabId.append(",");
      }
    }
    jsonPageIdToNavTabId.append("}");
    // The map is passed to the browser as an escaped JavaScript string literal, not as an object
    // literal. The client parses it from that string.
    context.includeScripts("text/javascript", new String[] { "norvora.util.TabNavigation.setupOnLoadListener('"
        + tabWidgetId + "', \""
        + JavaScriptEscaper.escapeText(jsonPageIdToNavTabId.toString(), true) + "\");" });

    // Build JSON array containing tab ID's
    JSONArray tabListJson = null;
    try {
      // tabList holds only strings, so a JSON conversion failure is mapped to a fixed client error
      // code without a cause.
      tabListJson = new JSONArray(tabList);
    } catch (JSONException e) {
      // All items within the list will be strings, so no error should occur.
      throw new ClientException(-136501);

    }

    context.includeScripts("text/javascript",
        new String[] { "norvora.util.TabNavigation.setupTabList('" + tabWidgetId + "', "
        + JavaScriptEscaper.escapeJSON(tabListJson.toString()) + ");" });
  }

}
