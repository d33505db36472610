package norvora.util.client;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import norvora.util.common.domain.Domain;
import norvora.util.common.globalization.BaseTextDirection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Bidirectional-text helpers. Bidi support is off unless the <code>CDEJResources</code> bundle
 * sets <code>bidi.enabled=true</code>; the base text direction is
 * <code>bidi.base.text.direction</code> from the same bundle ("RTL" or, by default, "LTR").
 * Both are read once.
 */
public final class BidiUtils {

  private static final String BUNDLE = "CDEJResources";

  /**
   * Embedding marks: U+202A opens left to right, U+202B opens right to left, U+202C closes either.
   */
  private static final char LRE = '\u202A';

  private static final char RLE = '\u202B';

  private static final char PDF = '\u202C';

  /**
   * The domain checks match by descent, so a domain derived from any of these also counts as a
   * date or number.
   */
  private static final String[] DATE_OR_NUMERIC_DOMAINS = {"SVR_DATE", "SVR_DATETIME",
    "SVR_INT8", "SVR_INT16", "SVR_INT32", "SVR_INT64", "SVR_FLOAT", "SVR_DOUBLE", "SVR_MONEY"};

  /**
   * Read once when the class loads. A missing bundle or key turns bidi off.
   */
  private static final boolean BIDI = "true".equalsIgnoreCase(readSetting("bidi.enabled"));

  /**
   * Anything but "RTL" (in any case), including a missing setting, gives LTR.
   */
  private static final BaseTextDirection BASE_TEXT_DIRECTION =
    "RTL".equalsIgnoreCase(readSetting("bidi.base.text.direction"))
      ? BaseTextDirection.RTL : BaseTextDirection.LTR;

  private BidiUtils() {
  }

  /**
   * @return whether bidi support is on.
   */
  public static boolean isBidi() {
    return BIDI;
  }

  /**
   * @return the base text direction in the lower-case form widget <code>textDir</code> settings
   *         take: "ltr" or "rtl".
   */
  public static String getBaseTextDirectionStr() {
    return BASE_TEXT_DIRECTION.toString().toLowerCase(Locale.ROOT);
  }

  /**
   * Resolves the direction of a text from its first strong directional character (embedding and
   * override marks count); a text without one has the base text direction.
   *
   * @param text the text, may be null.
   * @return "LTR" or "RTL" (the {@link BaseTextDirection} names).
   */
  public static String getResolvedBaseTextDirection(String text) {
    // A null text gets the base direction.
    if (text != null) {
      // Each char is checked alone. A surrogate half has no strong direction, so a character
      // outside the Basic Multilingual Plane is skipped. Digits and punctuation are weak, so "42
      // abc" gives "LTR" from the 'a'.
      for (int i = 0; i < text.length(); i++) {
        switch (Character.getDirectionality(text.charAt(i))) {
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
          case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
            return BaseTextDirection.LTR.toString();
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
          case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
            return BaseTextDirection.RTL.toString();
          default:
            break;
        }
      }
    }
    return BASE_TEXT_DIRECTION.toString();
  }

  /**
   * Wraps a text in an embedding of the base text direction: U+202A (left to right) or U+202B
   * (right to left) before, U+202C after.
   *
   * @param text the text, may be null.
   * @return the wrapped text, or null for null.
   */
  public static String addEmbedingUCC(String text) {
    if (text == null) {
      return null;
    }
    // With an RTL base, "abc" becomes U+202B "abc" U+202C.
    return (BASE_TEXT_DIRECTION == BaseTextDirection.RTL ? RLE : LRE) + text + PDF;
  }

  /**
   * Removes the Unicode bidi control characters U+202A to U+202E, U+200E and U+200F.
   *
   * @param text the text, may be null.
   * @return the text without them, or null for null.
   */
  public static String dropUCC(String text) {
    // Every such mark is removed, including marks that were in the text before addEmbedingUCC
    // added its own.
    return text == null ? null : text.replaceAll("[\u202A-\u202E\u200E\u200F]", "");
  }

  /**
   * Appends a suffix to a text. When the text ends with an embedding (U+202C), the suffix goes
   * inside it, so that it follows the text in the text's direction.
   *
   * @param text the text, may be null.
   * @param suffix the suffix, may be null.
   * @return the joined text; null when the text is null.
   */
  public static String appendText(String text, String suffix) {
    // A null suffix leaves the text as it is.
    if (text == null || suffix == null) {
      return text;
    }
    // With "Name" U+202C and ": ", the result is "Name: " U+202C. The suffix stays inside the
    // embedding that addEmbedingUCC made.
    if (!text.isEmpty() && text.charAt(text.length() - 1) == PDF) {
      return text.substring(0, text.length() - 1) + suffix + PDF;
    }
    return text + suffix;
  }

  /**
   * Appends <code>&lt;span dir="ltr|rtl"&gt;text&lt;/span&gt;</code> with the text's resolved
   * direction; does nothing for null text.
   *
   * @param parent the node to append to.
   * @param text the text, may be null.
   */
  public static void appendSpanNode(Node parent, String text) {
    appendSpanNode(parent, text, getResolvedBaseTextDirection(text));
  }

  /**
   * Appends <code>&lt;span dir="..."&gt;text&lt;/span&gt;</code>; does nothing for null text.
   *
   * @param parent the node to append to.
   * @param text the text, may be null.
   * @param direction the direction, such as "LTR" or "RTL" (written in lower case).
   */
  public static void appendSpanNode(Node parent, String text, String direction) {
    if (text == null) {
      return;
    }
    // A Document has no owner document, so it creates the span itself.
    final Document document =
      parent.getNodeType() == Node.DOCUMENT_NODE ? (Document) parent : parent.getOwnerDocument();
    final Element span = document.createElement("span");
    // "LTR" is written as dir="ltr".
    span.setAttribute("dir", direction.toLowerCase(Locale.ROOT));
    span.appendChild(document.createTextNode(text));
    parent.appendChild(span);
  }

  /**
   * Appends text inside the bidi span that ends an element (one made by
   * {@link #appendSpanNode(Node, String)}), so that it follows the span's text in its direction.
   *
   * @param element the element.
   * @param text the text.
   * @return true if the element ends with such a span and the text was added to it, false if
   *         nothing was done.
   */
  public static boolean appendTextToSpan(Element element, String text) {
    // Only the last child is checked. Any span with a dir attribute qualifies, in any letter case
    // of "span".
    final Node last = element.getLastChild();
    if (last instanceof Element && "span".equalsIgnoreCase(last.getNodeName())
      && ((Element) last).hasAttribute("dir")) {
      last.appendChild(element.getOwnerDocument().createTextNode(text));
      return true;
    }
    return false;
  }

  /**
   * Adds the base text direction to an element's style: <code>direction:ltr|rtl;</code>.
   *
   * @param element the element.
   */
  public static void addBTDStyle(Element element) {
    final String style = element.getAttribute("style");
    // A missing style reads as "". "color:red" becomes "color:red;direction:rtl;". Any earlier
    // direction is kept, and the later declaration wins in CSS.
    element.setAttribute("style", (style.isEmpty() || style.endsWith(";") ? style : style + ";")
      + "direction:" + getBaseTextDirectionStr() + ";");
  }

  /**
   * @param text a text, may be null.
   * @return a style value with the text's resolved direction: <code>direction:ltr|rtl;</code>.
   */
  public static String generateStyleWithDirAttrStr(String text) {
    return "direction:" + getResolvedBaseTextDirection(text).toLowerCase(Locale.ROOT) + ";";
  }

  /**
   * Sets an element's <code>dir</code> attribute to the base text direction.
   *
   * @param element the element.
   */
  public static void setTextDirForElement(Element element) {
    element.setAttribute("dir", getBaseTextDirectionStr());
  }

  /**
   * @param domain a domain, may be null.
   * @return whether the domain is a date, date-time or number domain (descends from SVR_DATE,
   *         SVR_DATETIME, an SVR_INT*, SVR_FLOAT, SVR_DOUBLE or SVR_MONEY).
   */
  public static boolean isDateOrNumericField(Domain domain) {
    if (domain != null) {
      for (final String name : DATE_OR_NUMERIC_DOMAINS) {
        if (domain.isDescendant(name)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Each call looks the bundle up again. A missing bundle and a missing key both give null.
   */
  private static String readSetting(String key) {
    try {
      return ResourceBundle.getBundle(BUNDLE).getString(key);
    } catch (MissingResourceException e) {
      return null;
    }
  }
}
