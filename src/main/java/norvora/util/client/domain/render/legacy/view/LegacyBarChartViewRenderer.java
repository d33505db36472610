package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.BarChartTag;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Renders a {@link BarChartTag} formatted XML data source to a bar chart.
 * 
 * @see AbstractLegacyXSLTagViewRenderer#configureTag
 */

public class LegacyBarChartViewRenderer extends AbstractLegacyXSLTagViewRenderer {

  public BodyTag getTag(Field field) {

    BarChartTag tag = new BarChartTag();
    // Delegates all data source setup to the shared XSL tag configuration, so this class only
    // picks the tag type.
    configureTag(field, tag);
    return tag;
  }

}
