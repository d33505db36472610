/*
 * Creates a rules editor tag whose view comes from the CONTROL parameter, then applies the shared
 * XSL setup.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.RulesEditorTag;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Renderer for the rules editor view tag.
 * 
 * 
 */
public class LegacyRulesEditorViewRenderer 
  extends AbstractLegacyXSLTagViewRenderer {

  @Override
  public BodyTag getTag(Field field) {
    RulesEditorTag tag = new RulesEditorTag();
    // CONTROL is passed even if null; it is set before configureTag, which sets only source and
    // CONFIG.
    tag.setView(field.getParameters().getWithDefault("CONTROL"));
    configureTag(field, tag);
    return tag;
  }
}
