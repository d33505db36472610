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
    
    // Each checkbox gets its own name ("name0", "name1", ...), so ticks are posted separately
    // instead of as one field.
    int i = 0;
    // Each option becomes a span holding its text followed by a checkbox whose value is the option
    // itself.
    for (String option : options) {
      Element span = fragment.getOwnerDocument().createElement("span");
      fragment.appendChild(span);
      
      HTMLUtils.appendText(span, option);
      
      Element cb = fragment.getOwnerDocument().createElement("input");
      cb.setAttribute("type", "checkbox");
      cb.setAttribute("name", "name" + i++);
      cb.setAttribute("value", option);
      
      span.appendChild(cb);
    }
    
    
  }
}
