package norvora.util.common.tab;

/**
 * The smart panel of a tab: a page shown in a side panel beside the tab's content.
 */
public class TabSmartPanelConfig {

  /**
   * Whether a panel exists is read from this flag, not from the page id, because a configured
   * panel may have empty values.
   */
  private final boolean smartPanelDefined;

  private final String pageId;

  private final String width;

  /**
   * Kept as text: "true" starts the panel collapsed, and "" leaves the default.
   */
  private final String collapsedInd;

  private final String title;

  /**
   * Creates the configuration of a tab without a smart panel.
   */
  public TabSmartPanelConfig() {
    this.smartPanelDefined = false;
    // Empty strings rather than null, so every getter can be read without null checks on a tab
    // with no panel.
    this.pageId = "";
    this.width = "";
    this.collapsedInd = "";
    this.title = "";
  }

  /**
   * Creates the configuration of a tab with a smart panel.
   *
   * @param pageId the page shown in the panel.
   * @param width the width in pixels, "" for the default.
   * @param collapsedInd "true" when the panel starts collapsed, "" for the default.
   * @param title the resource key of the panel's title.
   */
  public TabSmartPanelConfig(final String pageId, final String width, final String collapsedInd,
    final String title) {
    // Set to true whatever the arguments are, even an empty page id.
    this.smartPanelDefined = true;
    this.pageId = pageId;
    this.width = width;
    this.collapsedInd = collapsedInd;
    this.title = title;
  }

  /**
   * @return whether the tab has a smart panel.
   */
  public boolean isSmartPanelDefined() {
    return smartPanelDefined;
  }

  /**
   * @return the page shown in the panel.
   */
  public String getPageId() {
    return pageId;
  }

  /**
   * @return the width in pixels, "" for the default.
   */
  public String getWidth() {
    return width;
  }

  /**
   * @return "true" when the panel starts collapsed, "" for the default.
   */
  public String getCollapsedInd() {
    return collapsedInd;
  }

  /**
   * @return the resource key of the panel's title.
   */
  public String getTitle() {
    return title;
  }
}
