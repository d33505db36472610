package norvora.util.configuration;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the application settings from the properties bundle
 * <code>norvora.omega3.ApplicationConfiguration</code> on the class path, or from system
 * properties of the same keys, which take precedence.
 */
public final class NorvoraConfigurationUtil {

  /**
   * The name of the settings bundle.
   */
  private static final String BUNDLE_NAME = "norvora.omega3.ApplicationConfiguration";

  /**
   * One shared instance that keeps no state: each call reads the setting again, so a system
   * property set later takes effect.
   */
  private static final NorvoraConfiguration CONFIGURATION = new NorvoraConfiguration() {
    @Override
    public boolean getBoolean(final String key) {
      // Only "true" in any case gives true; "yes", "1" or a missing key give false.
      return Boolean.parseBoolean(getSetting(key, "false"));
    }
  };

  private NorvoraConfigurationUtil() {
  }

  /**
   * @return the settings of the application.
   */
  public static NorvoraConfiguration getConfiguration() {
    return CONFIGURATION;
  }

  /**
   * @param key the setting's key.
   * @param defaultValue the value when the bundle or the key is missing.
   * @return the setting's value, trimmed; a system property of the same key overrides the
   *         bundle.
   */
  public static String getSetting(final String key, final String defaultValue) {
    final String override = System.getProperty(key);
    if (override != null) {
      // An empty system property still wins and gives "", not the default.
      return override.trim();
    }
    try {
      return ResourceBundle.getBundle(BUNDLE_NAME).getString(key).trim();
    } catch (final MissingResourceException e) {
      return defaultValue;
    }
  }
}
