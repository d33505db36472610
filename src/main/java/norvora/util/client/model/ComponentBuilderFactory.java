package norvora.util.client.model;

/**
 * Creates component builders, and copies components with a row index applied.
 */
public final class ComponentBuilderFactory {

  private ComponentBuilderFactory() {
  }

  /**
   * @return a builder of plain components.
   */
  public static ComponentBuilder<Component> createComponentBuilder() {
    return new DefaultComponentBuilder();
  }

  /**
   * @return a builder of containers.
   */
  public static ContainerBuilder createContainerBuilder() {
    return new DefaultContainerBuilder();
  }

  /**
   * @return a builder of fields.
   */
  public static FieldBuilder createFieldBuilder() {
    return new DefaultFieldBuilder();
  }

  /**
   * Copies a component of the same kind (container, field or plain component), with
   * <code>path.applyIndex(0, index, true)</code> applied to every path of its binding, its
   * connectors, its link target and link parameters, and those of its children, recursively.
   *
   * @param component the component.
   * @param index the row index, from 1.
   * @return the copy.
   */
  public static Component copyAndApplyIndex(Component component, int index) {
    final AbstractComponentBuilder<?> builder;
    // The builder must match the component's kind so that copy also takes a container's children
    // or a field's binding and domain.
    if (component instanceof Container) {
      builder = new DefaultContainerBuilder();
    } else if (component instanceof Field) {
      builder = new DefaultFieldBuilder();
    } else {
      builder = new DefaultComponentBuilder();
    }
    // copy must come first: applyIndex rewrites only the paths the builder already holds.
    builder.copy(component);
    builder.applyIndex(index);
    // The copy is a new component; the given one keeps its unindexed paths.
    return builder.getComponent();
  }
}
