package norvora.omega3.taglib.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Messages collected for a page (kept in the session as <code>__o3fail</code>), in the order
 * they were added.
 */
public class Omega3Messages {

  /**
   * Keeps the order of adding and does not remove duplicates.
   */
  private final List<String> messages = new ArrayList<>();

  /**
   * Creates an empty message list.
   */
  public Omega3Messages() {
  }

  /**
   * Adds messages to a message list. Null messages are skipped. The locale and severity are not
   * kept: the messages are already text.
   *
   * @param messages the messages, may be null.
   * @param unused not used (callers pass null).
   * @param locale the locale of the messages.
   * @param severity the severity of the messages.
   * @param target the list to add to.
   */
  public static void addMessages(String[] messages, String unused, Locale locale, int severity,
    Omega3Messages target) {
    if (messages != null) {
      for (final String message : messages) {
        if (message != null) {
          // Nothing is added when the array is null or holds only nulls.
          target.messages.add(message);
        }
      }
    }
  }

  /**
   * @return the messages, in the order they were added (read-only).
   */
  public List<String> getMessages() {
    // This is a view, so messages added later show through it.
    return Collections.unmodifiableList(messages);
  }
}
