package norvora.util.client.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application in Jetty on 127.0.0.1: its servlet serves the example's pages.
 */
public class PageServletTest {

  private static Server server;

  private static int port;

  @BeforeClass
  public static void start() throws Exception {
    server = new Server();
    final ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    server.addConnector(connector);
    server.setHandler(new WebAppContext("src/main/webapp", "/"));
    server.start();
    // The connector has no port set, so Jetty binds a free one when it starts, and the port can
    // only be read afterwards.
    port = connector.getLocalPort();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  private static HttpURLConnection connect(String page, String cookie) throws Exception {
    final HttpURLConnection connection =
      (HttpURLConnection) new URL("http://127.0.0.1:" + port + page).openConnection();
    if (cookie != null) {
      connection.setRequestProperty("Cookie", cookie);
    }
    return connection;
  }

  private static String read(HttpURLConnection connection, int status) throws Exception {
    assertEquals(status, connection.getResponseCode());
    // HttpURLConnection throws from getInputStream on error statuses, so for those the body is
    // read from the error stream.
    try (InputStream in = status == 200 ? connection.getInputStream()
      : connection.getErrorStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private static String fetch(String page, int status) throws Exception {
    return read(connect(page, null), status);
  }

  @Test
  public void servesPagesByLocaleAndPageID() throws Exception {
    final String html = fetch("/en_US/HomePage.do?__o3dpid=Dynamic_first", 200);
    assertTrue(html, html.startsWith("<!DOCTYPE html>"));
    assertTrue(html, html.contains("The first dynamic model."));
    assertTrue(fetch("/HomePage.do?__o3dpid=Dynamic_second", 200)
      .contains("The second dynamic model."));
    fetch("/en_US/NoSuchPage.do", 404);
    // Without __o3dpid the home page fails with 500, and the body carries the error code the test
    // looks for.
    assertTrue(fetch("/HomePage.do", 500).contains("-132000"));
  }

  @Test
  public void refusesUnknownUsersPathsWithoutAPageAndListFiltersWithoutAValue() throws Exception {
    assertTrue(fetch("/en_US/ApplicationPage.do?__o3user=nobody", 403)
      .contains("Unknown user nobody"));
    // A user id of a single blank is not refused as unknown, and the page still renders with
    // status 200.
    assertTrue(fetch("/en_US/ApplicationPage.do?__o3user=%20", 200).contains("Jane Doe"));
    fetch("/x.do", 404);
    fetch("/en_US/x.do", 404);
    final String contacts = fetch("/en_US/Person_contactsPage.do", 200);
    assertTrue(contacts, contacts.contains("This person has no contacts."));
    assertFalse(contacts, contacts.contains("Byrne"));
  }

  @Test
  public void showsTheSessionsMessagesOnceAtTheTopOfThePage() throws Exception {
    final String home = "/en_US/HomePage.do?__o3dpid=Dynamic_first";
    final String message =
      "<form method=\"post\" action=\"\">\n<ul class=\"messages\"><li>Welcome to the example "
        + "application.</li></ul>\n";
    final HttpURLConnection first = connect(home, null);
    assertTrue(read(first, 200).contains(message));
    // Keeps only the cookie's name=value pair and drops attributes such as the path, so it can be
    // sent back to reuse the same session.
    final String cookie = first.getHeaderField("Set-Cookie").split(";")[0];
    final String again = read(connect(home, cookie), 200);
    assertTrue(again, again.contains(message));
    // Equal first and last positions mean the message appears exactly once on the repeated page.
    assertEquals(again.indexOf("Welcome to the"), again.lastIndexOf("Welcome to the"));
    assertFalse(read(connect("/en_US/ActionsPage.do", cookie), 200).contains("messages"));
  }
}
