/*
 * Creates a workflow tag and configures it only through the shared XSL setup of source path and
 * optional CONFIG.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.WorkflowTag;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Renders the view workflow tag.
 *
 *
 */
public class LegacyWorkflowViewRenderer
extends AbstractLegacyXSLTagViewRenderer {
  
  @Override
  public BodyTag getTag(Field field) {
    WorkflowTag tag = new WorkflowTag();
    configureTag(field, tag);
    return tag;
  }
}
