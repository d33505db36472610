package norvora.util.client.domain.render.edit;

import java.util.Locale;
import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.DomainRenderer;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.internal.ConfiguredDomain;
import norvora.util.common.domain.AbstractDomainPlugIn;
import norvora.util.common.domain.Domain;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.path.DefaultPath;
import org.w3c.dom.Element;

/**
 * Base of the renderers that a domain configures to edit a field's value: the label, width and
 * script attributes of the field, its code table and the registration of its input with the
 * forms script.
 */
public abstract class AbstractEditRenderer extends AbstractDomainPlugIn
  implements DomainRenderer {

  /** The domain has no code table. */
  private static final int NO_CODE_TABLE = -121533;

  /** The script that tells the page's dynamic content linking that a control changed. */
  private static final String DCL_SCRIPT = "dojo.publish('norvora/dcl/execute', [this])";

  /**
   * The field parameters that become event attributes, with their attribute names; the change
   * action is set apart, as the control reference adds to it.
   */
  private static final String[][] SCRIPT_PARAMETERS = {
    {"ONBLUR_ACTION", "onblur"}, {"ONCLICK_ACTION", "onclick"},
    {"ONDBLCLICK_ACTION", "ondblclick"}, {"ONFOCUS_ACTION", "onfocus"},
    {"ONKEYPRESS_ACTION", "onkeypress"}, {"ONMOUSEOVER_ACTION", "onmouseover"}};

  /**
   * @return "edit-renderer", the purpose edit renderers are configured for.
   */
  public String getName() {
    // Select renderers extend this class and override this name.
    return "edit-renderer";
  }

  /**
   * @param field a field.
   * @param accessor the data accessor.
   * @return the field's label: its title when it has one, else its LABEL parameter; either is
   *     read from its path when it is one.
   * @throws DataAccessException when the path cannot be read.
   */
  protected String getLabel(Field field, DataAccessor accessor) throws DataAccessException {
    final String title = field.getTitle();
    // An empty title counts as none, so LABEL is used; when both are missing the label is null.
    return resolve(title != null && title.length() > 0 ? title
      : field.getParameters().get("LABEL"), accessor);
  }

  /**
   * @param field a field.
   * @param accessor the data accessor.
   * @return the title of the field's input, its label (see {@link #getLabel}).
   * @throws DataAccessException when the path cannot be read.
   */
  protected String getTitle(Field field, DataAccessor accessor) throws DataAccessException {
    return getLabel(field, accessor);
  }

  private static String resolve(String text, DataAccessor accessor)
    throws DataAccessException {
    // Only a text starting with "/" is read as a path, so a literal label cannot start with "/";
    // null passes through.
    return text != null && text.startsWith("/") ? accessor.get(new DefaultPath(text)) : text;
  }

  /**
   * @param domain a domain.
   * @return the name of the domain's code table (its option "code-table").
   * @throws ClientException when the domain has none.
   */
  protected String getCodeTableName(Domain domain) throws ClientException {
    // Only a configured domain carries options; any other domain, or an empty option, has no code
    // table.
    final String name = domain instanceof ConfiguredDomain
      ? ((ConfiguredDomain) domain).getOption("code-table") : null;
    if (name == null || name.length() == 0) {
      throw new ClientException(NO_CODE_TABLE, String.valueOf(domain));
    }
    return name;
  }

  /**
   * @param field a field.
   * @return the CSS width of the field from its WIDTH and WIDTH_UNITS parameters ("50%" for the
   *     units PERCENT, else "10em"), or null when WIDTH is unset or 0.
   */
  protected String getWidth(Field field) {
    final String width = field.getParameters().getWithDefault("WIDTH");
    // Only the exact text "0" means unset; "00" would give "00em".
    if (width == null || width.length() == 0 || "0".equals(width)) {
      return null;
    }
    // WIDTH "50" gives "50%" with the units PERCENT and "50em" otherwise.
    return width + (isWidthUnitsPercent(field) ? "%" : "em");
  }

  /**
   * @param field a field.
   * @return whether the field's WIDTH_UNITS parameter is PERCENT.
   */
  protected boolean isWidthUnitsPercent(Field field) {
    // The units must be exactly "PERCENT", upper case; any other value means em.
    return "PERCENT".equals(field.getParameters().getWithDefault("WIDTH_UNITS"));
  }

  /**
   * @param field a field.
   * @return the style that gives the field its width ("width:50%;"), or null.
   */
  protected String getWidthStyle(Field field) {
    final String width = getWidth(field);
    return width == null ? null : "width:" + width + ";";
  }

  /**
   * Sets the event attributes that the field's script parameters name (ONBLUR_ACTION, ...). A
   * field with a CONTROL_REF parameter also tells the page's dynamic content linking when it
   * changes.
   *
   * @param element the input element.
   * @param field the field.
   */
  protected void setScriptAttributes(Element element, Field field) {
    for (final String[] parameter : SCRIPT_PARAMETERS) {
      final String script = field.getParameters().getWithDefault(parameter[0]);
      // An empty script sets no attribute at all.
      if (script != null && script.length() > 0) {
        element.setAttribute(parameter[1], script);
      }
    }
    String onChange = field.getParameters().getWithDefault("ONCHANGE_ACTION");
    // CONTROL_REF counts once present, even when empty. "save()" becomes "save();" followed by the
    // publish script, while a blank script or one already ending in ";" is kept as it is.
    if (field.getParameters().getWithDefault("CONTROL_REF") != null) {
      onChange = (onChange == null ? "" : (onChange.trim().isEmpty()
        || onChange.trim().endsWith(";")) ? onChange : onChange + ";") + DCL_SCRIPT;
    }
    // Without CONTROL_REF an empty change action sets no attribute.
    if (onChange != null && onChange.length() > 0) {
      element.setAttribute("onchange", onChange);
    }
  }

  /**
   * Registers an input with the page's forms script through an adapter.
   *
   * @param context the renderer context.
   * @param id the input's id.
   * @param targetPath the field's target path.
   * @param adapter the script class of the adapter, a dotted module name.
   */
  protected void registerWithNorvoraFormsAPI(RendererContext context, String id,
    String targetPath, String adapter) {
    // The adapter's scripts are included before the call that constructs it.
    context.includeScriptsFor(adapter);
    context.includeScripts("text/javascript",
      "norvora.util.ui.form.NorvoraFormsAPI.registerComponent(new " + adapter + "('" + id
        + "', '" + targetPath + "')); ");
  }

  /**
   * Sets the direction of an input from its value when bidi support is on.
   *
   * @param element the input element.
   * @param value the value, may be null.
   */
  protected void setBTD(Element element, String value) {
    if (BidiUtils.isBidi()) {
      // HTML direction values are lower case; Locale.ROOT keeps the lower-casing the same under
      // any default locale, such as Turkish.
      element.setAttribute("dir",
        BidiUtils.getResolvedBaseTextDirection(value).toLowerCase(Locale.ROOT));
    }
  }

  /**
   * Sets the source of an image.
   *
   * @param img the image element.
   * @param src the image's URI.
   * @throws ClientException declared for sources that must be resolved; this one is not.
   */
  protected void setSrcOnImgElement(Element img, String src) throws ClientException {
    img.setAttribute("src", src);
  }
}
