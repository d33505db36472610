package norvora.util.client.view.internal;

import java.util.HashMap;
import java.util.Map;
import norvora.util.client.view.RendererContract;

/**
 * A contract: the values a renderer provides, read back by the renderer that handed it on.
 */
public class DefaultRendererContract implements RendererContract {

  private final Map<String, String> values = new HashMap<String, String>();

  /**
   * {@inheritDoc}
   */
  public RendererContract createSubcontract() {
    // The subcontract starts empty and shares no values with this contract, so a value provided
    // here cannot be required there.
    return new DefaultRendererContract();
  }

  /**
   * {@inheritDoc}
   */
  public void provide(String name, String value) {
    values.put(name, value);
  }

  /**
   * {@inheritDoc}
   */
  public String require(String name) {
    // Gives null when nothing was provided under the name; a second provide of a name has replaced
    // the first value.
    return values.get(name);
  }
}
