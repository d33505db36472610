/*
 * Base for select renderers: it keeps all edit-renderer behaviour and reports the fixed name
 * "select-renderer".
 */
package norvora.util.client.domain.render.legacy.select;

import norvora.util.client.domain.render.legacy.edit.AbstractLegacyEditRenderer;

/**
 * Base class for legacy select renderers.
 *
 *
 */
public abstract class AbstractLegacySelectRenderer
extends AbstractLegacyEditRenderer {
  
  public String getName() {
    return "select-renderer";
  } 
}
