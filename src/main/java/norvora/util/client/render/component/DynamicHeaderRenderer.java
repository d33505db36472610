/*
 * Renders a fixed placeholder header, a full-width div 100 pixels high that wraps static bold
 * text, and appends it to the given fragment without reading the component, context or contract.
 */
package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class DynamicHeaderRenderer extends AbstractApplicationComponentRenderer
    implements AppDefinitionXMLTags {

  public void render(Component component, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {
    // Nodes come from the fragment's owner document because DOM appendChild rejects nodes created
    // by a different document.
    Element headerContents = fragment.getOwnerDocument().createElement("div");
    Element boldTag = fragment.getOwnerDocument().createElement("b");
    boldTag.setTextContent("Dynamic Header lives here");
    headerContents.setAttribute("style", "width:100%; height:100px");
    headerContents.appendChild(boldTag);
    fragment.appendChild(headerContents);
  }

}
