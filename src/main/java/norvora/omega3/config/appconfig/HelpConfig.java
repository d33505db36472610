package norvora.omega3.config.appconfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import norvora.util.configuration.NorvoraConfigurationUtil;

/**
 * The context help settings. The help for a page is the application's online help page, which
 * shows the help of the page named by its <code>pageID</code> parameter.
 */
public final class HelpConfig {

  /**
   * The id of the page that shows the online help.
   */
  private static final String HELP_PAGE_ID = "OnlineHelp";

  /**
   * Creates the settings; use {@link NorvoraConfig#getHelpConfig()}.
   */
  HelpConfig() {
  }

  /**
   * @return whether context help is offered (setting <code>help.enabled</code>).
   */
  public boolean isEnabled() {
    // parseBoolean is true only for "true" in any case. Anything else, including a typo, turns
    // help off.
    return Boolean.parseBoolean(NorvoraConfigurationUtil.getSetting("help.enabled", "false"));
  }

  /**
   * @param pageId the id of the page whose help is wanted.
   * @param locale the locale, e.g. "en_US".
   * @return the URL of the help page, relative like the other page URLs:
   *         <code>&lt;locale&gt;/OnlineHelpPage.do?pageID=&lt;pageId&gt;</code>.
   */
  public static String getHelpURL(final String pageId, final String locale) {
    // Only the page id is encoded, and the locale goes in as given. A null id gives an empty
    // parameter. For example, ("Home", "en_US") gives "en_US/OnlineHelpPage.do?pageID=Home".
    // URLEncoder writes spaces as "+".
    try {
      return locale + "/" + HELP_PAGE_ID + "Page.do?pageID="
        + URLEncoder.encode(pageId == null ? "" : pageId, "UTF-8");
    } catch (final UnsupportedEncodingException e) {
      // Java always supports UTF-8, so this is not reached.
      throw new IllegalStateException(e);
    }
  }
}
