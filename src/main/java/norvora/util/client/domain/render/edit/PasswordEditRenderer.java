/*
 * Builds a single password input element in the fragment's owner document, sets its attributes
 * through the inherited setAttributes with the "password" CSS class, adds a left-to-right
 * direction when bidirectional support is on, and appends it to the output.
 */
package norvora.util.client.domain.render.edit;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.globalization.BaseTextDirection;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class PasswordEditRenderer extends TextEditRenderer {

  /**
   * Passed to setAttributes as the default CSS class for the input.
   */
  private static final String DEFAULT_INPUT_CSS_CLASS = "password";
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void render(Field component, DocumentFragment output,
      final RendererContext context, final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    Element input = output.getOwnerDocument().createElement("input");
    input.setAttribute("type", "password");
    setAttributes(input, component, context, contract, DEFAULT_INPUT_CSS_CLASS);

    if (BidiUtils.isBidi()){
      // In bidirectional mode, the masked input gets a fixed left-to-right direction whatever the
      // surrounding page direction is.
      input.setAttribute("dir", BaseTextDirection.LTR.toString());
    }
    output.appendChild(input);
  }
  
  @Override
  protected boolean shouldRegisterWithNorvoraFormsAPI() {
    // Password fields are kept out of the Norvora forms API registration that the parent renderer
    // otherwise performs.
    return false;
  }
}
