package norvora.util.client.render.component;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentParameters;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Renders the panel scope content.
 */
public class ContentHeadingRenderer extends AbstractComponentRenderer {

  /**
   * Parameter name specifies the CSS class applied to the title heading
   * HTML element.
   */
  protected static final String PARAM_EXTRA_WRAPPER_DIV = "extra-wrapper-div-class";

  /**
   * Property on a title section that returns a tooltip for the toggle arrow
   * used on the title
   */
  protected static final String CDEJ_RES_CLUSTER_TOGGLE_TOOLTIP =
    "norvora.cluster.toggle.arrow";

  /**
   * Property on a title section that returns the text for the hidden span used
   * in the cluster toggle button
   */
  protected static final String CDEJ_RES_CLUSTER_TOGGLE_SPAN_TEXT =
    "norvora.cluster.toggle.span.text";

  /**
   * Default tooltip for the cluster toggle button, used if a tooltip
   * cannot be picked up from the CDEJ resources.
   */
  protected static final String DEFAULT_CLUSTER_TOGGLE_TOOLTIP = "Toggle";

  /**
   * Default text for the hidden span used in the cluster toggle button, used
   * if a text cannot be picked up from the CDEJ resources.
   */
  protected static final String DEFAULT_CLUSTER_TOGGLE_TEXT = "Toggle Button";

  /**
   * Renderer property specifying the cluster HTML element's description
   * paragraph CSS class name.
   */
  private static final String PROP_DESC_CLASS = "description-class";

  /**
   * Renderer property specifying if the contextual wrapper div should be
   * included. This property should either be "true" or "false".
   */
  private static final String PROP_USE_DIV = "use-wrapper-div";

  /**
   * Renderer property specifying the contextual wrapper CSS class name.
   */
  private static final String PROP_WRAPPER_DIV_CLASS = "wrapper-div-class";

  /**
   * Component Name for the cluster heading.
   */
  private static final String CLUSTER_HEADING_COMPONENT_NAME =
    "cluster-heading";

  /**
   * Parameter used to specify if a cluster is nested.
   */
  private static final String PARAM_NESTED_CLUSTER = "nested-cluster";

  /**
   * Renders the component contents.
   */
  @Override
  public void render(final Component component, final DocumentFragment fragment,
    final RendererContext context, final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // The component name picks between the accordion-style cluster heading and the classic h3
    // heading.
    if (CLUSTER_HEADING_COMPONENT_NAME.equals(component.getName())) {
      renderClusterHeader(component, fragment, context, contract);
      return;
    } else {
      renderHeader(component, fragment, context, contract);
      return;
    }
  }

  private void renderClusterHeader(final Component component,
    final DocumentFragment fragment, final RendererContext context,
    final RendererContract contract) throws DataAccessException {

    final String title = getTitle(component, context.getDataAccessor());

    // Nothing is rendered when the title is null or empty, including the id attributes.
    if (title != null && !"".equals(title)) {
      final ComponentParameters params = component.getParameters();
      final String behavior = params.getWithDefault("BEHAVIOR");
      final boolean nested =
        "true".equals(params.getWithDefault(PARAM_NESTED_CLUSTER));

      final Element accordionHeading;
      // BEHAVIOR "NONE" gives a plain div with no button, so it gets no aria-controls link to the
      // content.
      if ("NONE".equals(behavior)) {
        accordionHeading = createAccordionHeadingDisabled(fragment, title, nested);
      } else {
        accordionHeading = createAccordionHeading(fragment, title, nested);
        // aria-controls and the id set below pair the heading with the content element that has
        // the configured id.
        accordionHeading.setAttribute("aria-controls", params.getWithDefault("content-id"));
      }
      accordionHeading.setAttribute("id", params.getWithDefault("heading-id"));
      fragment.appendChild(accordionHeading);
    }
  }

  private Element createAccordionHeading(final DocumentFragment fragment, final String title,
    final boolean nested) {
    final Element button = fragment.getOwnerDocument().createElement("button");
    // The button always starts expanded; this renderer writes no collapsed state.
    button.setAttribute("aria-expanded", "true");
    button.setAttribute("class", "bx--accordion__heading");
    button.setAttribute("type", "button");
    final Element icon = createAccordionArrow(fragment);
    button.appendChild(icon);

    final Element heading = createAccordionTitle(fragment, title, nested);
    button.appendChild(heading);
    return button;
  }

  private Element createAccordionHeadingDisabled(final DocumentFragment fragment, final String title,
    final boolean nested) {
    final Element container = fragment.getOwnerDocument().createElement("div");
    container.setAttribute("class", "bx--accordion__heading");
    final Element heading = createAccordionTitle(fragment, title, nested);
    container.appendChild(heading);
    return container;
  }

  private Element createAccordionArrow(final DocumentFragment fragment) {
    // createElement, not createElementNS, is used, so the svg and path carry the xmlns attribute
    // as plain text for HTML serialization.
    final Element svg = fragment.getOwnerDocument().createElement("svg");
    svg.setAttribute("xmlns", "http://www.w3.org/2000/svg");
    svg.setAttribute("aria-hidden", "true");
    svg.setAttribute("class", "bx--accordion__arrow");
    svg.setAttribute("focusable", "false");
    svg.setAttribute("height", "16");
    svg.setAttribute("preserveAspectRatio", "xMidYMid meet");
    svg.setAttribute("style", "will-change: transform;");
    svg.setAttribute("viewBox", "0 0 16 16");
    svg.setAttribute("width", "16");
    
    final Element path = fragment.getOwnerDocument().createElement("path");
    path.setAttribute("d", "M11 8l-5 5-.7-.7L9.6 8 5.3 3.7 6 3z");
    svg.appendChild(path);
    return svg;
  }

  private Element createAccordionTitle(final DocumentFragment fragment, final String title,
    final boolean nested) {
    final String headingLevel;
    if (nested) {
      // Nested clusters use one heading level lower so the outline stays in order below the
      // enclosing cluster.
      headingLevel = "h4";
    } else {
      headingLevel = "h3";
    }
    
    final Element heading = fragment.getOwnerDocument().createElement(headingLevel);
    heading.setAttribute("class", "bx--accordion__title");
    heading.setTextContent(title);
    return heading;
  }
  
  /**
   * Renders the component contents.
   */
  private void renderHeader(final Component component, final DocumentFragment fragment,
      final RendererContext context, final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    final String titleClass =
        component.getParameters().getWithDefault(PARAM_EXTRA_WRAPPER_DIV);
    final String descClass = getProperty(PROP_DESC_CLASS);
    final String useDiv = getProperty(PROP_USE_DIV);
    final String wrapperDivClass = getProperty(PROP_WRAPPER_DIV_CLASS);
    final String title = getTitle(component, context.getDataAccessor());
    final String desc = getDescription(component, context.getDataAccessor());

    final String toggleTitle = getToggleText(context,
      CDEJ_RES_CLUSTER_TOGGLE_TOOLTIP, DEFAULT_CLUSTER_TOGGLE_TOOLTIP);

    final String hiddenToggleText = getToggleText(context,
      CDEJ_RES_CLUSTER_TOGGLE_SPAN_TEXT, DEFAULT_CLUSTER_TOGGLE_TEXT);

    final boolean hasTitle = (title != null) && (title.length() > 0);
    final boolean hasDesc = (desc != null) && (desc.length() > 0);
    Node parent;

    // The wrapper div is added only when there is a title or description, so an empty cluster
    // leaves no empty div.
    if ("true".equals(useDiv) && (hasTitle || hasDesc)) {
      final Element div = fragment.getOwnerDocument().createElement("div");

      if ((wrapperDivClass != null) && (wrapperDivClass.length() > 0)) {
        div.setAttribute("class", wrapperDivClass);
      }

      fragment.appendChild(div);
      parent = div;

    } else {
      parent = fragment;
    }

    if (hasTitle) {

      final Element h3 = fragment.getOwnerDocument().createElement("h3");

      HTMLUtils.setAttributeIfValue(h3, "class", titleClass);
      h3.setAttribute("title", title);

      final Element collapseTitleSpan =
          fragment.getOwnerDocument().createElement("span");
      collapseTitleSpan.setAttribute("class",
          "collapse-title");

      // With bidirectional text, BidiUtils adds the title through a span node instead of a plain
      // text node.
      if (BidiUtils.isBidi())
        BidiUtils.appendSpanNode(collapseTitleSpan, title);
      else
        HTMLUtils.appendTextNode(collapseTitleSpan, title);

      h3.appendChild(collapseTitleSpan);

      final Element toggleButton =
          fragment.getOwnerDocument().createElement("button");
      toggleButton.setAttribute("class", "grouptoggleArrow");
      toggleButton.setAttribute("onclick", "toggleCluster(this,arguments[0]);");
      // The aria-label text is fixed and does not use the resource text fetched above.
      toggleButton.setAttribute("aria-label", title + " Toggle Button");
      toggleButton.setAttribute("title", toggleTitle);
      toggleButton.setAttribute("type", "button");
      toggleButton.setAttribute("tabIndex", "0");
      toggleButton.setAttribute("onKeyPress", "if(norvora.util.enterKeyPress(event)){toggleCluster(this,arguments[0]);}");
      HTMLUtils.appendNbsp(toggleButton);

      // Add the appropriate toggle button icons depending on whether the
      // cluster
      // is collapsed or not. Default to expanded if unable to retrieve heading
      // classes.
      final String headingClasses =
          h3.getAttribute("class");

      if ((headingClasses != null) && (headingClasses.contains("collapsed"))) {
        createToggleButtonImages(toggleButton, false);
      } else {
        createToggleButtonImages(toggleButton, true);
      }

      final Element hiddenToggleSpan =
          fragment.getOwnerDocument().createElement("span");
      hiddenToggleSpan.setAttribute("class", "hidden");

      if (BidiUtils.isBidi())
        BidiUtils.appendSpanNode(hiddenToggleSpan, hiddenToggleText);
      else
        HTMLUtils.appendTextNode(hiddenToggleSpan, hiddenToggleText);

      toggleButton.appendChild(hiddenToggleSpan);
      // The toggle button sits next to the h3, not inside it, as a sibling under the same parent.
      parent.appendChild(h3);
      parent.appendChild(toggleButton);

    }

    if (hasDesc) {
      final Element p = fragment.getOwnerDocument().createElement("p");

      HTMLUtils.setAttributeIfValue(p, "class", descClass);
      if (BidiUtils.isBidi())
        BidiUtils.appendSpanNode(p, desc);
      else
        HTMLUtils.appendTextNode(p, desc);

      parent.appendChild(p);
    }
  }

  /**
   * Render both normal and hover cluster toggle button images together.
   *
   * @param detailsTitleArrowButton
   * The parent (details title arrow button) node.
   */
  private void createToggleButtonImages(Element detailsTitleArrowButton,
      boolean isExpanded) {

    // The pairs repeat, so the default and hover icons are the same: indexes 0 and 1 are the
    // expanded icon, 2 and 3 the collapsed icon.
    final String[] images = new String[] {
        RendererUtils
            .getActualPathToResource("../themes/norvora/images/chevron--down20-enabled.svg"),
        RendererUtils
            .getActualPathToResource("../themes/norvora/images/chevron--down20-enabled.svg"),
        RendererUtils
            .getActualPathToResource("../themes/norvora/images/chevron--left20-enabled.svg"),
        RendererUtils
            .getActualPathToResource("../themes/norvora/images/chevron--left20-enabled.svg") };

    createToggleImageElement(detailsTitleArrowButton, isExpanded,
        "defaultIcon", images[0], images[2]);
    createToggleImageElement(detailsTitleArrowButton, isExpanded, "hoverIcon",
        images[1], images[3]);
  }

  /**
   * Create the element for toggle button images.
   *
   * @param parent
   * Parent (details title arrow button) node.
   * @param className
   * Class name for the mouse over image.
   * @param expandedImage
   * The url of image of the expanded icon.
   * @param collapsedImage
   * The url of image of the collapsed icon.
   */
  private void createToggleImageElement(Element parent, boolean isExpanded,
    String className, String expandedImage, String collapsedImage) {
    Element imageElement =
      parent.getOwnerDocument().createElement("img");
    imageElement.setAttribute("alt", "");
    imageElement.setAttribute("class", className);
    if (isExpanded) {
      imageElement.setAttribute("src", expandedImage);
    } else {
      imageElement.setAttribute("src", collapsedImage);
    }
    parent.appendChild(imageElement);
  }

  /**
   * Looks up a toggle text in the CDEJ resources, falling back to the given
   * default text if it cannot be read.
   *
   * @param context
   * The renderer context.
   * @param cdejResourcesProp
   * The resource property to look up.
   * @param defaultText
   * The text used if the property cannot be read.
   * @return The toggle text.
   * @throws DataAccessException
   */
  private String getToggleText(RendererContext context,
    String cdejResourcesProp, String defaultText)
    throws DataAccessException {
    String toggleText;
    try {

      // A missing resource property gives the default text instead of an error.
      toggleText =
        context.getDataAccessor().get(ClientPaths.CDEJ_RESOURCES_PATH
          .extendPath(new String[] {cdejResourcesProp}));

    } catch (DataAccessException e) {

      toggleText = defaultText;
    }
    return toggleText;
  }
}
