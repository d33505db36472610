package norvora.util.common.plugin;

/**
 * A configured plug-in: a class named in the plug-in configuration, with its properties.
 */
public interface PlugIn {

  /**
   * @return the name the plug-in is configured under.
   */
  String getName();

  /**
   * @param name the property name.
   * @return the configured property value, or null.
   */
  String getProperty(String name);
}
