package norvora.omega3.codetable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import norvora.omega3.util.CDEJResources;
import norvora.util.client.path.util.ClientDataAccessor;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.path.Step;
import norvora.util.common.util.CodeItem;

/**
 * The <code>/code-table</code> data root: code tables in the accessor's locale. Raw values
 * ({@link #get}) and texts ({@link #getText}) differ where a code has a description:
 *
 * <ul>
 * <li><code>/code-table/T[]</code>: the codes (Strings); text: the descriptions.</li>
 * <li><code>/code-table/T/default</code>: the default code, or null.</li>
 * <li><code>/code-table/T/is-in-hierarchy</code>: Boolean, whether T sits below another table.</li>
 * <li><code>/code-table/T/code-table-names[]</code>: the names of the tables from the top of T's
 * hierarchy down to T.</li>
 * <li><code>/code-table/T/display-names[]</code>: the display names of those tables.</li>
 * <li><code>/code-table/T[C]/selected-codes[]</code>: the codes from the top of the hierarchy down
 * to C, one per table.</li>
 * <li><code>/code-table/T[C]/children[]</code>: the codes of the table below T whose parent is C;
 * text: their descriptions.</li>
 * </ul>
 *
 * An unknown code or step gives null; an unknown table is an error.
 */
public class CodeTableDataRoot implements ClientDataAccessor.Root {

  /** The code table named by a path does not exist. */
  private static final int NO_CODE_TABLE = -113010;

  /**
   * Registers this root as <code>code-table</code> with {@link ClientDataAccessor}.
   */
  public static void register() {
    ClientDataAccessor.register("code-table", new CodeTableDataRoot());
  }

  /**
   * @param accessor the accessor of the request.
   * @param path a <code>/code-table</code> path.
   * @return the raw value: codes, names, Booleans (see the class comment), or null.
   * @throws DataAccessException when the path names an unknown code table.
   */
  @Override
  public Object get(ClientDataAccessor accessor, Path path) throws DataAccessException {
    return read(accessor, path, false);
  }

  /**
   * @param accessor the accessor of the request.
   * @param path a <code>/code-table</code> path.
   * @return the value as text: descriptions where {@link #get} gives codes or items.
   * @throws DataAccessException when the path names an unknown code table.
   */
  public Object getText(ClientDataAccessor accessor, Path path) throws DataAccessException {
    return read(accessor, path, true);
  }

  private static Object read(ClientDataAccessor accessor, Path path, boolean text)
    throws DataAccessException {
    // Only two- and three-step paths are served. Any other size gives null before a table is
    // looked up, so an unknown table in such a path is not an error.
    if (path.size() < 2 || path.size() > 3) {
      return null;
    }
    // Falls back to the default locale when the accessor has none.
    final Locale locale = accessor.getLocale() != null ? accessor.getLocale()
      : CDEJResources.getDefaultLocale();
    final Step tableStep = path.getStep(1);
    // Throws for an unknown table even when the step after it is unknown.
    final CodeTable table = table(tableStep.getSelector(), locale, path);
    // The first predicate is the code. "T[]" gives "", and "T" without brackets gives null.
    final String code = tableStep.size() == 0 ? null : String.valueOf(tableStep.getPredicate(0));
    if (path.size() == 2) {
      // Only "T[]" lists the table. Both "T" and "T[C]" give null when the path has two steps.
      return !"".equals(code) ? null : text ? descriptions(table) : codes(table);
    }
    final String step = path.getStep(2).getSelector();
    // No predicate means the step is about the table rather than a code.
    if (code == null) {
      switch (step) {
        case "default":
          return table.getDefaultCode();
        case "is-in-hierarchy":
          return Boolean.valueOf(table.getParentTableName() != null);
        case "code-table-names":
        case "display-names":
          final List<String> names = new ArrayList<>();
          // Walks up through the parent-table names and inserts at the front, so the top table
          // comes first. For example, Region below Country gives [Country, Region]. An unknown
          // parent table is an error.
          for (CodeTable t = table; t != null;
            t = t.getParentTableName() == null ? null : table(t.getParentTableName(), locale, path)) {
            names.add(0, "display-names".equals(step) ? t.getDisplayName() : t.getName());
          }
          return names;
        default:
          return null;
      }
    }
    // An unknown code gives null, not an error.
    if (table.getItem(code) == null) {
      return null;
    }
    if ("selected-codes".equals(step)) {
      final List<String> codes = new ArrayList<>();
      String c = code;
      // Each round adds the code and swaps it for its parent code in the same table. For example,
      // IE-D in Region gives [IE, IE-D]. The update loads the parent table before the condition is
      // checked, so an unknown parent table is an error even when the code has no parent.
      for (CodeTable t = table; t != null && c != null;
        t = t.getParentTableName() == null ? null : table(t.getParentTableName(), locale, path)) {
        codes.add(0, c);
        c = t.getParentCode(c);
      }
      return codes;
    }
    if ("children".equals(step)) {
      // With no table below, the result is an empty list, not null.
      final List<CodeItem> children = table.getChildTableName() == null ? new ArrayList<>()
        : table(table.getChildTableName(), locale, path).getItemsWithParent(code);
      return text ? descriptions(children) : codes(children);
    }
    return null;
  }

  private static CodeTable table(String name, Locale locale, Path path)
    throws DataAccessException {
    final CodeTable table = CodeTableRepository.getInstance().getCodeTable(name, locale);
    if (table == null) {
      // The error carries the whole path as text, not only the table name.
      throw new DataAccessException(NO_CODE_TABLE, path.toString());
    }
    return table;
  }

  private static List<Object> codes(Iterable<CodeItem> items) {
    final List<Object> list = new ArrayList<>();
    for (final CodeItem item : items) {
      list.add(item.getCode());
    }
    return list;
  }

  private static List<Object> descriptions(Iterable<CodeItem> items) {
    final List<Object> list = new ArrayList<>();
    for (final CodeItem item : items) {
      list.add(item.getDescription());
    }
    return list;
  }
}
