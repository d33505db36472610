/*
 * Builds a new ChartTag for each field and configures it from that field with the inherited
 * configureTag, so the legacy tag-based view path draws the field as a chart.
 */
package norvora.util.client.domain.render.view;

import norvora.omega3.taglib.widget.ChartTag;
import norvora.util.client.domain.render.legacy.view.AbstractLegacyXSLTagViewRenderer;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

public class ChartViewRenderer extends AbstractLegacyXSLTagViewRenderer {
  @Override
  public BodyTag getTag(Field field) {
    ChartTag tag = new ChartTag();
    configureTag(field, tag);

    return tag;
  }
}
