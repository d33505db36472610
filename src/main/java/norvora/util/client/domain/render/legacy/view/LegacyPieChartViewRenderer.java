package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.FlexPieChartTag;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Renders a {@link FlexPieChartTag} formatted XML data source to a pie chart.
 * 
 * @see AbstractLegacyXSLTagViewRenderer#configureTag
 */

public class LegacyPieChartViewRenderer extends AbstractLegacyXSLTagViewRenderer {

  public BodyTag getTag(Field field) {
    FlexPieChartTag tag = new FlexPieChartTag();
    // Uses the shared XSL tag setup; the pie chart tag itself decides the pie layout.
    configureTag(field, tag);
    return tag;
  }

}
