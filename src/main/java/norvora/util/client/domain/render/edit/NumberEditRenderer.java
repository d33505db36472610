package norvora.util.client.domain.render.edit;

import norvora.util.client.ClientException;
import norvora.util.client.model.ComponentParameters;
import norvora.util.client.model.Field;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Provider for an 'edit' renderer of an integer dropdown list built from a
 * pre-defined initial value, a number of increments and an increment value.
 *
 * This provider has the following local plug-in properties:
 *
 * 1. initial-value: The number to use as the first value in the dropdown list
 * 2. increment: The amount by which each dropdown item should increase
 * 3. increment-count: The number of items in the dropdown list
 * 4. zero-padding-width: The width of the dropdown values, padded with zeroes.
 *                  Values smaller than the 'width' will be padded with zeroes.
 * 5. allow-blank: If set, the dropdown item selection will also include a
 *              blank/empty option.
 *
 * In addition, it is possible to configure the values of the AbstractEditRender
 * plug-in properties.
 *
 * Values will be padded with leading zeros, according to the width property.
 * Values larger than the width will not be adversely affected.
 *
 */
public class NumberEditRenderer extends AbstractEditRenderer {

  // ___________________________________________________________________________
  // Local properties
  private static final String NUMBER_INITIAL_VALUE = "initial-value";

  private static final String NUMBER_INCREMENT = "increment";

  private static final String NUMBER_INCREMENT_COUNT = "increment-count";

  private static final String ZERO_PADDING_WIDTH = "zero-padding-width";

  private static final String ALLOW_BLANK = "allow-blank";

  private static final String LEADING_ZERO = "0";

  // _________________________________________________________________________
  @Override
  public void render(final Field field, final DocumentFragment fragment,
      final RendererContext context, final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    // acceptConfiguration checks that these three properties are present and parse as integers, so
    // the parsing in getNumberList does not fail.
    final String initialValue = getProperty(NUMBER_INITIAL_VALUE);
    final String increment = getProperty(NUMBER_INCREMENT);
    final String incrementCount = getProperty(NUMBER_INCREMENT_COUNT);

    final List<String> valueList = getNumberList(initialValue, increment,
      incrementCount);

    // Check if the component have a USE_DEFAULT parameter and if so
    // whether it is 'false' (default 'true')
    boolean useDefault = !"false".equalsIgnoreCase(field.getParameters().getWithDefault(
      "USE_DEFAULT"));

    // The value chosen for pre-selection comes from the form's initial value, honouring
    // USE_DEFAULT.
    String selectedValue = context.getFormItemInitialValue(field, useDefault, null);

    // Create dropdown
    Element select = createSelectWidget(field, fragment, context, contract);

    // Pre-select initial value and populate the rest of the list
    populateAndPreSelectList(select, valueList, selectedValue, useDefault);

    // Add the standard attributes
    setScriptAttributes(select, field);

    // This needs to be added to the fragment before any nested children
    fragment.appendChild(select);

    } // End of render

  // _________________________________________________________________________
  @Override
  public boolean acceptConfiguration() throws PlugInException {

    // Check the 'initial-value' is set, and a numeric value
    checkPropertySetAndNumeric(NUMBER_INITIAL_VALUE,
      getProperty(NUMBER_INITIAL_VALUE));

    // Check the 'increment-count' is set, and a numeric value
    checkPropertySetAndNumeric(NUMBER_INCREMENT_COUNT,
        getProperty(NUMBER_INCREMENT_COUNT));

    // Check the 'increment' is set, and a numeric value
    checkPropertySetAndNumeric(NUMBER_INCREMENT, getProperty(NUMBER_INCREMENT));

    // Check if 'zero-padding-width' is set
    String zeroPaddingWidth = getProperty(ZERO_PADDING_WIDTH);

    // Zero-padding width is optional; it is validated only when present.
    if (zeroPaddingWidth != null && zeroPaddingWidth.length() != 0){

      // Check the 'zero-padding-width' is a numeric value
      checkValueIsNumeric(zeroPaddingWidth);

    }

    // Everything is OK. Call parent checks
    return super.acceptConfiguration();

  }

  /**
   * Creates a basic select widget, with a tooltip, width, and height.
   *
   * @param field
   *          The definition of the field to render
   * @param fragment
   *          The document fragment we are writing to
   * @param context
   *          The current render context
   * @param contract
   *          The layout context
   * @return the select element
   * @throws ClientException
   * @throws DataAccessException
   */
  private Element createSelectWidget(final Field field,
    final DocumentFragment fragment, final RendererContext context,
    final RendererContract contract) throws ClientException,
    DataAccessException {

    ComponentParameters params = field.getParameters();

    Element select = fragment.getOwnerDocument().createElement("select");

    // Add a tooltip

    String label = getTitle(field, context.getDataAccessor());
    String toolTip = params.getWithDefault("TOOLTIP");

    // An empty or missing TOOLTIP parameter falls back to the field title.
    if (toolTip == null || toolTip.length() == 0) {

      toolTip = label;

    }

    // The title attribute is left out when neither a tooltip nor a title is available.
    if (toolTip != null && toolTip.length() > 0) {

      select.setAttribute("title", toolTip);
    }

    // Stash any width styling
    String styleString = getWidthStyle(field);

    if(styleString != null && styleString.length() > 0) {
      select.setAttribute("style", styleString);
    }

    // Format the label and assign the target ID to the select box
    boolean mandatory = !"false".equals(params.getWithDefault("MANDATORY"));

    String targetID = context.addFormItem(field, label, null, mandatory);

    select.setAttribute("id", targetID);
    select.setAttribute("name", targetID);

    // Specialization: Apply any size-style for the box
    String height = params.getWithDefault("HEIGHT");

    if (height != null && height.length() > 0) {

      // A HEIGHT parameter becomes the select's visible row count.
      select.setAttribute("size", height);
    }

    // Set the initial focus on the page
    if ("true".equals(params.getWithDefault("INITIAL_FOCUS"))) {

      select.setAttribute("tabindex", "1");
    }

    return select;

  }

  /**
   * Populates the number list, and pre-selects the initial value.
   *
   * @param select
   *          The SELECT chooser for the renderer
   * @param valueList
   *          The string list of values to generate for the dropdown
   * @param selectedValue
   *          The selected value to be set
   * @param useDefault
   *          Flags if the default value should be used
   */
  private void populateAndPreSelectList(Element select, List<String> valueList,
      String selectedValue, boolean useDefault) {

    Element selectedOption = null;

    // Check if allowing blank entries or not

    boolean allowBlank = Boolean.valueOf(getProperty(ALLOW_BLANK));

    // If allowing blank entries, add the initial, empty option

    if (allowBlank) {

      Element blankOption = addOption(select, "");

      // If we don't have a selected value, or if the selected value is empty
      // string, set the blank option
      if (selectedValue == null || selectedValue.length() == 0) {

        selectedOption = blankOption;

      }
    }

    Element defaultOption = null;

    // Loop through all the valueList values and match them with the
    // selected value

    Element option;

    for (int i = 0; i < valueList.size(); i++) {

      String currentValue = valueList.get(i);

      option = addOption(select, currentValue);

      // If the value matches the selected value,
      // match it to default option

      if (currentValue.equals(selectedValue)) {

        defaultOption = option;
      }
    }

    // A matching value overrides the blank selection only when USE_DEFAULT is not false; otherwise
    // the blank stays selected when present.
    if (useDefault && defaultOption != null) {
      selectedOption = defaultOption;
    }

    // Set the selected item, which will override all of the previous matching
    if (selectedOption != null) {
      selectedOption.setAttribute("selected", "selected");
    }
  } // End populateAndPreSelectList

  /**
   * Adds an option to the select list.
   *
   * @param select
   *          The select element to add the option to
   * @param value
   *          The text of the option
   * @return the new option element
   */
  private Element addOption(Element select, String value) {

    Element option = select.getOwnerDocument().createElement("option");

    // The option has no value attribute, so the submitted value is its text, padding zeroes
    // included.
    option.setTextContent(value);

    select.appendChild(option);

    return option;

  } // End addOption

  /**
   * Returns a list of values starting at 'initial-value', incremented by value
   * of 'increment' for each element. Amount is generated based on
   * 'increment-count'.
   *
   * @return the list of padded values
   */
  private List<String> getNumberList(String initialValue, String increment,
    String incrementCount) {

    int iCount = Integer.parseInt(incrementCount);
    int inc = Integer.parseInt(increment);
    int iValue = Integer.parseInt(initialValue);

    int iZeroWidthPadding = 0;

    String zeroWidthPadding = getProperty(ZERO_PADDING_WIDTH);

    if (zeroWidthPadding != null && zeroWidthPadding.length() != 0) {

      iZeroWidthPadding = Integer.parseInt(zeroWidthPadding);

    }

    // The list always has iCount entries counting the initial value; a count of 0 or less still
    // yields just that one value.
    List<String> valueList = new ArrayList<String>(Math.max(iCount, 1));

    // Add the initial value: it is part of the iCount length
    valueList.add(padAndConvertNumber(iValue, iZeroWidthPadding));

    // Example: initial 0, increment 15, count 4 gives 0, 15, 30, 45; with padding width 2, "00",
    // "15", "30", "45".
    for (int i = 0; i < iCount - 1; i++) {

      // Integer addition is unchecked, so values past Integer.MAX_VALUE wrap around to negative.
      iValue += inc;
      valueList.add(padAndConvertNumber(iValue, iZeroWidthPadding));

    }

    return valueList;

  }

  /**
   * Check if provider property is set and a numeric value.
   *
   * @param propertyName
   * @param propertyValue
   * @throws PlugInException
   */
  private void checkPropertySetAndNumeric(String propertyName,
      String propertyValue) throws PlugInException {

    // A missing or empty required property rejects the configuration.
    if (propertyValue == null || propertyValue.length() == 0) {

      // Throw exception
      throw new PlugInException(-121526, new String[] {
          getClass().getName(), propertyName });

    }

    // Check if property value is numeric
    checkValueIsNumeric(propertyValue);

  }

  /**
   * Check that the value is a numeric value by being able to parse an integer.
   *
   * @param value
   * @throws PlugInException
   */
  private void checkValueIsNumeric(String value) throws PlugInException {

    try {

      // Only whole numbers in int range pass; "1.5" or a value past Integer.MAX_VALUE fails.
      Integer.parseInt(value);

    } catch (NumberFormatException e) {

      // Throw non-numeric exception
      throw new ClientPlugInException(-132000,
          new String[] { getClass().getName() });

    }

  }

  /**
   * The 'width' is the number of characters to display in the select item.
   * The range will be left-padded with zeroes, according to the 'width'. Number
   * values larger than the width will not be affected.
   *
   * @param number
   * @param zeroWidthPadding
   * @return the number as a string, left-padded with zeroes
   */
  private String padAndConvertNumber(int number, int zeroWidthPadding) {

    int numberOfZeroesToAdd = 0;

    // Only values shorter than the width are padded; longer values are left unchanged.
    if (String.valueOf(number).length() < zeroWidthPadding) {

      numberOfZeroesToAdd = zeroWidthPadding - String.valueOf(number).length();
    }

    String result = Integer.toString(number);

    for (int j = 0; j < numberOfZeroesToAdd; j++) {

      // For a negative number the zeroes go before the minus sign, so -5 with width 3 gives "0-5".
      result = LEADING_ZERO + result;

    }

    return result;

  }

}
