/*
 * Exercises the ICA launch file made by the template servlet and the Java launch API behind it.
 * Most tests ask for template.ica with alice's credentials and an application name, then look for
 * exact lines in the returned file, keeping their \n or \r\n endings, since the file mixes both.
 * Ticket checks join the credential fields and ask PortalServer.farm whether it issued the result.
 * The last test runs its own JDK HttpServer that answers as a version 1.0 XML service to see how a
 * server without tickets is handled.
 */
package com.pelvaro.nfuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class LaunchFileTest
{
    /**
     * Callers append further fields after these, so the string must not end with '&'.
     */
    private static final String ALICE = "NFuse_User=alice&NFuse_Domain=FARM&NFuse_Password=alice1";

    @BeforeClass
    public static void start() throws Exception
    {
        PortalServer.start();
    }

    private static String launch(String appAndFields) throws Exception
    {
        // appAndFields goes straight after NFuse_Application=, so a caller can follow the name
        // with extra '&name=value' fields.
        return PortalServer.page("NFuse_Template=template.ica&" + ALICE + "&NFuse_Application=" + appAndFields);
    }

    @Test
    public void launchFileWithAddressWindowEncryptionAndTicket() throws Exception
    {
        // request is used instead of page so the response headers can be checked as well as the
        // body.
        HttpURLConnection conn = PortalServer.request("NFuse_Template=template.ica&" + ALICE
                + "&NFuse_Application=Writer");
        String ica = PortalServer.body(conn);
        assertEquals("application/x-ica", conn.getContentType());
        assertEquals("0", conn.getHeaderField("expires"));
        assertTrue(ica, ica.contains("\n[Writer]\nAddress=127.0.0.1:1494\n"));
        assertTrue(ica, ica.contains("\nDesiredHRES=800\r\nDesiredVRES=600\r\nTWIMode=Off\r\n"));
        assertTrue(ica, ica.contains("\nEncryptionLevelSession=EncRC5-0\n"));
        assertTrue(ica, ica.contains("\n[EncRC5-0]\nDriverNameWin32=pdc0N.dll\n"));
        // The password and the word after the Domain backslash are captured separately. The farm
        // must recognise ClearPassword followed by that word as an issued ticket, so the ticket is
        // split across the two lines.
        Matcher m = Pattern.compile("\nUsername=alice\nDomain=\\\\(\\w+)\nClearPassword=(\\w+)\n").matcher(ica);
        assertTrue(ica, m.find());
        assertTrue(ica, PortalServer.farm.issued(m.group(2) + m.group(1)));
        // An empty NFuse_TicketTimeToLive must still give a file that carries the user name.
        ica = launch("Writer&NFuse_TicketTimeToLive=");
        assertTrue(ica, ica.contains("\nUsername=alice\n"));
    }

    @Test
    public void anonymousLaunchFileHasNoTicket() throws Exception
    {
        // No user fields are sent; UseNullCredentials alone selects the anonymous launch.
        HttpURLConnection conn = PortalServer.request("NFuse_Template=template.ica&NFuse_Application=PublicNotes"
                + "&NFuse_UseCredentialType=UseNullCredentials");
        String ica = PortalServer.body(conn);
        assertEquals("application/x-ica", conn.getContentType());
        assertTrue(ica, ica.contains("\n[PublicNotes]\nAddress=127.0.0.1:1496\n"));
        assertFalse(ica, ica.contains("Username=") || ica.contains("ClearPassword="));
    }

    @Test
    public void windowAndEncryptionLinesForEachWindowType() throws Exception
    {
        // Each row is the query tail after NFuse_Application= and a fragment the file must
        // contain: the window lines, which end in \r\n, then, where given, the encryption line.
        // The last three rows show window fields in the query replacing the application's own. For
        // example, Writer, which gives 800 by 600 in the first test, gives 640 by 480 when the
        // query asks for pixels.
        String[][] cases = {
            { "Sheets", "\nScreenPercent=75\r\n\nEncryptionLevelSession=EncRC5-40\n" },
            { "Calc", "\nDesiredHRES=\r\nDesiredVRES=\r\nTWIMode=On\r\n\nEncryptionLevelSession=EncRC5-56\n" },
            { "FarmDesktop", "\nDesiredHRES=\r\nDesiredVRES=\r\nTWIMode=Off\r\n\nEncryptionLevelSession=EncRC5-128\n" },
            { "FarmDesktop&NFuse_WindowType=seamless&NFuse_WindowWidth=1024&NFuse_WindowHeight=768",
                "\nDesiredHRES=1024\r\nDesiredVRES=768\r\nTWIMode=Off\r\n" },
            { "Writer&NFuse_WindowType=pixels", "\nDesiredHRES=640\r\nDesiredVRES=480\r\nTWIMode=Off\r\n" },
            { "Writer&NFuse_WindowType=percent", "\nScreenPercent=75\r\n\nEncryptionLevelSession=EncRC5-0\n" },
        };
        for (int i = 0; i < cases.length; i++)
        {
            String ica = launch(cases[i][0]);
            // The case is put in the failure message so a failing row can be told apart.
            assertTrue(cases[i][0] + ":\n" + ica, ica.contains(cases[i][1]));
        }
    }

    @Test
    public void alternateAddressAndRemovedApps() throws Exception
    {
        String query = "NFuse_TemplatesDir=src/test/templates&NFuse_Template=alternate.txt&" + ALICE;
        // alternate.txt prints nothing but the alternate address line, so the whole page can be
        // compared.
        assertEquals("Address=127.0.0.2:1494\n", PortalServer.page(query + "&NFuse_Application=FarmDesktop"));
        String page = PortalServer.page(query + "&NFuse_Application=Writer");
        // Writer has no alternate address, so the page holds the localized error instead.
        assertTrue(page, page.contains(PNException.getLocalizedString("CharlotteErrorNoAlternateAddress")));

        // Bob's credentials: Calc is reported removed for him, and an application the farm does
        // not know, Gone, gives the same AppRemoved message for alice.
        page = PortalServer.page("NFuse_Template=template.ica&NFuse_User=bob&NFuse_Domain=FARM"
                + "&NFuse_Password=bob1&NFuse_Application=Calc");
        assertTrue(page, page.contains(new PNException("AppRemoved", "Calc").getMessage()));
        page = launch("Gone");
        assertTrue(page, page.contains(new PNException("AppRemoved", "Gone").getMessage()));
    }

    private static CitrixWireGateway gateway(int port, ClearTextCredentials alice) throws Exception
    {
        // The constructor flag is passed as the other tests pass it; the gateway reaches localhost
        // over "Http" at the given port.
        CitrixWireGateway gateway = new CitrixWireGateway(true);
        gateway.initialize(alice, "localhost", "Http", port);
        return gateway;
    }

    @Test
    public void javaApiAddressesAndTicket() throws Exception
    {
        ClearTextCredentials alice = new ClearTextCredentials(true);
        alice.initialize("alice", "FARM", "alice1");
        // This talks to the farm's port directly, with no servlet in between.
        CitrixWireGateway gateway = gateway(PortalServer.farm.getPort(), alice);
        App desktop = gateway.getApp("FarmDesktop");
        App writer = gateway.getApp("Writer");

        assertEquals("127.0.0.1:1494", desktop.getIPv4Address(gateway));
        desktop.setTicketTimeToLive(gateway, 60);
        String upper = desktop.getTicketUpper(gateway, alice, "CtxLogon");
        String lower = desktop.getTicketLower(gateway, alice, "CtxLogon");
        // The lower half must start with a backslash. Upper plus lower without it must be an
        // issued ticket, the same join the launch file test makes.
        assertTrue(upper + lower, lower.startsWith("\\") && PortalServer.farm.issued(upper + lower.substring(1)));
        assertEquals("127.0.0.2:1494", desktop.getIPv4AddressAlternate(gateway));
        assertTrue(desktop.hasIpv4AddressAlternate(gateway));
        assertFalse(writer.hasIpv4AddressAlternate(gateway));
    }

    @Test
    public void ticketFromAnOlderXmlServiceFails() throws Exception
    {
        // an XML service of version 1.0: addresses, but version-mismatch for tickets
        HttpServer old = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One handler serves the whole path. A body containing RequestTicket gets a
        // version-mismatch error, and any other body gets an address reply with a ServerAddress
        // and a TicketTag.
        old.createContext("/scripts/wpnbr.dll", x -> {
            String request = new String(x.getRequestBody().readAllBytes(), "UTF-8");
            byte[] reply = ("<NFuseProtocol version=\"1.0\">" + (request.contains("RequestTicket")
                    ? "<ResponseTicket><ErrorId>version-mismatch</ErrorId></ResponseTicket>"
                    : "<ResponseAddress><ServerAddress>127.0.0.1:1494</ServerAddress><TicketTag>T1</TicketTag>"
                            + "</ResponseAddress>") + "</NFuseProtocol>").getBytes("UTF-8");
            // The content length is the exact byte count of the reply, written in full before the
            // exchange is closed.
            x.sendResponseHeaders(200, reply.length);
            x.getResponseBody().write(reply);
            x.close();
        });
        old.start();
        try
        {
            ClearTextCredentials alice = new ClearTextCredentials(true);
            alice.initialize("alice", "FARM", "alice1");
            CitrixWireGateway gateway = gateway(old.getAddress().getPort(), alice);
            // The App is built by hand with only a name, not fetched with getApp, since this
            // server answers no application list.
            App app = new App();
            app.setName("Writer");
            assertEquals("127.0.0.1:1494", app.getIPv4Address(gateway));
            // The ticket comes back as an empty string rather than an exception, and the
            // version-mismatch reply shows up as NFuseServerLowerVersion in getLastErrorId.
            assertEquals("", app.getTicket(gateway, alice, "CtxLogon"));
            assertEquals("NFuseServerLowerVersion", app.getLastErrorId());
        }
        finally
        {
            // Stopping in finally releases the port even when an assertion fails.
            old.stop(0);
        }
    }
}
