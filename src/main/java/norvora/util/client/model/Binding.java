package norvora.util.client.model;

import norvora.util.common.path.Path;

/**
 * Where a field's value is read from and written to.
 */
public interface Binding {

  /**
   * @return the path the value is read from, or null.
   */
  Path getSourcePath();

  /**
   * @return the path the value is written to, or null.
   */
  Path getTargetPath();

  /**
   * @return the path of the options a value is chosen from, or null.
   */
  Path getOptionsPath();

  /**
   * @return the path of the options' labels, or null.
   */
  Path getOptionsAliasPath();
}
