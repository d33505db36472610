package norvora.util.client.domain.render.select;

import norvora.util.client.domain.render.edit.AbstractEditRenderer;

/**
 * Base of the renderers that a domain configures to choose a field's value from a list of
 * options; they share the label, width, script and code-table helpers of the edit renderers.
 */
public abstract class AbstractSelectRenderer extends AbstractEditRenderer {

  /**
   * @return "select-renderer", the purpose select renderers are configured for.
   */
  @Override
  public String getName() {
    // Overriding the edit renderers' name configures these renderers for choosing a value, not for
    // editing.
    return "select-renderer";
  }
}
