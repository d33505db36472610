package norvora.util.client.render.component;

import norvora.omega3.request.RequestUtils;
import norvora.omega3.taglib.ScreenContext;
import norvora.omega3.util.CDEJResources;
import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilder;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Container;
import norvora.util.client.model.Field;
import norvora.util.client.model.Link;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.render.RendererPlugInUtils;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.globalization.BaseTextDirection;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;
import norvora.util.common.util.xml.XMLEscaper;
import norvora.util.dom.html2.HTMLUtils;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders an Action Control component allowing navigation to a new screen.
 * Action controls can be displayed as links, buttons or drop down actions.
 */

public class ActionControlRenderer
      extends AbstractComponentRenderer {

  protected static final Path PREFS_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
      .extendPath(new String[] {
          "session",
          "__o3uprefs" });

  // Path to get screenContext.
  protected static final Path SCREEN_CTX_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
      .extendPath(new String[] { "page",
          "screenContext" });

  // Different action types 
  protected static final String ACT_TYPE_ACTION = "ACTION";

  protected static final String ACT_TYPE_ACTION_BUTTON = "ACTION_BUTTON";

  protected static final String ACT_TYPE_ACTION_MENU_ACTION = "ACTION_MENU_ACTION";

  protected static final String ACT_TYPE_ACTION_MENU_SUBMIT = "ACTION_MENU_SUBMIT";

  protected static final String PARAM_EXTRA_WRAPPER_DIV = "extra-wrapper-div-class";   

  protected static final String PARAM_IN_PAGE_NAV = "in-page-nav";

  protected static final String ACT_TYPE_SUBMIT = "SUBMIT";
  
  
  protected static final String ATT_HREF = "href";

  // span related to action default control 
  protected static final String LEFT_SPAN_CLASS = "left-span-class";

  protected static final String RIGHT_SPAN_CLASS = "right-span-class";

  protected static final String MIDDLE_SPAN_CLASS = "middle-span-class";
  
  protected final static Path SECURE_URL_USERNAME_INFO = ClientPaths.SCOPED_ATTRIBUTE_PATH
      .extendPath(new String[] { "session",
          "secureURLsUsernameInfo" });

  /**
   * Parameter indicating whether the href is external
   */
  private static final String PARAM_EXTERNAL_URI = "external-uri";

  // Path suffix of the file download servlet.
  private static final String FILEDOWNLOAD_PART_SERVLET_URL = "/FileDownload";
  
  // Internal protocol for links
  private static final String INTERNAL_LINK_PROTOCOL = "norvora:";
  
  // Internal protocol for open link in modal
  private static final String INTERNAL_OPEN_LINK_IN_MODAL_PROTOCOL = 
    "norvora-modal:";  

  public ActionControlRenderer() {
  }

  @Override
  public void render(final Component component,
      final DocumentFragment fragment, final RendererContext context,
      final RendererContract contract) throws ClientException,
      DataAccessException, PlugInException {

    final String basicActionType = component.getParameters().getWithDefault(
        "TYPE");
    // A contract property may override the component's action type.
    final String overrideActionType = RendererUtils.getContractProperty(
        contract, "TYPE_OVERRIDE");
    
    // An empty override counts as absent, so the component's own TYPE is used.
    final String actionType = !StringUtils.isNullOrEmpty(overrideActionType)?
        overrideActionType : basicActionType;
        
    final boolean inPageNav = "true".equalsIgnoreCase(component.getParameters()
        .getWithDefault(PARAM_IN_PAGE_NAV));
    final ScreenContext screenContext = (ScreenContext)context.getDataAccessor()
        .getRaw(SCREEN_CTX_PATH);

    if (inPageNav) {
      // The content pane wrapper is only built when neither context bit 256 nor 8192 is set; with
      // either bit set the control renders as if in-page navigation were off.
      if (!screenContext.hasContextBits(new int[] { 256 })
          && !screenContext
              .hasContextBits(new int[] { 8192 })) {

        final DocumentFragment inPageFragment = fragment.getOwnerDocument()
            .createDocumentFragment();

        final Element contentPaneDiv = fragment.getOwnerDocument()
            .createElement("div");
        contentPaneDiv.setAttribute("data-dojo-type",
            "dijit/layout/ContentPane");
        contentPaneDiv.setAttribute("title",
            getTitle(component, context.getDataAccessor()));
        String style = component.getParameters().get("STYLE");
        // Marks the pane for the current in-page link as selected.
        if (style != null && style.equalsIgnoreCase("in-page-current-link")) {
          contentPaneDiv.setAttribute("selected",
              "true");
        }

        // In the content pane only the ACTION type produces content; any other type leaves the
        // pane empty instead of raising the unknown-type error.
        if (ACT_TYPE_ACTION.equalsIgnoreCase(actionType)) {
          createActionTypeControl(component, inPageFragment, context,
              contract);
        }
        // Append the inpagefragment to content pane
        contentPaneDiv.appendChild(inPageFragment);
        // append the content pane to the section div
        fragment.appendChild(contentPaneDiv);
      } else {
        processActionControl(component, fragment, context, contract,
            screenContext, actionType);
      }
    } else {
      processActionControl(component, fragment, context, contract,
          screenContext, actionType);
    }
  }

  /**
   * The action types are decided from the actionType value and
   * accordingly different types of controls are created.
   * 
   * @param component
   * @param fragment
   * @param context
   * @param contract
   * @throws DataAccessException
   * @throws ClientException
   * @throws PlugInException
   * @throws ClientPlugInException
   */
  private void processActionControl(final Component component,
      final DocumentFragment fragment, final RendererContext context,
      final RendererContract contract, final ScreenContext screenContext, String actionType)
      throws DataAccessException, ClientException, PlugInException,
      ClientPlugInException {


    if (ACT_TYPE_ACTION.equalsIgnoreCase(actionType)) {
      createActionTypeControl(component, fragment, context, contract);

    } else if (ACT_TYPE_SUBMIT.equalsIgnoreCase(actionType)) {

      createSubmitTypeControl(component, fragment, context);
    } else if ("INLINE_BUTTON_ACTION".equalsIgnoreCase(actionType)) {
      createPrioritizedInlineButton(component, fragment, context, contract,
          false);
    } else if ("INLINE_BUTTON_SUBMIT".equalsIgnoreCase(actionType)) {
      createPrioritizedInlineButton(component, fragment, context, contract,
          true);
    } else if (ACT_TYPE_ACTION_MENU_ACTION.equalsIgnoreCase(actionType)) {

      createActionMenuActionTypeControl(component, fragment, context, contract);
    } else if (ACT_TYPE_ACTION_MENU_SUBMIT.equalsIgnoreCase(actionType)) {

      createActionMenuSubmitTypeControl(component, fragment, context, contract);
    } else if (ACT_TYPE_ACTION_BUTTON.equalsIgnoreCase(actionType)) {

      createActionButtonTypeControl(component, fragment, context, screenContext);
    } else {
      // report cdejfw-132000 exception
      throw new ClientPlugInException(
          -132000,
          new String[] { this.getClass().getName() });
    }
  }

  /**
   * Utility method to get the aria label for the button to be used for screen reader users.
   * Suffixes the title with row index if button is used in menu contained within a list control.
   *
   * @return The aria-label for the button to be used in a screen reader.
   */
  private String getAriaLabelForButton(final String title, final boolean isListMenu, final String rowIndex) {
    // For example a title "Edit" in a list menu at row index "3" gives "Edit - <resource label>
    // 3".
    String ariaLabel = title;
    // Suffix the title with row index if button is in a list menu
    if (isListMenu && rowIndex != null) {
      final String rowIndicatorLabel = CDEJResources
        .getJSSafeProperty("listcontrol.reading.anchors");
      ariaLabel = ariaLabel + " - " + rowIndicatorLabel + " " + rowIndex;
    }
    return ariaLabel;
  }

  private void createPrioritizedInlineButton(final Component component,
    final DocumentFragment fragment, final RendererContext context,
    final RendererContract contract, final boolean isSubmitButton)
    throws DataAccessException, ClientException, PlugInException {

    final Document ownerDoc = fragment.getOwnerDocument();
    final Element button = ownerDoc
      .createElement("button");
    // Parameter flags are all read as strings; only a case-insensitive "true" enables them, so a
    // missing parameter means false.
    final boolean isExternalURI = "true".equalsIgnoreCase(
        component.getParameters().get(PARAM_EXTERNAL_URI));
    // Only an explicit "false" for DISMISS_MODAL keeps the calling modal open; absence dismisses
    // it.
    final boolean keepModal = "false"
        .equalsIgnoreCase(getComponentParam(context, component,
            "DISMISS_MODAL"));
    final boolean isListMenu = Boolean.valueOf(
        component.getParameters().get("is-list-menu")).booleanValue();
    final String rowIndex = component.getParameters().get("row-index");
    final String componentID = component.getID();
    final boolean omitOnClick = Boolean.valueOf(
        component.getParameters().get("omitOnClick")).booleanValue();
    final boolean omitRPU = Boolean.valueOf(
        component.getParameters().get("omitRPU")).booleanValue();
    final boolean isFileDownload = Boolean.valueOf(
        component.getParameters().get("isFileDownload"))
        .booleanValue();
    final String isTab = component.getParameters().get("tab");
    final boolean openModal = isOpenModalParamTrue(context,
        component);
    final boolean inPageNav = "true".equalsIgnoreCase(component.getParameters()
        .getWithDefault(PARAM_IN_PAGE_NAV));
    // SAVE_LINK defaults to true: only an explicit non-"true" value turns it off.
    final boolean saveLink = "true".equalsIgnoreCase(getComponentParam(context,
        component, "SAVE_LINK"))
        || getComponentParam(context, component, "SAVE_LINK") == null;

    final boolean isDisabled = Boolean.valueOf(
        RendererUtils.getContractProperty(contract,
            "isDisabled")).booleanValue();

    String carbonDesignSystemPrefix = "bx";
    String onClickAttValue = "";
    // The prefix is inserted for every "%s", e.g. "bx--btn bx--btn--sm bx--btn--ghost".
    String classNames = "%s--btn %s--btn--sm %s--btn--ghost".replaceAll("%s", carbonDesignSystemPrefix);

    // Align this with other carbon buttons that are used in a list menu
    if (isListMenu) {
      classNames += String.format(" %s--btn-list-menu", carbonDesignSystemPrefix);
    }

    // Disable the carbon button if isDisabled is set to true.
    classNames = isDisabled ? classNames + String.format(" %s--btn--disabled", carbonDesignSystemPrefix) : classNames;

    // Add user-defined style class
    classNames = RendererPlugInUtils.appendParameters(classNames, component,
      PARAM_EXTRA_WRAPPER_DIV);

    // Make this button tabable.
    button.setAttribute("tabindex", "0");

    // disable the button
    if (isDisabled) {
      button.setAttribute("disabled", "");
    }

    button.setAttribute("type",
        "button");

    button.setAttribute("class", classNames);

    if (componentID != null) {
      button.setAttribute("id", componentID);
    }

    // Without a test id the attribute is left out.
    final String testID = context.getDataTestID(component);
    final String dataTestID = testID == null ? null : testID
        + ((rowIndex != null) ? rowIndex : "");
    if(dataTestID != null) {
      button.setAttribute("data-testid", dataTestID);
    }

    String title = getTitle(component, context.getDataAccessor());
    HTMLUtils.appendTextNode(button, title);
    // The ellipsis is added after the text node so it lands at the end of the visible label, and
    // the returned title, with ellipsis, feeds the aria label.
    title  = appendEllipsesToTitle(component, button, title);
    button.setAttribute("aria-label", getAriaLabelForButton(title, isListMenu, rowIndex));

    final String linkURI = getLinkURI(component.getLink(), context,
        isExternalURI, openModal, saveLink, inPageNav, omitRPU, isFileDownload);
    // omitOnClick suppresses navigation for plain buttons, but a file download below still
    // installs its own handler.
    if (!omitOnClick) {
      if (!isFileDownload) {
        if (!isSubmitButton) {
          if (openModal) {
            onClickAttValue = buildOnClickAttribute(context, component,
                linkURI, false);

          } else if (!keepModal) {
            onClickAttValue = "norvora.tab.getTabController().handleLinkClick('"
                + linkURI + "')";
          } else {
            onClickAttValue = "location.href='" + linkURI + "'";
          }
        } else {
          // Submit buttons click the hidden "__o3btn." input of the same component ID rendered by
          // the submit control.
          onClickAttValue = "norvora.util.clickButton('__o3btn."
              + component.getID() + "');";
        }
      }
    }
    // Overrides whatever was built above; inside a tab the tab controller handles the download
    // instead of the list menu handler.
    if (isFileDownload) {
      onClickAttValue = "norvora.util.clickHandlerForListActionMenu('" + linkURI
          + "', " + (keepModal ? "true" : "false") + ")";
      if (isTab != null) {
        onClickAttValue = "norvora.tab.getTabController().handleDownLoadClick('"
            + linkURI + "')";
      }

    }
    addScriptAttributes(component, button, onClickAttValue);
    fragment.appendChild(button);

    // Tab menus must refresh their state after the inline button is rendered.
    if (isTab != null) {
      context.includeScripts(
          null,
          new String[] { "norvora.util.TabActionsMenu.updateInlineTabMenuState();" });
    }

  }

  private void addScriptAttributes(Component component, final Element button,
      String onClickAttValue) {

    final String uimConfiguredOnclick = component.getParameters()
        .get("ONCLICK_ACTION");
    String updatedOnClick = uimConfiguredOnclick;

    // A configured ONCLICK_ACTION runs first and the generated handler is appended after it,
    // separated by ";". The component is copied so the configured parameter itself is never
    // changed.
    if (uimConfiguredOnclick != null) {
      ComponentBuilder compBuilder = ComponentBuilderFactory
          .createComponentBuilder();
      compBuilder.copy(component);
      // With an empty generated handler the configured action is used unchanged.
      if (onClickAttValue != null && onClickAttValue.length() > 0) {
        updatedOnClick = uimConfiguredOnclick.endsWith(";") ? uimConfiguredOnclick
            + onClickAttValue : uimConfiguredOnclick + ";" + onClickAttValue;
      }
      compBuilder.setParameter("ONCLICK_ACTION",
          updatedOnClick);
      setScriptAttributes(button, compBuilder.getComponent());
    } else {
      if (onClickAttValue != null && onClickAttValue.length() > 0) {
        button.setAttribute("onclick", onClickAttValue);
      }
      setScriptAttributes(button, component);
    }

  }

  private void createActionTypeControl(final Component component,
      final DocumentFragment fragment, final RendererContext context,
      final RendererContract contract) throws DataAccessException,
      ClientException, PlugInException {

    final Element anchor = createAnchor(component, fragment, context, 
          false);

    boolean hasChildren = false;

    // If the action control contains inline data renderers then we need to render
    // the contents in line.
    for (final Component child : ((Container)component).getComponents()) {

      final DocumentFragment childContent = fragment.getOwnerDocument()
          .createDocumentFragment();

      context.render(child, childContent, contract.createSubcontract());

      anchor.appendChild(childContent);
      // Passing null as the text means only the ellipsis on the element itself is affected, not
      // the returned title.
      appendEllipsesToTitle(child, anchor, null);

      hasChildren = true;
    }

    // If there are no children then create an icon with an alt text.
    if (!hasChildren) {
      String title = getTitle(component, context.getDataAccessor());

      HTMLUtils.appendTextNode(anchor, title);
      title = appendEllipsesToTitle(component, anchor, title);

      anchor.appendChild(getImage(component, title, fragment));
    }

    fragment.appendChild(anchor);
  }

  /**
   * Renders an action button. In a modal a carbon modal button is added via
   * script, otherwise an anchor styled as a button is rendered inline.
   */
  public void createActionButtonTypeControl(final Component component,
      final DocumentFragment fragment, final RendererContext context, final ScreenContext screenContext)
      throws DataAccessException, ClientException {
    // Context bit 256 marks a modal; a null screen context falls back to the inline anchor styled
    // as a button.
    if(screenContext!=null && screenContext.hasContextBits(new int[] { 256 })) {
      final String title = getTitle(component, context.getDataAccessor());
      final boolean inPageNav = "true".equalsIgnoreCase(component.getParameters().getWithDefault(PARAM_IN_PAGE_NAV));
      final boolean saveLink = "true".equalsIgnoreCase(getComponentParam(context, component, "SAVE_LINK")) || getComponentParam(context, component, "SAVE_LINK") == null;
      // Modal action buttons never treat the link as external or modal-opening and always keep the
      // return page.
      String hrefValue = getLinkURI(component.getLink(), context, false, false, saveLink, inPageNav, false,false);
      // add the secure URL hash token to a non-empty link
      if (!hrefValue.isEmpty()) {
        hrefValue = RequestUtils.replaceOrAddURLHashToken(hrefValue,
            (String)context.getDataAccessor().getRaw(SECURE_URL_USERNAME_INFO));
      }
      final boolean keepModal = "false".equalsIgnoreCase(
          getComponentParam(context, component, "DISMISS_MODAL"));
      
      try {
        String dataTestId = context.getDataTestID(component);
        createCarbonModalButton(context, hrefValue, keepModal, title, dataTestId);
      }
      catch (JSONException e) {
        // JSON failures are reported with the same -132000 code used for an unknown action type.
        throw new ClientException(-132000, this.getClass().getName());
      }
    }
    else {
      createNonCarbonActionButtonTypeControl(component, fragment, context);
    }
  }
  private void createNonCarbonActionButtonTypeControl(final Component component,
      final DocumentFragment fragment, final RendererContext context)
      throws DataAccessException, ClientException {
    final Document ownerDoc = fragment.getOwnerDocument();
    final String title = getTitle(component, context.getDataAccessor());

    final Element anchor = createAnchor(component, fragment, context, true);

    final Element leftSpan = ownerDoc.createElement("span");
    final Element rightSpan = ownerDoc.createElement("span");
    final Element middleSpan = ownerDoc.createElement("span");

    final String leftCssClass = getProperty(LEFT_SPAN_CLASS);
    final String rightCssClass = getProperty(RIGHT_SPAN_CLASS);
    final String middleCssClass = getProperty(MIDDLE_SPAN_CLASS);

    if (StringUtils.isSet(leftCssClass)) {
      leftSpan.setAttribute("class", leftCssClass);
    } else {
      leftSpan.setAttribute("class",
          "left-corner");
    }
    if (StringUtils.isSet(rightCssClass)) {
      rightSpan.setAttribute("class", rightCssClass);
    } else {
      rightSpan.setAttribute("class",
          "right-corner");
    }

    if (StringUtils.isSet(middleCssClass)) {
      middleSpan.setAttribute("class", middleCssClass);
    } else {
      middleSpan.setAttribute("class",
          "middle");
    }

    middleSpan.appendChild(getImage(component, title, fragment));
    HTMLUtils.appendTextNode(middleSpan, title);

    // Nested as left > right > middle so the corner classes can wrap the label.
    leftSpan.appendChild(rightSpan);
    rightSpan.appendChild(middleSpan);

    anchor.appendChild(leftSpan);
    fragment.appendChild(anchor);

  }

  private void createSubmitTypeControl(final Component component,
      final DocumentFragment fragment, final RendererContext context)
      throws DataAccessException {

    final Element input = fragment.getOwnerDocument().createElement("input");

    populateSubmitTypeControlwithAttributes(component, context, input);

    String dataTestID = context.getDataTestID(component);
    if (dataTestID != null) {
      input.setAttribute("data-rawtestid", dataTestID);
    }

    fragment.appendChild(input);
    // The plain submit input is replaced by a styled control on page load; the ID must match the
    // "__o3btn." element.
    context.includeScripts(null, new String[] { "dojo.addOnLoad(function(){"
        + "norvora.util.replaceSubmitButton('" + component.getID() + "')});" });
  }

  private void createActionMenuActionTypeControl(final Component component,
      final DocumentFragment fragment, final RendererContext context,
      final RendererContract contract) throws DataAccessException,
      ClientException {

    final String title = getTitle(component, context.getDataAccessor());
    final Element anchor = fragment.getOwnerDocument().createElement(
        "a");

    final boolean openModal = isOpenModalParamTrue(context, component);
    final boolean keepModal = "false"
        .equalsIgnoreCase(getComponentParam(context, component,
            "DISMISS_MODAL"));
    final boolean isExternalURI = "true".equalsIgnoreCase(
        component.getParameters().get(PARAM_EXTERNAL_URI));
    final boolean saveLink = "true".equalsIgnoreCase(getComponentParam(context,
        component, "SAVE_LINK"))
        || getComponentParam(context, component, "SAVE_LINK") == null;

    final boolean isDisabled = Boolean.valueOf(
        RendererUtils.getContractProperty(contract,
            "isDisabled")).booleanValue();


    final boolean isFileDownload = Boolean.valueOf(
        component.getParameters().get("isFileDownload"))
        .booleanValue();

    final String linkURI = getLinkURI(component.getLink(), context,
        isExternalURI, openModal, saveLink, false, false, isFileDownload);
    // add the secure URL hash token to a non-empty link
    String securedLinkURI = linkURI;
    
    if (!securedLinkURI.isEmpty()) {
      securedLinkURI = RequestUtils.replaceOrAddURLHashToken(securedLinkURI,
          (String)context.getDataAccessor().getRaw(SECURE_URL_USERNAME_INFO));
    }

    final String actionMenuClickNoModal;      
    String onclickAttValue;

    // Quotes are left plain: the action menu escapes the whole menu markup for the string literal
    // that holds it.
    actionMenuClickNoModal = "norvora.util.clickHandlerForListActionMenu('"
        + securedLinkURI + "', " + (keepModal ? "true" : "false") + ")";
    String label = title;

    if (openModal) {
      onclickAttValue = buildOnClickAttribute(context, component, securedLinkURI, true);
      // Links that open a modal get a trailing "…" in the menu label only, not in the visible
      // text.
      label += '\u2026';

    } else {
      onclickAttValue = actionMenuClickNoModal;

    }
    anchor.setAttribute("onclick", onclickAttValue);
    setKeepModalAttributeOnAnchor(context, component, anchor, keepModal);
    anchor.setAttribute("class",
        "ac");
    anchor.setAttribute("data-dojo-type",
        "norvora/widget/MenuItem");
    if (label != null) {
      // Spaces become non-breaking so the menu label does not wrap.
      label = label.replace(' ', '\u00A0');
    }
    anchor.setAttribute("data-dojo-props", "label:\""
        + label + "\"");
    anchor.appendChild(getImage(component, title, fragment));
    HTMLUtils.appendTextNode(anchor, title);
    // A disabled item replaces the anchor entirely, so no onclick or link is rendered.
    if (isDisabled) {
      final Element disabledMenuItem = createDisabledDojoMenuItem(component,
          title, fragment);
      fragment.appendChild(disabledMenuItem);
    } else {
      fragment.appendChild(anchor);
    }
  }

  private void createActionMenuSubmitTypeControl(final Component component,
      final DocumentFragment fragment, final RendererContext context,
      final RendererContract contract) throws DataAccessException,
      ClientException {
    final String title = getTitle(component, context.getDataAccessor());
    final boolean isDisabled = Boolean.valueOf(
        RendererUtils.getContractProperty(contract,
            "isDisabled")).booleanValue();
    final Element anchor = fragment.getOwnerDocument().createElement("a");

    populateSubmitTypeControlwithAttributes(component, context, anchor);

    anchor.setAttribute("data-dojo-type",
        "norvora/widget/MenuItem");

    // Clicks the hidden submit input "__o3btn.<id>" from the menu item.
    anchor.setAttribute("onClick", "norvora.util.clickButton('__o3btn."
        + component.getID() + "')");
    anchor.setAttribute("label", title);
    anchor.appendChild(getImage(component, title, fragment));
    if (isDisabled) {
      final Element disabledMenuItem = createDisabledDojoMenuItem(component,
          title, fragment);
      fragment.appendChild(disabledMenuItem);
    } else {
      fragment.appendChild(anchor);
    }
  }

  private Element createDisabledDojoMenuItem(final Component component,
      final String title, final DocumentFragment fragment)
      throws DataAccessException, ClientException {
    final Element span = fragment.getOwnerDocument().createElement("span");
    span.setAttribute("disabled", "");
    span.setAttribute("data-dojo-type",
        "norvora/widget/MenuItem");
    span.appendChild(getImage(component, title, fragment));
    HTMLUtils.appendTextNode(span, title);
    return span;
  }

  /**
   * Method checks for open modal parameter.
   * 
   * @param context
   * @param component
   * @return <code>true</code> if openModal param is true.
   * @throws DataAccessException
   */
  private boolean isOpenModalParamTrue(
      final RendererContext context, final Component component)
      throws DataAccessException {
    return "true"
        .equalsIgnoreCase(getComponentParam(context, component,
            "OPEN_MODAL"));
  }

  /**
   * Method returns action control parameters.
   * 
   * @param context
   * @param component
   * @param name
   *          of the parameter.
   * @throws DataAccessException
   */
  private String getComponentParam(final RendererContext context,
      final Component component, final String name)
      throws DataAccessException {
    return component.getParameters().get(name);
  }

  /**
   * Method builds the onclick attribute of the action control widget with
   * parameters if present.
   */
  private String buildOnClickAttribute(final RendererContext context,
      final Component component, final String currentLinkURI,
      final boolean actionMenu) throws DataAccessException {
    String windowOptionsParam;

    windowOptionsParam = getComponentParam(context, component,
        "WINDOW_OPTIONS");

    final StringBuilder buffer = new StringBuilder(
        "norvora.util.openModalDialog({event:this, href:");

    // The link URI is placed in quotes unescaped here, so quotes inside it are not handled by this
    // method.
    buffer.append("'").append(currentLinkURI).append("'}");

    if (windowOptionsParam != null) {
      buffer.append(",'").append(windowOptionsParam).append("'");
    } else {
      // An empty window options string is passed when WINDOW_OPTIONS is absent, so the argument
      // count is constant.
      buffer.append(",''");
    }
    buffer.append(");");
    // Menu items also stop the event so the menu does not act on the click after the modal opens.
    if (actionMenu) {
      buffer
          .append(" dojo.stopEvent(dojo.fixEvent(arguments[0]||window.event));");
    }
    // Returning false keeps the browser from following the anchor's href.
    buffer.append(" return false;");
    return buffer.toString();
  }

  /**
   * Sets the keepModal param
   * 
   * @param context
   * @param component
   * @param anchor
   * @param keepModal
   *          Whether the calling modal page should be retained.
   * @throws DataAccessException
   */
  private void setKeepModalAttributeOnAnchor(final RendererContext context,
      final Component component, final Element anchor, final boolean keepModal)
      throws DataAccessException {
    if (keepModal) {
      anchor.setAttribute("keepModal", "true");
    }
  }

  private Element createAnchor(final Component component,
      final DocumentFragment fragment, final RendererContext context, boolean addLoadMask)
      throws DataAccessException, ClientException {

    final boolean isExternalURI = "true".equalsIgnoreCase(
        component.getParameters().get(PARAM_EXTERNAL_URI));
    final boolean keepModal = "false"
        .equalsIgnoreCase(getComponentParam(context, component,
            "DISMISS_MODAL"));

    final Element anchor = fragment.getOwnerDocument().createElement("a");

    final boolean openModal = isOpenModalParamTrue(context, component);

    final boolean inPageNav = "true".equalsIgnoreCase(component.getParameters()
        .getWithDefault(PARAM_IN_PAGE_NAV));
    final boolean saveLink = "true".equalsIgnoreCase(getComponentParam(context,
        component, "SAVE_LINK"))
        || getComponentParam(context, component, "SAVE_LINK") == null;

    final String linkURI = getLinkURI(component.getLink(), context,
        isExternalURI, openModal, saveLink, inPageNav, false, false);
    // add the secure URL hash token to a non-empty link
    String securedLinkURI = linkURI;
    if (!securedLinkURI.isEmpty()) {
      securedLinkURI = RequestUtils.replaceOrAddURLHashToken(securedLinkURI,
          (String)context.getDataAccessor().getRaw(SECURE_URL_USERNAME_INFO));
    } 
    // Modal links use "#" as href so the onclick handler opens the dialog instead of navigating.
    if (openModal) {
      anchor.setAttribute("onclick",
          buildOnClickAttribute(context, component, securedLinkURI, false));
      anchor.setAttribute("href", "#");

    } else {
      anchor.setAttribute("href", securedLinkURI);
    }
    setKeepModalAttributeOnAnchor(context, component, anchor, keepModal);
    final StringBuilder clsValue = new StringBuilder();

    clsValue.append(RendererPlugInUtils.appendParameters(
        "ac", component,
        PARAM_EXTRA_WRAPPER_DIV, "STYLE"));

    if (addLoadMask) {
      // create a dummy class for identifying the anchor and using with dojo.query
      String buttonId = "btn-id-" + System.currentTimeMillis();
      clsValue.append(" initially-hidden-widget ").append(buttonId);
      context.includeScripts(null,
          new String[] { "norvora.util.setupWidgetLoadMask('a." + buttonId
              + "');" });
    }

    anchor.setAttribute("class", clsValue.toString());

    // if user specifies open-new="true", then instruct the browser to
    // open the external URI in a new browser window
    if (isExternalURI && "true".equalsIgnoreCase(
        component.getParameters().get("OPEN_NEW"))) {
      anchor.setAttribute("target",
          HTMLUtils.getUniqueID());
    } else if (isExternalURI && isMailtoUri(securedLinkURI)) {
      setOnclickHandlerForMailtoLinks(anchor, securedLinkURI);
    }

    return anchor;
  }
  /**
   * Creates Modal buttons using the internal carbon library function
   *
   * @param hrefValue Modal page url
   * @param keepModal Used to create a current modal button to open a modal in current modal
   * @param title title of the button
   * @throws JSONException
   */
  private void createCarbonModalButton(RendererContext context, String hrefValue, boolean keepModal, String title, String dataTestId) throws JSONException {
    // The carbon modal button is created by script on the client, so nothing is appended to the
    // fragment for this control.
    JSONObject json = new JSONObject();
    json.put("href", hrefValue);
    if(keepModal){
      json.put("keepmodal", "true");
    }
    if(dataTestId != null){
      json.put("dataTestId", dataTestId);
    }

    // The JSON is embedded as a JavaScript string literal and parsed on the client, so it is
    // escaped twice: once as JSON, once for the script string.
    context.includeScripts(null,
      new String[] { "var jsonObj = JSON.parse('"
        + escapeForScriptString(json.toString()) + "');" +
        "norvora.util.addCarbonModalButton(jsonObj,'"
        + escapeForScriptString(title) + "');" });
  }

  /**
   * Escapes a value for use inside a single or double quoted JavaScript
   * string literal within an inline script block.
   *
   * @param value the value to escape
   * @return the escaped value
   */
  private static String escapeForScriptString(final String value) {
    // Null passes through, so a null title is concatenated as the text "null" by the caller.
    if (value == null) {
      return null;
    }
    final StringBuilder escaped = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      final char c = value.charAt(i);
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
          || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
        escaped.append(String.format("\\u%04x", Integer.valueOf(c)));
      } else {
        escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * Check if given uri is a mailto uri
   *
   * @param uri uri to be checked
   * @return true if uri starts with mailto protocol otherwise false
   */
  private boolean isMailtoUri(final String uri) {
    // Matches only a lowercase "mailto:" at the very start.
    return uri != null && uri.indexOf("mailto:") == 0;
  }

  /**
   * Adds onclick handler to the given anchor tag so that
   * the mail client application associated with the mailto url is
   * invoked
   *
   * @param anchor anchor tag
   * @param uri mailto address
   */
  private void setOnclickHandlerForMailtoLinks(final Element anchor,
      final String uri) {
    // The URI is inserted between single quotes without script escaping.
    anchor.setAttribute("onclick",
      "norvora.util.clickHandlerForMailtoLinks(arguments[0], '" + uri + "')");
  }

  private Element getImage(final Component component, String title,
      final DocumentFragment fragment) throws ClientException {

    final Element img = fragment.getOwnerDocument().createElement("img");

    // Hidden blank image carrying the title as alt text.
    setSrcOnImgElement(img,
        "../themes/v6/images/meeting-view/blank.png");
    img.setAttribute("style", "display:none");

    img.setAttribute("alt", title);

    return img;
  }
  // Corrects a malformed servlet prefix on the file download URL.
  private static String validatePathToFileDownloadServlet(
      final String initialUrl) {

    String validatedfileDownloadUrl = initialUrl;
    // Repairs targets that lose the slash before "servlet": "..servletX" becomes "../servletX" and
    // "servletX" becomes "/servletX". String.replace rewrites every occurrence, not just the
    // leading one.
    if (validatedfileDownloadUrl.startsWith("..servlet")) {
      validatedfileDownloadUrl = validatedfileDownloadUrl.replace(
          "..servlet", "../servlet");
    } else if (validatedfileDownloadUrl.startsWith("servlet")) {
      validatedfileDownloadUrl = validatedfileDownloadUrl.replace("servlet",
          "/servlet");
    }
    
    return validatedfileDownloadUrl;
  }
  // Builds the escaped link URI for the component's link, adding the
  // return page and modal context parameters where needed.
  private static String getLinkURI(final Link link,
      final RendererContext context, final boolean isExternal,
      final boolean openModal, boolean saveLink, final boolean inPageNav,
      final boolean omitRPU, final boolean isFileDownload)
      throws DataAccessException, ClientException {

    ScreenContext screenContext = (ScreenContext)context.getDataAccessor()
        .getRaw(SCREEN_CTX_PATH);
    String currentPageURI = "";
    String value = "";
    boolean first = true;

    String result;
    // Without a link target the control only points back to the request's __o3rpu page, or to
    // nothing when that parameter is absent.
    if (link != null && link.getLinkTarget() != null) {

      final StringBuilder uri = new StringBuilder(100);
      String linkTarget = context.getDataAccessor().get(link.getLinkTarget());
      // Computed on every call, but only used when isFileDownload is set; the target then has
      // "/FileDownload" appended before any query parameters.
      String validPathToFileDownloadservlet = validatePathToFileDownloadServlet(linkTarget
          + FILEDOWNLOAD_PART_SERVLET_URL);      
      String  initialUri = isFileDownload ? validPathToFileDownloadservlet : linkTarget;
      uri.append(parseUri(initialUri));

      // process all parameters from the list of parameter keys
      for (final String name : link.getParameterNames()) {
        final Path paramPath = link.getParameter(name);

        // The first parameter starts the query only if the target carries no "?" yet; otherwise
        // every parameter, including the first, is joined with "&".
        if (first && (uri.indexOf("?") == -1)) {
          uri.append('?');
        } else {
          uri.append('&');
        }
        first = false;

        // Paths equal to LITERAL_VALUE_PATH are not resolved through the data accessor, so the
        // parameter is written as "name=".
        if (!paramPath.equals(ClientPaths.LITERAL_VALUE_PATH)) {
          try {

            value = context.getDataAccessor().getGeneric(paramPath);

          } catch (final DataAccessException de) {
            throw de;
          }
        } else {
          // literal value parameters are added with an empty value
          value = "";

        }
        uri.append(RequestUtils.escapeURL(name)).append('=')
            .append(RequestUtils.escapeURL(value));
      }

      // External URIs never receive return page or context parameters, so they leave the
      // application unchanged apart from escaping.
      if (!isExternal) {

        String rpu = context.getDataAccessor()
            .get(
                ClientPaths.PARAM_PATH.extendPath(new String[] {
                    "__o3rpu" }));

        // Inside a modal (context bit 256) the link keeps the incoming return page, unless omitRPU
        // is set, and always gets "o3ctx=256" so the target opens in the same context.
        if (screenContext != null
            && screenContext.hasContextBits(new int[] { 256 })) {

          if (rpu != null && !omitRPU) {
            appendDelimiterToURI(uri, false);
            uri.append("__o3rpu").append('=').append(
                RequestUtils.escapeURL(rpu));
          }
          appendDelimiterToURI(uri, false);
          uri.append("o3ctx").append('=').append(
              256);

        } else if (inPageNav
            && screenContext != null
            && screenContext
                .hasContextBits(new int[] { 256 })) {
          // getUpdatedURI returns a new builder and leaves uri untouched, so the delimiter it
          // computes is discarded here and at the two calls below.
          getUpdatedURI(uri);
          uri.append("__o3rpu").append('=').append(currentPageURI);
        } else if (saveLink) {

          getUpdatedURI(uri);
          appendDelimiterToURI(uri, false);
          currentPageURI = context
              .getDataAccessor()
              .get(
                  ClientPaths.REQUEST_PATH_INFO_PATH
                      .extendPath(new String[] { "current-page-uri" }));
          uri.append("__o3rpu").append('=').append(RequestUtils.escapeURL(currentPageURI));

        } else {
          // Re-reads the same request parameter as above; only passes an existing __o3rpu through,
          // and adds nothing if the request has none or omitRPU is set.
          rpu = context.getDataAccessor()
              .get(
                  ClientPaths.PARAM_PATH.extendPath(new String[] {
                      "__o3rpu" }));
          if (rpu != null && !omitRPU) {
            getUpdatedURI(uri);
            appendDelimiterToURI(uri, false);
            uri.append("__o3rpu").append('=').append(
                RequestUtils.escapeURL(rpu));
          }
        }
      }

      result = uri.toString();

    } else {
      final String rpu = context.getDataAccessor()
          .get(
              ClientPaths.PARAM_PATH.extendPath(new String[] {
                  "__o3rpu" }));

      result = (rpu == null) ? "" : validateRpu(rpu);
    }
    // Every result, including the empty string and the fallback return page URI, passes the same
    // scheme and line-break check before being XML-escaped for use in an attribute.
    result = xssProof(result);

    return result;

  }

  /**
   * Strips the internal link protocol prefixes from the URI.
   *
   * @param initialUrl initial url to check
   * @return update url
   */
  private static String parseUri(String initialUrl) {

    String uriToParse = initialUrl;

    // Only one of the two prefixes is removed; "norvora:" is checked first, so a target starting
    // with it is never treated as a modal link.
    boolean uriIsInternalProtocol = uriToParse.startsWith(INTERNAL_LINK_PROTOCOL);
    boolean uriIsOpenLinkInModalProtocol = uriToParse.startsWith(INTERNAL_OPEN_LINK_IN_MODAL_PROTOCOL);

    if (uriIsInternalProtocol) {
      // For example "norvora:Case_homePage.do" becomes "Case_homePage.do".
      uriToParse = initialUrl.substring(INTERNAL_LINK_PROTOCOL.length());
    } else if (uriIsOpenLinkInModalProtocol) {
      uriToParse = initialUrl.substring(INTERNAL_OPEN_LINK_IN_MODAL_PROTOCOL.length());
    }

    return uriToParse;
  }

  /**
   * Prevent XSS exploits
   *
   * @param originalUri
   * @return
   *
   * @throws ClientException
   *           on a suspicious URI which is a potential XSS exploit point
   */
  private static String xssProof(String originalUri)
      throws ClientException {

    // Matching is done on a lower-cased copy so mixed-case scheme names are caught, but the
    // original text is what gets escaped and returned. Any URI containing one of these words,
    // "data:" or a line break anywhere, including in a parameter value, makes rendering fail with
    // ClientException -117520 rather than producing a link.
    String testUri = originalUri.toLowerCase();
    if (testUri.indexOf("javascript") == -1
        && testUri.indexOf("livescript") == -1
        && testUri.indexOf("vbscript") == -1 && testUri.indexOf("data:") == -1
        && testUri.indexOf('\n') == -1 && testUri.indexOf('\r') == -1) {
      return XMLEscaper
          .escapeXML(originalUri, false);
    } else {
      throw new ClientException(
          -117520);
    }
  }

  private static StringBuilder getModalIPNLinkURI(StringBuilder currentURI,
      RendererContext rendContext, ScreenContext screenContext)
      throws DataAccessException {

    // Each step appends to currentURI itself, so the reassignments of modifiedURI all refer to the
    // same builder.
    StringBuilder modifiedURI = appendDelimiterToURI(currentURI, false)
        .append(screenContext.toRequestString());

    modifiedURI = appendURIParam(appendDelimiterToURI(currentURI, false),
        "__o3rpu", getScreenContextParamFromRequest(rendContext, "__o3rpu"),
        false);

    // With escapeEqualsSign true the "=" is URL-escaped; the parameter name itself also passes
    // through escapeURL.
    modifiedURI = appendURIParam(currentURI, "?o3nocache",
        getScreenContextParamFromRequest(rendContext, "__o3rpu"), true);

    modifiedURI = appendURIParam(appendDelimiterToURI(currentURI, true),
        "o3ctx",
        String.valueOf(4096), true);

    return modifiedURI;
  }

  /**
   * Populate the submit element with attributes.
   * 
   * @param component
   * @param context
   * @param submitTypeElement
   * @throws DataAccessException 
   */
  private void populateSubmitTypeControlwithAttributes(
      final Component component,
      final RendererContext context,
      final Element submitTypeElement)
      throws DataAccessException {
    final boolean keepModal = "false"
        .equalsIgnoreCase(getComponentParam(context, component,
            "DISMISS_MODAL"));

    submitTypeElement.setAttribute("class",
        "submit replace");
    submitTypeElement.setAttribute("title",
        getTitle(component, context.getDataAccessor()));
    submitTypeElement.setAttribute("type",
        "submit");
    submitTypeElement.setAttribute("value",
        getTitle(component, context.getDataAccessor()));
    // Name and id both use "__o3btn." plus the component ID, which the click scripts above rely
    // on.
    submitTypeElement.setAttribute("name",
        "__o3btn." + component.getID());
    submitTypeElement.setAttribute("id",
        "__o3btn." + component.getID());

    setKeepModalAttributeOnAnchor(context, component, submitTypeElement,
        keepModal);

  }

  /**
   * Appends an ellipsis to the element's text when the component requests it.
   * 
   * @param component    the component whose parameters decide whether the ellipsis is appended
   * @param element      the element to which the ellipsis should be appended
   * @param originalText the original title text
   * @return the resulting title text
   */
  private String appendEllipsesToTitle(Component component, Element element,
      String originalText) {
    final boolean appendEllipsis = ("true")
        .equalsIgnoreCase(component.getParameters().getWithDefault(
            "APPEND_ELLIPSIS"));
    if (appendEllipsis) {
      // The ellipsis goes after the text unless the resolved direction is right-to-left, where it
      // is placed on the other side.
      final boolean rtlDir = BidiUtils.isBidi() && BaseTextDirection.RTL.toString()
          .equals(BidiUtils.getResolvedBaseTextDirection(originalText));

      // When BidiUtils places the ellipsis in a span, the element's full text content becomes the
      // new title.
      if (BidiUtils.appendTextToSpan(element, "\u2026")) {
        return element.getTextContent();
      }
      return HTMLUtils.appendTextAlt(element, "\u2026", !rtlDir);
    }
    return originalText;
  }

  /**
   * Verifies that data passed is a container with an accepted DataBinding.
   *
   * @param object
   *          Representation model component.
   *
   * @return true if data is accepted, false otherwise
   *
   * @throws PlugInException
   *           If data is not accepted.
   */
  @Override
  public boolean acceptData(final Object object) throws PlugInException {

    final boolean acceptable = super.acceptData(object);
    if (acceptable) {
      // Passes the base check but is not a Container: rejected with -121810.
      if (!Container.class.isAssignableFrom(object.getClass())) {
        reportBadDataException();
      }
      final Container actionControlContainer = (Container)object;
      if (actionControlContainer.getComponents().size() > 0) {
        // At most one child is allowed; two or more children are rejected.
        if (actionControlContainer.getComponents().size() != 1) {
          reportBadDataException();
        }

        final Component actionContainerChild = actionControlContainer
            .getComponents().get(0);
        if (actionContainerChild instanceof Field) {
          if (!Field.class.isAssignableFrom(actionControlContainer
              .getComponents().get(0).getClass())) {
            reportBadDataException();
          }
          final Field field = (Field)actionControlContainer.getComponents().get(
              0);
          // A field child must read from a source path and must not write to a target path.
          if (field.getBinding().getSourcePath() == null
              || (field.getBinding().getTargetPath() != null)) {
            reportBadDataException();
          }
        }
      }
    }
    return acceptable;
  }

  /**
   * Report bad exception if data is not accepted.
   * 
   * @throws PlugInException
   */
  private void reportBadDataException() throws PlugInException {
    throw new ClientPlugInException(
        -121810,
        new String[] { this.getClass().getName() });
  }

  /**
   * Append delimiter to the URI. E.g., "?"
   * 
   * @param uri
   * @param escapeAmpersand
   */
  private static StringBuilder appendDelimiterToURI(final StringBuilder uri,
      final boolean escapeAmpersand) {

    // Adds "?" when the URI has no query yet, adds "&" (or its URL-escaped form) only when the URI
    // does not already end in "?" or "&", so repeated calls never stack delimiters. For "a.do" the
    // result is "a.do?", for "a.do?x=1" it is "a.do?x=1&".
    if (uri.indexOf("?") == -1) {
      uri.append('?');
    } else if (!uri.toString().endsWith("?")
        && !uri.toString().endsWith("&")) {
      if (escapeAmpersand) {
        uri.append(RequestUtils.escapeURL(String.valueOf('&')));
      } else {
        uri.append('&');
      }
    }
    return uri;
  }

  /**
   * Append key/value parameter to end of URL. This method encodes the parameter
   * with escapeURL().
   * 
   * @param uri
   * Page's URL
   * @param paramName
   * Name of the parameter
   * @param paramValue
   * Value of the parameter
   * 
   * @return StringBuilder
   */
  private static StringBuilder appendURIParam(final StringBuilder uri,
      final String paramName, final String paramValue,
      final boolean escapeEqualsSign) {

    String equalsSign = "=";

    if (escapeEqualsSign) {
      equalsSign = RequestUtils.escapeURL(equalsSign);
    }

    // If param value being appended is set
    if (StringUtils.isSet(paramName) && StringUtils.isSet(paramValue)) {
      uri.append(RequestUtils.escapeURL(paramName)).append(equalsSign)
          .append(RequestUtils.escapeURL(paramValue));
    }
    return uri;
  }

  private static String getScreenContextParamFromRequest(
      final RendererContext context, final String screenContextParam)
      throws DataAccessException {
    return context.getDataAccessor().get(
        ClientPaths.PARAM_PATH.extendPath(new String[] { screenContextParam }));
  }

  private static StringBuilder getUpdatedURI(final StringBuilder uri) {
    // Works on a copy; the caller's builder is never modified and only the returned builder
    // carries the extra "?" or "&".
    StringBuilder appendedUri = new StringBuilder(uri.toString());

    if (uri.indexOf("?") == -1) {
      appendedUri.append('?');
    } else {
      appendedUri.append('&');
    }
    return appendedUri;
  }

  /*
   * Escapes single quotes in the title and adds bidi embedding when needed.
   */
  @Override
  public String getTitle(Component component, DataAccessor dataAccessor)
      throws DataAccessException {
    String title = super.getTitle(component, dataAccessor);
    if (title != null) {
      // Single quotes become "&#39;" so the title can sit inside single-quoted script and
      // attribute values.
      title = title.replaceAll("'", "&#39;");
    }
    if (BidiUtils.isBidi()) {
      // Embedding marks are added only when bidi support is on.
      title = BidiUtils.addEmbedingUCC(title);
    }
    return title;
  }

  /**
   * Checks whether the rpu determined is valid or does not contain a potential
   * threat.
   *
   * @param rpuCandidate
   * @return
   */
  private static String validateRpu(String rpuCandidate) {
    if (!rpuCandidate.startsWith("http") && rpuCandidate.indexOf("Page.do") > 0) {
      return rpuCandidate;
    } else {
      return "";
    }
  }
}
