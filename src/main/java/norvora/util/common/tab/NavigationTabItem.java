package norvora.util.common.tab;

import java.util.ArrayList;

/**
 * An item of a tab's navigation: a group (a parent with child pages) or a page.
 */
public class NavigationTabItem {

  private final String id;

  private final String title;

  private final String pageId;

  private final boolean visible;

  /**
   * This is the only field that can change, because a group's selection is known only after its
   * pages are read.
   */
  private boolean selectedItem;

  /**
   * getChildren returns this list itself, not a copy; the tree fills a group through it, and
   * callers that change it change the item.
   */
  private final ArrayList<NavigationTabItem> children = new ArrayList<NavigationTabItem>();

  /**
   * @param id the item's id.
   * @param title the resource key of the item's title.
   * @param pageId the item's page, "" when it has none.
   * @param visible whether the item is shown.
   * @param selectedItem whether the item is the selected one.
   */
  NavigationTabItem(final String id, final String title, final String pageId,
    final boolean visible, final boolean selectedItem) {
    this.id = id;
    this.title = title;
    this.pageId = pageId;
    this.visible = visible;
    // For a page item, selection comes from its page id; a group is also selected later when one
    // of its pages is.
    this.selectedItem = selectedItem;
  }

  /**
   * @return the item's id.
   */
  public String getId() {
    return id;
  }

  /**
   * @return the resource key of the item's title.
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return the item's page, "" when it has none.
   */
  public String getPageId() {
    return pageId;
  }

  /**
   * @return whether the item is shown.
   */
  public boolean isVisible() {
    return visible;
  }

  /**
   * @return whether the item shows the requested page or, for a group, holds the item that does.
   */
  public boolean isSelectedItem() {
    return selectedItem;
  }

  /**
   * @param selectedItem whether the item is the selected one.
   */
  void setSelectedItem(final boolean selectedItem) {
    this.selectedItem = selectedItem;
  }

  /**
   * @return the child items in order; empty for a page.
   */
  public ArrayList<NavigationTabItem> getChildren() {
    return children;
  }
}
