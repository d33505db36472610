/*
 * Creates a tree control tag and applies only the shared XSL setup of source path and optional
 * CONFIG.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.TreeControlTag;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Renderer for the tree control view tag
 *
 *
 */
public class LegacyTreeControlViewRenderer
extends AbstractLegacyXSLTagViewRenderer {
  
  @Override
  public BodyTag getTag(Field field) {
    TreeControlTag tag = new TreeControlTag();
    configureTag(field, tag);
    return tag;
  }
}
