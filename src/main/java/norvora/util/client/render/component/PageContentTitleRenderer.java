/*
 * Writes the page title into a div, an h2 and a span nested in that order. The div's class comes
 * from the title-div-class property, or "title" when that property is unset. The class is then
 * passed, together with the component and the extra-wrapper-div-class parameter, to
 * RendererPlugInUtils.appendParameters. When bidi is on, the title text is added through
 * BidiUtils.
 */
package norvora.util.client.render.component;

import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.render.RendererPlugInUtils;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.StringUtils;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders the page content title as a heading inside a wrapper div.
 *
 */
public class PageContentTitleRenderer extends AbstractComponentRenderer {

  // Plugin config parameter
  protected static final String PARAM_EXTRA_WRAPPER_DIV = "extra-wrapper-div-class";

  private static final String TITLE_CLASS_PROP = "title-div-class";

  private static final String TITLE_CLASS_DEFAULT = "title";

  @Override
  public void render(final Component component, final DocumentFragment df,
    final RendererContext rc, final RendererContract rct)
    throws ClientException, DataAccessException, PlugInException {

    final Element div = df.getOwnerDocument().createElement("div");
    final Element h2 = df.getOwnerDocument().createElement("h2");
    final Element span = df.getOwnerDocument().createElement("span");
    final String title = getTitle(component, rc.getDataAccessor());
    final String configuredDivClass = getProperty(TITLE_CLASS_PROP);
    String divClass;

    // A value made only of whitespace counts as unset, so "  " yields the default class "title"; a
    // set value is used trimmed.
    if (configuredDivClass != null  && configuredDivClass.trim().length() > 0) {
      divClass = configuredDivClass.trim();
    } else {
      divClass = TITLE_CLASS_DEFAULT;
    }

    div.setAttribute("class", RendererPlugInUtils.appendParameters(
      divClass, component, PARAM_EXTRA_WRAPPER_DIV, "STYLE"));

    // With no title, the span gets an empty comment node instead of text.
    if (!StringUtils.isSet(title)) {
      HTMLUtils.appendComment(span, "");
    } else {
      if (BidiUtils.isBidi()) {
        BidiUtils.appendSpanNode(span, title);
      } else {
        HTMLUtils.appendTextNode(span, title);
      }
    }
    h2.appendChild(span);

    // The heading's title attribute repeats the title text through setAttributeIfValue.
    HTMLUtils.setAttributeIfValue(h2, "title", title);

    div.appendChild(h2);

    df.appendChild(div);
  }

}
