/*
 * Emits one hidden input for a Field. Its name, and its id unless excluded, comes either from the
 * binding's target path, resolved through the data accessor, or from the id the context returns
 * when the field is registered as a form item. Its value comes from the optional source path.
 * acceptData ensures the component is a Field with a target path before render casts it.
 */
package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.Field;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * <p>Standard renderer renders an HTML &lt;input type="hidden"/&gt; element.</p>
 */
public class HiddenInputRenderer extends AbstractComponentRenderer {

  /** Property name for the resolve target path to ID property */
  private static final String PROP_RESOLVE_TARGET_TO_ID =
    "resolve-target-path-to-id";

  /**
   * Name of the parameter which indicates whether an "id" attribute should
   * be excluded in the hidden input HTML element
   */
  private static final String PARAM_EXCLUDE_ID_ATTR = "exclude-id-attribute";

  /**
   * Name of the parameter which indicates whether to set the DCL "dcl-blankable"
   * attribute to the value of false on hidden input HTML element.
   */
  private static final String PARAM_SET_DCL_NOT_BLANKABLE =
    "set-dcl-not-blankable";

  public HiddenInputRenderer() {

  }

  @Override
  public void render(Component component, DocumentFragment fragment,
    RendererContext context, RendererContract contract) throws ClientException,
    DataAccessException, PlugInException {

    boolean excludeIDAttribute =
      "true".equals(component.getParameters().get(PARAM_EXCLUDE_ID_ATTR));

    boolean setDCLNotBlankableAttribute =
      "true".equals(component.getParameters().get(PARAM_SET_DCL_NOT_BLANKABLE));

    // This flag is read with getProperty, unlike the two flags above, which come from the
    // component's parameters.
    boolean resolveTargetToID =
      "true".equals(getProperty(PROP_RESOLVE_TARGET_TO_ID));

    String sourcePathValue = null;
    String targetID;

    Field field = (Field) component;

    // When resolving the target to an id, the field is not registered with context.addFormItem.
    if (resolveTargetToID) {
      targetID =
        context.getDataAccessor().get(field.getBinding().getTargetPath());
    } else {
      // default value (auto-generated id)
      targetID = context.addFormItem(field, null, null);
    }

    // The source path is optional; without one, sourcePathValue stays null and no value attribute
    // is written.
    if (field.getBinding().getSourcePath() != null) {
      sourcePathValue =
        context.getDataAccessor().get(
          field.getBinding().getSourcePath());
    }

    Element hiddenElement = fragment.getOwnerDocument().createElement("input");

    hiddenElement.setAttribute("type", "hidden");
    hiddenElement.setAttribute("name", targetID);

    if (!excludeIDAttribute) {
      hiddenElement.setAttribute("id", targetID);
    }

    if (setDCLNotBlankableAttribute) {
      hiddenElement.setAttribute("dcl-blankable", "false");
    }

    // If the source value is not set, for example null when there is no source path, the value
    // attribute is left out.
    if (StringUtils.isSet(sourcePathValue)) {
      hiddenElement.setAttribute("value", sourcePathValue);
    }

    fragment.appendChild(hiddenElement);
  }

  @Override
  public boolean acceptData(Object data) throws PlugInException {

    boolean acceptable = super.acceptData(data);

    // The cast is done only after the superclass has accepted the data.
    Component component = acceptable ? (Component) data : null;

    if (acceptable && !isField(component)) {
      throw new ClientPlugInException(
        -121810, new String[] {
          this.getClass().getName()
        });
    }

    return acceptable;
  }

  private boolean isField(Component component) {

    boolean isField = false;

    // Both checks are needed: render casts to Field, and it reads the target path whenever
    // resolve-target-path-to-id is set.
    if (Field.class.isAssignableFrom(component.getClass())) {

      Field field = (Field) component;

      if (field.getBinding().getTargetPath() != null) {

        isField = true;

      }

    }

    return isField;
  }

}
