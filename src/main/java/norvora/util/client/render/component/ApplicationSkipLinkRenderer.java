/*
 * Emits a div holding one anchor, shaped by the renderer's "type" property. "source" makes a
 * focusable link to #skip-dest with text from the landmark.skip.link resource. "destination" makes
 * the target anchor skip-dest with text from landmark.main. Any other value leaves an empty anchor
 * with no attributes.
 */
package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * A renderer for skip links.
 *
 */
public class ApplicationSkipLinkRenderer extends AbstractApplicationComponentRenderer
  implements AppDefinitionXMLTags {

  private static final String ELEM_DIV = "div";
  private static final String ELEM_ANCHOR = "a";

  /**
   * {@inheritDoc}
   */
  @Override
  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {

    Element skipLinkDiv = fragment.getOwnerDocument().createElement(ELEM_DIV);
    Element skipLink = fragment.getOwnerDocument().createElement(ELEM_ANCHOR);

    // The source href "#skip-dest" matches the id and name set in the destination branch, so the
    // link only works when both types are rendered on the same page.
    if ("source".equals(getProperty("type"))) {

      skipLink.setAttribute("id", "skipLink");
      skipLink.setAttribute("tabIndex", "0");
      skipLink.setAttribute("href", "#skip-dest");
      skipLink.setAttribute("class", "bx--skip-to-content");
      skipLink.setTextContent(context.getDataAccessor().get(
          ClientPaths.CDEJ_RESOURCES_PATH.extendPath(new String[] { "landmark.skip.link" })));

    } else if ("destination".equals(getProperty("type"))) {
      skipLink.setAttribute("class", "access hidden");
      skipLink.setAttribute("id", "skip-dest");
      skipLink.setAttribute("name", "skip-dest");
      // A tabIndex of -1 lets the anchor receive focus when the link is followed while keeping it
      // out of the keyboard tab order.
      skipLink.setAttribute("tabIndex", "-1");
      skipLink.setTextContent(context.getDataAccessor().get(
        ClientPaths.CDEJ_RESOURCES_PATH.extendPath(new String[] { "landmark.main" })));
    }

    skipLinkDiv.appendChild(skipLink);
    fragment.appendChild(skipLinkDiv);

  }

}
