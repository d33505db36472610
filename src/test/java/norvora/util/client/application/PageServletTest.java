package norvora.util.client.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/**
 * The web application in Jetty on 127.0.0.1: its servlet serves the example's pages.
 */
public class PageServletTest {

  private static String fetch(int port, String page, int status) throws Exception {
    final HttpURLConnection connection =
      (HttpURLConnection) new URL("http://127.0.0.1:" + port + page).openConnection();
    assertEquals(status, connection.getResponseCode());
    try (InputStream in = status == 200 ? connection.getInputStream()
      : connection.getErrorStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  public void servesPagesByLocaleAndPageID() throws Exception {
    final Server server = new Server();
    final ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    server.addConnector(connector);
    server.setHandler(new WebAppContext("src/main/webapp", "/"));
    server.start();
    try {
      final int port = connector.getLocalPort();
      final String html = fetch(port, "/en_US/HomePage.do?__o3dpid=Dynamic_first", 200);
      assertTrue(html, html.startsWith("<!DOCTYPE html>"));
      assertTrue(html, html.contains("The first dynamic model."));
      assertTrue(fetch(port, "/HomePage.do?__o3dpid=Dynamic_second", 200)
        .contains("The second dynamic model."));
      fetch(port, "/en_US/NoSuchPage.do", 404);
      assertTrue(fetch(port, "/HomePage.do", 500).contains("-132000"));
    } finally {
      server.stop();
    }
  }
}
