/*
 * Creates a meeting view tag and applies only the shared XSL setup of source path and optional
 * CONFIG; no meeting-specific attributes are set.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.MeetingViewTag;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Renderer for the Meeting view tag.
 * 
 * 
 */
public class LegacyMeetingViewViewRenderer extends AbstractLegacyXSLTagViewRenderer
{
  @Override
  public BodyTag getTag(Field field) {
    MeetingViewTag  tag = new MeetingViewTag();
    configureTag(field, tag);
    return tag;
  }
}
