package norvora.omega3.codetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import norvora.util.common.util.CodeItem;

/**
 * A code table read in one locale: its items in table order, its default code and, in a
 * hierarchy, the table above it (whose codes are the parents of this table's codes) and the table
 * below it. Made by {@link CodeTableRepository}.
 */
public final class CodeTable implements Iterable<CodeItem> {

  private final String name;

  private final String displayName;

  private final String defaultCode;

  private final String parentTableName;

  /**
   * Not final: the repository sets it only after it has read every table of the locale, because
   * the table below is known only then.
   */
  private String childTableName;

  private final List<CodeItem> items;

  private final Map<String, String> parentCodes;

  /**
   * @param name the table's name.
   * @param displayName the table's name as shown to the user.
   * @param defaultCode the default code, or null.
   * @param parentTableName the name of the table above in a hierarchy, or null.
   * @param items the items in table order.
   * @param parentCodes the parent code of each code that has one.
   */
  CodeTable(String name, String displayName, String defaultCode, String parentTableName,
    List<CodeItem> items, Map<String, String> parentCodes) {
    this.name = name;
    this.displayName = displayName;
    this.defaultCode = defaultCode;
    this.parentTableName = parentTableName;
    // This is a read-only view, not a copy, so the caller must not change the list afterwards. It
    // also keeps iterator() from removing items.
    this.items = Collections.unmodifiableList(items);
    // Only codes that have a parent are keys, so getParentCode gives null for the others.
    this.parentCodes = parentCodes;
  }

  /**
   * @return the table's name.
   */
  public String getName() {
    return name;
  }

  /**
   * @return the table's name as shown to the user, in the table's locale.
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * @return the default code, or null when the table has none.
   */
  public String getDefaultCode() {
    return defaultCode;
  }

  /**
   * @return the name of the table above this one in a hierarchy, or null.
   */
  public String getParentTableName() {
    return parentTableName;
  }

  /**
   * @return the name of the table below this one in a hierarchy, or null.
   */
  public String getChildTableName() {
    return childTableName;
  }

  /**
   * Package-private, so only the repository sets it. It is called once per table that names this
   * one as its parent.
   */
  void setChildTableName(String tableName) {
    this.childTableName = tableName;
  }

  /**
   * @return the items in table order.
   */
  @Override
  public Iterator<CodeItem> iterator() {
    return items.iterator();
  }

  /**
   * @return the number of items.
   */
  public int size() {
    return items.size();
  }

  /**
   * @param code a code.
   * @return the item with that code, or null.
   */
  public CodeItem getItem(String code) {
    // This is a linear search. If two items share a code, the first one wins. A null code matches
    // nothing.
    for (final CodeItem item : items) {
      if (item.getCode().equals(code)) {
        return item;
      }
    }
    return null;
  }

  /**
   * @param code a code of this table.
   * @return its parent code in the table above, or null.
   */
  public String getParentCode(String code) {
    return parentCodes.get(code);
  }

  /**
   * @param parentCode a code of the table above.
   * @return the items of this table whose parent it is, in table order.
   */
  public List<CodeItem> getItemsWithParent(String parentCode) {
    final List<CodeItem> children = new ArrayList<>();
    for (final CodeItem item : items) {
      // The equals call is on the argument, so a null parentCode throws NullPointerException.
      // Items without a parent never match.
      if (parentCode.equals(parentCodes.get(item.getCode()))) {
        children.add(item);
      }
    }
    return children;
  }
}
