package norvora.omega3.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import norvora.util.client.path.util.ClientDataAccessor;

/**
 * The framework's texts and settings, read from the <code>CDEJResources</code> bundle in the
 * locale of the current request (see {@link ClientDataAccessor#getInstance()}), or in the default
 * locale outside a request. A missing key gives null.
 */
public final class CDEJResources {

  private static final String BUNDLE = "CDEJResources";

  private CDEJResources() {
  }

  /**
   * @param key a key of the <code>CDEJResources</code> bundle.
   * @return its text in the current locale, or null.
   */
  public static String getProperty(String key) {
    return getProperty(BUNDLE, key);
  }

  /**
   * @param bundle the base name of another bundle, for example
   *     <code>norvora.util.client.config.about.AboutBox</code>.
   * @param key a key of that bundle.
   * @return its text in the current locale, or null.
   */
  public static String getProperty(String bundle, String key) {
    final ClientDataAccessor accessor = ClientDataAccessor.getInstance();
    // Outside a request, or when the accessor has no locale, the default locale is used.
    final Locale locale = accessor != null && accessor.getLocale() != null
      ? accessor.getLocale() : getDefaultLocale();
    return read(bundle, key, locale);
  }

  /**
   * @param key a key of the <code>CDEJResources</code> bundle.
   * @return its text escaped for a JavaScript string literal, or null.
   */
  public static String getJSSafeProperty(String key) {
    // Both quote kinds are escaped, so the text fits in either kind of literal. For example, It's
    // gives It\'s.
    final String text = getProperty(key);
    if (text == null) {
      return null;
    }
    final StringBuilder sb = new StringBuilder(text.length());
    for (final char c : text.toCharArray()) {
      switch (c) {
        case '\\':
        case '\'':
        case '"':
          sb.append('\\').append(c);
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '\r':
          sb.append("\\r");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * @return the <code>default.locale</code> setting, else en_US.
   */
  public static Locale getDefaultLocale() {
    // Read from the base bundle, not through getProperty, so it does not depend on the request
    // locale and does not call itself.
    final String value = read(BUNDLE, "default.locale", Locale.ROOT);
    // A blank value counts as unset.
    return value == null || value.trim().isEmpty() ? Locale.US : parse(value);
  }

  /**
   * @return the locales of the <code>client.locales</code> setting (comma separated, for example
   *     <code>en_US,fr_FR</code>), in order; empty when unset.
   */
  public static List<Locale> getLocaleList() {
    final List<Locale> locales = new ArrayList<>();
    final String value = read(BUNDLE, "client.locales", Locale.ROOT);
    if (value != null) {
      // Empty parts are skipped, so "en_US,,fr" gives [en_US, fr].
      for (final String part : value.split(",")) {
        if (!part.trim().isEmpty()) {
          locales.add(parse(part));
        }
      }
    }
    return locales;
  }

  private static Locale parse(String text) {
    // The limit of 2 sends everything after the first "_" to the country. "de" gives a
    // language-only locale.
    final String[] parts = text.trim().split("_", 2);
    return parts.length == 1 ? new Locale(parts[0]) : new Locale(parts[0], parts[1]);
  }

  private static String read(String bundleName, String key, Locale locale) {
    // ResourceBundle.containsKey throws on a null key, so null is answered here.
    if (key == null) {
      return null;
    }
    try {
      // Only properties files are read, and there is no fallback to the JVM default locale. The
      // lookup still goes from fr_FR to fr to the base bundle.
      final ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale,
        ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
      // A missing key gives null instead of MissingResourceException. containsKey also searches
      // the parent bundles.
      return bundle.containsKey(key) ? bundle.getString(key) : null;
    } catch (MissingResourceException e) {
      // A missing bundle also gives null.
      return null;
    }
  }
}
