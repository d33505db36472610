package norvora.util.client.domain.render.edit;

import norvora.omega3.taglib.ScreenContext;
import norvora.omega3.util.CDEJResources;
import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.ComponentParameters;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;

import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a single code table as a select element, either through a client-side ComboBox script or
 * as a plain select when used as form input within a screen context.
 */
public class CTListEditRenderer extends AbstractEditRenderer {

  protected final static String CLOSE_MENU = "carbon.comboxbox.close.menu";

  protected final static String OPEN_MENU = "carbon.comboxbox.open.menu";

  protected final static String CLEAR_SELECTION = "carbon.comboxbox.clear.selection";

  protected final static String CHOSE_AN_ITEM = "carbon.comboxbox.chose.an.item";

  /*
   * The path to the screen context.
   */
  final static Path SCREEN_CTX_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
    .extendPath("page", "screenContext");

  /**
   * When the screen context is available, an integer to indicate that the
   * target of the property is some form input object.
   */
  private final static int FORM_INPUT = 0x00100000;

  /** A non-breaking space. */
  private static final String NON_BREAKING_SPACE = "\u00A0";

  private final static String TRANSFER_LIST = "TRANSFER_LIST";

  private final static String LIST_CSS_CLASS = "codetable";

  @Override
  public void render(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    String codeTableName = getCodeTableName(field.getDomain());
    Path ctPath = ClientPaths.CODE_TABLE_PATH
      .extendPath(codeTableName + "[]");
    List<Object> codeList = context.getDataAccessor().getRawList(ctPath);
    List<String> descList = context.getDataAccessor().getList(ctPath);

    // There is a CT default in use if the following property exists.
    String defaultCTCode = context.getDataAccessor()
      .get(ClientPaths.CODE_TABLE_PATH.extendPath(codeTableName, "default"));
    boolean useDefault = !"false".equalsIgnoreCase(field.getParameters()
      .getWithDefault("USE_DEFAULT"));

    Element select = createSelectWidget(field, fragment, context);

    if (BidiUtils.isBidi()) {
      BidiUtils.setTextDirForElement(select);
    }

    String formItemInitialValue = null;

    // When the code table defines a default, the initial value is fetched without the default,
    // because the default is applied later in populateAndPreSelectList.
    if (defaultCTCode != null && !"".equals(defaultCTCode)) {
      // CT default is used for pre-selection.
      formItemInitialValue = context.getFormItemInitialValue(field, false,
        null);
    } else {
      formItemInitialValue = context.getFormItemInitialValue(field, useDefault,
        null);
    }

    populateAndPreSelectList(field, select, codeList, descList,
      formItemInitialValue, defaultCTCode, useDefault, context);
    setScriptAttributes(select, field);

    ScreenContext currentScreenContext = (ScreenContext) context
      .getDataAccessor().getRaw(SCREEN_CTX_PATH);
    // With no screen context, or outside form input, the select is not appended itself. Its
    // options and attributes are serialized into the ComboBox render script.
    if (currentScreenContext == null
      || !currentScreenContext.hasContextBits(FORM_INPUT)) {

      String inputId = select.getAttribute("id");
      boolean isPercent = isWidthUnitsPercent(field);
      String widthString = getWidth(field);
      Element selectDiv = EditRendererUtils.createComboBoxContainer(fragment,
        inputId, isPercent, widthString, "");

      // Diagnostic information for developments
      selectDiv.setAttribute("curamrenderertype",
        this.getClass().getSimpleName());
      fragment.appendChild(selectDiv);

      String items = EditRendererUtils.getDropDownOptionsAsJson(field, select,
        formItemInitialValue, inputId);
      String attributes = EditRendererUtils.getElementAttributesAsJson(select);
      final String size = "sm";
      // The resource texts are escaped because they go inside single-quoted JavaScript literals.
      String closeMenu = JavaScriptEscaper.escapeText(CDEJResources.getProperty(CLOSE_MENU));
      String openMenu = JavaScriptEscaper.escapeText(CDEJResources.getProperty(OPEN_MENU));
      String clearSelection = JavaScriptEscaper.escapeText(
        CDEJResources.getProperty(CLEAR_SELECTION));
      String choseAnItem = JavaScriptEscaper.escapeText(
        CDEJResources.getProperty(CHOSE_AN_ITEM));
      String targetID = select.getAttribute("id");
      Path targetPath = field.getBinding().getTargetPath();

      String targetIDPathField = targetPath.toString();

      registerWithNorvoraFormsAPI(context, targetID, targetIDPathField,
        "norvora.util.ui.form.renderer.CTListEditRendererFormEventsAdapter");

      StringBuilder comboBoxOptions = new StringBuilder("{");
      comboBoxOptions.append("size:").append("'").append(size).append("',");
      comboBoxOptions.append("}");

      StringBuilder labels = new StringBuilder("{");

      labels.append("closeMenu:").append("'").append(closeMenu).append("',");
      labels.append("openMenu:").append("'").append(openMenu).append("',");
      labels.append("clearSelection:").append("'").append(clearSelection)
        .append("',");
      labels.append("selectAnItem:").append("'").append(choseAnItem)
        .append("'");
      labels.append("}");

      String customEvents = "{name: '__customEventSubscriptions'}";
      // The items, attributes, comboBoxOptions, labels and customEvents values are inserted as raw
      // JavaScript object text. Only inputId, widthString and the test id are quoted.
      String scriptJS = String.format(
        "window.spm.requireCarbonAddons().then(function(addons) { " +
          "addons.ComboBox.render({ " +
          " inputId: '%s', " + " items: %s, " + " attributes: %s, " +
          " comboBoxOptions: %s, " + " labels: %s, " +
          " iframeWindow: window, " + " widthString: '%s', " +
          " dataTestId: '%s', " + " customEvents: %s" + "})});",
        inputId, items, attributes, comboBoxOptions, labels, widthString,
        context.getDataTestID(field), customEvents);
      // JSON object containing additional needed customEvents used by
      // ComboBox

      context.includeScripts(null, new String[] {
        scriptJS });
    } else {

      // Form input within a screen context: append the plain select widget.
      fragment.appendChild(select);

      // Remove the role region once the page has loaded.
      context.includeScriptsFor("norvora.util");
      context.includeScripts("text/javascript",
        new String[] {
          "dojo.addOnLoad(" + "function() {" + "norvora.util.removeRoleRegion();"
            + "});" });
    }
  }

  /**
   * Escape the given string, if need be.
   *
   * @param rawString The string to escape
   * @return The escaped string
   */
  protected String escapeHtmlChars(String rawString) {
    String incomingString = rawString;
    if (incomingString != null) {
      // Only single quotes are replaced; other characters pass through unchanged.
      incomingString = incomingString.replaceAll("'", "&#39;");
    }
    return incomingString;
  }

  /**
   * Creates the select widget for a codetable property to allow the option to
   * set a default selection and to define whether it has mandatory status.
   * Required Dojo widget attributes, message definitions and scripts are added
   * here.
   *
   * @param field The codetable property for which the widget is to be built.
   * @param fragment The DocumentFragment in which to create the select
   * widget.
   * @param context The renderer context.
   * @return The select widget for the codetable property.
   * @throws DataAccessException Thrown if there is an exception whilst
   * accessing data.
   */
  protected Element createSelectWidget(Field field, DocumentFragment fragment,
    RendererContext context) throws DataAccessException, ClientException {
    Element select = fragment.getOwnerDocument().createElement("select");
    ComponentParameters params = field.getParameters();
    boolean mandatory = !"false".equals(params.getWithDefault("MANDATORY"));
    boolean isDynamic = !"false"
      .equalsIgnoreCase(field.getParameters().getWithDefault("DYNAMIC"));
    String styleString = getWidthStyle(field);
    String targetID = null;
    String height = params.getWithDefault("HEIGHT");

    if (styleString != null && styleString.length() > 0) {
      select.setAttribute("style", styleString);
    }

    select.setAttribute("class", LIST_CSS_CLASS);

    String title = getTitle(field, context.getDataAccessor());

    String toolTip = params.getWithDefault("TOOLTIP");

    if (toolTip == null || toolTip.length() == 0) {
      toolTip = title;
    }

    boolean isAddressStyle = false;
    String styleName = field.getParameters().getWithDefault("STYLE");

    if (styleName != null) {

      if (styleName.equalsIgnoreCase("address")) {
        isAddressStyle = true;
      }
    }

    // Build the title attribute.
    if (mandatory && (isDynamic || isAddressStyle)) {
      // If no TOOLTIP is given and the title is null, this concatenation yields text starting with
      // "null".
      toolTip += " " + context.getDataAccessor()
        .get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath("Text.MandatoryField"));
    }

    if (toolTip != null && toolTip.length() > 0) {

      // The title is set only for a single-row select, that is, HEIGHT absent or "1".
      if (height == null || height.equals("1")) {
        select.setAttribute("title", toolTip);
      }
    }

    targetID = context.addFormItem(field, title, null, mandatory);
    select.setAttribute("id", targetID);
    select.setAttribute("name", targetID);

    if (height != null && height.length() > 0) {
      select.setAttribute("size", height);
    }

    if ("true".equals(params.getWithDefault("INITIAL_FOCUS"))) {
      select.setAttribute("tabIndex", "1");
    }

    if (TRANSFER_LIST.equals(params.getWithDefault("CONTROL"))) {
      // For a transfer list the title overrides any tooltip set earlier.
      select.setAttribute("title", title);
      select.setAttribute("data-dojo-type", "norvora/widget/TransferList");
      context.includeScripts("text/javascript",
        new String[] {
          "require(['norvora/widget/TransferList']);" });
    } else {

      // HEIGHT must be non-null here, otherwise this call throws; only single-row selects on
      // non-mobile browsers get a Dojo select widget.
      if (height.equals("1") && !RendererUtils.isMobileBrowser(context)) {

        ScreenContext currentScreenContext = (ScreenContext) context
          .getDataAccessor().getRaw(SCREEN_CTX_PATH);

        if (currentScreenContext != null
          && currentScreenContext.hasContextBits(FORM_INPUT)) {
          select.setAttribute("data-dojo-type", "norvora/widget/IDXSelect");
          select.setAttribute("invalidMessage", "");

          // Dynamically include the widget, because the page does not yet
          // have the widget at page load time.
          context.includeScriptsFor("norvora.widget.IDXSelect");
        } else {
          select.setAttribute("data-dojo-type",
            "norvora/widget/FilteringSelect");
          select.setAttribute("missingMessage", "");
          select.setAttribute("invalidMessage", "");

          // client should always pass values
          select.setAttribute("validate", "return true;");

          // dynamic include the widget, because the page does not yet
          // have the widget at page load time.
          context.includeScriptsFor("norvora.widget.FilteringSelect");
        }
      }
    }

    return select;
  }

  /**
   * Populate the given select widget with options generated from the data in
   * the code table.
   *
   * Initial selection is on the first item in the list, but if useDefault is
   * true and a default exists, or the field has a value, then that code will
   * be preselected
   *
   * @param field A field description for this CodeTable select.
   * @param select A select element to populate.
   * @param codeList List of all code table codes.
   * @param descriptionList List of all code table descriptions.
   * @param selectedCode The code to be pre-selected in the select.
   * @param defaultCode The default code of the code table.
   * @param useDefault Should the default code be pre-selected in the select.
   */
  private void populateAndPreSelectList(Field field, Element select,
    List<Object> codeList, List<String> descriptionList, String selectedCode,
    String defaultCode, boolean useDefault, RendererContext context)
    throws DataAccessException {

    boolean allowBlank = "true"
      .equals(field.getParameters().getWithDefault("USE_BLANK"));

    // We need a reference to the element that has been selected, so that it
    // can be given an attribute of "selected=selected" at the end
    Element selectedOption = null;
    boolean matchedPreSelection = false;

    RendererUtils.isMobileBrowser(context);

    // Add the blank option if required. This is also the default option if
    // nothing is preselected.
    
    Element blankOption = null;
    if (allowBlank) {
      getTitle(field, context.getDataAccessor());

      ScreenContext currentScreenContext = (ScreenContext) context
        .getDataAccessor().getRaw(SCREEN_CTX_PATH);

      if (currentScreenContext != null
        && currentScreenContext.hasContextBits(FORM_INPUT)) {
        // Within form input the blank option shows a non-breaking space so that the option is not
        // empty.
        blankOption = addOption(select, "", "" + NON_BREAKING_SPACE); //$NON-NLS-1
      } else {
        blankOption = addOption(select, "", ""); //$NON-NLS-1
      }
    }

    // Add the rest of the options. Apply the preselection as we go
    Element defaultOption = null;
    Element firstElement = null;
    for (int i = 0; i < codeList.size(); i++) {

      String currentCode = (String) codeList.get(i);
      String currentDescription = descriptionList.get(i);

      Element option = addOption(select, currentCode, currentDescription);
      if (i == 0) {
        firstElement = option;
      }
      // If this code matches the pre-selected code, we need to hold onto the
      // actual element, and set a flag
      if (currentCode.equals(selectedCode)) {
        selectedOption = option;
        matchedPreSelection = true;
      }

      // If this code matches the default code, we need to hold onto the
      // actual element
      if (currentCode.equals(defaultCode)) {
        defaultOption = option;
      }
    }

    // Priority order: a matched value first, then the blank option (when allowed and the default
    // is not in use), then the code table default.
    if (!matchedPreSelection) {
      if (allowBlank && !useDefault && blankOption != null) {
        selectedOption = blankOption;
      } else if (useDefault && defaultOption != null) {
        selectedOption = defaultOption;
      }
    }

    /*
     * If there is no selectedOption then set the first option so that the
     * first item in the list is chosen.
     */
    if (selectedOption == null && !allowBlank) {
      selectedOption = firstElement;
    }

    // If we've actually selected an element, set it's attributes accordingly
    if (selectedOption != null) {
      selectedOption.setAttribute("selected", "selected");
    }
  }

  /**
   * Adds an option to the select, given it's code and description
   *
   * @param select The select widget to add the options to.
   * @param code The code of the option.
   * @param description The description of the option.
   */
  private Element addOption(Element select, String code, String description) {

    Element option = select.getOwnerDocument().createElement("option"); //$NON-NLS-1

    option.setAttribute("value", code);

    // Empty descriptions get a marker comment instead of a text node.
    if (description == null || description.length() == 0) {
      // No description: insert a placeholder comment instead of text.
      HTMLUtils.appendComment(option, "__o3_BLANK");
    } else {
      HTMLUtils.appendTextNode(option, description);
    }

    select.appendChild(option);

    return option;
  }

}
