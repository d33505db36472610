package norvora.util.client.model;

import java.util.Set;
import norvora.util.common.path.Path;

/**
 * A link to another page, with parameters whose values are read from paths.
 */
public interface Link {

  /**
   * @return the path of the link target.
   */
  Path getLinkTarget();

  /**
   * @return the parameter names in model order.
   */
  Set<String> getParameterNames();

  /**
   * @param name a parameter name.
   * @return the path of the parameter's value, or null.
   */
  Path getParameter(String name);
}
