package norvora.omega3.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
    return "true".equalsIgnoreCase(NorvoraConfigurationUtil.getSetting(SECURE_URLS_KEY, "false"));
  }

  /**
   * Binds a URL to the signed-in user: removes any <code>o3hash</code> parameter from the URL
   * and adds <code>o3hash=&lt;hex SHA-256 of the URL without the token followed by the user
   * info&gt;</code> at the end of the query (before any "#fragment"). The URL may already be
   * XML-escaped ("&amp;amp;" between parameters); the token is added with a plain "&amp;".
   *
   * @param url the URL.
   * @param userInfo the user's secure-URL info; null leaves the URL unchanged.
   * @return the URL with the token.
   */
  public static String replaceOrAddURLHashToken(String url, String userInfo) {
    if (url == null || userInfo == null) {
      return url;
    }
    final int hashMark = url.indexOf('#');
    final String fragment = hashMark < 0 ? "" : url.substring(hashMark);
    final String beforeFragment = hashMark < 0 ? url : url.substring(0, hashMark);
    final int questionMark = beforeFragment.indexOf('?');
    final StringBuilder base = new StringBuilder(
      questionMark < 0 ? beforeFragment : beforeFragment.substring(0, questionMark + 1));
    if (questionMark >= 0) {
      boolean first = true;
      for (final String part : beforeFragment.substring(questionMark + 1).split("&", -1)) {
        if (!part.replaceFirst("^amp;", "").startsWith(HASH_TOKEN_PARAMETER + "=")) {
          base.append(first ? "" : "&").append(part);
          first = false;
        }
      }
    }
    final String withoutToken = base.toString();
    final String separator = questionMark < 0 ? "?"
      : withoutToken.endsWith("?") || withoutToken.endsWith("&") ? "" : "&";
    return withoutToken + separator + HASH_TOKEN_PARAMETER + "=" + hash(withoutToken + userInfo)
      + fragment;
  }

  private static String hash(String text) {
    try {
      final byte[] digest =
        MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
      final StringBuilder hex = new StringBuilder(digest.length * 2);
      for (final byte b : digest) {
        hex.append(String.format("%02x", Integer.valueOf(b & 0xFF)));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
