package norvora.util.client.render.component;

import norvora.omega3.request.RequestUtils;
import norvora.omega3.taglib.ScreenContext;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentParameters;
import norvora.util.client.model.Link;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.CodeItem;
import norvora.util.common.util.StringUtils;

import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders one hidden detail row under a list row. The row holds a div that client script turns
 * into an iframe loading the row page on expand; the row's CSS class carries an id derived from
 * its parameter values.
 */
public class ExpandableListRowRenderer extends AbstractComponentRenderer {

  /**
   * Localised value for the inline expanded row panel frame title text
   */
  public static final String INLINE_ROW_FRAME_TITLE =
    "inline.row.panel.frame.title";

  protected static final String PARAM_EXTRA_WRAPPER_DIV =
    "extra-wrapper-div-class";

  /**
   * Path for retrieving the secure URL user name info from the session scope
   */
  protected static final Path SECURE_URL_USERNAME_INFO =
    ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath("session",
      "secureURLsUsernameInfo");

  /** the prefix used for internal referencable pages */
  private static final String INTERNAL_PAGE_IND_PREFIX = "norvora:";

  private static final String PAGE_ID_PARAM = "PAGE_ID";

  private static final String URI_SOURCE_PATH_PARAM = "uri-source-path";

  private static final String PAGE_PARAMETER_PREFIX = "__o3inpageparam.";

  private static final String ROW_PARITY = "list-row-parity";

  private static final Path SCREEN_CTX_PATH =
    ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath("page",
      "screenContext");

  public ExpandableListRowRenderer() {

  }

  @Override
  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {

    Document document = fragment.getOwnerDocument();

    Element tableRow = document.createElement("tr");
    StringBuilder classValue = new StringBuilder("list-details-row collapsed");
    boolean isDynamic =
      "true".equals(component.getParameters().get("DYNAMIC"));

    String id =
      component.getParameters().getWithDefault(PARAM_EXTRA_WRAPPER_DIV);

    String minExpandedHeight =
      component.getParameters().get("MINIMUM_EXPANDED_HEIGHT");

    setRowId(classValue, component, context);

    tableRow.setAttribute("class", classValue.toString());

    Element tableData = document.createElement("td");

    String colspan =
      component.getParameters().get("col-span");

    if (colspan != null) {

      tableData.setAttribute("colspan", colspan);

    } else {

      // col-span is mandatory; without it the cell could not span the list's columns.
      throw new ClientPlugInException(
        -135035,
        new String[] {
          "col-span"
        });

    }

    tableRow.appendChild(tableData);

    // A fresh random UUID per render keeps iframe ids unique even when several rows share the same
    // row id.
    String uuid = UUID.randomUUID().toString();

    // identifiers for the row frame
    String iframeID = "iframe-" + uuid;

    Element uimController = document.createElement("div");

    uimController.setAttribute("uid", uuid);
    uimController.setAttribute("iframeId", iframeID);
    uimController.setAttribute("iframeClassList", iframeID
        + " expanded_row_iframe");

    // set the URL of the page loaded into the row frame
    setPageURL(component.getLink(), uimController, component, context);

    // The frame is loaded on expand rather than when the row is created, so collapsed rows do not
    // fetch their pages.
    uimController.setAttribute("loadFrameOnCreate", "false");

    uimController.setAttribute("title",
      context.getDataAccessor().get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(INLINE_ROW_FRAME_TITLE)));

    // Registers the load callback under the iframe id, which must match the iframeId attribute set
    // above.
    context.includeScripts("text/javascript", new String[] {
      "norvora.util.onLoad.addSubscriber('" + iframeID + "', "
        + "norvora.util.ExpandableLists.listRowFrameLoaded);"
    });

    tableData.appendChild(uimController);

    fragment.appendChild(tableRow);

    // Defaults to 30 when MINIMUM_EXPANDED_HEIGHT is unset or empty. The value is written unquoted
    // into script, so it must be a numeric literal.
    if (!StringUtils.isSet(minExpandedHeight)) {
      minExpandedHeight = "30";
    }

    // These calls are keyed by the extra-wrapper-div-class value, and run only for dynamic lists.
    if (isDynamic) {
      context.includeScripts(null, new String[] {
        "norvora.util.ExpandableLists.setMinimumExpandedHeight('" + id + "', "
          + minExpandedHeight + ");"
          + "norvora.util.ExpandableLists.loadStateData('" + id + "');"
      });
    }
  }

  private void setRowId(StringBuilder classValue, Component component,
    RendererContext context) throws DataAccessException {

    StringBuilder rowIdRaw = new StringBuilder();

    Link link = component.getLink();

    if (link != null) {
      // Iterate over link parameters
      for (String name : link.getParameterNames()) {

        // Skip o3 parameters
        if (!name.startsWith("__o3")
          && !name.startsWith("o3")) {

          Object rawObj =
            context.getDataAccessor().getRaw(link.getParameter(name));

          String value;

          if (rawObj instanceof CodeItem) {
            value = ((CodeItem) rawObj).getCode();
          } else {
            value = context.getDataAccessor().getGeneric(
              link.getParameter(name));
          }

          // Only values are hashed, not parameter names, so the id depends on parameter order and
          // values alone.
          rowIdRaw.append(RequestUtils.escapeURL(value));
        }
      }
    } else {
      // Navigating to a raw page
      for (Map.Entry<String, String> paramEntry : component.getParameters().entrySet()) {
        String paramEntryKey = paramEntry.getKey();
        String paramEntrySourcePath = paramEntry.getValue();

        // Only in-page parameters are used, with their prefix stripped
        if ((paramEntryKey.startsWith(PAGE_PARAMETER_PREFIX))) {

          String urlParamName =
            paramEntryKey.substring(PAGE_PARAMETER_PREFIX.length(),
              paramEntryKey.length());

          // Skip o3 parameters
          if (!urlParamName.startsWith("__o3")
            && !urlParamName.startsWith("o3")) {
            // Get the value of the identified data source
            Object rawObj =
              context.getDataAccessor().getRaw(
                (Object[]) new String[] {
                  paramEntrySourcePath
                });

            // A null CodeItem code or data value is passed to escapeURL as is; the empty string
            // initialiser is always overwritten.
            String parameterValue = "";
            if (rawObj instanceof CodeItem) {
              parameterValue = ((CodeItem) rawObj).getCode();
            } else {
              parameterValue =
                context.getDataAccessor().get(
                  (Object[]) new String[] {
                    paramEntrySourcePath
                  });
            }

            rowIdRaw.append(RequestUtils.escapeURL(parameterValue));
          }
        }
      }
    }

    // The class becomes "row-id-" plus the unsigned CRC32 of the concatenated escaped values, a
    // decimal from 0 to 4294967295, e.g. "row-id-3632233996". Values are joined with no separator,
    // so "1","23" and "12","3" produce the same id.
    StringBuilder rowId = new StringBuilder("row-id-");

    CRC32 crc = new CRC32();
    // getBytes() uses the platform default charset, so the same values could hash differently on
    // servers with different defaults. The id changes whenever any non-o3 parameter value changes.
    crc.update(rowIdRaw.toString().getBytes());

    rowId.append(crc.getValue());

    classValue.append(" ").append(rowId);

  }

  private void setPageURL(Link link, Element uimController,
    Component component, RendererContext context) throws DataAccessException,
    PlugInException {

    ComponentParameters componentParameters = component.getParameters();

    // At least one of PAGE_ID and uri-source-path is required; PAGE_ID wins when both are present.
    if (componentParameters.get(PAGE_ID_PARAM) == null
      && componentParameters.get(URI_SOURCE_PATH_PARAM) == null) {
      throw new ClientPlugInException(
        -135035,
        new String[] {
          PAGE_ID_PARAM + " or " + URI_SOURCE_PATH_PARAM
        });
    }
    // Parameters are appended in this order: page URL, then link or in-page parameters, then the
    // screen context, then the hash token for the secure URL user name.
    StringBuffer uri = new StringBuffer(getPageURL(componentParameters, context));

    if (link != null) {
      // A link takes precedence, and in-page component parameters are then ignored, matching the
      // choice made in setRowId.
      appendURIForLinkParams(link, uri, context);
    } else {
      appendURIForComponentParams(component, uri, context);
    }

    appendScreenContextParameter(uri, component, context);

    String uriString =
      RequestUtils.replaceOrAddURLHashToken(uri.toString(),
        (String) context.getDataAccessor().getRaw(SECURE_URL_USERNAME_INFO));

    uimController.setAttribute("url", uriString);
  }

  /**
   * Appends the Screen Context to the in page param uri before it is used for
   * the iframe so the row page has knowledge about the screen context.
   *
   * @param uri the URI
   * @param component Component model
   * @param context RendererContext
   *
   * @throws DataAccessException
   */
  private void appendScreenContextParameter(StringBuffer uri, Component component,
    RendererContext context)
    throws DataAccessException {

    // The row page always gets bits 4096 and 8192, and bit 1048576 is copied from the current
    // page's context when it is set.
    ScreenContext screenContext = new ScreenContext();
    screenContext.clear();
    screenContext.addContextBits(4096);
    screenContext.addContextBits(8192);

    ScreenContext currentScreenContext = (ScreenContext) context.getDataAccessor().getRaw(SCREEN_CTX_PATH);
    if (currentScreenContext != null
      && currentScreenContext.hasContextBits(1048576)) {
      screenContext.addContextBits(1048576);
    }

    // Throws NullPointerException if list-row-parity is absent. Any value other than "even" leaves
    // bit 16384 clear.
    if (component.getParameters().get(ROW_PARITY).equals("even")) {
      screenContext.addContextBits(
        16384);
    }

    // The separator is chosen by checking for an existing query string, because earlier steps may
    // or may not have added one.
    if (uri.indexOf("?") == -1) {
      uri.append('?');
    } else {
      uri.append('&');
    }
    uri.append(screenContext.toRequestString());

  }

  /**
   * Appends the parameters to page URI as defined on the component
   * itself
   *
   * @param component Component model
   * @param uri URI for the page
   * @param context RendererContext
   *
   * @throws DataAccessException
   */
  private StringBuffer appendURIForComponentParams(Component component,
    StringBuffer uri, RendererContext context) throws DataAccessException {

    boolean first = true;

    // Navigating to a raw page
    for (Map.Entry<String, String> paramEntry : component.getParameters().entrySet()) {
      String paramEntryKey = paramEntry.getKey();
      String paramEntrySourcePath = paramEntry.getValue();

      // Only in-page parameters are used, with their prefix stripped
      if ((paramEntryKey.startsWith(PAGE_PARAMETER_PREFIX))) {

        // Adds "?" only for the first parameter and only if the URL has no query string yet; every
        // later parameter gets "&".
        if (first && uri.indexOf("?") == -1) {
          uri.append('?');
        }else{
          uri.append('&');
        }
        first = false;

        String urlParamName =
          paramEntryKey.substring(PAGE_PARAMETER_PREFIX.length(),
            paramEntryKey.length());

        // Get the value of the identified data source
        Object rawObj =
          context.getDataAccessor().getRaw(
            (Object[]) new String[] {
              paramEntrySourcePath
            });

        String parameterValue = "";
        if (rawObj instanceof CodeItem) {
          parameterValue = ((CodeItem) rawObj).getCode();
        } else {
          parameterValue =
            context.getDataAccessor().get(
              (Object[]) new String[] {
                paramEntrySourcePath
              });
        }

        uri.append(RequestUtils.escapeURL(urlParamName)).append('=').append(
          RequestUtils.escapeURL(parameterValue));
      }
    }
    return uri;
  }

  /**
   * Appends the parameters to page URI as defined on the link
   *
   * @param link Link model for this component
   * @param uri URI for the page
   * @param context RendererContext
   *
   * @throws DataAccessException
   */
  private StringBuffer appendURIForLinkParams(Link link, StringBuffer uri,
    RendererContext context) throws DataAccessException {

    boolean first = true;

    // Iterate over link parameters
    for (String name : link.getParameterNames()) {
      if (first && uri.indexOf("?") == -1) {
        uri.append('?');
      }else{
        uri.append('&');
      }
      first = false;

      Object rawObj =
        context.getDataAccessor().getRaw(link.getParameter(name));

      String value;

      if (rawObj instanceof CodeItem) {
        value = ((CodeItem) rawObj).getCode();
      } else {
        value = context.getDataAccessor().getGeneric(link.getParameter(name));
      }
      uri.append(RequestUtils.escapeURL(name)).append('=').append(
        RequestUtils.escapeURL(value));
    }
    return uri;
  }

  /**
   * Retrieves page url based on component parameters
   *
   * @param componentParameters The compomnent parameters
   * @param rendererContext The renderer context
   *
   * @return The Page URL
   *
   * @throws DataAccessException
   */
  private String getPageURL(ComponentParameters componentParameters,
    RendererContext rendererContext) throws DataAccessException {
    String pageID;

    // the page ID parameter takes precedence over the URI source path
    if (componentParameters.get(PAGE_ID_PARAM) != null) {
      // A PAGE_ID of "Foo" gives "FooPage.do".
      pageID = componentParameters.get(PAGE_ID_PARAM) + "Page.do";
    } else {
      // get pageID
      pageID =
        rendererContext.getDataAccessor().get(
          (Object[]) new String[] {
            componentParameters.get(URI_SOURCE_PATH_PARAM)
          });

      // Strip the internal page prefix
      if (pageID.startsWith(INTERNAL_PAGE_IND_PREFIX)) {
        pageID = pageID.substring(INTERNAL_PAGE_IND_PREFIX.length());
      }
    }
    return pageID;
  }
}
