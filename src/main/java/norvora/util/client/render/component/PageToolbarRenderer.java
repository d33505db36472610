package norvora.util.client.render.component;

import norvora.omega3.config.appconfig.HelpConfig;
import norvora.omega3.taglib.ScreenContext;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;
import norvora.util.resources.StringUtil;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a "toolbar" which contains buttons such as "Refresh", "Print"
 * and "Help".
 */
public class PageToolbarRenderer extends AbstractComponentRenderer {

  /** DataAccessor path of the screen context. */
  protected static final Path SCREEN_CTX_PATH =
    ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath("page", "screenContext");

  /** Property: CSS class to apply to the toolbar wrapper <DIV>. */
  protected static final String PROP_PAGE_TOOLBAR_DIV_CLASS =
      "page-toolbar-div-class";

  /** Property: CSS class to apply to the toolbar "Refresh" button. */
  protected static final String PROP_PAGE_TOOLBAR_REFRESH_BUTTON_CLASS =
      "page-toolbar-refresh-button-class";

  /** Property: CSS class to apply to the toolbar "Print" button. */
  protected static final String PROP_PAGE_TOOLBAR_PRINT_BUTTON_CLASS =
      "page-toolbar-print-button-class";

  /** Property: CSS class to apply to the toolbar "Help" button. */
  protected static final String PROP_PAGE_TOOLBAR_HELP_BUTTON_CLASS =
      "page-toolbar-help-button-class";

  /** Property key: text title for the toolbar "Refresh" button. */
  protected static final String PROP_PAGE_TOOLBAR_REFRESH_BUTTON_TITLE =
      "page-toolbar-refresh-button-title";

  /** Default resource key for the button title. */
  protected static final String PROP_PAGE_TOOLBAR_REFRESH_BUTTON_TITLE_DEFAULT =
    "page.toolbar.refresh";

  /** Property key: text title for the toolbar "Print" button. */
  protected static final String PROP_PAGE_TOOLBAR_PRINT_BUTTON_TITLE =
      "page-toolbar-print-button-title";


  /** Default resource key for the button title. */
  protected static final String PROP_PAGE_TOOLBAR_PRINT_BUTTON_TITLE_DEFAULT =
    "page.toolbar.print";

  /** Property key: text title for the toolbar "Help" button. */
  protected static final String PROP_PAGE_TOOLBAR_HELP_BUTTON_TITLE =
      "page-toolbar-help-button-title";

  /** Default resource key for the button title. */
  protected static final String PROP_PAGE_TOOLBAR_HELP_BUTTON_TITLE_DEFAULT =
    "page.toolbar.help";

  /** Default CSS class to apply to the toolbar wrapper <DIV>,
   * if the property is not set.
   */
  protected static final String PROP_PAGE_TOOLBAR_DEFAULT_DIV_CLASS =
      "page-toolbar";

  /** The page toolbar aria-label. */
  protected static final String PROP_PAGE_TOOLBAR_ARIA_LABEL =
    "page.toolbar.label";


  /** Default CSS class to apply to the toolbar "Refresh" button,
   * if the property is not set.
   */
  protected static final String PAGE_TOOLBAR_REFRESH_BUTTON_DEFAULT_CLASS =
      "refresh";

  /** Default CSS class to apply to the toolbar "Print" button,
   * if the property is not set.
   */
  protected static final String PAGE_TOOLBAR_PRINT_BUTTON_DEFAULT_CLASS =
      "print";

  /** Default CSS class to apply to the toolbar "Help" button,
   * if the property is not set.
   */
  protected static final String PAGE_TOOLBAR_HELP_BUTTON_DEFAULT_CLASS =
      "help";

  /** Config property: printing of context panels is optional.
   * <p>
   *
   * Setting the config property "disable.context.panel.print" to "true"
   * will disable context panels from being printed on pressing the
   * print button.
   */
  protected static final String PROP_DISABLE_CONTEXT_PANEL_PRINT =
      "disable.context.panel.print";

  /** Config property: access key to use for the on-line help button. */
  private static final String PROP_PAGE_TOOLBAR_HELP_BUTTON_ACCESSKEY =
      "online-help-accesskey";

  /** Config property: indicates if on-line help button is to be displayed. */
  private static final String PROP_PAGE_TOOLBAR_HELP_BUTTON_INDICATOR =
      "online-help-indicator";

  @Override
  public void render(Component component, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    // Get the ScreenContext (if available).
    final ScreenContext screenContext = (ScreenContext) context
        .getDataAccessor().getRaw(SCREEN_CTX_PATH);

    // Don't render the toolbar if the screen context has either of these
    // context bits set.
    if (screenContext == null
        || !(screenContext.hasContextBits(262144)
            || screenContext.hasContextBits(1048576))) {
      Element pageToolBarDiv =
          fragment.getOwnerDocument().createElement("div");

      String pageToolbarCSSClass = getProperty(PROP_PAGE_TOOLBAR_DIV_CLASS);
      if (StringUtil.isNullOrEmpty(pageToolbarCSSClass)) {
        pageToolbarCSSClass = PROP_PAGE_TOOLBAR_DEFAULT_DIV_CLASS;
      }

      // The aria-label text is looked up from the resource bundle under a fixed key; it has no
      // property override, unlike the button titles.
      String toolbarLabelText = context.getDataAccessor().get(
        ClientPaths.CDEJ_RESOURCES_PATH
          .extendPath(PROP_PAGE_TOOLBAR_ARIA_LABEL));

      // A fresh unique ID is generated on every render, so the toolbar ID is not stable between
      // requests.
      pageToolBarDiv.setAttribute("id",
        HTMLUtils.getUniqueID());
      pageToolBarDiv.setAttribute("class",
        pageToolbarCSSClass);

      pageToolBarDiv.setAttribute("role",
        "toolbar");
      pageToolBarDiv.setAttribute(
        "aria-label", toolbarLabelText);

      // add refresh button onto the toolbar
      addRefreshButton(context, fragment, pageToolBarDiv);

      // add print button onto the toolbar
      addPrintButton(context, fragment, pageToolBarDiv);

      // add help button onto the toolbar
      String helpbuttonInd = component.getParameters()
          .get(PROP_PAGE_TOOLBAR_HELP_BUTTON_INDICATOR);
      // The help button appears only when the component parameter is exactly "true"; any other
      // value, including null or "TRUE", omits it.
      if ("true".equals(helpbuttonInd)) {
        addHelpButton(component, context, fragment, pageToolBarDiv);
      }

      // The wrapper is appended last, after all buttons are attached to it, so the fragment
      // receives the complete toolbar in one step.
      fragment.appendChild(pageToolBarDiv);

    }

  }
  
private Element addRefreshButton(final RendererContext context,
    final DocumentFragment fragment, final Element pageToolBarDiv)
    throws DataAccessException, ClientException {

  final Element refreshButton = fragment.getOwnerDocument()
      .createElement("a");
  ScreenContext currentContext = null;
  String refreshButtonTitleProperty = getProperty(
      PROP_PAGE_TOOLBAR_REFRESH_BUTTON_TITLE);

  if (StringUtil.isNullOrEmpty(refreshButtonTitleProperty)) {
    refreshButtonTitleProperty = PROP_PAGE_TOOLBAR_REFRESH_BUTTON_TITLE_DEFAULT;
  }

  final String refreshButtonText = context.getDataAccessor()
      .get(ClientPaths.CDEJ_RESOURCES_PATH
          .extendPath(refreshButtonTitleProperty));

  String refreshButtonCSSClass = getProperty(
      PROP_PAGE_TOOLBAR_REFRESH_BUTTON_CLASS);

  if (StringUtil.isNullOrEmpty(refreshButtonCSSClass)) {
    refreshButtonCSSClass = PAGE_TOOLBAR_REFRESH_BUTTON_DEFAULT_CLASS;
  }

  final String refreshButtonID = HTMLUtils.getUniqueID();
  refreshButton.setAttribute("id", refreshButtonID);
  refreshButton.setAttribute("title",
      refreshButtonText);
  refreshButton.setAttribute("class",
      refreshButtonCSSClass);
  refreshButton.setAttribute("href", "#");
  refreshButton.setAttribute("tabindex", "0");
  refreshButton.setAttribute(
      "aria-label", refreshButtonText);

  // Getting auto refresh ScreenContext
  String contextValue = "";
  contextValue = context.getDataAccessor()
      .get(ClientPaths.PARAM_PATH.extendPath("o3ctx"));

  // The o3ctx request parameter is parsed into a screen context only when present and non-empty;
  // otherwise the normal refresh handler is used.
  if (contextValue != null && !contextValue.equals("")) {
    currentContext = new ScreenContext();
    currentContext.set(contextValue);
  }

  // The Refresh module is included and set up with the escaped CSS class, so the client script can
  // find the button by class.
  context.includeScriptsFor(
      new String[] { "norvora.util.Refresh" });
  context.includeScripts("text/javascript",
      new String[] { "norvora.util.Refresh.setupRefreshButton('"
          + JavaScriptEscaper.escapeText(refreshButtonCSSClass, true)
          + "');" });

  // if autorefresh context found ,attach refreshTreeFrame() to the
  // refresh button.
  if (currentContext != null
      && currentContext.hasContextBits(2048)) {
    // With the auto-refresh context bit set, the click refreshes the tree frame instead of wiring
    // the page-refresh handler.
    refreshButton.setAttribute("onclick",
        "refreshTreeFrame();");
  } else {
    // Fire client event called
    // norvora.util.Refresh.refreshPage
    setupButtonMouseEventHandler(context, refreshButtonID,
        "norvora.util.Refresh.refreshPage",
        "onclick");
  }

  // render image for the refresh button
  final boolean isHighContrastMode = RendererUtils
      .isHighContrastMode(context);
  createRefreshButtonImageElement(refreshButton, isHighContrastMode,
      refreshButtonText);
  pageToolBarDiv.appendChild(refreshButton);
  // Returns the toolbar div, not the button; callers ignore the result.
  return pageToolBarDiv;
}
  
private Element addPrintButton(final RendererContext context,
    final DocumentFragment fragment, final Element pageToolBarDiv)
    throws DataAccessException, ClientException {

  final Element printButton = fragment.getOwnerDocument()
      .createElement("a");

  String printButtonTitleProperty = getProperty(
      PROP_PAGE_TOOLBAR_PRINT_BUTTON_TITLE);

  if (StringUtil.isNullOrEmpty(printButtonTitleProperty)) {
    printButtonTitleProperty = PROP_PAGE_TOOLBAR_PRINT_BUTTON_TITLE_DEFAULT;
  }

  final String printButtonText = context.getDataAccessor()
      .get(ClientPaths.CDEJ_RESOURCES_PATH
          .extendPath(printButtonTitleProperty));

  String printButtonCSSClass = getProperty(
      PROP_PAGE_TOOLBAR_PRINT_BUTTON_CLASS);

  if (StringUtil.isNullOrEmpty(printButtonCSSClass)) {
    printButtonCSSClass = PAGE_TOOLBAR_PRINT_BUTTON_DEFAULT_CLASS;
  }

  // Context panel printing is optional.
  // Context panel printing stays on unless the config value is "true" in any letter case; a
  // missing value leaves it on.
  boolean printContextPanelEnabled = !"true".equalsIgnoreCase(
    context.getDataAccessor().get(ClientPaths.CONFIG_RESOURCES_PATH.extendPath(
      "norvora.omega3.ApplicationConfiguration", PROP_DISABLE_CONTEXT_PANEL_PRINT)));

  final String printButtonID = HTMLUtils.getUniqueID();
  printButton.setAttribute("id", printButtonID);
  printButton.setAttribute("title", printButtonText);
  printButton.setAttribute("class",
      printButtonCSSClass);
  printButton.setAttribute("href", "#");
  printButton.setAttribute("tabindex", "0");
  printButton.setAttribute(
      "aria-label", printButtonText);

  // The boolean is concatenated into JavaScript, giving for example
  // "dojo.partial(norvora.util.printPage,true)" as the handler.
  setupButtonMouseEventHandler(context, printButtonID,
      "dojo.partial(norvora.util.printPage," + printContextPanelEnabled + ")",
      "onclick");
  // Mouse down and mouse up toggle a selected class to show the pressed state.
  setupButtonMouseEventHandler(context, printButtonID,
      "norvora.util.addSelectedClass",
      "onmousedown");
  setupButtonMouseEventHandler(context, printButtonID,
      "norvora.util.removeSelectedClass",
      "onmouseup");

  // render image for the print button
  final boolean isHighContrastMode = RendererUtils
      .isHighContrastMode(context);
  createPrintButtonImageElement(printButton, isHighContrastMode,
      printButtonText);
  pageToolBarDiv.appendChild(printButton);
  return pageToolBarDiv;
}
  
/**
 * Attaches an event handler to the button with the specified ID that will be
 * executed when the event is fired.
 * 
 * This uses a Dojo function to connect a button and an event handler.
 * 
 * @param context
 *          renderer context, which managed include scripts
 * @param buttonID
 *          the HTML ID of the button
 * @param jsMethod
 *          the JS function to call when the event is fired
 * @param event
 *          the mouse/keyboard event the method will be called for
 */
private void setupButtonMouseEventHandler(final RendererContext context,
    final String buttonID, final String jsMethod, final String event) {

  // The button ID and method are inserted into the script unescaped, so jsMethod must be a valid
  // JavaScript expression; the handler is connected after page load because the button does not
  // exist in the DOM until then.
  context.includeScripts("text/javascript",
      new String[] { "dojo.addOnLoad(function() {norvora.util.connect(dojo.byId('"
          + buttonID + "'), '" + event
          + "', " + jsMethod + ");" + "});" });
}
  
private Element addHelpButton(final Component component,
  final RendererContext context, final DocumentFragment fragment,
  final Element pageToolBarDiv)
  throws DataAccessException, ClientException {

final Element helpButton = fragment.getOwnerDocument()
  .createElement("a");

String helpButtonTitleProperty = getProperty(
  PROP_PAGE_TOOLBAR_HELP_BUTTON_TITLE);

if (StringUtil.isNullOrEmpty(helpButtonTitleProperty)) {
  helpButtonTitleProperty = PROP_PAGE_TOOLBAR_HELP_BUTTON_TITLE_DEFAULT;
}

final String helpButtonText = context.getDataAccessor()
  .get(ClientPaths.CDEJ_RESOURCES_PATH
      .extendPath(helpButtonTitleProperty));

String helpButtonCSSClass = getProperty(
  PROP_PAGE_TOOLBAR_HELP_BUTTON_CLASS);

if (StringUtil.isNullOrEmpty(helpButtonCSSClass)) {
  helpButtonCSSClass = PAGE_TOOLBAR_HELP_BUTTON_DEFAULT_CLASS;
}

final String helpButtonAccessKey = component.getParameters()
  .get(PROP_PAGE_TOOLBAR_HELP_BUTTON_ACCESSKEY);

// The help link is resolved from the current page ID and the renderer locale.
final String helpURL = HelpConfig.getHelpURL(context.getPageID(), getLocale().toString());

String helpButtonID = HTMLUtils.getUniqueID();
helpButton.setAttribute("id", helpButtonID);
helpButton.setAttribute("title", helpButtonText);
helpButton.setAttribute("class", helpButtonCSSClass);

// The access key is set only when the component parameter supplies a non-empty value.
if (!StringUtil.isNullOrEmpty(helpButtonAccessKey)) {
  helpButton.setAttribute("accesskey",
    helpButtonAccessKey);
}
  helpButton.setAttribute("href", helpURL);
helpButton.setAttribute("target", "_blank");
helpButton.setAttribute("tabindex", "0");
helpButton.setAttribute(
  "aria-label", helpButtonText);

// The inline onClick runs alongside the href and the _blank target.
helpButton.setAttribute("onClick",
  "norvora.util.openHelpPage(arguments[0],this);");

setupButtonMouseEventHandler(context, helpButtonID,
  "norvora.util.addSelectedClass",
  "onmousedown");
setupButtonMouseEventHandler(context, helpButtonID,
  "norvora.util.removeSelectedClass",
  "onmouseup");

// render image for the help button
final boolean isHighContrastMode = RendererUtils
  .isHighContrastMode(context);
createHelpButtonImageElement(helpButton, isHighContrastMode,
  helpButtonText);
pageToolBarDiv.appendChild(helpButton);
return pageToolBarDiv;
}
  
private void createRefreshButtonImageElement(final Element refreshButton,
    final boolean useHighContrastImages, final String altText) {
  // Index 0 is the normal image and index 1 the hover image, as passed to
  // createButtonImageElement.
  final String[] regularImages = new String[] {
      RendererUtils.getActualPathToResource(
          "../themes/norvora/images/restart--20-enabled.svg"),
      RendererUtils.getActualPathToResource(
          "../themes/norvora/images/restart--20-enabled.svg") };
  final String[] highContrastImages = new String[] {
      RendererUtils.getActualPathToResource(
          "../themes/norvora/images/restart--20-enabled.svg"),
      RendererUtils.getActualPathToResource(
          "../themes/norvora/images/restart--20-enabled.svg") };

  // Both image arrays hold the same file twice, so normal, hover and high-contrast images are
  // currently identical.
  final String[] images = useHighContrastImages ? highContrastImages
      : regularImages;
  createButtonImageElement(refreshButton, PAGE_TOOLBAR_REFRESH_BUTTON_DEFAULT_CLASS,
      images[0], images[1], altText);
}
  
private void createPrintButtonImageElement(final Element printButton,
    final boolean useHighContrastImages, final String altText) {

  final String[] regularImages = new String[] {
      RendererUtils.getActualPathToResource(
          "../themes/norvora/images/printer--20-enabled.svg"),
      RendererUtils.getActualPathToResource(
          "../themes/norvora/images/printer--20-enabled.svg") };
  final String[] highContrastImages = new String[] {
      RendererUtils.getActualPathToResource(
          "../themes/norvora/images/printer--20-enabled.svg"),
      RendererUtils.getActualPathToResource(
          "../themes/norvora/images/printer--20-enabled.svg") };

  final String[] images = useHighContrastImages ? highContrastImages
      : regularImages;
  createButtonImageElement(printButton, PAGE_TOOLBAR_PRINT_BUTTON_DEFAULT_CLASS,
      images[0], images[1], altText);
}

private void createHelpButtonImageElement(final Element helpButton,
    final boolean useHighContrastImages, final String altText) {

  final String[] regularImages = new String[] {
      RendererUtils.getActualPathToResource(
          "../themes/norvora/images/help--20-enabled.svg"),
      RendererUtils.getActualPathToResource(
          "../themes/norvora/images/help--20-enabled.svg") };
  final String[] highContrastImages = new String[] {
      RendererUtils.getActualPathToResource(
          "../themes/norvora/images/help--20-enabled.svg"),
      RendererUtils.getActualPathToResource(
          "../themes/norvora/images/help--20-enabled.svg") };

  final String[] images = useHighContrastImages ? highContrastImages
      : regularImages;
  createButtonImageElement(helpButton, PAGE_TOOLBAR_HELP_BUTTON_DEFAULT_CLASS,
      images[0], images[1], altText);
}
  
/**
 * Creates the image element for a button.
 * 
 * @param parent the parent element
 * @param prefix the button prefix; not used
 * @param normalImage the image to show in non-hover mode
 * @param hoverImage the image to show in hover mode
 * @param altText the alternate text to show when the image could not be found
 */
private void createButtonImageElement(final Element parent,
    final String prefix, final String normalImage, final String hoverImage,
    final String altText) {

  final Element imageElement = parent.getOwnerDocument()
      .createElement("img");

  imageElement.setAttribute("src", normalImage);
  imageElement.setAttribute("alt", altText);
  // The image is hidden from assistive technology because the enclosing link already carries the
  // aria-label.
  imageElement.setAttribute("aria-hidden", "true");
  createButtonImageEvents(imageElement, parent, normalImage, hoverImage);
  parent.appendChild(imageElement);
}
  
private void createButtonImageEvents(final Element imgElement,
    final Element aElement, final String normalImage,
    final String hoverImage) {

  // Hover swaps the image source, and mouse out or mouse up restores the normal one.
  imgElement.setAttribute("onmouseover",
      "this.src = '" + hoverImage + "';");
  imgElement.setAttribute("onmouseout",
      "this.src = '" + normalImage + "';");
  imgElement.setAttribute("onmouseup",
      "this.src = '" + normalImage + "';");
  // Focus handlers use children[0], so the image must remain the link's first child.
  aElement.setAttribute("onfocus",
      "this.children[0].src = '" + hoverImage + "';");
  aElement.setAttribute("onblur",
      "this.children[0].src = '" + normalImage + "';");
}
}
