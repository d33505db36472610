package norvora.util.client.domain.convert;

import norvora.util.common.JDEException;

/**
 * A value could not be converted to or from its text.
 */
public class ConversionException extends JDEException {

  /**
   * This class adds no fields, so its serialized form is only what it inherits.
   */
  private static final long serialVersionUID = 1L;

  /**
   * @param code the message code.
   * @param arguments the message arguments, may be null.
   * @param cause the cause, may be null.
   */
  public ConversionException(int code, String[] arguments, Throwable cause) {
    super(code, arguments, cause);
  }
}
