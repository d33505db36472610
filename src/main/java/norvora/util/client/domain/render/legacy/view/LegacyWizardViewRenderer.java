/*
 * Creates a wizard tag and configures it only through the shared XSL setup of source path and
 * optional CONFIG.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.WizardTag;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Renders the view wizard tag.
 *
 *
 */
public class LegacyWizardViewRenderer
extends AbstractLegacyXSLTagViewRenderer {
  
  @Override
  public BodyTag getTag(Field field) {
    WizardTag tag = new WizardTag();
    configureTag(field, tag);
    return tag;
  }
}
