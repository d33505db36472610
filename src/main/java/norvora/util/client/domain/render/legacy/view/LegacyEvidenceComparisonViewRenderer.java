/*
 * Creates an evidence comparison tag and applies only the shared XSL setup of source path and
 * optional CONFIG, with no comparison-specific settings.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.EvidenceComparisonTag;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Domain view renderer for evidence comparison view tag.
 *
 */
public class LegacyEvidenceComparisonViewRenderer extends
    AbstractLegacyXSLTagViewRenderer {

  @Override
  public BodyTag getTag(Field field) {
    EvidenceComparisonTag tag = new EvidenceComparisonTag();
    configureTag(field, tag);
    return tag;
  }
}
