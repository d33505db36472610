package norvora.util.client.domain.render.legacy.view;

import norvora.util.client.domain.render.legacy.edit.LegacyEvidenceReviewEditRenderer;

/**
 * Domain view renderer for evidence review tag.
 *
 *
 */
public class LegacyEvidenceReviewViewRenderer
extends LegacyEvidenceReviewEditRenderer {
  
  /**
   * Reuses the evidence review edit renderer, changing only the reported name.
   */
  @Override
  public String getName() {
    return "view-renderer";
  }
}
