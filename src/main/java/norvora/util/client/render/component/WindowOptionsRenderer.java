/*
 * Copies the component's WINDOW_OPTIONS parameter into a request-scoped attribute named by the
 * request-attribute-name property, and appends nothing to the fragment. acceptConfiguration throws
 * when that property is unset, and acceptData throws for data the base class accepts that is not a
 * Component or lacks a set WINDOW_OPTIONS value. When both checks pass, render has an attribute
 * name and a value to store.
 */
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
 * Stores the window options (WINDOW_OPTIONS parameter in the model) in the
 * request attribute named by the request-attribute-name property.
 */
public class WindowOptionsRenderer extends AbstractComponentRenderer {

    private static final String PARAM_WINDOW_OPTIONS = "WINDOW_OPTIONS";
    private static final String PROP_REQ_ATTR = "request-attribute-name";

    /**
     * Stores the window options (WINDOW_OPTIONS parameter in the model) in the
     * request attribute named by the request-attribute-name property.
     */
    public void render(Component component, DocumentFragment fragment,
        RendererContext context, RendererContract contract)
        throws ClientException, DataAccessException, PlugInException {

        // The path is extended by two segments, the "request" scope and then the configured
        // attribute name, so the value is stored under that request attribute.
        Path reqAttrPath =
            ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath(new String[] {
            "request", getProperty(PROP_REQ_ATTR) });
        context.getDataAccessor().set(reqAttrPath,
            component.getParameters().get(PARAM_WINDOW_OPTIONS));
    }

    @Override
    public boolean acceptConfiguration() throws PlugInException
    {
      // Checked at configuration time, so render never builds a path from an unset attribute name.
      if (!StringUtils.isSet(getProperty(PROP_REQ_ATTR)))
      {
          throw new ClientPlugInException(
              -121526,
              new String[] { getClass().getName(), PROP_REQ_ATTR });
      }
        return super.acceptConfiguration();
    }

    @Override
    public boolean acceptData(Object data) throws PlugInException
    {
        boolean acceptable = super.acceptData(data);
        // Only tested once the base class has accepted the data. Because || short-circuits, a
        // non-Component throws here before the cast is reached.
        if (acceptable
            && (!Component.class.isAssignableFrom(data.getClass()) || !StringUtils
                .isSet(((Component) data).getParameters().get(
                    PARAM_WINDOW_OPTIONS))))
        {
          throw new ClientPlugInException(
              -132000,
              new String[] { getClass().getName() });
        }

        return acceptable;
    }
}
