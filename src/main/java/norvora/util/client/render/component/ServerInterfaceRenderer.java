package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentParameters;
import norvora.util.client.model.Connector;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.duim.generator.SIParamNames;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

/**
 * Implements a generic wrapper for server interface components.
 */
public class ServerInterfaceRenderer extends AbstractComponentRenderer
    implements SIParamNames {

  public void render(Component component, DocumentFragment parentElement,
      RendererContext rendererContext, RendererContract rendererContract)
          throws ClientException, DataAccessException, PlugInException {

    // cache the package prefix
    String packagePrefix = rendererContext.getDataAccessor().get(
        ClientPaths.CONFIG_RESOURCES_PATH.extendPath(new String[] {
            "norvora.omega3.ApplicationConfiguration",
            "projectPackage"}));

    // create lookup and shortcut methods for parameters
    ComponentParameters componentParams = component.getParameters();

    // These three values and the project package form the declare path; acceptData checks they are
    // non-blank before render runs.
    String instanceName = componentParams.get("norvora-util-duim::si-name");
    String serverInterfaceClass = componentParams.get("norvora-util-duim::si-class");
    String operation = componentParams.get("norvora-util-duim::si-operation");

    // Create the pseudo server interface
    rendererContext.getDataAccessor().execute(
        ClientPaths.BOPI_DECLARE_PATH.extendPath(new String[] {instanceName,
            packagePrefix, serverInterfaceClass, operation}));

    // copy any input parameters to server interface input structure
    for (Connector connector : component.getConnectors()) {
      // Connectors are copied after the declare and before the call, so the inputs land in the new
      // interface's input structure before it executes.
      rendererContext.getDataAccessor().set(connector.getTargetPath(),
          rendererContext.getDataAccessor().get(connector.getSourcePath()));
    }

    // call the pseudo server interface
    rendererContext.getDataAccessor().execute(
        ClientPaths.BOPI_CALL_PATH.extendPath(new String[] {instanceName}));
  }

  @Override
  public boolean acceptData(Object data) throws PlugInException {
    boolean acceptable = super.acceptData(data);
    Component component = acceptable ? (Component) data : null;
    // Checks run only when the superclass accepts, which it does for a Component only. Bad
    // parameters throw instead of returning false.
    if (acceptable && (!(Component.class.isAssignableFrom(data.getClass()))
        // check input parameters
        || !checkSIParameters(component))) {

      throw new ClientPlugInException(-121810,
          new String[] {this.getClass().getName()});
    }
    return acceptable;
  }

  private boolean checkSIParameters(Component component) {

    boolean validParameters = true;

    ComponentParameters params = component.getParameters();

    // name of component must be server-interface
    validParameters = (component.getName() == null
        || !"server-interface".equals(component.getName())) ? false : true;

    // ensure we are in context of display phase
    validParameters = validParameters
        && (params.get("norvora-util-duim::si-phase") == null ? false
            : "DISPLAY".equals(params.get("norvora-util-duim::si-phase")));

    // ensure we have suitable class name for server interface
    validParameters = validParameters
        && (params.get("norvora-util-duim::si-class") == null ? false
            : params.get("norvora-util-duim::si-class").trim().length() > 0);

    // ensure we have suitable operation for server interface
    validParameters = validParameters
        && (params.get("norvora-util-duim::si-operation") == null ? false
            : params.get("norvora-util-duim::si-operation").trim().length() > 0);

    // ensure we have suitable name for server interface
    validParameters = validParameters
        && (params.get("norvora-util-duim::si-name") == null ? false
            : params.get("norvora-util-duim::si-name").trim().length() > 0);

    // success
    return validParameters;
  }
}
