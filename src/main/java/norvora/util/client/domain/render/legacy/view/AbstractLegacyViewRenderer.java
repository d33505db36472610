package norvora.util.client.domain.render.legacy.view;

import norvora.util.client.domain.render.legacy.AbstractLegacyRenderer;

/**
 * Base for view renderers built directly on the legacy renderer; getName reports the fixed name
 * "view-renderer".
 */
public abstract class AbstractLegacyViewRenderer
  extends AbstractLegacyRenderer {
  
  public String getName() {
    return "view-renderer";
  }

}
