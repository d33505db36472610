/*
 * Writes a field's value as text into the target fragment. A value with no newline becomes a
 * single node, chosen by whether it is blank, bidi or a date or number. A value with a newline
 * becomes a text-field div holding one line div per line. When the read is not permitted, a
 * not-viewable message is shown in place of the value. A control variable is set only on the
 * single-line path.
 */
package norvora.util.client.domain.render.view;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.globalization.BaseTextDirection;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DataAccessSecurityException;
import norvora.util.common.path.Path;
import norvora.util.common.util.CodeItem;
import norvora.util.common.util.StringTokenIterator;
import norvora.util.dom.html2.HTMLUtils;

import java.util.Iterator;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class TextViewRenderer extends AbstractViewRenderer {
 
  public TextViewRenderer() {
  }

  /**
   * Comment text written just before the non-breaking space that stands in for a blank single-line
   * value.
   */
  public static final String NO_VALUE_MARKER = "o3nv";

  @Override
  public void render(Field field, DocumentFragment target,
      RendererContext context,  RendererContract contract) throws ClientException,
      DataAccessException {

    Path sourcePath = field.getBinding().getSourcePath();
    String controlValue = "";
    String fieldValue;

    String controlVariable = field.getParameters().getWithDefault(
        "CONTROL_REF");

    try {
      fieldValue = context.getDataAccessor().get(sourcePath);

      // A CodeItem raw value contributes its code and anything else its String.valueOf form, so a
      // null raw value gives "null".
      if (controlVariable != null) {
        Object rawObject = context.getDataAccessor().getRaw(sourcePath);

        if (rawObject instanceof CodeItem) {
          controlValue = ((CodeItem) rawObject).getCode();
        } else {
          controlValue = String.valueOf(rawObject);
        }

      }
    } catch (DataAccessSecurityException e) {

      // Shows a message read from a text path in place of the value; controlValue keeps its empty
      // default.
      fieldValue = context.getDataAccessor().get(
          new String[] { "/text/cdej/Field.Not.Viewable" });

    }

    // A missing value, including a missing not-viewable message, becomes empty, and the control
    // value is cleared with it.
    if (fieldValue == null) {

      fieldValue = "";
      controlValue = "";
    }

    // Date or numeric domains under Arabic or bidi are written left-to-right.
    boolean isArabicAndDate = (isArabic() || BidiUtils.isBidi())
        && BidiUtils.isDateOrNumericField(field.getDomain());

    if (fieldValue.indexOf("\n") == -1) {

      // Whitespace-only values count as blank; for example, "  " writes the marker comment and a
      // non-breaking space.
      if (fieldValue.trim().length() == 0) {
        HTMLUtils.appendComment(target, NO_VALUE_MARKER);
        HTMLUtils.appendNbsp(target);
      } else if (isArabicAndDate) {
        BidiUtils.appendSpanNode(target, fieldValue, BaseTextDirection.LTR
            .toString());
      } else if (BidiUtils.isBidi()) {
        BidiUtils.appendSpanNode(target, fieldValue);
      } else {
        HTMLUtils.appendTextNode(target, BidiUtils.dropUCC(fieldValue));
      }
      if (controlVariable != null) {
        context.addControlVariable(controlVariable, controlValue);
      }
    } else {

      // The value is split on "\n", so "a\r\nb" gives the lines "a\r" and "b", each in its own div
      // with class "line".
      Element fieldDiv = target.getOwnerDocument().createElement("div");

      fieldDiv.setAttribute("class", "text-field");
      target.appendChild(fieldDiv);

      for (Iterator iter = new StringTokenIterator(fieldValue, "\n").iterator(); iter
          .hasNext();) {
        String line = (String) iter.next();

        Element lineDiv = target.getOwnerDocument().createElement("div");

        lineDiv.setAttribute("class", "line");
        // A null line or a lone "\r" becomes a non-breaking space. A line ending in "\r" has it
        // stripped and goes in as plain text, skipping the bidi handling and dropUCC.
        if (line == null || line.equals("\r")) {

          HTMLUtils.appendNbsp(lineDiv);
        } else if (line.lastIndexOf("\r") != -1
            && line.lastIndexOf("\r") == line.length() - 1) {
          HTMLUtils.appendTextNode(lineDiv, line.substring(0, line
              .lastIndexOf("\r")));
        } else {

          if (isArabicAndDate) {
            BidiUtils.appendSpanNode(lineDiv, line, BaseTextDirection.LTR
                .toString());
          } else if (BidiUtils.isBidi()) {
            BidiUtils.appendSpanNode(lineDiv, line);
          } else {
            HTMLUtils.appendTextNode(lineDiv, BidiUtils.dropUCC(line));
          }

        }

        fieldDiv.appendChild(lineDiv);

      }
    }
  }

}
