package norvora.util.client.render.component;

import norvora.omega3.request.RequestUtils;
import norvora.omega3.taglib.ScreenContext;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.tab.TabConfig;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.tab.XmlHelper;
import norvora.util.common.util.JavaScriptEscaper;

import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * This class renders the details panel. It creates an iframe whose URL is
 * built from the context page id and page parameters of the tab config.
 */
public class DetailsPanelRenderer extends AbstractComponentRenderer {

  /**
   * Session-scoped value passed to replaceOrAddURLHashToken so the details iframe URL carries the
   * user's hash token.
   */
  protected static final Path SECURE_URL_USERNAME_INFO
      = ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath(
          new String[] {"session", "secureURLsUsernameInfo"});

  /** XML namespace for client XML */
  private static final String NS
    = "http://vendor.example/util/client/tab-config";

  /** Details panel element name*/
  private static final String ELEM_DETAILS = "context";

  /** Page parameter element name*/
  private static final String ELEM_PAGE_PARAM = "page-param";

  /** Page id attribute name*/
  private static final String ATT_PAGE_ID = "page-id";

  /** Page attribute name*/
  private static final String ATT_NAME = "name";

  /** Property defining the tab id*/
  private static final String PROP_TAB_ID = "tab-id";

  /**
   * Renders one iframe whose page comes from the first context entry of the tab config. A script
   * publishes that iframe's load event on the channel "/iframe-loaded/<pageId>".
   */
  public void render(Component component, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    Document doc = fragment.getOwnerDocument();

    // Get the tab config id
    String tabConfigID = context.getDataAccessor().get(ClientPaths.PARAM_PATH.extendPath(
        new String[] {getProperty(PROP_TAB_ID)}));

    // Get the config POJO
    Path configPath = ClientPaths.TAB_TAB_PATH.extendPath(
        new String[] {tabConfigID});

    // The cast assumes the tab path resolves to a TabConfig. If it resolves to null, the
    // getContextList call below throws.
    TabConfig pojoTabConfig =
      (TabConfig)context.getDataAccessor().getRaw(configPath);

    // Get the Page-ID
    String detailsPanelPageId = (pojoTabConfig.getContextList().isEmpty() ?
        "" :
          pojoTabConfig.getContextList().get(0).getPageId());

    context.includeScriptsFor(new String[] {
        "norvora.util.ContextPanel",
    });

    String uuid = UUID.randomUUID().toString();
    String iframeId = "iframe-"  + uuid;
    String listeningChannel = "/iframe-loaded/" + detailsPanelPageId;

    // The uid field associated with the tab widget
    String tabWidgetId = context.getDataAccessor().get(ClientPaths.PARAM_PATH.extendPath(
        new String[] {getProperty("tab-widget-id")}));

    // escape the tab widget id
    String safeTabWidgetId = JavaScriptEscaper.escapeText(tabWidgetId, true);

    // Render the script that publishes the iframe loaded event on the
    // listening channel
    context.includeScripts("text/javascript",
      "norvora.util.ContextPanel.setupLoadEventPublisher(" +
          "\"" +  JavaScriptEscaper.escapeText(listeningChannel, true) + "\", " +
          "\"" + safeTabWidgetId  + "\"," +
          "\"" +  JavaScriptEscaper.escapeText(iframeId, true) + "\");");

    // Unsets previous context id/bits, if any, and adds the context bits
    // 4096 and 32768
     ScreenContext screenContext = new ScreenContext();
     // clear() comes before the bits are added, so only 4096 and 32768 are set on this
     // ScreenContext.
     screenContext.clear();
     screenContext.addContextBits(4096);

    screenContext.addContextBits(32768);

    // The "&" is written even when createParametersFromPojo returns "", which produces
    // "...Page.do?&<context>".
    String iFrameSource = getLocale() + "/" + detailsPanelPageId + "Page.do?" +
        // Create the parameters from the tab config
        createParametersFromPojo(pojoTabConfig, context) + "&" +
        screenContext.toRequestString();

    // create the iframe element.
    Element iframe = doc.createElement("iframe");

    // The token is applied after the locale prefix is added, unlike ContentPanelRenderer, which
    // tokenises the URL before adding the locale.
    iFrameSource = RequestUtils.replaceOrAddURLHashToken( iFrameSource,
      (String)context.getDataAccessor().getRaw( SECURE_URL_USERNAME_INFO ) );

    // Set the source of iframe
    iframe.setAttribute("data-content-url", iFrameSource);
    iframe.setAttribute("border", "0");
    iframe.setAttribute("frameborder", "0");
    iframe.setAttribute("width", "99%");
    iframe.setAttribute("height", "99%");
    iframe.setAttribute("class", "detailsPanelFrame" + " " + iframeId);
    iframe.setAttribute("page-id", detailsPanelPageId);
    iframe.setAttribute("scrolling", "no");
    iframe.setAttribute("allowTransparency", "true");
    iframe.appendChild(doc.createTextNode(" "));
    fragment.appendChild(iframe);
  }

  /**
   * Create the parameters for the URL from POJO TabConfig
   *
   * @param configRoot tab configuration
   * @param context Contains the parameters to include in the URL
   * @return Parameter list separated by character '&'
   * @throws DataAccessException
   */
  public String createParametersFromPojo(TabConfig configRoot,
      RendererContext context)
  throws DataAccessException {
    List<TabConfig.PageParam> paramElements = configRoot.getPageParamList();

    StringBuilder params = new StringBuilder();

    // A parameter whose value is null is left out entirely. The separator is only written when the
    // current value is non-null and this is not the last entry. If the last entry is null, a
    // trailing '&' from the previous pair remains, for example "a=1&".
    for (int i = 0; i < paramElements.size(); i++) {
      TabConfig.PageParam paramElem = paramElements.get(i);
      String paramName = paramElem.getName();
      String value = getParameterValue(paramName, context);

      if (value != null) {
        params.append(RequestUtils.escapeURL(paramName)).
        append("=").append(RequestUtils.escapeURL(value));
      }
      if (value != null && i < paramElements.size() - 1) {
        params.append("&");
      }
    }
    return params.toString();
  }

  /**
   * Create the parameters for the URL from XML document
   *
   * @param configRoot XML document containing configuration
   * @param context Contains the parameters to include in the URL
   * @return Parameter list separated by character '&'
   * @throws DataAccessException
   */
  public String createParameters(Element configRoot, RendererContext context)
  throws DataAccessException {
    List<Element> paramElements =
      XmlHelper.getChildElements(configRoot, ELEM_PAGE_PARAM);

    StringBuilder params = new StringBuilder();

    // Same joining rules as createParametersFromPojo, but names are read from the page-param child
    // elements of an XML element.
    for (int i = 0; i < paramElements.size(); i++) {
      Element paramElem = paramElements.get(i);
      String paramName = paramElem.getAttribute(ATT_NAME);
      String value = getParameterValue(paramName, context);

      if (value != null) {
        params.append(RequestUtils.escapeURL(paramName)).append("=")
          .append(RequestUtils.escapeURL(value));
      }
      if (value != null && i < paramElements.size() - 1) {
        params.append("&");
      }
    }

    return params.toString();
  }

  /**
   * Returns the value of parameter from the context
   *
   * @param paramName The name of the attribute
   * @param context Context
   * @return Parameter value
   * @throws DataAccessException
   */
  private String getParameterValue(String paramName, RendererContext context)
  throws DataAccessException {
    return context.getDataAccessor().get(
        ClientPaths.PARAM_PATH.extendPath(new String[] {paramName}));
  }
}
