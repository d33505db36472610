/*
 * Renders a cluster body as an accordion content div that holds an optional description paragraph
 * and a grid, where the grid's content comes from rendering the container's first child component.
 * render builds the wrapper and appends it to the parent before filling it, then calls
 * createDescription and createGrid in turn. createGrid casts to Container and reads index 0, so it
 * depends on acceptData having already rejected anything that is not a non-empty Container.
 * SCROLL_HEIGHT and WIDTH only add CSS classes and an inline height.
 */
package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentParameters;
import norvora.util.client.model.Container;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class SimpleClusterBodyRenderer extends AbstractComponentRenderer {

  public void render(Component component, DocumentFragment parentElement,
      RendererContext rendererContext, RendererContract rendererContract)
          throws ClientException, DataAccessException, PlugInException {

    ComponentParameters params = component.getParameters();

    String scrollHeight = params.getWithDefault("SCROLL_HEIGHT");
    String width = params.getWithDefault("WIDTH");

    Element accordionContent = createAccordionContent(parentElement);
    accordionContent.setAttribute("id", params.getWithDefault("content-id"));
    // A set scroll height appends the scrollable modifier to the existing class, giving
    // "bx--accordion__content bx--accordion__content--scrollable".
    if (scrollHeight != null) {
      accordionContent.setAttribute("class", StringUtils.join(" ", new String[] {
          accordionContent.getAttribute("class"),
          "bx--accordion__content--scrollable"}));
    }
    parentElement.appendChild(accordionContent);
    
    String desc = getDescription(component, rendererContext.getDataAccessor());
    // When no description is found, no paragraph is added and the grid becomes the wrapper's first
    // child.
    if (desc != null) {
      Element description = createDescription(parentElement, desc);
      accordionContent.appendChild(description);  
    }
    
    Element grid = createGrid(rendererContext, component, parentElement, rendererContract, width);
    // The scroll height is treated as a pixel count, so "300" yields "height: 300px;" on the grid,
    // which pairs with the scrollable class set above.
    if (scrollHeight != null) {
      grid.setAttribute("style", "height: " + scrollHeight + "px;");
    }
    accordionContent.appendChild(grid);
    
  }

  private Element createAccordionContent(DocumentFragment parentElement) {
    Element accordionContent = parentElement.getOwnerDocument().createElement("div");
    accordionContent.setAttribute("class", "bx--accordion__content");
    return accordionContent;
  }
  
  private Element createDescription(DocumentFragment parentElement, String desc) {
    Element description = parentElement.getOwnerDocument().createElement("p");
    description.setAttribute("class", "bx--cluster__description");
    description.setTextContent(desc);
    return description;
  }

  private Element createGrid(RendererContext rendererContext, Component component,
      DocumentFragment parentElement, RendererContract rendererContract, String width)
          throws DataAccessException, ClientException, PlugInException {
    Element grid = parentElement.getOwnerDocument().createElement("div");
    grid.setAttribute("class", "bx--grid bx--grid--contained");
    // Only whether WIDTH is set matters here; its value is never written into the markup.
    if (width != null) {
      grid.setAttribute("class", StringUtils.join(" ", new String[] {
          grid.getAttribute("class"),
          "bx--grid--full-width"}));
    }
    
    DocumentFragment gridContent = parentElement.getOwnerDocument().createDocumentFragment();
    // Only the first child is rendered, into a separate fragment under a fresh subcontract, and
    // the fragment's nodes are then moved into the grid; any further children are ignored.
    rendererContext.render(((Container) component).getComponents().get(0),
        gridContent, rendererContract.createSubcontract());
    grid.appendChild(gridContent);
    return grid;
  }
  
  @Override
  public boolean acceptData(Object data) throws PlugInException {
    boolean acceptable = super.acceptData(data);

    // Data the superclass rejects returns false without these checks, but an accepted
    // non-Container or empty Container throws instead of returning false.
    if (acceptable && (!(Container.class.isAssignableFrom(data.getClass()))
        || !(((Container) data).getComponents().size() > 0))) {

      throw new ClientPlugInException(-121802,
          new String[] {this.getClass().getName()});
    }

    return acceptable;
  }
  
}
