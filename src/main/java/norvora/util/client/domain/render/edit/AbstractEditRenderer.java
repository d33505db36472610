package norvora.util.client.domain.render.edit;

import norvora.util.client.domain.render.DomainRenderer;
import norvora.util.common.domain.AbstractDomainPlugIn;

/**
 * Base of the renderers that let the user enter or change a field's value.
 */
public abstract class AbstractEditRenderer extends AbstractDomainPlugIn
  implements DomainRenderer {

  /**
   * @return "edit-renderer", the purpose of every edit renderer.
   */
  @Override
  public String getName() {
    return "edit-renderer";
  }
}
