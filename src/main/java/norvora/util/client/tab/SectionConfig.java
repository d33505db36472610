package norvora.util.client.tab;

import java.util.ArrayList;
import java.util.List;
import norvora.util.common.tab.XmlHelper;
import org.w3c.dom.Element;

/**
 * A section definition (<code>section/&lt;id&gt;.xml</code>):
 * <pre>
 * &lt;section id="HomeSection" title="key" [default-page-id="P"] [hide-tab-container="true"]&gt;
 *   &lt;tab id="T"/&gt;
 *   &lt;shortcut-panel-ref id="S"/&gt;
 * &lt;/section&gt;
 * </pre>
 */
public class SectionConfig {

  private final String id;

  private final String title;

  private final String defaultPageId;

  private final String hideTabContainer;

  /**
   * Filled only in the constructor; stays empty, never null, when the section has no references.
   */
  private final List<ShortcutRefType> shortcutPanelRefList = new ArrayList<ShortcutRefType>();

  /**
   * @param section the <code>section</code> element.
   * @param fileId the id of the file, used when the element has no id.
   */
  SectionConfig(final Element section, final String fileId) {
    final String elementId = ConfigFiles.attribute(section, "id");
    // An absent or empty id attribute falls back to the file's id, so the id is never null when
    // fileId is not.
    this.id = elementId == null || elementId.isEmpty() ? fileId : elementId;
    this.title = ConfigFiles.attribute(section, "title");
    this.defaultPageId = ConfigFiles.attribute(section, "default-page-id");
    this.hideTabContainer = ConfigFiles.attribute(section, "hide-tab-container");
    // Only shortcut-panel-ref children are read; tab children are not kept by this class.
    for (final Element ref : XmlHelper.getChildElements(section, "shortcut-panel-ref")) {
      // getAttribute gives an empty string, not null, for a ref without an id.
      shortcutPanelRefList.add(new ShortcutRefType(ref.getAttribute("id")));
    }
  }

  /**
   * @return the section's id.
   */
  public String getId() {
    return id;
  }

  /**
   * @return the resource key of the section's title, or null.
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return the page opened when the section is shown, or null.
   */
  public String getDefaultPageId() {
    return defaultPageId;
  }

  /**
   * @return "true" when the section's tab list is hidden, or null.
   */
  public String getHideTabContainer() {
    return hideTabContainer;
  }

  /**
   * @return the shortcut panels of the section in order; empty, never null.
   */
  public List<ShortcutRefType> getShortcutPanelRefList() {
    return shortcutPanelRefList;
  }

  /**
   * A reference to a shortcut panel.
   */
  public static class ShortcutRefType {

    private final String id;

    /**
     * @param id the shortcut panel's id.
     */
    ShortcutRefType(final String id) {
      this.id = id;
    }

    /**
     * @return the shortcut panel's id.
     */
    public String getId() {
      return id;
    }
  }
}
