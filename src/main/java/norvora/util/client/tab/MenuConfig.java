package norvora.util.client.tab;

import org.w3c.dom.Element;

/**
 * A menu definition (<code>menu/&lt;id&gt;.xml</code>):
 * <pre>
 * &lt;menu-bar id="PersonTabMenu" [max-inline-items="2"]&gt;
 *   &lt;menu-item id="i" title="key" page-id="P" [open-as="modal"] .../&gt;
 *   &lt;menu-separator/&gt;
 *   &lt;submenu id="s" title="key"&gt; ...items... &lt;/submenu&gt;
 *   [&lt;loader-registry&gt;&lt;loader class="..."/&gt;&lt;/loader-registry&gt;]
 * &lt;/menu-bar&gt;
 * </pre>
 */
public class MenuConfig {

  private final MenuBarType menuBar;

  /**
   * @param root the root element.
   */
  MenuConfig(final Element root) {
    // The root element is read as the menu bar whatever its name; its id attribute is not kept.
    this.menuBar = new MenuBarType(root);
  }

  /**
   * @return the menu bar.
   */
  public MenuBarType getMenuBar() {
    return menuBar;
  }
}
