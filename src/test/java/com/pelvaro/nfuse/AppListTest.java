package com.pelvaro.nfuse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class AppListTest
{
    private static final String ALICE = "NFuse_User=alice&NFuse_Domain=FARM&NFuse_Password=alice1";

    @BeforeClass
    public static void start() throws Exception
    {
        PortalServer.start();
    }

    /** the log-on form's post to the application list */
    private static String logOn(String password) throws Exception
    {
        HttpURLConnection conn = PortalServer.request("NFuse_Template=applist.htm");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.getOutputStream().write(("NFuse_User=alice&NFuse_Domain=FARM&NFuse_Password=" + password).getBytes());
        return PortalServer.body(conn);
    }

    /** the names between prefix and the next '<', '&', quote or line end, in page order */
    private static Vector names(String page, String prefix)
    {
        Vector names = new Vector();
        Matcher m = Pattern.compile(Pattern.quote(prefix) + "([^<&\"\n]*)").matcher(page);
        while (m.find())
            names.add(m.group(1));
        return names;
    }

    /** the page a link of the list leads to */
    private static String follow(String page, String text) throws Exception
    {
        Matcher m = Pattern.compile("href=\"com.pelvaro.nfuse.PNServletTemplate\\?([^\"]*)\">" + Pattern.quote(text)).matcher(page);
        assertTrue(page, m.find());
        return PortalServer.page(m.group(1).replace("&amp;", "&"));
    }

    @Test
    public void logOnListsFoldersAndApplications() throws Exception
    {
        String top = logOn("alice1");
        assertEquals("[FarmDesktop]", names(top, "NFuse_Application=").toString());
        assertEquals("[Office]", names(top, "Folder ").toString());

        String office = follow(top, "Folder Office");
        assertTrue(office, office.contains("Applications for alice in \\Office"));
        assertEquals("[Tools]", names(office, "Folder ").toString());
        assertEquals("[Writer, Sheets]", names(office, "NFuse_Application=").toString());

        String tools = follow(office, "Folder Tools");
        assertEquals("[Calc]", names(tools, "NFuse_Application=").toString());
        assertTrue(follow(tools, "Parent folder").contains("Applications for alice in \\Office<"));

        String flat = PortalServer.page(ALICE + "&NFuse_TemplatesDir=src/test/templates&NFuse_Template=flat.txt");
        assertEquals("[FarmDesktop, Writer, Sheets, Calc]", names(flat, "app=").toString());
    }

    @Test
    public void iconsAreServedWithTheFarmsPixels() throws Exception
    {
        String page = PortalServer.page(ALICE + "&NFuse_Template=applist.htm&NFuse_CurrentFolder=Office");
        Matcher m = Pattern.compile("<img src=\"([^\"]*)\"[^<]*<br>[^<]*</a>").matcher(page);
        String[] apps = { "Writer", "Sheets" };
        for (int i = 0; i < apps.length; i++) {
            assertTrue(page, m.find());
            HttpURLConnection conn = PortalServer.open(m.group(1));
            assertEquals(200, conn.getResponseCode());
            assertEquals("image/gif", conn.getContentType());
            assertEquals(farmIcon(apps[i]), gifPixels(PortalServer.bytes(conn)));
        }
    }

    @Test
    public void iconFilesAndTheirFolder() throws Exception
    {
        // the last code's bits that do not fill a byte
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifStream codes = new GifStream(out);
        codes.write(33);
        codes.flush();
        assertArrayEquals(new byte[] { 1, 33 }, out.toByteArray());

        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("target/portal/icons/", GlobalConf.getFSPathForURL("/icons/"));
        } finally {
            Locale.setDefault(locale);
        }
        try {
            GlobalConf.getFSPathForURL("/iconset/");
            fail("a URL beside the icon folder was mapped into it");
        } catch (PNException e) {
            assertEquals("NoURLMapping", e.getErrorId());
        }
    }

    @Test
    public void anonymousUsersSeeOnlyTheAnonymousApplication() throws Exception
    {
        String page = PortalServer.page("NFuse_Template=applist.htm&NFuse_UseCredentialType=UseNullCredentials");
        assertTrue(page, page.contains("Public Notes"));
        assertEquals(1, names(page, "NFuse_Application=").size());
        assertEquals(0, names(page, "Folder ").size());
    }

    @Test
    public void cachedListingDoesNotAskTheFarmUntilRefreshed() throws Exception
    {
        String query = ALICE + "&NFuse_Template=applist.htm&NFuse_Cache=";
        PortalServer.page(query + "UseCache");
        int before = PortalServer.farm.requestCount();
        assertTrue(PortalServer.page(query + "UseCache").contains("Farm Desktop"));
        assertEquals(before, PortalServer.farm.requestCount());
        assertTrue(PortalServer.page(query + "RefreshCache").contains("Farm Desktop"));
        assertTrue(PortalServer.farm.requestCount() > before);
    }

    @Test
    public void wrongPasswordShowsBadCredentials() throws Exception
    {
        String page = logOn("wrong");
        assertTrue(page, page.contains(PNException.getLocalizedString("CharlotteErrorBadCredentials")));
        page = PortalServer.page("NFuse_Template=applist.htm&NFuse_User=alice&NFuse_Password=alice1");
        assertTrue(page, page.contains(PNException.getLocalizedString("NoDomainSpecified")));
    }

    @Test
    public void farmAnswersAreReadWhole() throws Exception
    {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < 5000; i++)
            line.append((char) ('a' + i % 26));
        HttpDataInputStream in = new HttpDataInputStream(new ByteArrayInputStream((line + "\r").getBytes()), false);
        assertEquals(line.toString(), in.readAsciiString((byte) 0x0D));

        in = new HttpDataInputStream(new ByteArrayInputStream(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                + "5\r\nhello\r\n0\r\n\r\n").getBytes()), false);
        new HttpResponsePacket(in).processHeaders();
        assertEquals("hello", new String(in.readNextChunk()));
        assertEquals(null, in.readNextChunk());
    }

    @Test
    public void settingsLaidOverAnAppKeepTheOthers() throws Exception
    {
        App writer = aliceGateway(PortalServer.farm.getPort()).getApp("Writer");
        AppSettings folder = new AppSettings();
        folder.setFolder("Moved");
        writer.applySettings(folder);
        AppSettings description = new AppSettings();
        description.setDescription("Moved");
        writer.applySettings(description);
        AppSettings percent = new AppSettings();
        percent.setWindowPercentage(50);
        writer.applySettings(percent);
        assertTrue(writer.getDesktop() && writer.getStartmenu());
        assertEquals("Moved", writer.getFolder());

        AppSettings icon = new AppSettings();
        icon.setIconFile("plain.gif");
        writer.applySettings(icon);
        assertEquals("plain.gif", writer.getIconFileUrlEncoded());
    }

    @Test
    public void iconsAskedOneByOneAfterAnUnspecifiedError() throws Exception
    {
        // an XML service that fails a request for several icons, then knows only IconA
        HttpServer farm = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        farm.createContext("/scripts/wpnbr.dll", x -> {
            String request = new String(x.getRequestBody().readAllBytes(), "UTF-8");
            String reply = "<AppDataSet><AppData><InName>IconA</InName><SeqNo>1</SeqNo></AppData>"
                    + "<AppData><InName>IconB</InName><SeqNo>1</SeqNo></AppData></AppDataSet>";
            if (request.split("<AppName>").length > 2)
                reply = "<ErrorId>unspecified</ErrorId>";
            else if (request.contains("<AppName>IconA<"))
                reply = "<AppDataSet><AppData><InName>IconA</InName><SeqNo>1</SeqNo><Details><Icon>"
                        + "00".repeat(640) + "</Icon></Details></AppData></AppDataSet>";
            else if (request.contains("<AppName>"))
                reply = "<ErrorId>bad-request</ErrorId>";
            byte[] bytes = ("<NFuseProtocol version=\"1.2\"><ResponseAppData>" + reply
                    + "</ResponseAppData></NFuseProtocol>").getBytes("UTF-8");
            x.sendResponseHeaders(200, bytes.length);
            x.getResponseBody().write(bytes);
            x.close();
        });
        farm.start();
        try {
            AppEnumerator apps = aliceGateway(farm.getAddress().getPort()).getAppEnumerator();
            assertEquals(GlobalConf.getGifCache().getGifFileName("IconA"), apps.nextApp("").getIconFile());
            assertEquals(null, apps.nextApp("").getIconFile());
        } finally {
            farm.stop(0);
        }
    }

    @Test
    public void flatWalkAfterAnAbandonedOneReachesEveryFolder() throws Exception
    {
        Vector list = new Vector();
        String[] folders = { "A\\B", "C" };
        for (int i = 0; i < folders.length; i++) {
            App app = new App();
            app.setName(folders[i]);
            AppSettings settings = new AppSettings();
            settings.setFolder(folders[i]);
            app.applySettings(settings);
            list.add(app);
        }
        AppEnumerator apps = new AppEnumerator(list);
        assertTrue(apps.hasMoreAppsFlat("A\\B"));
        Vector flat = new Vector();
        while (apps.hasMoreAppsFlat(""))
            flat.add(apps.nextAppFlat("").getName());
        assertEquals("[A\\B, C]", flat.toString());
    }

    /** the README's Java listing example: alice's gateway to the XML service on port */
    private static CitrixWireGateway aliceGateway(int port) throws Exception
    {
        ClearTextCredentials credentials = new ClearTextCredentials();
        credentials.initialize("alice", "FARM", "alice1");
        CitrixWireGateway gateway = new CitrixWireGateway();
        gateway.initialize(credentials, "localhost", "Http", port);
        return gateway;
    }

    @Test
    public void javaApiListsTheSameApplications() throws Exception
    {
        AppEnumerator apps = aliceGateway(PortalServer.farm.getPort()).getAppEnumerator();

        Vector top = new Vector();
        while (apps.hasMoreApps(""))
            top.add(apps.nextApp("").getFriendlyName());
        while (apps.hasMoreFolders(""))
            top.add(apps.nextFolder(""));
        assertEquals("[Farm Desktop, Office]", top.toString());

        Vector flat = new Vector();
        while (apps.hasMoreAppsFlat("")) {
            App app = apps.nextAppFlat("");
            flat.add(app.getName() + "@" + app.getFolder());
        }
        assertEquals("[FarmDesktop@null, Writer@Office, Sheets@Office, Calc@Office\\Tools]", flat.toString());
    }

    /** an app's icon in farm.txt: 32 rows of hex digits, '.' for transparent */
    private static String farmIcon(String app) throws Exception
    {
        List lines = Files.readAllLines(Paths.get("stubs/farm/farm.txt"));
        int i = lines.indexOf("[app " + app + "]");
        while (!((String) lines.get(i)).startsWith("icon"))
            i++;
        return String.join("\n", lines.subList(i + 1, i + 33)).toUpperCase();
    }

    /**
     * Own few lines of GIF decoding, enough for GifGenerator's files: skips the fixed header,
     * 16-colour table, transparency extension and image descriptor, then reads the 6-bit LZW
     * codes, which are clear codes (32) and single pixels, up to the 32x32 pixels. Pixel 17 is
     * the transparent index.
     */
    private static String gifPixels(byte[] gif)
    {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int pos = 6 + 7 + 48 + 8 + 10 + 1; gif[pos] != 0; pos += 1 + (gif[pos] & 0xff))
            data.write(gif, pos + 1, gif[pos] & 0xff);
        byte[] d = data.toByteArray();
        StringBuffer pixels = new StringBuffer();
        for (int bit = 0, count = 0; count < 32 * 32; bit += 6) {
            int code = 0;
            for (int b = 0; b < 6; b++)
                code |= ((d[(bit + b) >> 3] >> ((bit + b) & 7)) & 1) << b;
            if (code == 32)
                continue;
            if (count > 0 && count % 32 == 0)
                pixels.append('\n');
            pixels.append(code == 17 ? '.' : Character.toUpperCase(Character.forDigit(code, 16)));
            count++;
        }
        return pixels.toString();
    }
}
