/*
 * Chooses markup by component name. A "cluster" becomes div.bx--cluster > section.bx--accordion >
 * div.bx--accordion__item, holding the rendered children of the cluster's first child container.
 * Every other component becomes a wrapper div whose class and width come from properties and
 * parameters. Children are rendered through context.render into fresh document fragments with a
 * subcontract each. acceptData rejects data that is not a Container with at least one component.
 */
package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentParameters;
import norvora.util.client.model.Container;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.render.RendererPlugInUtils;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * A renderer for wrapper components that applies a number of level of
 * horizontal border layout div nesting.
 *
 */
public class BorderLayoutRenderer extends AbstractComponentRenderer {

  /** Config name for extra wrapper div class. */
  protected static final String PARAM_EXTRA_WRAPPER_DIV = "extra-wrapper-div-class";

  /** Config name for default wrapper div class. */
  private static final String DIV_CLASS_WRAPPER = "wrapper-div-class";

  /**
   * Config name for determine if divs are to be used internal to root node.
   */
  private static final String USE_INTERNAL_DIVS = "use-internal-divs";

  /** Cluster component name */
  private static final String CLUSTER_COMPONENT_NAME = "cluster";

  /**
   * {@inheritDoc}
   */
  @Override
  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {
      if (CLUSTER_COMPONENT_NAME.equals(component.getName())) {
        renderClusterWrapper(component, fragment, context, contract);
      } else {
        renderWrapper(component, fragment, context, contract);
      }
  }

  private void renderClusterWrapper(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {
      // Each parameter may come back null, and a null value leaves its attribute or class unset.
      ComponentParameters params = component.getParameters();
      String behavior = params.getWithDefault("BEHAVIOR");
      String style = params.getWithDefault("STYLE");
      String summary = params.getWithDefault("SUMMARY");
      String width = params.getWithDefault("WIDTH");

      Element cluster = createCluster(fragment);

      if(style != null) {
        // The style is joined onto the existing class, e.g. STYLE "wide" gives "bx--cluster wide".
        cluster.setAttribute("class", StringUtils.join(
          " ", new String[] {cluster.getAttribute("class"), style}));
      }

      if(summary != null) {
        cluster.setAttribute("aria-label", summary);
      }

      // WIDTH is treated as a percentage: "50" gives "width: 50%;" plus the
      // bx--cluster--full-width class.
      if(width != null) {
        cluster.setAttribute("style", "width: " + width + "%;");
        cluster.setAttribute("class", StringUtils.join(
          " ", new String[] {cluster.getAttribute("class"), "bx--cluster--full-width"}));
      }

      fragment.appendChild(cluster);

      Element accordion = createAccordion(fragment);

      // NONE marks the accordion disabled and omits data-accordion, and later data-accordion-item,
      // so the item cannot be toggled.
      if("NONE".equals(behavior)) {
        accordion.setAttribute("class", StringUtils.join(
          " ", new String[] {accordion.getAttribute("class"), "bx--accordion--disabled"}));
      } else {
        accordion.setAttribute("data-accordion", "");
      }

      cluster.appendChild(accordion);

      Element accordionItem = createAccordionItem(fragment);

      // Expanded and non-toggleable clusters start open.
      if(behavior == null ||
        "EXPANDED".equals(behavior) ||
        "NONE".equals(behavior)
      ) {
        accordionItem.setAttribute("class",
                  StringUtils.join(" ", new String[] {accordionItem.getAttribute("class"), "bx--accordion__item--active"}));
      }

      if(!"NONE".equals(behavior)) {
        accordionItem.setAttribute("data-accordion-item", "");
      }

      accordion.appendChild(accordionItem);

      // get the children of the cluster's first child container
      for (Component subComponent : ((Container)((Container)component)
                                              .getComponents()
                                              .get(0))
                                              .getComponents()
      ) {
          // Each child gets its own fragment; appending the fragment moves its nodes into the
          // accordion item.
          DocumentFragment accordionContent = fragment.getOwnerDocument()
                                                      .createDocumentFragment();

          context.render(subComponent, accordionContent,
            contract.createSubcontract());

          accordionItem.appendChild(accordionContent);
      }

  }

  private Element createCluster(DocumentFragment fragment) {
    Element cluster = fragment.getOwnerDocument().createElement("div");
    cluster.setAttribute("class", "bx--cluster");

    return cluster;
  }

  private Element createAccordion(DocumentFragment fragment) {
    Element accordion = fragment.getOwnerDocument().createElement("section");
    accordion.setAttribute("class",
      StringUtils.join(" ", new String[] {"bx--accordion", "bx--accordion--section"}));

    return accordion;
  }

  private Element createAccordionItem(DocumentFragment fragment) {
    Element accordionItem = fragment.getOwnerDocument().createElement("div");
    accordionItem.setAttribute("class", "bx--accordion__item");

    return accordionItem;
  }

  private void renderWrapper(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {

    // Only the exact string "true" enables inner divs.
    boolean useInternalDivs = "true".equals(getProperty(USE_INTERNAL_DIVS)); //$NON-NLS-1$

    ComponentParameters params = component.getParameters();

    // Component width
    String width = params.getWithDefault("WIDTH"); //$NON-NLS-1$

    // page CSS class
    String divClass = RendererPlugInUtils.appendParameters(
      getProperty(DIV_CLASS_WRAPPER), component, "STYLE", PARAM_EXTRA_WRAPPER_DIV); //$NON-NLS-1$

    Element root = fragment.getOwnerDocument().createElement("div");

    if (StringUtils.isSet(divClass)) {
      root.setAttribute("class", divClass); //$NON-NLS-1$
    }

    // The style attribute is written only when getWidthStyle returns a set value, so an absent
    // WIDTH adds no style.
    String widthStyle = RendererPlugInUtils.getWidthStyle(width);

    if (StringUtils.isSet(widthStyle)) {
      root.setAttribute("style", widthStyle); //$NON-NLS-1$
    }

    // get the children of the wrapper
    for (Component subComponent : (Container) component) {

      Element node;

      // With inner divs, each child gets its own div, e.g. three children give three inner divs;
      // otherwise every child's content goes straight into root.
      if (useInternalDivs) {

        node = fragment.getOwnerDocument().createElement("div");
        root.appendChild(node);

      } else {

        node = root;
      }

      DocumentFragment content = fragment.getOwnerDocument().createDocumentFragment();

      context.render(subComponent, content, contract.createSubcontract());

      node.appendChild(content);
    }

    fragment.appendChild(root);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean acceptData(Object data) throws PlugInException {
    // The Container and non-empty checks run only when the superclass accepts the data. Failing
    // either check throws ClientPlugInException with its error code and this renderer's class
    // name, instead of returning false.
    boolean acceptable = super.acceptData(data);
    if (acceptable) {
      if (!Container.class.isAssignableFrom(data.getClass())
        || ((Container) data).getComponents().size() == 0) {
        throw new ClientPlugInException(
          -121802,
          new String[] { getClass().getName() });
      }
    }
    return acceptable;
  }

}
