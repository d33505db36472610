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

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * This class renders CDEJ components of type "scrollpane", which display the
 * content in a scrollable <code>DIV</code>
 */

public class ScrollPaneRenderer extends AbstractComponentRenderer {

  /** Property: CSS class to apply to the "scrollable" div. */
  protected static final String DIV_CLASS_WRAPPER = "wrapper-div-class";

  /** This property is passed to the renderer as part of the configuration file
   * and it defines the name of the attribute used to determine the height of the
   * scrollable area. It can be "height" or "max-height" depending whether we
   * want to set the height of the scrollable area or the max height accordingly
   */
  protected static final String PROP_HEIGHT_ATTR = "height-attribute-name";

  /**
   * Default CSS class of the scrollable div, also used as its ID prefix.
   */
  protected static final String SCROLLABLE = "scrollable";

 
  public void render(Component component, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    final Document ownerDoc = fragment.getOwnerDocument();
    final Element div = ownerDoc.createElement("div");
    final String wrapperDivClass = getProperty(DIV_CLASS_WRAPPER);

    ComponentParameters compParams = component.getParameters();

    // Only the first child component is rendered
    Component scrollPaneChild = ((Container) component)
        .getComponents().get(0);
    final DocumentFragment listBodyFrag = ownerDoc.createDocumentFragment();
    int scrollableHeight = 0;

    String scrollableHeightParam = null;
    if (compParams != null && !compParams.isEmpty()) {
      scrollableHeightParam = compParams
          .get("SCROLL_HEIGHT");
    }
    if (scrollableHeightParam != null) {
      try {
        // A non-numeric SCROLL_HEIGHT falls back to 0, which renders without scrolling, as does
        // zero or a negative value.
        scrollableHeight = Integer.parseInt(scrollableHeightParam);
      } catch (NumberFormatException nfe) {
        scrollableHeight = 0;
      }
    }
    // Make list scrollable only if scrollableHeight is defined
    if (scrollableHeight > 0) {
      // If a custom wrapper class has been provided, then set div class
      // to it otherwise set the default
      if (wrapperDivClass != null && wrapperDivClass.length() > 0) {
        div.setAttribute("class", wrapperDivClass);
      } else {
        // Default wrapper class
        div.setAttribute("class", SCROLLABLE);
      }
      // Set div id to the component ID prefixed with 'scrollable'
      div.setAttribute("id", SCROLLABLE + component.getID());
      String scrollableHeightStyle = getScrollableHeightStyle(scrollableHeight);
      div.setAttribute("style", scrollableHeightStyle);

      // Render the scrollPaneChild and append it to the scrollable DIV
      context.render(scrollPaneChild, listBodyFrag, contract.createSubcontract());

      div.appendChild(listBodyFrag);

      fragment.appendChild(div);

      // Adjust the bottom border of the scrollable list on the client.
      context.includeScripts(null,
          new String[] { createJavascriptListenerSignature(component,
              "norvora.util.alterScrollableListBottomBorder",
              scrollableHeight) });
    } else {
      // List is to be rendered normal
      context.render(scrollPaneChild, listBodyFrag, contract.createSubcontract());
      // Without scrolling, the child fragment is appended directly with no wrapper div.
      fragment.appendChild(listBodyFrag);
    }
  }

  /**
   * Generate the height style for a scrollable div. This is basically
   * "height-attribute-name: scrollableHeight" where "height-attribute-name"
   * is a property passed to the renderer in the configuration file and
   * scrollableHeight is a number that defines the height of the scrollable area
   * 
   * @param scrollableHeight
   *          the number of pixels to use in the height style
   * @return the scroll height style
   */
  private String getScrollableHeightStyle(final int scrollableHeight) {

    // For example, with the property set to max-height and a height of 300, this returns
    // "max-height: 300px;".
    return getProperty(PROP_HEIGHT_ATTR) + ": " + scrollableHeight + "px;";
  }

  
  public boolean acceptData(Object data) throws PlugInException {
    boolean acceptable = super.acceptData(data);
    if (acceptable) {
      // Rejects data that is not a Container, or a Container with no children, with an exception.
      if (!Container.class.isAssignableFrom(data.getClass())
          || ((Container) data).getComponents().size() == 0) {
        throw new ClientPlugInException(
            -121802,
            new String[] { getClass().getName() });
      }
    }

    return acceptable;
  }



  /**
   * Bean method: check if PROP_HEIGHT_ATTR is set.
   * 
   */
  public boolean acceptConfiguration() throws PlugInException {
    // The height attribute name is required, because the style string is built from it.
    if (!StringUtils.isSet(getProperty(PROP_HEIGHT_ATTR))) {
      throw new ClientPlugInException(
          -121526,
          new String[] { getClass().getName(), PROP_HEIGHT_ATTR });
    }
    return super.acceptConfiguration();
  }

  /**
   * @param component
   *          the {@link Component} to derive the ID from
   * @param functionName
   *          the name of the JS function (including the JS module) to call
   * @param scrollableHeight
   *          the height of the scrollable area in pixels
   * @return the call to the function, with the scrollable div's ID and the
   *         height as parameters
   */
  private String createJavascriptListenerSignature(final Component component,
      final String functionName, final int scrollableHeight) {

    // For example, component ID C7 and height 300 give:
    // norvora.util.alterScrollableListBottomBorder("scrollableC7",300);
    return new StringBuilder().append(functionName).append("(").append('\"')
        .append(SCROLLABLE).append(component.getID()).append('\"').append(",")
        .append(scrollableHeight).append(");").toString();
  }
}
