/*
 * Creates a heatmap tag and configures it only through the shared XSL setup of source path and
 * optional CONFIG.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.HeatmapTag;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Renderer for the heatmap view tag.
 *
 *
 */
public class LegacyHeatmapViewRenderer
extends AbstractLegacyXSLTagViewRenderer {
  
  public BodyTag getTag(Field field) {
    HeatmapTag tag = new HeatmapTag();
    configureTag(field, tag);
    return tag; 
  }
}
