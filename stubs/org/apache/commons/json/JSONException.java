/*
 * Stand-in: the package org.apache.commons.json is not served by Maven Central. This class hands
 * on to org.apache.wink:wink-json4j (package org.apache.wink.json4j), which is.
 */
package org.apache.commons.json;

/**
 * A value could not be turned into JSON. Stand-in that wraps the exception of
 * <code>org.apache.wink.json4j</code>.
 */
public class JSONException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * @param cause the exception of the JSON library.
   */
  public JSONException(final Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
