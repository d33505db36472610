package norvora.util.client.render.component;

import norvora.omega3.request.RequestUtils;
import norvora.omega3.taglib.ScreenContext;
import norvora.omega3.util.CDEJResources;
import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.application.featureconfig.ActionMenuConfigurationUtils;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.ContainerBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.tab.Loader;
import norvora.util.client.tab.LoaderRegistryType;
import norvora.util.client.tab.MenuBarType;
import norvora.util.client.tab.MenuConfig;
import norvora.util.client.tab.MenuItemType;
import norvora.util.client.tab.MenuSeparatorType;
import norvora.util.client.tab.MenuType;
import norvora.util.client.tab.NamedElementType;
import norvora.util.client.tab.Pair;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.common.util.xml.HTMLSerializer;
import norvora.util.dom.html2.HTMLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Renders the 'action' menu for a tab.
 */
public class MenuBarRenderer extends AbstractComponentRenderer {

  /* The localized literal text to display for the tab actions button menu title. */
  protected static final String CDEJ_RES_TAB_ACTIONS_BUTTON_TITLE = "actionsButton.menu.title.text";

  /* The localized literal text to display for the tab actions button tooltip. */
  protected static final String CDEJ_RES_TAB_ACTIONS_BUTTON_TOOLTIP = "actionsButton.title.text";

  /* The default text to display for the tab actions button menu. */
  protected static final String DEFAULT_TAB_ACTIONS_BUTTON_TITLE = "Actions";

  // The name of the "style" property for this renderer
  protected static final String STYLE_OF_CHILD_RENDERER = "style-of-child-renderer";

  /*
   * The CSS class to be added when the menu is hidden.
   */
  protected static final String CSS_CLASS_NAME_HIDDEN = "bx--btn-hidden";

  /*
   * The path of the secure URLs
   */
  protected static final Path SECURE_URL_USERNAME_INFO = ClientPaths.SCOPED_ATTRIBUTE_PATH
    .extendPath("session", "secureURLsUsernameInfo");
  
  private static final String TAB_WIDGET_ID_PREFIX = "dojox_layout_ContentPane_";

  /**
   * Renders the 'action' menu for a tab using the menu configurations obtained
   * on the Pojos for the given tab configuration.
   *
   * @param component
   *          { @link Component }
   * @param into
   *          { @link DocumentFragment }
   * @param context
   *          { @link RendererContext }
   * @param subcontract
   *          { @link RendererContract }
   * @throws ClientException
   *           if an unrecoverable condition.
   * @throws DataAccessException
   *           if an exception occurs during data access.
   * @throws PlugInException
   *           if an exception occurs during plugin invocation.
   */
  public void render(Component component, DocumentFragment into,
    RendererContext context, RendererContract subcontract)
    throws ClientException, DataAccessException, PlugInException {

    // The menu bar div and the actions button are both built in the fragment's owner document, so
    // they can be moved between fragments without importing.
    Document doc = into.getOwnerDocument();

    String menuBarId = "menu" + HTMLUtils.getUniqueID();
    String actionsButtonId = "actionsButton" + HTMLUtils.getUniqueID();

    int numMaxTabInlined = ActionMenuConfigurationUtils
      .getNumberOfTabMenuItemsInlined();
    boolean tabMenuItemsDisplayedInline = (numMaxTabInlined > 0);

    // tab config id - this is the tab config being rendered.
    String tabConfigID = context.getDataAccessor()
      .get(ClientPaths.PARAM_PATH.extendPath(getProperty("tab-id")));

    // tab widget id - this is the id of the tab widget on the DOM currently.
    String tabWidgetId = context.getDataAccessor()
      .get(ClientPaths.PARAM_PATH.extendPath(getProperty("tab-widget-id")));

    // Escaped once here and reused in element ids, CSS classes and every script string below, so
    // each JavaScript literal built from the tab widget id gets the escaped value.
    String safeTabWidgetId = JavaScriptEscaper.escapeText(tabWidgetId, true);

    // Include .js files used by PopUpMenuItem
    context.includeScriptsFor(new String[] { "dijit.MenuItem",
      "dijit.PopupMenuItem", "dijit.MenuSeparator", "dijit.form.Button",
      "dijit.Dialog", "norvora.widget.Menu", "norvora.util.TabActionsMenu" });

    // create a span containing all the items on the tab actions row
    Element tabActionsMenuWrapperSpan = doc.createElement("span");
    // Give the span an id
    tabActionsMenuWrapperSpan.setAttribute("id",
      "tab-actions-menu-wrapper_" + safeTabWidgetId);

    // Put in an XML comment
    HTMLUtils.appendComment(tabActionsMenuWrapperSpan, "tab-menu-wrapper");
    // The wrapper span must be the fragment's first child, because renderMenuBar and
    // addMenuBarImage both fetch it with into.getFirstChild() and cast it to Element.
    into.appendChild(tabActionsMenuWrapperSpan);

    Element root = doc.createElement("div");
    root.setAttribute("id", menuBarId);
    root.setAttribute("data-dojo-type", "norvora/widget/Menu");
    root.setAttribute("popupDelay", "1");
    root.setAttribute("class", "tab-actions-menu-bar expand-list-control");
    root.setAttribute("tabIndex", "0");
    HTMLUtils.setWidgetProperties(root, "norvora/widget/Menu", null);

    // The menu id is looked up per tab config, as TAB_LAYOUT_PATH + "/menu[" + tabConfigID + "]";
    // a null or empty result means the tab has no actions menu and root stays empty.
    String menuID = context.getDataAccessor()
      .get(new DefaultPath(new String[] { ClientPaths.TAB_LAYOUT_PATH
        + "/menu[" + tabConfigID + "]" }));

    if (menuID != null && menuID.length() != 0) {

      // add the menu items
      MenuConfig tabMenuConfig = renderMenuBar(root, menuID, safeTabWidgetId,
        context, subcontract, into, safeTabWidgetId);

      // if any dynamic menu items
      if (tabMenuConfig != null
        && hasDynamicMenuItemsFromPojo(tabMenuConfig.getMenuBar())) {
        // add the JavaScript files and data to setup the handlers
        outputDynamicMenuBarJavaScriptDataFromPojo(tabMenuConfig.getMenuBar(),
          menuID, safeTabWidgetId, tabConfigID, context);
      }

    }

    // Whether root has children decides which widget backs the actions button: a deferred drop
    // down that holds the serialized menu, or a plain dijit drop down with an empty menu.
    boolean hasMenu = root.getChildNodes().getLength() > 0;
    int nodesWithinMenuLength = root.getChildNodes().getLength();
    // i.e there are menus within the list
    // plus if your number of inlined menu items is 0 - still need to use
    // this list to create your drop down menu
    // Create Button here.

    Element inner = doc.createElement("div");
    inner.setAttribute("id", actionsButtonId);

    String actionsButtonContent = null;
    try {
      actionsButtonContent = context.getDataAccessor()
        .get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(
          new String[] { CDEJ_RES_TAB_ACTIONS_BUTTON_TOOLTIP }));
    } catch (DataAccessException e) {
      actionsButtonContent = "";  // no translation availiable
    }

    inner.setAttribute("title", actionsButtonContent);
    String widgetType;
    if (hasMenu) {
      // norvora/widget/DeferredDropDownButton
      widgetType = "norvora/widget/DeferredDropDownButton";

      doc.createElement("div");
      inner.setAttribute("class", "tab-widget-id-" + safeTabWidgetId
        + " norvora-titlebar-action-button");

      try{
        String serializedMenu = HTMLSerializer.toString(root,
          HTMLSerializer.Method.XML);

        // Double quotes become the token "__03qu_" and single quotes become "&#39;", and the rest
        // is escaped for the single-quoted JavaScript string literal below; the client side has to
        // map the token back before it uses the template.
        String serializedMenuText = serializedMenu.replaceAll("\"", "__03qu_");
        serializedMenuText = serializedMenuText.replaceAll("\'", "&#39;");

        // The template is stored under the button's id, so the deferred drop down can build its
        // menu from it later instead of having it in the page markup.
        context.includeScripts(null, new String[] {
          "if(!norvora.widgetTemplates){norvora.widgetTemplates={};} norvora.widgetTemplates[\"" +
          actionsButtonId + "\"]='" + JavaScriptEscaper.escapeText(serializedMenuText, true)
          + "';"});

      }catch(Exception e){
        // Any failure while serializing or including the script is rethrown as a ClientException
        // with this fixed code, and the original exception is kept as the cause.
        throw new ClientException(-121810, e);
      }
    } else {
      // dijit/form/DropDownButton
      widgetType = "dijit/form/DropDownButton";
      // include "dijit/Menu" DOJO file
      context.includeScriptsFor(new String[] { "dijit/Menu" });
      // Create a wrapper Menu div element.
      Element wrapperMenuDiv = doc.createElement("div");
      // With no menu items the button still needs a dijit/Menu child, so the drop down has
      // something to open.
      wrapperMenuDiv.setAttribute("data-dojo-type", "dijit/Menu");
      wrapperMenuDiv.setAttribute("data-dojo-props", "autoFocus:true");
      inner.appendChild(wrapperMenuDiv);
    }

    // The widget type script is included only after the branch above has chosen between the
    // deferred and the plain drop down.
    context.includeScriptsFor(new String[] { widgetType });

    HTMLUtils.setWidgetProperties(inner, widgetType, null);

    Element aspan = doc.createElement("span");
    inner.appendChild(aspan);

    // create the button here if the Menu is empty or it has menu bar items.
    if (hasMenu || tabMenuItemsDisplayedInline) {
      tabActionsMenuWrapperSpan.appendChild(inner);
      // This has to run after the button is attached, and it appends the image after the empty
      // span added above.
      addMenuBarImage(context, into, doc, inner, tabMenuItemsDisplayedInline);
    }
  }

  /**
   * Add the actions menu image to the drop down button. The button will have
   * a different class depending on whether the drop down menu has items or
   * not.
   *
   * @param context
   *          { @link RendererContext }.
   * @param into
   *          { @link DocumentFragment }.
   * @param doc
   *          { @link Document }.
   * @param inner
   *          { @link Element } The button in to which the image will be included.
   * @param tabMenuItemsDisplayedInline
   *          true if the menu items are displayed as inline buttons else false.
   */
  private void addMenuBarImage(RendererContext context, DocumentFragment into,
    Document doc, Element inner, boolean tabMenuItemsDisplayedInline) {

    Element image = doc.createElement("img");
    String normalImage = RendererUtils.getActualPathToResource("./themes/norvora/images/overflow-menu-horizontal--20-enabled.svg");
    // The hover image has the same path as the normal image, so the mouse and focus handlers below
    // reset the src to the same value.
    String hoverImage = RendererUtils.getActualPathToResource("./themes/norvora/images/overflow-menu-horizontal--20-enabled.svg");

    // The fragment's first child is the wrapper span added by render.
    Element wrapperSpan = (Element) into.getFirstChild();

    String imageCSSClassName = "norvora-titlebar-action-button-image";
    // When no items are inlined, only the actions button is shown, and this extra class keeps it
    // from being underlined.
    if (!tabMenuItemsDisplayedInline) {
      // there is only the ACTIONS button which should not have an underline.
      imageCSSClassName += " no-tab-items-inline";

    }
    image.setAttribute("src", normalImage);
    image.setAttribute("class", imageCSSClassName);

    // The unique id is also used as a JavaScript variable name in the handlers below, so it has to
    // be a valid identifier.
    String imageID = HTMLUtils.getUniqueID();
    image.setAttribute("id", imageID);
    // If the resource lookup fails, the alt text is empty rather than the lookup failing the whole
    // render.
    String actionsButtonAltText = null;
    try {
      actionsButtonAltText = context.getDataAccessor()
        .get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(
          new String[] { CDEJ_RES_TAB_ACTIONS_BUTTON_TITLE }));
    } catch (DataAccessException e) {
      actionsButtonAltText = ""; // no translation available
    }

    image.setAttribute("alt", actionsButtonAltText);

    // add the image on hover functionality
    String hover = "var " + imageID + " = document.getElementById('" + imageID
      + "'); " + imageID + ".src = '" + hoverImage + "';";
    String normal = "var " + imageID + " = document.getElementById('" + imageID
      + "'); " + imageID + ".src = '" + normalImage + "';";

    inner.setAttribute("onmouseover", hover);
    // for focus - i.e. users tabbing through screen elements
    inner.setAttribute("onfocus", hover);
    inner.setAttribute("onmouseout", normal);
    inner.setAttribute("onblur", normal);
    inner.appendChild(image);
  }

  /**
   * Called to determine whether there are any dynamically loaded menu items.
   *
   * @param tabMenuConfig
   *          { @link MenuBarType } The menu config object.
   * @return true if there are some dynamically loaded menu items else false.
   */
  private boolean hasDynamicMenuItemsFromPojo(MenuBarType tabMenuConfig) {

    // menu items not on sub-menus
    for (MenuItemType item : tabMenuConfig.getMenuItem()) {
      // Boolean.parseBoolean returns false for null or any text other than "true" in any case, so
      // a missing dynamic flag counts as static.
      boolean isDynamic = Boolean.parseBoolean(item.getDynamic());
      if (isDynamic) // found a dynamic menu item
        return true;
    }

    // Only one level of sub-menus is checked here; items in sub-menus nested deeper are not seen
    // as dynamic.
    for (MenuType subMenu : tabMenuConfig.getSubMenu()) {

      for (MenuItemType item : subMenu.getMenuItem()) {
        boolean isDynamic = Boolean.parseBoolean(item.getDynamic());
        if (isDynamic) // found a dynamic menu item
          return true;
      }
    }

    return false;
  }

  /**
   * Outputs JavaScript code required to setup the handlers required to
   * dynamically load the menu items.
   *
   * @param rootMenuConfiguration
   *          { @link MenuBarType } The menu config object.
   * @param menuConfigID
   *          String The menu cofig id used to construct the menu.
   * @param safeTabWidgetId
   *          String the 'safe' id of the tab.
   * @param tabConfigID
   *          String The tab configuration ID.
   * @param context
   *          { @link RendererContext }.
   *
   * @throws DataAccessException
   *           if an exception occurs during data access.
   */
  private void outputDynamicMenuBarJavaScriptDataFromPojo(
    MenuBarType rootMenuConfiguration, String menuConfigID,
    String safeTabWidgetId, String tabConfigID, RendererContext context)
    throws DataAccessException {

    // The data object for this tab widget has to be created first, because the following scripts
    // add fields to it.
    context.includeScripts("text/javascript",
      new String[] { "norvora.util.TabActionsMenu.dynamicMenuBarData[\""
        + safeTabWidgetId + "\"] = {menuBarId:'"
        + JavaScriptEscaper.escapeText(menuConfigID, true) + "'};" });

    // now output the ids of the dynamically loaded menu items

    Collection<String> ids = determineDynamicMenuItemIdsFromPojo(
      rootMenuConfiguration);

    StringBuilder dynamicMenuItemIds = new StringBuilder();
    dynamicMenuItemIds.append("norvora.util.TabActionsMenu.dynamicMenuBarData[\""
      + safeTabWidgetId + "\"].dynamicMenuItemIds=[");

    // The ids are written between double quotes without escaping, so an id holding a quote or
    // backslash ends up in the script as it is.
    for (String id : ids) {
      dynamicMenuItemIds.append('\"').append(id).append('\"').append(",");
    }

    // remove last ',' inserted into the buffer
    if (dynamicMenuItemIds.charAt(dynamicMenuItemIds.length()
      - 1) == ',') {
      dynamicMenuItemIds.deleteCharAt(dynamicMenuItemIds.length() - 1);
    }

    dynamicMenuItemIds.append("];");

    context.includeScripts("text/javascript",
      new String[] { dynamicMenuItemIds.toString() });

    // now output the fully qualified class names of the loaders

    Collection<String> loaders = determineDynamicMenuLoadersFromPojo(
      rootMenuConfiguration);

    StringBuilder dynamicMenuLoaders = new StringBuilder();
    dynamicMenuLoaders
      .append("norvora.util.TabActionsMenu.dynamicMenuBarData[\"" + safeTabWidgetId
        + "\"].dynamicMenuLoaders=[");

    for (String loader : loaders) {
      dynamicMenuLoaders.append('\"').append(loader).append('\"').append(",");
    }

    // remove last ',' inserted into the buffer

    if (dynamicMenuLoaders.charAt(dynamicMenuLoaders.length()
      - 1) == ',') {
      dynamicMenuLoaders.deleteCharAt(dynamicMenuLoaders.length() - 1);
    }

    dynamicMenuLoaders.append("];");

    // The loader class names come in the order given by the loader registry, and it is an empty
    // array when there is no registry.
    context.includeScripts("text/javascript",
      new String[] { dynamicMenuLoaders.toString() });

    // output any page parameters associated with this tab

    Collection<String> pageParams = determinePageParameters(context,
      tabConfigID);

    StringBuilder pageParameters = new StringBuilder();
    pageParameters
      .append("norvora.util.TabActionsMenu.dynamicMenuBarData[\"" + safeTabWidgetId
        + "\"].pageParameters=");

    // The parameters form a single string, each name=value pair followed by an encoded "&".
    pageParameters.append('\"');

    for (String param : pageParams) {

      pageParameters.append(param).append(
        RequestUtils.escapeURL("&"));

    }

    pageParameters.append('\"');

    // now, chop the last (extra delimiter)
    String encodedAmpersandValue = pageParameters.substring(
      pageParameters.length() - 4, pageParameters.length() - 1);
    // With no parameters the buffer ends in "=\"\"" and nothing matches, so the value stays an
    // empty string.
    if ("%26"
      .equals(encodedAmpersandValue))
      pageParameters.delete(pageParameters.length() - 4,
        pageParameters.length() - 1);

    pageParameters.append(";");

    context.includeScripts("text/javascript",
      new String[] { pageParameters.toString() });

    // The handlers are set up last, after all the data fields for this tab exist.
    context.includeScripts("text/javascript",
      new String[] { "norvora.util.TabActionsMenu.setupHandlers('"
        + safeTabWidgetId + "');" });


  }

  /*
   * Create Container Builder for the child item passed to it based on the type received.
   */
  private ContainerBuilder createContainerBuilderForChild(
    RendererContext context, String tabPropertyFile, NamedElementType menuItem,
    String style) throws DataAccessException, PlugInException {

    ContainerBuilder builder = ComponentBuilderFactory
      .createContainerBuilder();

    // Tab config id and widget id are read again from the request parameters, so they match what
    // render read.
    String tabConfigID = context.getDataAccessor()
      .get(ClientPaths.PARAM_PATH.extendPath((getProperty("tab-id"))));

    String tabWidgetId = context.getDataAccessor()
      .get(ClientPaths.PARAM_PATH.extendPath((getProperty("tab-widget-id"))));

    String id = menuItem.getId();

    boolean isVisible = menuItem.isVisible();
    // Invisible items are still rendered but carry the hidden class, so client script can show
    // them later.
    String cssClassName = isVisible ? "bx--btn-tab-menu"
      : "bx--btn-tab-menu " + CSS_CLASS_NAME_HIDDEN;

    String labelProperty = menuItem.getTitle();
    String label = localizeText(labelProperty, tabPropertyFile, context);

    boolean appendEllipsisValue = false;
    String pageId = null;
    String openAsValue = null;
    boolean openAsModal = false;
    boolean isFileDownload = false;
    boolean omitOnClick = true;
    String testIDLabelProp = labelProperty;

    if (menuItem instanceof MenuItemType) {

      omitOnClick = false;
      MenuItemType standardMenuItem = (MenuItemType) menuItem;

      pageId = standardMenuItem.getPageId();
      openAsValue = standardMenuItem.getOpenAs() != null
        ? standardMenuItem.getOpenAs().trim() : "";
      // openAsValue is never null here, because a missing open-as value became "".
      openAsModal = openAsValue != null
        && openAsValue.equalsIgnoreCase("modal");

      String menuItemType = standardMenuItem.getType();
      isFileDownload = menuItemType != null
        && menuItemType.trim().equals("FILE_DOWNLOAD");

      appendEllipsisValue = true;
    }

    // omitOnClick - for links with onclick set to void(0)
    builder.setParameter("TYPE", "INLINE_BUTTON_ACTION");
    builder.setParameter("allow-data-testid-param", "true");
    builder.setParameter("LABEL_PROP", labelProperty);
    builder.setParameter("tab", "true");
    builder.setParameter("extra-wrapper-div-class", cssClassName);
    builder.setStyle(context.getStyle(style));
    builder.setTitle(label);

    // pageID
    if (pageId != null) {
      // hooks for AJAX - configure the link
      builder.setLinkTarget(
        new DefaultPath(new String[] { "/literal/" + pageId + "Page.do" }));
    }

    if (omitOnClick) {
      builder.setParameter("omitOnClick", "true");
    }
    if (appendEllipsisValue) {
      builder.setParameter("APPEND_ELLIPSIS", "true");
    }
    // omitRPU - for links with omitRPU set to true
    builder.setParameter("omitRPU", "true");

    if (openAsModal) {
      builder.setParameter("OPEN_MODAL", "true");
      // now prevent window opening - i.e. only open a popup window
      builder.setParameter("SAVE_LINK", "false");

    }

    // give the inlined item an id as we need for JS association when it is clicked
    if ((tabWidgetId != null) && (id != null)) {

      // The id "inlinedItem_<tabWidgetId>_<itemId>" lets the client script match a click to the
      // item; without both parts the item gets no id.
      builder.setID("inlinedItem_" + tabWidgetId + "_" + id);
      // Populate testID parameter
      if (tabWidgetId.startsWith(TAB_WIDGET_ID_PREFIX)) {
        // The suffix starts at the last underscore, so for a widget id ending in "_3" the test id
        // label becomes label + "_3".
        String tabWidgetIndex = tabWidgetId.substring(
          tabWidgetId.lastIndexOf("_"),
          tabWidgetId.length());
        testIDLabelProp = testIDLabelProp
          + tabWidgetIndex;
      }
    }
    builder.setParameter("allow-data-testid-param", "true");
    // This overrides the LABEL_PROP set earlier with the label that may carry the suffix.
    builder.setParameter("LABEL_PROP", testIDLabelProp);

    if (isFileDownload) {
      builder.setParameter("isFileDownload", "true");
      // File downloads replace the page link with the servlet and send the page id as the "pageID"
      // link parameter.
      builder.setLinkTarget(
        new DefaultPath(new String[] { "/literal/servlet" }));
      builder.setLinkParameter("pageID",
        new DefaultPath(new String[] { "/literal/" + pageId }));
    }
    List<String> paramNames = context.getDataAccessor()
      .getList(new String[] { ClientPaths.TAB_LAYOUT_PATH + "/parameters["
        + tabConfigID + "][]" });
    // Each tab parameter is copied from the current request parameters as a literal link
    // parameter; a missing value gives "/literal/null".
    for (String paramName : paramNames) {
      String paramValue = context.getDataAccessor()
        .get(new String[] { ClientPaths.PARAM_PATH + "/" + paramName });
      builder.setLinkParameter(paramName,
        new DefaultPath(new String[] { "/literal/" + paramValue }));
    }

    return builder;

  }

  /*
   * Determine the number of items to be displayed inline based the size of the current
   * list of menu items and the number of items it is desired to inline
   */
  private int getNumItemsToDisplayInline(int currentNumToInline, int menuSize) {

    // The result is min(currentNumToInline, menuSize), e.g. 5 requested with 3 items gives 3.
    int numberItemToInline = currentNumToInline;
    numberItemToInline = (numberItemToInline > menuSize) ? menuSize
      : numberItemToInline;
    return numberItemToInline;
  }

  /*
   * Get the number of items that need to be displayed inline. This is retrieved
   * from the application configuration file.
   */
  private int getNumberOfItemsToDisplayFromConfig(RendererContext context,
    String rawMaxDisplayedInlineForThisMenu, int listSize)
    throws DataAccessException {

    // get the application configuration for controlling the number of inlined items.
    Integer tabsMaxDisplayedInline = ActionMenuConfigurationUtils
      .getNumberOfTabMenuItemsInlined();
    int tabsMaxDisplayedInlineForThisMenu = 0;
    int numItemsToDisplayInline = 0;

    // If inlining items is enabled.
    if (tabsMaxDisplayedInline > 0) {
      // if a value has been set in the tab properties file
      if (rawMaxDisplayedInlineForThisMenu != null) {

        try {
          // set the display as inline
          tabsMaxDisplayedInlineForThisMenu = Integer
            .valueOf(rawMaxDisplayedInlineForThisMenu);

        } catch (NumberFormatException e) {
          // not a valid number
        }
        // number cannot be negative
        numItemsToDisplayInline = tabsMaxDisplayedInlineForThisMenu < 0 ? 0
          : tabsMaxDisplayedInlineForThisMenu;

      } else {
        // number cannot be negative
        // if tabsMaxDisplayedInline is greater than the list size - set number of items
        // inline to list size
        numItemsToDisplayInline = tabsMaxDisplayedInline > listSize
          ? listSize : tabsMaxDisplayedInline;
        numItemsToDisplayInline = (numItemsToDisplayInline < 0) ? 0
          : numItemsToDisplayInline;
      }

    }

    // include the JS containing the maximum number of Tab Items to display inline.
    context.includeScripts("text/javascript",
      new String[] { "norvora.util.TabActionsMenu.maxNumToDisplayInline='"
          + numItemsToDisplayInline + "';" });

    return numItemsToDisplayInline;

  }

  /*
   * Render the menu associated with the tab using the Pojos
   */
  private MenuConfig renderMenuBar(Element root, String menuID,
    String tabWidgetId, RendererContext context, RendererContract subcontract,
    DocumentFragment into, String safeTabWidgetId)
    throws DataAccessException, ClientException, PlugInException {


    // the name of the style property to use for setting the style of child renderer
    String childRendererStyle = getProperty(STYLE_OF_CHILD_RENDERER);

    // get the html wrapper span element.
    Element htmlWrapperSpan = (Element) into.getFirstChild();
    int numItemsToDisplayInline = 0;

    // try to get the menu configuration
    Path tabPath = new DefaultPath(
      new String[] { ClientPaths.TAB_MENU_PATH + "/" + menuID });

    // This will be of POJO type MenuConfig.
    MenuConfig pojoMenuConfig = (MenuConfig) context.getDataAccessor()
      .getRaw(tabPath);
    if (pojoMenuConfig == null) {// may not exist
      return null;
    }

    // Item titles are looked up in a property file named after the menu id, e.g. menu "TabMenu1"
    // uses "TabMenu1.properties".
    String tabPropertyFile = menuID + ".properties";

    // menu items to arrange in the order specified by the user
    // Get the list which indicates the order of placement.
    int listSize = pojoMenuConfig.getMenuBar().getState().size();

    // Current maximum items allowed to inline for the actions menu
    String rawMaxDisplayedInlineForThisMenu = pojoMenuConfig.getMenuBar()
      .getMaxInlineItems();

    // get the number of items to be inlined
    numItemsToDisplayInline = getNumberOfItemsToDisplayFromConfig(context,
      rawMaxDisplayedInlineForThisMenu, listSize);

    // if there are items to display in it - traverse through the node
    // list and display only the ones which fall within the inline limit.
    if (numItemsToDisplayInline > 0) {
      // The wrapper is hidden while inline buttons are in it, and client script is expected to
      // show it.
      htmlWrapperSpan.setAttribute("class",
        CSS_CLASS_NAME_HIDDEN);

      // Every entry in the state list is rendered inline; numItemsToDisplayInline only switches
      // this on, and the limit is applied on the client from maxNumToDisplayInline.
      for (int i = 0; i < listSize; i++) {
        // For each node get the type and index of the corresponding data and then use it to
        // extract the actual data from it's list.

        Pair menuPair = pojoMenuConfig.getMenuBar().getState().get(i);
        String type = menuPair.getType();
        int index = menuPair.getIndex();
        // MenuItem
        if (type.equals("MNUI")) {
          MenuItemType menuItem = pojoMenuConfig.getMenuBar().getMenuItem()
            .get(index);
          DocumentFragment inlineFragment = into.getOwnerDocument()
            .createDocumentFragment();

          // Unused here; the child builder reads the page id from the item itself.
          String pageId = menuItem.getPageId();
          ContainerBuilder childBuilder = createContainerBuilderForChild(context,
            tabPropertyFile, menuItem, childRendererStyle);

          context.render(childBuilder.getComponent(), inlineFragment,
            subcontract.createSubcontract());

          htmlWrapperSpan.appendChild(inlineFragment);

        }
        // Submenu
        else if (type.equals("SMNU")) {

          // This reads the same Pair as menuPair, so smnuIndex is equal to index.
          Pair smnuMenuPair = pojoMenuConfig.getMenuBar().getState().get(i);
          String smnuType = smnuMenuPair.getType();
          int smnuIndex = smnuMenuPair.getIndex();
          MenuType menuItem = pojoMenuConfig.getMenuBar().getSubMenu()
            .get(smnuIndex);

          DocumentFragment carbonGhostButton = into.getOwnerDocument()
            .createDocumentFragment();

          // for each menu item we need to create a dropdown button to add as an inline wrapper.
          ContainerBuilder childBuilder = createContainerBuilderForChild(context,
            tabPropertyFile, menuItem, childRendererStyle);
          context.render(childBuilder.getComponent(), carbonGhostButton,
            subcontract.createSubcontract());

          // The ghost button rendered for the sub-menu must have a first child, because the drop
          // down is appended to it.
          Node subMenuNode = carbonGhostButton.getFirstChild();

          Element subMenuFromPojo = getSubMenuFromPojo(menuItem,
            tabPropertyFile, tabWidgetId, context, into);

          Document doc = into.getOwnerDocument();
          Element actionsButton = doc.createElement("div");
          String actionsButtonId = "actionsButton" + HTMLUtils.getUniqueID();

          actionsButton.setAttribute("id", actionsButtonId);

          HTMLUtils.appendComment(actionsButton, "test");

          String widgetType;
          try {
            // norvora/widget/DeferredDropDownButton
            widgetType = "norvora/widget/DeferredDropDownButton";

            doc.createElement("div");
            actionsButton.setAttribute("class", "tab-widget-id-"
              + safeTabWidgetId + " norvora-titlebar-action-button");

            // The sub-menu is serialized to a template and stored under the new button's id, the
            // same way as the main actions menu in render.
            String serializedMenu = HTMLSerializer.toString(subMenuFromPojo,HTMLSerializer.Method.XML);

            // escape quotes in the serialised menu
            String serializedMenuText = serializedMenu.replaceAll("\"", "__03qu_");
            serializedMenuText = serializedMenuText.replaceAll("\'", "&#39;");

            context.includeScripts(null, new String[] {
              "if(!norvora.widgetTemplates){norvora.widgetTemplates={};} norvora.widgetTemplates[\"" +
              actionsButtonId + "\"]='"
              + JavaScriptEscaper.escapeText(serializedMenuText, true) + "';"});

          } catch (Exception e) {
            throw new ClientException(
              -121810, e);
          }

          context.includeScriptsFor(new String[] { widgetType });
          HTMLUtils.setWidgetProperties(actionsButton, widgetType, null);
          Element aSpan = doc.createElement("span");
          actionsButton.appendChild(aSpan);

          Element arrowImage = createAccordionArrow(into);
          actionsButton.appendChild(arrowImage);

          // The drop down goes inside the rendered button node, and that node is then moved into
          // the wrapper span.
          subMenuNode.appendChild(actionsButton);

          // add the generated button into the doc.
          htmlWrapperSpan.appendChild(subMenuNode);
        }
      }
    }

    // Now add every item of the list to the overflow menu
    for (int j = 0; j < listSize; j++) {

      Pair overflowMenuPair = pojoMenuConfig.getMenuBar().getState().get(j);
      String overFlowElementType = overflowMenuPair.getType();
      int overFlowElementIndex = overflowMenuPair.getIndex();

      if (pojoMenuConfig != null) {

        // MenuItem
        if (overFlowElementType.equals("MNUI")) {

          // Overflow items use the "overflowItem_" id prefix, so their ids differ from those of
          // the inline buttons.
          addMenuItemFromPojo(root,
            pojoMenuConfig.getMenuBar().getMenuItem()
              .get(overFlowElementIndex),
            tabPropertyFile, tabWidgetId,
            "overflowItem_", context);

        }
        // MenuSeparator
        else if (overFlowElementType.equals("MNUS")) {

          addMenuSeparatorFromPojo(root,
            pojoMenuConfig.getMenuBar().getMenuSeparator()
              .get(overFlowElementIndex));


        }

        // Submenu
        else if (overFlowElementType.equals("SMNU")) {

          addSubMenuFromPojo(root, pojoMenuConfig.getMenuBar().getSubMenu()
            .get(overFlowElementIndex), tabPropertyFile, tabWidgetId, context);
        }


      } else {
        // If there is no overflow menu item configuration then return null.
        return null;
      }
    }
    return pojoMenuConfig;
  }

  private Element createAccordionArrow(DocumentFragment into) {
    Element chevronPath = null;
    Element svg = into.getOwnerDocument().createElement("svg");
    svg.setAttribute("xmlns", "http://www.w3.org/2000/svg");
    svg.setAttribute("aria-hidden", "true");
    svg.setAttribute("class", "bx--accordion__arrow");
    svg.setAttribute("focusable", "false");
    svg.setAttribute("height", "16");
    svg.setAttribute("preserveAspectRatio", "xMidYMid meet");
    svg.setAttribute("style", "will-change: transform; fill:#0f62fe; margin-top:6 px");
    svg.setAttribute("viewBox", "0 0 16 16");
    svg.setAttribute("width", "16");

    // A single right-pointing chevron path within the 16 by 16 viewBox.
    chevronPath = into.getOwnerDocument().createElement("path");
    chevronPath.setAttribute("d", "M11 8l-5 5-.7-.7L9.6 8 5.3 3.7 6 3z");
    svg.appendChild(chevronPath);

    return svg;
  }

  /**
   * Gets the list of ids for menu items that have to be dynamically loaded.
   *
   * @return The id's.
   *
   * @param rootMenuConfiguration
   *          The menu configuration (obtained from the Pojos).
   */
  private Collection<String> determineDynamicMenuItemIdsFromPojo(
    MenuBarType rootMenuConfiguration) {

    // Only top-level items and the items directly in each sub-menu are collected, in state list
    // order, in the same way hasDynamicMenuItemsFromPojo checks them.
    Collection<String> result = new ArrayList<>();

    for (MenuItemType menuItem : rootMenuConfiguration.getMenuItem()) {

      boolean isDynamic = Boolean.valueOf(menuItem.getDynamic());
      if (isDynamic) {
        result.add(menuItem.getId());
      }

    }

    for (MenuType submenu : rootMenuConfiguration.getSubMenu()) {

      for (MenuItemType menuItem : submenu.getMenuItem()) {

        boolean isDynamic = Boolean.valueOf(menuItem.getDynamic());
        if (isDynamic) {
          result.add(menuItem.getId());
        }

      }

    }

    return result;

  }

  /**
   * Gets the fully qualified class names of the loader classes needed to load
   * the menus.
   *
   * @param rootMenuConfiguration
   *          The menu configuration (obtained from the Pojos).
   * @return the class names.
   */
  private Collection<String> determineDynamicMenuLoadersFromPojo(
    MenuBarType rootMenuConfiguration) {

    Collection<String> result = new ArrayList<>();

    LoaderRegistryType loaderRegistry = rootMenuConfiguration.getLoaderRegistry();
    if (loaderRegistry != null) {

      for (Loader loader : loaderRegistry.getLoaderList()) {

        result.add(loader.getLoaderclass());
      }
    }

    return result;

  }

  /**
   * Obtain page parameters for the tab configuration.
   *
   * @param context
   *          { @link RendererContext }.
   * @param tabID
   *          The tab configuration ID.
   * @return a collection of tab parameters.
   *
   * @throws DataAccessException if data access fails.
   */
  private Collection<String> determinePageParameters(RendererContext context,
    String tabID) throws DataAccessException {

    Collection<String> result = new ArrayList<>();

    // expose page parameters from the tab configuration
    List<String> paramNames = context.getDataAccessor()
      .getList(new String[] { ClientPaths.TAB_LAYOUT_PATH + "/parameters["
        + tabID + "][]" });

    for (String paramName : paramNames) {

      String paramValue = context.getDataAccessor()
        .get(new String[] { ClientPaths.PARAM_PATH + "/" + paramName });

      StringBuilder tuple = new StringBuilder();
      // Name, '=' and value are each URL-encoded, so the separator goes out as "%3D".
      tuple.append(RequestUtils.escapeURL(paramName))
        .append(RequestUtils.escapeURL("="))
        .append(RequestUtils.escapeURL(paramValue));

      result.add(tuple.toString());
    }

    return result;

  }

  /**
   * Sets a parameter value to the specified new value in a URL query string.
   *
   * @param url
   *          The url.
    * @param paramName
   *          The name of the parameter to set.
   * @param paramNewValue
   *          The new value for the parameter.
   * @return The new URL.
   */
  private String setUrlParameter(String url, String paramName,
    String paramNewValue) {
    // removeUrlParameter appends '#' when the URL has no '?'. Here that '#' is stripped and a '?'
    // is added, e.g. "a.do" becomes "a.do?o3frame=modal".
    String newUrl = removeUrlParameter(url, paramName, null);
    String fixedUrl = newUrl.endsWith("#")
      ? newUrl.substring(0, newUrl.length() - 1) : newUrl;
    // When the URL ends in '?' nothing is added; otherwise '&' is added before the new pair. The
    // value is escaped, but the name is not.
    return fixedUrl + (newUrl.endsWith("#")
      ? "?"
      : newUrl.endsWith("?")
        ? "" : "&")
        + paramName + "="
        + RequestUtils.escapeURL(paramNewValue);
  }

  /**
   * Removes the specified parameter from a URL query string.
   *
   * @param url
   *          The URL.
   * @param paramName
   *          The name of the parameter to remove.
   * @param paramValue
   *          The parameter value.
   * @return The updated URL.
   */
  private String removeUrlParameter(String url, String paramName,
    String paramValue) {
    int qPos = url.indexOf("?");
    // no query string: mark the URL with a trailing '#'
    if (qPos < 0) {
      // The trailing '#' is a marker for setUrlParameter that the URL had no query string.
      return url + "#";
    }

    // This checks the whole URL, not only the query, so a name found only in the path still goes
    // on to the split below.
    if (url.indexOf(paramName + "=") < 0) {
      return url;
    }
    String paramStr = url.substring(qPos + 1, url.length());

    List<String> params = new ArrayList<>(
      Arrays.asList(paramStr.split("&")));

    for (int i = 0; i < params.size(); i++) {
      if (params.get(i).indexOf(paramName + "=") == 0) {
        boolean doRemove = false;
        if (paramValue != null) {
          String[] paramParts = params.get(i)
            .split("=");
          if (paramParts.length > 1) {
            // This compares references, not contents, so with a non-null value a pair only matches
            // when it is the same String object.
            if (paramParts[1] == paramValue)
              doRemove = true;
          } else if (paramValue.equals("")) {
            doRemove = true;
          }
        } else {
          doRemove = true;
        }
        if (doRemove) {
          params.remove(i);
          i--;
        }
      }
    }

    StringBuilder sb = new StringBuilder();
    // The URL is rebuilt with '&' before every kept pair, so the result looks like "a.do?&x=1",
    // and any fragment stays in the last pair.
    sb.append(url.substring(0, qPos + 1));

    for (String param : params) {
      sb.append("&").append(param);
    }
    return sb.toString();
  }

  /**
   * Returns the query string complete with page parameters for the current page.
   *
   * @param tabID
   *          The tab configuration ID.
   * @param context
   *          { @link RendererContext }.
   * @return The query string.
   *
   * @throws DataAccessException if data access fails.
   * @throws PlugInException if a plug-in exception occurs.
   * @throws ClientException if an exception occurs.
   */
  private String getQueryString(String tabID, RendererContext context)
    throws ClientException, DataAccessException, PlugInException {

    // The values are URL-encoded but the names are not, and the pairs are joined with a plain '&'.
    StringBuffer queryString = new StringBuffer();

    // by default add all the tab parameters

    // expose page parameters from the tab configuration
    List<String> paramNames = context.getDataAccessor()
      .getList(new String[] { ClientPaths.TAB_LAYOUT_PATH + "/parameters["
        + tabID + "][]" });

    for (String paramName : paramNames) {

      String paramValue = context.getDataAccessor()
        .get(new String[] { ClientPaths.PARAM_PATH + "/" + paramName });

      String encodedParamValue = RequestUtils.escapeURL(paramValue);

      queryString.append(paramName)
        .append("=")
        .append(encodedParamValue)
        .append("&");
    }

    // remove last '&'
    if (queryString.length() > 0) {
      queryString.deleteCharAt(queryString.length() - 1);
    }

    return queryString.toString();
  }

  /**
   * Looks up the localized text for a menu item in the given property file.
   *
   * @param text
   *          the menu item text to be localized
   * @param propertyFile
   *          the property file where the text should be looked up
   * @param context
   *          { @link RendererContext }.
   * @return localized text if available, otherwise original text
   */
  private String localizeText(String text, String propertyFile,
    RendererContext context) {
    String key;
    String localizedText;

    try {
      // The item title is used as the key in the menu's property file.
      key = text;
      localizedText = context.getDataAccessor()
        .get(ClientPaths.APP_PROP_RESOURCE_PATH
          .extendPath(new String[] { propertyFile + "[" + key + "]" }));

    } catch (DataAccessException e) {
      // A failed lookup falls back to the raw title instead of failing the render.
      return text;
    }

    // An empty translation counts as missing, so the raw text is returned instead.
    if (localizedText != null && localizedText.length() > 0) {
      return localizedText;
    } else {
      return text;
    }
  }

  /**
   * Appends a dijit/PopupMenuItem holding a nested norvora/widget/Menu to parentElement. Nested
   * sub-menus are handled by recursion, so the nesting depth follows the configuration.
   */
  private void addSubMenuFromPojo(Element parentElement, MenuType submenuType,
    String propertyFile, String tabWidgetId, RendererContext context)
    throws DataAccessException, ClientException, PlugInException {

    Element submenu = parentElement.getOwnerDocument().createElement("div");
    // The element is attached before it is filled in, so it stays in the same order as its
    // siblings in the state list.
    parentElement.appendChild(submenu);
    submenu.setAttribute("data-dojo-type", "dijit/PopupMenuItem");

    String label = submenuType.getTitle();
    Element span = parentElement.getOwnerDocument().createElement("span");
    HTMLUtils.appendTextNode(span, localizeText(label, propertyFile, context));
    submenu.appendChild(span);
    Element newMenu = parentElement.getOwnerDocument().createElement("div");
    newMenu.setAttribute("data-dojo-type", "norvora/widget/Menu");
    newMenu.setAttribute("class", "tab-actions-menu-bar expand-list-control");
    newMenu.setAttribute("id", "menu" + HTMLUtils.getUniqueID());
    submenu.appendChild(newMenu);
    if (!submenuType.isVisible()) {
      addClass(submenu, "hidden");
    }
    // process each item individually in the list.
    // add each item appropriately. Using the node list to get at
    // the type and index of the items.
    if (submenuType.getState().size() > 0) {
      for (Pair pair : submenuType.getState()) {

        String type = pair.getType();
        int index = pair.getIndex();
        if (type.equals("MNUI")) {

          addMenuItemFromPojo(newMenu, submenuType.getMenuItem().get(index),
            propertyFile, tabWidgetId, "overflowItem_",
            context);
        } else if (type.equals("MNUS")) {

          addMenuSeparatorFromPojo(newMenu,
            submenuType.getMenuSeparator().get(index));


        } else if (type.equals("SMNU")) {

          addSubMenuFromPojo(newMenu, submenuType.getSubMenu().get(index),
            propertyFile, tabWidgetId, context);

        }

      }
    } else {
      Element emptySpan = newMenu.getOwnerDocument().createElement("span");
      emptySpan.setAttribute("data-dojo-type", "dijit/MenuItem");
      emptySpan.setAttribute("disabled", "true");
      emptySpan
        .setTextContent(CDEJResources.getProperty("norvora.dropdown.emptyMenu"));
      newMenu.appendChild(emptySpan);
    }

  }

  /**
   * Like addSubMenuFromPojo, but it returns a detached wrapper div for serialization instead of a
   * popup item. Direct items get the "menuItem_" prefix, while deeper levels use "overflowItem_".
   */
  private Element getSubMenuFromPojo(MenuType submenuType, String propertyFile,
    String tabWidgetId, RendererContext context, DocumentFragment fragment)
    throws DataAccessException, ClientException, PlugInException {

    Element styleDiv = fragment.getOwnerDocument().createElement("div");

    // The title is read but not used; the label comes from the inline button rendered for the
    // sub-menu.
    String label = submenuType.getTitle();

    Element newMenu = fragment.getOwnerDocument().createElement("div");
    newMenu.setAttribute("data-dojo-type", "norvora/widget/Menu");
    newMenu.setAttribute("class", "tab-actions-menu-bar expand-list-control");
    newMenu.setAttribute("id", "menu" + HTMLUtils.getUniqueID());
    styleDiv.appendChild(newMenu);
    if (!submenuType.isVisible()) {
      addClass(styleDiv, "hidden");
    }
    // process each item individually in the list.
    // add each item appropriately. Using the node list to get at
    // the type and index of the items.
    if (submenuType.getState().size() > 0) {
      for (Pair pair : submenuType.getState()) {


        String type = pair.getType();
        int index = pair.getIndex();

        if (type.equals("MNUI")) {

          addMenuItemFromPojo(newMenu, submenuType.getMenuItem().get(index),
            propertyFile, tabWidgetId, "menuItem_",
            context);
        } else if (type.equals("MNUS")) {

          addMenuSeparatorFromPojo(newMenu,
            submenuType.getMenuSeparator().get(index));


        } else if (type.equals("SMNU")) {

          addSubMenuFromPojo(newMenu, submenuType.getSubMenu().get(index),
            propertyFile, tabWidgetId, context);

        }

      }
    } else {
      Element emptySpan = newMenu.getOwnerDocument().createElement("span");
      emptySpan.setAttribute("data-dojo-type", "dijit/MenuItem");
      emptySpan.setAttribute("disabled", "true");
      emptySpan
        .setTextContent(CDEJResources.getProperty("norvora.dropdown.emptyMenu"));
      newMenu.appendChild(emptySpan);
    }
    return styleDiv;
  }

  private void addMenuItemFromPojo(Element parentElement,
    MenuItemType menuItemNode, String propertyFile, String tabWidgetId,
    String idPrefix, RendererContext context)
    throws DataAccessException, ClientException, PlugInException {


    String title = menuItemNode.getTitle();



    String titleValue = localizeText(title, propertyFile, context);

    String openAsValue = menuItemNode.getOpenAs() != null
      ? menuItemNode.getOpenAs().trim() : "";
    String appendEllipsisValue = menuItemNode.getAppendEllipsis();

    boolean appendEllipsis = false;
    // Only modal items get an ellipsis by default, and appendEllipsis "false" turns it off; for
    // other items the setting has no effect.
    if (openAsValue != null && openAsValue.trim()
      .equalsIgnoreCase("modal")) {
      appendEllipsis = true;
      if (appendEllipsisValue != null && appendEllipsisValue.trim()
        .equalsIgnoreCase("false")) {
        appendEllipsis = false;
      }
    }

    if (appendEllipsis) {
      // append '...' to titleValue.
      titleValue = BidiUtils.appendText(titleValue,
        "\u2026");
    }

    String menuItemtypeValue = menuItemNode.getType();
    String pageID = menuItemNode.getPageId();
    if (pageID != null) {
      pageID = pageID.trim();
    }

    Element menuItem = parentElement.getOwnerDocument().createElement("div");

    parentElement.appendChild(menuItem);
    // The element id is idPrefix + tabWidgetId + "_" + item id, so an item in both menus gets two
    // different ids.
    menuItem.setAttribute("id", idPrefix + tabWidgetId + "_"
      + menuItemNode.getId());
    // add hidden class if item is invisible
    if (!menuItemNode.isVisible()) {
      addClass(menuItem, "hidden");
    }
    menuItem.setAttribute("data-dojo-type", "dijit/MenuItem");

    // set tabindex to zero: The MenuItem inherits menu's tabindex,
    // and if this is "-1"
    // the user navigating using Tab key will jump right over the Menu.
    menuItem.setAttribute("tabIndex", "0");

    HTMLUtils.appendTextNode(menuItem, titleValue);
    HTMLUtils.setWidgetProperties(menuItem, "dijit/MenuItem", null);

    // With a null page id this becomes "nullPage.do".
    String url = pageID + "Page.do";

    // get ID of tab configuration being rendered
    String tabConfigID = context.getDataAccessor()
      .get(ClientPaths.PARAM_PATH.extendPath((getProperty("tab-id"))));

    // append the current query string for this page
    String currentQueryString = getQueryString(tabConfigID, context);
    // The current tab parameters are added so the page opens with the same context.
    boolean hasQString = (currentQueryString != null
      && currentQueryString.length() > 0);
    if (hasQString) {
      url += "?" + currentQueryString;
    }

    // togggle for file download flag
    boolean fileDownLoadTypeInd = false;

    if (menuItemtypeValue != null
      && menuItemtypeValue.trim().equals("FILE_DOWNLOAD")) {

      if (pageID != null) {
        fileDownLoadTypeInd = true;
        // Just use FileDownload servlet with a pageID.
        url = "/servlet/FileDownload?pageID=" + pageID;

        // by default add all the tab parameters
        Collection<String> pageParams = determinePageParameters(context,
          tabConfigID);

        // add all parameters allowed in the tab configuration
        StringBuilder pageParameters = new StringBuilder();
        // start with a '&'
        pageParameters.append(RequestUtils.escapeURL("&"));
        for (String param : pageParams) {
          pageParameters.append(param).append(
            RequestUtils.escapeURL("&"));
        }
        // now, chop the last (extra delimiter)
        String encodedAmpersandValue = pageParameters.substring(pageParameters.length() - 3,pageParameters.length());
        if ("%26".equals(encodedAmpersandValue))
          pageParameters.delete(pageParameters.length() - 3,
            pageParameters.length());
        url += pageParameters;
      }

    }

    // Check if this is to open in a modal window
    if (!openAsValue.equalsIgnoreCase(
      "modal")
      && !openAsValue.equalsIgnoreCase(
        "treecontrol")
      && !openAsValue.equalsIgnoreCase(
        "frame")) {

      // secure URL
      url = RequestUtils.replaceOrAddURLHashToken(url,
        (String) context.getDataAccessor().getRaw(SECURE_URL_USERNAME_INFO));

      menuItem.setAttribute("onClick",
        "norvora.util.TabActionsMenu.handleOnClick(\"" + url + "\", "
          + fileDownLoadTypeInd + ");");

    } else {

      // set O3FRAME
      String modalUrl = setUrlParameter(url, "o3frame",
        openAsValue);
      // set O3CTX
      ScreenContext ctx = new ScreenContext();
      ctx.addContextBits(
        new int[] { 256 });
      // The layout is cleared after the first bit is added and before the mode-specific bit is
      // added.
      ctx.clearLayout();

      if (openAsValue.equalsIgnoreCase(
        "treecontrol")) {
        ctx.addContextBits(
          new int[] { 2048 });
      } else if (openAsValue.equalsIgnoreCase(
        "frame")) {
        ctx.addContextBits(
          new int[] { 1024 });
      }
      modalUrl = setUrlParameter(modalUrl, "o3ctx",
        ctx.getValue());


      // The window options are put into the onclick string as they are; when the item has none,
      // the literal "null" is passed.
      String modalOptions = menuItemNode.getWindowOptions();
      // secure URL
      modalUrl = RequestUtils.replaceOrAddURLHashToken(modalUrl,
        (String) context.getDataAccessor().getRaw(SECURE_URL_USERNAME_INFO));

      menuItem.setAttribute("onClick",
        "norvora.util.TabActionsMenu.handleOnClickModal(\"" + modalUrl
          + "\", \"" + modalOptions + "\");");
    }


  }

  private void addClass(Element node, String value) {

    String existingCls = node.getAttribute("class");

    // The new class is added after any existing classes, so classes set earlier are kept.
    if (existingCls != null && existingCls.length() > 0) {
      node.setAttribute("class", existingCls + " " + value);
    } else {
      node.setAttribute("class", value);
    }

  }

  private void addMenuSeparatorFromPojo(Element parentElement,
    MenuSeparatorType separatorNode) {

    Element menuSeparator = parentElement.getOwnerDocument()
      .createElement("div");
    parentElement.appendChild(menuSeparator);


    menuSeparator.setAttribute("data-dojo-type", "dijit/MenuSeparator");
    // The single space gives the separator element a text child.
    HTMLUtils.appendTextNode(menuSeparator, " ");


  }

}
