package norvora.util.client.domain.render.edit;

import norvora.util.client.ClientException;
import norvora.util.client.model.Binding;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.dom.html2.HTMLUtils;

import java.util.Iterator;

import org.w3c.dom.DocumentFragment;

/**
 * A general-purpose debugging edit renderer that dumps out information about
 * the page, attributes, bindings and parameters to the source code text. Can be
 * added as a local plugin to any component that implements the
 * {@link EditRenderer} interface.
 *
 * No local plugin properties are required.
 */
public class DebugEditRenderer extends AbstractEditRenderer {
  // _________________________________________________________________________
  @Override
  public void render(Field field, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException {
    // Collects the details into one string that is written as an HTML comment, so it shows in the
    // page source but not on screen.
    StringBuffer result = new StringBuffer(1024);
    Iterator<String> i = field.getParameters().keySet().iterator();

    Binding binding = field.getBinding();

    // The visible marker is the only rendered text; the details follow in a comment.
    HTMLUtils.appendTextNode(fragment, "[DEBUG INFO]");

    result.append("Page ID: '" + context.getPageID() + "'; ");

    result.append("Renderer: '" + getClass().getName() + "'; ");

    if (binding.getSourcePath() != null) {
      result.append("Source Path: '" + binding.getSourcePath() + "'; ");
      // Reads the current value through the source path, so this step can throw
      // DataAccessException.
      result.append("Source Value: '"
          + context.getDataAccessor().get(binding.getSourcePath()) + "'; ");
    } else {
      result.append("Source Path: NONE; ");
    }

    if (binding.getTargetPath() != null) {
      result.append("Target Path: '" + binding.getTargetPath() + "'; ");
      // Registers the field as a form item, just as a real edit renderer would, so the reported
      // target ID is the one the form will use.
      result
          .append("Target ID: '" + context.addFormItem(field, null, null) + "'; ");
    } else {
      result.append("Target Path: NONE; ");
    }

    // The attributes section is written only when the field has parameters; with none, nothing is
    // appended.
    if (i.hasNext()) {
      result.append("Attributes: ");
      while (i.hasNext()) {
        String name = i.next();

        result.append("[" + name + " = '"
            + field.getParameters().get(name) + "']");

        // A separator goes between entries only, so the list ends without a trailing comma.
        if (i.hasNext()) {
          result.append(", ");
        }
      }
      result.append(";");
    }

    HTMLUtils.appendComment(fragment, result.toString());
  }
}
