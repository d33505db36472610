/*
 * Builds an HTML object element with a nested embed element for a Flash movie and appends it to
 * the given fragment. render reads three player properties from the renderer configuration and the
 * component's swf-path parameter, then copies height, width and the component ID onto both
 * elements. setFlashVars asks encodeFlashData, which uses mapToFlashVarsString, for one
 * URL-encoded FlashVars string and writes it both as a param child of the object and as an
 * attribute of the embed. acceptConfiguration requires all three player properties to be
 * non-empty.
 */
package norvora.util.client.render.component;

import norvora.omega3.request.RequestUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import java.util.Map;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders out a Flash component
 * 
 */
public class FlashObjectRenderer extends AbstractComponentRenderer {

  /**
   * Name of resource set containing localized strings for Flash application
   */
  static final String COMPONENT_RS_RESOURCE_NAME = "rs-resource-name";

  /**
   * Path to the Flash component
   */
  static final String COMPONENT_SWF_PATH = "swf-path";

  // Locale to pass to Flash application
  private static final String FLASHVARS_USER_LOCALE = "o3ful";

  // Prefix for FlashVars localized string entries
  private static final String FLASHVARS_L10N_PREFIX = "o3fl.";

  // Prefix for FlashVars configuration parameter entries
  private static final String FLASHVARS_CONFIG_PREFIX = "o3fc.";

  /**
   * These three keys are read through getProperty in both render and acceptConfiguration.
   */
  private static final String PROP_FLASH_PLAYER_CODE_BASE_URI = "adobe-flash-player-codebase-uri";

  private static final String PROP_FLASH_PLAYER_PLUGINS_PAGE_URI = "adobe-flash-player-plugins-page-uri";

  private static final String PROP_FLASH_PLAYER_CLASSID = "adobe-flash-player-class-id";


  /**
   * Each setting is written to both the object, as an attribute or param child, and to the embed,
   * so the two elements describe the same movie.
   */
  public void render(Component component, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {


    String codeBaseURI = getProperty(PROP_FLASH_PLAYER_CODE_BASE_URI);
    String pluginsPageURI = getProperty(PROP_FLASH_PLAYER_PLUGINS_PAGE_URI);
    String classID = getProperty(PROP_FLASH_PLAYER_CLASSID);
    String swfPath = component.getParameters().get(
        COMPONENT_SWF_PATH);

    // Elements are created from the fragment's owner document, as DOM requires for nodes later
    // appended into that fragment.
    Element object = fragment.getOwnerDocument().createElement(
        "object");
    object.setAttribute("codebase", codeBaseURI);
    object.setAttribute("classid", classID);

    Element param = fragment.getOwnerDocument().createElement(
        "param");
    param.setAttribute("name", "src");
    param.setAttribute("value", swfPath);
    object.appendChild(param);

    param = fragment.getOwnerDocument()
        .createElement("param");
    param.setAttribute("name", "wmode");
    param.setAttribute("value", "opaque");
    object.appendChild(param);

    Element embed = fragment.getOwnerDocument().createElement(
        "embed");
    embed.setAttribute("src", swfPath);
    embed.setAttribute("pluginspage", pluginsPageURI);
    embed.setAttribute("wmode", "opaque");
    object.appendChild(embed);

    setHTMLAttributes(object, embed, component);

    // With a null ID, neither element gets an id attribute.
    if (component.getID() != null) {
      object.setAttribute("id",
          component.getID());
      embed.setAttribute("id",
          component.getID());
    }

    // The flashVars param is appended after the embed, so it becomes the last child of the object.
    setFlashVars(component, object, embed, context);

    // The object is attached only once it is fully built, so the fragment receives a single
    // completed subtree.
    fragment.appendChild(object);

  }

  private static void setHTMLAttributes(Element object, Element embed,
      Component component) {

    // Only height and width become HTML attributes; every parameter, these included, is also
    // encoded into FlashVars with the o3fc. prefix.
    for (Map.Entry<String, String> e : component.getParameters().entrySet()) {
      if (e.getKey().equals("height")
          || e.getKey().equals("width")) {
        object.setAttribute(e.getKey(), e.getValue());
        embed.setAttribute(e.getKey(), e.getValue());
      }
    }
  }

  /**
   * Checks the properties in a fixed order and throws ClientPlugInException with code -121526,
   * naming this class and the first empty or missing key; true is returned only when all three are
   * set.
   */
  public boolean acceptConfiguration() throws PlugInException {

    String codeBaseURI = getProperty(PROP_FLASH_PLAYER_CODE_BASE_URI);
    String pluginPageURI = getProperty(PROP_FLASH_PLAYER_PLUGINS_PAGE_URI);
    String classID = getProperty(PROP_FLASH_PLAYER_CLASSID);

    if (codeBaseURI == null || codeBaseURI.equals("")) {
      throw new ClientPlugInException(-121526,
          new String[] { getClass().getName(),
              PROP_FLASH_PLAYER_CODE_BASE_URI });
    }
    if (pluginPageURI == null || pluginPageURI.equals("")) {
      throw new ClientPlugInException(-121526,
          new String[] { getClass().getName(),
              PROP_FLASH_PLAYER_PLUGINS_PAGE_URI });
    }
    if (classID == null || classID.equals("")) {
      throw new ClientPlugInException(-121526,
          new String[] { getClass().getName(), PROP_FLASH_PLAYER_CLASSID });
    }

    return true;
  }

  private void setFlashVars(final Component component,
      final Element object, final Element embed, RendererContext rendererContext)
      throws DataAccessException {

    // The encoded string is computed once and shared by the param and the embed attribute.
    String flashVarsData = encodeFlashData(component, rendererContext);

    Element flashVars = object.getOwnerDocument().createElement("param");
    flashVars.setAttribute("name", "flashVars");
    flashVars.setAttribute("value", flashVarsData);
    object.appendChild(flashVars);

    embed.setAttribute("flashVars", flashVarsData);
  }

  /**
   * Builds the URL-encoded FlashVars string from the localized resource
   * strings, the component's user object, its parameters and the user locale.
   */
  private String encodeFlashData(final Component component,
      RendererContext rendererContext) throws DataAccessException {

    // Entries appear in this order: resource strings, user-object entries, parameters, then the
    // locale. Example: a resource {title: Hi}, parameters {w: 5} and locale en give
    // o3fl.title=Hi&o3fc.w=5&o3ful=en.
    final StringBuffer flashVars = new StringBuffer();
    String resourceName = component.getParameters().get(
        COMPONENT_RS_RESOURCE_NAME);

    // The resource map is fetched only for a non-empty rs-resource-name, from the application
    // resource path extended by that name.
    if (resourceName != null && resourceName.length() > 0) {
      @SuppressWarnings("unchecked")
      Map<String, String> propertiesResource = (Map<String, String>) rendererContext
          .getDataAccessor().getRaw(ClientPaths.APP_PROP_RESOURCE_PATH.extendPath(new String[] {resourceName}));

      mapToFlashVarsString(propertiesResource, flashVars,
          FLASHVARS_L10N_PREFIX);
    }

    // Both the user object and the resource strings use the o3fl. prefix, so a key present in both
    // is appended twice.
    @SuppressWarnings("unchecked")
    Map<String, String> componentUserObject = (Map<String, String>) component
        .getUserObject();
    if (componentUserObject != null) {
      mapToFlashVarsString(componentUserObject, flashVars,
          FLASHVARS_L10N_PREFIX);
    }

    if (component.getParameters() != null) {
      mapToFlashVarsString(component.getParameters(), flashVars,
          FLASHVARS_CONFIG_PREFIX);
    }

    // Add an entry for the user locale
    flashVars.append(FLASHVARS_USER_LOCALE).append("=").append(
        RequestUtils.escapeURL(getLocale().toString()));

    return flashVars.toString();
  }

  /**
   * Appends each entry as prefix, escaped key, "=", escaped value and a trailing "&". Because
   * every entry ends in "&", the locale entry added last needs no separator, and the result never
   * ends in "&".
   */
  private void mapToFlashVarsString(final Map<String, String> map,
      final StringBuffer flashVars, final String keyPrefix) {
    for (Map.Entry<String, String> e : map.entrySet()) {
      flashVars.append(keyPrefix).append(RequestUtils.escapeURL(e.getKey())).append(
          "=").append(RequestUtils.escapeURL(e.getValue())).append("&");
    }
  }
}
