package norvora.util.client.application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import norvora.util.common.pim.parser.PIM;

/**
 * The page models, read from "&lt;pageID&gt;.xml" in the model folder and kept once read.
 */
public final class ComponentModelCache {

  private static final ComponentModelCache INSTANCE = new ComponentModelCache();

  /** A page id names a file in the model folder, never one elsewhere. */
  private static final Pattern PAGE_ID = Pattern.compile("[A-Za-z0-9_\\-][A-Za-z0-9_.\\-]*");

  /**
   * The key includes the locale, so each locale of a page gets its own parsed model, though all
   * are read from the same file.
   */
  private final Map<ComponentModelCacheKey, PIM> models = new ConcurrentHashMap<>();

  private volatile File modelFolder;

  ComponentModelCache() {
  }

  /**
   * @return the cache of the web application.
   */
  public static ComponentModelCache getInstance() {
    return INSTANCE;
  }

  /**
   * Sets the folder the page models are read from, and forgets the models read so far.
   *
   * @param folder the folder.
   */
  public void setModelFolder(File folder) {
    modelFolder = folder;
    // Clearing makes models read from the old folder be read again from the new one.
    models.clear();
  }

  /**
   * @param key the page and locale.
   * @return the page model, or null when the page has no model file.
   * @throws IllegalStateException when no model folder is set or the model file is broken.
   */
  public PIM getModel(ComponentModelCacheKey key) {
    // Read once, so one call uses one folder throughout.
    final File folder = modelFolder;
    if (folder == null) {
      throw new IllegalStateException("No page model folder set");
    }
    final String pageID = key.getPageID();
    if (pageID == null || !PAGE_ID.matcher(pageID).matches()) {
      return null;
    }
    final File file = new File(folder, pageID + ".xml");
    // The file is checked on every call, even when a model is cached. A deleted file gives null.
    if (!file.isFile()) {
      return null;
    }
    // If parsing throws, nothing is cached, and the next call reads the file again.
    return models.computeIfAbsent(key, k -> {
      try (InputStream in = Files.newInputStream(file.toPath())) {
        return PIM.parse(in);
      } catch (IOException e) {
        throw new IllegalStateException("Cannot read page model " + file + ": " + e.getMessage(), e);
      }
    });
  }
}
