package norvora.util.client.model;

import norvora.util.client.view.Style;

/**
 * Builds a component, from scratch or as a changed copy of another.
 *
 * @param <T> the type of component built.
 */
public interface ComponentBuilder<T extends Component> {

  /**
   * Takes every property of a component (and, for containers, its children; for fields, its
   * binding and domain).
   *
   * @param component the component to copy.
   */
  void copy(Component component);

  /**
   * @param id the id.
   */
  void setID(String id);

  /**
   * @param name the parameter name.
   * @param value the value.
   */
  void setParameter(String name, String value);

  /**
   * @param style the style.
   */
  void setStyle(Style style);

  /**
   * @param title the raw title.
   */
  void setTitle(String title);

  /**
   * @param userObject the user object.
   */
  void setUserObject(Object userObject);

  /**
   * @return a new component with the properties set so far.
   */
  T getComponent();
}
