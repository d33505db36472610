package norvora.util.client.domain.render.edit;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.domain.util.DateFormatStrings;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;
import norvora.util.resources.StringUtil;
import norvora.util.type.Date;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * A renderer for date fields on edit pages - this renderer constructs the date
 * input fields using 3 drop down.
 *
 */

public class BirthdateEditRenderer extends AbstractEditRenderer {

  /** The suffix used by the day combo box */
  private static final String kDaySuffix = "dd";

  /** The suffix used by the month combo box */
  private static final String kMonthSuffix = "mm";

  /** The suffix used by the year combo box */
  private static final String kYearSuffix = "yy";

  /** Month properties */
  private static final String[] kMonthProps = { "", "", "", "shortM", "M"};

  /** The default css class used by the default date input container */
  private static final String DEFAULT_WRAPPER_CSS_CLASS
    = "alternate-date-container";

  /** The default css class used by the day, month and year input */
  private static final String DEFAULT_SELECT_CSS_CLASS
    = "alt-date-component";

  /** fragments */
  private List<DocumentFragment> fragments;

  /**
   * Renders three select boxes (day, month, year) in one table row, ordered to follow the raw date
   * format.
   */
  @Override
  public void render(Field dateField, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    // Reset on every call, since the instance field collects the cells built below.
    fragments = new ArrayList<DocumentFragment>();

    // Build the new field based on the block component
    FieldBuilder fBuilder = ComponentBuilderFactory
      .createFieldBuilder();

    // Get the date format ordering
    String format = DateFormatStrings.getRawFormat();

    // Get the style class for the container
    String wrapperCssClass = this.getProperty("wrapperCssClass");

    // Get the width
    String width = dateField.getParameters().get("WIDTH");

    // Any unit other than PERCENT gives a width in em.
    String widthUnit = dateField.getParameters().getWithDefault(
      "WIDTH_UNITS");

    // Number of month and day characters in the format
    int mSelector = format.replaceAll("[dy\\s]", "").length();
    // Counts only the 'd' characters, so "dd" gives 2; the month count works the same way on 'M',
    // where "MMM" gives 3.
    int dSelector = format.replaceAll("[My\\s]", "").length();

    // Check if day or year is at the start of the date
    boolean dStart = format.charAt(0) == 'd';
    // Only the first character is checked; a format that starts with 'M' leaves both flags false.
    boolean yStart = format.charAt(0) == 'y';

    // Create the table that will contain the calendar components
    Element table = fragment.getOwnerDocument().createElement("table");
    // Marks the table as layout only, so assistive tools do not read it as data.
    table.setAttribute("role", "presentation");

    if (StringUtil.isNullOrEmpty(wrapperCssClass)) {

      table.setAttribute("class", DEFAULT_WRAPPER_CSS_CLASS);
    } else {

      table.setAttribute("class", wrapperCssClass);
    }

    // Set the width if it was specified
    if (width != null && width.length() > 0 && !"0".equals(width)) {

      if ("PERCENT".equals(widthUnit))
        table.setAttribute("style", "width:" + width + "%;");
      else
        table.setAttribute("style", "width:" + width + "em;");
    }

    // Add the table to the top document fragment
    fragment.appendChild(table);

    // Create the table body
    Element tableBody = fragment.getOwnerDocument().createElement(
      "tbody");

    // add the table body to the table
    table.appendChild(tableBody);

    // Create the table row
    Element tableRow = fragment.getOwnerDocument().createElement("tr");

    // Add the row to the table body
    tableBody.appendChild(tableRow);

    // Get the CSS class for the Select
    String selectCssClass = this.getProperty("selectCssClass");

    // If null assign a default
    if (StringUtil.isNullOrEmpty(selectCssClass)) {
      selectCssClass = DEFAULT_SELECT_CSS_CLASS;
    }

    // No Dojo widget is used on mobile browsers
    String dojoType = RendererUtils.isMobileBrowser(context) ? null
      : this.getProperty("dojoType");

    // The order of these calls fixes the cell order: month, then day (moved to the front when the
    // format starts with d or y), then year.
    buildDataFragment(dateField, fBuilder, context, contract,
      fragment, 1, kMonthSuffix, "Month", selectCssClass, dojoType,
      mSelector, false);

    // With dStart the list ends as day, month, year; with yStart the reverse insertion below turns
    // that into year, month, day.
    buildDataFragment(dateField, fBuilder, context, contract,
      fragment, 0, kDaySuffix, "Day", selectCssClass, dojoType,
      dSelector, dStart || yStart);

    // The year always uses a fmtSize of 4, but getOptionName returns years unformatted.
    buildDataFragment(dateField, fBuilder, context, contract,
      fragment, 2, kYearSuffix, "Year", selectCssClass, dojoType, 4,
      false);

    // Inserting each cell before the first child reverses the list order for year-first formats.
    for(int i=0;i<fragments.size();i++){
      if(yStart) {
        tableRow.insertBefore(fragments.get(i), tableRow.getFirstChild());
      } else {
        tableRow.appendChild(fragments.get(i));
      }
    }
  }

  /**
   * Builds a fragment for the year, month and day input
   * date component
   *
   * @param field
   *        The field which needs to be rendered.
   * @param sharedBuilder
   *        The shared FieldBuilder - for speed building
   * @param context
   *        The RendererContext to user
   * @param contract
   *        The RendererContract to use
   * @param fragment
   *        the fragment to add to
   * @param numType
   *        The type of the number we're adding - 0 = days, 1 = months,
   *        2 = years
   * @param suffix
   *        suffix used to add to the "...Target" property to get the
   *        underlying component
   * @param propName
   *        the rendering contract property for the component
   * @param cssClass
   *        the css class to apply to the component
   * @param dojoType
   *        the dojoType to apply (null for no dojoType)
   * @param fmtSize
   *        the format size - 2 for yy, 3 for three letter short month, 4
   *        for mm - full month
   * @param shift
   *        whether the fragment is added at the start of the list
   * @throws DataAccessException
   *         On field to data not mapping.
   */
  private void buildDataFragment(Field field, FieldBuilder sharedBuilder,
      RendererContext context, RendererContract contract,
      DocumentFragment fragment, int numType, String suffix,
      String propName, String cssClass, String dojoType, int fmtSize,
      boolean shift) throws DataAccessException {
    // The builder is shared between the three calls, so each call copies the field again before
    // setting its own target path.
    sharedBuilder.copy(field);

    String preselect = null;
    boolean isMandatory = Boolean.parseBoolean(field.getParameters()
      .getWithDefault("MANDATORY"));

    DataAccessor da = context.getDataAccessor();

    if (field.getBinding().getSourcePath() != null) {

      // The date's own value is read only to see whether a date is set; the part values come from
      // the suffixed sub-path.
      Object rawObj = da.getRaw(field.getBinding().getSourcePath());

      // If the date is not initialised then leave the UI uninitialised
      // d,m etc.
      if (rawObj != null && !rawObj.equals(Date.kZeroDate)) {

        preselect =
          (String) da.getRaw((field.getBinding().getSourcePath())
            .extendPath(new String[] { suffix }));
      }
    }

    // Add the sub-targets using the suffix specified in the date format
    sharedBuilder.setTargetPath(field.getBinding().getTargetPath()
      .extendPath(new String[] { suffix }));

    // Initialise the targetId to the empty string
    String targetId = "";

    // Get the tool tip
    String toolTip = da.get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(
      new String[] { "Birthdate.Tooltip." + propName }));

    // A form item failure leaves targetId empty, so the select still renders, with an empty id and
    // name.
    try {
      targetId = context.addFormItem(field, getTitle(field, da),
        suffix, isMandatory);

      // Deal with the back data
      String inRequest = da.get(ClientPaths.PARAM_PATH
        .extendPath(new String[] { targetId }));

      // A value sent back in the request takes precedence over the stored date part.
      if (inRequest != null) {
        preselect = inRequest;
      }

    } catch (ClientException ce) {
      // The form item could not be added; do not take any action
    }

    // The form item id is provided under "Day", "Month" or "Year" for later renderers.
    contract.provide(propName, targetId);

    DocumentFragment aFragment = HTMLUtils
      .createDocumentFragment(fragment);

    // Create the cell for the select
    Element aCell = fragment.getOwnerDocument().createElement("td");

    // Add the cell to the fragment
    aFragment.appendChild(aCell);

    // Create the select element
    Element elSelect = aFragment.getOwnerDocument().createElement(
      "select");

    if (targetId != null) {
      elSelect.setAttribute("id", targetId);
      elSelect.setAttribute("name", targetId);
    }

    // Construct the title from the Field title and tool tip
    String title = null;

    // Construct the title using error messages appropriate for whether
    // this field is mandatory.
    if (isMandatory) {
      title = getTitle(field, da) + " " + toolTip + " "
        + da.get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(
          new String[] { "Text.MandatoryField" }));
    } else {
      title = getTitle(field, da) + " " + toolTip;
    }

    elSelect.setAttribute("title", title);

    elSelect.setAttribute("class", cssClass);

    if (!StringUtil.isNullOrEmpty(dojoType)) {

      // Dojo module names use slashes rather than dots
      elSelect.setAttribute("data-dojo-type",
        dojoType.replaceAll("\\.", "/"));

      // Register the script requirement for the widget
      context.includeScriptsFor(
        new String[] { dojoType.replaceAll("\\.", "/") });
    }

    // Now add the appropriate options
    outputOptions(numType, fmtSize, elSelect, preselect, toolTip, da);

    // Add the select to the cell
    aCell.appendChild(elSelect);

    // Shifted cells go to the front of the list, ahead of any cell added before them.
    if(shift) {
      fragments.add(0,aFragment);
    } else {
      fragments.add(aFragment);
    }

  }

  /**
   * Outputs the correct format of option elements
   *
   * @param numType
   *        The type of number - 2 = something between -100 and +29 of the
   *        current year, 0 = something between 1 and 31, 1 = something
   *        between 1 and 12
   * @param fmtSize
   *        Number size
   * @param select
   *        The select element
   * @param preSelected
   *        Is there a pre selected value are we outputting a prompt
   *        option
   * @param prompt
   *        The prompt to at use an option value
   * @param da
   *        The data access to use
   */
  private void outputOptions(int numType, int fmtSize, Element select,
      String preSelected, String prompt, DataAccessor da) {
    
    // Without a preselected value the prompt option becomes the selected one.
    boolean hasSelection = preSelected != null && preSelected.length() > 0;

    // Default start and end for the day-of-month
    int rangeStart = 1;
    int rangeEnd = 32;
    int preselectedNumber = -1;

    Element currentOption = null;
    
    // The option that has been marked as selected, if any
    Element selectedOption = null;

    // A prompt option is always added first; it is selected when there
    // is no pre selected value
    if (hasSelection) {
      addOption(select, "", prompt);
      // A preselected value that is not a number selects no option.
      try {
        preselectedNumber = Integer.valueOf(preSelected);
      } catch (NumberFormatException e) {
        // preselectedNumber stays -1
      }
      select.setAttribute("value", String.valueOf(preselectedNumber));
    } else {
      currentOption = addOption(select, "", prompt);
      currentOption.setAttribute("selected", "selected");
      selectedOption = currentOption;
      // With no preselection the select's value attribute is the prompt text, not "".
      select.setAttribute("value", prompt);
    }

    // Ends are exclusive: days 1 to 31 and months 1 to 12; in 2024 the years run 1924 to 2053.
    if (numType == 1) {
      // Change loop end for month
      rangeEnd = 12 + 1;
    } else if (numType == 2) {
      // Change loop start & end for year
      int currentYear = Calendar.getInstance().get(Calendar.YEAR);
      rangeStart = currentYear - 100;
      rangeEnd = currentYear + 30;
    }

    for (int i = rangeStart; i < rangeEnd; i += 1) {

      String val = String.valueOf(i);
      String oName = getOptionName(val, numType, fmtSize, da);
      currentOption = addOption(select, val, oName);

      // This will mark as selected if and only if there hasn't been a
      // selected option already (the prompt) and 
      // the PreselectedNumber is most current processing number
      
      if (selectedOption == null && (i == preselectedNumber)){
          currentOption.setAttribute("selected", "selected");
          selectedOption = currentOption;
      }
      
    }
    

  }

  /**
   * Returns the option name
   * 
   * @param val 
   *        the value of val.
   * @param numType 
   *        the numType representing the data type of format.
   * @param fmtSize
   *        the fmt size representing data format of value to be displayed
   * @param da
   *        the data accessor to resolve the datasource localisation 
   *        items
   * @return
   *        the appropriate localized value of the val provided.
   */
  private String getOptionName(String val, int numType, int fmtSize,
    DataAccessor da) {

    if (numType == 2) {
      return val;
    } else if (fmtSize == 2) {
      // Pads a single digit to two, so "7" becomes "07".
      return fmtSize > val.length() ? "0" + val : val;
    } else {
      try {
        // Builds keys such as "Text.shortMonth3" for fmtSize 3 or "Text.Month3" for fmtSize 4; the
        // month number is appended as is.
        return da.get(ClientPaths.CDEJ_RESOURCES_PATH
          .extendPath(new String[] { "Text." + kMonthProps[fmtSize]
            + "onth" + val }));
      } catch (DataAccessException dae) {
        // A missing resource falls back to the bare number.
        return val;
      }
    }

  }

  /**
   * Adds an option to the select
   *
   * @param select
   *        The select to add to
   * @param code
   *        The coded id of the option
   * @param description
   *        The description of the option
   *
   * @return the added element
   */
  private Element addOption(Element select, String code,
    String description) {

    Element option = select.getOwnerDocument().createElement("option");

    option.setAttribute("value", code);
    // The title repeats the text so it shows as a tooltip.
    option.setAttribute("title", description);

    HTMLUtils.appendTextNode(option, description);

    select.appendChild(option);
    return option;
  }
}
