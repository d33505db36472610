package norvora.util.client.render.component;

import norvora.omega3.request.RequestUtils;
import norvora.util.client.ClientException;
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

import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * This class renders the content panel.
 */
public class ContentPanelRenderer extends AbstractComponentRenderer {

  /**
   * Property naming the request parameter that holds the tab id
   */
  public static final String PROP_TAB_ID = "tab-id";

  /**
   * Property naming the request parameter that holds the page id
   */
  public static final String PROP_PAGE_ID = "page-id";

  /**
   * Session-scoped value passed to RequestUtils.replaceOrAddURLHashToken so the content URL
   * carries a hash token bound to the signed-in user's secure URL info.
   */
  protected static final Path SECURE_URL_USERNAME_INFO
      = ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath(
          new String[] {"session", "secureURLsUsernameInfo"});

  /**
   * Builds a container div holding a setup script and a FastUIMController div, which in turn holds
   * a hidden tab container and a wrapper around the content iframe. The iframe id, controller
   * class and tab controller id all share one random UUID so the client side can pair them.
   */
  public void render(Component component, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    Document doc = fragment.getOwnerDocument();

    // main div
    Element contentPane = doc.createElement("div");
    contentPane.setAttribute("class", "content-area-container");
    fragment.appendChild(contentPane);

    // get the specified pageID
    String pageID = context.getDataAccessor().get(ClientPaths.PARAM_PATH.extendPath(
        new String[] {getProperty(PROP_PAGE_ID)}));

    // get the specified tabID
    String tabID = context.getDataAccessor().get(ClientPaths.PARAM_PATH.extendPath(
        new String[] {getProperty(PROP_TAB_ID)}));

    // The uid field associated with the tab widget
    String tabWidgetId = context.getDataAccessor().get(ClientPaths.PARAM_PATH.extendPath(
        new String[] {getProperty("tab-widget-id")}));

    // escape the tab widget id
    String safeTabWidgetId = JavaScriptEscaper.escapeText(tabWidgetId, true);

    // generate a unique identifier to be used for the UIMController and
    // its iframe id
    String uuid = UUID.randomUUID().toString();
    // The same UUID suffix appears in the controller class "uimcontroller_<uuid>" and the tab
    // container id "uimcontroller_tc_<uuid>", so all three stay matched for one render.
    String iframeId = "iframe-" + uuid;

    String iframeClasses = "contentPanelFrame";

    // add a script tag which sets up the onLoad handling of the iframe
    // through norvora/contentPanel
    Element frameScript = doc.createElement("script");
    frameScript.setAttribute("type", "text/javascript");
    // The script refers to the iframe by id before the iframe element exists; the handler is wired
    // through require, so it runs once norvora/contentPanel has loaded. The widget id is
    // JavaScript-escaped because it is placed inside a quoted string literal.
    HTMLUtils.appendText(frameScript,
    "require([\"norvora/contentPanel\"], " +
    "function() {norvora.contentPanel.setupOnLoad(\"" +
      iframeId + "\", \"" + safeTabWidgetId + "\");});");
    contentPane.appendChild(frameScript);

    // Create the UIMController.
    Element uimController = doc.createElement("div");
    uimController.setAttribute("data-dojo-type",
        "norvora/FastUIMController");
    // Parameter order is o3ctx first, then optional o3prv, then the tab and request parameters.
    // getQueryString returns either an empty string or text starting with '&', so the join stays
    // well formed.
    String url = pageID + "Page.do?" +
        "o3ctx" + "=" + getContextValue(context) +
        getPreviousIdString(context) +
        getQueryString(tabID, context);

    uimController.setAttribute("class", "uimcontroller_" + uuid + " " +
        "uimController");

    uimController.setAttribute("data-dojo-attach-point", "uimController");
    uimController.setAttribute("uid", uuid);

    // add hash token to the url

    url = RequestUtils.replaceOrAddURLHashToken( url,
      (String)context.getDataAccessor().getRaw( SECURE_URL_USERNAME_INFO ) );


    uimController.setAttribute("url", url);
    uimController.setAttribute("iframeId", iframeId);
    uimController.setAttribute("iframeClassList",iframeClasses);
    uimController.setAttribute("iscpiframe", "true");
    contentPane.appendChild(uimController);

    // The tab controller div, hidden
    Element tabControllerDiv = doc.createElement("div");
    tabControllerDiv.setAttribute("data-dojo-type",
      "norvora/layout/TabContainer");
    tabControllerDiv.setAttribute("style", "display:none;");
    tabControllerDiv.setAttribute("id","uimcontroller_tc_" + uuid);
    tabControllerDiv.setAttribute("class","ipnTabController" + " " +
      "in-page-nav-tabContainer");
    tabControllerDiv.setAttribute("data-dojo-attach-point", "tabController");
    HTMLUtils.appendNbsp(tabControllerDiv);
    uimController.appendChild(tabControllerDiv);

    Element frameWrapperDiv = doc.createElement("div");
    frameWrapperDiv.setAttribute("class", "contentPanelFrameWrapper");
    frameWrapperDiv.setAttribute("data-dojo-attach-point", "frameWrapper");
    uimController.appendChild(frameWrapperDiv);

    // Add the iframe to the controller.
    Element contentPanelIframe = doc.createElement("iframe");
    contentPanelIframe.setAttribute("frameborder", "0");
    contentPanelIframe.setAttribute("marginwidth", "0");
    contentPanelIframe.setAttribute("marginheight", "0");
    contentPanelIframe.setAttribute("id", iframeId);

    // The iframe gets no src here, only data-content-url, which is the locale prefix plus the same
    // tokenised URL given to the controller, for example "en/HomePage.do?o3ctx=4096".
    contentPanelIframe.setAttribute("data-content-url",
      getLocale() + "/" + url);
    contentPanelIframe.setAttribute("allowTransparency", "true");
    contentPanelIframe.setAttribute("data-dojo-attach-point", "frame");
    contentPanelIframe.setAttribute("class", iframeId);
    contentPanelIframe.setAttribute("iscpiframe", "true");
    contentPanelIframe.setAttribute("title","");
    HTMLUtils.appendNbsp(contentPanelIframe);
    frameWrapperDiv.appendChild(contentPanelIframe);
  }

  /**
   * Returns the value of context attribute from the request
   * and defaults to 4096 if it does not exist
   *
   * @param context Renderer context
   * @return The value of context
   * @throws DataAccessException
   */
  private String getContextValue(RendererContext context)
  throws DataAccessException {
    // Reads the o3ctx request parameter. A null or empty value falls back to 4096, so the
    // generated URL always carries a context value.
    Path requestPath = ClientPaths.PARAM_PATH;
    String contextValue = "";

    contextValue = context.getDataAccessor().get(
        requestPath.extendPath(new String[] {"o3ctx"}));

    if ((contextValue != null) && (!contextValue.equals(""))) {
      return contextValue;
    }
    return String.valueOf(4096);
  }

  /**
   * returns the previous pages context as part of the request
   * @param context Renderer context
   * @return The previous pages context id
   * @throws DataAccessException
   */
  private String getPreviousIdString(RendererContext context)
  throws DataAccessException {
    // Returns "&o3prv=<value>" only when the o3prv parameter is present and non-empty; otherwise
    // it returns "" so no dangling separator is added.
    Path requestPath = ClientPaths.PARAM_PATH;
    String previousIdValue = "";

    previousIdValue = context.getDataAccessor().get(
        requestPath.extendPath(new String[] {"o3prv"}));

    if ((previousIdValue != null) && (!previousIdValue.equals(""))) {
      return "&" + "o3prv" + "=" + previousIdValue;
    }
    return "";
  }

  /**
   * Returns the request parameters as a query string
   * @param tabID tab
   * @param context rendering context
   * @return the query string, starting with '&' when not empty
   * @throws ClientException
   * @throws DataAccessException
   * @throws PlugInException
   */
  private String getQueryString(String tabID, RendererContext context)
  throws ClientException, DataAccessException, PlugInException {
    // Starts with '&', and each appended pair ends with '&'. The final deleteCharAt removes one
    // trailing character: with no pairs that leaves "", and with pairs it leaves "&a=1&b=2".
    StringBuffer queryString = new StringBuffer();
    queryString.append("&");
    // get the parameters associated with the tab
    List<String> paramNames =
      context.getDataAccessor().getList(ClientPaths.TAB_LAYOUT_PATH.extendPath(
          new String[] {"/parameters[" + tabID + "][]"}));
    // get the list of parameters on the URL
    List<String> existingParams =
    context.getDataAccessor().getList(ClientPaths.PARAM_PATH.extendPath(new String[] {"/[]"}));
    // Add to the query string the parameter's name and value
    for (String paramName : paramNames) {
      String paramValue = context.getDataAccessor().get(
          ClientPaths.PARAM_PATH.extendPath(new String[] {paramName}));
      // escape these variables
      queryString.append(RequestUtils.escapeURL(paramName));
      queryString.append("=");
      queryString.append(RequestUtils.escapeURL(paramValue));
      queryString.append("&");
    }

    // Add all the other parameters of the request that are not part of
    // the tab, skipping the framework parameters
    for (String paramName : existingParams) {
      // Request parameters with the framework prefixes o3, dojo., __o3 and suhtp are dropped.
      // Parameters already added from the tab's list are skipped so that no name appears twice.
      if (!paramName.startsWith("o3") && !paramName.startsWith("dojo.") &&
          !paramName.startsWith("__o3") && !paramName.startsWith("suhtp") &&
          !paramNames.contains(paramName)) {
        String paramValue = context.getDataAccessor().get(
            ClientPaths.PARAM_PATH.extendPath(new String[] {paramName}));
        // escape these variables
        queryString.append(RequestUtils.escapeURL(paramName));
        queryString.append("=");
        queryString.append(RequestUtils.escapeURL(paramValue));
        queryString.append("&");
      }
    }
    queryString.deleteCharAt(queryString.length() - 1);
    return queryString.toString();
  }
}
