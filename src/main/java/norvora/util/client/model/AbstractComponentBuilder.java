package norvora.util.client.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import norvora.util.client.view.Style;
import norvora.util.common.path.Path;

/**
 * The properties every kind of component has, with the setters that the model parser needs
 * beyond {@link ComponentBuilder}.
 *
 * @param <T> the type of component built.
 */
public abstract class AbstractComponentBuilder<T extends Component> implements ComponentBuilder<T> {

  String id;

  String name;

  Style style;

  String title;

  String description;

  /**
   * Insertion order keeps parameters in the order they were copied or first set.
   */
  final Map<String, String> parameters = new LinkedHashMap<>();

  final List<Connector> connectors = new ArrayList<>();

  Path linkTarget;

  final Map<String, Path> linkParameters = new LinkedHashMap<>();

  Object userObject;

  AbstractComponentBuilder() {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void copy(Component component) {
    id = component.getID();
    name = component.getName();
    style = component.getStyle();
    title = component.getTitle();
    description = component.getDescription();
    // Every collection is cleared first, so nothing from an earlier copy or earlier setters
    // survives.
    parameters.clear();
    parameters.putAll(component.getParameters());
    connectors.clear();
    // The list is new, but the connector objects themselves are shared with the source component.
    connectors.addAll(component.getConnectors());
    // This is reset first so that a source without a link leaves none behind.
    linkTarget = null;
    linkParameters.clear();
    final Link link = component.getLink();
    if (link != null) {
      linkTarget = link.getLinkTarget();
      for (final String n : link.getParameterNames()) {
        linkParameters.put(n, link.getParameter(n));
      }
    }
    userObject = component.getUserObject();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setID(String id) {
    this.id = id;
  }

  /**
   * @param name the name of the model element.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setParameter(String name, String value) {
    // Setting a name again replaces its value but keeps its first position.
    parameters.put(name, value);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setStyle(Style style) {
    this.style = style;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * @param description the raw description.
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setUserObject(Object userObject) {
    this.userObject = userObject;
  }

  /**
   * Appends a connector.
   *
   * @param source the source path, may be null.
   * @param target the target path, may be null.
   */
  public void addConnector(Path source, Path target) {
    connectors.add(new DefaultConnector(source, target));
  }

  /**
   * @param target the path of the link target.
   */
  public void setLinkTarget(Path target) {
    this.linkTarget = target;
  }

  /**
   * @param name the link parameter name.
   * @param value the path of its value.
   */
  public void setLinkParameter(String name, Path value) {
    linkParameters.put(name, value);
  }

  /**
   * Applies a row index to the paths held so far: the first empty predicate of each path.
   *
   * @param index the row index.
   */
  void applyIndex(int index) {
    // New connectors replace the old ones rather than changing them, because the old ones may be
    // shared with the copied component.
    connectors.replaceAll(
      c -> new DefaultConnector(applyIndex(c.getSourcePath(), index),
        applyIndex(c.getTargetPath(), index)));
    linkTarget = applyIndex(linkTarget, index);
    linkParameters.replaceAll((n, p) -> applyIndex(p, index));
  }

  /**
   * @return the style whose parameter defaults the component takes: its own.
   */
  Style parameterDefaults() {
    return style;
  }

  static Path applyIndex(Path path, int index) {
    // A null path stays null.
    return path == null ? null : path.applyIndex(0, index, true);
  }
}
