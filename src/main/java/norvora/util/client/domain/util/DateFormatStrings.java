package norvora.util.client.domain.util;

import javax.servlet.http.HttpSession;
import norvora.omega3.user.UserPreferences;
import norvora.omega3.util.CDEJResources;
import norvora.util.client.path.util.ClientDataAccessor;

/**
 * The date format of the signed-in user ({@link UserPreferences#getDateFormat()}), else the
 * <code>date.format</code> text of the <code>CDEJResources</code> bundle. Formats are
 * java.time patterns of the letters d, M and y, such as "dd/MM/yyyy".
 */
public final class DateFormatStrings {

  /** The session attribute holding the signed-in user's preferences. */
  private static final String USER_PREFERENCES = "__o3uprefs";

  private DateFormatStrings() {
  }

  /**
   * @return the date format, such as "dd/MM/yyyy".
   */
  public static String getFormat() {
    final UserPreferences prefs = getUserPreferences();
    final String format = prefs == null ? null : prefs.getDateFormat();
    // An empty preference counts as none and falls back to the bundle's format.
    return format != null && !format.isEmpty() ? format : CDEJResources.getProperty("date.format");
  }

  /**
   * @return the date format's letters in display order, the fields separated by single spaces,
   *     such as "dd MM yyyy".
   */
  public static String getRawFormat() {
    // "dd/MM/yyyy" gives "dd MM yyyy" and "yyyy-MM-dd" gives "yyyy MM dd"; every letter but d, M
    // and y is dropped.
    return getFormat().replaceAll("[^dMy]+", " ").trim();
  }

  /**
   * @return the preferences of the current request's signed-in user, or null.
   */
  static UserPreferences getUserPreferences() {
    final ClientDataAccessor accessor = ClientDataAccessor.getInstance();
    // getSession(false) means reading the format never creates a session.
    final HttpSession session = accessor == null || accessor.getRequest() == null ? null
      : accessor.getRequest().getSession(false);
    // The attribute name must stay the same as RendererUtils'; a value of another type counts as
    // no preferences.
    final Object prefs = session == null ? null : session.getAttribute(USER_PREFERENCES);
    return prefs instanceof UserPreferences ? (UserPreferences) prefs : null;
  }
}
