package norvora.util.client.render.component;

import java.util.List;

/**
 * Container for online help metadata.
 *
 */
public class OnlineHelpInterimMetadata {

  private final String pageTitle;

  private final List<String> fields;

  private final List<String> actions;

  /**
   * Construction of an instance.
   * @param pageTitle The page title key.
   * @param fields The key/value pair list of field information.
   * @param actions The key/value pair list of action information.
   */
  public OnlineHelpInterimMetadata(final String pageTitle,
    final List<String> fields, final List<String> actions) {
    // The lists are stored as passed, so later changes made by the caller show through the
    // getters.
    this.pageTitle = pageTitle;
    this.fields = fields;
    this.actions = actions;
  }

  /**
   * @return The page title.
   */
  public String getPageTitleProp() {
    return pageTitle;
  }

  /**
   * @return The list of field keys.
   */
  public String[] getFields() {
    // Each call returns a new array, so callers cannot change the stored list through it.
    String[] result = new String[fields.size()];
    fields.toArray(result);
    return result;
  }

  /**
   * @return The list of action keys.
   */
  public String[] getActions() {
    String[] result = new String[actions.size()];
    actions.toArray(result);
    return result;
  }

  /**
   * @return The instance as a string.
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return this.pageTitle + " : " + this.fields + " / " + this.actions;
  }

}
