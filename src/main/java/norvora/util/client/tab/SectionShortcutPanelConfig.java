package norvora.util.client.tab;

import java.util.List;
import norvora.util.common.tab.XmlHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A shortcut panel definition (<code>shortcut-panel/&lt;id&gt;.xml</code>): a root element
 * holding one <code>section-shortcut-panel</code> element, which holds <code>group</code>
 * elements (with a title) of <code>item</code> elements:
 * <pre>
 * &lt;shortcut-panel id="S"&gt;
 *   &lt;section-shortcut-panel title="key"&gt;
 *     &lt;group title="key"&gt;
 *       &lt;item type="leaf" title="key" page-id="P" [open-as="modal"] [append-ellipsis="false"]/&gt;
 *       &lt;item type="separator"/&gt;
 *     &lt;/group&gt;
 *   &lt;/section-shortcut-panel&gt;
 * &lt;/shortcut-panel&gt;
 * </pre>
 */
public class SectionShortcutPanelConfig {

  private final Document document;

  private final SectionShortcutPanel sectionShortcutPanel;

  /**
   * @param document the parsed definition.
   */
  SectionShortcutPanelConfig(final Document document) {
    this.document = document;
    // All child elements of the root count, whatever their names, and only the first is read, so
    // any later panel elements are ignored.
    final List<Element> panels = XmlHelper.getAllChildElements(document.getDocumentElement());
    // A root without child elements still gives a panel, with a null title, so
    // getSectionShortcutPanel never returns null.
    this.sectionShortcutPanel = new SectionShortcutPanel(
      panels.isEmpty() ? null : ConfigFiles.attribute(panels.get(0), "title"));
  }

  /**
   * @return the definition.
   */
  public Document convertAsDocument() {
    return document;
  }

  /**
   * @return the (first) panel of the definition.
   */
  public SectionShortcutPanel getSectionShortcutPanel() {
    return sectionShortcutPanel;
  }

  /**
   * The panel element of a shortcut panel definition.
   */
  public static class SectionShortcutPanel {

    private final String title;

    /**
     * @param title the resource key of the panel's title, or null.
     */
    SectionShortcutPanel(final String title) {
      this.title = title;
    }

    /**
     * @return the resource key of the panel's title, or null.
     */
    public String getTitle() {
      return title;
    }
  }
}
