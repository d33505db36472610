package norvora.omega3.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import norvora.util.client.security.SecureURLsExemptParameters;
import norvora.util.client.security.SecureURLsSecurityDetails;
import norvora.util.configuration.NorvoraConfigurationUtil;

/**
 * URL helpers for the links the renderers build.
 */
public final class RequestUtils {

  private static final String HASH_TOKEN_PARAMETER = "o3hash";

  private static final String SECURE_URLS_KEY = "secure.urls.enabled";

  private RequestUtils() {
  }

  /**
   * URL-encodes a text as UTF-8 for a query string, with spaces as "%20".
   *
   * @param text the text, may be null.
   * @return the encoded text; "" for null.
   */
  public static String escapeURL(String text) {
    if (text == null) {
      return "";
    }
    try {
      // URLEncoder writes a space as "+" and a literal "+" as "%2B". Because of that, this replace
      // changes only spaces.
      return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @return whether the secure-URLs solution is on: the setting <code>secure.urls.enabled</code>
   *         (see {@link NorvoraConfigurationUtil#getSetting}) is "true" (off when it is unset).
   */
  public static boolean isSecureURLsSolutionEnabled() {
    // The comparison ignores case, so "TRUE" also turns the solution on.
    return "true".equalsIgnoreCase(NorvoraConfigurationUtil.getSetting(SECURE_URLS_KEY, "false"));
  }

  /**
   * @return the hashing details of the secure URLs solution (messageDigestAlgorithm,
   *         messageDigestIterationCount and messageDigestSalt) from the settings
   *         <code>secure.urls.message.digest.algorithm|iteration.count|salt</code>.
   */
  public static Map<String, String> getSecureURLsHashingSettings() {
    // All values are kept as text, and hash parses the iteration count.
    final Map<String, String> hashing = new HashMap<String, String>();
    hashing.put("messageDigestAlgorithm",
      NorvoraConfigurationUtil.getSetting("secure.urls.message.digest.algorithm", "SHA-256"));
    hashing.put("messageDigestIterationCount",
      NorvoraConfigurationUtil.getSetting("secure.urls.message.digest.iteration.count", "1"));
    hashing.put("messageDigestSalt",
      NorvoraConfigurationUtil.getSetting("secure.urls.message.digest.salt", ""));
    return hashing;
  }

  /**
   * Binds a URL to the signed-in user: removes any <code>o3hash</code> parameter from the URL
   * and adds <code>o3hash=&lt;hex digest of the URL without the token and without the
   * {@link SecureURLsExemptParameters} followed by the user info&gt;</code> at the end of the
   * query (before any "#fragment"). The digest follows the {@link SecureURLsSecurityDetails}, or
   * the settings ({@link #getSecureURLsHashingSettings()}) while those are empty: the algorithm
   * digests the salt and the text, and each further iteration the digest before. The URL may
   * already be XML-escaped ("&amp;amp;" between parameters); the token is added with a plain
   * "&amp;".
   *
   * @param url the URL.
   * @param userInfo the user's secure-URL info; null leaves the URL unchanged.
   * @return the URL with the token.
   */
  public static String replaceOrAddURLHashToken(String url, String userInfo) {
    if (url == null || userInfo == null) {
      return url;
    }
    // The fragment is cut off first, so it is neither split into parameters nor hashed. It is
    // added back unchanged at the end.
    final int hashMark = url.indexOf('#');
    final String fragment = hashMark < 0 ? "" : url.substring(hashMark);
    final String beforeFragment = hashMark < 0 ? url : url.substring(0, hashMark);
    final int questionMark = beforeFragment.indexOf('?');
    // The path keeps its "?", so both builders start with it and the query parts follow without a
    // leading separator.
    final String path =
      questionMark < 0 ? beforeFragment : beforeFragment.substring(0, questionMark + 1);
    final StringBuilder base = new StringBuilder(path);
    final StringBuilder hashed = new StringBuilder(path);
    if (questionMark >= 0) {
      // The -1 limit keeps empty parts, so "a=1&&b=2" and a trailing "&" keep their shape.
      for (final String part : beforeFragment.substring(questionMark + 1).split("&", -1)) {
        // In an escaped URL, "a=1&amp;b=2" splits into "a=1" and "amp;b=2". The "amp;" is stripped
        // only to read the name, and the part is appended as it stands.
        final String name = part.replaceFirst("^amp;", "").split("=", 2)[0];
        if (!HASH_TOKEN_PARAMETER.equals(name)) {
          // "&" goes only between kept parts. An escaped part brings back its own "amp;", which
          // rebuilds "&amp;".
          base.append(base.length() == path.length() ? "" : "&").append(part);
          // Exempt parameters stay in the URL but are left out of the hashed text, so they can
          // change without changing the token.
          if (!SecureURLsExemptParameters.getInstance().containsValue(name)) {
            hashed.append(hashed.length() == path.length() ? "" : "&").append(part);
          }
        }
      }
    }
    final String withoutToken = base.toString();
    // With no query, a "?" is added. With a query left empty (for example only o3hash), no
    // separator is needed. For example, "a.do?x=1&o3hash=ff#top" becomes
    // "a.do?x=1&o3hash=<hex>#top".
    final String separator = questionMark < 0 ? "?"
      : withoutToken.endsWith("?") || withoutToken.endsWith("&") ? "" : "&";
    // The user info follows the hashed URL directly, with no separator.
    return withoutToken + separator + HASH_TOKEN_PARAMETER + "=" + hash(hashed + userInfo)
      + fragment;
  }

  private static String hash(String text) {
    final Map<String, String> details = SecureURLsSecurityDetails.getInstance().isEmpty()
      ? getSecureURLsHashingSettings() : SecureURLsSecurityDetails.getInstance();
    try {
      final MessageDigest messageDigest =
        MessageDigest.getInstance(details.get("messageDigestAlgorithm"));
      // The salt goes in first. digest(text) then adds the text, finishes and resets the digest
      // for the next round.
      messageDigest.update(details.get("messageDigestSalt").getBytes(StandardCharsets.UTF_8));
      byte[] digest = messageDigest.digest(text.getBytes(StandardCharsets.UTF_8));
      // A count of N gives N digests in all, and 1 or less gives one. A count that is not a number
      // throws NumberFormatException.
      for (int i = Integer.parseInt(details.get("messageDigestIterationCount")); i > 1; i--) {
        digest = messageDigest.digest(digest);
      }
      final StringBuilder hex = new StringBuilder(digest.length * 2);
      for (final byte b : digest) {
        // The mask makes negative bytes print as two hex digits instead of sign-extended ones.
        hex.append(String.format("%02x", Integer.valueOf(b & 0xFF)));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      // Thrown when the configured algorithm name is unknown to the platform.
      throw new IllegalStateException(e);
    }
  }
}
