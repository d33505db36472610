/*
 * Renders a text field as a Dojo TextBox div with a placeholder when a prompt text can be found,
 * and otherwise falls back to the inherited input or textarea rendering. The widget gets its
 * placeholder, initial value and length limit first, then is marked as a prompt before the shared
 * setAttributes step adds id, name, classes, tooltip and scripting.
 */
package norvora.util.client.domain.render.edit;

import norvora.util.client.ClientException;
import norvora.util.client.domain.ClientDomain;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class TextEditWithPromptRenderer extends TextEditRenderer{
  
  @Override
  public void render(Field field, DocumentFragment promptContent, RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {
    
    String promptParam = field.getParameters().getWithDefault("PROMPT");
    String promptValue = null;
    
    // DYNAMIC must be exactly "true" here, case included; the PROMPT parameter is then read as a
    // data path, and an unset PROMPT leaves the prompt null.
    if("true".equals(field.getParameters().getWithDefault("DYNAMIC"))){
      if(StringUtils.isSet(promptParam)){
        promptValue = context.getDataAccessor().get(new String[]{promptParam});
      }
    }else{
      promptValue = promptParam;
    }
    
    // An empty but non-null prompt still takes the widget path.
    if(promptValue != null){

      Element widget = promptContent.getOwnerDocument().createElement("div"); //$NON-NLS-1$
      widget.setAttribute("data-dojo-type", "dijit/form/TextBox");
      widget.setAttribute("type", "text");
      widget.setAttribute("class", "text");
      
      //Only use the initial value if USE_DEFAULT not specified or defaulted to 'true'
      boolean useDefault = !"false".equalsIgnoreCase(field.getParameters().getWithDefault("USE_DEFAULT"));
    
      // The prompt value is shown as the placeholder of the textbox
      widget.setAttribute("placeHolder", promptValue);

      //set initial value here
      String value = context.getFormItemInitialValue(field, useDefault, null);
      // An empty initial value adds no value attribute.
      if (value != null && value.length() > 0) {
        widget.setAttribute("value", value);
      }

      setBTD(widget, value);

      try {
        // A failed options lookup or a max of 0 leaves maxlength unset.
        int max = ((ClientDomain)getDomain()).getClientOptions().getMaxSize();
        if (max > 0){
          widget.setAttribute("maxlength", String.valueOf(max));
        } 
      }
      catch (Exception e) {
        //Do nothing
      }
      
      HTMLUtils.appendComment(widget, "c");
      context.includeScriptsFor(new String[]{"dijit.form.TextBox"});
        
      //The 'isPrompt' identifier differentiates this element from a normal
      //TextEdit input when its attributes are set
      widget.setAttribute("isPrompt", "true");
      
      // Must follow the isPrompt marker, which makes any width style become width:100%; this call
      // also replaces the class set above.
      setAttributes(widget, field, context, contract, "text");

      promptContent.appendChild(widget);
    }else{
      // No prompt, so the plain input or textarea is rendered instead.
      super.render(field, promptContent, context, contract);
    }
  }  
}
