package norvora.util.client.domain.render.edit;

import norvora.omega3.taglib.ScreenContext;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.DomainRenderer;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <B>DateEditRenderer</B>
 *
 * <P>
 * The DateEditRenderer provides the logic needed to render the control in which
 * additional modification is needed on a date input.
 *
 * This renderer uses the Text Input control, and adds a control to enable the
 * display of a date selector widget to assist in the selection of a date.
 */
public class DateEditRenderer extends AbstractEditRenderer {

  // ___________________________________________________________________________
  /**
   * The text input renderer's purpose.
   */
  private static final String TEXT_INPUT_PURPOSE = "text-input";

  // ___________________________________________________________________________
  /**
   * The URL of the image to use for the date selection image.
   */
  private static final String IMAGE_PROP = "dateSelector.image";

  // ___________________________________________________________________________
  /**
   * The URL of the image to use for the date selection image in hover state.
   */
  private static final String IMAGE_HOVER_PROP = "dateSelector.image.hover";

  // ___________________________________________________________________________
  /**
   * The text displayed as alternate text to the date selection image.
   */
  private static final String TEXT_PROP = "dateSelector.text";

  // ___________________________________________________________________________
  /**
   * The external resource bundle for date time selector.
   */
  private static final String RESOURCE = "norvora.omega3.i18n.DateTimeSelector";

  // ___________________________________________________________________________
  /**
   * The URL of the image to use for the date selection image.
   */
  private static final Path IMAGE_PATH =
    ClientPaths.GENERAL_RESOURCES_PATH.extendPath(new String[] {RESOURCE, IMAGE_PROP});

  // ___________________________________________________________________________
  /**
   * The URL of the image to use for the date selection image with hover state.
   */
  private static final Path IMAGE_HOVER_PATH =
    ClientPaths.GENERAL_RESOURCES_PATH.extendPath(new String[] {RESOURCE, IMAGE_HOVER_PROP});

  // ___________________________________________________________________________
  /**
   * The text displayed as alternate text to the date selection image.
   */
  private static final Path TEXT_PATH =
    ClientPaths.GENERAL_RESOURCES_PATH.extendPath(new String[] {RESOURCE, TEXT_PROP});

  // ___________________________________________________________________________
  /**
   * The property key for whether will suppress table element or not.
   */
  private static final String SUPPRESS_TABLE_PROP = "suppress-table";

  // ___________________________________________________________________________
  /**
   * View model path to Screen Context.
   */
  private static final Path SCREEN_CTX_PATH =
    ClientPaths.SCOPED_ATTRIBUTE_PATH.extendPath(new String[] {"page", "screenContext"});

  /**
   * {@inheritDoc}
   *
   *
   * The date field is rendered as a hidden input inside a wrapper element,
   * with a script that renders the date picker into it. In external
   * applications the date field is rendered using a table element instead.
   *
   * To reduce/remove the amount of table elements rendered in external
   * applications the property
   * {@link DateEditRenderer#SUPPRESS_TABLE_PROP} can be used.
   *
   * @param field The MAL Field object.
   * @param fragment The DocumentFragment onto which we build our HTML
   * @param rendererContext The renderer context object
   * @param rendererContract The renderer contract object
   *
   * @throws ClientException
   * @throws DataAccessException
   * @throws PlugInException
   */
  @Override
  public void render(final Field field, final DocumentFragment fragment,
    final RendererContext rendererContext,
    final RendererContract rendererContract)
    throws ClientException, DataAccessException, PlugInException {

    final FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    final DocumentFragment inputFragment =
      HTMLUtils.createDocumentFragment(fragment);

    // The date picker input is always rendered at the "sm" size.
    final String size = "sm";
    final ScreenContext currentScreenContext =
      (ScreenContext) rendererContext.getDataAccessor().getRaw(SCREEN_CTX_PATH);

    // 1048576 is the external application context bit
    if (currentScreenContext == null ? false
      : currentScreenContext.hasContextBits(new int[] {1048576})) {

      renderDateWidgetForExternalApp(field, fragment, rendererContext,
        rendererContract);
      return;
    }

    fBuilder.copy(field);
    // The height is cleared on the copy so the text input renders a single line.
    fBuilder.setParameter("HEIGHT", null);
    fBuilder.setParameter("LABEL",
      getTitle(field, rendererContext.getDataAccessor()));
    fBuilder.setParameter("DATA_TEST_ID_PREFIX", "textwithprompt");

    final Field textField = fBuilder.getComponent();

    final RendererContract subcontract = rendererContract.createSubcontract();

    ((DomainRenderer) getLocalPlugIn(TEXT_INPUT_PURPOSE)).render(textField,
      inputFragment, rendererContext, subcontract);

    // Get the onblur handler of the rendered text input.
    final Node onblur = inputFragment.getFirstChild().getAttributes()
      .getNamedItem("onblur");

    // A missing onblur handler leaves the onblur key out of the props.
    String onblurValue = "";
    final StringBuilder datePickerInputProps = new StringBuilder("{");
    if (onblur != null) {
      onblurValue = EditRendererUtils.escapeForJSON(onblur.getNodeValue());
      // The trailing comma is safe because dataTestId is always appended last.
      datePickerInputProps.append("onblur:'").append(onblurValue).append("',");
    }
    datePickerInputProps.append("size:'").append(size).append("',");
    // Data-test-id attribute.
    datePickerInputProps.append("dataTestId:'")
    .append(rendererContext.getDataTestID(field, true)).append("'");

    datePickerInputProps.append("}");

    final boolean useDefault = !"false"
      .equalsIgnoreCase(field.getParameters().getWithDefault("USE_DEFAULT"));
    final String defaultValue =
      rendererContext.getFormItemInitialValue(field, useDefault, null);

    final String widthStyleString = getWidthStyle(field);

    final String label = getTitle(field, rendererContext.getDataAccessor());

    // The form item is registered as not mandatory, whatever the field's MANDATORY parameter says.
    final String inputId =
      rendererContext.addFormItem(field, label, null, false);

    final String containerId = inputId + "_wrapper";

    final Document doc = fragment.getOwnerDocument();
    final Element spmComponentDiv = doc.createElement("div");
    spmComponentDiv.setAttribute("class", "bx--date-time__item");
    spmComponentDiv.setAttribute("style", widthStyleString);
    spmComponentDiv.setAttribute("id", containerId);
    spmComponentDiv.setAttribute("curamrenderertype", this.getClass().getSimpleName());
    final Element skeleton = EditRendererUtils.renderSkeleton(fragment);
    // Append to the input wrapper div
    final Element inputHidden = doc.createElement("input");
    inputHidden.setAttribute("id", inputId);
    inputHidden.setAttribute("name", inputId);
    inputHidden.setAttribute("type", "hidden");
    skeleton.appendChild(inputHidden);
    spmComponentDiv.appendChild(skeleton);
    fragment.appendChild(spmComponentDiv);

    // Render the date picker
    final DataAccessor dataAccessor = rendererContext.getDataAccessor();
    // The locale is converted to a hyphenated tag, for example en_US becomes en-US.
    final String locale = getLocale().toString().replace("_", "-");

    final String dateFormat = getDateFormat(dataAccessor);

    final String dateSeparator = getDateSeparator(dataAccessor);

    // Throws if no date format is configured. Spaces in the format become the separator, so "dd MM
    // yyyy" with "/" gives "dd/MM/yyyy".
    final String combinedDateFormat =
      dateFormat.replace(" ", dateSeparator);

    String dateFormatJSONString = "";

    // Include the date separator and format options only when both are set.
    if (dateSeparator != null && !dateSeparator.equals("")
      && combinedDateFormat != null && !combinedDateFormat.equals("")) {

      dateFormatJSONString = "dateSeparator:'"
        + EditRendererUtils.escapeForJSON(dateSeparator)
        + "',dateFormat:'" + EditRendererUtils.escapeForJSON(combinedDateFormat) + "',";
    }

    String defaultValueJSONString = "";
    if (defaultValue != null) {
      defaultValueJSONString =
        "value:'" + EditRendererUtils.escapeForJSON(defaultValue) + "',";
    }


    final String targetIDPathField = field.getBinding().getTargetPath().toString();
    registerWithNorvoraFormsAPI(rendererContext, inputId, targetIDPathField,
      "norvora.util.ui.form.renderer.DateEditRendererFormEventsAdapter");

    // The input id and locale are inserted without escaping; the label and option values are
    // escaped for the JavaScript string.
    final String scriptJS =
      String.format(
        "window.spm.requireCarbonAddons().then(function(addons) { "+
            "addons.DatePicker.render({"+
            "  inputId: '%s',"+
            "  label: '%s',"+
            "  iframeWindow: window,"+
            "  datePickerProps: {"+
            "                     locale: '%s',"+
            "                      %s"+
            "                      %s"+
            "                    },"+
            "  datePickerInputProps: %s,"+
            "  fullWidth: true"+
            "})"+
         "});",
       inputId,
       EditRendererUtils.escapeForJSON(label),
       locale,
       dateFormatJSONString,
       defaultValueJSONString,
       datePickerInputProps);

     rendererContext.includeScripts(null, new String[] {scriptJS});
  }

  /**
   * Get the Date Format from the ApplicationConfiguration.properties
   */
  private String getDateFormat(final DataAccessor dataAccessor) throws DataAccessException {
    return dataAccessor.get(
      ClientPaths.CONFIG_RESOURCES_PATH.extendPath(new String[] {"norvora.omega3.ApplicationConfiguration",
      "dateformat"}));
  }

  /**
   * Get the Date Separator from the ApplicationConfiguration.properties
   */
  private String getDateSeparator(final DataAccessor dataAccessor) throws DataAccessException {
    return dataAccessor.get(
      ClientPaths.CONFIG_RESOURCES_PATH.extendPath(new String[] {"norvora.omega3.ApplicationConfiguration",
      "dateseparator"}));
  }

  /**
   * The Date Widget is rendered differently for the case of External apps,
   * using the text input renderer inside a table cell.
   */
  private void renderDateWidgetForExternalApp(final Field field,
    final DocumentFragment fragment, final RendererContext rendererContext,
    final RendererContract rendererContract)
    throws ClientException, DataAccessException, PlugInException {

    final FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    final DocumentFragment textFragment =
      HTMLUtils.createDocumentFragment(fragment);
    final DocumentFragment inputFragment =
      HTMLUtils.createDocumentFragment(fragment);

    fBuilder.copy(field);
    fBuilder.setParameter("HEIGHT", null);
    fBuilder.setParameter("LABEL",
      getTitle(field, rendererContext.getDataAccessor()));

    final Field textField = fBuilder.getComponent();

    final RendererContract subcontract =
      rendererContract.createSubcontract();

    ((DomainRenderer) getLocalPlugIn(TEXT_INPUT_PURPOSE)).render(textField,
      inputFragment, rendererContext, subcontract);

    // The text input renderer is required to provide "text", and that id is re-exported under
    // "date".
    final String textInputID = subcontract.require("text");

    rendererContract.provide("date", textInputID);

    final Element inputTd =
      fragment.getOwnerDocument().createElement("td");
    inputTd.setAttribute("class", "input-date");

    inputTd.appendChild(inputFragment);

    // With table suppression on, only the bare table cell is emitted, without any surrounding
    // table.
    if ("true".equals(getProperty(SUPPRESS_TABLE_PROP))) {
      fragment.appendChild(inputTd);
      return;
    }

    final Element table =
      fragment.getOwnerDocument().createElement("table");
    final Element tableRow =
      fragment.getOwnerDocument().createElement("tr");
    table.setAttribute("class", "date");
    table.setAttribute("role", "presentation");
    table.setAttribute("cellspacing", "0");
    table.setAttribute("cellpadding", "0");

    final String styleString = getWidthStyle(field);

    if (styleString != null && styleString.length() > 0) {
      table.setAttribute("style", styleString);
    }

    // Appending the table to textFragment and then to the output moves it, so textFragment ends up
    // empty.
    textFragment.appendChild(table);
    table.appendChild(tableRow);

    tableRow.appendChild(inputTd);

    fragment.appendChild(table);

  }

}
