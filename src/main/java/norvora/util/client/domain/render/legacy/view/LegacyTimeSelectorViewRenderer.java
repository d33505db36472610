/*
 * Reuses the time selector edit renderer's behaviour and overrides only the name, reporting
 * "view-renderer".
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.util.client.domain.render.legacy.edit.LegacyTimeSelectorEditRenderer;

public class LegacyTimeSelectorViewRenderer extends LegacyTimeSelectorEditRenderer {

  public String getName() {
    return "view-renderer";
  }
}
