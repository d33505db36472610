package norvora.util.client.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a container.
 */
public final class DefaultContainerBuilder extends AbstractComponentBuilder<Container>
  implements ContainerBuilder {

  final List<Component> components = new ArrayList<>();

  /**
   * {@inheritDoc} A container's children are taken too.
   */
  @Override
  public void copy(Component component) {
    super.copy(component);
    // Cleared first so a reused builder drops earlier children. A component that isn't a container
    // leaves none.
    components.clear();
    if (component instanceof Container) {
      components.addAll(((Container) component).getComponents());
    }
  }

  /**
   * Appends a child.
   *
   * @param component the child, not null.
   */
  public void addComponent(Component component) {
    components.add(component);
  }

  @Override
  void applyIndex(int index) {
    super.applyIndex(index);
    // The parent's index is applied first. Then each child is replaced by what copyAndApplyIndex
    // returns for it.
    components.replaceAll(c -> ComponentBuilderFactory.copyAndApplyIndex(c, index));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Container getComponent() {
    return new DefaultContainer(this);
  }
}
