/*
 * Checks how ClientDataAccessor resolves each path root: literal paths, locale-dependent resource
 * texts, cdej texts and application property files. It also checks the error codes for an unknown
 * root and for a write to a read-only root. The two accessors differ only in locale, and both pass
 * null for their first two arguments, which is enough for every read tested here.
 */
package norvora.util.client.path.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DefaultPath;
import org.junit.Test;

public class ClientDataAccessorTest {

  /**
   * Base name of the test bundle, read under both the config and the general resource roots.
   */
  private static final String BUNDLE = "norvora.util.client.path.util.TestTexts";

  private final ClientDataAccessor english = new ClientDataAccessor(null, null, Locale.US);

  private final ClientDataAccessor french = new ClientDataAccessor(null, null, Locale.FRANCE);

  @Test
  public void literalIsTheRestOfThePath() throws DataAccessException {
    assertEquals("a/b.do", english.get(new DefaultPath("/literal/a/b.do")));
    // The two-argument get joins the root and the rest, and brackets inside a literal are kept as
    // plain text.
    assertEquals("x[1]", english.get("/literal", "x[1]"));
    assertEquals("", english.get(ClientPaths.LITERAL_VALUE_PATH));
  }

  @Test
  public void configAndGeneralTextsFollowTheLocale() throws DataAccessException {
    assertEquals("Hello", english.get(ClientPaths.CONFIG_RESOURCES_PATH.extendPath(BUNDLE, "greeting")));
    assertEquals("Bonjour", french.get(ClientPaths.GENERAL_RESOURCES_PATH.extendPath(BUNDLE, "greeting")));
    // A key found only in the base bundle falls back to it for the French locale.
    assertEquals("Only base", french.get(ClientPaths.GENERAL_RESOURCES_PATH.extendPath(BUNDLE, "base.only")));
    // A missing key gives null rather than an exception, and so does a missing bundle on the next
    // line.
    assertNull(english.get(ClientPaths.CONFIG_RESOURCES_PATH.extendPath(BUNDLE, "missing")));
    assertNull(english.get(ClientPaths.CONFIG_RESOURCES_PATH.extendPath("no.such.Bundle", "greeting")));
  }

  @Test
  public void cdejTexts() throws DataAccessException {
    assertEquals("en_US", english.get("/text/cdej/default.locale"));
    assertNull(english.get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath("no.such.key")));
  }

  @Test
  public void appPropertyFiles() throws DataAccessException {
    final String file = "ClientDataAccessorTestApp.properties";
    // The file is named with or without .properties, the key goes in brackets, and a key may
    // itself contain a slash, as path/key does.
    assertEquals("My App", english.get(ClientPaths.APP_PROP_RESOURCE_PATH.extendPath(file + "[app.title]")));
    assertEquals("My App", english.get(ClientPaths.APP_PROP_RESOURCE_PATH + "/ClientDataAccessorTestApp[app.title]"));
    assertEquals("a/b", english.get(ClientPaths.APP_PROP_RESOURCE_PATH.extendPath(file + "[path/key]")));
    // An empty key in brackets gives null, as does a file that does not exist.
    assertNull(english.get(ClientPaths.APP_PROP_RESOURCE_PATH.extendPath(file + "[]")));
    assertNull(english.get(ClientPaths.APP_PROP_RESOURCE_PATH.extendPath("Missing.properties[app.title]")));
    // getRaw without a bracketed key returns the whole file as a map, and the assertion also fixes
    // the order of its keys.
    final Map<?, ?> all = (Map<?, ?>) english.getRaw(ClientPaths.APP_PROP_RESOURCE_PATH.extendPath(file));
    assertEquals(Arrays.asList("app.title", "path/key"), Arrays.asList(all.keySet().toArray()));
  }

  @Test
  public void unknownRootFails() {
    try {
      english.get("/no-such-root/x");
      fail();
    } catch (DataAccessException e) {
      // An unknown root is expected to fail with code -110001.
      assertEquals(-110001, e.getCode());
    }
  }

  @Test
  public void readOnlyRootRefusesWrites() {
    try {
      english.set(new DefaultPath("/literal/x"), "y");
      fail();
    } catch (DataAccessException e) {
      // Writing under /literal is expected to fail with code -110002.
      assertEquals(-110002, e.getCode());
    }
  }
}
