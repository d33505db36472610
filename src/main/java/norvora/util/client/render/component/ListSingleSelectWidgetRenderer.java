package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.domain.util.UniqueID;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Connector;
import norvora.util.client.model.Container;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a "radio" button.
 *
 *
 */
public class ListSingleSelectWidgetRenderer extends AbstractComponentRenderer {

  /**
   * Context where selected value is sourced from.
   */
  protected static final String ID_SELECT_SOURCE = "SELECT_SOURCE";

  /**
   * Context where selected value is to be set.
   */
  protected static final String ID_SELECT_TARGET = "SELECT_TARGET";

  /**
   * Connector to the initially selected value (optional).
   */
  protected static final String ID_SELECT_INITIAL = "SELECT_INITIAL";

  /**
   * Separator that distinguishes values in listcolumn.
   */
  protected static final String SEPARATOR = "|";

  /**
   * CSS class of the radio input, to support custom styling.
   */
  private static final String RADIO_CSS_CLASS = "bx--checkbox ";

  /**
   * Renderer implementation for rendering the radio input.
   *
   * @see norvora.util.client.view.ComponentRenderer #render(norvora.util.client.model.Component, org.w3c.dom.DocumentFragment, norvora.util.client.view.RendererContext, norvora.util.client.view.RendererContract)
   *
   */
  public void render(Component component, DocumentFragment content,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    Document owningDocument = content.getOwnerDocument();
    Element widgetContainer = owningDocument.createElement("div");
    Element widget = owningDocument.createElement("input");

    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    Component widgetDataContext = null;
    String initialValue = null;
    String screenContext = "";

    Container widgetContainerHelper = (Container) component;

    // find all controls
    widgetDataContext = widgetContainerHelper
      .getComponentByID(getIdSelectSource());
    Component widgetModifyContext = widgetContainerHelper
      .getComponentByID(getIdSelectTarget());
    Component initialValContext = widgetContainerHelper
      .getComponentByID(getIdSelectInitial());

    fBuilder.setStyle(context.getStyle(component.getStyle().toString()));
    // The target path is taken from the first connector of the target child and bound to the form
    // item; a null connector here fails with a NullPointerException.
    Path targetPath = getFirstConnector(widgetModifyContext).getTargetPath();
    fBuilder.setTargetPath(targetPath);
    String title = getTitle(component, context);
    Field componentWithTargetSet = fBuilder.getComponent();
    String iD = context.addFormItem(componentWithTargetSet, title, null);
    // A fresh unique id goes on the input so that the label's "for" can point to it; the form item
    // id is kept for the name, which groups the radios sharing a target.
    String unqId = UniqueID.getUniqueID();

    // The value starts with the separator, e.g. "|1|2", and is compared in that form with both the
    // initial value and earlier submitted values.
    String valueString = getValue(widgetDataContext, context);

    if (!StringUtils.isNullOrEmpty(valueString)) {
      widget.setAttribute("value", valueString);
    }
    widget.setAttribute("id", unqId);
    String dataTestID = context.getDataTestID(component);
    if (dataTestID != null) {
      widget.setAttribute("data-testid", dataTestID);
    }

    if (!StringUtils.isNullOrEmpty(getName(iD))) {
      // The name comes from the form item id, so radios bound to the same target path share a
      // group.
      widget.setAttribute("name", getName(iD));
    }
    widget.setAttribute("title", title);
    widget.setAttribute("type", getType());
    widget.setAttribute("class", RADIO_CSS_CLASS);

    // The onclick hook is given the form item id, which names the group of inputs.
    if (!StringUtils.isNullOrEmpty(getOnclick(iD))) {
      widget.setAttribute("onclick", getOnclick(iD));
    }

    if (initialValContext != null) {
      initialValue = context.getDataAccessor().get(
        getFirstConnector(initialValContext).getSourcePath());
    }
    // Retrieves the screen context of the page; if not present it stays empty
    try {
      screenContext = context.getDataAccessor()
          .get(ClientPaths.SCOPED_ATTRIBUTE_PATH
            .extendPath(new String[] {"page/screenContext"}));
    } catch (DataAccessException noValue) {
      // no screen context available
    }

    // To preserve the selected radio option after an error has occured and the
    // user is attempting to resubmit the form. If the page context is
    // SubmitError or Submitted
    if ((initialValContext == null)
      && (screenContext.contains("SubmitError")
        || screenContext.contains("Submitted"))) {
      List<String> formItemInitialValues = context
        .getFormItemValuesFromPreviousSubmission(
          componentWithTargetSet.getBinding(), null);
      // Tied to this instance of widget
      if (formItemInitialValues.contains(valueString)) {
        widget.setAttribute("checked", "checked");
      }
    } else if (valueString.equals(initialValue)) {
      // Tied to this instance of widget
      widget.setAttribute("checked", "checked");
    }

    Element checkboxDrawer = owningDocument.createElement("label");
    checkboxDrawer.setAttribute("for", unqId);
    checkboxDrawer.setAttribute("class", "bx--checkbox-label");
    checkboxDrawer.setAttribute("aria-hidden", "true"); // ensure that screen
                                                        // readers don't read
                                                        // the label text
                                                        // 'label'

    // set the label text to a non-breaking space to avoid an empty text
    // bounding box which breaks responsiveness
    checkboxDrawer.setTextContent("\u00a0");

    widgetContainer.setAttribute("class", "bx--checkbox-wrapper"
      + " bx--form-item");

    // Appending the newly created widget contents to the widget container
    widgetContainer.appendChild(widget);
    widgetContainer.appendChild(checkboxDrawer);
    content.appendChild(widgetContainer);
  }

  /**
   * Gets the values of a widget and creates an encoded string
   *
   * @param widget the widget to get the values
   * @param context the rendered Context
   * @return a pipe separated value (Example: 1|2|3|...)
   *
   * @throws DataAccessException
   */
  public String getValue(Component widget, RendererContext context)
    throws DataAccessException {
    String tabbedString = "";
    for (Connector theConnector : widget.getConnectors()) {

      String listColValue = context.getDataAccessor()
          .get(theConnector.getSourcePath());

      // join <listCol> value
      tabbedString = StringUtils.join(SEPARATOR,
        new String[] {tabbedString, listColValue});

    }
    return tabbedString;
  }

  /**
   * Returns the title for the associated component.
   *
   * @param component The component to render.
   * @param context the rendered Context
   *
   * @return The title we need associated with component in param.
   * @throws DataAccessException
   */
  public String getTitle(Component component, RendererContext context)
    throws DataAccessException {
    return getTitle(component, context.getDataAccessor());
  }

  /**
   * @param refId the targetPath the value to updated to
   *
   * @return ID of the name.
   */
  public String getName(String refId) {
    return refId;
  }

  /**
   * Gets the type of the input markup tag.
   *
   * @return the input type "radio"
   */
  public String getType() {
    return "radio";
  }

  /**
   * Get the onclick to be used for the widget element. Subclasses can
   * override.
   *
   * @param iD The id of the cell element.
   *
   * @return The onclick to apply to the widget
   */
  public String getOnclick(String iD) {

    return "";

  }

  /**
   * These getters let subclasses look up different child ids, both when rendering and in
   * acceptData.
   */
  public String getIdSelectSource() {
    return ID_SELECT_SOURCE;
  }

  public String getIdSelectTarget() {
    return ID_SELECT_TARGET;
  }

  public String getIdSelectInitial() {
    return ID_SELECT_INITIAL;
  }

  /**
   *
   * {@inheritDoc}
   *
   * @see norvora.util.client.view.AbstractComponentRenderer #acceptData(java.lang.Object)
   *
   */
  @Override
  public boolean acceptData(Object data) throws PlugInException {

    boolean acceptableType = super.acceptData(data);

    if (acceptableType) {
      if (!Container.class.isAssignableFrom(data.getClass())
        || ((Container) data).getComponents().size() == 0) {
        throw new ClientPlugInException(-121802,
          new String[] {getClass().getName()});
      }
      Container toCheck = (Container) data;
      // find all controls
      Component widgetDataContext = toCheck
        .getComponentByID(getIdSelectSource());
      Component widgetModifyContext = toCheck
        .getComponentByID(getIdSelectTarget());
      Component initialValContext = toCheck
        .getComponentByID(getIdSelectInitial());

      if (widgetDataContext == null || widgetModifyContext == null) {
        throw new ClientPlugInException(-121810,
          new String[] {getClass().getName()});

      }

      validateComponentConnectorsPresent(widgetDataContext);
      validateComponentConnectorsPresent(widgetModifyContext);
      if (initialValContext != null) {
        validateComponentConnectorsPresent(initialValContext);
      }

    }
    return acceptableType;
  }

  /**
   * Gets the first connector of a component.
   *
   * @param theComponent the component whose connectors are read
   * @return the first connector, or null if there is none
   */
  protected Connector getFirstConnector(Component theComponent) {

    Connector firstConnector = null;

    Iterator<Connector> connectors = theComponent.getConnectors().iterator();
    if (connectors.hasNext()) {
      firstConnector = connectors.next();
    }

    return firstConnector;
  }

  /**
   * Checks that a component has at least one connector.
   *
   * @param theComponent the component to check
   * @throws ClientPlugInException if the component has no connectors
   */
  private void validateComponentConnectorsPresent(Component theComponent)
    throws ClientPlugInException {
    if (theComponent.getConnectors().size() == 0) {
      throw new ClientPlugInException(-121810,
        new String[] {getClass().getName()});
    }
  }
}
