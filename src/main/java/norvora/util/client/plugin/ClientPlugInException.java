package norvora.util.client.plugin;

import norvora.util.common.plugin.PlugInException;

/**
 * A renderer plug-in refused its configuration or its data.
 */
public class ClientPlugInException extends PlugInException {

  private static final long serialVersionUID = 1L;

  /**
   * @param code the message code.
   * @param argument the message argument.
   */
  public ClientPlugInException(int code, String argument) {
    // Wraps the single argument in a one-element array so every constructor reaches the same super
    // constructor.
    super(code, new String[] {argument});
  }

  /**
   * @param code the message code.
   * @param argument1 the first message argument.
   * @param argument2 the second message argument.
   */
  public ClientPlugInException(int code, String argument1, String argument2) {
    super(code, new String[] {argument1, argument2});
  }

  /**
   * @param code the message code.
   * @param arguments the message arguments.
   */
  public ClientPlugInException(int code, String[] arguments) {
    super(code, arguments);
  }

  /**
   * @param code the message code.
   * @param cause the cause.
   * @param argument the message argument.
   */
  public ClientPlugInException(int code, Throwable cause, String argument) {
    // The cause comes before the arguments here but is passed last to the super constructor.
    super(code, new String[] {argument}, cause);
  }

  /**
   * @param code the message code.
   * @param cause the cause.
   * @param arguments the message arguments.
   */
  public ClientPlugInException(int code, Throwable cause, String[] arguments) {
    super(code, arguments, cause);
  }
}
