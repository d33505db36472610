package norvora.util.client.taglib.view;

import java.util.ResourceBundle;

/**
 * Functions for page texts.
 */
public final class ELFunctions {

  private ELFunctions() {
  }

  /**
   * Looks a text up in a resource bundle. The result is plain text: escaping is left to whatever
   * writes it (the DOM serializer for attributes and text nodes).
   *
   * @param bundle the bundle.
   * @param key a key of the bundle, or a text that is no key.
   * @return the bundle's text for the key, else the key itself.
   */
  public static String esc(ResourceBundle bundle, String key) {
    // The containsKey check keeps getString from throwing on an unknown key. A null bundle, a null
    // key or a key the bundle lacks returns the key unchanged, so literal texts pass through.
    return bundle != null && key != null && bundle.containsKey(key) ? bundle.getString(key) : key;
  }
}
