package norvora.util.client.domain.render;

import norvora.util.client.ClientException;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugIn;
import norvora.util.common.plugin.PlugInException;
import org.w3c.dom.DocumentFragment;

/**
 * A renderer that a domain configures to view, edit or select a field's value.
 */
public interface DomainRenderer extends PlugIn {

  /**
   * Renders a field and appends the result to a fragment.
   *
   * @param field the field.
   * @param fragment the fragment.
   * @param context the renderer context.
   * @param contract the contract from the parent renderer.
   * @throws ClientException when rendering fails.
   * @throws DataAccessException when data cannot be read.
   * @throws PlugInException when the field is refused.
   */
  void render(Field field, DocumentFragment fragment, RendererContext context,
    RendererContract contract) throws ClientException, DataAccessException, PlugInException;
}
