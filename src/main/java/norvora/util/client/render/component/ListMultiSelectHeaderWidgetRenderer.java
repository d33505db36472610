package norvora.util.client.render.component;

import norvora.omega3.config.appconfig.NorvoraConfig;
import norvora.omega3.util.CDEJResources;
import norvora.util.client.ClientException;
import norvora.util.client.domain.util.UniqueID;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Container;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a header widget, that will give a Select or Deselect all checkbox
 */
public class ListMultiSelectHeaderWidgetRenderer extends
    ListSingleSelectWidgetRenderer {

  /** ID to be used to find the source widget of the multi select */
  protected static final String ID_SELECT_SOURCE = "MULTI_SELECT_SOURCE";

  /** ID to be used to find the target widget of the multi select */
  protected static final String ID_SELECT_TARGET = "MULTI_SELECT_TARGET";

  /**
   * ID to be used to find the initial value of the multi select (for updates)
   */
  protected static final String ID_SELECT_INITIAL = "MULTI_SELECT_INITIAL";

  /** Resource to extract the multi select header widget title from cdejProperties. */
  protected static final String TITLE_PROPERTY = "checkbox.all.title";

  /** CSS class for checkboxes */
  private static final String CHECKBOX_CSS_CLASS = "bx--checkbox ";

  @Override
  public void render(Component component, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    // When the configuration does not enable select-all, only a non-breaking space is emitted, so
    // the header cell is not left empty.
    boolean selectAllEnabled = Boolean.parseBoolean(NorvoraConfig.getInstance()
      .getEnableSelectAllCheckbox());
    if (selectAllEnabled) {
      Document ownerDoc = fragment.getOwnerDocument();
      Element inputWrapper = ownerDoc.createElement("div");
      Element input = ownerDoc.createElement("input");
      FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
      Component sourceWidget = null;
      String initialValue = null;
      // The container must hold a MULTI_SELECT_TARGET child, since the field's target path is
      // taken from its first connector. These IDs match the body renderer, so header and rows
      // resolve the same widgets.
      Container widgetContainer = (Container) component;
      sourceWidget = widgetContainer.getComponentByID(getIdSelectSource());
      Component targetWidget = widgetContainer.getComponentByID(getIdSelectTarget());
      Component initialWidget = widgetContainer.getComponentByID(
        getIdSelectInitial());


      // create fieldbuilder
      fBuilder.setStyle(context.getStyle(component.getStyle().toString()));
      // set target path
      fBuilder.setTargetPath(getFirstConnector(targetWidget).getTargetPath());
      // render the field
      String title = getTitle(component, context);
      // Registering the field yields the target ID. It is used by the select-all script below but
      // not as the input's name.
      String targetID = context.addFormItem(fBuilder.getComponent(), title, null);

      // get the source value
      String tabbedString = getValue(sourceWidget, context);
      // set the value
      if (!StringUtils.isNullOrEmpty(tabbedString)) {
        input.setAttribute("value", tabbedString);
      }
      // set id
      String unqId = UniqueID.getUniqueID();
      input.setAttribute("id", unqId);

      // set data testID
      String dataTestID = context.getDataTestID(component);
      if (dataTestID != null) {
          input.setAttribute("data-testid", dataTestID);
      }

      // set name
      if (!StringUtils.isNullOrEmpty(getName(targetID))) {
        input.setAttribute("name", targetID);
      }

      // set title
      input.setAttribute("title", title);

      // set Type
      input.setAttribute("type", getType());

      // set class
      input.setAttribute("class", CHECKBOX_CSS_CLASS);

      // set onclick
      if (!StringUtils.isNullOrEmpty(getOnclick("__o3id"))) {
        // The literal "__o3id" is passed, giving "ToggleSelectAll(this, '__o3id')", not the
        // registered target ID.
        input.setAttribute("onclick", getOnclick("__o3id"));
      }

      // if list has initial widget and this widget is current selected, then
      // check the widget
      if (initialWidget != null) {
        initialValue = context.getDataAccessor().get(
          getFirstConnector(initialWidget).getSourcePath());
      }

      // Check/Uncheck the checkbox
      if (tabbedString.equals(initialValue)) {
        input.setAttribute("checked", "checked");
      }

      // render the checkbox drawer
      Element checkboxDrawer = ownerDoc.createElement("label");
      // The label is tied to the input by its unique ID and hidden from assistive technology. Its
      // non-breaking space gives it content to draw the checkbox on.
      checkboxDrawer.setAttribute("for", unqId);
      checkboxDrawer.setAttribute("class", "bx--checkbox-label");
      checkboxDrawer.setAttribute("aria-hidden", "true");
      checkboxDrawer.setTextContent("\u00A0");
      
      inputWrapper.setAttribute("class", "bx--checkbox-wrapper" + " " 
          + "bx--form-item");
      // render form component checkbox
      inputWrapper.appendChild(input);
      inputWrapper.appendChild(checkboxDrawer);
      fragment.appendChild(inputWrapper);
      // The script is added only when the checkbox itself is rendered.
      addSelectAllIfNeededJS(context, targetID);
    } else {
      HTMLUtils.appendNbsp(fragment);
    }

  }

  /**
   * Wraps the call in dojo/ready so selectAllIfNeeded runs only after the page is ready. The
   * target ID is passed as both arguments.
   */
  private void addSelectAllIfNeededJS(RendererContext context, String targetID) {
    StringBuffer scriptContent = new StringBuffer();
    scriptContent.append("require([\"dojo/ready\"], function(ready){");
    scriptContent.append("ready(function(){");
    scriptContent.append("selectAllIfNeeded('" + targetID + "', '" + targetID
      + "')");
    scriptContent.append("});");
    scriptContent.append("});");
    // render
    context.includeScripts("text/javascript", new String[] { scriptContent.toString() });
  }

  @Override
  public String getTitle(Component component, RendererContext context)
      throws DataAccessException {
    // The component and context are ignored. The title is always the fixed resource text.
    return CDEJResources.getProperty(TITLE_PROPERTY);
  }

  @Override
  public String getType() {
    return "checkbox";
  }

  @Override
  public String getName(String targetID) {
    // multi-select header doesn't need name
    return "";
  }

  @Override
  public String getValue(Component sourceWidget, RendererContext context)
      throws DataAccessException {
    // multi-select header doesn't need value
    return "";
  }

  @Override
  public String getOnclick(String targetID) {
    return "ToggleSelectAll" + "(this, '" + targetID + "')";
  }

  @Override
  public String getIdSelectSource() {
    return ID_SELECT_SOURCE;
  }

  @Override
  public String getIdSelectTarget() {
    return ID_SELECT_TARGET;
  }

  @Override
  public String getIdSelectInitial() {
    return ID_SELECT_INITIAL;
  }

}
