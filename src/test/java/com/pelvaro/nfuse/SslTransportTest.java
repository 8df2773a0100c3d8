/*
 * Starts the shared portal and one SslRelay with its own keystore, then sends portal pages through
 * it by adding the Ssl transport and the relay's host and port to the query. One test checks that
 * listing and launch results match with and without the relay. The others expect the localized
 * handshake or keystore error in the page when the relay's certificate, its host name or the
 * configured keystore does not fit.
 */
package com.pelvaro.nfuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import farm.SslRelay;

/** NFuse_Transport=Ssl: the portal reaches the farm stand-in through the relay stand-in. */
public class SslTransportTest
{
    /**
     * Queries start with these fields, so page joins the rest after '&'.
     */
    private static final String ALICE = "NFuse_TemplatesDir=src/test/templates"
            + "&NFuse_User=alice&NFuse_Domain=FARM&NFuse_Password=alice1";
    private static final String LIST = "NFuse_Template=flat.txt";

    private static SslRelay relay;

    @BeforeClass
    public static void start() throws Exception
    {
        PortalServer.start();
        // Port 0 gives the relay a free port, read back with getPort.
        relay = SslRelay.start(0, "stubs/farm/relay.p12", "relaypass");
    }

    private static String page(String query, String relayHost, int relayPort) throws Exception
    {
        return PortalServer.page(ALICE + "&" + query + "&NFuse_Transport=Ssl&NFuse_RelayServer="
                + relayHost + "&NFuse_RelayServerPort=" + relayPort);
    }

    @Test
    public void listsApplicationsAndAddressesThroughTheRelay() throws Exception
    {
        String list = page(LIST, "localhost", relay.getPort());
        // Alice's flat list names three applications and leaves PublicNotes out.
        assertTrue(list, list.contains("app=Writer\n") && list.contains("app=Calc\n")
                && list.contains("app=FarmDesktop\n") && !list.contains("app=PublicNotes"));
        String launch = "NFuse_Template=launch.txt&NFuse_Application=FarmDesktop";
        String direct = PortalServer.page(ALICE + "&" + launch);
        // The direct page must be a single Address line, so the equality below compares the whole
        // launch output through the relay.
        assertTrue(direct, direct.matches("\\s*Address=\\S+\\s*"));
        assertEquals(direct, page(launch, "localhost", relay.getPort()));
    }

    @Test
    public void refusesARelayTheKeystoreDoesNotName() throws Exception
    {
        String refused = PNException.getLocalizedString("SslErrorHandshakeError");
        // This relay's keystore is not among those the portal accepts, so the handshake must fail.
        SslRelay stranger = SslRelay.start(0, "src/test/resources/other-relay.p12", "otherpass");
        try {
            String p = page(LIST, "localhost", stranger.getPort());
            assertTrue(p, p.contains(refused));
        } finally {
            // The extra relay is stopped in finally so its port is freed even on failure.
            stranger.stop();
        }
        // the certificate is trusted, but its CN is localhost, not the address the page names
        String p = page(LIST, "127.0.0.1", relay.getPort());
        assertTrue(p, p.contains(refused));
    }

    @Test
    public void keystoreErrors() throws Exception
    {
        // A missing file gives InvalidKeystore with the path exactly as configured.
        assertKeystoreError("target/no-such.cer", "InvalidKeystore", "target/no-such.cer");
        String noCertificates = new File("src/test/templates").getAbsolutePath();
        // A directory gives the local certificate error with its absolute path.
        assertKeystoreError("src/test/templates", "SslErrorLocalCertificateError", noCertificates);
        // A readable file that is not a keystore gives the certificate error with no argument.
        assertKeystoreError("pom.xml", "SslErrorCertificateError", null);
    }

    /** SslKeystore is read once from NFuse.properties; the test swaps its value for one request. */
    private static void assertKeystoreError(String keystore, String id, String arg) throws Exception
    {
        // confHash is a static field, which is why get is passed null.
        Field f = GlobalConf.class.getDeclaredField("confHash");
        f.setAccessible(true);
        Hashtable conf = (Hashtable) f.get(null);
        // put returns the previous value, which the finally block puts back so later tests see the
        // original setting.
        Object saved = conf.put("SSLKEYSTORE", keystore);
        try {
            String p = page(LIST, "localhost", relay.getPort());
            assertTrue(p, p.contains(PNException.getLocalizedString(id, arg, null)));
        } finally {
            conf.put("SSLKEYSTORE", saved);
        }
    }
}
