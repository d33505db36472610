package norvora.util.client.control;

import java.util.Locale;
import java.util.Properties;
import norvora.util.client.application.ComponentModelCache;
import norvora.util.client.application.ComponentModelCacheKey;
import norvora.util.client.application.PageServlet;
import norvora.util.client.model.Component;
import norvora.util.client.model.Container;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientDataAccessor;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.pim.parser.CMID;
import norvora.util.common.pim.parser.PIM;

/**
 * The online help of pages whose model carries its own help text, read from the page's model in
 * the {@link ComponentModelCache}: the root's title is the page name and its description the page
 * description; each field, and each component with a link, that has both a title and a
 * description gives a field or link entry (the title names it, the description is its help), in
 * model order. The texts are given in the form of the page and help property bundles.
 */
public final class OnlineHelpRuntime {

  private static final OnlineHelpRuntime INSTANCE = new OnlineHelpRuntime();

  private OnlineHelpRuntime() {
  }

  /**
   * @return the runtime.
   */
  public static OnlineHelpRuntime getInstance() {
    return INSTANCE;
  }

  /**
   * Reads the help text of a page from its model. A model text that starts with "/" is a path,
   * read through the data accessor of the current request.
   *
   * @param pageID the page id.
   * @param locale the locale.
   * @param pageProperties receives the page texts: <code>Help.PageDescription</code> and the
   *        names of the entries.
   * @param helpProperties receives the help texts: <code>Page.Title</code>,
   *        <code>f.&lt;index&gt;.&lt;name key&gt;</code> and
   *        <code>lk.&lt;index&gt;.&lt;name key&gt;</code>.
   * @return whether the page has a model holding help text; when not, nothing is added.
   * @throws DataAccessException when a text's path cannot be read.
   */
  public boolean getDuimHelpText(String pageID, Locale locale, Properties pageProperties,
    Properties helpProperties) throws DataAccessException {
    final PIM pim =
      ComponentModelCache.getInstance().getModel(new ComponentModelCacheKey(pageID, locale));
    final Component root =
      pim == null ? null : pim.getComponentModel(CMID.valueOf(PageServlet.PAGE_MODEL_ID));
    if (root == null) {
      return false;
    }
    // The texts are gathered apart first. If a path read fails, the caller's properties are left
    // untouched.
    final Properties page = new Properties();
    final Properties help = new Properties();
    put(help, "Page.Title", text(root.getTitle()));
    put(page, "Help.PageDescription", text(root.getDescription()));
    // Both counters start at 0, so the first field and the first link are numbered 1. The
    // numbering runs across the whole page, not per container.
    addEntries(root, page, help, new int[2]);
    // A model with no help text at all counts as a page without help.
    if (page.isEmpty() && help.isEmpty()) {
      return false;
    }
    pageProperties.putAll(page);
    helpProperties.putAll(help);
    return true;
  }

  /**
   * Adds the entries of the children of a container, depth first; counts[0] and counts[1] are
   * the numbers of field and link entries so far.
   */
  private static void addEntries(Component component, Properties page, Properties help,
    int[] counts) throws DataAccessException {
    // Only containers have children. The root itself never gives an entry.
    if (!(component instanceof Container)) {
      return;
    }
    for (final Component child : (Container) component) {
      final String name = text(child.getTitle());
      final String description = text(child.getDescription());
      if (name != null && description != null) {
        // The link is checked first, so a field with a link gives a link entry only. Components
        // that are neither fields nor links give none.
        if (child.getLink() != null) {
          final String key = "Help.Link." + ++counts[1];
          page.setProperty(key, name);
          // For the second link, titled "Save", page gets Help.Link.2=Save and help gets
          // lk.2.Help.Link.2 with its description.
          help.setProperty("lk." + counts[1] + "." + key, description);
        } else if (child instanceof Field) {
          final String key = "Help.Field." + ++counts[0];
          page.setProperty(key, name);
          help.setProperty("f." + counts[0] + "." + key, description);
        }
      }
      // Children are visited whether or not they gave an entry, so nested fields and links are
      // numbered in model order.
      addEntries(child, page, help, counts);
    }
  }

  private static void put(Properties properties, String key, String value) {
    if (value != null) {
      properties.setProperty(key, value);
    }
  }

  private static String text(String raw) throws DataAccessException {
    // Only texts starting with "/" are paths. Others, including null, are returned as they are.
    if (raw != null && raw.startsWith("/")) {
      return ClientDataAccessor.getInstance().get(new DefaultPath(raw));
    }
    return raw;
  }
}
