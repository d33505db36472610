package norvora.util.client.render.component;

import norvora.omega3.config.appconfig.NorvoraConfig;
import norvora.omega3.request.RequestUtils;
import norvora.omega3.taglib.ScreenContext;
import norvora.omega3.util.CDEJResources;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.tab.TabConfig;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.tab.TabSmartPanelConfig;
import norvora.util.common.tab.XmlHelper;
import norvora.util.dom.html2.HTMLUtils;

import java.util.List;
import java.util.UUID;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Generate HTML for a smart panel.
 */
public class SmartPanelRenderer extends AbstractComponentRenderer {

  /**
   * Path for secure URL's user name info attribute.
   */
  protected final static Path SECURE_URL_USERNAME_INFO =
    ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath("session",
      "secureURLsUsernameInfo");

  // Constants for the tab configuration DOM and XPath expressions on it.
  private static final String NS = "http://www.tabs.example/util/client/tab-config";

  private static final String ELEM_PAGE_PARAM = "page-param";

  private static final String ATT_NAME = "name";

  private static final String PROP_TAB_ID = "tab-id";

  private static final String SMART_PANEL_FRAME_TITLE = "smart.panel.frame.title";

  private static final String SMART_PANEL_TOGGLE_ALT = "smart.panel.toggle.alt";

  private static final String SMART_PANEL_SPLITTER_ARIA_LABEL_POSTFIX =
    "shortcut.panel.splitter.aria.label.postfix";

  /**
   * {@inheritDoc}
   */
  @Override
  public void render(final Component component, final DocumentFragment fragment,
    final RendererContext context, final RendererContract contract)
    throws ClientException,
      DataAccessException, PlugInException {

    final String dojoTabID =
      component.getParameters().get("dojoTabID");

    // The tab id read here names both the smart-panel entry in the tab layout and the properties
    // resource used for the title.
    final String tabID = resolveTabIdFromConfig(context);

    // A null result is dereferenced below without a check, so every tab rendered here must have a
    // smart-panel entry.
    final TabSmartPanelConfig smartPanelDetails = (TabSmartPanelConfig) context
      .getDataAccessor()
      .getRaw(new DefaultPath(ClientPaths.TAB_LAYOUT_PATH + "/smart-panel["
        + tabID + "]"));

    final String tabConfigID =
      context.getDataAccessor().get(ClientPaths.PARAM_PATH.extendPath(
          getProperty(PROP_TAB_ID)));

    final Path configPath = ClientPaths.TAB_TAB_PATH.extendPath(tabConfigID);

    /**
     * This retrieves the tab configuration contents as a TabConfig object.
     */
    final TabConfig pojoTabConfig =
      (TabConfig) context.getDataAccessor().getRaw(configPath);

    final ScreenContext screenContext = new ScreenContext();

    // Context bits for the smart panel page.
    screenContext.clear();
    // These bits are added to the screen context and appended to the iframe URL as request
    // parameters.
    screenContext.addContextBits(4096);
    screenContext.addContextBits(262144);

    // Build up the iframe source attribute value for the smart panel's iframe.
    String iFrameSource = getLocale() + "/" + smartPanelDetails.getPageId()
      + "Page.do?" + createParametersFromPojo(pojoTabConfig, context) + "&"
      + screenContext.toRequestString();

    // Adds the session's secure-URL hash token to the URL, or replaces an existing one.
    iFrameSource = RequestUtils.replaceOrAddURLHashToken(iFrameSource,
      (String) context.getDataAccessor().getRaw(SECURE_URL_USERNAME_INFO));

    // A missing or empty width defaults to 280, which is used in pixels for the style and as
    // maxWidth.
    String width = smartPanelDetails.getWidth();
    if (width == null || width.length() == 0) {
      width = "280";
    }
    String collapsed = smartPanelDetails.getCollapsedInd();
    if (collapsed == null || collapsed.length() == 0) {
      collapsed = "false";
    }

    final String resourceName = tabID + ".properties";
    final String titleAttrValue = smartPanelDetails.getTitle();
    String smartpanelTitle;

    try {

      // Any failure looking up the localised title falls back to the raw configured title value.
      smartpanelTitle = context.getDataAccessor().get(
        ClientPaths.APP_PROP_RESOURCE_PATH
          .extendPath(resourceName + "[" + titleAttrValue + "]"));

    } catch (final Exception e) {

      smartpanelTitle = titleAttrValue;

    }

    /**
     * Create the root div for the smart panel.
     */
    final Element smartPanel = fragment.getOwnerDocument()
      .createElement("div");

    final String id = dojoTabID
      + "-smart-panel";
    smartPanel.setAttribute("id", id);
    smartPanel.setAttribute("class",
      "smart-panel");
    smartPanel.setAttribute("title", smartpanelTitle);

    // Set the smart panel width.
    smartPanel.setAttribute("style",
      "width:" + width + "px;");

    smartPanel.setAttribute("role", "region");
    smartPanel.setAttribute("aria-label", smartpanelTitle);
    smartPanel.setAttribute("splitterAriaLabel",
      smartpanelTitle + " "
        + CDEJResources.getProperty(SMART_PANEL_SPLITTER_ARIA_LABEL_POSTFIX));

    /**
     * Create the iframe for the smart panel.
     */
    final String iframeName = "norvora_tab_SmartPanelIframe";
    final Element iframe =
      fragment.getOwnerDocument().createElement("iframe");
    iframe.setAttribute("border", "0");
    iframe.setAttribute("frameborder", "0");
    iframe.setAttribute("src", iFrameSource);

    // A unique class lets the setup script find this iframe.
    final String iframeId =
      "iframe-" + UUID.randomUUID();
    iframe.setAttribute("class",
      "smartPanelFrame" + " "
        + iframeId);
    iframe.setAttribute("title", smartpanelTitle);
    iframe.setAttribute("id", iframeName);
    iframe.setAttribute("name", iframeName);
    iframe.setAttribute("page-id",
      smartPanelDetails.getPageId());
    iframe.setAttribute("scrolling",
      "no");
    iframe.setAttribute("allowTransparency",
      "true");
    iframe.setAttribute("width",
      "99%");
    iframe.setAttribute("height",
      "99%");
    // Marks the iframe as not yet loaded.
    iframe
      .setAttribute("iframeLoaded", "false");

    context.includeScripts("text/javascript",
      new String[] {
          "require(['norvora/smartPanel'], function(){ norvora.smartPanel.setupOnLoad('"
            + iframeId
            + "'); });",
      });

    // Keeps the iframe from being serialised as an empty, self-closing element.
    iframe.appendChild(
      fragment.getOwnerDocument().createTextNode(" "));

    // Only when the splitter setting is "true" (in any case) does the panel become a collapsible
    // pane. Otherwise the iframe always loads immediately.
    if (NorvoraConfig.getInstance().getSmartPanelSplitter()
      .equalsIgnoreCase("true")) {

      /**
       * Turn the smart panel into an expandable pane widget.
       */
      HTMLUtils.setWidgetProperties(smartPanel,
        "norvora.layout.ExpandoPane",
        "dijit.layout.BorderContainer",
        4);
      smartPanel.setAttribute("duration", "250");
      smartPanel.setAttribute("region", "trailing");

      // The splitter is disabled on mobile browsers.
      smartPanel.setAttribute("splitter",
        Boolean.toString(!RendererUtils.isMobileBrowser(context)));
      smartPanel.setAttribute("maxWidth", width);
      smartPanel.setAttribute("style",
        "width:" + width + "px;");
      smartPanel.setAttribute("previewOnDblClick",
        "false");
      smartPanel.setAttribute("expandIconAlt",
        CDEJResources.getProperty(SMART_PANEL_TOGGLE_ALT));

      if (collapsed.equals("true")) {

        smartPanel.setAttribute("startExpanded",
          "false");
        // Defer loading the iframe until the panel is expanded.
        iframe.setAttribute("src",
          "");
        iframe.setAttribute("_srcContents", iFrameSource);

      } else {

        smartPanel.setAttribute("startExpanded",
          "true");
      }

    }

    /**
     * Hang the iframe off the smart panel.
     */

    smartPanel.appendChild(iframe);

    /**
     * Hang the smart panel's div off the dojo tab.
     */
    fragment.appendChild(smartPanel);
  }

  /**
   * Create the page parameters from tab configuration.
   *
   * @param configRoot
   *          The tab configuration.
   * @param context
   *          The renderer context.
   * @return The page parameters.
   *
   * @throws DataAccessException
   *           if the data accessor policy has not specified to ignore
   *           exceptions, and there is data missing for one of the expected
   *           paths.
   */
  public String createParametersFromPojo(final TabConfig configRoot,
    final RendererContext context)
    throws DataAccessException {

    final List<TabConfig.PageParam> paramElements =
      configRoot.getPageParamList();
    final StringBuilder params = new StringBuilder();

    // Populate page parameters from a tab configuration in the following form:
    // <paramName1>=<paramValue1>&...&<paramNameN>=<paramValueN>.

    for (int i = 0; i < paramElements.size(); i++) {

      final TabConfig.PageParam paramElem = paramElements.get(i);
      final String paramName = paramElem.getName();
      final String value = getParameterValue(paramName, context);

      // Parameters with null values are skipped. The separator is added after every non-null value
      // except the last, so a null in last place leaves a trailing "&". Example: values a, b, null
      // give "a=1&b=2&".
      if (value != null) {
        params.append(RequestUtils.escapeURL(paramName)).append("=").append(
          RequestUtils.escapeURL(value));
      }

      if (value != null && i < paramElements.size() - 1) {
        params.append("&");
      }

    }

    return params.toString();

  }

  /**
   * Create the page parameters from tab configuration.
   *
   * @param configRoot
   *          The root element for the tab configuration.
   * @param context
   *          The renderer context.
   * @return The page parameters.
   *
   * @throws DataAccessException
   *           if the data accessor policy has not specified to ignore
   *           exceptions, and there is data missing for one of the expected
   *           paths.
   */
  public String createParameters(final Element configRoot,
    final RendererContext context)
    throws DataAccessException {

    final List<Element> paramElements = XmlHelper.getChildElements(configRoot,
      ELEM_PAGE_PARAM);
    final StringBuilder params = new StringBuilder();

    // Populate page parameters from a tab configuration in the following form:
    // <paramName1>=<paramValue1>&...&<paramNameN>=<paramValueN>.

    for (int i = 0; i < paramElements.size(); i++) {

      final Element paramElem = paramElements.get(i);
      final String paramName = paramElem.getAttribute(ATT_NAME);
      final String value = getParameterValue(paramName, context);

      if (value != null) {
        // Unlike createParametersFromPojo, names and values are appended without URL escaping.
        params.append(paramName).append("=").append(value);
      }

      if (value != null && i < paramElements.size() - 1) {
        params.append("&");
      }

    }

    return params.toString();

  }

  private String getParameterValue(final String paramName,
    final RendererContext context)
    throws DataAccessException {

    // Process the parameters specified in the tab configuration parameter path.
    // this may be contained in a page/template/record parameter so use the
    // proper accessor methods.

    return context.getDataAccessor()
        .get(ClientPaths.PARAM_PATH.extendPath(paramName));

  }

  private String resolveTabIdFromConfig(final RendererContext context)
    throws DataAccessException {

    // Process the parameters specified in the tab configuration parameter path.
    // this may be contained in a page/template/record parameter so use the
    // proper accessor methods.

    return context.getDataAccessor().get(new String[] {
        ClientPaths.PARAM_PATH + "/" + getProperty(PROP_TAB_ID),
    });

  }

}
