package norvora.util.client.domain.render.select;

import norvora.omega3.taglib.ScreenContext;
import norvora.omega3.util.CDEJResources;
import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.DomainRenderer;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.CodeItem;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a field as an HTML {@code select} element, a transfer list, a
 * checkboxed list or a Carbon combo box, depending on the control type and
 * height of the field.
 */
public class ListSelectRenderer extends AbstractSelectRenderer {

  /**
   * Resource key for Localized string - 'Close Menu'
   */
  protected static final String CLOSE_MENU =
    "carbon.comboxbox.close.menu";

  /**
   * Resource key for Localized string - 'Open Menu'
   */
  protected static final String OPEN_MENU =
    "carbon.comboxbox.open.menu";

  /**
   * Resource key for Localized string - 'Clear Selection'
   */
  protected static final String CLEAR_SELECTION =
    "carbon.comboxbox.clear.selection";

  /**
   * Resource key for Localized string - 'Choose An Item'
   */
  protected static final String CHOSE_AN_ITEM =
    "carbon.comboxbox.chose.an.item";

  /**
   * The path {@code page.screenContext}.
   */
  final static Path SCREEN_CTX_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
    .extendPath("page", "screenContext");

  // String constants for the type of control
  private static final String TYPE_TRANSFER_LIST = "TRANSFER_LIST"; //$NON-NLS-1$

  private static final String TRANSFER_LIST_DEFAULT_HEIGHT = "5"; //$NON-NLS-1$

  private static final String TYPE_CHECKBOXED_LIST = "CHECKBOXED_LIST"; //$NON-NLS-1$

  private static final String CHECKBOXED_LIST_PURPOSE = "checkboxed-case"; //$NON-NLS-1$

  /** The BLANK comment marker. */
  private static final String BLANK_COMMENT = "<!--__o3_BLANK-->";

  /**
   * Builds the HTML <code>select</code> element for the field. Depending on
   * the control type and height, the field's options are displayed as a
   * checkboxed list, a transfer list, a combo box or a plain select list.
   *
   * @param field the field to render
   * @param fragment the fragment to render to
   * @param context the renderer context
   * @param contract the renderer contract
   */
  @Override
  public void render(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    /* Get the control type */
    String controlType = null;

    Element select;
    String targetID;
    String label;
    String toolTip;
    String height = null;
    boolean addMultiSelectLink = false;
    boolean mandatory;
    boolean isDynamic;

    // Every later branch calls equals on controlType, so a CONTROL parameter without a default
    // would end in a NullPointerException here.
    controlType = field.getParameters().getWithDefault("CONTROL");

    FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    fBuilder.copy(field);

    /*
     * CHECKBOXED_LIST takes the height without a default.
     */
    if (controlType.equals(TYPE_CHECKBOXED_LIST)) {
      // A null height here still lets a checkboxed list go multi-select, because
      // isMultiSelectEnabled only demands a height from other control types.
      height = field.getParameters().get("HEIGHT");
    } else {
      // A transfer list of height one would show a single row, so a missing height or "1" is
      // raised to the transfer-list default of five rows.
      height = field.getParameters().getWithDefault("HEIGHT");
      if (controlType.equals(TYPE_TRANSFER_LIST)
        && (height == null || height.equals("1"))) {
        height = TRANSFER_LIST_DEFAULT_HEIGHT;
      }
    }

    // Multi-select needs MULTIPLE_SELECT and a height above one, or a
    // checkboxed list without a height
    addMultiSelectLink = isMultiSelectEnabled(field, height, controlType);

    // Multi-select binds to a list of values, so the copied field's source path gets the "x[]"
    // suffix; the original field keeps its single-value path.
    if ((field.getBinding().getSourcePath() != null) && addMultiSelectLink) {

      fBuilder.setSourcePath(field.getBinding().getSourcePath()
        .extendPath("x[]")); //$NON-NLS-1$

    }

    // From here on newField carries the changed source path; the DYNAMIC flag and addCarbonStyle
    // still read the original field.
    Field newField = fBuilder.getComponent();

    // Use checkboxed renderer
    if (controlType.equals(TYPE_CHECKBOXED_LIST) && addMultiSelectLink) {

      // The checkboxed output is built in its own fragment so the renderer-type span can be
      // appended ahead of it.
      DocumentFragment checkboxedFragment =
        HTMLUtils.createDocumentFragment(fragment);

      // Get checkboxed rendering but send the newField
      ((DomainRenderer) getLocalPlugIn(CHECKBOXED_LIST_PURPOSE))
        .render(newField, checkboxedFragment, context, contract);

      Element rendererType =
        fragment.getOwnerDocument().createElement("span");
      rendererType.setAttribute("curamrenderertype",
        this.getClass().getSimpleName()
          .concat(".")
          .concat("CHECKBOXEDLIST"));
      fragment.appendChild(rendererType);
      fragment.appendChild(checkboxedFragment);

      context.includeScriptsFor(new String[] {
        "norvora.util"
      });

      context.includeScripts(
        "text/javascript",
        new String[] {
          "dojo.addOnLoad(function() {norvora.util.removeRoleRegion();});"
        });

      // A checkboxed list never gets a select element, so the select branches below are skipped.
      return;
    }

    // Proceed to render the select element
    select = fragment.getOwnerDocument().createElement("select");
    if (BidiUtils.isBidi()) {
      BidiUtils.setTextDirForElement(select);
    }

    // Any MANDATORY value other than "false", in any case, counts as mandatory, including an empty
    // value.
    mandatory =
      !"false".equalsIgnoreCase(newField.getParameters().getWithDefault(
        "MANDATORY")); //$NON-NLS-1$

    isDynamic =
      !"false".equalsIgnoreCase(field.getParameters().getWithDefault(
        "DYNAMIC")); //$NON-NLS-1$

    label = getTitle(newField, context.getDataAccessor());
    toolTip = newField.getParameters().getWithDefault("TOOLTIP");

    if (toolTip == null || toolTip.length() == 0) {
      // An empty or missing tooltip falls back to the label, so the title attribute still
      // describes the field.
      toolTip = label;
    }

    // The mandatory-field text is appended only for dynamic mandatory fields, for example "Gender"
    // becomes "Gender Mandatory field" with the resource value.
    if (toolTip != null && mandatory && isDynamic) {
      toolTip = toolTip.trim() + " " //$NON-NLS-1$
        + context.getDataAccessor().get(
          ClientPaths.CDEJ_RESOURCES_PATH.extendPath("Text.MandatoryField")); //$NON-NLS-1$
    }

    // puts the select in a page-object form
    targetID = context.addFormItem(newField, label, null, mandatory);

    // The select id and name both take the form target id, which addCarbonStyle later reads back
    // as the input id.
    createSelectElementAttributes(newField, select, targetID, toolTip,
      height, addMultiSelectLink);

    // Options must exist before the combo box branch, which turns the select's children into JSON.
    createOptionElements(newField, context, select,
      addMultiSelectLink);

    setScriptAttributes(select, newField);

    // Add transfer list control attributes if appropriate
    if (controlType.equals(TYPE_TRANSFER_LIST)) {

      select.setAttribute("data-dojo-type", "norvora/widget/TransferList");
      select.setAttribute("title", label);

      select.setAttribute("curamrenderertype", this.getClass()
        .getSimpleName().concat(".TRANSFERLIST")); // TRANSFER_LIST

      context.includeScriptsFor(new String[] {
        "norvora.widget.TransferList"
      });

      fragment.appendChild(select);
      context.includeScriptsFor(new String[] {
        "norvora.util"
      });

      context.includeScripts(
        "text/javascript",
        new String[] {
          "dojo.addOnLoad(function() {norvora.util.removeRoleRegion();});"
        });
    } else if (height == null || height.equals("1")) {

      ScreenContext currentScreenContext = (ScreenContext) context
        .getDataAccessor().getRaw(SCREEN_CTX_PATH);

      // Context bit 1048576 marks an external (client portal) screen
      boolean isExternal = currentScreenContext != null && currentScreenContext
        .hasContextBits(1048576);

      boolean notMobile = !RendererUtils.isMobileBrowser(context);

      if (isExternal) {
        if (notMobile) {
          // EXTERNAL/MOBILE uses the NATIVE SELECT
          // EXTERNAL/!MOBILE uses the dojo FilteringSelect rendering
          select.setAttribute("data-dojo-type",
            "norvora/widget/FilteringSelect");
          // Empty messages and an always-true validator leave the widget with no messages of its
          // own and nothing it rejects.
          select.setAttribute("missingMessage", "");
          select.setAttribute("invalidMessage", "");
          select.setAttribute("validate", "return true;");

          context.includeScriptsFor(new String[] {
            "norvora.widget.FilteringSelect"
          });
        }

        fragment.appendChild(select);

        context.includeScriptsFor(new String[] {
          "norvora.util"
        });

        context.includeScripts(
          "text/javascript",
          new String[] {
            "dojo.addOnLoad(function() {norvora.util.removeRoleRegion();});"
          });

      } else {
        // INTERNAL/!CLIENT_PORTAL will use the carbon combobox
        // from the SPM library
        select.setAttribute("curamrenderertype",
          this.getClass().getSimpleName().concat(".CARBONSELECT"));
        // The select itself is never appended in this branch; only its attributes and options are
        // carried over, as JSON, to a hidden input and a script.
        addCarbonStyle(select, field, context, fragment);
      }
    }
    // Draw as a select
    else {

      select.setAttribute("curamrenderertype", this.getClass()
        .getSimpleName().concat(".SIMPLESELECT"));

      fragment.appendChild(select);

      context.includeScriptsFor(new String[] {
        "norvora.util"
      });

      context.includeScripts(
        "text/javascript",
        new String[] {
          "dojo.addOnLoad(function() {norvora.util.removeRoleRegion();});"
        });

    }

  }

  /**
   * Renders a select element with a Carbon style
   *
   * @param select the select element holding the options
   * @param field the field to render
   * @param context the renderer context
   * @param fragment the fragment to render to
   */
  private void addCarbonStyle(Element select, Field field,
    RendererContext context, DocumentFragment fragment) {

    // This id is the form target id set in createSelectElementAttributes.
    String inputId = select.getAttribute("id");
    boolean isPercent = isWidthUnitsPercent(field);
    String widthString = getWidth(field);
    Element spmComponentDiv = SelectRendererUtils.createComboBoxContainer(
      fragment, inputId, isPercent, widthString, "");
    spmComponentDiv.setAttribute("curamrenderertype", this.getClass()
      .getSimpleName().concat(".CARBONSELECT"));

    String items =
      SelectRendererUtils.getDropDownOptionsAsJson(field, select, inputId);
    String attributes =
      SelectRendererUtils.getElementAttributesAsJson(select);

    // The JSON objects below keep a trailing comma after the last entry, which JavaScript object
    // literals accept.
    final String size = "sm";
    // Labels are escaped because each one is placed inside single quotes in the generated script.
    String closeMenu =
      JavaScriptEscaper.escapeText(CDEJResources.getProperty(CLOSE_MENU));
    String openMenu =
      JavaScriptEscaper.escapeText(CDEJResources.getProperty(OPEN_MENU));
    String clearSelection = JavaScriptEscaper
      .escapeText(CDEJResources.getProperty(CLEAR_SELECTION));
    String choseAnItem =
      JavaScriptEscaper.escapeText(CDEJResources.getProperty(CHOSE_AN_ITEM));

    StringBuilder comboBoxOptions = new StringBuilder("{");
    comboBoxOptions.append("size:").append("'" + size + "',");
    comboBoxOptions.append("}");

    StringBuilder labels = new StringBuilder("{");
    labels.append("closeMenu:").append("'" + closeMenu + "',");
    labels.append("openMenu:").append("'" + openMenu + "',");
    labels.append("clearSelection:").append("'" + clearSelection + "',");
    labels.append("selectAnItem:").append("'" + choseAnItem + "'");
    labels.append("}");

    String scriptJS =
      String.format("window.spm.requireCarbonAddons().then(function(addons) {"
        + " addons.ComboBox.render({ "
        + " inputId: '%s', "
        + " items: %s, "
        + " attributes: %s, "
        + " comboBoxOptions: %s, "
        + " labels: %s, " + " iframeWindow: window, "
        + " widthString: '%s', " + " dataTestId: '%s',"
        + "})});",
        inputId, items, attributes, comboBoxOptions, labels, widthString,
        context.getDataTestID(field));
    // A null script type is passed here, unlike the other includeScripts calls, which use
    // "text/javascript".
    context.includeScripts(null, new String[] {
      scriptJS
    });
  }

  /**
   * Returns whether the select should render the multi-select link.
   *
   * @param field The field to render.
   * @param height The height of the select, may be null.
   * @param controlType The control type of the select.
   */
  private boolean isMultiSelectEnabled(Field field, String height,
    String controlType) {

    // Is it a list other than a checkboxed list with no height property?
    if (!controlType.equals(TYPE_CHECKBOXED_LIST)
      && (height == null || height.length() < 1)) {

      return false;
    }

    // Determine if the multiple select attribute is true.
    final boolean isMultipleSelectionEnabled =
      "true".equals(field.getParameters().getWithDefault(
        "MULTIPLE_SELECT")); //$NON-NLS-1$

    // Multi-select must be enabled to render the link.
    if (!isMultipleSelectionEnabled) {
      return false;
    }

    // Return false for lists with a height less than 2
    if (height != null && Integer.parseInt(height) <= 1) {

      return false;
    }

    // Otherwise the multi-select link should be rendered.
    return true;
  }

  /**
   * Sets up the select element for list rendering.
   *
   * @param field The field to render.
   * @param select The select element.
   * @param targetID The form target id.
   * @param toolTip The tool tip.
   * @param height The height for lists greater than one.
   * @param isMultipleEnabled True if multiple selection is enabled.
   */
  private void createSelectElementAttributes(Field field, Element select,
    String targetID, String toolTip, String height,
    boolean isMultipleEnabled) {

    String styleString = getWidthStyle(field);

    /** The id attribute */
    select.setAttribute("id", targetID);
    /** The name attribute (same value as the id) */
    select.setAttribute("name", targetID);
    select.setAttribute("class", "codetable");

    // The title is set even when the tooltip is null; the check below sets the same value again
    // and changes nothing.
    select.setAttribute("title", toolTip); // Default tool tip

    // Add toolTip if height
    if (toolTip != null && toolTip.length() > 0 && (height == null
      || height.equals("1"))) {
      // Title used for accessibility
      select.setAttribute("title", toolTip);
    }

    /** The style attribute (from the field width) */
    if (styleString != null && styleString.length() > 0) {
      select.setAttribute("style", styleString);
    }
    /** The size attribute (Those 2 or greater are to be rendered as select) */
    if (height != null && height.length() > 0) {
      // The size attribute carries the list height, so a height above one shows several rows at
      // once.
      select.setAttribute("size", height);
    }

    /** The tabindex attribute (set to 1 for an initial focus element) */
    if ("true".equals(field.getParameters().getWithDefault(
      "INITIAL_FOCUS"))) {
      select.setAttribute("tabIndex", "1");
    }

    /** The multiple attribute (add multiple attribute to multiple list items) */
    if (isMultipleEnabled) {
      select.setAttribute("multiple", "multiple");
    }
  }

  /**
   * Creates the HTML option elements for each initial value and its
   * description.
   *
   * @param field The field to render.
   * @param context The renderer context.
   * @param select The select element.
   * @param isMultiselectEnabled Whether multi-select is enabled.
   * @throws DataAccessException Problem with optionsPath or optionsAliasPath.
   */
  private void createOptionElements(Field field, RendererContext context,
    Element select, boolean isMultiselectEnabled)
    throws DataAccessException, ClientException {

    Element blankOption = null;

    List<String> initialValues = null;

    Path optionsPath = field.getBinding().getOptionsPath();
    Path optionsAliasPath = field.getBinding().getOptionsAliasPath();

    final boolean useDefault = !"false"
      .equalsIgnoreCase(field.getParameters().getWithDefault(
        "USE_DEFAULT")); //$NON-NLS-1$

    int optionsListSize = 0;

    // Get initial value(s)
    if (isMultiselectEnabled) {
      initialValues =
        context.getFormItemInitialValues(field, useDefault, null);
    } else {
      String initialValue =
        context.getFormItemInitialValue(field, useDefault, null);

      // A null single initial value leaves initialValues null, so no option is preselected.
      if (initialValue != null) {
        initialValues = new ArrayList<String>();
        initialValues.add(initialValue);
      }
    }

    OptionsDetails optionsDetails =
      getOptionsDetails(optionsPath, optionsAliasPath, context, field);
    optionsListSize = optionsDetails.getOptionsList().size();

    final boolean allowBlank =
      "true".equals(field.getParameters().getWithDefault("USE_BLANK")); //$NON-NLS-1$

    // An empty options list still gets a blank option, so the select never ends up with no
    // children at all.
    if (allowBlank || optionsListSize == 0) {
      blankOption = select.getOwnerDocument().createElement("option"); //$NON-NLS-1$
      select.appendChild(blankOption);
      // The blank option must have an empty value attribute; the JSON builder reads the value of
      // every option and treats empty as blank.
      blankOption.setAttribute("value", ""); //$NON-NLS-1$ //$NON-NLS-2$
      // Blank comment
      HTMLUtils.appendComment(blankOption, "__o3_BLANK");
    }

    boolean hasSelectedOption = false;

    if (optionsListSize > 0) {
      for (int i = 0; i < optionsDetails.getOptionsList()
        .size(); i++) {

        String optionValue = optionsDetails.getOptionsList().get(i);
        Element option = select.getOwnerDocument().createElement("option"); //$NON-NLS-1$
        select.appendChild(option);

        // Without aliases, the option's value is also its text; the combo box JSON builder reads
        // the value attribute of every option.
        if (optionsDetails.getOptionsAliasList() == null) {
          option.setAttribute("value", optionValue);
          HTMLUtils.appendTextNode(option, optionValue);

        } else {
          String optionAlias =
            optionsDetails.getOptionsAliasList().get(i);
          option.setAttribute("value", optionValue);
          HTMLUtils.appendTextNode(option, optionAlias);
        }
        // Determine whether it should be displayed as selected.

        if (isOptionSelected(optionValue, initialValues,
          isMultiselectEnabled)) {
          option.setAttribute("selected", "selected"); //$NON-NLS-1$ //$NON-NLS-2$
          hasSelectedOption = true;
        }
      }
    }

    // The blank option is selected only when no real option matched an initial value.
    if (blankOption != null && !hasSelectedOption) {
      blankOption.setAttribute("selected", "selected"); //$NON-NLS-1$ //$NON-NLS-2$

    }
  }

  protected OptionsDetails getOptionsDetails(Path optionsPath,
    Path optionsAliasPath, RendererContext context, Field field)
    throws DataAccessException {
    OptionsDetails optionsDetails = new OptionsDetails();

    String codetableName = null;
    try {
      // A ClientException is dropped, so the field is treated as having no code table.
      codetableName = getCodeTableName(getDomain());
    } catch (ClientException e) {
    }

    if (codetableName != null) {
      // Get the code table items list
      List<Object> codeItemsList =
        context.getDataAccessor().getRawList(optionsPath);
      // Both lists are sized from the code item list, so options and aliases stay index-aligned.
      optionsDetails.createBlankOptionsList(codeItemsList.size());
      optionsDetails.createBlankOptionsAliasList(codeItemsList.size());
      for (Object codeItem : codeItemsList) {
        optionsDetails.addOption(((CodeItem) codeItem).getCode());
        optionsDetails.addOptionAlias(((CodeItem) codeItem).getDescription());
      }
    } else {
      // The alias list, when given, is read with the same index as the option list, so it must be
      // at least as long.
      optionsDetails
        .setOptionsList(context.getDataAccessor().getList(optionsPath));
      if (optionsAliasPath != null) {
        optionsDetails.setOptionsAliasList(
          context.getDataAccessor().getList(optionsAliasPath));
      }
    }
    return optionsDetails;
  }

  private boolean isOptionSelected(String optionValue,
    List<String> initialValues, boolean isMultiselectEnabled) {

    // isMultiselectEnabled does not change the result; the value only needs to appear somewhere in
    // initialValues.
    if (initialValues != null) {
      for (String selectValue : initialValues) {
        if (optionValue.equals(selectValue)) {
          return true;
        }
      }
    }
    return false;
  }

  // Holds the options list and description list
  static class OptionsDetails {

    private List<String> optionsList;

    private List<String> optionsAliasList;

    void createBlankOptionsList(int size) {
      optionsList = new ArrayList<String>(size);
    }

    void createBlankOptionsAliasList(int size) {
      optionsAliasList = new ArrayList<String>(size);
    }

    void addOption(String option) {
      optionsList.add(option);
    }

    void addOptionAlias(String optionAlias) {
      optionsAliasList.add(optionAlias);
    }

    void setOptionsList(List<String> optionsList) {
      this.optionsList = optionsList;
    }

    void setOptionsAliasList(List<String> optionsAliasList) {
      this.optionsAliasList = optionsAliasList;
    }

    List<String> getOptionsList() {
      return this.optionsList;
    }

    List<String> getOptionsAliasList() {
      return this.optionsAliasList;
    }
  }

}
