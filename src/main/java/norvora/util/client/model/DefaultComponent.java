/*
 * Turns a builder's state into an immutable component. Parameters, connectors and link parameters
 * are copied, so later changes to the builder don't reach the component. Container and field
 * subclasses run this constructor first.
 */
package norvora.util.client.model;

import java.util.List;
import norvora.util.client.view.Style;

/**
 * An immutable component.
 */
class DefaultComponent implements Component {

  private final String id;

  private final String name;

  private final Style style;

  private final String title;

  private final String description;

  private final ComponentParameters parameters;

  private final List<Connector> connectors;

  private final Link link;

  private final Object userObject;

  DefaultComponent(AbstractComponentBuilder<?> b) {
    this.id = b.id;
    this.name = b.name;
    this.style = b.style;
    this.title = b.title;
    this.description = b.description;
    // The defaults come from the builder's parameterDefaults(); a field builder without a style
    // supplies its client domain's defaults instead.
    this.parameters = new DefaultComponentParameters(b.parameters, b.parameterDefaults());
    // Unmodifiable copy; List.copyOf throws on a null connector.
    this.connectors = List.copyOf(b.connectors);
    // No target and no link parameters means no link, so getLink returns null rather than an empty
    // link.
    this.link = b.linkTarget == null && b.linkParameters.isEmpty()
      ? null : new DefaultLink(b.linkTarget, b.linkParameters);
    this.userObject = b.userObject;
  }

  @Override
  public String getID() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Style getStyle() {
    return style;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public ComponentParameters getParameters() {
    return parameters;
  }

  @Override
  public List<Connector> getConnectors() {
    return connectors;
  }

  @Override
  public Link getLink() {
    return link;
  }

  @Override
  public Object getUserObject() {
    return userObject;
  }

  @Override
  public String toString() {
    // Example: name "address", id "a1" and no style give "address#a1".
    return name + (id == null ? "" : "#" + id) + (style == null ? "" : "(" + style + ")");
  }
}
