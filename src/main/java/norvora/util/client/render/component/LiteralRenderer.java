package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;

/**
 * Renderer which adds a literal, or processes it as a resource property.
 *
 *
 */
public class LiteralRenderer extends AbstractComponentRenderer {

  protected static final String VALUE_PROP = "value";

  /**
   *
   * @see norvora.util.client.view.ComponentRenderer #render(norvora.util.client.model.Component, org.w3c.dom.DocumentFragment, norvora.util.client.view.RendererContext, norvora.util.client.view.RendererContract)
   */
  public void render(Component component, DocumentFragment content,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    // Both null and empty values add nothing to the output.
    String value = getProcessedValue(context);
    if (value != null && value.length() > 0) {
      HTMLUtils.appendTextNode(content, value);
    }
  }

  /**
   * The processed property that can be used by subclasses.
   *
   * @param context The rendering context for the renderer.
   * @return The processed property value.
   * @throws ClientException
   */
  protected String getProcessedValue(RendererContext context)
    throws ClientException {
    // Subclasses override this to transform the raw "value" property before it is rendered.
    return getProperty(VALUE_PROP);
  }

}
