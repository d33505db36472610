/*
 * Appends the component's description directly into the fragment as text, with no wrapping element
 * of its own.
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

public class PageDescriptionRenderer extends AbstractComponentRenderer {

  @Override
  public void render(final Component component, final DocumentFragment df,
      final RendererContext rc, final RendererContract rct)
    throws ClientException, DataAccessException, PlugInException {
    // With bidi on, BidiUtils.appendSpanNode adds the description; otherwise it goes in as a plain
    // text node.
    if (BidiUtils.isBidi()) {
      BidiUtils.appendSpanNode(df, getDescription(component, rc.getDataAccessor()));
    } else {
      HTMLUtils.appendTextNode(df, getDescription(component, rc.getDataAccessor()));
    }
  }

}
