/*
 * Builds an image display tag for a field. It uses the source-and-loop binding instead of the XSL
 * setup, so CONFIG is never read, and it adds the renderer's domain name.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.DisplayAsImageTag;
import norvora.util.client.model.Binding;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Renderer for image map view.
 *
 *
 */
public class LegacyImageMapViewRenderer
extends AbstractLegacyViewRenderer {
  
  @Override
  public BodyTag getTag(Field field) {
    DisplayAsImageTag tag = new DisplayAsImageTag();
    Binding binding = field.getBinding();
    setSourceAndUseLoop(binding.getSourcePath(), tag);
    tag.setDomain(getDomain().getName());
    return tag;
  }
}
