package norvora.util.client.domain.util;

import norvora.omega3.user.UserPreferences;
import norvora.omega3.util.CDEJResources;
import norvora.util.common.JDEException;

/**
 * The time format of the signed-in user (the user preference <code>time.format</code>), else the
 * <code>time.format</code> text of the <code>CDEJResources</code> bundle. Formats are java.time
 * patterns: "HH:mm" for 24 hours, a 12-hour format ends in "a", as in "hh:mm a".
 */
public final class TimeFormatStrings {

  private TimeFormatStrings() {
  }

  /**
   * @return the time format, such as "HH:mm".
   */
  public static String getFormat() {
    // This uses the same session lookup as the date format, so both follow the same user.
    final UserPreferences prefs = DateFormatStrings.getUserPreferences();
    String format = null;
    try {
      format = prefs == null ? null : prefs.getUserPreference("time.format");
    } catch (JDEException e) {
      // No preference: use the application's format.
    }
    // A missing, empty or unreadable preference falls back to the bundle's format.
    return format != null && !format.isEmpty() ? format : CDEJResources.getProperty("time.format");
  }
}
