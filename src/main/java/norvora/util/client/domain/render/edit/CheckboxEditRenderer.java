package norvora.util.client.domain.render.edit;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.path.Step;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * <h1>CheckboxEditRenderer</h1>
 *
 * This is an implementation of the AbstractEditRenderer class and renders a
   Checkbox widget.
 * <p>
 * It renders the Checkbox control for the given input
 *   (View model component) .
 *
 */
public class CheckboxEditRenderer extends AbstractEditRenderer {

  /**
   * Carbon Checkbox CSS class
   */
  private static final String CHECKBOX_CSS_CLASS = "bx--checkbox ";

  /**
   * The renderer contract has the following:
   * <ul>
   * <li><b>verb</b> - None.
   * <li><b>subject</b> text - the DOM id of the root input
   *            element. This is a "checkbox" element.
   * </ul>
   * </p>
   *
   * @param field The MAL Field object.
   * @param doc The DocumentFragment onto which we build our HTML
   * @param rendererContext The renderer context object
   * @param contract The renderer contract object
   *
   * @throws DataAccessException
   * @throws ClientException
   */
  @Override
  public void render(final Field field, final DocumentFragment doc,
    final RendererContext rendererContext, final RendererContract contract)
    throws ClientException, DataAccessException {
    // Any value other than "false" in any letter case, including a missing one, turns the default
    // on; the same rule makes the field mandatory below.
    final boolean useDefault = !"false"
      .equalsIgnoreCase(field.getParameters().getWithDefault("USE_DEFAULT"));
    final boolean mandatory = !"false"
      .equalsIgnoreCase(field.getParameters().getWithDefault("MANDATORY"));
    final String value =
      rendererContext.getFormItemInitialValue(field, useDefault, null);

    final String label =
      getTitle(field, rendererContext.getDataAccessor());
    final String initialFocus =
      field.getParameters().getWithDefault("INITIAL_FOCUS");
    final String cssClass = getProperty("cssClass");

    // Add the form item and retrieve the DOM ID
    final String targetID =
      rendererContext.addFormItem(field, label, null, mandatory);

    // Return the 'text' element ID
    contract.provide("text", targetID);

    // render an <input type=checkbox> element
    final Element input = doc.getOwnerDocument().createElement("input");
    // The label is hidden through the input element that has the id.
    rendererContext.includeScripts("text/javascript", new String[] {
      "require([\"dojo/ready\"], function(ready){ ready(function() { window.spm.commons.DOMUtils.hideCheckboxLabel(document.getElementById('"
        + targetID + "'));});});"
    });

    setScriptAttributes(input, field);

    input.setAttribute("type", "checkbox");

    rendererContext.includeScriptsFor(new String[] {"dijit.form.CheckBox"});

    input.setAttribute("id", targetID);
    input.setAttribute("name", targetID);

    rendererContext.getDataTestID(input, field);

    // When the field is bound to an indexed step and the checkbox controls an
    // editable list, register it with the editable list script.
    final Path targetPath =
      field.getBinding().getTargetPath();
    // Throws if the target path has no steps, because the index would be -1.
    final Step lastStep =
      targetPath.getStep(targetPath.size() - 1);
    String toolTip = field.getParameters().getWithDefault("TOOLTIP");
    final boolean editableList = Boolean
      .valueOf(field.getParameters().get("CHECKBOX_CONTROLLED_EDITABLE_LIST"));
    // Registration with the editable list needs both an indexed last step and the
    // CHECKBOX_CONTROLLED_EDITABLE_LIST parameter set to "true" in any case.
    if (lastStep.size() != 0 && lastStep.getPredicate(0) != null
      && editableList) {
      rendererContext.includeScriptsFor(new String[] {"norvora.util.EditableList"});
      // The raw tooltip is used here, before the fallback to the label below, so it may still be
      // null or empty at this point.
      rendererContext.includeScripts(null, new String[] {
        "dojo.addOnLoad(function() {norvora.util.EditableList.onload('"
          + JavaScriptEscaper.escapeText(toolTip) + "');});"
      });

      input.setAttribute("onclick",
        "norvora.util.EditableList.toggle(arguments[0],'"
          + JavaScriptEscaper.escapeText(toolTip) + "');");
    }
    // A checked box submits "true"; an unchecked box submits nothing.
    input.setAttribute("value", "true");

    // The label fallback affects only the title and aria-label set below, not the editable list
    // handlers registered above.
    if (toolTip == null || toolTip.length() == 0) {
      // if not toolTip, just use the label
      toolTip = label;
    }

    // With no label, no title or aria-label is set even when a tooltip exists.
    if (label != null && label.length() > 0) {
      input.setAttribute("title", toolTip);
      input.setAttribute("aria-label", toolTip);
    }
    // The initial value is compared ignoring case, so "TRUE" also checks the box.
    if ("true".equalsIgnoreCase(value)) {
      input.setAttribute("checked", "checked");
    }
    if ("true".equals(initialFocus)) {
      input.setAttribute("tabindex", "1");
    }

    final StringBuilder norvoraClass = new StringBuilder();
    if (cssClass != null && cssClass.length() > 0) {
      norvoraClass.append(cssClass);
    }
    // The check uses the trimmed class name so a configured class that already holds it is not
    // doubled. For example, "x bx--checkbox" stays as it is, while "x" becomes "x bx--checkbox ".
    if (!norvoraClass.toString().contains(CHECKBOX_CSS_CLASS.trim())) {
      norvoraClass.append(norvoraClass.length() > 0 ? " " : "").append(CHECKBOX_CSS_CLASS);
    }

    input.setAttribute("class", norvoraClass.toString());
    final Element checkboxDrawer =
      doc.getOwnerDocument().createElement("label");
    checkboxDrawer.setAttribute("for", targetID);
    checkboxDrawer.setAttribute("aria-hidden", "true");
    checkboxDrawer.setAttribute("class", "bx--checkbox-label");
    // A non-breaking space keeps the hidden styling label from being empty.
    checkboxDrawer.setTextContent("\u00a0");

    final Element checkboxLabel =
      doc.getOwnerDocument().createElement("label");
    if (BidiUtils.isBidi()) {
      BidiUtils.addBTDStyle(checkboxLabel);
    }
    final Element inputWrapper =
      doc.getOwnerDocument().createElement("div");
    inputWrapper.setAttribute("class", "bx--checkbox-wrapper bx--form-item");
    inputWrapper.setAttribute("curamrenderertype", this.getClass().getSimpleName());
    inputWrapper.appendChild(input);
    inputWrapper.appendChild(checkboxDrawer);

    if (label != null && label.length() > 0) {
      checkboxLabel.setAttribute("title", label);
      HTMLUtils.appendTextNode(checkboxLabel, label);
      checkboxLabel.setAttribute("for", targetID);
      checkboxLabel.setAttribute("aria-hidden", "true");
      checkboxLabel.setAttribute("class", "bx--checkbox-wrapper__label-text");
      inputWrapper.appendChild(checkboxLabel);
    }

    // Fields whose domain descends from SVR_DATE are not registered with the forms API here.
    if (!field.getDomain().isDescendant("SVR_DATE")) {
      final String targetIDPathField = field.getBinding().getTargetPath().toString();
      registerWithNorvoraFormsAPI(rendererContext, targetID, targetIDPathField,
        "norvora.util.ui.form.renderer.CheckboxEditRendererFormEventsAdapter");
    }


    doc.appendChild(inputWrapper);
  }
}
