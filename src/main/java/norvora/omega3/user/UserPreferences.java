package norvora.omega3.user;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import norvora.util.common.JDEException;

/**
 * The signed-in user's details and preferences, kept in the session as
 * <code>__o3uprefs</code>.
 */
public class UserPreferences {

  private final String userName;

  private final String userFirstName;

  private final String userSurname;

  private final String applicationID;

  private final String dateFormat;

  /**
   * Never null: null input becomes an empty map.
   */
  private final Map<String, String> preferences;

  /**
   * @param userName the user name.
   * @param userFirstName the user's first name.
   * @param userSurname the user's surname.
   * @param applicationID the id of the user's application.
   * @param dateFormat the user's date format, such as "dd/MM/yyyy".
   * @param preferences the user's preferences by name, may be null.
   */
  public UserPreferences(String userName, String userFirstName, String userSurname,
    String applicationID, String dateFormat, Map<String, String> preferences) {
    this.userName = userName;
    this.userFirstName = userFirstName;
    this.userSurname = userSurname;
    this.applicationID = applicationID;
    this.dateFormat = dateFormat;
    // Copied, so later changes to the caller's map do not show here. Null becomes a read-only
    // empty map.
    this.preferences = preferences == null ? Collections.<String, String>emptyMap()
      : new HashMap<>(preferences);
  }

  /**
   * @return the user name.
   */
  public String getUserName() {
    return userName;
  }

  /**
   * @return the user's first name.
   */
  public String getUserFirstName() {
    return userFirstName;
  }

  /**
   * @return the user's surname.
   */
  public String getUserSurname() {
    return userSurname;
  }

  /**
   * @return the id of the user's application.
   */
  public String getApplicationID() {
    return applicationID;
  }

  /**
   * @return the user's date format.
   */
  public String getDateFormat() {
    return dateFormat;
  }

  /**
   * @param name a preference name, such as "high.contrast.enabled".
   * @return the preference's value, or null when the user has none.
   * @throws JDEException declared for preference stores that can fail; this one does not.
   */
  public String getUserPreference(String name) throws JDEException {
    // Gives null both for an unknown name and for a name mapped to null.
    return preferences.get(name);
  }
}
