package norvora.util.client.path.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;
import norvora.util.common.path.Step;
import norvora.util.configuration.NorvoraConfigurationUtil;

/**
 * The data accessor of one request. A path's first step names its data root; each root is a
 * {@link Root} registered under that name. Values a page doesn't have are null.
 */
public class ClientDataAccessor implements DataAccessor {

  /** No root is registered for the path's first step. */
  private static final int NO_ROOT = -110001;

  /** The path cannot be written. */
  private static final int NOT_WRITABLE = -110002;

  /** The path names no operation. */
  private static final int NOT_EXECUTABLE = -110003;

  /**
   * Shared by every accessor and thread. ConcurrentHashMap also rejects a null name or root.
   */
  private static final Map<String, Root> ROOTS = new ConcurrentHashMap<>();

  /**
   * Set for each request thread. Clear it at the end, or a reused thread keeps the last request's
   * accessor.
   */
  private static final ThreadLocal<ClientDataAccessor> CURRENT = new ThreadLocal<>();

  static {
    // Registered when the class loads, before any accessor is used; register under the same name
    // replaces them.
    register("param", ClientDataAccessor::getParam);
    register("path-info", ClientDataAccessor::getPathInfo);
    register("scope", new ScopeRoot());
    // Example: /literal/abc/def reads "abc/def"; /literal alone reads "".
    register("literal", (accessor, path) -> rest(path, 1));
    register("text", ClientDataAccessor::getText);
    // Only /address-format/<property> with exactly two steps. /address-format/street reads the
    // setting address.format.street, with null as the default.
    register("address-format", (accessor, path) -> path.size() != 2 ? null
      : NorvoraConfigurationUtil.getSetting("address.format." + rest(path, 1), null));
  }

  private final HttpServletRequest request;

  private final Map<String, Object> pageScope;

  private final Locale locale;

  /**
   * A data root: serves the paths whose first step is the name it is registered under.
   */
  public interface Root {

    /**
     * @param accessor the accessor of the request.
     * @param path the whole path, root step included.
     * @return the value, or null when there is none.
     * @throws DataAccessException when the path cannot be read.
     */
    Object get(ClientDataAccessor accessor, Path path) throws DataAccessException;

    /**
     * @param accessor the accessor of the request.
     * @param path the whole path, root step included.
     * @return the value as text is read from it (a list of texts for a list), or null.
     * @throws DataAccessException when the path cannot be read.
     */
    default Object getText(ClientDataAccessor accessor, Path path) throws DataAccessException {
      return get(accessor, path);
    }

    /**
     * @param accessor the accessor of the request.
     * @param path the whole path, root step included.
     * @param value the value to store.
     * @throws DataAccessException when the path cannot be written (the default).
     */
    default void set(ClientDataAccessor accessor, Path path, Object value)
        throws DataAccessException {
      throw new DataAccessException(NOT_WRITABLE, path.toString());
    }

    /**
     * @param accessor the accessor of the request.
     * @param path the whole path, root step included.
     * @throws DataAccessException when the operation fails or there is none (the default).
     */
    default void execute(ClientDataAccessor accessor, Path path) throws DataAccessException {
      throw new DataAccessException(NOT_EXECUTABLE, path.toString());
    }
  }

  /**
   * @param request the request, may be null outside a servlet.
   * @param pageScope the page's attributes; null is an empty scope.
   * @param locale the locale texts are read in.
   */
  public ClientDataAccessor(HttpServletRequest request, Map<String, Object> pageScope,
      Locale locale) {
    this.request = request;
    // A given map is used as is, not copied, so page-scope writes show in the caller's map. For
    // null, a fresh map keeps writes working.
    this.pageScope = pageScope == null ? new HashMap<String, Object>() : pageScope;
    this.locale = locale;
  }

  /**
   * @return the accessor of the current thread, or null.
   */
  public static ClientDataAccessor getInstance() {
    return CURRENT.get();
  }

  /**
   * @param accessor the accessor of the current thread; null clears it.
   */
  public static void setInstance(ClientDataAccessor accessor) {
    if (accessor == null) {
      CURRENT.remove();
    } else {
      CURRENT.set(accessor);
    }
  }

  /**
   * Registers (or replaces) the root for a first step.
   *
   * @param rootName the first step's selector.
   * @param root the root.
   */
  public static void register(String rootName, Root root) {
    ROOTS.put(rootName, root);
  }

  /**
   * @return the request, may be null.
   */
  public HttpServletRequest getRequest() {
    return request;
  }

  /**
   * @return the page's attributes.
   */
  public Map<String, Object> getPageScope() {
    return pageScope;
  }

  /**
   * @return the locale texts are read in.
   */
  public Locale getLocale() {
    return locale;
  }

  @Override
  public String get(Path path) throws DataAccessException {
    // Goes through getText, so a root's text form is returned; for example, a coded field gives
    // its code.
    final Object value = root(path).getText(this, path);
    return value == null ? null : value.toString();
  }

  @Override
  public String get(Object... parts) throws DataAccessException {
    return get(toPath(parts));
  }

  @Override
  public String getGeneric(Path path) throws DataAccessException {
    return get(path);
  }

  @Override
  public Object getRaw(Path path) throws DataAccessException {
    // Uses get, not getText, so values keep their own type, such as a CodeItem rather than its
    // code.
    return root(path).get(this, path);
  }

  @Override
  public Object getRaw(Object... parts) throws DataAccessException {
    return getRaw(toPath(parts));
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<String> getList(Path path) throws DataAccessException {
    final Object text = root(path).getText(this, path);
    // Null stays null and a List is taken element by element. Anything else becomes a one-element
    // list: "x" reads ["x"].
    final List<Object> raw = text == null || text instanceof List ? (List<Object>) text
      : Collections.singletonList(text);
    if (raw == null) {
      return null;
    }
    final List<String> list = new ArrayList<>(raw.size());
    for (final Object value : raw) {
      // Null elements stay null instead of becoming "null".
      list.add(value == null ? null : value.toString());
    }
    return list;
  }

  @Override
  public List<String> getList(Object... parts) throws DataAccessException {
    return getList(toPath(parts));
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<Object> getRawList(Path path) throws DataAccessException {
    final Object value = getRaw(path);
    if (value == null || value instanceof List) {
      return (List<Object>) value;
    }
    return Collections.singletonList(value);
  }

  @Override
  public int count(Object... parts) throws DataAccessException {
    final List<Object> list = getRawList(toPath(parts));
    // 0 for no value, 1 for a single value, otherwise the list's size.
    return list == null ? 0 : list.size();
  }

  @Override
  public void set(Path path, String value) throws DataAccessException {
    setRaw(path, value);
  }

  @Override
  public void setRaw(Path path, Object value) throws DataAccessException {
    root(path).set(this, path, value);
  }

  @Override
  public void execute(Path path) throws DataAccessException {
    root(path).execute(this, path);
  }

  private static Path toPath(Object... parts) {
    // A null parts array gives an empty path, which root() rejects with NO_ROOT. Null parts stay
    // null fragments.
    final String[] fragments = new String[parts == null ? 0 : parts.length];
    for (int i = 0; i < fragments.length; i++) {
      fragments[i] = parts[i] == null ? null : parts[i].toString();
    }
    return new DefaultPath(fragments);
  }

  private static Root root(Path path) throws DataAccessException {
    // An empty path, or an unregistered first step, fails with NO_ROOT and the path's text.
    final Root root = path.size() == 0 ? null : ROOTS.get(path.getStep(0).getSelector());
    if (root == null) {
      throw new DataAccessException(NO_ROOT, path.toString());
    }
    return root;
  }

  /**
   * @param path a path.
   * @param from the index of the first step to keep.
   * @return the steps from <code>from</code> on, as written, joined with "/" ("" when none).
   */
  private static String rest(Path path, int from) {
    // Example: for /text/general/b/k, rest(path, 3) is "k" and rest(path, 1) is "general/b/k".
    final StringBuilder sb = new StringBuilder();
    for (int i = from; i < path.size(); i++) {
      if (i > from) {
        sb.append('/');
      }
      sb.append(stepText(path.getStep(i)));
    }
    return sb.toString();
  }

  private static String stepText(Step step) {
    final StringBuilder sb = new StringBuilder(step.getSelector());
    for (int i = 0; i < step.size(); i++) {
      // Predicates follow the selector in order: selector a with predicate 2 gives "a[2]". A null
      // predicate prints as "null".
      sb.append('[').append(step.getPredicate(i)).append(']');
    }
    return sb.toString();
  }

  /** /param/&lt;name&gt;: the first value of a request parameter; /param/[]: the names. */
  private static Object getParam(ClientDataAccessor accessor, Path path) {
    final HttpServletRequest request = accessor.request;
    // Names from more than one step are joined with "/", so /param/a/b reads the parameter "a/b".
    final String name = rest(path, 1);
    // Without a request, or with no name after /param, there is nothing to read.
    if (request == null || name.isEmpty()) {
      return null;
    }
    if ("[]".equals(name)) {
      // A new list of the names; getParameter below returns only a name's first value.
      return new ArrayList<String>(Collections.list(request.getParameterNames()));
    }
    return request.getParameter(name);
  }

  /** /path-info/client-url|current-page-uri. */
  private static Object getPathInfo(ClientDataAccessor accessor, Path path) {
    final HttpServletRequest request = accessor.request;
    if (request == null || path.size() != 2) {
      return null;
    }
    final String query = request.getQueryString() == null ? "" : "?" + request.getQueryString();
    switch (path.getStep(1).getSelector()) {
      case "client-url":
        return request.getRequestURL() + query;
      case "current-page-uri":
        final String uri = request.getRequestURI();
        // Keeps only the part after the last "/": for /ctx/pages/home.do?x=1 this gives
        // "home.do?x=1".
        return uri.substring(uri.lastIndexOf('/') + 1) + query;
      default:
        return null;
    }
  }

  /** /scope/page|request|session/&lt;name&gt;; a null value removes. */
  private static final class ScopeRoot implements Root {

    @Override
    public Object get(ClientDataAccessor accessor, Path path) {
      // The name is everything after the scope step, so it may contain "/".
      final String name = rest(path, 2);
      final HttpServletRequest request = accessor.request;
      switch (path.size() < 2 ? "" : path.getStep(1).getSelector()) {
        case "page":
          return accessor.pageScope.get(name);
        case "request":
          return request == null ? null : request.getAttribute(name);
        case "session":
          // getSession(false), so reading never creates a session.
          final HttpSession session = request == null ? null : request.getSession(false);
          return session == null ? null : session.getAttribute(name);
        default:
          return null;
      }
    }

    @Override
    public void set(ClientDataAccessor accessor, Path path, Object value)
        throws DataAccessException {
      final String name = rest(path, 2);
      final HttpServletRequest request = accessor.request;
      // Fewer than three steps leave no name, so the path is not writable.
      final String scope = path.size() < 3 ? "" : path.getStep(1).getSelector();
      // The page scope works without a request; the other scopes need one.
      if ("page".equals(scope)) {
        if (value == null) {
          accessor.pageScope.remove(name);
        } else {
          accessor.pageScope.put(name, value);
        }
      } else if (request == null) {
        throw new DataAccessException(NOT_WRITABLE, path.toString());
      } else if ("request".equals(scope)) {
        request.setAttribute(name, value);
      } else if ("session".equals(scope)) {
        // A session is created only to store a value. Removing from a missing session does
        // nothing.
        final HttpSession session = request.getSession(value != null);
        if (session != null) {
          session.setAttribute(name, value);
        }
      } else {
        throw new DataAccessException(NOT_WRITABLE, path.toString());
      }
    }
  }

  /**
   * /text/multi-locale/userType (the signed-in user's type, the session attribute
   * <code>__o3utype</code>), /text/cdej/&lt;key&gt;, /text/general/&lt;bundle&gt;/&lt;key&gt;,
   * /text/config/&lt;bundle&gt;/&lt;key&gt;, /text/app-prop/&lt;file&gt;[&lt;key&gt;] (no
   * predicate: the whole file as a Map) and /text/app/&lt;resource&gt;/binary (an InputStream).
   */
  private static Object getText(ClientDataAccessor accessor, Path path) {
    final Locale locale = accessor.locale == null ? Locale.getDefault() : accessor.locale;
    final String kind = path.size() < 2 ? "" : path.getStep(1).getSelector();
    switch (kind) {
      case "multi-locale":
        // Read through ScopeRoot, so it never creates a session.
        return "userType".equals(rest(path, 2))
          ? new ScopeRoot().get(accessor, new DefaultPath("/scope/session/__o3utype")) : null;
      case "cdej":
        return text("CDEJResources", rest(path, 2), locale);
      case "general":
      case "config":
        // Needs a bundle and a key: step 2 as written is the bundle name, and the steps after it
        // form the key.
        return path.size() < 4 ? null
          : text(stepText(path.getStep(2)), rest(path, 3), locale);
      case "app-prop":
        if (path.size() < 3) {
          return null;
        }
        final Step file = path.getStep(2);
        // 11 is the length of ".properties", so "app.properties" and "app" name the same bundle.
        final String name = file.getSelector().endsWith(".properties")
          ? file.getSelector().substring(0, file.getSelector().length() - 11)
          : file.getSelector();
        // Only the first predicate is used. Without one, the whole file is read with its keys
        // sorted.
        return file.size() == 0 ? textMap(name, locale)
          : text(name, String.valueOf(file.getPredicate(0)), locale);
      case "app":
        if (path.size() < 4 || !"binary".equals(path.getStep(path.size() - 1).getSelector())) {
          return null;
        }
        // The resource name runs from step 2 to the step before "binary":
        // /text/app/img/logo.png/binary loads "img/logo.png". It is null when absent, and the
        // caller closes the stream.
        return ClientDataAccessor.class.getClassLoader()
          .getResourceAsStream(rest(path.pathTo(path.size() - 1), 2));
      default:
        return null;
    }
  }

  private static ResourceBundle bundle(String name, Locale locale) {
    try {
      // No fallback to the default locale, and only .properties files are looked up.
      return ResourceBundle.getBundle(name, locale, ResourceBundle.Control.getNoFallbackControl(
        ResourceBundle.Control.FORMAT_PROPERTIES));
    } catch (MissingResourceException | IllegalArgumentException e) {
      // Either failure reads as null rather than an exception.
      return null;
    }
  }

  private static String text(String bundleName, String key, Locale locale) {
    // An empty key gives null without loading the bundle; a missing key gives null too.
    final ResourceBundle bundle = key.isEmpty() ? null : bundle(bundleName, locale);
    return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : null;
  }

  private static Map<String, String> textMap(String bundleName, Locale locale) {
    final ResourceBundle bundle = bundle(bundleName, locale);
    if (bundle == null) {
      return null;
    }
    // Keys are sorted; keySet includes keys the bundle inherits from its parents.
    final Map<String, String> map = new TreeMap<>();
    for (final String key : bundle.keySet()) {
      map.put(key, bundle.getString(key));
    }
    return map;
  }
}
