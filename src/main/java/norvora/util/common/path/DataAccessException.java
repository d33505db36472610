package norvora.util.common.path;

import norvora.util.common.JDEException;

/**
 * Data could not be read or written through a path.
 */
public class DataAccessException extends JDEException {

  private static final long serialVersionUID = 1L;

  /**
   * @param code the message code.
   * @param argument the message argument, usually the path.
   */
  public DataAccessException(int code, String argument) {
    // The single argument fills {0} in the code's message pattern; there is no cause.
    super(code, new String[] {argument}, null);
  }

  /**
   * @param code the message code.
   * @param argument the message argument, usually the path.
   * @param cause the cause.
   */
  public DataAccessException(int code, String argument, Throwable cause) {
    super(code, new String[] {argument}, cause);
  }
}
