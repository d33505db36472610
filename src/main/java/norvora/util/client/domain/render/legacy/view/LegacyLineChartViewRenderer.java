package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.FlexLineChartTag;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Renders a {@link FlexLineChartTag} formatted XML data source to a line (XY axis)
 * chart.
 * 
 * @see AbstractLegacyXSLTagViewRenderer#configureTag
 */
public class LegacyLineChartViewRenderer extends AbstractLegacyXSLTagViewRenderer {
  public BodyTag getTag(Field field) {

    FlexLineChartTag tag = new FlexLineChartTag();

    // Uses the shared XSL tag setup; the line chart tag itself decides the XY axis layout.
    configureTag(field, tag);

    return tag;
  }

}
