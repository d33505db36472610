package norvora.util.client.render.component;

import norvora.util.client.control.OnlineHelpRuntime;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * Container for the key/value pair properties required for online help
 * information.
 *
 */
public class OnlineHelpProperties {

  private static final char kDot = '.';

  private static final String kFieldPrefix = "f.";

  private static final String kLinkPrefix = "lk.";

  private Pair[] fieldPairs = new Pair[0];

  private Pair[] actionPairs = new Pair[0];

  private final Properties pageBundle = new Properties();

  private final Properties helpBundle = new Properties();

  private boolean isPresent;

  /**
   * Represents a key/value pair,
   */
  public static final class Pair {

    private final String key;

    private final String value;

    private Pair(final String key, final String value) {
      this.key = key;
      this.value = value;
    }

    /**
     * @return The key.
     */
    public Object getKey() {
      return key;
    }

    /**
     * @return The value.
     */
    public Object getValue() {
      return value;
    }

    /**
     * @return The pair as a string.
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
      return key + "=" + value;
    }

  }

  /**
   * Constructor.
   *
   * @param pageID The page identifier, which may include an extension.
   * @param localeId
   *        The locale
   */
  public OnlineHelpProperties(final String pageID, Locale localeId) {
    Properties pagePropsD = new Properties(),
      helpPropsD = new Properties();
    boolean isDynamicUIM = false;
    try {
      // Any failure from the runtime is printed and then treated as "no dynamic help", so the code
      // falls back to the resource bundles.
      isDynamicUIM = OnlineHelpRuntime.getInstance().getDuimHelpText(pageID,
        localeId, pagePropsD, helpPropsD);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (isDynamicUIM) {
      // DUIM
      pageBundle.putAll(pagePropsD);
      helpBundle.putAll(helpPropsD);
      isPresent = true;
    } else {
      // Load bundles if present
      try {
        // Both bundles must exist; if the help bundle is missing, isPresent is false even though
        // the page bundle has already been copied in.
        ResourceBundle pb = ResourceBundle
            .getBundle("norvora.util.properties.page." + pageID, localeId);
        bundleToProperties(pageBundle, pb);
        ResourceBundle hb = ResourceBundle
            .getBundle("norvora.util.properties.help." + pageID, localeId);
        bundleToProperties(helpBundle, hb);
        isPresent = true;
      } catch (MissingResourceException mre) {
        isPresent = false;
      }
    }
    // Metadata is read even when no bundle was found; an empty help bundle just gives empty pair
    // arrays.
    readMetadata(helpBundle);
  }

  /**
   * Helper method to convert a Resource Bundle into Properties.
   *
   * @param props the Properties object to be updated
   * @param bundle the Resource bundle to be read
   */
  private void bundleToProperties(final Properties props,
    final ResourceBundle bundle) {
    for (Iterator<String> keyIterator = bundle
        .keySet().iterator(); keyIterator.hasNext();) {
      String key = keyIterator.next();
      String value = bundle.getString(key);
      props.put(key, value);
    }
  }

  /**
   * Indicates whether metadata is present.
   *
   * @return True if metadata exists.
   */
  public boolean isPresent() {
    return isPresent;
  }

  /**
   * Gets the page name.
   *
   * @return The page name.
   */
  public String getPageName() {
    final String key = "Page.Title";
    if (helpBundle.containsKey(key)) {
      return helpBundle.getProperty(key);
    }
    return null;
  }

  /**
   * Gets the page description.
   *
   * @return The page description.
   */
  public String getPageDescription() {
    final String key = "Help.PageDescription";
    if (pageBundle.containsKey(key)) {
      return pageBundle.getProperty(key);
    }
    return null;
  }

  /**
   * Gets the field section description.
   *
   * @return The field section description.
   */
  public String getFieldsAbstract() {
    final String key = "Help.Fields.Abstract";
    if (pageBundle.containsKey(key)) {
      return pageBundle.getProperty(key);
    }
    return null;
  }

  /**
   * Gets the action section description.
   *
   * @return The action section description.
   */
  public String getActionsAbstract() {
    final String key = "Help.Links.Abstract";
    if (pageBundle != null && pageBundle.containsKey(key)) {
      return pageBundle.getProperty(key);
    }
    return null;
  }

  /**
   * Gets the field information as name/definition pairs.
   *
   * @return The field information.
   */
  public Pair[] getFields() {
    return fieldPairs.clone();
  }

  /**
   * Gets the action information as name/definition pairs.
   *
   * @return The action information.
   */
  public Pair[] getActions() {
    return actionPairs.clone();
  }

  private void readMetadata(final Properties hBundle) {
    // TreeMap orders the pairs by their numeric index, e.g. "f.2.x" comes after "f.1.y" whatever
    // order the keys are enumerated in.
    Map<Integer, Pair> fieldPairsList = new TreeMap<>();
    Map<Integer, Pair> linkPairsList = new TreeMap<>();

    Enumeration<Object> elements = hBundle.keys();

    while (elements.hasMoreElements()) {
      // The key is trimmed before lookup, so a key stored with surrounding spaces gives a null
      // help text.
      String currentKey = ((String) elements.nextElement()).trim();
      String helpText = hBundle.getProperty(currentKey);

      if (currentKey.startsWith(kFieldPrefix)) {
        addToList(fieldPairsList, currentKey.substring(kFieldPrefix.length()),
          helpText);
      } else if (currentKey.startsWith(kLinkPrefix)) {
        addToList(linkPairsList, currentKey.substring(kLinkPrefix.length()),
          helpText);
      }
    }

    fieldPairs = getPairsArray(fieldPairsList);
    actionPairs = getPairsArray(linkPairsList);
  }

  private Pair[] getPairsArray(final Map<Integer, Pair> indexToPair) {
    Pair[] result = new Pair[indexToPair.size()];
    indexToPair.values().toArray(result);
    return result;
  }

  private void addToList(final Map<Integer, Pair> indexToPair, String key,
    final String helpText) {

    // Keys are "<index>.<pageKey>", e.g. "3.name" gives index 3 with the label read from page key
    // "name"; keys with no dot are skipped.
    int iDot = key.indexOf(kDot);
    if (iDot > -1) {
      String lhs = key.substring(0, iDot);
      String rhs = key.substring(iDot + 1);
      // Integer.decode also accepts hex forms such as "0x10"; leading zeros are dropped first, so
      // "08" is 8 and "010" is 10, not octal. A non-numeric index throws NumberFormatException out
      // of the constructor.
      Integer iLhs = Integer.decode(lhs.replaceFirst("^0+(?=\\d)", ""));

      // Entries whose label key is missing from the page bundle are dropped; a repeated index
      // keeps the last pair put.
      if (pageBundle.containsKey(rhs)) {
        String fieldName = pageBundle.getProperty(rhs);
        Pair pair = new Pair(fieldName, helpText);
        indexToPair.put(iLhs, pair);
      }
    }
  }

  /**
   * Gets all the properties in this object as a string for logging purposes.
   *
   * @return All the properties in this object.
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return getPageName() + " / " + getPageDescription() + 
      " / " + getFieldsAbstract() + " / " + Arrays.toString(getFields()) +
      " / " + getActionsAbstract() + " / " + Arrays.toString(getActions());
  }
}
