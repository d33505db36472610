package norvora.util.client.model;

import norvora.util.common.path.Path;

/**
 * Connects a value at a source path to a target path.
 */
public interface Connector {

  /**
   * @return the source path, or null.
   */
  Path getSourcePath();

  /**
   * @return the target path, or null.
   */
  Path getTargetPath();
}
