package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.application.ComponentModelCache;
import norvora.util.client.application.ComponentModelCacheKey;
import norvora.util.client.model.Component;
import norvora.util.client.model.Container;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.pim.parser.CMID;
import norvora.util.common.pim.parser.PIM;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

/**
 * Dynamically loaded model renderer is used to load and render a model at
 * runtime dynamically. The model is retrieved from
 * {@link norvora.util.client.application.ComponentModelCache} by the dynamic
 * page ID and locale.
 */
public class DynamicUIMRenderer extends AbstractComponentRenderer {

  /**
   * Property defining the id of the component model to render
   */
  protected static final String COMPONENT_MODEL_ID = "component-model-id";

  /**
   * {@inheritDoc}
   */
  public void render(
    Component component,
    DocumentFragment fragment,
    RendererContext context,
    RendererContract contract)
    throws DataAccessException, ClientException, PlugInException {

    // The model is looked up by the __o3dpid request parameter together with the renderer locale.
    // A missing or empty id, or a model with no container for the configured id, raises
    // ClientException -132000.
    ComponentModelCache cmc = ComponentModelCache.getInstance();

    // General dynamic page retrieval using an ID from the URL parameters
    String pageID =
      context.getDataAccessor().get(ClientPaths.PARAM_PATH.extendPath("__o3dpid"));

    // dynamic page stuff
    if (pageID != null && pageID.length() != 0) {
      PIM pim =
        cmc.getModel(new ComponentModelCacheKey(pageID, getLocale()));

      // The component-model-id property was already validated in acceptConfiguration, so valueOf
      // failing here would mean the property changed after configuration.
      CMID modelID = CMID.valueOf(getProperty(COMPONENT_MODEL_ID));

      Container rootModelContainer =
        (Container) pim.getComponentModel(modelID);

      if (rootModelContainer == null) {

        throw new ClientException(-132000, this
          .getClass().getName(), new Exception(
          "ERROR: Cannot find container for model with ID " + modelID));
      }

      // iterate through the sections and add them
      for (Component c : rootModelContainer) {
        // Each child gets its own subcontract, and all children render into the same fragment in
        // iteration order.
        context.render(c, fragment, contract.createSubcontract());
      }

    } else {
      throw new ClientException(-132000, this
        .getClass().getName(), new Exception("ERROR: No dynamic page ID!"));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean acceptConfiguration()
    throws PlugInException {

    // try to parse the model id
    try {

      // Rejects the configuration early if the model id property cannot be parsed. The parse error
      // is wrapped with the same code, -132000, that render uses.
      CMID.valueOf(getProperty(COMPONENT_MODEL_ID));

    } catch (Exception e) {

      throw new ClientPlugInException(
        -132000,
        e,
        this.getClass().getName());

    }

    return super.acceptConfiguration();

  }

}
