// Stand-in for the application server's sign-in: this project has no user store and no login.
// It signs a session in as one of the users of SignInUsers.properties (beside this file) and
// checks nothing else.
package norvora.omega3.user;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Signs a session in: on the first request of a session it puts the preferences of the user
 * named by the request parameter {@value #USER_PARAMETER} (the settings' default user when it is
 * missing or blank) into the session attribute <code>__o3uprefs</code>, with the user's settings
 * <code>&lt;user&gt;.preference.&lt;name&gt;</code> as its preferences, and the user's type
 * (<code>&lt;user&gt;.type</code>, such as EXTERNAL; none is internal) into
 * <code>__o3utype</code>. Later requests of the session keep that user.
 */
public final class SignIn {

  /**
   * The request parameter that names the user to sign in as.
   */
  private static final String USER_PARAMETER = "__o3user";

  private static final String ATTRIBUTE = "__o3uprefs";

  private static final String SETTINGS = "norvora/omega3/user/SignInUsers.properties";

  private SignIn() {
  }

  /**
   * Signs the request's session in when it is not yet.
   *
   * @param request the request.
   * @throws SecurityException when the settings have no user of the name the request gives.
   */
  public static void signIn(final HttpServletRequest request) {
    final HttpSession session = request.getSession();
    if (session.getAttribute(ATTRIBUTE) != null) {
      return;
    }
    final Properties users = new Properties();
    try (InputStream in = SignIn.class.getClassLoader().getResourceAsStream(SETTINGS)) {
      users.load(in);
    } catch (final IOException e) {
      throw new IllegalStateException("Cannot read " + SETTINGS, e);
    }
    final String named = request.getParameter(USER_PARAMETER);
    final String user = named != null && !named.isBlank() ? named : users.getProperty("default");
    final String application = users.getProperty(user + ".application");
    if (application == null) {
      throw new SecurityException("Unknown user " + user);
    }
    final String prefix = user + ".preference.";
    final Map<String, String> preferences = new HashMap<>();
    for (final String key : users.stringPropertyNames()) {
      if (key.startsWith(prefix)) {
        preferences.put(key.substring(prefix.length()), users.getProperty(key));
      }
    }
    session.setAttribute("__o3utype", users.getProperty(user + ".type"));
    session.setAttribute(ATTRIBUTE, new UserPreferences(user,
      users.getProperty(user + ".first-name"), users.getProperty(user + ".surname"), application,
      users.getProperty(user + ".date-format"), preferences));
  }
}
