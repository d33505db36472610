package norvora.util.client.render;

import norvora.omega3.codetable.CodeTable;
import norvora.omega3.codetable.CodeTableRepository;
import norvora.omega3.request.RequestUtils;
import norvora.omega3.util.CDEJResources;
import norvora.util.client.ClientException;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.util.CodeItem;
import norvora.util.common.util.LocaleUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Locale related renderer utility methods.
 */
public final class RendererLocaleUtils {

  /** Name of code table containing configured locales. */
  private static final String LOCALES_CODE_TABLE_NAME = "Locale";

  /** Servlet that sets locale. */
  private static final String LOCALE_SETTER_SERVLET = "/servlet/locale";

  /** Request parameter name for locale code. */
  private static final String LOCALE_CODE_PARAM = "l";

  /** List of locales cached in java */
  private static final List<Locale> APPLICATION_LOCALES = new ArrayList();

  /**
   * Creates a new instance.
   */
  private RendererLocaleUtils() {
  }

  /**
   * Returns list of locales that are configured by client and supported by the
   * application.
   *
   * @return List of locales.
   * @throws Exception In case of error.
   */
  public static final synchronized List<Locale> getApplicationLocales() throws Exception {
 
    // The list is filled once and then returned as is on every later call, so callers share it and
    // must not modify it. If no configured locale matches, it stays empty and the lookup is
    // repeated on each call.
    if (APPLICATION_LOCALES.size() > 0) {
      return APPLICATION_LOCALES;
    }

    CodeTable localesCodeTable = CodeTableRepository.getInstance()
        .getCodeTable(LOCALES_CODE_TABLE_NAME,
      CDEJResources.getDefaultLocale());
    Iterator<CodeItem> iter = localesCodeTable.iterator();
    // Holds the codes from the "Locale" code table, read in the default locale, parsed into Locale
    // objects so they can be compared with the client list.
    List<Locale> serverLocales = new ArrayList(localesCodeTable.size());
    while (iter.hasNext()) {
      serverLocales.add(LocaleUtils.parseLocale(iter.next().getCode()));
    }

    List<Locale> clientLocaleList = CDEJResources.getLocaleList();

    // Order follows the client locale list, and only locales that also appear in the server code
    // table are kept.
    for (Locale loc : clientLocaleList) {
      if (serverLocales.contains(loc)) {
        APPLICATION_LOCALES.add(loc);
      }
    }
    return APPLICATION_LOCALES;
  }

  /**
   * Constructs a locale setter location path including a redirect parameter.
   *
   * @param locale The locale the user has chosen.
   * @param resource A string representing a JSP (name). If a JSP
   * name is supplied it must be a relative path to the servlet path ROOT
   * directory. If null or empty is supplied, then the redirect
   * path will default to a redirect to the current page.
   *
   * @param context The Renderer Context.
   *
   * @return The location path.
   *
   * @throws ClientException If the construction of the location path fails.
   *
   * @throws DataAccessException If there is an error accessing data associated
   * with that path.
   *
   */
  public static final String constructLocaleSetterPath(String locale,
    String resource, RendererContext context) throws ClientException,
    DataAccessException {

    String parsedResource = (resource != null) ? resource.trim() : "";

    String resourcePathPart;

    if (parsedResource.contains("?")) {
      resourcePathPart = parsedResource.substring(0, parsedResource.indexOf("?"));
    } else {
      resourcePathPart = parsedResource;
    }

    // The path part may hold only letters, digits, underscore, dot and slash. A resource that is
    // only a query string, such as "?a=b", is rejected even though its path part is empty.
    if (resourcePathPart.matches("^[\\p{Alnum}_\\.\\/]*$")
        && !parsedResource.startsWith("?")) {

      // The locale must be two word characters, optionally followed by an underscore and two more,
      // as in "en" or "en_US". Anything else fails before any URL is built.
      if (!locale.trim().matches("^\\w\\w(_\\w\\w)?$")) {

        throw new ClientException(-132000,
          RendererLocaleUtils.class.getName());
      }

      /* Get the full absolute redirect URL */
      URL redirectFullURL = getRedirectURL(parsedResource, context);

      /* Retrieve the path and parameter portion of the redirect url
       * and encode individual parameters */
      String redirectPath = redirectFullURL.getPath();
      // Each name and value is escaped separately so that "=" and "&" stay as separators. For
      // example "a=1&b" becomes "?a=1&b", with each piece escaped.
      String redirectParams = redirectFullURL.getQuery();
      StringBuilder encodedParams = new StringBuilder();
      if (redirectParams != null) {
        encodedParams.append("?");
        String[] params = redirectParams.split("&");
        int paramIndex = 0;
        for (String param : params) {
          int split = param.indexOf("=");
          if (split == -1) {
            /* Parameter without a value */
            encodedParams.append(RequestUtils.escapeURL(param));
          } else {
            String name = RequestUtils.escapeURL(param.substring(0, split));
            String value = RequestUtils.escapeURL(param.substring(split + 1));
            encodedParams.append(name + "=" + value);
          }

          // The "&" separator goes between parameters only, never after the last one.
          if (paramIndex != params.length - 1) {
            encodedParams.append("&");
          }
          paramIndex++;
        }
      }

      /* Retrieve the application context root specified by user */
      URL currentURL = getCurrentURL(context);
      // The context root is the first path segment. For "/norvora/x.jsp" it is "/norvora". If the path
      // has no second slash, indexOf returns -1 and substring throws.
      String contextRoot = currentURL.getPath().substring(0,
        currentURL.getPath().indexOf("/", 1));

      /* Construct the locale setter path endcoded with redirect parameters */
      return contextRoot + LOCALE_SETTER_SERVLET + "?" + LOCALE_CODE_PARAM
          + "=" + locale.trim() + "&" + "r" + "="
          + RequestUtils.escapeURL(redirectPath + encodedParams);

    } else {
      throw new ClientException(-132000,
        RendererLocaleUtils.class.getName());
    }
  }

  /**
   * Constructs a locale setter location path including a redirect parameter.
   *
   * @param locale The locale the user has chosen.
   * @param resource A string representing a JSP (name). If a JSP
   * name is supplied it must be a relative path to the servlet path ROOT
   * directory. If null or empty is supplied, then the redirect
   * path will default to a redirect to the current page.
   *
   * @param context The Renderer Context.
   *
   * @return The location path.
   *
   * @throws ClientException If the construction of the location path fails.
   *
   * @throws DataAccessException If there is an error accessing data associated
   * with that path.
   *
   */
  public static final String constructLocaleSetterPath(Locale locale,
    String resource, RendererContext context) throws ClientException,
    DataAccessException {
    return constructLocaleSetterPath(locale.toString(), resource, context);
  }

  /**
   * Constructs a locale setter location path. URL will be prefixed with the
   * real application context root e.g. norvora/ and should not be added to the
   * string by the user.
   *
   * @param locale The locale the user has chosen.
   *
   * @param context The Renderer Context.
   *
   * @return The location path.
   *
   * @throws ClientException If the construction of the location path fails.
   *
   * @throws DataAccessException If there is an error accessing data associated
   * with that path.
   */

  public static final String constructLocaleSetterPath(String locale,
    RendererContext context) throws DataAccessException, ClientException {

    return constructLocaleSetterPath(locale, "", context);
  }

  /**
   * Construct a locale setter location path. URL will be prefixed with the real
   * application context root e.g. norvora/ and should not be added to the string
   * by the user.
   *
   * @param locale The locale the user has chosen.
   *
   * @param context The Renderer Context.
   *
   * @return The encoded location path.
   *
   * @throws DataAccessException If there is an error accessing data associated
   * with that path.
   *
   * @throws ClientException If the construction of the location path fails.
   */

  public static final String constructLocaleSetterPath(Locale locale,
    RendererContext context) throws DataAccessException, ClientException {
    return constructLocaleSetterPath(locale.toString(), context);
  }

  /**
   * Returns the redirect url.
   *
   * @param resource A string representing a JSP (name) or an html page (name).
   * A resource starting with "/" is used as an absolute path; any other
   * resource is resolved against the application context root of the
   * current URL. An empty resource gives the current URL.
   * @param context The Renderer Context.
   * @return The redirect URL.
   * @throws ClientException If redirect URL cannot be contructed.
   * @throws DataAccessException If there is an error accessing data associated
   * with that path.
   */

  private static URL getRedirectURL(String resource, RendererContext context)
    throws ClientException, DataAccessException {

    /* Retrieve the application context root specified by user */
    URL currentURL = getCurrentURL(context);
    // Computed the same way as in constructLocaleSetterPath. A relative resource is placed under
    // this root, so "a.jsp" becomes "/norvora/a.jsp".
    String contextRoot = currentURL.getPath().substring(0,
      currentURL.getPath().indexOf("/", 1));

    // The resource here has already been trimmed, and a null resource has become "", so an empty
    // string means redirect to the current page.
    if (resource.equals("")) {
      return currentURL;
    }

    String spec = "";
    if (resource.startsWith("/")) {
      spec = resource;
    } else {
      spec = contextRoot + "/" + resource;
    }

    try {
       
      return new URL(currentURL, spec);
    } catch (MalformedURLException e) {
      throw new ClientException(-132000,
        RendererLocaleUtils.class.getName());
    }
  }

  /**
   * Returns the current URL based on the client-url value returned from
   * ClientPaths.
   *
   * @param context The renderer context to be used to retrieve the current url.
   * @return The current URL.
   * @throws ClientException If the client-url is missing or malformed.
   * @throws DataAccessException If there is an error accessing data associated
   * with that path.
   */

  private static URL getCurrentURL(RendererContext context)
    throws ClientException, DataAccessException {

    // A missing or malformed client-url fails as a malformed redirect URL does.
    String currentPageURL = context.getDataAccessor().get(
        ClientPaths.REQUEST_PATH_INFO_PATH.extendPath(new String[] {"client-url"}));
    URL url = null;
    try {
      url = new URL(currentPageURL);
    } catch (MalformedURLException e) {
      throw new ClientException(-132000,
        RendererLocaleUtils.class.getName());
    }
    return url;
  }

}
