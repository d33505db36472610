/*
 * Reuses the address edit renderer's tag building as is and overrides only the name, reporting
 * "view-renderer".
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.util.client.domain.render.legacy.edit.LegacyAddressEditRenderer;

/**
 * View renderer for addresses.
 *
 *
 */
public class LegacyAddressViewRenderer
extends LegacyAddressEditRenderer {
  
  public String getName() {
    return "view-renderer";
  }  
}
