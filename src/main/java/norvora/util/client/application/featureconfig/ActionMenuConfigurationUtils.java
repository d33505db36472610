package norvora.util.client.application.featureconfig;

import norvora.util.configuration.NorvoraConfigurationUtil;

/**
 * Settings of the actions menus.
 */
public final class ActionMenuConfigurationUtils {

  private ActionMenuConfigurationUtils() {
  }

  /**
   * @return how many items of a tab's actions menu are shown as buttons beside the menu (setting
   *         <code>tab.menu.items.inlined</code>); 0, the default, shows none inline. A value that
   *         is not a number counts as 0.
   */
  public static int getNumberOfTabMenuItemsInlined() {
    // The setting is read on every call. Integer.parseInt does not trim, so " 2" counts as 0. A
    // negative number is returned as is.
    try {
      return Integer.parseInt(
        NorvoraConfigurationUtil.getSetting("tab.menu.items.inlined", "0"));
    } catch (final NumberFormatException e) {
      return 0;
    }
  }
}
