/*
 * Renders a component as an optional wrapper div. The div holds an h2 title, an unescaped
 * description paragraph and the output of a locally configured body renderer, in that order.
 * Properties decide whether the wrapper and the description appear. acceptConfiguration checks the
 * name of the local render-body plug-in, which render later casts to AbstractComponentRenderer.
 */
package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugIn;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProtoContentHeadingRenderer extends AbstractComponentRenderer {

  private static final String RENDER_BODY = "render-body";

  public void render(Component component, DocumentFragment fragment, RendererContext context,
      RendererContract contract) throws ClientException, DataAccessException, PlugInException {

    Node root;

    // The wrapper is skipped only when omit-wrapper-div is exactly "true". In that case root is
    // the fragment itself.
    if (!"true".equals(getProperty("omit-wrapper-div"))) {
      Element div = fragment.getOwnerDocument().createElement("div");
      String divClass = getProperty("wrapper-div-class");
      // An unset or empty wrapper-div-class leaves the div without a class attribute.
      if (divClass != null && divClass.length() > 0) {
        div.setAttribute("class", divClass);
      }
      fragment.appendChild(div);
      root = div;
    } else {
      root = fragment;
    }

    // A null title adds no heading, but an empty title still adds an empty h2.
    if (component.getTitle() != null) {
      Element h2 = fragment.getOwnerDocument().createElement("h2");
      HTMLUtils.appendTextNode(h2, component.getTitle());
      root.appendChild(h2);
    }

    if (component.getDescription() != null && !"true".equals(getProperty("omit-description"))) {
      // The description is written without output escaping.
      Element p = fragment.getOwnerDocument().createElement("p");
      // These processing instructions ask an XSLT serializer to write the description text without
      // escaping. Any markup in the description therefore reaches the page as markup.
      p.appendChild(fragment.getOwnerDocument().createProcessingInstruction("javax.xml.transform.disable-output-escaping", ""));
      p.appendChild(fragment.getOwnerDocument().createTextNode(component.getDescription()));
      p.appendChild(fragment.getOwnerDocument().createProcessingInstruction("javax.xml.transform.enable-output-escaping", ""));
      root.appendChild(p);
    }

    PlugIn bodyRenderer = getLocalPlugIn(RENDER_BODY);
    // The body renders into its own fragment under a subcontract and is appended last, after the
    // title and the description.
    DocumentFragment bodyFragment = fragment.getOwnerDocument().createDocumentFragment();
    renderLocal((AbstractComponentRenderer) bodyRenderer, RENDER_BODY, component, bodyFragment, context, contract.createSubcontract());
    root.appendChild(bodyFragment);
  }

  public boolean acceptConfiguration() throws PlugInException {
    PlugIn plugIn = getLocalPlugIn(RENDER_BODY);
    // Configuration fails with a plug-in exception when the render-body plug-in has any name other
    // than component-renderer.
    if (!"component-renderer".equals(plugIn.getName())) {
      throw new ClientPlugInException(-121528, new String[] {getClass().getName(), "component-renderer", RENDER_BODY});
    }
    return super.acceptConfiguration();
  }

}
