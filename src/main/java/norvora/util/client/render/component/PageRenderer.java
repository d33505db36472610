/*
 * Renders a container component by rendering each child in turn and joining the results. render
 * casts the component to Container and hands every child to the renderer context. acceptData
 * throws for data that the base class accepts but that is not a Container.
 */
package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.Container;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

public class PageRenderer extends AbstractComponentRenderer {

  public void render(Component component, DocumentFragment fragment, RendererContext context, RendererContract contract) throws ClientException, DataAccessException, PlugInException {

    for (Component subComponent : (Container) component) {
      // Each child gets its own fragment from the same owner document, so a child's output joins
      // the page only after its render call returns.
      DocumentFragment content = fragment.getOwnerDocument().createDocumentFragment();
      // Each child renders under a new subcontract created from this renderer's contract.
      context.render(subComponent, content, contract.createSubcontract());
      fragment.appendChild(content);
    }

  }

  public boolean acceptData(Object data) throws PlugInException {
    boolean acceptable = super.acceptData(data);
    // Only data the base class accepted reaches this check; rejected data returns false without
    // the exception.
    if (acceptable && !Container.class.isAssignableFrom(data.getClass())) {
      throw new ClientPlugInException(-121810, new String[] {getClass().getName()});
    }
    return acceptable;
  }

}
