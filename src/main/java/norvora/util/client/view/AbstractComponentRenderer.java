package norvora.util.client.view;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.plugin.AbstractPlugIn;
import norvora.util.common.plugin.PlugInException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Base of the renderers that turn a component into HTML DOM.
 */
public abstract class AbstractComponentRenderer extends AbstractPlugIn {

  /**
   * The component parameters that become event attributes, with their attribute names.
   */
  private static final String[][] SCRIPT_PARAMETERS = {
    {"ONCLICK_ACTION", "onclick"}, {"ONCHANGE_ACTION", "onchange"},
    {"ONBLUR_ACTION", "onblur"}, {"ONFOCUS_ACTION", "onfocus"},
    {"ONDBLCLICK_ACTION", "ondblclick"}, {"ONKEYPRESS_ACTION", "onkeypress"},
    {"ONMOUSEOVER_ACTION", "onmouseover"}};

  /**
   * Renders a component and appends the result to a fragment.
   *
   * @param component the component.
   * @param fragment the fragment.
   * @param context the renderer context.
   * @param contract the contract from the parent renderer.
   * @throws ClientException when rendering fails.
   * @throws DataAccessException when data cannot be read.
   * @throws PlugInException when the component is refused.
   */
  public abstract void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException;

  /**
   * Checks the data a renderer is given before it renders it.
   *
   * @param data the data.
   * @return whether the data is a component.
   * @throws PlugInException when a subclass refuses the data.
   */
  public boolean acceptData(Object data) throws PlugInException {
    // Null fails the instanceof test, so null data is refused without an exception.
    return data instanceof Component;
  }

  /**
   * @param component a component.
   * @param accessor the data accessor.
   * @return the component's title, resolved when it is a path.
   * @throws DataAccessException when the title's path cannot be read.
   */
  public String getTitle(Component component, DataAccessor accessor)
    throws DataAccessException {
    return resolve(component.getTitle(), accessor);
  }

  /**
   * @param component a component.
   * @param accessor the data accessor.
   * @return the component's description, resolved when it is a path.
   * @throws DataAccessException when the description's path cannot be read.
   */
  public String getDescription(Component component, DataAccessor accessor)
    throws DataAccessException {
    return resolve(component.getDescription(), accessor);
  }

  /**
   * Resolves a raw model text: null stays null, a text starting with "/" is a path whose value
   * is read, anything else is the text itself.
   *
   * @param raw the raw text.
   * @param accessor the data accessor.
   * @return the resolved text.
   * @throws DataAccessException when the path cannot be read.
   */
  static String resolve(String raw, DataAccessor accessor) throws DataAccessException {
    // Only a leading "/" marks a path, so "a/b" and "" are returned as literal text.
    if (raw != null && raw.startsWith("/")) {
      return accessor.get(new DefaultPath(raw));
    }
    return raw;
  }

  /**
   * Renders a component with a local plug-in of this renderer.
   *
   * @param renderer the local plug-in.
   * @param localName its local name.
   * @param component the component.
   * @param fragment the fragment.
   * @param context the renderer context.
   * @param contract the contract.
   * @throws ClientException when rendering fails.
   * @throws DataAccessException when data cannot be read.
   * @throws PlugInException when the component is refused.
   */
  protected void renderLocal(AbstractComponentRenderer renderer, String localName,
    Component component, DocumentFragment fragment, RendererContext context,
    RendererContract contract) throws ClientException, DataAccessException, PlugInException {
    // A refused component is skipped: nothing is appended to the fragment and no error is raised.
    if (renderer.acceptData(component)) {
      renderer.render(component, fragment, context, contract);
    }
  }

  /**
   * Sets the event attributes that the component's script parameters name, where they are set.
   *
   * @param element the element.
   * @param component the component.
   */
  protected void setScriptAttributes(Element element, Component component) {
    // Each pair is a component parameter name and its HTML attribute name. Only these seven
    // parameters are ever copied, in this order.
    for (final String[] parameter : SCRIPT_PARAMETERS) {
      final String script = component.getParameters().get(parameter[0]);
      // A null or empty parameter leaves the attribute untouched; it does not remove a value set
      // earlier.
      if (script != null && script.length() > 0) {
        element.setAttribute(parameter[1], script);
      }
    }
  }

  /**
   * Sets the source of an image.
   *
   * @param img the image element.
   * @param path the path of the image resource.
   */
  protected void setSrcOnImgElement(Element img, String path) {
    // The path is used as given, with no prefix or resolution added.
    img.setAttribute("src", path);
  }
}
