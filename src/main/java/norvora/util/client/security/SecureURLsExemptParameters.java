package norvora.util.client.security;

import java.util.HashMap;

/**
 * The request parameters that the secure URLs solution leaves out of the URL hash, by name, shared
 * by the whole application. The application renderer fills it once; {@link #clear()} empties it
 * again.
 */
public final class SecureURLsExemptParameters extends HashMap<String, String> {

  private static final long serialVersionUID = 1L;

  /**
   * Created eagerly with the class; the private constructor leaves getInstance as the only way to
   * reach the map.
   */
  private static final SecureURLsExemptParameters INSTANCE = new SecureURLsExemptParameters();

  private SecureURLsExemptParameters() {
  }

  /**
   * @return the shared instance.
   */
  public static SecureURLsExemptParameters getInstance() {
    return INSTANCE;
  }
}
