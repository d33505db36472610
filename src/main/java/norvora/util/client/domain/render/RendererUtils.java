package norvora.util.client.domain.render;

import javax.servlet.http.HttpServletRequest;
import norvora.omega3.user.UserPreferences;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientDataAccessor;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.JDEException;
import norvora.util.common.path.DataAccessException;

/**
 * Helpers that renderers share.
 */
public final class RendererUtils {

  /**
   * The session attribute that holds the signed-in user's preferences.
   */
  private static final String USER_PREFERENCES_ATTRIBUTE = "__o3uprefs";

  private RendererUtils() {
    // static helpers only
  }

  /**
   * @param contract a contract.
   * @param name the name of a value.
   * @return the value provided under the name, or null.
   */
  public static String getContractProperty(RendererContract contract, String name) {
    return contract.require(name);
  }

  /**
   * @param context the renderer context.
   * @param key a framework text key.
   * @return the framework text.
   * @throws ClientException when the text cannot be read.
   */
  public static String getCdejResourcesProperty(RendererContext context, String key)
    throws ClientException {
    try {
      return context.getDataAccessor().get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(key));
    } catch (DataAccessException e) {
      // A failed read of the framework text becomes a client error carrying this class's name.
      throw new ClientException(-132000, RendererUtils.class.getName(), e);
    }
  }

  /**
   * @param context the renderer context.
   * @return the signed-in user's preferences, or null.
   */
  public static UserPreferences getUserPreferences(RendererContext context) {
    try {
      // The attribute name must stay the same as the one DateFormatStrings reads, or the two
      // disagree on who is signed in.
      return (UserPreferences) context.getDataAccessor().getRaw(
        ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath("session", USER_PREFERENCES_ATTRIBUTE));
    } catch (DataAccessException e) {
      // A failed read counts as no signed-in user.
      return null;
    }
  }

  /**
   * @param context the renderer context.
   * @return whether the user chose the high-contrast theme.
   */
  public static boolean isHighContrastMode(RendererContext context) {
    final UserPreferences preferences = getUserPreferences(context);
    try {
      // Only the exact text "true" turns it on; a missing preference or a read error means off.
      return preferences != null
        && "true".equals(preferences.getUserPreference("high.contrast.enabled"));
    } catch (JDEException e) {
      return false;
    }
  }

  /**
   * @param context the renderer context.
   * @return whether the request comes from a mobile browser.
   */
  public static boolean isMobileBrowser(RendererContext context) {
    // Outside a request, with no accessor or no request, the browser counts as not mobile.
    final HttpServletRequest request = ClientDataAccessor.getInstance() == null ? null
      : ClientDataAccessor.getInstance().getRequest();
    final String agent = request == null ? null : request.getHeader("User-Agent");
    // The match is case-sensitive: "Mobi" inside the header, so "mobile" in lower case does not
    // count.
    return agent != null && agent.contains("Mobi");
  }

  /**
   * @param path the path of a resource relative to a page.
   * @return the path the resource is served from.
   */
  public static String getActualPathToResource(String path) {
    return path;
  }

  /**
   * @param field a field.
   * @param prefix a prefix for its test id.
   * @return a copy of the field whose test id (its LABEL_PROP parameter) has the prefix.
   */
  public static Component addDataTestIDPrefixAndLabelParam(Field field, String prefix) {
    final FieldBuilder builder = ComponentBuilderFactory.createFieldBuilder();
    // The builder works on a copy, so the given field is left unchanged.
    builder.copy(field);
    final String label = field.getParameters().get("LABEL_PROP");
    // A null prefix adds nothing; a missing label falls back to the field's id, so prefix "grid_"
    // and id "qty" give "grid_qty".
    builder.setParameter("LABEL_PROP",
      (prefix == null ? "" : prefix) + (label != null ? label : field.getID()));
    return builder.getComponent();
  }
}
