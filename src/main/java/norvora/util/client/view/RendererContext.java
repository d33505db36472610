package norvora.util.client.view;

import java.util.List;
import norvora.util.client.ClientException;
import norvora.util.client.model.Binding;
import norvora.util.client.model.Component;
import norvora.util.client.model.Field;
import norvora.util.common.domain.Domain;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.plugin.PlugInException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * What a renderer may ask of the page being rendered: its data, the renderers of other
 * components, form items and scripts.
 */
public interface RendererContext {

  /**
   * @return the data accessor of the request.
   */
  DataAccessor getDataAccessor();

  /**
   * Renders a component with the renderer of its style (a field without a style with its
   * domain's renderer) and appends the result to a fragment.
   *
   * @param component the component.
   * @param fragment the fragment the result is appended to.
   * @param contract the contract handed to the renderer.
   * @throws ClientException when rendering fails.
   * @throws DataAccessException when data cannot be read.
   * @throws PlugInException when the renderer refuses the component.
   */
  void render(Component component, DocumentFragment fragment, RendererContract contract)
    throws ClientException, DataAccessException, PlugInException;

  /**
   * @param name a qualified or plain style name.
   * @return the style.
   */
  Style getStyle(String name);

  /**
   * @param name a domain name.
   * @return the domain, or null.
   */
  Domain getDomain(String name);

  /**
   * @return the id of the page being rendered.
   */
  String getPageID();

  /**
   * Names the form item of a field's target.
   *
   * @param field the field.
   * @param label the label, may be null.
   * @param suffix a suffix for the item's id, may be null.
   * @return the form item's id; one target has one id.
   * @throws ClientException when the field has no target.
   */
  String addFormItem(Field field, String label, String suffix) throws ClientException;

  /**
   * Names the form item of a field's target.
   *
   * @param field the field.
   * @param label the label, may be null.
   * @param suffix a suffix for the item's id, may be null.
   * @param mandatory whether a value is required.
   * @return the form item's id; one target has one id.
   * @throws ClientException when the field has no target.
   */
  String addFormItem(Field field, String label, String suffix, boolean mandatory)
    throws ClientException;

  /**
   * @param field a field.
   * @param useDefault whether the domain default applies when there is no value.
   * @param suffix a suffix of the source path, may be null.
   * @return the value a form item shows first: the one submitted before, else the source's.
   * @throws DataAccessException when the source cannot be read.
   */
  String getFormItemInitialValue(Field field, boolean useDefault, String suffix)
    throws DataAccessException;

  /**
   * @param field a field.
   * @param useDefault whether the domain default applies when there is no value.
   * @param suffix a suffix of the source path, may be null.
   * @return the values a multiple form item shows first.
   * @throws DataAccessException when the source cannot be read.
   */
  List<String> getFormItemInitialValues(Field field, boolean useDefault, String suffix)
    throws DataAccessException;

  /**
   * @param binding a binding.
   * @param suffix a suffix of the target's id, may be null.
   * @return the values submitted for the binding's target, never null.
   * @throws DataAccessException when the request cannot be read.
   */
  List<String> getFormItemValuesFromPreviousSubmission(Binding binding, String suffix)
    throws DataAccessException;

  /**
   * Copies a component and its children with a row index applied to every path.
   *
   * @param component the component.
   * @param index the row index, from 1.
   * @return the copy.
   */
  Component copyAndApplyIndex(Component component, int index);

  /**
   * @param component a component.
   * @return the test id of the component, or null.
   */
  String getDataTestID(Component component);

  /**
   * @param field a field.
   * @param suffix a suffix.
   * @return the test id of the field with the suffix, or null.
   */
  String getDataTestID(Field field, String suffix);

  /**
   * @param field a field.
   * @param forLabel whether the id is for the field's label.
   * @return the test id, or null.
   */
  String getDataTestID(Field field, boolean forLabel);

  /**
   * @param element the element the id is for.
   * @param field a field.
   * @return the test id, or null.
   */
  String getDataTestID(Element element, Field field);

  /**
   * Adds a control variable to the page.
   *
   * @param name the name.
   * @param value the value.
   */
  void addControlVariable(String name, String value);

  /**
   * Adds an inline script to the page's head.
   *
   * @param type the script type, may be null.
   * @param script the script text.
   */
  void includeScripts(String type, String script);

  /**
   * Adds inline scripts to the page's head, in order; null entries are skipped.
   *
   * @param type the script type, may be null.
   * @param scripts the script texts.
   */
  void includeScripts(String type, String[] scripts);

  /**
   * Adds the script module a page part needs.
   *
   * @param module the module name.
   */
  void includeScriptsFor(String module);

  /**
   * Adds the script modules a page part needs.
   *
   * @param modules the module names.
   */
  void includeScriptsFor(String[] modules);
}
