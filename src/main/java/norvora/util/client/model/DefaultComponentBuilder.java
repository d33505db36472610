/*
 * Each getComponent call turns the builder's current state into a new immutable component.
 */
package norvora.util.client.model;

/**
 * Builds a plain component.
 */
public final class DefaultComponentBuilder extends AbstractComponentBuilder<Component> {

  /**
   * {@inheritDoc}
   */
  @Override
  public Component getComponent() {
    return new DefaultComponent(this);
  }
}
