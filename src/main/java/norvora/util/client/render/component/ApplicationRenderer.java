package norvora.util.client.render.component;

import norvora.omega3.request.RequestUtils;
import norvora.omega3.user.UserPreferences;
import norvora.util.client.ClientException;
import norvora.util.client.Trace;
import norvora.util.client.application.view.ApplicationConfig;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.security.SecureURLsExemptParameters;
import norvora.util.client.security.SecureURLsSecurityDetails;
import norvora.util.client.tab.ApplicationViewConfig;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.tab.XmlHelper;
import norvora.util.common.util.JavaScriptEscaper;

import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders an application: a root container holding the skip links, header,
 * banner, sections and assistant components of the application.
 *
 * The application definition is read from the application configuration that
 * matches the application ID in the user preferences.
 */
public class ApplicationRenderer extends AbstractApplicationComponentRenderer
  implements AppDefinitionXMLTags, SecDefinitionXMLTags {

  /**
   * <p>> Application Root Container div ID property name.</p>
   */
  protected static final String APP_ROOT_CONTAINER_DC_DIV_ID =
    "app-root-container-dc-div-id";

  /**
   * <p>> Application Sections Container div ID property name.</p>
   */
  protected static final String APP_SECTIONS_CONTAINER_DC_DIV_ID =
    "app-sections-container-dc-div-id";

  /**
   * <p> Contains Secure URLs security details.</p>
   */
  protected final static Path SECURE_URL_USERNAME_INFO = ClientPaths.SCOPED_ATTRIBUTE_PATH
    .extendPath(new String[] {"session", "secureURLsUsernameInfo"});

  /**
   * <p> Session path of the user preferences.</p>
   */
  private static final Path PREFS_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
    .extendPath(new String[] {"session", "__o3uprefs"});

  private static final String ELEM_DIV = "div";

  private static final String ELEM_ANCHOR = "a";

  /**
   * {@inheritDoc}
   */
  @Override
  public void render(final Component component, final DocumentFragment fragment,
    final RendererContext context, final RendererContract contract)
    throws ClientException, DataAccessException, PlugInException {

    // Stays null when no preferences are stored in the session, which makes the application path
    // end in "/null" below.
    String applicationID = null;
    final UserPreferences prefs = (UserPreferences) context.getDataAccessor()
      .getRaw(PREFS_PATH);

    // If Secure URLs solution is enabled, then store/populate required values.
    // The dojo script tells the client whether the exempt parameters should
    // be appended or not.
    if (RequestUtils.isSecureURLsSolutionEnabled()) {

      // Acquire Secure URLs hashing details, set into 'SecureURLsSecurityDetails'.
      final SecureURLsSecurityDetails secureURLsSecurityDetails =
        SecureURLsSecurityDetails.getInstance();

      @SuppressWarnings("unchecked")
      final Map<String, String> secureURLsHashingDetailsMap =
        (Map<String, String>) context.getDataAccessor()
          .getRaw(ClientPaths.SECURE_URLS_PATH.extendPath(
            new String[] {"data/hashing"}));

      // The hashing details are copied only into an empty shared instance, so the first render's
      // values stay in place; the map read above must be non-null here or the first get fails.
      synchronized (secureURLsSecurityDetails) {
        if (secureURLsSecurityDetails.isEmpty()) {
          secureURLsSecurityDetails.put("messageDigestAlgorithm",
            secureURLsHashingDetailsMap.get("messageDigestAlgorithm"));
          secureURLsSecurityDetails.put("messageDigestIterationCount",
            secureURLsHashingDetailsMap.get("messageDigestIterationCount"));
          secureURLsSecurityDetails.put("messageDigestSalt",
            secureURLsHashingDetailsMap.get("messageDigestSalt"));
        }
      }

      // Secure URLs exempt parameters, set into 'SecureURLsExemptParameters'.
      final SecureURLsExemptParameters secureURLsExemptParameters =
        SecureURLsExemptParameters.getInstance();
      // The exempt parameters are filled only while the shared instance is empty, so the bundles
      // are read on the first render and later renders reuse that content.
      synchronized (secureURLsExemptParameters) {
        if (secureURLsExemptParameters.isEmpty()) {
          secureURLsExemptParameters.put("spm_SU1", "selectedUsers");
          secureURLsExemptParameters.put("spm_SD1", "startDate");
          secureURLsExemptParameters.put("spm_ST1", "searchText");
          secureURLsExemptParameters.put("spm_ST2", "searchType");
          // The exempt parameters specified in '.properties' files in the
          // norvora.omega3 package are read first; a missing bundle is ignored.
          // The properties in the defaultproperties package are populated after
          // to ensure that these properties always have priority and are not
          // overwritten by user defined properties files.
          try {
            final ResourceBundle customProperties = ResourceBundle.getBundle(
              "norvora.omega3.SecureURLsExemptParameters",
              getLocale());
            for (String key : customProperties.keySet()) {
              secureURLsExemptParameters.put(key,
                customProperties.getString(key));
            }
          } catch (Exception e) {
            // Only a missing custom bundle is tolerated; any other failure while loading or reading
            // it is rethrown unchanged.
            if (!(e instanceof MissingResourceException)) {
              throw e;
            }
          }
          // Loaded after the custom bundle so that its keys overwrite any custom entry with the
          // same name; the default bundle is not optional, so a missing one throws
          // MissingResourceException out of render.
          final ResourceBundle defaultProperties = ResourceBundle.getBundle(
            "norvora.omega3.defaultproperties.SecureURLsExemptParameters",
            getLocale());
          for (String key : defaultProperties.keySet()) {
            secureURLsExemptParameters.put(key,
              defaultProperties.getString(key));
          }
        }
      }

      // Populate a username value from one of multiple locations.
      String username = "";

      // First default getting the Username via the UserPreferences object.
      if (prefs != null) {
        username = prefs.getUserName();
      }

      // Secondly try getting username from Secure URLs path.
      if (username == null || username.isEmpty()) {
        final String secureURLsUsername =
          (String) context.getDataAccessor()
            .getRaw(ClientPaths.SECURE_URLS_PATH.extendPath(
              new String[] {"data/username"}));
        // Replaces the earlier value even when it was an empty string, so the check below sees
        // only the Secure URLs value.
        username = secureURLsUsername;
        if (username == null || username.isEmpty()) {
          // If username is unavailable form any source, throw
          // ClientException.
          final ClientException clientException =
            new ClientException(-117603);
          Trace.debug(
            "norvora.util.client.render.component.ApplicationRenderer.noUsername");
          clientException.printStackTrace();
          throw clientException;
        }
      }

      // Set obtained username value to ClientPaths.
      context.getDataAccessor()
        .setRaw(SECURE_URL_USERNAME_INFO, username);

      // Tell the client to append the exempt parameters.
      context.includeScripts(null,
        new String[] {"dojo.ready(function() { sessionStorage.setItem('appendSUEP', 'true'); });"});
    } else {
      // Tell the client not to append the exempt parameters.
      context.includeScripts(null,
        new String[] {"dojo.ready(function() { sessionStorage.setItem('appendSUEP', 'false'); });"});
    }

    if (prefs != null) {
      applicationID = prefs.getApplicationID();
    }

    // Created before the application config is looked up, so a failure here ends rendering even
    // when no config would be found.
    Element appRootContainerDcDiv;
    try {
      appRootContainerDcDiv = createAppRootContainerDiv(fragment, context);
    } catch (final Exception e) {
      // Any failure while building the container is reported as a ClientException that carries
      // only the class name of the cause.
      throw new ClientException(
        -121810,
        e.getClass().getName());
    }

    final StackTraceElement[] st = Thread.currentThread().getStackTrace();
    final StringBuffer sbf = new StringBuffer();
    for (final StackTraceElement s : st) {
      sbf.append(s.toString());
    }

    final ApplicationViewConfig pojoAppConfig =
      (ApplicationViewConfig) context.getDataAccessor()
        .getRaw(
          new String[] {ClientPaths.APPLICATION_PATH + "/" + applicationID});

    // Without a config for this application ID nothing is appended to the fragment and no
    // visibility script is added, so the page gets no application content.
    if (pojoAppConfig != null) {

      final ApplicationConfig appConfig =
        getApplicationConfig(pojoAppConfig, applicationID);

      // Each of the components modeled under <application>, appends themselves
      // to 'appRootContainerDcDiv' child.
      rendererApplicationComponent(
        "norvora-util-client::application-skip-link-source", appConfig,
        appRootContainerDcDiv, context, contract);
      rendererApplicationComponent("norvora-util-client::application-header",
        appConfig, appRootContainerDcDiv, context, contract);
      rendererApplicationComponent("norvora-util-client::application-banner",
        appConfig, appRootContainerDcDiv, context, contract);
      rendererApplicationComponent(
        "norvora-util-client::application-skip-link-dest", appConfig,
        appRootContainerDcDiv, context, contract);
      rendererApplicationComponent("norvora-util-client::application-sections",
        appConfig, appRootContainerDcDiv, context, contract);
      rendererApplicationComponent("norvora-util-client::watson-assistant",
        appConfig, appRootContainerDcDiv, context, contract);
      // Append 'appRootContainerDcDiv' child to 'fragment'.
      fragment.appendChild(appRootContainerDcDiv);

      // Include dojo script that makes the root container visible once the
      // application has loaded.
      context.includeScripts(null,
        new String[] {"dojo.ready(function() {dojo.subscribe('/norvora/application/loaded', null, function() {var nod = document.getElementById('" + JavaScriptEscaper.escapeText(appRootContainerDcDiv.getAttribute("id"), true) + "');nod.style.visibility = 'visible';});});"});

    }
  }

  /**
   * <p>Returns applicationConfig object to be used by all the components that
   * are part of this application.</p>
   * @param applicationConfig A ApplicationViewConfig object.
   * @param applicationID The application ID.
   * @return The applicationConfig object.
   * */
  private ApplicationConfig
    getApplicationConfig(final ApplicationViewConfig applicationConfig,
      final String applicationID) {
    Document pojoDoc;
    Element systemMenu = null;
    Element applicationSearch = null;
    List<Element> systemMenuList;
    List<Element> applicationSearchList;
    List<Element> sectionList;
    final String FIND_APP_MENU_IN = "application-menu";
    final String FIND_APP_SEARCH_IN = "application-search";
    final String FIND_SECTION_REF_IN = "section-ref";

    pojoDoc = applicationConfig.convertAsDocument();

    // Only the first application-menu and first application-search children are kept; when none
    // exist the node stays null in the config.
    systemMenuList = XmlHelper
      .getChildElements(pojoDoc.getDocumentElement(), FIND_APP_MENU_IN);
    if (systemMenuList.size() > 0) {
      systemMenu = systemMenuList.get(0);
    }
    applicationSearchList = XmlHelper
      .getChildElements(pojoDoc.getDocumentElement(), FIND_APP_SEARCH_IN);
    if (applicationSearchList.size() > 0) {
      applicationSearch = applicationSearchList.get(0);
    }

    // All section-ref children are kept, in document order.
    sectionList = XmlHelper.getChildElements(pojoDoc.getDocumentElement(),
      FIND_SECTION_REF_IN);

    final ApplicationConfig appConfig = new ApplicationConfig();
    appConfig.setApplicationNode(pojoDoc.getDocumentElement());
    appConfig.setApplicationMenuNode(systemMenu);
    appConfig.setApplicationSearchNode(applicationSearch);
    appConfig.setSectionRefList(sectionList);
    appConfig.setApplicationID(applicationID);

    return appConfig;
  }

  /**
   * <p>Creates the application root container 'DIV' dojo component.</p>
   * @param fragment A document fragment
   * @param context A reference to the {@link RendererContext} object.
   * @return The application root container 'DIV'.
   * @throws Exception If an exception occurs.
   */
  private Element createAppRootContainerDiv(final DocumentFragment fragment,
    final RendererContext context)
    throws Exception {

    Element appRootContainerDcDiv;
    final Document document = fragment.getOwnerDocument();
    appRootContainerDcDiv = document.createElement(ELEM_DIV);

    final String configurableProperty =
      getProperty(APP_ROOT_CONTAINER_DC_DIV_ID);

    // The configured property, when set, overrides the default ID; the visibility script in render
    // looks up the ID set here.
    setConfigurableAttribute(appRootContainerDcDiv, "id",
      configurableProperty, "app-root-container-dc");

    // Hidden until the application loaded script shown in render changes its visibility.
    appRootContainerDcDiv.setAttribute("style", "visibility:hidden;");

    // Marked as a region so that the aria-label below names it for assistive technology.
    appRootContainerDcDiv.setAttribute("role", "region");

    // The aria-label is taken from the browser tab title resource.
    final String appLabel = context.getDataAccessor()
      .get(ClientPaths.CDEJ_RESOURCES_PATH.extendPath(
        new String[] {"browser.tab.title"}));
    appRootContainerDcDiv.setAttribute("aria-label", appLabel);

    return appRootContainerDcDiv;
  }

}
