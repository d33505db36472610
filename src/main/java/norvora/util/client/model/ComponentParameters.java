package norvora.util.client.model;

import java.util.Map;

/**
 * A component's parameters: the values set in the model, with the defaults that the plug-in
 * configuration declares for the component's style.
 */
public interface ComponentParameters extends Map<String, String> {

  /**
   * @param name a parameter name.
   * @return the value set in the model, else the configured default, else null.
   */
  String getWithDefault(String name);
}
