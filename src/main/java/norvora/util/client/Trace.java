package norvora.util.client;

/**
 * Debug output, written to standard error only when the system property
 * <code>norvora.trace</code> is "true".
 */
public final class Trace {

  private Trace() {
  }

  /**
   * Writes a debug message when tracing is on.
   *
   * @param message the message.
   */
  public static void debug(String message) {
    // The property is read on every call, so tracing can be switched on or off while running.
    if (Boolean.getBoolean("norvora.trace")) {
      System.err.println(message);
    }
  }
}
