/*
 * Writes a component's title into the fragment. The title comes from getTitle using the context's
 * data accessor, and it is written either as plain text or as bidi-formatted output.
 */
package norvora.util.client.render.component;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;

public class PageTitleRenderer extends AbstractComponentRenderer {

  public void render(Component component, DocumentFragment fragment, RendererContext context, RendererContract contract) throws ClientException, DataAccessException, PlugInException {

    String title = getTitle(component, context.getDataAccessor());

    // Apply bidi formatting to title component.
    if (BidiUtils.isBidi()) {
      // In bidi mode, BidiUtils writes the title inside a span instead of a bare text node.
      BidiUtils.appendSpanNode(fragment, title);
    } else {
      HTMLUtils.appendTextNode(fragment, title);
    }
  }
}
