/*
 * Builds a field-value tag for plain text display, bound to the field's source path with looping.
 * No parameters or renderer properties are read.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.bean.GetFieldTag;
import norvora.util.client.model.Binding;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * View renderer for text fields.
 *
 *
 */
public class LegacyTextViewRenderer
extends AbstractLegacyViewRenderer {
  
  @Override
  public BodyTag getTag(Field field) {
    GetFieldTag tag = new GetFieldTag();
    Binding binding = field.getBinding();
    setSourceAndUseLoop(binding.getSourcePath(), tag);
    return tag; 
  }
}
