package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.Container;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.render.RendererPlugInUtils;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a container component where each constituent component is within a
 * span.
 */

public class ContainerElementRenderer extends AbstractComponentRenderer {

  /**
   * Parameter specifying the separator should be excluded. Value should be
   * "true" or "false".
   */
  private static final String PARAM_SEPARATOR = "exclude-separator";

  /**
   * Parameter specifying the filler span between elements should be excluded.
   * Value should be "true" or "false".
   */
  private static final String PARAM_FILLER = "exclude-filler";

  /**
   * Renders a container component by recursively rendering each low-level
   * component onto the target. This method delegates the rendering task
   * to the root renderer.
   */
  @Override
  public void render(final Component component, final DocumentFragment fragment,
    final RendererContext context, final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    final Container container = (Container) component;

    Element wrapperSpan;
    Element fillerSpan;
    Element separatorSpan;

    String wrapperSpanClass;
    String separatorSpanClass;

    // process the container parameters
    final String alignment =
      component.getParameters().getWithDefault("ALIGNMENT");
    // Parameter lookups use defaults through getWithDefault, so these values may come from
    // configuration rather than from the component.
    final String separator = component.getParameters()
      .getWithDefault("SEPARATOR");
    String width = component.getParameters()
      .getWithDefault("WIDTH");

    // counter used to determine whether the separator should be rendered
    int i = 0;
    boolean firstChild = true;
    fillerSpan = null;
    separatorSpan = null;
    wrapperSpanClass = getProperty("wrapper-span-class");
    separatorSpanClass = getProperty("separator-span-class");

    // If no width is configured, the wrapper falls back to the full width value "100".
    if (width == null) {
      width = "100";
    }

    // apply defaults
    if (StringUtils.isNullOrEmpty(wrapperSpanClass)) {
      wrapperSpanClass = "container";
    }

    if (StringUtils.isNullOrEmpty(separatorSpanClass)) {
      separatorSpanClass = "separator";
    }

    // append parameters based on the specified wrapper span class
    wrapperSpanClass =
      RendererPlugInUtils.appendParameters(wrapperSpanClass, component,
        "STYLE");

    // append the alignment to the wrapper span class
    if (alignment != null) {
      // Alignment is lower-cased and added as a second class, for example "container LEFT" becomes
      // "container left".
      wrapperSpanClass = StringUtils.join(" ", new String[] {wrapperSpanClass,
        alignment.toLowerCase()});
    }

    // create the wrapper span
    wrapperSpan = fragment.getOwnerDocument().createElement("span");
    wrapperSpan.setAttribute("class", wrapperSpanClass);
    HTMLUtils.setAttributeIfValue(wrapperSpan, "style",
      RendererPlugInUtils.getWidthStyle(width));

    // append the wrapper span to the DOM fragment
    fragment.appendChild(wrapperSpan);

    // now render each child component onto the target
    for (final Component subComponent : container.getComponents()) {

      // increment counter
      i++;

      // process the separator (if specified)
      if (!firstChild) {

        // A separator is built before every child except the first, so three children produce two
        // separators.
        separatorSpan = fragment.getOwnerDocument().createElement("span");
        separatorSpan.setAttribute("class", separatorSpanClass);

        if (StringUtils.isSet(separator)) {
          // The separator parameter is a data path; its resolved text becomes the separator
          // content, not the parameter string itself.
          separatorSpan.setTextContent(context.getDataAccessor()
            .get(new DefaultPath(separator)));
        } else {
          HTMLUtils.appendNbsp(separatorSpan);
        }

        final boolean excludeSeparator = "true".equals(component.getParameters()
          .getWithDefault(ContainerElementRenderer.PARAM_SEPARATOR));

        if (!excludeSeparator) {

          // Appending to the wrapper span moves the node out of the fragment, so only the wrapper
          // keeps the separator.
          fragment.appendChild(separatorSpan);
          wrapperSpan.appendChild(separatorSpan);

        } else {

          // else, only display one separator, before the second item

          if (i == 2) {

            fragment.appendChild(separatorSpan);
            wrapperSpan.appendChild(separatorSpan);

          }
        }

      } else {

        // no longer the first child
        firstChild = false;
      }

      // append the component onto the document fragment
      final DocumentFragment content =
        fragment.getOwnerDocument().createDocumentFragment();

      // Each child renders into its own fragment and subcontract, so one child's contract entries
      // do not reach its siblings.
      context.render(subComponent, content, contract.createSubcontract());
      wrapperSpan.appendChild(content);

      final boolean excludeFiller = "true".equals(component.getParameters()
        .getWithDefault(ContainerElementRenderer.PARAM_FILLER));

      if (!excludeFiller) {

        fillerSpan = fragment.getOwnerDocument().createElement("span");
        fillerSpan.setAttribute("class", "filler");
        // The comment node keeps the filler span from being empty.
        HTMLUtils.appendComment(fillerSpan, "f");
        wrapperSpan.appendChild(fillerSpan);

      }
    }
  }

  /**
   * Verify data is an instanceof Container with at least one child.
   */
  @Override
  public boolean acceptData(final Object data) throws PlugInException {

    final boolean acceptable = super.acceptData(data);

    if (acceptable && (!Container.class.isAssignableFrom(data.getClass())
      || (((Container) data).getComponents().size() == 0))) {
      throw new ClientPlugInException(
        -121802,
        this.getClass().getName());
    }

    return acceptable;
  }

}
