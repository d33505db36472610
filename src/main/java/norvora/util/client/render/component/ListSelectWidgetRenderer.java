package norvora.util.client.render.component;

import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Connector;
import norvora.util.client.model.Container;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a "radio" button.
 *
 *
 */
public class ListSelectWidgetRenderer extends AbstractComponentRenderer {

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
   * Renderer implementation for rendering the radio input.
   *
   * @see norvora.util.client.view.ComponentRenderer #render(norvora.util.client.model.Component, org.w3c.dom.DocumentFragment, norvora.util.client.view.RendererContext, norvora.util.client.view.RendererContract)
   *
   */
  public void render(Component component, DocumentFragment content,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    Document owningDocument = content.getOwnerDocument();

    Element widget = owningDocument.createElement("input");

    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    Component widgetDataContext = null;
    String initialValue = null;

    // acceptData has already checked that the component is a container holding source and target
    // children, each with at least one connector.
    Container widgetContainer = (Container) component;

    // find all controls
    widgetDataContext = widgetContainer.getComponentByID(ID_SELECT_SOURCE);
    Component widgetModifyContext = widgetContainer
      .getComponentByID(ID_SELECT_TARGET);
    Component initialValContext = widgetContainer
      .getComponentByID(ID_SELECT_INITIAL);

    fBuilder.setStyle(context.getStyle(component.getStyle().toString()));
    // Only the first target connector is used; it decides where the selected value is submitted.
    fBuilder.setTargetPath(
      getFirstConnector(widgetModifyContext).getTargetPath());
    String title = getTitle(component, context);
    // The form item id is also used as the input name, so every radio bound to the same target
    // shares one group.
    String iD = context.addFormItem(fBuilder.getComponent(), title,
      null);

    // The joined value always starts with the separator, since the first join is against an empty
    // string; e.g. columns "1" and "2" give "|1|2". The same string is compared with the initial
    // value below, so both must use this form.
    String tabbedString = getValue(widgetDataContext, context);

    if (!StringUtils.isNullOrEmpty(tabbedString)) {
      widget.setAttribute("value", tabbedString);
    }
    widget.setAttribute("id", iD);
    String myName = getName(iD);

    if (!StringUtils.isNullOrEmpty(myName)) {
      // The name attribute takes the form item id, not the value returned by getName; getName only
      // decides whether the attribute is written at all.
      widget.setAttribute("name", iD);
    }
    widget.setAttribute("title", title);
    widget.setAttribute("type", getType());

    if (!StringUtils.isNullOrEmpty(getOnclick(iD))) {
      widget.setAttribute("onclick", getOnclick(iD));
    }

    if (initialValContext != null) {
      initialValue = context.getDataAccessor().get(
        getFirstConnector(initialValContext).getSourcePath());
    }

    // Tied to this instance of widget
    if (tabbedString.equals(initialValue)) {
      widget.setAttribute("checked", "checked");
    }

    content.appendChild(widget);
  }

  /**
   * Gets the values of a widget and creates an encoded string
   *
   * @param widget the widget to get the values
   * @param context the rendered Context
   * @return a pipe separated tabbedString (Example: 1|2|3|...)
   *
   * @throws DataAccessException
   */
  public String getValue(Component widget, RendererContext context)
    throws DataAccessException {
    // Starting from an empty string makes every result begin with the separator, e.g. connectors
    // "1", "2", "3" give "|1|2|3".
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
      // A non-container, or a container with no children, fails with -121802 rather than being
      // rejected by returning false.
      if (!Container.class.isAssignableFrom(data.getClass())
        || ((Container) data).getComponents().size() == 0) {
        throw new ClientPlugInException(-121802,
          new String[] {getClass().getName()});
      }
      Container toCheck = (Container) data;
      // find all controls
      Component widgetDataContext = toCheck
        .getComponentByID(ID_SELECT_SOURCE);
      Component widgetModifyContext = toCheck
        .getComponentByID(ID_SELECT_TARGET);
      Component initialValContext = toCheck
        .getComponentByID(ID_SELECT_INITIAL);

      // Source and target are required; the initial-value child is optional and only checked when
      // present.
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
  private Connector getFirstConnector(Component theComponent) {

    // Returns null for a component with no connectors; callers rely on acceptData having ruled
    // that out.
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
