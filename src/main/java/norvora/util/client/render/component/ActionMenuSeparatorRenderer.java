/*
 * Emits one div, marked with the dojo type "dijit/MenuSeparator", into the fragment for each call.
 * It ignores the component's data, the context and the contract.
 */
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
import org.w3c.dom.Element;

public class ActionMenuSeparatorRenderer extends AbstractComponentRenderer {

  public ActionMenuSeparatorRenderer() {
  }

  @Override
  public void render(final Component component, final DocumentFragment fragment,
      final RendererContext context, final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    Element separatorDiv = fragment.getOwnerDocument().createElement("div");

    separatorDiv.setAttribute("data-dojo-type", "dijit/MenuSeparator");

    // Adds a comment node inside the div, so the separator element carries a child node instead of
    // being empty.
    HTMLUtils.appendComment(separatorDiv, "seperator");

    fragment.appendChild(separatorDiv);
  }

}
