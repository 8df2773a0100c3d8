package com.pelvaro.nfuse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;

import farm.FarmXmlService;

/**
 * Test support: PNServletTemplate in an embedded Jetty that also serves the icon
 * folder of NFuse.properties, and the farm's XML service stand-in, both on free ports.
 * They run until the test JVM ends.
 */
class PortalServer
{
    static FarmXmlService farm;
    static String base;

    static synchronized void start() throws Exception
    {
        if (base != null)
            return;
        farm = FarmXmlService.start(0, "stubs/farm/farm.txt");
        new File("target/portal/icons").mkdirs();
        Server server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        context.setResourceBase("target/portal");
        context.addServlet(PNServletTemplate.class, "/servlet/com.pelvaro.nfuse.PNServletTemplate");
        context.addServlet(DefaultServlet.class, "/");
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** the template servlet's connection for a query, pointed at the farm stand-in */
    static HttpURLConnection request(String query) throws Exception
    {
        return open("/servlet/com.pelvaro.nfuse.PNServletTemplate?" + query
                + "&NFuse_CitrixServerPort=" + farm.getPort());
    }

    static HttpURLConnection open(String path) throws Exception
    {
        return (HttpURLConnection) new URL(base + path).openConnection();
    }

    /** the page a query gives */
    static String page(String query) throws Exception
    {
        return body(request(query));
    }

    static String body(HttpURLConnection conn) throws Exception
    {
        return new String(bytes(conn), "UTF-8");
    }

    static byte[] bytes(HttpURLConnection conn) throws Exception
    {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
