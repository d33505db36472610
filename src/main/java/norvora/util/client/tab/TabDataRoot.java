package norvora.util.client.tab;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import norvora.util.client.path.util.ClientDataAccessor;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.path.Step;
import norvora.util.common.tab.TabDetailsConfig;
import norvora.util.common.tab.TabRefreshConfig;
import norvora.util.common.tab.TabSmartPanelConfig;
import norvora.util.common.tab.XmlHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The data root "tab": the tab, menu and navigation definitions, read from
 * <code>&lt;config folder&gt;/tab|menu|navigation/&lt;id&gt;.xml</code> (formats: see
 * {@link TabConfig}, {@link MenuConfig}, {@link NavigationConfig}).
 * <ul>
 * <li><code>/tab/tab/&lt;tabID&gt;</code>: {@link TabConfig}, or null</li>
 * <li><code>/tab/menu/&lt;menuID&gt;</code>: {@link MenuConfig}, or null</li>
 * <li><code>/tab/config/nav/&lt;navID&gt;</code>: {@link NavigationConfig}, or null</li>
 * <li><code>/tab/layout/menu[tabID]</code>, <code>/tab/layout/navigation[tabID]</code>: the id
 * of the tab's menu or navigation, or null</li>
 * <li><code>/tab/layout/context[tabID]</code>: {@link TabDetailsConfig}, or null for an unknown
 * tab</li>
 * <li><code>/tab/layout/smart-panel[tabID]</code>: {@link TabSmartPanelConfig}, never null (not
 * defined when the tab has none)</li>
 * <li><code>/tab/layout/parameters[tabID][]</code>: the names of the tab's page parameters, a
 * <code>List&lt;String&gt;</code>, empty when none</li>
 * <li><code>/tab/layout/refresh[tabID]</code>: a <code>List&lt;TabRefreshConfig&gt;</code>, empty
 * when none</li>
 * </ul>
 * Any other path gives null.
 */
public class TabDataRoot implements ClientDataAccessor.Root {

  /**
   * The name the root is registered under.
   */
  public static final String NAME = "tab";

  private final File configFolder;

  /**
   * @param configFolder the folder holding the definition folders, e.g. WEB-INF/config.
   */
  public TabDataRoot(final File configFolder) {
    this.configFolder = configFolder;
  }

  /**
   * Registers a root reading the given folder under {@link #NAME}, replacing any earlier one.
   *
   * @param configFolder the folder holding the definition folders, e.g. WEB-INF/config.
   */
  public static void register(final File configFolder) {
    ClientDataAccessor.register(NAME, new TabDataRoot(configFolder));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object get(final ClientDataAccessor accessor, final Path path)
    throws DataAccessException {
    // Step 1 picks the section and step 2 the id or layout part, so a path shorter than three
    // steps addresses nothing.
    if (path.size() < 3) {
      return null;
    }
    final Step step = path.getStep(2);
    final Document document;
    switch (path.getStep(1).getSelector()) {
      case "tab":
        // The file is read again on every call, because nothing is cached in this class.
        document = ConfigFiles.read(configFolder, "tab", step.getSelector());
        // A missing definition gives null rather than an empty config.
        return document == null ? null : new TabConfig(document.getDocumentElement());
      case "menu":
        document = ConfigFiles.read(configFolder, "menu", step.getSelector());
        return document == null ? null : new MenuConfig(document.getDocumentElement());
      case "config":
        // Only /tab/config/nav/<navID> is served here: exactly four steps with "nav" as step 2,
        // and any other shape gives null.
        if (path.size() != 4 || !"nav".equals(step.getSelector())) {
          return null;
        }
        final String navID = path.getStep(3).getSelector();
        document = ConfigFiles.read(configFolder, "navigation", navID);
        // Unlike tab and menu, the navigation config gets the whole document together with its id.
        return document == null ? null : new NavigationConfig(document, navID);
      case "layout":
        // The tab id is the first predicate of step 2, so /tab/layout/menu[PersonTab] reads
        // tab/PersonTab.xml. A step without a predicate passes a null id.
        final String tabID = step.size() == 0 ? null : String.valueOf(step.getPredicate(0));
        document = ConfigFiles.read(configFolder, "tab", tabID);
        // For an unknown tab the element is null; getLayout then gives null for menu, navigation
        // and context, but an empty smart-panel config.
        return getLayout(step.getSelector(),
          document == null ? null : document.getDocumentElement());
      default:
        return null;
    }
  }

  private static Object getLayout(final String part, final Element tab) {
    switch (part) {
      case "menu":
      case "navigation":
        // The part name is also the child element's name, so this reads the id of the first menu
        // or navigation child.
        return tab == null ? null : childAttribute(tab, part, "id");
      case "context":
        return tab == null ? null : getDetails(tab);
      case "smart-panel":
        final Element panel = tab == null ? null : firstChild(tab, "smart-panel");
        // Never null: a tab without a smart-panel element, or an unknown tab, gets the no-argument
        // config. Missing attributes arrive as "".
        return panel == null ? new TabSmartPanelConfig()
          : new TabSmartPanelConfig(panel.getAttribute("page-id"), panel.getAttribute("width"),
            panel.getAttribute("collapsed"), panel.getAttribute("title"));
      case "parameters":
        final List<String> names = new ArrayList<String>();
        for (final Element param : XmlHelper.getChildElements(tab, "page-param")) {
          names.add(param.getAttribute("name"));
        }
        return names;
      case "refresh":
        final List<TabRefreshConfig> refresh = new ArrayList<TabRefreshConfig>();
        // Every refresh element gives one entry, in document order.
        for (final Element entry : XmlHelper.getChildElements(tab, "refresh")) {
          refresh.add(new TabRefreshConfig(entry.getAttribute("page-id"),
            entry.getAttribute("event"), isTrue(entry, "navigation"), isTrue(entry, "details"),
            isTrue(entry, "menu-bar"), isTrue(entry, "main-content")));
        }
        return refresh;
      default:
        return null;
    }
  }

  private static TabDetailsConfig getDetails(final Element tab) {
    final Element context = firstChild(tab, "context");
    // Height is null when the tab has no context element.
    final String height = context == null ? null : ConfigFiles.attribute(context, "height");
    // The page id counts as defined only when it is non-empty, and a missing attribute reads as
    // "".
    final boolean pageIdDefined = context != null && !context.getAttribute("page-id").isEmpty();
    // Name and title come from the tab element itself, not from its context child.
    return new TabDetailsConfig(height, pageIdDefined, ConfigFiles.attribute(tab, "name"),
      ConfigFiles.attribute(tab, "title"));
  }

  private static Element firstChild(final Element parent, final String name) {
    final List<Element> children = XmlHelper.getChildElements(parent, name);
    return children.isEmpty() ? null : children.get(0);
  }

  private static String childAttribute(final Element parent, final String name,
    final String attribute) {
    final Element child = firstChild(parent, name);
    return child == null ? null : ConfigFiles.attribute(child, attribute);
  }

  private static boolean isTrue(final Element element, final String attribute) {
    // Only "true", in any case, gives true; a missing attribute ("") or any other text gives
    // false.
    return Boolean.parseBoolean(element.getAttribute(attribute));
  }
}
