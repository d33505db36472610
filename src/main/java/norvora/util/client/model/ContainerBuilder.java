package norvora.util.client.model;

import norvora.util.common.path.Path;

/**
 * Builds a container.
 */
public interface ContainerBuilder extends ComponentBuilder<Container> {

  /**
   * @param target the path of the link target.
   */
  void setLinkTarget(Path target);

  /**
   * @param name the link parameter name.
   * @param value the path of its value.
   */
  void setLinkParameter(String name, Path value);
}
