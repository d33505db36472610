package norvora.util.client.render.component;

import norvora.omega3.util.CDEJResources;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.Connector;
import norvora.util.client.model.Container;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;
import norvora.util.resources.StringUtil;

import org.w3c.dom.DocumentFragment;

/**
 * Renders a list multi select body widget, that will return a tabbed string of each field within the row. 
 * This will be checked depending on whether it is found matching the values rendered in the hidden initial fields. 
 * 
 */
public class ListMultiSelectBodyWidgetRenderer extends
    ListSingleSelectWidgetRenderer {

  /** ID to be used to find the source widget of the multi select */
  protected static final String ID_SELECT_SOURCE = "MULTI_SELECT_SOURCE";

  /** ID to be used to find the target widget of the multi select */
  protected static final String ID_SELECT_TARGET = "MULTI_SELECT_TARGET";

  /**
   * ID to be used to find the initial value of the multi select (for updates)
   */
  protected static final String ID_SELECT_INITIAL = "MULTI_SELECT_INITIAL";

  /** Resource to extract the multi select body widget title from cdejProperties. */
  protected static final String TITLE_ATTR = "checkbox.multiple.title";
  
  /** The name of the parameter denoting the list title*/
  private static final String LIST_TITLE_ATTR = "listTitle";

  /** The name of the parameter denoting the context field */
  private static final String ID_CONTEXT_FIELD = "CONTEXT_FIELD";
  
  /**
   * Rendering is inherited unchanged. Only the name, value, onclick, title and widget IDs differ
   * from single select.
   */
  @Override
  public void render(Component component, DocumentFragment docFrag,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    super.render(component, docFrag, context, contract);
  }

  /**
   * Every row's checkbox gets the same name, the target ID, so all selected rows are submitted
   * under one field.
   */
  @Override
  public String getName(String targetID) {
    // for multi-select checkbox, we use target field as name
    return targetID;
  }

  @Override
  public String getOnclick(String targetID) {
    // For a target ID "t1" this gives "ChooseCheckbox(this, 't1')".
    return "ChooseCheckbox" + "(this, '" + targetID + "')";
  }

  /**
   * Each connector's value is appended to the text built so far with "|" as separator. The result
   * is the checkbox value that is compared with the initial values.
   */
  @Override
  public String getValue(Component sourceWidget, RendererContext context)
      throws DataAccessException {
    String tabbedString = "";
    for (Connector connector : sourceWidget.getConnectors()) {
      // create an array of strings for each field/row within that list
      String listColValue = context.getDataAccessor().get(
        connector.getSourcePath());
      tabbedString = StringUtils.join(SEPARATOR, new String[] {
          tabbedString,
          listColValue });
    }

    return tabbedString;
  }
  
  /**
   * Builds "<listTitle> - <checkbox.multiple.title> - <context field text>". The first part is
   * dropped when the list title is empty, and the last part when there is no context text.
   */
  @Override
  /**
   * {inheritDoc} + contextFieldText appended
   */
  public String getTitle(Component component, RendererContext context)
      throws DataAccessException {
    String listTitlePath = null;
    String listTitle = null;
    String contextField = null;
    // extract the path information from the component
    listTitlePath = component.getParameters().get(LIST_TITLE_ATTR);
    // extract the list title from the data accessor
    if (!StringUtil.isNullOrEmpty(listTitlePath)) {    
      // The listTitle parameter holds a data path, not the title text itself.
      listTitle = context.getDataAccessor().get(new String[] { listTitlePath });
    }

    // The widget must be a Container, because getContextFieldText casts it to one.
    contextField = this.getContextFieldText(component, context);
    String text = "";
    if( !StringUtil.isNullOrEmpty(listTitle) ) {
      text = listTitle + " - " + CDEJResources.getProperty(TITLE_ATTR); 
    } else {
      text = CDEJResources.getProperty(TITLE_ATTR);
    }
    
    if( !StringUtil.isNullOrEmpty(contextField) ) {
      text = text + " - " + contextField;
    }    
    return text;
  }

  @Override
  public String getType() {
    return "checkbox";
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
  
  /**
   * Get and construct text to append to the multi select checkbox title from 
   * context field
   *  
   * @param widget
   * @param context
   * @return String containing the text taken from the context field
   * @throws DataAccessException
   */
  private String getContextFieldText(Component widget, RendererContext context) throws DataAccessException {
    // Returns the empty string when there is no CONTEXT_FIELD child or it has no connectors.
    String contextFieldText = "";
    // get the context field
    Component contextField = ((Container) widget).getComponentByID(ID_CONTEXT_FIELD);
    // check we have the context field and if so extract the text
    if (contextField != null) {
      for (Connector connector : contextField.getConnectors()) {
        // the text value
        String value = context.getDataAccessor().get(connector.getSourcePath());
        // Values from several connectors are joined with single spaces.
        contextFieldText = StringUtils.join( " ", new String[]{contextFieldText, value});
      }
    }
    return contextFieldText;
  }
}
