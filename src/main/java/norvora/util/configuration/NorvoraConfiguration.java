package norvora.util.configuration;

/**
 * The environment settings of the application.
 */
public interface NorvoraConfiguration {

  /**
   * @param key the setting's key.
   * @return whether the setting is "true" (in any case); false when it is not set.
   */
  boolean getBoolean(String key);
}
