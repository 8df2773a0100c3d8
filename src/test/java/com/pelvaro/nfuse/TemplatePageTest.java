/*
 * Checks how PNServletTemplate and TemplateParser fill a template. It covers values from the URL
 * and from settings, URL decoding, conditional blocks, a post field winning over a cookie field,
 * row blocks, and the error pages for a missing template and an unclosed conditional. Templates
 * come from src/test/templates, picked by NFuse_TemplatesDir on each query.
 */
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
        // a%20b%26c decodes to "a b&c", which the page must show URL-encoded again.
        HttpURLConnection conn = PortalServer.request(TEMPLATES
                + "&NFuse_Template=fields.txt&NFuse_User=alice&NFuse_Domain=a%20b%26c");
        String page = PortalServer.body(conn);
        // The .txt template is served as text/plain.
        assertEquals("text/plain", conn.getContentType());
        assertTrue(page, page.contains("server=localhost\n"));
        assertTrue(page, page.contains("user=alice\n"));
        assertTrue(page, page.contains("domain=" + Utilities.urlEncode("a b&c") + "\n"));
        // The alice conditional block must be kept and the bob block dropped.
        assertTrue(page, page.contains("is-alice"));
        assertTrue(page, !page.contains("is-bob"));
        // A field written inside an HTML comment is left as written, not filled.
        assertTrue(page, page.contains("<!-- [NFuse_User] -->"));
        assertTrue(page, page.endsWith("\nalice\n"));
        // %C3%B6 is the UTF-8 encoding of ö, so the decoded name must reach the page intact.
        page = PortalServer.page(TEMPLATES + "&NFuse_Template=fields.txt&NFuse_User=j%C3%B6rg");
        assertTrue(page, page.contains("is-jörg"));
    }

    @Test
    public void cookieFieldGivesWayToPostField() throws Exception
    {
        // The parser is used without the servlet; the URL fields alone name the template.
        TemplateParser parser = new TemplateParser();
        parser.setUrlSessionFields(TEMPLATES + "&NFuse_Template=fields.txt");
        parser.setSingleCookieSessionField("NFuse_User", "bob");
        parser.setSinglePostSessionField("NFuse_User", "alice");
        // Parse reports success, and getNextDataBlock then gives the filled page text.
        assertTrue(parser.Parse());
        String page = parser.getNextDataBlock();
        assertTrue(page, page.contains("user=alice\n"));
    }

    @Test
    public void rowStartBlockOnlyOnFirstColumns() throws Exception
    {
        String page = PortalServer.page(TEMPLATES + "&NFuse_Template=rows.txt&NFuse_CurrentFolder=Office"
                + "&NFuse_User=alice&NFuse_Domain=FARM&NFuse_Password=alice1");
        // The whole page must be exactly two row-start blocks, each with empty content.
        assertEquals("row:;row:;", page);
    }

    @Test
    public void errorPages() throws Exception
    {
        String page = PortalServer.page(TEMPLATES);
        assertTrue(page, page.contains(PNException.getLocalizedString("NoTemplateSpecified")));
        // A request with no query string at all gets the same error as one that has no template
        // field.
        page = PortalServer.body(PortalServer.open("/servlet/com.pelvaro.nfuse.PNServletTemplate"));
        assertTrue(page, page.contains(PNException.getLocalizedString("NoTemplateSpecified")));
        page = PortalServer.page(TEMPLATES + "&NFuse_Template=unclosed.txt&NFuse_User=alice");
        // unclosed.txt has a conditional with no closing tag.
        assertTrue(page, page.contains("A conditional tag is not closed in template"));
    }
}
