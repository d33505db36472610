/*
 * Creates an evidence tab container tag and applies only the shared XSL setup of source path and
 * optional CONFIG; no other attributes are set here.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.EvidenceTabContainerTag;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Renderer for the evidence tab container view tag.
 *
 *
 */
public class LegacyEvidenceTabContainerViewRenderer
extends AbstractLegacyXSLTagViewRenderer {
  
  @Override
  public BodyTag getTag(Field field) {
    EvidenceTabContainerTag tag = new EvidenceTabContainerTag();
    configureTag(field, tag);
    return tag;
  }
}
