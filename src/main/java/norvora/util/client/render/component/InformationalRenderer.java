package norvora.util.client.render.component;

import norvora.omega3.taglib.message.Omega3Messages;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.Connector;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;

import java.util.List;

import org.w3c.dom.DocumentFragment;

/**
 * Renderer for an informational component.
 *
 * <br /><br />
 *
 * Intended for use containing connectors that map to a list in the data.
 * <br /><br />
 *
 * Uses the data to render messages
 */
public class InformationalRenderer extends AbstractComponentRenderer {

  private static final Path MSGS_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
    .extendPath(new String[] { "session", "__o3fail" });

  /**
   * Messages from every connector are merged into one Omega3Messages object kept at the
   * session-scoped "__o3fail" attribute, so later renders add to the same object. With no
   * connectors nothing is created or stored.
   */
  public void render(Component component, DocumentFragment docFrag,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {
    // Read the message keys from the list
    List<String> packedMessageList = null;
    // find out if we already have Omega3Messages
    Omega3Messages messages = (Omega3Messages) context.getDataAccessor()
      .getRaw(MSGS_PATH);
    for (Connector connector : component.getConnectors()) {
      // create Omega3Messages object if one does not exist
      if (messages == null) {
        // Stored before any message is added, so the attribute and the local variable refer to the
        // same object.
        messages = new Omega3Messages();
        context.getDataAccessor().setRaw(MSGS_PATH, messages);
      }
      // Each connector's source path must resolve to a list of packed message strings.
      packedMessageList = context.getDataAccessor().getList(
        connector.getSourcePath());
      String[] packedMessages = packedMessageList.toArray(new String[0]);
      Omega3Messages.addMessages(packedMessages, null, getLocale(),
        1, messages);
    }
  }

  @Override
  public boolean acceptData(Object data) throws PlugInException {
    // Returns false only when the superclass rejects the data. Accepted data that is not a
    // component named "informational" throws instead.
    boolean acceptable = super.acceptData(data);
    Component component = acceptable ? (Component) data : null;
    if (acceptable
        && (!Component.class.isAssignableFrom(data.getClass()) || !"informational"
          .equals(component.getName()))) {
      throw new ClientPlugInException(
        -121810,
        new String[] { this.getClass().getName() });
    }
    return acceptable;
  }
}
