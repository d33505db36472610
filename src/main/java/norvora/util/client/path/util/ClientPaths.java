package norvora.util.client.path.util;

import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;

/**
 * The root paths of the data that {@link ClientDataAccessor} serves. Callers extend them with the
 * steps of the value they want.
 */
public final class ClientPaths {

  /** Request parameters: <code>/param/&lt;name&gt;</code>; <code>/param/[]</code> lists the names. */
  public static final Path PARAM_PATH = new DefaultPath("/param");

  /** Facts of the request: <code>/path-info/client-url|current-page-uri</code>. */
  public static final Path REQUEST_PATH_INFO_PATH = new DefaultPath("/path-info");

  /** Scoped attributes: <code>/scope/page|request|session/&lt;name&gt;</code>. */
  public static final Path SCOPED_ATTRIBUTE_PATH = new DefaultPath("/scope");

  /** A literal value: the rest of the path after <code>/literal/</code>. */
  public static final Path LITERAL_VALUE_PATH = new DefaultPath("/literal");

  /** Framework texts: <code>/text/cdej/&lt;key&gt;</code>. */
  public static final Path CDEJ_RESOURCES_PATH = new DefaultPath("/text/cdej");

  /** General texts: <code>/text/general/&lt;bundle&gt;/&lt;key&gt;</code>. */
  public static final Path GENERAL_RESOURCES_PATH = new DefaultPath("/text/general");

  /** Application property files: <code>/text/app-prop/&lt;file&gt;[&lt;key&gt;]</code>. */
  public static final Path APP_PROP_RESOURCE_PATH = new DefaultPath("/text/app-prop");

  /** Application resources: <code>/text/app/&lt;resource&gt;/binary</code>. */
  public static final Path APP_RESOURCE_PATH = new DefaultPath("/text/app");

  /** Configuration texts: <code>/text/config/&lt;bundle&gt;/&lt;key&gt;</code>. */
  public static final Path CONFIG_RESOURCES_PATH = new DefaultPath("/text/config");

  /** Texts that depend on more than one locale, and <code>userType</code>: the user's type. */
  public static final Path MULTI_LOCALE_PATH = new DefaultPath("/text/multi-locale");

  /**
   * The address format: <code>/address-format/&lt;property&gt;</code>, the setting
   * <code>address.format.&lt;property&gt;</code>.
   */
  public static final Path ADDRESS_FORMAT_PATH = new DefaultPath("/address-format");

  /** Code tables. */
  public static final Path CODE_TABLE_PATH = new DefaultPath("/code-table");

  /** Declaring a server interface instance. */
  public static final Path BOPI_DECLARE_PATH = new DefaultPath("/bopi/declare");

  /** Calling a server interface instance. */
  public static final Path BOPI_CALL_PATH = new DefaultPath("/bopi/call");

  /** Application definitions. */
  public static final Path APPLICATION_PATH = new DefaultPath("/app/application");

  /** Section definitions. */
  public static final Path SECTION_PATH = new DefaultPath("/app/section");

  /** Section shortcut panels. */
  public static final Path SECTION_SHORTCUT_PANEL_PATH = new DefaultPath("/app/shortcut-panel");

  /** Secure URL settings. */
  public static final Path SECURE_URLS_PATH = new DefaultPath("/app/secure-urls");

  /** Tab configuration files. */
  public static final Path TAB_CONFIG_PATH = new DefaultPath("/tab/config");

  /** Tab layouts. */
  public static final Path TAB_LAYOUT_PATH = new DefaultPath("/tab/layout");

  /** Tab menus. */
  public static final Path TAB_MENU_PATH = new DefaultPath("/tab/menu");

  /** Tab definitions. */
  public static final Path TAB_TAB_PATH = new DefaultPath("/tab/tab");

  /**
   * Holds constants only. ClientDataAccessor registers the param, path-info, scope, literal, text
   * and address-format roots itself, and ServerInterfaceDataRoot.register adds bopi. The
   * code-table, app and tab paths need a root registered under their first step, or reading them
   * fails with NO_ROOT.
   */
  private ClientPaths() {
  }
}
