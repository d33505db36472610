package norvora.util.common.path;

/**
 * The caller may not read the data at a path.
 */
public class DataAccessSecurityException extends DataAccessException {

  private static final long serialVersionUID = 1L;

  /**
   * @param code the message code.
   * @param argument the message argument, usually the path.
   */
  public DataAccessSecurityException(int code, String argument) {
    // Uses the same message rules, so handlers of DataAccessException also catch it.
    super(code, argument);
  }
}
