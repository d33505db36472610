package norvora.util.client.view.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;
import norvora.omega3.taglib.ScreenContext;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.DomainRenderer;
import norvora.util.client.model.Binding;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientDataAccessor;
import norvora.util.client.view.AbstractComponentRenderer;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.client.view.Style;
import norvora.util.common.domain.Domain;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * The renderer context of one page request: it hands components to the renderers of the plug-in
 * configuration, names the form items and collects the scripts and control variables of the page.
 */
public class DefaultRendererContext implements RendererContext {

  /**
   * The prefix of form item ids.
   */
  private static final String FORM_ITEM_PREFIX = "__o3fwp.";

  private final ClientDataAccessor accessor;

  private final String pageID;

  private final Set<String> modules = new LinkedHashSet<String>();

  private final List<String[]> scripts = new ArrayList<String[]>();

  private final Map<String, String> controlVariables = new LinkedHashMap<String, String>();

  /**
   * Creates the context of a page request and makes its data accessor the current thread's.
   *
   * @param accessor the data accessor of the request.
   * @param pageID the id of the page.
   */
  public DefaultRendererContext(ClientDataAccessor accessor, String pageID) {
    this.accessor = accessor;
    this.pageID = pageID;
    // Construction has side effects: the accessor and its locale become the current ones for the
    // plug-ins. The context must therefore exist before rendering starts.
    ClientDataAccessor.setInstance(accessor);
    norvora.util.common.plugin.AbstractPlugIn.setCurrentLocale(accessor.getLocale());
  }

  /**
   * @param request a request.
   * @param pageID the id of the page.
   * @param locale the locale of the page.
   * @return a context over the request whose page scope holds the page's screen context
   *         (<code>screenContext</code>, set from the request parameter <code>o3ctx</code>).
   */
  public static DefaultRendererContext create(HttpServletRequest request, String pageID,
    java.util.Locale locale) {
    final Map<String, Object> pageScope = new java.util.HashMap<String, Object>();
    final ScreenContext screenContext = new ScreenContext();
    // The screen context is filled from the o3ctx request parameter, which is null when the
    // request lacks it.
    screenContext.set(request.getParameter("o3ctx"));
    pageScope.put("screenContext", screenContext);
    // Each request gets its own fresh page scope map.
    return new DefaultRendererContext(new ClientDataAccessor(request, pageScope, locale), pageID);
  }

  /**
   * @param image the name of an image of the configuration.
   * @return the URI the image is served from, relative to a page.
   */
  public static String getConfigImageResourceURI(String image) {
    // The URI goes one level up from the page, so it holds only for pages one folder below the
    // application root.
    return "../config/images/" + image;
  }

  /**
   * {@inheritDoc}
   */
  public DataAccessor getDataAccessor() {
    return accessor;
  }

  /**
   * {@inheritDoc}
   */
  public void render(Component component, DocumentFragment fragment,
    RendererContract contract) throws ClientException, DataAccessException, PlugInException {
    final Style style = component.getStyle();
    // Only a field may lack a style; it is then rendered by its domain's renderer.
    if (style == null && component instanceof Field) {
      renderField((Field) component, fragment, contract);
      return;
    }
    final AbstractComponentRenderer renderer =
      style == null ? null : PlugInConfiguration.getInstance().getRenderer(style);
    if (renderer == null) {
      // The style name is the exception argument, and "null" when the component has no style.
      throw new ClientException(-121530, String.valueOf(style));
    }
    // A refused component is skipped silently, as in renderLocal.
    if (renderer.acceptData(component)) {
      renderer.render(component, fragment, this, contract);
    }
  }

  /**
   * Renders a field with its domain's renderer: the select renderer when it has options, else
   * the edit renderer when it has a target, else the view renderer.
   */
  private void renderField(Field field, DocumentFragment fragment, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {
    final Binding binding = field.getBinding();
    // Options take precedence over a target, so a field with both is rendered as a select.
    final String kind = binding.getOptionsPath() != null ? "select"
      : binding.getTargetPath() != null ? "edit" : "view";
    final Domain domain = field.getDomain();
    // Only a ConfiguredDomain carries renderers; any other domain fails the same way as a missing
    // renderer.
    final DomainRenderer renderer = domain instanceof ConfiguredDomain
      ? ((ConfiguredDomain) domain).getRenderer(kind) : null;
    if (renderer == null) {
      throw new ClientException(-121531, new String[] {String.valueOf(domain), kind});
    }
    // Unlike styled components, a field is not passed through acceptData first.
    renderer.render(field, fragment, this, contract);
  }

  /**
   * {@inheritDoc}
   */
  public Style getStyle(String name) {
    return PlugInConfiguration.getInstance().getStyle(name);
  }

  /**
   * {@inheritDoc}
   */
  public Domain getDomain(String name) {
    return PlugInConfiguration.getInstance().getDomain(name);
  }

  /**
   * {@inheritDoc}
   */
  public String getPageID() {
    return pageID;
  }

  /**
   * The id of a form item: the prefix, the target path and the suffix, so that a submitted value
   * finds its item again in the next request.
   */
  private static String formItemID(Path target, String suffix) {
    // The same target and suffix always give the same id, which lets
    // getFormItemValuesFromPreviousSubmission find the submitted values. A target whose string
    // form is /p/name with suffix .1 gives __o3fwp./p/name.1.
    return FORM_ITEM_PREFIX + target + (suffix == null ? "" : suffix);
  }

  /**
   * {@inheritDoc}
   */
  public String addFormItem(Field field, String label, String suffix) throws ClientException {
    return addFormItem(field, label, suffix, false);
  }

  /**
   * {@inheritDoc}
   */
  public String addFormItem(Field field, String label, String suffix, boolean mandatory)
    throws ClientException {
    final Path target = field.getBinding().getTargetPath();
    if (target == null) {
      throw new ClientException(-121532, String.valueOf(field.getID()));
    }
    // Nothing is recorded; the id is derived only from the target and suffix, so repeated calls
    // return the same id.
    return formItemID(target, suffix);
  }

  /**
   * {@inheritDoc}
   */
  public String getFormItemInitialValue(Field field, boolean useDefault, String suffix)
    throws DataAccessException {
    final List<String> values = getFormItemInitialValues(field, useDefault, suffix);
    return values.isEmpty() ? null : values.get(0);
  }

  /**
   * {@inheritDoc}
   */
  public List<String> getFormItemInitialValues(Field field, boolean useDefault, String suffix)
    throws DataAccessException {
    final List<String> submitted =
      getFormItemValuesFromPreviousSubmission(field.getBinding(), suffix);
    // Submitted values come before the source data, so a form shown again keeps what the user
    // entered.
    if (!submitted.isEmpty()) {
      return submitted;
    }
    final Path source = field.getBinding().getSourcePath();
    final List<String> values = source == null ? null
      : accessor.getList(suffix == null ? source : source.extendPath(suffix));
    // The domain default applies only when the source gives no values, useDefault is set and the
    // domain is a ConfiguredDomain. It may come from an ancestor domain.
    if ((values == null || values.isEmpty()) && useDefault
      && field.getDomain() instanceof ConfiguredDomain) {
      final String value = ((ConfiguredDomain) field.getDomain()).getOption("default");
      // The default is always a single value; Arrays.asList gives a fixed-size list.
      return value == null ? Collections.<String>emptyList() : Arrays.asList(value);
    }
    return values == null ? Collections.<String>emptyList() : values;
  }

  /**
   * {@inheritDoc}
   */
  public List<String> getFormItemValuesFromPreviousSubmission(Binding binding, String suffix)
    throws DataAccessException {
    final Path target = binding.getTargetPath();
    final String id = target == null ? null : formItemID(target, suffix);
    final HttpServletRequest request = accessor.getRequest();
    final String[] values =
      id == null || request == null ? null : request.getParameterValues(id);
    return values == null ? Collections.<String>emptyList() : Arrays.asList(values);
  }

  /**
   * {@inheritDoc}
   */
  public Component copyAndApplyIndex(Component component, int index) {
    return ComponentBuilderFactory.copyAndApplyIndex(component, index);
  }

  /**
   * The test id of a component is its LABEL_PROP parameter, else its id.
   *
   * @param component a component.
   * @return the test id, or null.
   */
  public String getDataTestID(Component component) {
    final String label = component.getParameters().get("LABEL_PROP");
    // LABEL_PROP wins even when it is empty, because only null falls back to the id.
    return label != null ? label : component.getID();
  }

  /**
   * {@inheritDoc}
   */
  public String getDataTestID(Field field, String suffix) {
    final String id = getDataTestID(field);
    return id == null ? null : id + suffix;
  }

  /**
   * {@inheritDoc}
   */
  public String getDataTestID(Field field, boolean forLabel) {
    // A label id is the field's id plus "_label", so "name" gives "name_label".
    return getDataTestID(field, forLabel ? "_label" : "");
  }

  /**
   * Sets the field's test id on the element as its data-testid attribute.
   *
   * @param element the element.
   * @param field the field.
   * @return the test id, or null.
   */
  public String getDataTestID(Element element, Field field) {
    final String id = getDataTestID(field);
    if (id != null) {
      // Despite the getter name, this writes data-testid onto the element whenever an id exists.
      element.setAttribute("data-testid", id);
    }
    return id;
  }

  /**
   * {@inheritDoc}
   */
  public void addControlVariable(String name, String value) {
    // Putting a name again replaces its value but keeps its first position.
    controlVariables.put(name, value);
  }

  /**
   * @return the control variables of the page, in the order they were added.
   */
  public Map<String, String> getControlVariables() {
    // This is a read-only view, so later additions still show through it.
    return Collections.unmodifiableMap(controlVariables);
  }

  /**
   * {@inheritDoc}
   */
  public void includeScripts(String type, String script) {
    includeScripts(type, new String[] {script});
  }

  /**
   * {@inheritDoc}
   */
  public void includeScripts(String type, String[] scriptTexts) {
    for (final String script : scriptTexts) {
      if (script != null) {
        // Each entry is a pair of type and text. Null texts are dropped, but duplicates are kept,
        // unlike modules.
        scripts.add(new String[] {type, script});
      }
    }
  }

  /**
   * @return the inline scripts of the page in order, each as its type (may be null) and text.
   */
  public List<String[]> getScripts() {
    return Collections.unmodifiableList(scripts);
  }

  /**
   * {@inheritDoc}
   */
  public void includeScriptsFor(String module) {
    // The set ignores a repeated module and keeps it at its first position.
    modules.add(module);
  }

  /**
   * {@inheritDoc}
   */
  public void includeScriptsFor(String[] moduleNames) {
    modules.addAll(Arrays.asList(moduleNames));
  }

  /**
   * @return the script modules the page needs, each once, in the order first asked for.
   */
  public Set<String> getModules() {
    return Collections.unmodifiableSet(modules);
  }
}
