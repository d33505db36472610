package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.application.view.ApplicationConfig;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.resources.XMLParserCache;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 *
 * This Renderer implements the application header container. It reads the
 * application configuration and adds the appropriate content to the page,
 * based on the application header attributes specified in it.
 *
 *
 */
public class ApplicationHeaderRenderer extends
  AbstractApplicationComponentRenderer implements AppDefinitionXMLTags {

  /** Property specifying the ID for application header container DC div. */
  protected static final String APP_HEADER_CONTAINER_DC_DIV_ID =
    "app-header-container-dc-div-id";

  /** Property specifying the ID for application header container DC div.
   *  Will be used if property {@linkplain #APP_HEADER_CONTAINER_DC_DIV_ID}
   *  is not specified.
   */
  protected static final String APP_HEADER_CONTAINER_DC_DIV_ID_DEFAULT =
    "app-header-container-dc";

  /** DIV Element String constant */
  private static final String ELEM_DIV = "div";

  /** Static header String constant */
  private static final String STATIC = "static";

  /** Dynamic header String constant */
  private static final String DYNAMIC = "dynamic";

  /** {@inheritDoc} */
  public void render(
    final Component component,
    final DocumentFragment parentElem,
    final RendererContext rCtx,
    final RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {
    // Both values stay null when the configuration has no application node, and the later check
    // then skips rendering entirely.
    String headerType = null;
    String headerSource = null;
    // Retrieve Application header information from the configuration.
    final ApplicationConfig config = (ApplicationConfig) component.getUserObject();
    final Element application = config.getApplicationNode();
    if (application != null) {
      headerType = application.getAttribute("header-type");
      headerSource = application.getAttribute("header-source");
    }

    // A header is rendered only when both header-type and header-source are present and non-empty;
    // otherwise nothing is appended to the parent fragment.
    if (application != null && !isNullOrEmpty(headerType)
        && !isNullOrEmpty(headerSource)) {
      final Element headerContainerDiv;
      try {
        // Any failure while building the container, including a missing resource lookup, is
        // reported as a ClientException carrying only the exception class name.
        headerContainerDiv = createHeaderContainerDiv(parentElem, rCtx);
      } catch (final Exception ex) {
        // CHECKSTYLE:OFF
        throw new ClientException(
          -121810,
          ex.getClass().getName());
        // CHECKSTYLE:ON
      }

      // Extract label from the resource bundle
      final String propertyFile = config.getApplicationID() + ".properties";
      // The type is localized before it is compared, so the resource entry for the type must
      // resolve to "static" or "dynamic" for a header to render.
      final String locHeaderType = getLocalizedText(rCtx, headerType, propertyFile);
      final String locHeaderSource = getLocalizedText(rCtx, headerSource,
        propertyFile);
      // Render application dynamic or static header element
      renderHeader(component, parentElem, headerContainerDiv, rCtx, contract, config,
        locHeaderType, locHeaderSource);
      // Add the header container to the fragment.
      parentElem.appendChild(headerContainerDiv);

    }
  }

  /**
   * Render the application header content.
   *
   * @param component
   * component to be rendered
   * @param parentElem
   * parent element to contain rendered element
   * @param headerContainerDiv
   * header element
   * @param rCtx
   * renderer context
   * @param contract
   * renderer contract
   * @param config
   * application configuration
   * @param headerType
   * application header type (dynamic or static)
   * @param headerSource
   * location of header element
   * @throws ClientException
   * if the rendered header is of type static and cannot be read or parsed
   * @throws DataAccessException
   * if there is a failure while rendering sub components
   * @throws PlugInException if a processing error occurs
   */
  private void renderHeader(
    final Component component,
    final DocumentFragment parentElem,
    final Element headerContainerDiv,
    final RendererContext rCtx,
    final RendererContract contract,
    final ApplicationConfig config,
    final String headerType,
    final String headerSource)
      throws ClientException, DataAccessException, PlugInException {
    // Any type other than "static" or "dynamic" (case-insensitive) leaves the container empty, but
    // the empty container is still appended by the caller.
    if (headerType.equalsIgnoreCase(STATIC)) {
      Node staticHTML = parentElem.getOwnerDocument();
      try {

        // The resource is read from the application resource path as "/<source>/binary"; for
        // example a source of "hdr.xml" is fetched as "/hdr.xml/binary".
        final byte[] buf;
        try (InputStream inputStream = (InputStream) rCtx.getDataAccessor()
          .getRaw(ClientPaths.APP_RESOURCE_PATH.extendPath(
            new String[] {"/" + headerSource + "/binary" }))) {
          // The whole stream is read and then closed; the bytes are decoded with the platform
          // default charset.
          buf = inputStream.readAllBytes();
        }
        final String contents = new String(buf);

        final DocumentBuilder docBuilder = XMLParserCache.getDocumentBuilder();
        // The content must be well-formed XML with a single root; only the root element is kept,
        // and a parse failure becomes a ClientException.
        staticHTML = docBuilder
          .parse(new InputSource(new StringReader(contents)))
          .getDocumentElement();
      } catch (final Exception ex) {
        // CHECKSTYLE:OFF
        throw new ClientException(
          -121810,
          ex.getClass().getName());
        // CHECKSTYLE:ON
      }

      // The parsed node belongs to a separate document, so it must be adopted into the page's
      // document before it can be appended.
      final Node adoptedNode = parentElem.getOwnerDocument()
        .adoptNode(staticHTML);
      headerContainerDiv.appendChild(adoptedNode);

    } else if (headerType.equalsIgnoreCase(DYNAMIC)) {
      // Render the composite component specified.
      rendererApplicationComponent(headerSource, config, headerContainerDiv, rCtx,
        contract);
    }
  }

  /**
   * Creates HTML root div element for the application header content.
   *
   * @param parentElem
   * fragment whose owner document creates the div
   * @param rCtx
   * renderer context
   * @return the created div element
   *
   * @throws Exception
   * if the div cannot be created or configured
   */
  private Element createHeaderContainerDiv(final DocumentFragment parentElem,
    final RendererContext rCtx) throws Exception {
    final Element headerContainerDiv = parentElem.getOwnerDocument()
      .createElement(ELEM_DIV);

    // The id comes from the renderer property when set, otherwise "app-header-container-dc".
    final String configurableProperty = this
      .getProperty(APP_HEADER_CONTAINER_DC_DIV_ID);
    setConfigurableAttribute(headerContainerDiv, "id",
      configurableProperty, APP_HEADER_CONTAINER_DC_DIV_ID_DEFAULT);

    headerContainerDiv.setAttribute("role",
      "banner");

    // The accessible label is the "landmark.header" entry from the CDEJ resources.
    headerContainerDiv.setAttribute("aria-label", rCtx
      .getDataAccessor().get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(
        new String[] {"landmark.header" })));

    return headerContainerDiv;

  }

}
