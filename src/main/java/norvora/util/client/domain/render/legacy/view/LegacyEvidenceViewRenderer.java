/*
 * Creates an evidence tag, applies the shared XSL setup, then sets compare and mode from renderer
 * properties.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.EvidenceTag;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Domain view renderer that renders an evidence tag.
 *
 *
 */
public class LegacyEvidenceViewRenderer extends
    AbstractLegacyXSLTagViewRenderer {
  
  @Override
  public BodyTag getTag(Field field) {
    EvidenceTag tag = new EvidenceTag();
    configureTag(field, tag);
    String val;
    
    // Renderer properties, not field parameters, decide compare and mode; a missing property falls
    // back to "false" or "text".
    val = getProperty("compare");
    if (val != null) {
      tag.setCompare(val);
    } else {
      tag.setCompare("false");
    }
    
    val = getProperty("mode");
    if (val != null) {
      tag.setMode(val);
    } else {
      tag.setMode("text");
    }
    
    return tag;
  }
}
