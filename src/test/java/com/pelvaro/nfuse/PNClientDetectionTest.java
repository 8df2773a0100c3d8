/*
 * Runs PNClientDetection on its own in an embedded Jetty on a free port and checks its install
 * page and the noClientDetect cookie. Each request sets the detection cookies by hand, so every
 * test fixes the browser state it starts from. Unlike the other classes it does not use
 * PortalServer's server, only its body helper, and it stops its own server after the class.
 */
package com.pelvaro.nfuse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PNClientDetectionTest {
   private static Server server;
   private static String base;

   @BeforeClass
   public static void start() throws Exception
   {
      // Port 0 lets Jetty pick a free port, read back from the first connector once the server has
      // started.
      server = new Server(0);
      ServletContextHandler context = new ServletContextHandler();
      context.setContextPath("/");
      context.addServlet(new ServletHolder(PNClientDetection.class),
         "/servlet/com.pelvaro.nfuse.PNClientDetection");
      server.setHandler(context);
      server.start();
      base = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort()
         + "/servlet/com.pelvaro.nfuse.PNClientDetection";
   }

   @AfterClass
   public static void stop() throws Exception
   {
      server.stop();
   }

   private static HttpURLConnection get(String query, String cookies) throws Exception
   {
      // openConnection sends nothing; the request goes out when the body or a header is first
      // read, so the cookie set below is included.
      HttpURLConnection conn = (HttpURLConnection)new URL(base + "?" + query).openConnection();
      // The whole cookie string becomes the Cookie header verbatim, with pairs separated by "; ".
      conn.setRequestProperty("Cookie", cookies);
      return conn;
   }

   @Test
   public void linuxClientCodeGivesGenericInstallPage() throws Exception
   {
      // Code 13 (Linux) takes the generic page; initCheck leaves the noClientDetect cookie alone.
      HttpURLConnection conn = get("initCheck=1", "icaClientCode=13; icaObjectCode=0");
      String page = PortalServer.body(conn);
      assertTrue(page, page.contains("The recommended client for your system is Linux."));
      assertTrue(page, page.contains("<a href='/NFuseClients/en/icaunix/linuxx86.tar.gz'>Download the Linux client</a>"));
      // No Set-Cookie header may appear at all, not even a deleting one.
      assertNull(conn.getHeaderField("Set-Cookie"));
   }

   @Test
   public void noDetectAtLoginSetsNoClientDetectCookie() throws Exception
   {
      // The checkbox form posts back without initCheck.
      HttpURLConnection conn = get("fromForm=on&noDetectAtLogin=on", "icaClientCode=13; icaObjectCode=0");
      String page = PortalServer.body(conn);
      String cookie = conn.getHeaderField("Set-Cookie");
      assertNotNull(cookie);
      // The cookie is stored with an expiry and path /, so it outlives the browser session and
      // covers the whole site.
      assertTrue(cookie, cookie.startsWith("noClientDetect=true; expires="));
      assertTrue(cookie, cookie.endsWith("; path=/"));
      // The checkbox is rendered ticked to match the posted value.
      assertTrue(page, page.contains("value='on' CHECKED "));
      // unticked, the cookie is deleted on the path it was set with
      conn = get("fromForm=on", "icaClientCode=13; icaObjectCode=0; noClientDetect=true");
      // Only the headers matter here; the body is read so the request completes and is then
      // dropped.
      PortalServer.body(conn);
      cookie = conn.getHeaderField("Set-Cookie");
      // Deletion is done by an empty value with an expiry in 1970 on path /, since a cookie is
      // only replaced on the path it was set with.
      assertTrue(cookie, cookie.startsWith("noClientDetect=; expires=Thu, 01-Jan-1970 00:00:00 GMT"));
      assertTrue(cookie, cookie.endsWith("; path=/"));
   }
}
