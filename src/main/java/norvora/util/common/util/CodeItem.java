package norvora.util.common.util;

/**
 * One entry of a code table: a code and its description.
 */
public class CodeItem {

  private final String code;

  private final String description;

  /**
   * @param code the code.
   * @param description the description shown for the code.
   */
  public CodeItem(String code, String description) {
    // Neither value is checked, and null is kept as it is.
    this.code = code;
    this.description = description;
  }

  /**
   * @return the code.
   */
  public String getCode() {
    return code;
  }

  /**
   * @return the description.
   */
  public String getDescription() {
    return description;
  }
}
