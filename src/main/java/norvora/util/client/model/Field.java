package norvora.util.client.model;

import norvora.util.common.domain.Domain;

/**
 * A component that shows or edits one value.
 */
public interface Field extends Component {

  /**
   * @return the binding of the value, never null.
   */
  Binding getBinding();

  /**
   * @return the value's domain, or null.
   */
  Domain getDomain();
}
