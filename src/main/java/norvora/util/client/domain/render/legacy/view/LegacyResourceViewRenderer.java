/*
 * Builds a resource lookup tag bound to the field's source path with looping, then configures it
 * from renderer properties.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.message.GetResourceTag;
import norvora.util.client.model.Binding;
import norvora.util.client.model.Field;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Domain view renderer that renders a resource tag.
 *
 *
 */
public class LegacyResourceViewRenderer
extends AbstractLegacyViewRenderer {
  
  @Override
  public BodyTag getTag(Field field) {
    GetResourceTag tag = new GetResourceTag();
    Binding binding = field.getBinding();
    String val;
    
    setSourceAndUseLoop(binding.getSourcePath(), tag);
    
    // A missing "message" property still sets local message explicitly to "false".
    val = getProperty("message");
    if (val != null) {
      tag.setLocalMessage(val);
    } else {
      tag.setLocalMessage("false");
    }
    
    // A missing "resource" property leaves the tag's resource category untouched.
    val = getProperty("resource");
    if (val != null) {
      tag.setResourceCat(val);
    }
    
    return tag; 
  }
}
