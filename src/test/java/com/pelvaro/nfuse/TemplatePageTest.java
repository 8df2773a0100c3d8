package com.pelvaro.nfuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;

public class TemplatePageTest
{
    private static final String TEMPLATES = "NFuse_TemplatesDir=src/test/templates";

    @BeforeClass
    public static void start() throws Exception
    {
        PortalServer.start();
    }

    @Test
    public void fillsFieldsFromSettingsUrlAndTemplate() throws Exception
    {
        HttpURLConnection conn = PortalServer.request(TEMPLATES
                + "&NFuse_Template=fields.txt&NFuse_User=alice&NFuse_Domain=a%20b%26c");
        String page = PortalServer.body(conn);
        assertEquals("text/plain", conn.getContentType());
        assertTrue(page, page.contains("server=localhost\n"));
        assertTrue(page, page.contains("user=alice\n"));
        assertTrue(page, page.contains("domain=" + Utilities.urlEncode("a b&c") + "\n"));
        assertTrue(page, page.contains("is-alice"));
        assertTrue(page, !page.contains("is-bob"));
        assertTrue(page, page.contains("<!-- [NFuse_User] -->"));
        assertTrue(page, page.endsWith("\nalice\n"));
    }

    @Test
    public void errorPages() throws Exception
    {
        String page = PortalServer.page(TEMPLATES);
        assertTrue(page, page.contains(PNException.getLocalizedString("NoTemplateSpecified")));
        page = PortalServer.page(TEMPLATES + "&NFuse_Template=unclosed.txt&NFuse_User=alice");
        assertTrue(page, page.contains("A conditional tag is not closed in template"));
    }
}
