package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders the anchor element that expands/collapses a row of the Expandable
 * List Cluster.
 */
public class ExpandableListCellRenderer extends AbstractComponentRenderer {

  /**
   * Constant for the &quot;expandable-cell-class&quot; property within
   * the model
   */
  protected static final String PROP_CELL_CLASS = "expandable-cell-class";

  /**
   * Constant defining the CDEJ resource key of the toggle button's tooltip.
   */
  protected static final String CDEJ_RES_CLUSTER_TOGGLE_TOOLTIP =
    "norvora.cluster.toggle.arrow";

  /**
   * Constant defining the CDEJ resource key containing the path to the
   * toggle button's image.
   */
  protected static final String CDEJ_RES_EXPANDABLE_LIST_TOGGLE_ICON_IMAGE =
    "expandablelist.toggle.default.image";

  /**
   * Constant defining the CDEJ resource key containing the alternative text
   * for the toggle button's image.
   */
  protected static final String CDEJ_RES_EXPANDABLE_LIST_TOGGLE_ICON_IMAGE_ALT =
    "expandablelist.toggle.default.image.alt";

  /**
   * Constant containing the default toggle button's tooltip.
   */
  protected static final String DEFAULT_CLUSTER_TOGGLE_TOOLTIP = "Toggle";

  /**
   * Constant containing the default path to the toggle button's image.
   */
  protected static final String DEFAULT_EXPANDABLE_LIST_TOGGLE_ICON_IMAGE =
    "themes/norvora/images/chevron--right20-enabled.svg";

  /**
   * Constant containing the default alternative text for the toggle button's
   * image
   */
  protected static final String DEFAULT_EXPANDABLE_LIST_TOGGLE_ICON_IMAGE_ALT =
    "Toggle";

  /*
   * (non-Javadoc)
   *
   * @see norvora.util.client.render.Renderer#render(norvora.util.client.model.
   * Component, org.w3c.dom.DocumentFragment,
   * norvora.util.client.view.RendererContext,
   * norvora.util.client.view.RendererContract)
   */
  public void render(
    Component component,
    DocumentFragment fragment,
    RendererContext context,
    RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // An unset or empty cell class falls back to "list-details-row-toggle".
    String expandableCellClass = getProperty(PROP_CELL_CLASS);

    Element anchor =
      fragment.getOwnerDocument().createElement("a");

    // tabIndex 0 makes the anchor, which has no href, keyboard-focusable. onKeyPress then toggles
    // the row only when the key is Enter.
    anchor.setAttribute("tabIndex", "0");

    // Set the right class for the Anchor.
    if (StringUtils.isSet(expandableCellClass)) {

      anchor.setAttribute("class", expandableCellClass);

    } else {

      anchor.setAttribute("class", "list-details-row-toggle");
    }

    anchor.setAttribute("onclick",
      "norvora.util.ExpandableLists.toggleListDetailsRow(event);");
    anchor
      .setAttribute(
        "onKeyPress",
        "if(norvora.util.enterKeyPress(event)){norvora.util.ExpandableLists"
          + ".toggleListDetailsRow(event);}");
    anchor
      .setAttribute("title", getToggleButtonTooltip(context));

    Element image =
      fragment.getOwnerDocument().createElement("img");
    image
      .setAttribute(
        "alt",
        getToggleButtonAltText(context));
    // The image path always starts with "../", whether it comes from the resource or from the
    // default.
    setSrcOnImgElement(image, getToggleButtonImage(context));
    anchor.appendChild(image);

    fragment.appendChild(anchor);
  }

  /**
   * Gets the cluster toggle button's tooltip.
   *
   * @param context the {@link RendererContext context} to use when
   * retrieving the value.
   * @return the cluster toggle button's tooltip
   */
  private String getToggleButtonTooltip(RendererContext context)
    throws DataAccessException {

    String toggleButtonTooltip;

    try {

      // A missing resource shows up as DataAccessException, and the default tooltip is used in its
      // place. A null returned without an exception is passed through unchanged.
      toggleButtonTooltip =
        context.getDataAccessor().get(
          ClientPaths.CDEJ_RESOURCES_PATH.extendPath(new String[] {
            CDEJ_RES_CLUSTER_TOGGLE_TOOLTIP }));

    } catch (DataAccessException e) {
      toggleButtonTooltip = DEFAULT_CLUSTER_TOGGLE_TOOLTIP;
    }

    return toggleButtonTooltip;
  }

  /**
   * Gets the cluster toggle button's image's path.
   *
   * @param context the {@link RendererContext context} to use when
   * retrieving the value.
   * @return the cluster toggle button's image's path
   */
  private String getToggleButtonImage(RendererContext context)
    throws DataAccessException {

    String image;

    try {

      // Whether the resource path or the default is used, it is prefixed with "../". For example,
      // the default resolves to "../themes/norvora/images/chevron--right20-enabled.svg".
      image =
        "../" + context.getDataAccessor().get(
          ClientPaths.CDEJ_RESOURCES_PATH.extendPath(new String[] {
            CDEJ_RES_EXPANDABLE_LIST_TOGGLE_ICON_IMAGE }));

    } catch (DataAccessException e) {
      image = "../" + DEFAULT_EXPANDABLE_LIST_TOGGLE_ICON_IMAGE;
    }

    return image;
  }

  /**
   * Gets the cluster toggle button's image's alternative text.
   *
   * @param context the {@link RendererContext context} to use when
   * retrieving the value.
   * @return the cluster toggle button's image's alternative text
   */
  private String getToggleButtonAltText(RendererContext context)
    throws DataAccessException {

    String altText;

    try {

      // Falls back to "Toggle" only when the lookup throws DataAccessException.
      altText =
        context.getDataAccessor().get(
          ClientPaths.CDEJ_RESOURCES_PATH.extendPath(new String[] {
            CDEJ_RES_EXPANDABLE_LIST_TOGGLE_ICON_IMAGE_ALT }));

    } catch (DataAccessException e) {
      altText = DEFAULT_EXPANDABLE_LIST_TOGGLE_ICON_IMAGE_ALT;
    }

    return altText;
  }

}
