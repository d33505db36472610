/*
 * Creates a rates table tag and configures it only through the shared XSL setup of source path and
 * optional CONFIG.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.RatesTableTag;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Renders the view rates table tag.
 *
 *
 */
public class LegacyRatesTableViewRenderer
extends AbstractLegacyXSLTagViewRenderer {
  
  @Override
  public BodyTag getTag(Field field) {
    RatesTableTag tag = new RatesTableTag();
    configureTag(field, tag);
    return tag;
  }
}
