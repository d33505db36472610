/*
 * Shared setup for XSL-based view tags: subclasses create their tag and pass it to configureTag.
 */
package norvora.util.client.domain.render.legacy.view;

import norvora.omega3.taglib.widget.XSLTagSupport;
import norvora.util.client.model.Binding;
import norvora.util.client.model.Field;

/**
 * Abstract superclass of xsl tag view renderers.
 *
 *
 */
public abstract class AbstractLegacyXSLTagViewRenderer
extends AbstractLegacyViewRenderer {
  
  /**
   * Binds the tag to the field's source path, then sets CONFIG only when the parameter is present,
   * so a missing value leaves the tag's own config.
   */
  protected void configureTag(Field field, XSLTagSupport tag) {
    Binding binding = field.getBinding();
    setSource(binding.getSourcePath(), tag);
    
    String val = field.getParameters().getWithDefault("CONFIG");
    if (val != null) {
      tag.setConfig(val);
    }        
  }
}
