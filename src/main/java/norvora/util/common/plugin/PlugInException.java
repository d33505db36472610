package norvora.util.common.plugin;

import norvora.util.common.JDEException;

/**
 * A plug-in refused its configuration or its data.
 */
public class PlugInException extends JDEException {

  private static final long serialVersionUID = 1L;

  /**
   * @param code the message code.
   * @param arguments the message arguments.
   */
  public PlugInException(int code, String[] arguments) {
    // Public callers cannot attach a cause; the constructor that takes one is for subclasses only.
    super(code, arguments, null);
  }

  /**
   * @param code the message code.
   * @param arguments the message arguments.
   * @param cause the cause.
   */
  protected PlugInException(int code, String[] arguments, Throwable cause) {
    super(code, arguments, cause);
  }
}
