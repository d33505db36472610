package norvora.omega3.config.appconfig;

import norvora.util.configuration.NorvoraConfigurationUtil;

/**
 * The application's display settings, read from the settings bundle (see
 * {@link NorvoraConfigurationUtil}).
 */
public final class NorvoraConfig {

  /**
   * Created when the class loads. The getters keep no values and ask NorvoraConfigurationUtil on
   * every call.
   */
  private static final NorvoraConfig INSTANCE = new NorvoraConfig();

  private final HelpConfig helpConfig = new HelpConfig();

  private NorvoraConfig() {
  }

  /**
   * @return the settings.
   */
  public static NorvoraConfig getInstance() {
    return INSTANCE;
  }

  /**
   * @return the context help settings.
   */
  public HelpConfig getHelpConfig() {
    return helpConfig;
  }

  /**
   * @return "true" when the smart panel of a tab has a splitter (setting
   *         <code>smart.panel.splitter</code>), else "false"; never null.
   */
  public String getSmartPanelSplitter() {
    // The setting's text is returned unparsed, so a value such as "TRUE" comes back as it is.
    return NorvoraConfigurationUtil.getSetting("smart.panel.splitter", "false");
  }

  /**
   * @return "true" when the context (details) panel of a tab has a splitter (setting
   *         <code>context.panel.splitter</code>), else "false"; never null.
   */
  public String getContextPanelSplitter() {
    return NorvoraConfigurationUtil.getSetting("context.panel.splitter", "false");
  }

  /**
   * @return "true" when multi-select lists show a select-all check box (setting
   *         <code>list.select.all.checkbox</code>, "true" when unset), else "false"; never null.
   */
  public String getEnableSelectAllCheckbox() {
    // Unlike the splitter settings, this one defaults to "true".
    return NorvoraConfigurationUtil.getSetting("list.select.all.checkbox", "true");
  }
}
