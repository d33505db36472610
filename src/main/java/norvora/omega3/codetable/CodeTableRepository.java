package norvora.omega3.codetable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import norvora.util.common.util.CodeItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The code tables of the application, read from the XML files (<code>*.xml</code>) of one folder,
 * one table per file:
 *
 * <pre>
 * &lt;codetable name="Region" display-name="Region" default="IE-D" parent-table="Country"&gt;
 *   &lt;display-name locale="fr_FR"&gt;R&amp;#233;gion&lt;/display-name&gt;
 *   &lt;item code="IE-D" parent="IE"&gt;Dublin&lt;/item&gt;
 *   &lt;item code="FR-BRE" parent="FR"&gt;Brittany&lt;description locale="fr_FR"&gt;Bretagne&lt;/description&gt;&lt;/item&gt;
 * &lt;/codetable&gt;
 * </pre>
 *
 * An item's description is its text, or the text of its <code>description</code> child for the
 * locale (tried as "fr_FR", then "fr"); the table's display name likewise (the
 * <code>display-name</code> attribute, else the name). <code>default</code>,
 * <code>parent-table</code> and <code>parent</code> are optional: a table with a
 * <code>parent-table</code> sits below that table in a hierarchy, and each of its items names its
 * parent code there. A table has at most one table below it.
 */
public final class CodeTableRepository {

  /**
   * Created when the class loads. All state sits behind this instance's monitor.
   */
  private static final CodeTableRepository INSTANCE = new CodeTableRepository();

  private File folder;

  /**
   * Keyed by locale, then by table name. Each locale's tables are read together on first use and
   * dropped by setFolder.
   */
  private final Map<Locale, Map<String, CodeTable>> tables = new HashMap<>();

  private CodeTableRepository() {
  }

  /**
   * @return the repository.
   */
  public static CodeTableRepository getInstance() {
    return INSTANCE;
  }

  /**
   * Sets the folder the code tables are read from and forgets the tables read so far.
   *
   * @param codeTableFolder the folder, for example <code>WEB-INF/codetables</code>.
   */
  public static void setFolder(File codeTableFolder) {
    // Locks the same monitor as getCodeTable, so a lookup never sees the new folder together with
    // tables read from the old one.
    synchronized (INSTANCE) {
      INSTANCE.folder = codeTableFolder;
      INSTANCE.tables.clear();
    }
  }

  /**
   * @param name a code table name.
   * @param locale the locale of the descriptions; null gives the plain texts.
   * @return the code table, or null when there is none of that name.
   * @throws IllegalStateException when no folder is set or a file cannot be read.
   */
  public synchronized CodeTable getCodeTable(String name, Locale locale) {
    // A null locale shares the Locale.ROOT entry.
    final Locale key = locale == null ? Locale.ROOT : locale;
    Map<String, CodeTable> byName = tables.get(key);
    if (byName == null) {
      // If load throws, nothing is cached, so the next call tries again.
      byName = load(key);
      tables.put(key, byName);
    }
    return byName.get(name);
  }

  private Map<String, CodeTable> load(Locale locale) {
    // listFiles gives null when the folder is missing, is not a directory or cannot be listed. All
    // of these end in the exception below.
    final File[] files = folder == null ? null : folder.listFiles((dir, n) -> n.endsWith(".xml"));
    if (files == null) {
      throw new IllegalStateException("No code table folder: " + folder);
    }
    final Map<String, CodeTable> byName = new HashMap<>();
    // Two files with the same table name overwrite each other. The one listed later wins, and the
    // listing order is not fixed.
    for (final File file : files) {
      final CodeTable table = read(file, locale);
      byName.put(table.getName(), table);
    }
    // Runs only after every file is read, so a parent is found whatever the file order. A parent
    // table missing from the folder is skipped here. If two tables name the same parent, the one
    // visited last in HashMap order becomes its child.
    for (final CodeTable table : byName.values()) {
      final CodeTable parent = table.getParentTableName() == null ? null
        : byName.get(table.getParentTableName());
      if (parent != null) {
        parent.setChildTableName(table.getName());
      }
    }
    return byName;
  }

  private static CodeTable read(File file, Locale locale) {
    final Element root;
    try {
      // Any parse failure, including one bad file, fails the whole locale.
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
        .getDocumentElement();
    } catch (Exception e) {
      throw new IllegalStateException("Cannot read code table " + file + ": " + e, e);
    }
    final String name = root.getAttribute("name");
    final String displayName = localized(root, "display-name",
      root.hasAttribute("display-name") ? root.getAttribute("display-name") : name, locale);
    final List<CodeItem> items = new ArrayList<>();
    final Map<String, String> parentCodes = new HashMap<>();
    for (final Element item : children(root, "item")) {
      final String code = item.getAttribute("code");
      // The item's own text is the fallback, so the text of its description children is never
      // mixed into it.
      items.add(new CodeItem(code, localized(item, "description", text(item), locale)));
      if (item.hasAttribute("parent")) {
        parentCodes.put(code, item.getAttribute("parent"));
      }
    }
    return new CodeTable(name, displayName, attribute(root, "default"),
      attribute(root, "parent-table"), items, parentCodes);
  }

  private static String attribute(Element element, String name) {
    // Tells an absent attribute from an empty one, which getAttribute alone cannot do.
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  /** The text of the child element for the locale ("fr_FR", then "fr"), else the fallback. */
  private static String localized(Element element, String childName, String fallback,
    Locale locale) {
    // An exact locale match returns at once. A language-only match is kept, and the last such
    // child wins. For fr_FR, "fr_FR" beats "fr" in either order.
    String language = null;
    for (final Element child : children(element, childName)) {
      final String childLocale = child.getAttribute("locale");
      if (childLocale.equals(locale.toString())) {
        return child.getTextContent().trim();
      }
      if (childLocale.equals(locale.getLanguage())) {
        language = child.getTextContent().trim();
      }
    }
    return language != null ? language : fallback;
  }

  /** The element's own text, without that of its child elements. */
  private static String text(Element element) {
    final StringBuilder sb = new StringBuilder();
    // Only direct text and CDATA nodes are read, so the description children are left out.
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
        sb.append(n.getNodeValue());
      }
    }
    return sb.toString().trim();
  }

  /**
   * Only direct children are returned, not deeper descendants.
   */
  private static List<Element> children(Element parent, String name) {
    final List<Element> list = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && name.equals(n.getNodeName())) {
        list.add((Element) n);
      }
    }
    return list;
  }
}
