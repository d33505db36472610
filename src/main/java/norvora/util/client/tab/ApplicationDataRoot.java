package norvora.util.client.tab;

import java.io.File;
import norvora.omega3.request.RequestUtils;
import norvora.util.client.path.util.ClientDataAccessor;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import org.w3c.dom.Document;

/**
 * The data root "app": the application, section and shortcut panel definitions, read from
 * <code>&lt;config folder&gt;/application|section|shortcut-panel/&lt;id&gt;.xml</code>, and the
 * secure URLs data.
 * <ul>
 * <li><code>/app/application/&lt;id&gt;</code>: {@link ApplicationViewConfig}</li>
 * <li><code>/app/section/&lt;id&gt;</code>: {@link SectionConfig}</li>
 * <li><code>/app/shortcut-panel/&lt;id&gt;</code>: {@link SectionShortcutPanelConfig}</li>
 * <li><code>/app/secure-urls/data/hashing</code>: a <code>Map&lt;String, String&gt;</code> with
 * messageDigestAlgorithm, messageDigestIterationCount and messageDigestSalt from the settings
 * ({@link RequestUtils#getSecureURLsHashingSettings()})</li>
 * <li><code>/app/secure-urls/data/username</code>: null (the user name comes from the user's
 * preferences)</li>
 * </ul>
 * An id without a definition file, and any other path, gives null.
 */
public class ApplicationDataRoot implements ClientDataAccessor.Root {

  /**
   * The name the root is registered under.
   */
  public static final String NAME = "app";

  private final File configFolder;

  /**
   * @param configFolder the folder holding the definition folders, e.g. WEB-INF/config.
   */
  public ApplicationDataRoot(final File configFolder) {
    this.configFolder = configFolder;
  }

  /**
   * Registers a root reading the given folder under {@link #NAME}, replacing any earlier one.
   *
   * @param configFolder the folder holding the definition folders, e.g. WEB-INF/config.
   */
  public static void register(final File configFolder) {
    ClientDataAccessor.register(NAME, new ApplicationDataRoot(configFolder));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object get(final ClientDataAccessor accessor, final Path path)
    throws DataAccessException {
    // Needs at least three steps (root, kind, id); shorter paths give null rather than failing.
    if (path.size() < 3) {
      return null;
    }
    final String kind = path.getStep(1).getSelector();
    // Read before the kind is known: for secure-urls this step is "data", which is checked again
    // below.
    final String id = path.getStep(2).getSelector();
    if ("secure-urls".equals(kind)) {
      return getSecureURLsData(path);
    }
    // Each call parses the file anew and builds a new config object; nothing is cached here.
    final Document document;
    switch (kind) {
      case "application":
        document = ConfigFiles.read(configFolder, "application", id);
        return document == null ? null : new ApplicationViewConfig(document);
      case "section":
        document = ConfigFiles.read(configFolder, "section", id);
        // Sections get the root element and the requested id, which becomes the section's id when
        // the file gives none.
        return document == null ? null : new SectionConfig(document.getDocumentElement(), id);
      case "shortcut-panel":
        document = ConfigFiles.read(configFolder, "shortcut-panel", id);
        return document == null ? null : new SectionShortcutPanelConfig(document);
      default:
        return null;
    }
  }

  private static Object getSecureURLsData(final Path path) {
    // Only the exact path /app/secure-urls/data/hashing returns data; data/username, and any
    // longer or shorter path, give null.
    if (path.size() != 4 || !"data".equals(path.getStep(2).getSelector())
      || !"hashing".equals(path.getStep(3).getSelector())) {
      return null;
    }
    return RequestUtils.getSecureURLsHashingSettings();
  }
}
