package norvora.util.client.tab;

/**
 * A separator of a menu: <code>&lt;menu-separator/&gt;</code>.
 */
public class MenuSeparatorType {

  /**
   * Creates a separator.
   */
  MenuSeparatorType() {
  }
}
