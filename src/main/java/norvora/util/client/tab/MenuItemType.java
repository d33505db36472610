package norvora.util.client.tab;

import org.w3c.dom.Element;

/**
 * An item of a menu: <code>&lt;menu-item id title page-id [open-as] [type] [dynamic]
 * [append-ellipsis] [window-options] [visible]/&gt;</code>. Missing attributes are null.
 */
public class MenuItemType extends NamedElementType {

  private final String pageId;

  private final String openAs;

  private final String type;

  private final String dynamic;

  private final String appendEllipsis;

  private final String windowOptions;

  /**
   * @param element the <code>menu-item</code> element.
   */
  MenuItemType(final Element element) {
    // id, title and visible are read by the super constructor first.
    super(element);
    // Each value stays raw text, or null when absent; none is parsed, so flags such as dynamic and
    // append-ellipsis reach callers as written.
    this.pageId = ConfigFiles.attribute(element, "page-id");
    this.openAs = ConfigFiles.attribute(element, "open-as");
    this.type = ConfigFiles.attribute(element, "type");
    this.dynamic = ConfigFiles.attribute(element, "dynamic");
    this.appendEllipsis = ConfigFiles.attribute(element, "append-ellipsis");
    this.windowOptions = ConfigFiles.attribute(element, "window-options");
  }

  /**
   * @return the page the item opens.
   */
  public String getPageId() {
    return pageId;
  }

  /**
   * @return how the page opens ("modal", "treecontrol", "frame"), or null.
   */
  public String getOpenAs() {
    return openAs;
  }

  /**
   * @return "FILE_DOWNLOAD" for a download item, or null.
   */
  public String getType() {
    return type;
  }

  /**
   * @return "true" when the item is refreshed by a loader, or null.
   */
  public String getDynamic() {
    return dynamic;
  }

  /**
   * @return "false" to leave the ellipsis off a modal item's title, or null.
   */
  public String getAppendEllipsis() {
    return appendEllipsis;
  }

  /**
   * @return the options of the modal window, or null.
   */
  public String getWindowOptions() {
    return windowOptions;
  }
}
