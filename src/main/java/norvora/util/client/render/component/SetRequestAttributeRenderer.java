package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;

import org.w3c.dom.DocumentFragment;

/**
 * Renderer plug-in for updating a property in the request scope.
 */

public class SetRequestAttributeRenderer extends AbstractComponentRenderer {

  private static final String PROP_REQ_ATTR = "request-attribute-name";

  @Override
  public void render(Component component, DocumentFragment parentElement,
      RendererContext rendererContext, RendererContract rendererContract)
          throws ClientException, DataAccessException, PlugInException {

    // get path to request scope attribute
    Path reqAttrPath = ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath(
        new String[] {"request", getProperty(
            PROP_REQ_ATTR)});

    // Set enabled/disabled state of attribute from component parameter,
    // stored as a boolean value.

    rendererContext.getDataAccessor().setRaw(
        reqAttrPath, "true".equals(component.getParameters().get("ENABLED")));
  }

  @Override
  public boolean acceptConfiguration() throws PlugInException {

    // make sure we have suitable path configured
    if (!StringUtils.isSet(getProperty(PROP_REQ_ATTR))) {
      // A missing or empty attribute name stops configuration, because render would build a path
      // with no attribute.
      throw new ClientPlugInException(
          -121526,
          new String[] {this.getClass().getName(), PROP_REQ_ATTR});
    }

    // let the super class check the configuration
    return super.acceptConfiguration();
  }
}
