package norvora.util.common;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the framework's checked exceptions. Each carries a numeric message code whose text is
 * read from the <code>norvora.util.common.messages</code> bundle and formatted with the
 * exception's arguments.
 */
public class JDEException extends Exception {

  private static final long serialVersionUID = 1L;

  private final int code;

  /**
   * Creates an exception for a message code.
   *
   * @param code the message code.
   * @param arguments the message arguments, may be null.
   * @param cause the cause, may be null.
   */
  public JDEException(int code, String[] arguments, Throwable cause) {
    // The text is formatted before the superclass constructor runs, so the code and arguments must
    // be complete at construction.
    super(formatMessage(code, arguments), cause);
    this.code = code;
  }

  /**
   * @return the message code.
   */
  public int getCode() {
    return code;
  }

  /**
   * Formats the text of a message code with its arguments.
   *
   * @param code the message code.
   * @param arguments the arguments, may be null.
   * @return the message text, or the code and arguments when the code has no text.
   */
  private static String formatMessage(int code, String[] arguments) {
    // A null array becomes no arguments, so placeholders stay unfilled.
    final Object[] args = arguments == null ? new Object[0] : arguments;
    try {
      final String pattern = ResourceBundle.getBundle("norvora.util.common.messages")
        .getString(String.valueOf(code));
      // For example, code 12 with pattern "Cannot read {0}" and argument "/a" gives "12: Cannot
      // read /a".
      return code + ": " + MessageFormat.format(pattern, args);
    } catch (MissingResourceException e) {
      // A missing bundle or key still gives readable text, for example "12: [/a]".
      return code + ": " + java.util.Arrays.toString(args);
    }
  }
}
