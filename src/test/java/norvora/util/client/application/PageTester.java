package norvora.util.client.application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import norvora.util.client.model.Component;
import norvora.util.client.model.ComponentBuilder;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.view.internal.PlugInConfiguration;
import norvora.util.common.JDEException;
import norvora.util.common.pim.parser.CMID;
import norvora.util.common.pim.parser.PIM;
import org.junit.Assert;

/**
 * Renders the example application's pages through the servlet's own rendering path, over a
 * request made of a page URL, its parameters and a session that lasts as long as the tester.
 */
public class PageTester {

  static {
    // Configures the servlet once per class load, before any page is rendered.
    PageServlet.configure(new File("src/main/webapp/WEB-INF"));
  }

  /**
   * Shared by every request of this tester, so session state carries from one render to the next.
   */
  private final Map<String, Object> sessionAttributes = new HashMap<String, Object>();

  private final Map<String, Object> requestAttributes = new HashMap<String, Object>();

  private String page;

  /**
   * @return the attributes of the tester's session.
   */
  public Map<String, Object> session() {
    return sessionAttributes;
  }

  /**
   * @return the attributes of the last request.
   */
  public Map<String, Object> requestAttributes() {
    return requestAttributes;
  }

  /**
   * @return the whole page, head and scripts included, of the last component rendered.
   */
  public String page() {
    return page;
  }

  /**
   * Renders a page.
   *
   * @param pageID the page id.
   * @param parameters the request parameters as name, value pairs.
   * @return the page's HTML.
   * @throws Exception when rendering fails.
   */
  public String render(String pageID, String... parameters) throws Exception {
    final Map<String, String[]> params = new LinkedHashMap<String, String[]>();
    // Parameters come in pairs; an odd count throws at i + 1. A repeated name collects its values
    // in order: "a","1","a","2" gives a = [1, 2].
    for (int i = 0; i < parameters.length; i += 2) {
      final String[] old = params.get(parameters[i]);
      final String[] values = old == null ? new String[1]
        : java.util.Arrays.copyOf(old, old.length + 1);
      values[values.length - 1] = parameters[i + 1];
      params.put(parameters[i], values);
    }
    // Request attributes start empty on each render; the session stays.
    requestAttributes.clear();
    // The path and the locale are always en_US, whatever the page.
    final String html = PageServlet.renderPage(request("/en_US/" + pageID + "Page.do", params),
      pageID, new Locale("en", "US"));
    // Null means the page id is unknown.
    if (html == null) {
      throw new IllegalArgumentException("No page " + pageID);
    }
    return html;
  }

  /**
   * Renders a component as the root of a page of its own through the servlet's rendering path.
   *
   * @param locale the page's locale.
   * @param root the component.
   * @return the component's HTML, without the page around it.
   * @throws Exception when rendering fails.
   */
  public String render(Locale locale, Component root) throws Exception {
    // Must match what renderPage writes, newline included; otherwise indexOf gives -1 and the cut
    // is wrong or throws.
    final String form = "<form method=\"post\" action=\"\">\n";
    final String html = PageServlet.renderPage(request("/en_US/TestPage.do",
      new LinkedHashMap<String, String[]>()), root, "Test", locale);
    // Only this overload sets page.
    page = html;
    return html.substring(html.indexOf(form) + form.length(), html.lastIndexOf("\n</form>"));
  }

  /**
   * @param xml the components of a page model's model, such as
   *     <code>&lt;container style="list"/&gt;</code>.
   * @return the model's root component.
   * @throws Exception when the XML is not a page model.
   */
  public static Component model(String xml) throws Exception {
    // The given XML becomes the content of a model with id "page" inside a pim root.
    return PIM.parse(new ByteArrayInputStream(("<pim><model id=\"page\">" + xml
      + "</model></pim>").getBytes(StandardCharsets.UTF_8)))
      .getComponentModel(CMID.valueOf(PageServlet.PAGE_MODEL_ID));
  }

  /**
   * @param style the component's style.
   * @param parameters the component's parameters as name, value pairs.
   * @return a plain component.
   */
  public static Component component(String style, String... parameters) {
    final ComponentBuilder<Component> builder = ComponentBuilderFactory.createComponentBuilder();
    builder.setStyle(PlugInConfiguration.getInstance().getStyle(style));
    for (int i = 0; i < parameters.length; i += 2) {
      builder.setParameter(parameters[i], parameters[i + 1]);
    }
    return builder.getComponent();
  }

  /**
   * @return the parameters as the query of a URL, or null when there are none.
   */
  private static String query(Map<String, String[]> params) throws Exception {
    final StringBuilder query = new StringBuilder();
    for (final Map.Entry<String, String[]> param : params.entrySet()) {
      for (final String value : param.getValue()) {
        // URLEncoder writes a space as '+', unlike RequestUtils.escapeURL.
        query.append(query.length() == 0 ? "" : "&")
          .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
          .append(URLEncoder.encode(value, "UTF-8"));
      }
    }
    // Null for no parameters, as getQueryString gives for a request without a query.
    return query.length() == 0 ? null : query.toString();
  }

  private HttpServletRequest request(final String servletPath,
    final Map<String, String[]> params) {
    // Other session methods return null; one with a primitive return type then fails with a
    // NullPointerException.
    final HttpSession session = (HttpSession) Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class<?>[] {HttpSession.class}, (p, m, a) -> {
        switch (m.getName()) {
          case "getAttribute": return sessionAttributes.get(a[0]);
          case "setAttribute": sessionAttributes.put((String) a[0], a[1]); return null;
          case "removeAttribute": sessionAttributes.remove(a[0]); return null;
          case "getAttributeNames": return Collections.enumeration(sessionAttributes.keySet());
          default: return null;
        }
      });
    return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
        switch (m.getName()) {
          // Gives the first value of a repeated parameter.
          case "getParameter": return params.containsKey(a[0]) ? params.get(a[0])[0] : null;
          case "getParameterValues": return params.get(a[0]);
          case "getParameterMap": return params;
          case "getParameterNames": return Collections.enumeration(params.keySet());
          case "getAttribute": return requestAttributes.get(a[0]);
          case "setAttribute": requestAttributes.put((String) a[0], a[1]); return null;
          case "removeAttribute": requestAttributes.remove(a[0]); return null;
          case "getSession": return session;
          case "getServletPath": return servletPath;
          case "getContextPath": return "";
          case "getRequestURI": return servletPath;
          // The host and port are fixed; nothing listens there.
          case "getRequestURL": return new StringBuffer("http://localhost:8080" + servletPath);
          case "getQueryString": return query(params);
          case "getLocale": return Locale.US;
          // Identity hashCode and equals let the proxy serve as a map key; the default null would
          // fail to unbox.
          case "hashCode": return System.identityHashCode(p);
          case "equals": return p == a[0];
          default: return null;
        }
      });
  }

  /**
   * Asserts that a call is refused with an exception of the given code.
   *
   * @param code the expected code.
   * @param call the call.
   * @throws Exception when the call fails otherwise.
   */
  public static void assertRefused(int code, Callable<?> call) throws Exception {
    try {
      call.call();
      Assert.fail("accepted");
    } catch (JDEException e) {
      // Only JDEException counts as refused; any other exception propagates. The message shows the
      // actual one.
      Assert.assertEquals(e.getMessage(), code, e.getCode());
    }
  }

  /**
   * Asserts that parts stand in a page in the given order.
   *
   * @param page the page.
   * @param parts the parts.
   */
  public static void assertInOrder(String page, String... parts) {
    // Starting at -1 lets the first part sit at index 0. Each later part must start after the
    // previous start, so parts may overlap.
    int at = -1;
    for (final String part : parts) {
      final int next = page.indexOf(part, at + 1);
      Assert.assertTrue(part + " after " + at + " in " + page, next > at);
      at = next;
    }
  }
}
