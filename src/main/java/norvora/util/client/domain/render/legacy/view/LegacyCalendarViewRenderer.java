/*
 * Creates a calendar tag for a field and configures it with the shared source and CONFIG setup;
 * nothing calendar-specific is set.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.CalendarTag;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Renderer for the calendar view tag.
 *
 *
 */
public class LegacyCalendarViewRenderer
extends AbstractLegacyXSLTagViewRenderer {
  
  @Override
  public BodyTag getTag(Field field) {
    CalendarTag tag = new CalendarTag();
    configureTag(field, tag);
    return tag;
  }
}
