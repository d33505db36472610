package norvora.util.common.plugin;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * The configured state that every plug-in shares: the name it is configured under, its
 * properties and its local plug-ins. The locale is the one of the request being served.
 */
public abstract class AbstractPlugIn implements PlugIn {

  /**
   * The locale is per thread, so requests served at the same time on different threads each see
   * their own; a pooled thread keeps its value until it is cleared.
   */
  private static final ThreadLocal<Locale> LOCALE = new ThreadLocal<Locale>();

  private String name;

  private Map<String, String> properties = Collections.emptyMap();

  private Map<String, PlugIn> localPlugIns = Collections.emptyMap();

  /**
   * Sets the configured state; called once by the plug-in configuration.
   *
   * @param configuredName the name the plug-in is configured under.
   * @param configuredProperties its properties.
   * @param configuredLocalPlugIns its local plug-ins by name.
   */
  public void configure(String configuredName, Map<String, String> configuredProperties,
    Map<String, PlugIn> configuredLocalPlugIns) {
    this.name = configuredName;
    // The maps are stored as given, not copied. Before configure runs, the name is null and both
    // maps are empty, so lookups return null.
    this.properties = configuredProperties;
    this.localPlugIns = configuredLocalPlugIns;
  }

  /**
   * Sets the locale of the request the current thread serves.
   *
   * @param locale the locale, or null to clear it.
   */
  public static void setCurrentLocale(Locale locale) {
    if (locale == null) {
      // remove() drops the thread's entry, so getLocale falls back to the default locale.
      LOCALE.remove();
    } else {
      LOCALE.set(locale);
    }
  }

  /**
   * {@inheritDoc}
   */
  public String getName() {
    return name;
  }

  /**
   * {@inheritDoc}
   */
  public String getProperty(String propertyName) {
    return properties.get(propertyName);
  }

  /**
   * @param localName the name of a local plug-in.
   * @return the local plug-in, or null.
   */
  public PlugIn getLocalPlugIn(String localName) {
    return localPlugIns.get(localName);
  }

  /**
   * @return the locale of the request being served, else the default locale.
   */
  public Locale getLocale() {
    final Locale locale = LOCALE.get();
    // With no request locale on this thread, for example outside a request, this is the JVM
    // default locale.
    return locale == null ? Locale.getDefault() : locale;
  }

  /**
   * Checks the configuration; runs once, after {@link #configure}.
   *
   * @return true when the configuration is acceptable.
   * @throws PlugInException when it is not.
   */
  public boolean acceptConfiguration() throws PlugInException {
    // By default every configuration is accepted; subclasses override this to refuse one.
    return true;
  }
}
