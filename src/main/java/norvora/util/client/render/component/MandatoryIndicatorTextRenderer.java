package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.view.RendererContext;
import norvora.util.common.plugin.PlugInException;

/**
 * Renderer for rendering the mandatory field indicator text. The text rendered
 * is expected to be a bundle resource key. Extends the LiteralRenderer, but
 * converts the property given.
 *
 *
 */
public class MandatoryIndicatorTextRenderer extends LiteralRenderer {

  @Override
  protected String getProcessedValue(RendererContext context)
    throws ClientException {
    // The "value" property is treated as a key and looked up in the resources instead of being
    // shown as written.
    return RendererUtils
      .getCdejResourcesProperty(context, getProperty(VALUE_PROP));
  }

  /*
   * @see norvora.util.client.view.AbstractComponentRenderer #acceptConfiguration()
   */
  @Override
  public boolean acceptConfiguration() throws PlugInException {
    // A missing or empty "value" property rejects the configuration, since there would be no key
    // to look up.
    String value = getProperty(VALUE_PROP);
    if (value == null || value.length() == 0) {
      throw new PlugInException(-121526,
        new String[] {this.getClass().getName(), VALUE_PROP});
    }

    return super.acceptConfiguration();
  }

}
