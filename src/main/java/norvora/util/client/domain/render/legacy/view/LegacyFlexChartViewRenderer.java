/*
 * Produces a view-mode FlexChartTag for a field, leaving all attribute setup to the inherited
 * configureTag before returning the tag.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.FlexChartTag;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Generic renderer for the various FlexChart JSP tags
 */

public class LegacyFlexChartViewRenderer extends AbstractLegacyXSLTagViewRenderer {

  public BodyTag getTag(Field field) {
    FlexChartTag tag = new FlexChartTag();
    configureTag(field , tag);
    return tag;
  }

}
