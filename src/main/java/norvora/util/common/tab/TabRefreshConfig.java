package norvora.util.common.tab;

/**
 * Which parts of a tab are refreshed when a page of the tab loads or is submitted.
 */
public class TabRefreshConfig {

  private final String pageId;

  /**
   * The event is stored as text and not checked against the two names.
   */
  private final String event;

  /**
   * The four flags are independent, one for each region; when all are false, the event refreshes
   * nothing.
   */
  private final boolean navigation;

  private final boolean details;

  private final boolean menuBar;

  private final boolean mainContent;

  /**
   * @param pageId the page.
   * @param event "onload" or "onsubmit".
   * @param navigation whether the navigation is refreshed.
   * @param details whether the details panel is refreshed.
   * @param menuBar whether the menu bar is refreshed.
   * @param mainContent whether the main content is refreshed.
   */
  public TabRefreshConfig(final String pageId, final String event, final boolean navigation,
    final boolean details, final boolean menuBar, final boolean mainContent) {
    // All fields are final, so a refresh configuration never changes after construction.
    this.pageId = pageId;
    this.event = event;
    this.navigation = navigation;
    this.details = details;
    this.menuBar = menuBar;
    this.mainContent = mainContent;
  }

  /**
   * @return the page.
   */
  public String getPageId() {
    return pageId;
  }

  /**
   * @return "onload" or "onsubmit" ("" when not set).
   */
  public String getEvent() {
    return event;
  }

  /**
   * @return whether the navigation is refreshed.
   */
  public boolean isNavigation() {
    return navigation;
  }

  /**
   * @return whether the details panel is refreshed.
   */
  public boolean isDetails() {
    return details;
  }

  /**
   * @return whether the menu bar is refreshed.
   */
  public boolean isMenuBar() {
    return menuBar;
  }

  /**
   * @return whether the main content is refreshed.
   */
  public boolean isMainContent() {
    return mainContent;
  }
}
