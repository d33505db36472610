package norvora.util.client.domain.render.view;

import norvora.util.client.domain.render.DomainRenderer;
import norvora.util.common.domain.AbstractDomainPlugIn;

/**
 * Base of the renderers that show a field's value without letting the user change it.
 */
public abstract class AbstractViewRenderer extends AbstractDomainPlugIn
  implements DomainRenderer {

  /**
   * @return "view-renderer", the purpose of every view renderer.
   */
  @Override
  public String getName() {
    // This does not extend AbstractEditRenderer, so view renderers get none of its label, width or
    // script helpers.
    return "view-renderer";
  }
}
