/*
 * Builds a multi-select field as a scrollable list of styled checkboxes inside a fieldset, and
 * registers the field with the renderer context as a form item. render creates the wrapper and
 * fieldset and adds a hidden legend. createSelectElementAttributes sizes and styles the wrapper.
 * createOptionElements adds one checkbox per option, pre-checking those that match the field's
 * initial values. Every checkbox and a closing hidden input share the form-item name, so the
 * submitted values arrive as one multi-valued parameter.
 */
package norvora.util.client.domain.render.select;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.CodeItem;
import norvora.util.dom.html2.HTMLUtils;

import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class CheckboxedSelectRenderer extends AbstractSelectRenderer {
  /**
   * The trailing space is part of the class value, because the attribute is set to this string
   * unchanged.
   */
  private static final String CHECKBOX_CSS_CLASS = "bx--checkbox ";

  private static final String DATA_TEST_IDENTIFIER_PREFIX = "CheckboxSelect_";

  @Override
  public void render(Field field, DocumentFragment fragment,
    RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {

    // create outer wrapper
    Element wrapper = fragment.getOwnerDocument().createElement("div");

    Element fieldset = wrapper.getOwnerDocument().createElement("fieldset");
    // check whether field is mandatory
    boolean mandatory =
      !"false".equalsIgnoreCase(field.getParameters().getWithDefault(
        "MANDATORY"));
    String label = getTitle(field, context.getDataAccessor());
    String toolTip =
      field.getParameters().getWithDefault("TOOLTIP");
    // An empty or absent TOOLTIP falls back to the field title, so the legend and the wrapper
    // title still carry a name when the title is set.
    if (toolTip == null || toolTip.length() == 0) {
      toolTip = label;
    }

    // Get item name from context
    String targetID = context.addFormItem(field, label, null, mandatory);

    String height =
      field.getParameters().get("HEIGHT");

    // The legend is kept in the markup but given the class "hidden", so it names the fieldset
    // without showing text.
    if (toolTip != null) {
      Element legend =
        wrapper.getOwnerDocument().createElement("legend");
      legend.setAttribute("class", "hidden");
      HTMLUtils.appendTextNode(legend, toolTip);
      fieldset.appendChild(legend);
    }

    wrapper.appendChild(fieldset);

    // The styling step only touches the wrapper, so it may run before or after the options are
    // added to the fieldset.
    createSelectElementAttributes(field, wrapper, toolTip, height);
    createOptionElements(field, context, fieldset, targetID);

    setScriptAttributes(wrapper, field);

    // Append it to fragment
    fragment.appendChild(wrapper);
  }

  private void createSelectElementAttributes(Field field, Element wrapper,
    String toolTip, String height) {
    String styleString = getWidthStyle(field);

    wrapper.setAttribute("class", "checkboxed-list");
    if (toolTip != null && toolTip.length() > 0) {
      wrapper.setAttribute("title", toolTip);
    }

    // Height
    String styleBase = "height: ";
    // HEIGHT is a row count at 32 pixels per row; for example "3" gives "height: 96px;". A value
    // that is not an integer makes Integer.valueOf throw NumberFormatException.
    if (height != null && height.length() > 0) {
      int rows = Integer.valueOf(height);

      styleBase += String.valueOf(rows * 32) + "px;";

    } else {
      // DEFAULT
      styleBase += "51px;";
    }
    // The width style from the superclass is appended after the height, so both end up in one
    // style attribute.
    if (styleString != null && styleString.length() > 0) {
      styleBase += styleString;
    }

    wrapper.setAttribute("style", styleBase);
  }

  private void createOptionElements(Field field, RendererContext context,
    Element fieldset, String targetID)
      throws DataAccessException, ClientException {

    List<String> initialValues = null;

    List<String> descriptions = null;
    boolean noDescriptions = true;
    boolean ctOptions = false;

    Path optionsPath = field.getBinding().getOptionsPath();
    Path optionsAliasPath = field.getBinding().getOptionsAliasPath();
    boolean useDefault = !"false".equalsIgnoreCase(field.getParameters()
      .getWithDefault("USE_DEFAULT"));

    // These are compared by string equality with each option's code further down to decide which
    // boxes start checked.
    initialValues = context.getFormItemInitialValues(field, useDefault, null);

    List<Object> codes = context.getDataAccessor().getRawList(optionsPath);

    // Only the first element is tested, so the list must be all CodeItem or all plain values,
    // because later casts follow this flag for every index.
    if (codes.size() > 0) {
      ctOptions = (codes.get(0) instanceof CodeItem);
    }

    // Alias texts replace the labels only when the list is non-empty, and they are read by the
    // same index as the options.
    if (optionsAliasPath != null) {
      descriptions = context.getDataAccessor().getList(optionsAliasPath);

      if (descriptions != null && descriptions.size() > 0) {
        noDescriptions = false;
      }
    }

    for (int i = 0; i < codes.size(); i++) {

      Element cDiv = fieldset.getOwnerDocument().createElement("div");
      Element optionLabel = fieldset.getOwnerDocument().createElement("label");

      Element checkboxDrawer =
        cDiv.getOwnerDocument().createElement("label");

      if (BidiUtils.isBidi())
        BidiUtils.addBTDStyle(optionLabel);

      Element checkboxWrapper =
        fieldset.getOwnerDocument().createElement("div");
      checkboxWrapper.setAttribute("class",
        "bx--checkbox-wrapper bx--form-item");

      Element checkbox =
        fieldset.getOwnerDocument().createElement("input");

      checkbox.setAttribute("type", "checkbox");

      // Each option gets its own id so that both labels can point at its checkbox through "for",
      // and so that aria-labelledby can point at the text label.
      String uniqueID = HTMLUtils.getUniqueID();
      String labelID = uniqueID + "-label";

      checkbox.setAttribute("id", uniqueID);
      checkbox.setAttribute("name", targetID);
      checkbox.setAttribute("class", CHECKBOX_CSS_CLASS);
      optionLabel.setAttribute("id", labelID);

      // The posted value is the code for code-table entries and the string form of the entry
      // otherwise.
      if (ctOptions) {
        checkbox.setAttribute("value",
          ((CodeItem) codes.get(i)).getCode());
      } else {
        checkbox.setAttribute("value", String.valueOf(codes.get(i)));
      }

      // Without aliases, the label and title show the CodeItem description, or the plain value
      // itself, so a plain option shows the same text it posts.
      if (noDescriptions) {
        if (ctOptions) {
          String title = ((CodeItem) codes.get(i)).getDescription();
          checkbox.setAttribute("title", title);
          optionLabel.setAttribute("title", title);
          HTMLUtils.appendTextNode(optionLabel,
            ((CodeItem) codes.get(i)).getDescription());
        } else {
          String title = String.valueOf(codes.get(i));
          checkbox.setAttribute("title", title);
          optionLabel.setAttribute("title", title);
          HTMLUtils.appendTextNode(optionLabel, String.valueOf(codes.get(i)));
        }
      } else {
        String title = descriptions.get(i);
        checkbox.setAttribute("title", title);
        optionLabel.setAttribute("title", title);
        HTMLUtils.appendTextNode(optionLabel, descriptions.get(i));
      }

      context.getDataTestID(checkbox, field);
      checkbox.setAttribute("aria-labelledby", labelID);

      // The script requested here supplies toggleCheckboxedSelectStyle, which the onchange handler
      // below calls.
      context.includeScriptsFor(new String[] {"norvora.util"});
      // Keep the focused option in view and update its style when toggled

      checkbox.setAttribute("onfocus",
        "this.parentNode.scrollIntoView({block:\"nearest\",inline:\"nearest\"});");
      checkbox.setAttribute("onchange",
        "norvora.util.toggleCheckboxedSelectStyle(this, this.parentNode) ");
      checkboxWrapper.appendChild(checkbox);
      // for="fieldId"
      checkboxDrawer.setAttribute("for", uniqueID);
      checkboxDrawer.setAttribute("aria-hidden", "true");
      checkboxDrawer.setAttribute("class", "bx--checkbox-label");
      // A non-breaking space keeps this label from being empty, so the styled box it draws for the
      // checkbox still renders.
      checkboxDrawer.setTextContent("\u00A0");
      checkboxWrapper.appendChild(checkboxDrawer);
      optionLabel.setAttribute("for", uniqueID);
      optionLabel.setAttribute("aria-hidden", "true");
      optionLabel.setAttribute("class", "bx--checkbox-wrapper__label-text");
      checkboxWrapper.appendChild(optionLabel);

      // A checkbox is marked checked when any initial value equals its code; duplicate initial
      // values only set the same attribute again.
      if (initialValues != null) {

        for (String selectValue : initialValues) {
          String cmpCode = ctOptions ? ((CodeItem) codes.get(i)).getCode()
            : String.valueOf(codes.get(i));

          if (cmpCode.equals(selectValue)) {

            checkbox.setAttribute("checked", "checked");

          }
        }
      }
      cDiv.appendChild(checkboxWrapper);
      fieldset.appendChild(cDiv);
    }

    // Should always send value, even when no options selected
    Element guard =
      fieldset.getOwnerDocument().createElement("input");
    // The hidden input shares the checkboxes' name and has no value attribute, so the field still
    // appears in the submitted form when no box is ticked.
    guard.setAttribute("type", "hidden");
    guard.setAttribute("name", targetID);
    fieldset.appendChild(guard);
  }
}
