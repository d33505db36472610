/*
 * Renders a component's title as label text into the fragment, either as a plain text node or
 * inside a span that carries a title attribute and a CSS class. The span is chosen when the
 * "use-wrapper-span" property is "true" or when the label counts as mandatory. A trailing ellipsis
 * can be appended to the title before either form is built.
 */
package norvora.util.client.render.component;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renderer for a <code>Label</code>.
 */
public class LabelRenderer extends AbstractComponentRenderer {

  private static final String PROP_LABEL_CLASS = "label-class";

  private static final String PROP_USE_SPAN = "use-wrapper-span";
  
  private static final String PROP_MANDATORY_LABEL_CLASS = "mandatory-label-class";

  public void render(Component component, DocumentFragment docFrag,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException, PlugInException {
    String useSpan = getProperty(PROP_USE_SPAN);
    String labelClass = getProperty(PROP_LABEL_CLASS);
    String mandatoryLabelClass = getProperty(PROP_MANDATORY_LABEL_CLASS);
    // Only the exact string "true" enables the ellipsis; any other value or no value leaves the
    // title unchanged.
    boolean appendEllipsis = "true".equals(component.getParameters().getWithDefault(
        "APPEND_ELLIPSIS"));
    String title = getTitle(component, context.getDataAccessor());
    if (appendEllipsis) {
      title = BidiUtils.appendText(title, "\u2026");
    }
    // A mandatory label needs both MANDATORY set to "true" and a non-empty mandatory-label-class;
    // without the class it renders like an optional label.
    boolean isMandatory = ("true".equals(component.getParameters().getWithDefault(
        "MANDATORY")))
        && mandatoryLabelClass != null
        && mandatoryLabelClass.length() > 0;
    // A null title renders nothing at all.
    if (title != null) {
      if (!("true".equals(useSpan)) && !isMandatory) {
        HTMLUtils.appendTextNode(docFrag, title);
      } else {
        Element span = docFrag.getOwnerDocument().createElement("span");
        // The tooltip uses the title passed through BidiUtils.dropUCC, while the visible text
        // keeps the title as it is.
        HTMLUtils.setAttributeIfValue(span, "title", BidiUtils.dropUCC(title));
        // The mandatory class takes precedence over label-class, and if neither applies the span
        // gets no class attribute.
        if (isMandatory) {
          span.setAttribute("class", mandatoryLabelClass);
        } else if (labelClass != null && labelClass.length() > 0) {
          span.setAttribute("class", labelClass);
        }
        if (BidiUtils.isBidi()) {
          BidiUtils.appendSpanNode(span, title);
        } else {
          HTMLUtils.appendTextNode(span, title);
        }
        docFrag.appendChild(span);
      }
    }
  }
}
