package norvora.util.client.view;

import java.util.Collections;
import java.util.Map;

/**
 * A configured style: the name that selects a component's renderer, with the parameter defaults
 * that the plug-in configuration declares for it. Its string form is the qualified name,
 * <code>namespace::name</code>, which {@link RendererContext#getStyle(String)} accepts back.
 */
public final class Style {

  private final String name;

  private final Map<String, String> parameterDefaults;

  /**
   * @param name the qualified style name.
   * @param parameterDefaults the parameter defaults of the style.
   */
  public Style(String name, Map<String, String> parameterDefaults) {
    this.name = name;
    // The wrapper stops changes through getParameterDefault's side, but changes to the caller's
    // map still show. A null map fails here, at construction.
    this.parameterDefaults = Collections.unmodifiableMap(parameterDefaults);
  }

  /**
   * @param parameter a parameter name.
   * @return the parameter's default for this style, or null.
   */
  public String getParameterDefault(String parameter) {
    // Null means either no default or a default stored as null; the two cannot be told apart.
    return parameterDefaults.get(parameter);
  }

  /**
   * @return the qualified style name.
   */
  @Override
  public String toString() {
    return name;
  }
}
