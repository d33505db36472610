/*
 * Reads a field's value through its binding's source path and writes text for it into the target
 * fragment. When the message property is unset or "false", the value is used as a key under the
 * general resources path, in the category named by the resource property, and the looked-up text
 * is written. Any other message setting writes the value itself. A null or empty value writes
 * nothing and sets no control variable.
 */
package norvora.util.client.domain.render.view;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;

/**
 * ViewRenerder for rendering fields data from resource bundles.
 * No jsp tag is required when using this view renderer.
 */
public class ResourceViewRenderer extends AbstractViewRenderer {

  private static final String kResourceProperty = "resource";

  private static final String kMessageProperty = "message";

  private static final String kFalse = "false";

  @Override
  public void render(Field field, DocumentFragment target,
    RendererContext context, RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {

    // Without a source path there is nothing to read, so the field fails with a ClientException
    // naming this class.
    if (field.getBinding().getSourcePath() == null) {
      throw new ClientException(
        -132000, getClass()
          .getName());
    }

    Path sourcePath = field.getBinding().getSourcePath();
    String fieldValue = context.getDataAccessor().get(sourcePath);

    String controlVariable = field.getParameters().getWithDefault(
      "CONTROL_REF");

    if (fieldValue != null && fieldValue.length() > 0) {
      String renderedText;
      String messageProp = getProperty(kMessageProperty);

      // An unset message property counts as "false", so a resource lookup is the default; for
      // example, resource "cat" and value "A" read the general resources path extended by "cat"
      // and then "A".
      if (messageProp == null || messageProp.equals(kFalse)) {

        String resourceCat = getProperty(kResourceProperty);
        Path path = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(new String[] {
          resourceCat, fieldValue});

        renderedText = context.getDataAccessor().get(path);
      } else {
        renderedText = fieldValue;
      }

      if (BidiUtils.isBidi()) {
        BidiUtils.appendSpanNode(target, renderedText);
      } else {
        HTMLUtils.appendTextNode(target, renderedText);
      }
      // The control variable receives the raw field value, not the resolved resource text.
      if (controlVariable != null) {
        context.addControlVariable(controlVariable, fieldValue);
      }
    }
  }
}
