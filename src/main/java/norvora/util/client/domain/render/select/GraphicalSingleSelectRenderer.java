package norvora.util.client.domain.render.select;

import norvora.util.client.ClientException;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.dom.html2.HTMLUtils;

import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class GraphicalSingleSelectRenderer
  extends AbstractSelectRenderer {

  
  @Override
  public void render(Field field, DocumentFragment fragment, RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException {
    
    Path optionsPath = field.getBinding().getOptionsPath();
    
    List<String> options = context.getDataAccessor().getList(optionsPath);
    
    // The options are radio buttons under the field's form-item name, so one value is posted for
    // the field.
    String targetID = context.addFormItem(field, null, null);
    // Each option becomes a span holding its text followed by a radio button whose value is the
    // option itself.
    for (String option : options) {
      Element span = fragment.getOwnerDocument().createElement("span");
      fragment.appendChild(span);
      
      HTMLUtils.appendText(span, option);
      
      Element radio = fragment.getOwnerDocument().createElement("input");
      radio.setAttribute("type", "radio");
      radio.setAttribute("name", targetID);
      radio.setAttribute("value", option);
      
      span.appendChild(radio);
    }
    
    
  }
}
