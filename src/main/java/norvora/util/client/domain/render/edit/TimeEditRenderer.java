package norvora.util.client.domain.render.edit;

import norvora.omega3.taglib.ScreenContext;
import norvora.omega3.util.CDEJResources;
import norvora.util.client.ClientException;
import norvora.util.client.domain.ClientDomain;
import norvora.util.client.domain.compare.DomainComparator;
import norvora.util.client.domain.convert.ConversionException;
import norvora.util.client.domain.convert.DomainConverter;
import norvora.util.client.domain.render.RendererUtils;
import norvora.util.client.domain.util.ClientDomains;
import norvora.util.client.domain.util.TimeFormatStrings;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.ComponentParameters;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.plugin.ClientPlugInException;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.JDEException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;
import norvora.util.type.DateTime;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renderer to represent Time Fields
 *
 */
public class TimeEditRenderer extends AbstractEditRenderer {
  protected static final String CLOSE_MENU = "carbon.comboxbox.close.menu";
  protected static final String OPEN_MENU = "carbon.comboxbox.open.menu";
  protected static final String CLEAR_SELECTION = "carbon.comboxbox.clear.selection";
  protected static final String CHOSE_AN_ITEM = "carbon.comboxbox.chose.an.item";
  private static final String ALLOW_BLANK = "allow-blank";
  private static final String TIME_DOMAIN_PROP = "time-domain";
  private static final String SUPPRESS_TABLE_PROP = "suppress-table";
  private static final String RESOURCE = "norvora.omega3.i18n.DateTimeSelector";
  private static final Path SCREEN_CTX_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
      .extendPath("page", "screenContext");

  @Override
  public void render(final Field field, final DocumentFragment fragment,
      final RendererContext context, final RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    // Used only for the converter and comparator when the time-domain property is set; otherwise
    // the field's own domain supplies both, so the value is not read on that path.
    String timeDomainName = "NORVORA_TIME";
    final FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();
    fBuilder.copy(field);
    DomainConverter tConv;
    DomainComparator tCmp;

    // A configured time-domain property overrides the renderer's own domain for both parsing and
    // comparing, so options and the stored value use the same converter.
    if (getProperty(TIME_DOMAIN_PROP) != null) {
      timeDomainName = getProperty(TIME_DOMAIN_PROP);
      tConv = ClientDomains.getClientDomain(timeDomainName)
          .getConverter(getLocale());
      tCmp = ClientDomains.getClientDomain(timeDomainName).getComparator();
    } else {
      tConv = ((ClientDomain) getDomain()).getConverter(getLocale());
      tCmp = ((ClientDomain) getDomain()).getComparator();
    }

    // Label
    String timeSelectorTitle = context.getDataAccessor().get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath("timeselector.title"));

    // Clearing HEIGHT on the copy keeps the select a single-line drop-down; the original field is
    // left unchanged because only the builder copy is modified.
    fBuilder.setParameter("HEIGHT", null);
    fBuilder.setParameter("LABEL",
        getTitle(field, context.getDataAccessor()) + " " + timeSelectorTitle);

    // The tooltip is read from the original field, not the copy, so the selector title is appended
    // once even though the label was already extended above.
    String tooltip = field.getParameters()
        .get("TOOLTIP");

    if (tooltip != null) {
      tooltip = tooltip + " " + timeSelectorTitle;
      fBuilder.setParameter("TOOLTIP", tooltip);
    }

    // Any value other than "false", including a missing one, turns default pre-selection on.
    final boolean useDefault = !"false".equalsIgnoreCase(
        field.getParameters().getWithDefault("USE_DEFAULT"));
    final String selectedValue = context.getFormItemInitialValue(field,
        useDefault, null);

    // The select is built from the modified copy, so the extended label, tooltip and cleared
    // height are the ones registered with the form.
    final Element select = createSelectWidget(fBuilder.getComponent(),
        fragment, context, contract);
    // Population must follow creation because options are appended to this element, and the script
    // attributes below read the finished select.
    populateAndPreSelectList(select, selectedValue, useDefault, tConv, tCmp);

    setScriptAttributes(select, fBuilder.getComponent());

    final ScreenContext currentScreenContext = (ScreenContext) context
        .getDataAccessor().getRaw(SCREEN_CTX_PATH);

    // With this screen context bit set, the plain select is rendered
    if (currentScreenContext != null && currentScreenContext
        .hasContextBits(new int[] { 1048576 })) {
      // The plain select is the whole output here; no Carbon wrapper, script or forms API
      // registration is produced.
      fragment.appendChild(select);
    } else {

      String label = this.getTitle(field, context.getDataAccessor());
      String inputId= select.getAttribute("id");

      // Make a div for Carbon to attach to (possibly width augmented div), replace the select
      String widthString = getWidth(field);
      boolean isPercent = isWidthUnitsPercent(field);
      // The wrapper gives the client-side combo box a container keyed to the select id, sized by
      // the field width in percent or fixed units.
      Element wrapperDiv = EditRendererUtils.createComboBoxContainer(fragment,inputId, isPercent, widthString,
                "bx--date-time__item");
      // Add the renderer class name explicitly
      wrapperDiv.setAttribute("curamrenderertype",
              getClass().getSimpleName());
      fragment.appendChild(wrapperDiv);

      // Retrieve other aspects needed to make the comboBox programmatically
      String items = EditRendererUtils.getDropDownOptionsAsJson(field, select, null, inputId);
      String attributes = EditRendererUtils.getElementAttributesAsJson(select);

      String size = "sm";
      // Resource texts are escaped because they are placed inside single-quoted JavaScript strings
      // below.
      String closeMenu = JavaScriptEscaper.escapeText(CDEJResources.getProperty(CLOSE_MENU));
      String openMenu = JavaScriptEscaper.escapeText(CDEJResources.getProperty(OPEN_MENU));
      String clearSelection = JavaScriptEscaper.escapeText(CDEJResources.getProperty(CLEAR_SELECTION));
      String choseAnItem = JavaScriptEscaper.escapeText(CDEJResources.getProperty(CHOSE_AN_ITEM));

      StringBuilder comboBoxOptions = new StringBuilder("{");
      comboBoxOptions.append("size:'").append(size).append("',");
      // For a 12-hour format ending in "a", every "a" is removed and the rest trimmed; the AM/PM
      // part is driven by hour12Mode instead.
      String hourFormatPlaceHolder = "'" + TimeFormatStrings.getFormat().replace("a","").trim() + "',"; // strip 'a' for AM/PM as it is handled below in any case
      comboBoxOptions.append("placeholder:").append(hourFormatPlaceHolder);
      comboBoxOptions.append("}");

      StringBuilder labels = new StringBuilder("{");
      labels.append("closeMenu:'").append(closeMenu).append("',");
      labels.append("openMenu:'").append(openMenu).append("',");

      labels.append("clearSelection:'").append(clearSelection).append("',");
      labels.append("selectAnItem:'").append(choseAnItem).append("'");
      labels.append("}");

      final String targetIDPathField = field.getBinding().getTargetPath().toString();
      // Registration uses the field's binding target path so the forms API can map the client
      // component back to its bound data.
      registerWithNorvoraFormsAPI(context, inputId, targetIDPathField, "norvora.util.ui.form.renderer.CTListEditRendererFormEventsAdapter");

      // The TimePicker is rendered only after the Carbon add-ons promise resolves; hour12Mode is
      // true exactly when the time format ends in "a".
      String scriptJS = String.format(
              "window.spm.requireCarbonAddons().then(function(addons) { " +
                      "addons.TimePicker.render({" +
                      "  inputId: '%s'," +
                      "  items: %s," +
                      "  attributes: %s," +
                      "  comboBoxOptions: %s," +
                      "  labels: %s," +
                      "  iframeWindow: window," +
                      "  hour12Mode: %s," +
                      "  inputLabel: '%s'," +
                      "  widthString: '%s'," +
                      "  dataTestId: '%s'," +
                      "})});",
              inputId, items, attributes,
              comboBoxOptions, labels, TimeFormatStrings.getFormat().endsWith("a"),EditRendererUtils.escapeForJSON(label),
              widthString, context.getDataTestID(field));

      // A null script type is passed, unlike the "text/javascript" used when registering form
      // events.
      context.includeScripts(null, scriptJS);
    }


  }

  /**
   * Creates a select widget and sets the properties of it based on the
   * parameters set on the field.
   * 
   * @param field The field to create the combobox from. Its MANDATORY,
   * INITIAL_FOCUS and TOOLTIP parameters are used.
   * @param fragment The target fragment for the renderered widget.
   * @param context The renderer context.
   * @param contract The renderer contract.
   * @return The select widget.
   * @throws ClientException
   * @throws DataAccessException
   */
  private Element createSelectWidget(final Field field,
      final DocumentFragment fragment, final RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException {

    final ComponentParameters params = field.getParameters();

    final Element select = fragment.getOwnerDocument().createElement("select");

    // Mobile browsers keep the native select; elsewhere the element is marked for the Dojo
    // ComboBox widget and its scripts are included.
    if (!RendererUtils.isMobileBrowser(context)) {
      context.includeScriptsFor("norvora.widget.ComboBox");
      select.setAttribute("data-dojo-type", "norvora/widget/ComboBox");
    }

    String label = getTitle(field, context.getDataAccessor());

    String toolTip = params.getWithDefault("TOOLTIP");
    // An empty or missing tooltip falls back to the field title; the title attribute is omitted
    // only when both are empty.
    if (toolTip == null || toolTip.length() == 0) {
      toolTip = label;
    }
    if (toolTip != null && toolTip.length() > 0) {
      select.setAttribute("title", toolTip);
    }

    // Apply the width style unless the table is suppressed
    if (!"true".equals(getProperty(SUPPRESS_TABLE_PROP))) {
      String styleString = getWidthStyle(field);
      if ((styleString != null) && (styleString.length() > 0)) {
        select.setAttribute("style", styleString);
      }
    }

    // Fields are mandatory unless MANDATORY is exactly "false"; the comparison is case-sensitive,
    // unlike USE_DEFAULT.
    final boolean mandatory = !"false"
        .equals(params.getWithDefault("MANDATORY"));
    // The form item id returned here is used for both id and name, so the submitted parameter
    // matches the registered form item.
    final String targetID = context.addFormItem(field, label, null, mandatory);
    select.setAttribute("id", targetID);
    select.setAttribute("name", targetID);

    if ("true".equals(params.getWithDefault("INITIAL_FOCUS"))) {
      select.setAttribute("tabindex", "1");
    }

    return select;

  }

  /**
   * Populates the provided select list component with time options.
   * 
   * @param select The select list to populate; each option's value and
   * text are the time formatted by the converter.
   * @param selectedValue The value to select in the list.
   * @param useDefault If true, the default will be pre-selected.
   * @param tConv Time converter
   * @param tCmp Time comparator
   * @throws PlugInException 
   */
  private void populateAndPreSelectList(final Element select,
      final String selectedValue, final boolean useDefault,
      final DomainConverter tConv, final DomainComparator tCmp)
      throws PlugInException {

    // The selected option. This could end up being the default.
    Element selectedOption = null;

    // The default option: the option whose text equals the selected value.
    Element defaultOption = null;

    // The value of the selected option. From this, comparisons
    // will be done when adding to the list.
    Object selectedDateTime = null;

    // Whether parsing error occurred when the currently selected value
    // was parsed.
    boolean parsingError = false;

    // Whether anything was selected.
    boolean hasSelection = (selectedValue != null)
        && (selectedValue.length() > 0);

    // Add an empty option if we allow blank values
    boolean allowBlank = Boolean.valueOf(getProperty(ALLOW_BLANK));
    // The blank option is added first so it heads the list, and it is pre-selected only when there
    // is no initial value.
    if (allowBlank) {
      Element blankOption = addOption(select, "", "");
      if (!hasSelection) { // no selection - select blank option
        selectedOption = blankOption;
      }
    }

    try {

      // Parse the selected value
      if (hasSelection) {
        try {
          // A value the converter cannot parse disables comparator matching, but the text match
          // against formatted options still applies.
          selectedDateTime = tConv.parse(selectedValue);
        } catch (ConversionException ce) {
          // Worst case we're not going to preselect anything.
          parsingError = true;
        }
      }

      // Get correct class name depending on whether using 24HR or 12HR format
      if (TimeFormatStrings.getFormat().endsWith("a")) {
        select.setAttribute("class", "timedropdown12 codetable");
      } else {
        select.setAttribute("class", "timedropdown24 codetable");
      }

      // Add the 48 options, one per half hour.
      for (int i = 0; i < 24; i++) {

        // j takes 1 and 2 only: 1 gives ":00", 2 gives ":30". For i = 9 this yields "09:00" and
        // "09:30", 48 options in all.
        for (int j = 1; j < 3; j++) {
          String hour = String.valueOf(i);

          final String optionCode = ((hour.length() == 1) ? "0" : "") + hour
              + ":" + ((j % 2 == 1) ? "00" : "30");

          // Each slot becomes an ISO-8601 time on a fixed date, e.g. "09:30" gives
          // "19700101T093000", so only the time part varies.
          final String timeCode = "19700101T"
              + optionCode.replace(":", "") + "00";

          final DateTime dt = DateTime.fromISO8601(timeCode);

          // Options use the converter's formatted text as both value and label, so submitted
          // values are in the converter's format.
          final String fTime = (String) tConv.format(dt);

          // Add the option
          final Element option = addOption(select, fTime, fTime);

          if (hasSelection) {

            // A text match is remembered separately so that with useDefault it wins over the
            // comparator match.
            if (fTime.equals(selectedValue)) {
              defaultOption = option;
            }

            // This can only be done once
            if ((selectedOption == null) && (!parsingError)) {

              // Only the first option comparing equal is kept; later equal options are ignored
              // because selectedOption is no longer null.
              int match = tCmp.compare(dt, selectedDateTime);
              if (match == 0) {
                selectedOption = option;
              }

            }

          }

        }// Inner loop

      }// Outer loop

      // At this point the we will confirm which
      // option should be selected, if any.

      // If we should use default and we have one,
      // then always use it; Otherwise, use what
      // ever we found before (potentially null).
      if (useDefault && (defaultOption != null)) {
        // This replaces any earlier choice, including the blank option and a comparator match,
        // when the exact text is listed.
        selectedOption = defaultOption;
      }

      // Finally, if we have stored a value ensure it is used
      // when this widget is instantiated.
      if (hasSelection) {
        // The raw initial value is kept on the select even if it matches no option, so the widget
        // can still show it.
        select.setAttribute("value", selectedValue);
      }

      // Leave the display control/selection component the decision of
      // what to do with this.
      if (selectedOption != null) {
        selectedOption.setAttribute("selected", "selected");
      }

      // Catch JDE arising while building the options
    } catch (JDEException e) {
      // Failures from building DateTime or formatting are reported as a plug-in error naming this
      // renderer class.
      throw new ClientPlugInException(-132000,
          new String[] { this.getClass().getName() });
    }
  }

  /**
   * Adds an option element to the provided selector component.
   * 
   * @param select The component to add to.
   * @param code The code (the option value).
   * @param description The description (the option text).
   * @return The element created.
   */
  private Element addOption(final Element select, final String code,
      final String description) {

    final Element option = select.getOwnerDocument().createElement("option");
    option.setAttribute("value", code);
    // The title repeats the description so the full time text shows as a hover hint.
    option.setAttribute("title", description);
    HTMLUtils.appendTextNode(option, description);
    select.appendChild(option);
    return option;
  }

  /**
  * Register this Carbon component with the NorvoraFormsAPI
  *
  * @param field The field whose binding target path is registered.
  * @param context The rendering context is required for adding scripts.
  * @param targetID The id of the edit component, used to find the component in the page.
  */
  private void addFormEventsToRenderer(final Field field, final RendererContext context, final String targetID) {

    // The component is registered under the binding target path so the forms API can look it up by
    // its data path.
    final String targetIDPathField = field.getBinding().getTargetPath().toString();

    context.includeScriptsFor("norvora.util.ui.form.renderer.CTListEditRendererFormEventsAdapter");
    // Register component with Carbon Forms API...
    final StringBuilder registrationScript = new StringBuilder();

    // Both values are inserted into single-quoted JavaScript strings unescaped, so they must not
    // contain quotes.
    registrationScript.append(String.format("norvora.util.ui.form.NorvoraFormsAPI.registerComponent(new norvora.util.ui.form.renderer.CTListEditRendererFormEventsAdapter('%s', '%s')); ",targetID,targetIDPathField));
    // If appending script to context, add type text/javascript
    context.includeScripts("text/javascript",registrationScript.toString());
  }

}
