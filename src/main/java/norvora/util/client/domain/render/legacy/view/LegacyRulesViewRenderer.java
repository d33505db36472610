/*
 * Chooses between a static and a dynamic rules tag from the CONTROL parameter, sets that value as
 * the view, and applies the shared XSL setup.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.RulesBase;
import norvora.omega3.taglib.widget.RulesDynamicTag;
import norvora.omega3.taglib.widget.RulesTag;
import norvora.omega3.taglib.widget.XSLTagSupport;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * View rules tag renderer.
 *
 *
 */
public class LegacyRulesViewRenderer
extends AbstractLegacyXSLTagViewRenderer {
  
  @Override
  public BodyTag getTag(Field field) {
    String control = field.getParameters().getWithDefault("CONTROL");
    XSLTagSupport tag = null;

    // Only DEFAULT, SUMMARY or FAILURE select RulesTag; any other value, including null, yields
    // RulesDynamicTag.
    if ("DEFAULT".equals(control) || "SUMMARY".equals(control) || "FAILURE".equals(control)) {
      tag = new RulesTag();

    } else {
      tag = new RulesDynamicTag();
    }
    
    /* Sets the type of the view (DEFAULT, SUMMARY, FAILURE etc) */
    ((RulesBase)tag).setView(control);
    configureTag(field, tag);
    return (BodyTag)tag;
  }
}
