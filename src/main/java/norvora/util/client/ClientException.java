package norvora.util.client;

import norvora.util.common.JDEException;

/**
 * A failure while rendering a page, identified by a message code.
 */
public class ClientException extends JDEException {

  private static final long serialVersionUID = 1L;

  /**
   * @param code the message code.
   */
  public ClientException(int code) {
    // With no arguments, the arguments array passed up is null rather than empty.
    super(code, null, null);
  }

  /**
   * @param code the message code.
   * @param argument the message argument.
   */
  public ClientException(int code, String argument) {
    // The argument is wrapped in a one-element array even when it is null.
    super(code, new String[] {argument}, null);
  }

  /**
   * @param code the message code.
   * @param arguments the message arguments.
   */
  public ClientException(int code, String[] arguments) {
    super(code, arguments, null);
  }

  /**
   * @param code the message code.
   * @param cause the cause.
   */
  public ClientException(int code, Throwable cause) {
    super(code, null, cause);
  }

  /**
   * @param code the message code.
   * @param argument the message argument.
   * @param cause the cause.
   */
  public ClientException(int code, String argument, Throwable cause) {
    super(code, new String[] {argument}, cause);
  }
}
