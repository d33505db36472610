/*
 * Stand-in: the package org.apache.commons.json is not served by Maven Central. This class hands
 * on to org.apache.wink:wink-json4j (package org.apache.wink.json4j), which is.
 */
package org.apache.commons.json;

import java.util.Collection;

/**
 * A JSON array. Stand-in that hands on to <code>org.apache.wink.json4j.JSONArray</code>.
 */
public class JSONArray {

  private final org.apache.wink.json4j.JSONArray array;

  /**
   * @param values the values, in order.
   * @throws JSONException when a value cannot be held in JSON.
   */
  public JSONArray(final Collection<?> values) throws JSONException {
    try {
      array = new org.apache.wink.json4j.JSONArray(values);
    } catch (final org.apache.wink.json4j.JSONException e) {
      throw new JSONException(e);
    }
  }

  /**
   * @return the array as JSON text.
   */
  @Override
  public String toString() {
    return array.toString();
  }
}
