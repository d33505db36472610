/*
 * Checks how ComponentModelCache looks up pages in its model folder. A missing file or an id that
 * leads out of the folder gives null, and XML that is not well-formed makes getModel throw
 * IllegalStateException.
 */
package norvora.util.client.application;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComponentModelCacheTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void missingOrForeignPageGivesNullAndBrokenFileFails() throws IOException {
    final File pages = folder.newFolder("pages");
    Files.writeString(new File(pages, "Broken.xml").toPath(), "<pim><model id='page'>");
    Files.writeString(new File(folder.getRoot(), "Outside.xml").toPath(), "<pim/>");
    final ComponentModelCache cache = new ComponentModelCache();
    cache.setModelFolder(pages);

    assertNull(cache.getModel(new ComponentModelCacheKey("Missing", Locale.US)));
    // Outside.xml exists one level above the model folder, so this null cannot come from a missing
    // file.
    assertNull(cache.getModel(new ComponentModelCacheKey("../Outside", Locale.US)));
    try {
      cache.getModel(new ComponentModelCacheKey("Broken", Locale.US));
      fail();
    } catch (IllegalStateException expected) {
      // expected
    }
  }
}
