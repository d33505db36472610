/*
 * Adds an unmodifiable copy of the builder's children, in model order, for lookup and iteration.
 */
package norvora.util.client.model;

import java.util.Iterator;
import java.util.List;

/**
 * An immutable container.
 */
final class DefaultContainer extends DefaultComponent implements Container {

  private final List<Component> components;

  DefaultContainer(DefaultContainerBuilder b) {
    super(b);
    this.components = List.copyOf(b.components);
  }

  @Override
  public List<Component> getComponents() {
    return components;
  }

  @Override
  public Component getComponentByID(String id) {
    for (final Component c : components) {
      // Scans only the direct children; a null id never matches, and among duplicate ids the first
      // one wins.
      if (id != null && id.equals(c.getID())) {
        return c;
      }
    }
    return null;
  }

  @Override
  public Iterator<Component> iterator() {
    return components.iterator();
  }
}
