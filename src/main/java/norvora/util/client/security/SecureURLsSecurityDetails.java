package norvora.util.client.security;

import java.util.HashMap;

/**
 * The hashing details of the secure URLs solution (messageDigestAlgorithm,
 * messageDigestIterationCount, messageDigestSalt), shared by the whole application. The
 * application renderer fills it once; {@link #clear()} empties it again.
 */
public final class SecureURLsSecurityDetails extends HashMap<String, String> {

  private static final long serialVersionUID = 1L;

  /**
   * One eager instance for the whole application; what one caller puts or clears is seen by every
   * other caller.
   */
  private static final SecureURLsSecurityDetails INSTANCE = new SecureURLsSecurityDetails();

  private SecureURLsSecurityDetails() {
  }

  /**
   * @return the shared instance.
   */
  public static SecureURLsSecurityDetails getInstance() {
    return INSTANCE;
  }
}
