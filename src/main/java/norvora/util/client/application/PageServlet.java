package norvora.util.client.application;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import norvora.omega3.codetable.CodeTableDataRoot;
import norvora.omega3.codetable.CodeTableRepository;
import norvora.omega3.taglib.message.Omega3Messages;
import norvora.omega3.util.CDEJResources;
import norvora.util.client.model.Component;
import norvora.util.client.path.util.ClientDataAccessor;
import norvora.util.client.path.util.ServerInterfaceDataRoot;
import norvora.util.client.tab.ApplicationDataRoot;
import norvora.util.client.tab.TabDataRoot;
import norvora.util.client.view.internal.DefaultRendererContext;
import norvora.util.client.view.internal.DefaultRendererContract;
import norvora.util.common.JDEException;
import norvora.util.common.pim.parser.CMID;
import norvora.util.common.pim.parser.PIM;
import norvora.util.common.util.LocaleUtils;
import norvora.util.common.util.xml.HTMLSerializer;
import norvora.util.common.util.xml.XMLEscaper;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

/**
 * Serves the pages of the application: <code>[&lt;locale&gt;/]&lt;PageID&gt;Page.do</code>.
 * Each request renders the root of the page's model through the renderer context into one HTML
 * page, with the scripts that the renderers asked for in its head and the messages of the session
 * (<code>__o3fail</code>) at the top of its body, which are shown once.
 */
public class PageServlet extends HttpServlet {

  private static final long serialVersionUID = 1L;

  /**
   * The id of the model in a page-model file that is the page's root.
   */
  public static final String PAGE_MODEL_ID = "page";

  private static final String PAGE_SUFFIX = "Page.do";

  /**
   * The session attribute of the messages for the next page (an {@link Omega3Messages}).
   */
  private static final String MESSAGES = "__o3fail";

  /**
   * The browser-side script library the pages load; it is not part of this project.
   */
  private static final String DOJO = "/dojo/dojo.js";

  /**
   * Points the framework at the files of the application.
   *
   * @param webInf the WEB-INF folder of the application.
   */
  public static void configure(File webInf) {
    // Everything here is resolved against WEB-INF. The page models sit in "pages", and the
    // application and tab definitions both come from "config".
    ComponentModelCache.getInstance().setModelFolder(new File(webInf, "pages"));
    CodeTableRepository.setFolder(new File(webInf, "codetables"));
    CodeTableDataRoot.register();
    ApplicationDataRoot.register(new File(webInf, "config"));
    TabDataRoot.register(new File(webInf, "config"));
    ServerInterfaceDataRoot.register();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void init() throws ServletException {
    configure(new File(getServletContext().getRealPath("/WEB-INF")));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws IOException {
    final String path = request.getServletPath();
    final String page = path.substring(path.lastIndexOf('/') + 1);
    // "/fr_CA/Person_homePage.do" gives the locale from "fr_CA" and the page id "Person_home".
    // With a single segment, the default locale applies. Only the first segment is read as a
    // locale.
    final String[] segments = path.substring(1).split("/");
    final Locale locale = segments.length > 1 ? LocaleUtils.parseLocale(segments[0])
      : CDEJResources.getDefaultLocale();
    final String pageID = page.endsWith(PAGE_SUFFIX)
      ? page.substring(0, page.length() - PAGE_SUFFIX.length()) : null;
    // This must happen before any request parameter is read, or the container decodes them with
    // its default.
    request.setCharacterEncoding("UTF-8");
    // Set before getWriter, so the writer encodes UTF-8.
    response.setContentType("text/html;charset=UTF-8");
    try {
      final String html = pageID == null ? null : renderPage(request, pageID, locale);
      if (html == null) {
        response.sendError(HttpServletResponse.SC_NOT_FOUND, "No page " + page);
      } else {
        response.getWriter().write(html);
      }
    } catch (SecurityException e) {
      // Raised by the sign-in in renderPage. The client gets a 403 and no page.
      response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
    } catch (JDEException e) {
      // The message is escaped before it goes into the error page.
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      response.getWriter().write("<!DOCTYPE html>\n<html><body><p>"
        + XMLEscaper.escapeXML(e.getMessage()) + "</p></body></html>");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws IOException {
    // The page's form posts back to its own URL, so a post renders the page as a get does.
    doGet(request, response);
  }

  /**
   * Renders a page.
   *
   * @param request the request.
   * @param pageID the page's id.
   * @param locale the page's locale.
   * @return the page's HTML, or null when there is no such page.
   * @throws JDEException when a renderer fails.
   * @throws SecurityException when the session cannot be signed in.
   */
  static String renderPage(HttpServletRequest request, String pageID, Locale locale)
    throws JDEException {
    final PIM pim =
      ComponentModelCache.getInstance().getModel(new ComponentModelCacheKey(pageID, locale));
    return pim == null ? null
      : renderPage(request, pim.getComponentModel(CMID.valueOf(PAGE_MODEL_ID)), pageID, locale);
  }

  /**
   * Renders the root component of a page.
   *
   * @param request the request.
   * @param root the root of the page's model.
   * @param pageID the page's id.
   * @param locale the page's locale.
   * @return the page's HTML.
   * @throws JDEException when a renderer fails.
   * @throws SecurityException when the session cannot be signed in.
   */
  static String renderPage(HttpServletRequest request, Component root, String pageID,
    Locale locale) throws JDEException {
    // Sign-in comes first, so nothing is rendered for a session that cannot be signed in.
    norvora.omega3.user.SignIn.signIn(request);
    final DefaultRendererContext context =
      DefaultRendererContext.create(request, pageID, locale);
    final Document document;
    try {
      document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
    final DocumentFragment fragment = document.createDocumentFragment();
    try {
      context.render(root, fragment, new DefaultRendererContract());
    } finally {
      // The accessor is reset even when a renderer throws.
      ClientDataAccessor.setInstance(null);
    }
    // getSession(false) does not create a session just to look for messages.
    final HttpSession session = request.getSession(false);
    // Messages are read after rendering, so those stored during this render are shown too.
    // Removing them shows each only once.
    final Omega3Messages messages =
      session == null ? null : (Omega3Messages) session.getAttribute(MESSAGES);
    if (messages != null) {
      session.removeAttribute(MESSAGES);
    }
    return writePage(context, request.getContextPath(), pageID, locale, fragment, messages);
  }

  private static String writePage(DefaultRendererContext context, String contextPath,
    String pageID, Locale locale, DocumentFragment body, Omega3Messages messages) {
    // The dojo script is written first, because the dojo.require lines after it call it.
    final StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html lang=\"")
      .append(locale.toLanguageTag()).append("\">\n<head>\n<meta charset=\"UTF-8\">\n<title>")
      .append(XMLEscaper.escapeXML(pageID)).append("</title>\n<script src=\"")
      .append(XMLEscaper.escapeXML(contextPath)).append(DOJO).append("\"></script>\n");
    for (final String module : context.getModules()) {
      html.append("<script type=\"text/javascript\">dojo.require(\"")
        .append(module).append("\");</script>\n");
    }
    // script[0] is the type (null means none) and script[1] the body.
    for (final String[] script : context.getScripts()) {
      html.append(script[0] == null ? "<script>"
        : "<script type=\"" + XMLEscaper.escapeXML(script[0]) + "\">")
        .append(script[1]).append("</script>\n");
    }
    html.append("</head>\n<body>\n<form method=\"post\" action=\"\">\n");
    // An empty message list writes no list at all.
    if (messages != null && !messages.getMessages().isEmpty()) {
      html.append("<ul class=\"messages\">");
      for (final String message : messages.getMessages()) {
        html.append("<li>").append(XMLEscaper.escapeXML(message)).append("</li>");
      }
      html.append("</ul>\n");
    }
    html.append(HTMLSerializer.toString(body, HTMLSerializer.Method.HTML));
    // Hidden inputs go inside the form after the body, so the control variables post back with it.
    for (final Map.Entry<String, String> variable : context.getControlVariables().entrySet()) {
      html.append("<input type=\"hidden\" name=\"")
        .append(XMLEscaper.escapeXML(variable.getKey())).append("\" value=\"")
        .append(XMLEscaper.escapeXML(variable.getValue())).append("\">");
    }
    return html.append("\n</form>\n</body>\n</html>\n").toString();
  }
}
