package norvora.util.client.tab;

import java.util.ArrayList;
import java.util.List;
import norvora.util.common.tab.XmlHelper;
import org.w3c.dom.Element;

/**
 * A tab definition (<code>tab/&lt;id&gt;.xml</code>):
 * <pre>
 * &lt;tab id="PersonTab" [name="key"] [title="key"]&gt;
 *   &lt;page-param name="personID"/&gt;
 *   &lt;context [page-id="Person_details"] [height="100"]/&gt;
 *   &lt;menu id="PersonTabMenu"/&gt;
 *   &lt;navigation id="PersonTabNav"/&gt;
 *   &lt;smart-panel page-id="P" [width="280"] [collapsed="false"] title="key"/&gt;
 *   &lt;refresh page-id="P" event="onload|onsubmit" navigation="true" details="false"
 *            menu-bar="false" main-content="true"/&gt;
 * &lt;/tab&gt;
 * </pre>
 * This object holds the page parameters and the details (context) pages; the other parts are read
 * through the tab layout paths (see {@link TabDataRoot}).
 */
public class TabConfig {

  /**
   * The getters return these lists themselves, so a caller's changes show up in this object.
   */
  private final List<PageParam> pageParamList = new ArrayList<PageParam>();

  private final List<Context> contextList = new ArrayList<Context>();

  /**
   * @param tab the <code>tab</code> element.
   */
  TabConfig(final Element tab) {
    // Every page-param child is kept, in document order, and duplicate names are not merged.
    for (final Element param : XmlHelper.getChildElements(tab, "page-param")) {
      // DOM getAttribute gives an empty string, not null, for a missing attribute, so an unnamed
      // parameter has the name "".
      pageParamList.add(new PageParam(param.getAttribute("name")));
    }
    // Every context element gives an entry, though the layout path of TabDataRoot reads only the
    // first one.
    for (final Element context : XmlHelper.getChildElements(tab, "context")) {
      // Unlike the name above, the page id goes through ConfigFiles.attribute, which the Context
      // javadoc says may give null.
      contextList.add(new Context(ConfigFiles.attribute(context, "page-id")));
    }
  }

  /**
   * @return the tab's page parameters in order.
   */
  public List<PageParam> getPageParamList() {
    return pageParamList;
  }

  /**
   * @return the tab's details (context) panels in order.
   */
  public List<Context> getContextList() {
    return contextList;
  }

  /**
   * A page parameter of a tab: passed to every page the tab shows.
   */
  public static class PageParam {

    private final String name;

    /**
     * @param name the parameter's name.
     */
    PageParam(final String name) {
      this.name = name;
    }

    /**
     * @return the parameter's name.
     */
    public String getName() {
      return name;
    }
  }

  /**
   * The details (context) panel of a tab.
   */
  public static class Context {

    private final String pageId;

    /**
     * @param pageId the page the panel shows, or null.
     */
    Context(final String pageId) {
      this.pageId = pageId;
    }

    /**
     * @return the page the panel shows, or null.
     */
    public String getPageId() {
      return pageId;
    }
  }
}
