package norvora.util.common.tab;

/**
 * The details (context) panel of a tab: the page it shows, its height and the tab's name and
 * title keys, which are shown when the tab has no details page.
 */
public class TabDetailsConfig {

  /**
   * The height is kept as text and never parsed or checked here.
   */
  private final String height;

  /**
   * Only whether a details page exists is kept; the page id itself is not held here.
   */
  private final boolean pageIdDefined;

  private final String tabName;

  private final String tabTitle;

  /**
   * @param height the panel's height in pixels, or null for the default.
   * @param pageIdDefined whether the tab has a details page.
   * @param tabName the resource key of the tab's name, or null.
   * @param tabTitle the resource key of the tab's title, or null.
   */
  public TabDetailsConfig(final String height, final boolean pageIdDefined,
    final String tabName, final String tabTitle) {
    // No value is checked; null is stored as given and stands for the default or for none.
    this.height = height;
    this.pageIdDefined = pageIdDefined;
    this.tabName = tabName;
    this.tabTitle = tabTitle;
  }

  /**
   * @return the panel's height in pixels ("0" hides it), or null for the default.
   */
  public String getHeight() {
    return height;
  }

  /**
   * @return whether the tab has a details page.
   */
  public boolean isPageIdDefined() {
    return pageIdDefined;
  }

  /**
   * @return the resource key of the tab's name, or null.
   */
  public String getTabName() {
    return tabName;
  }

  /**
   * @return the resource key of the tab's title, or null.
   */
  public String getTabTitle() {
    return tabTitle;
  }
}
