package norvora.util.client.render;

import norvora.util.client.model.Component;
import norvora.util.common.util.StringUtils;

/**
 * Renderer plug-in related utility methods.
 *
 */
public final class RendererPlugInUtils {

  /**
   * Creates a new instance.
   */
  private RendererPlugInUtils() {
  }

  /**
   * Appends parameters from the given component to the initial value.
   *
   * @param initialValue Initial string value.
   * @param component Component from which to take paramters.
   * @param parameterNames Names of parameters to append.
   *
   * @return String.
   */
  public static String appendParameters(String initialValue,
    Component component, String...parameterNames) {

    // Slot 0 holds the initial value, so the parameters shift by one. Slots for null names stay
    // null in the array passed to join.
    String[] values = new String[parameterNames.length + 1];

    values[0] = initialValue;

    for (int i = 0; i < parameterNames.length; i++) {
      String name = parameterNames[i];

      if (name != null) {
        values[i + 1] = component.getParameters().getWithDefault(name);
      }
    }

    return StringUtils.join(" ", values);
  }

  /**
   * Returns style for the specified width.
   * @param width Width value.
   * @return Style value.
   */
  public static String getWidthStyle(String width) {
    // Null, empty and "0" all mean no width style. For example "50" gives "width: 50%;".
    if (width == null || width.length() == 0 || width.equals("0")) {
      return null;
    }

    return "width: " + width + "%;";
  } 
}
