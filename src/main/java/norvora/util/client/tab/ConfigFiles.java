package norvora.util.client.tab;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;
import norvora.util.common.path.DataAccessException;
import norvora.util.resources.XMLParserCache;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Reads the definition files of applications, sections, shortcut panels, tabs, menus and
 * navigations: <code>&lt;config folder&gt;/&lt;kind&gt;/&lt;id&gt;.xml</code>, parsed anew on each
 * read.
 */
final class ConfigFiles {

  /**
   * Message code of a definition file that cannot be read.
   */
  private static final int READ_FAILED = -110010;

  /**
   * One or more letters, digits, underscores or hyphens, so an id holds no slash or dot and the
   * file stays inside the kind folder.
   */
  private static final Pattern ID = Pattern.compile("[A-Za-z0-9_\\-]+");

  private ConfigFiles() {
  }

  /**
   * @param folder the config folder.
   * @param kind the sub-folder, e.g. "tab".
   * @param id the definition's id, may be null.
   * @return the parsed file, or null when the id is not a plain name or there is no such file.
   * @throws DataAccessException when the file cannot be read or parsed.
   */
  static Document read(final File folder, final String kind, final String id)
    throws DataAccessException {
    if (folder == null || id == null || !ID.matcher(id).matches()) {
      return null;
    }
    final File file = new File(new File(folder, kind), id + ".xml");
    // A missing file, or a folder in its place, gives null like an unknown id, not an exception.
    if (!file.isFile()) {
      return null;
    }
    try {
      return XMLParserCache.getDocumentBuilder().parse(file);
    } catch (final SAXException | IOException e) {
      throw new DataAccessException(READ_FAILED, file.getPath(), e);
    }
  }

  /**
   * @param element an element.
   * @param name an attribute name.
   * @return the attribute's value, or null when the element has no such attribute.
   */
  static String attribute(final Element element, final String name) {
    // DOM getAttribute gives an empty string for an absent attribute; hasAttribute tells absent
    // (null) from present but empty ("").
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }
}
