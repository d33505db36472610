package norvora.util.client.model;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import norvora.util.client.view.Style;

/**
 * The parameters set in the model, in model order, with the defaults of the component's style (a
 * field without a style: its domain's).
 */
final class DefaultComponentParameters extends AbstractMap<String, String>
  implements ComponentParameters {

  private final Map<String, String> values;

  private final Style style;

  DefaultComponentParameters(Map<String, String> values, Style style) {
    // Copied in model order and read-only; AbstractMap's put fails, so the map can't be changed
    // through this class.
    this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    this.style = style;
  }

  @Override
  public String getWithDefault(String name) {
    final String value = values.get(name);
    // A null model value counts as unset and falls back to the style's default; no style means no
    // default.
    if (value != null || style == null) {
      return value;
    }
    return style.getParameterDefault(name);
  }

  /**
   * get, containsKey and iteration see only the model values, never the defaults.
   */
  @Override
  public String get(Object name) {
    return values.get(name);
  }

  @Override
  public boolean containsKey(Object name) {
    return values.containsKey(name);
  }

  @Override
  public Set<Map.Entry<String, String>> entrySet() {
    return values.entrySet();
  }
}
