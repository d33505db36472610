/*
 * Stand-in: the package org.apache.commons.json is not served by Maven Central. This class hands
 * on to org.apache.wink:wink-json4j (package org.apache.wink.json4j), which is.
 */
package org.apache.commons.json;

/**
 * A JSON object. Stand-in that hands on to <code>org.apache.wink.json4j.JSONObject</code>.
 */
public class JSONObject {

  private final org.apache.wink.json4j.JSONObject object = new org.apache.wink.json4j.JSONObject();

  /**
   * Creates an empty object.
   */
  public JSONObject() {
  }

  /**
   * @param key the key.
   * @param value the value.
   * @return this object.
   * @throws JSONException when the value cannot be held in JSON.
   */
  public JSONObject put(final String key, final Object value) throws JSONException {
    try {
      object.put(key, value);
    } catch (final org.apache.wink.json4j.JSONException e) {
      throw new JSONException(e);
    }
    return this;
  }

  /**
   * @return the object as JSON text.
   */
  @Override
  public String toString() {
    return object.toString();
  }
}
