/*
 * Checks ScreenContext's bit mask as it is added to, tested, parsed from text, cleared and written
 * as a request parameter. It also checks RequestUtils' URL escaping and its hash token parameter.
 * Each test builds its own objects, so no test depends on another.
 */
package norvora.omega3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import norvora.omega3.request.RequestUtils;
import norvora.omega3.taglib.ScreenContext;

import org.junit.Test;

public class ScreenContextAndRequestUtilsTest {

  @Test
  public void screenContextBitsAndRequestString() {
    final ScreenContext context = new ScreenContext();
    context.addContextBits(4096);
    context.addContextBits(new int[] {8192, 1048576});
    assertTrue(context.hasContextBits(8192));
    assertTrue(context.hasContextBits(new int[] {4096, 1048576}));
    assertFalse(context.hasContextBits(new int[] {4096, 256}));
    // 1060864 is 4096 + 8192 + 1048576, the three bits added above.
    assertEquals("o3ctx=1060864", context.toRequestString());
    assertEquals("Tab,ListRow,External", context.toString());
    context.clear();
    assertEquals("0", context.getValue());
  }

  @Test
  public void screenContextSetParsesTheMaskAndClearLayoutKeepsModal() {
    final ScreenContext context = new ScreenContext();
    context.set("258");
    assertTrue(context.hasContextBits(256));
    assertEquals("SubmitError,Modal", context.toString());
    // Text that is not a number leaves the mask at 0, and no exception is thrown.
    context.set("not a number");
    assertEquals("0", context.getValue());

    context.addContextBits(new int[] {256, 4096, 2048});
    context.clearLayout();
    context.addContextBits(1024);
    // 1280 is 256 + 1024: clearLayout dropped 4096 and 2048 but kept 256.
    assertEquals("o3ctx=1280", context.toRequestString());
  }

  @Test
  public void escapeURLEncodesUtf8WithSpacesAsPercent20() {
    // Spaces become %20, not +. The é becomes its two UTF-8 bytes, and / is encoded too.
    assertEquals("a%20b%26c%3Dd%2F%C3%A9", RequestUtils.escapeURL("a b&c=d/\u00e9"));
    assertEquals("%26", RequestUtils.escapeURL("&"));
    assertEquals("", RequestUtils.escapeURL(null));
  }

  @Test
  public void hashTokenIsAddedOrReplacedAndSkippedWithoutUserInfo() {
    final String url = "en_US/Home_homePage.do?a=1";
    assertSame(url, RequestUtils.replaceOrAddURLHashToken(url, null));
    final String withToken = RequestUtils.replaceOrAddURLHashToken(url, "user");
    assertTrue(withToken, withToken.matches("en_US/Home_homePage\\.do\\?a=1&o3hash=[0-9a-f]{64}"));
    // Running it again with the same user replaces the token instead of adding a second one.
    assertEquals(withToken, RequestUtils.replaceOrAddURLHashToken(withToken, "user"));
    assertNotEquals(withToken, RequestUtils.replaceOrAddURLHashToken(url, "other"));
    assertTrue(RequestUtils.replaceOrAddURLHashToken("Home_homePage.do", "user")
      .startsWith("Home_homePage.do?o3hash="));
  }
}
