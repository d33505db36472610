package norvora.util.client.model;

import java.util.List;

/**
 * A component that holds other components, iterated in model order.
 */
public interface Container extends Component, Iterable<Component> {

  /**
   * @return the child components in model order.
   */
  List<Component> getComponents();

  /**
   * @param id a component id.
   * @return the direct child with that id, or null.
   */
  Component getComponentByID(String id);
}
