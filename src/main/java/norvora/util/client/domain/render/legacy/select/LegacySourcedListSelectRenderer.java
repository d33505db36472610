/*
 * Builds a sourced-list select tag for a field. The field's binding paths become the tag's option,
 * label, selection and target sources. The field's parameters, read through getWithDefault, set
 * domain defaults, size, focus, multi-select, blank entry and control. getBodyText supplies the
 * field's label as the tag body.
 */
package norvora.util.client.domain.render.legacy.select;

import norvora.omega3.taglib.formwidget.list.SourcedListTag;
import norvora.util.client.model.Binding;
import norvora.util.client.model.ComponentParameters;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.common.path.Path;
import norvora.util.common.util.xml.XMLEscaper;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * Domain renderer that renders a select.
 *
 *
 */
public class LegacySourcedListSelectRenderer
extends AbstractLegacySelectRenderer {
  
  @Override
  public BodyTag getTag(Field field) {
    SourcedListTag tag = new SourcedListTag();
    Binding binding = field.getBinding();
    ComponentParameters params = field.getParameters();
    String val;
    
    setSource(binding.getOptionsPath(), tag);
    setLabelSource(binding.getOptionsAliasPath(), tag);
        
    setSelectionSource(binding.getSourcePath(), tag);
    setTarget(binding.getTargetPath(), tag);
    setScripts(field, tag);
    
    tag.setDomain(getDomain().getName());
    tag.setUseDomainDefault(params.getWithDefault("USE_DEFAULT"));
            
    // WIDTH is applied only when present, while WIDTH_UNITS and HEIGHT are passed through even
    // when null.
    val = params.getWithDefault("WIDTH");
    if (val != null) {
      tag.setWidth(val);
    }
    tag.setWidthUnits(params.getWithDefault("WIDTH_UNITS"));
    tag.setRows(params.getWithDefault("HEIGHT"));
    
    // Only the exact string "true" sets tab index 1; any other value, null included, leaves the
    // tab index untouched.
    val = params.getWithDefault("INITIAL_FOCUS");
    if ("true".equals(val)) {
      tag.setTabIndex("1");
    }
    tag.setMultiple(params.getWithDefault("MULTIPLE_SELECT"));
    tag.setAllowBlankEntry(params.getWithDefault("USE_BLANK"));
    tag.setControl(params.getWithDefault("CONTROL"));
        
    return tag;
  }
  
  public String getBodyText(Field field) {
    // The label is XML-escaped before it becomes body text.
    return XMLEscaper.escapeXML(field.getParameters().getWithDefault("LABEL"));
  }
  
  /**
   * Configure label source.
   *
   * @param labelSourcePath Path to label source object
   * @param tag Tag to configure
   */
  private void setLabelSource(Path labelSourcePath,
    SourcedListTag tag) {
    // The size check comes first so that the two getStep calls stay in range. Example: with a
    // 3-step prefix, a 5-step path that starts with it gives the bean from step 3 and the field
    // from step 4. A shorter, null or non-matching path sets no label source.
    int siPrefixSize = ClientPaths.BOPI_PATH.size();
    
    if ((labelSourcePath != null) && (labelSourcePath.size() >= siPrefixSize+2)) {
      if (labelSourcePath.startsWith(ClientPaths.BOPI_PATH)) {
        tag.setLabelSourceBean(labelSourcePath.getStep(siPrefixSize).getSelector());
        tag.setLabelSourceField(labelSourcePath.getStep(siPrefixSize+1).getSelector());
      }
    }
  }
}
