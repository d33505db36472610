package norvora.util.client.model;

import norvora.util.common.domain.Domain;
import norvora.util.common.path.Path;

/**
 * Builds a field.
 */
public interface FieldBuilder extends ComponentBuilder<Field> {

  /**
   * @param domain the domain.
   */
  void setDomain(Domain domain);

  /**
   * @param path the source path.
   */
  void setSourcePath(Path path);

  /**
   * @param path the target path.
   */
  void setTargetPath(Path path);
}
