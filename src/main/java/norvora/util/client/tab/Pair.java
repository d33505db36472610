package norvora.util.client.tab;

/**
 * One entry of a menu in document order: its kind and its index in the list of that kind.
 */
public class Pair {

  private final String type;

  /**
   * Counted per kind, not overall: in item, separator, item, the second item has index 1.
   */
  private final int index;

  /**
   * @param type "MNUI" (item), "MNUS" (separator) or "SMNU" (sub-menu).
   * @param index the index in the menu's list of that kind.
   */
  Pair(final String type, final int index) {
    this.type = type;
    this.index = index;
  }

  /**
   * @return "MNUI" (item), "MNUS" (separator) or "SMNU" (sub-menu).
   */
  public String getType() {
    return type;
  }

  /**
   * @return the index in the menu's list of that kind.
   */
  public int getIndex() {
    return index;
  }
}
