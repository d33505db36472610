/*
 * Renders a field as another component. It copies the field into a new builder, clears the domain
 * on that copy and gives it the style named by the component-style property, then passes the built
 * component back to the context to render. acceptConfiguration rejects a missing or empty style
 * name before the superclass checks run.
 */
package norvora.util.client.domain.render.view;

import norvora.util.client.ClientException;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import org.w3c.dom.DocumentFragment;

/**
 * ComponentAdapterViewRenderer allows the use of another component
 * within a rendered view.
 */
public class ComponentAdapterViewRenderer extends AbstractViewRenderer {

  private static final String STYLE_PROP = "component-style";

  @Override
  public void render(Field field, DocumentFragment target,
    RendererContext context, RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {

    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    fBuilder.copy(field);
    fBuilder.setDomain(null);

    fBuilder.setStyle(context.getStyle(getProperty(STYLE_PROP)));

    // The copy renders under a subcontract created from the current contract, not under the
    // contract itself.
    context.render(fBuilder.getComponent(), target,
      contract.createSubcontract());
  }

  @Override
  public boolean acceptConfiguration() throws PlugInException {
    String style = getProperty(STYLE_PROP);

    // Null and empty are both rejected; the exception carries this class name and the property
    // name.
    if (style == null || style.length() == 0) {
      throw new PlugInException(
        -121526,
        new String[] {this.getClass().getName(),
          STYLE_PROP});
    }

    return super.acceptConfiguration();
  }

}
