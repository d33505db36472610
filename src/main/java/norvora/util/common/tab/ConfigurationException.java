package norvora.util.common.tab;

/**
 * A tab's configuration is not well formed.
 */
public class ConfigurationException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * @param message what is wrong.
   */
  public ConfigurationException(final String message) {
    // The message is the only detail this exception carries; it has no cause.
    super(message);
  }
}
