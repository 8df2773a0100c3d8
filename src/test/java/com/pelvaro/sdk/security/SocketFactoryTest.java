/*
 * Runs the security library's socket factories end to end over loopback. start() runs once for the
 * class and launches two echo peers: a plain TCP one and a TLS one keyed with relay.p12. Every
 * test then dials their ports, kept in echo and tlsEcho. Peers and relays run on daemon threads
 * made by echoPeer, pipe and daemon. talk writes a string and reads the same number of bytes back,
 * which is how each case proves data crossed the path. The cases cover SOCKS5 through the
 * library's server socket and through a hand-written proxy, socket pooling, and SSL trust decided
 * by a ConnectionModel's CA certificates.
 */
package com.pelvaro.sdk.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import com.certicom.net.ssl.SessionDB;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelvaro.sdk.security.socks.Socks5Exception;
import com.pelvaro.sdk.security.socks.Socks5ServerSocket;
import com.pelvaro.sdk.security.socks.Socks5Socket;
import com.pelvaro.sdk.security.ssl.ConnectionModel;
import com.pelvaro.sdk.security.ssl.DetailedConnectionModel;
import com.pelvaro.sdk.security.ssl.SmallConnectionModel;
import com.pelvaro.sdk.security.ssl.SslException;

/**
 * The library's public calls against peers on this machine: a plain echo peer, the library's own
 * SOCKS5 server socket in front of it, and a JSSE echo server with the relay's certificate and
 * JSSE's default protocols and suites.
 */
public class SocketFactoryTest
{
    /**
     * Ports bound in start(); static because JUnit runs each test on a fresh instance, and all
     * tests must reach the same peers.
     */
    static int echo;
    static int tlsEcho;

    @BeforeClass
    public static void start() throws Exception
    {
        // Port 0 lets the system pick a free port; echoPeer returns the port actually bound.
        echo = echoPeer(new ServerSocket(0));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream("stubs/farm/relay.p12"), "relaypass".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "relaypass".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // No trust managers are given because only this context's server sockets are used. The key
        // managers supply the relay certificate, which the client's ConnectionModel must trust.
        context.init(kmf.getKeyManagers(), null, null);
        tlsEcho = echoPeer(context.getServerSocketFactory().createServerSocket(0));
    }

    @Test(timeout = 20000)
    public void socks5ThroughOwnServerSocket() throws Exception
    {
        // The proxy loop serves one client at a time. Destination port 1 is answered with a
        // refusal. Any other destination is dialled and then piped both ways on two daemon
        // threads, so the loop returns to accept at once.
        final Socks5ServerSocket proxy = ServerSocketFactory.createSocks5ServerSocket(0);
        daemon(new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socks5Socket client = proxy.acceptSocks5();
                        if (client.getDestinationPort() == 1) {
                            proxy.completeSocks5Handshake(client, null, 0);
                            continue;
                        }
                        // The destination is dialled before the handshake reply, so the success
                        // reply reports a live connection. If dialling throws, the catch below
                        // ends the whole proxy loop.
                        Socket peer = new Socket(client.getDestinationHost(), client.getDestinationPort());
                        proxy.completeSocks5Handshake(client, client.getDestinationHost(), client.getDestinationPort());
                        pipe(client.getInputStream(), peer.getOutputStream());
                        pipe(peer.getInputStream(), client.getOutputStream());
                    }
                } catch (IOException e) {
                }
            }
        });
        Socket socket = SocketFactory.createSocks5Socket("localhost", proxy.getLocalPort(), "localhost", echo);
        assertEquals("through socks", talk(socket, "through socks"));
        try {
            // Port 1 is the case the proxy loop refuses, so the client call must raise
            // Socks5Exception with CONNECTION_REFUSED instead of returning a socket.
            SocketFactory.createSocks5Socket(new Socket("localhost", proxy.getLocalPort()), "localhost", 1);
            fail("refused CONNECT accepted");
        } catch (Socks5Exception e) {
            assertEquals(Socks5Exception.CONNECTION_REFUSED, e.getError());
        }
        // SSL over the tunnel: the tunnel reports itself connected
        ConnectionModel held = new SmallConnectionModel();
        held.addCACertificate(new File("stubs/farm/relay.cer"));
        // A second tunnel to the TLS peer. The SSL layer is then wrapped around this already
        // connected SOCKS socket, with relay.cer as the only trusted CA.
        Socket tunnel = SocketFactory.createSocks5Socket("localhost", proxy.getLocalPort(), "localhost", tlsEcho);
        assertEquals("ssl in socks", talk(SocketFactory.createSslSocket(tunnel, held), "ssl in socks"));
    }

    @Test(timeout = 20000)
    public void socks5ServerSocketClosesAClientWithABadGreeting() throws Exception
    {
        Socks5ServerSocket proxy = ServerSocketFactory.createSocks5ServerSocket(0);
        Socket client = new Socket("localhost", proxy.getLocalPort());
        // Version byte 4 instead of 5, one method, method 0: a SOCKS4-style greeting that the
        // SOCKS5 acceptor must reject.
        client.getOutputStream().write(new byte[] { 4, 1, 0 });
        try {
            proxy.acceptSocks5();
            fail("SOCKS4 greeting accepted");
        } catch (Socks5Exception e) {
        }
        // The timeout bounds the reads, so a server that leaves the connection open fails here
        // instead of hanging until the 20 second test limit.
        client.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(client.getInputStream());
        // The rejected client still receives a two-byte reply before the server closes its end,
        // and the next read must then see end of stream (-1).
        in.readFully(new byte[2]);
        assertEquals(-1, in.read());
    }

    @Test(timeout = 20000)
    public void socks5ReplyWithAnIpv6BoundAddress() throws Exception
    {
        // A plain ServerSocket acts as a foreign SOCKS5 proxy, so the client can be fed a
        // hand-made reply whose bound address is IPv6.
        final ServerSocket proxy = new ServerSocket(0);
        daemon(new Thread() {
            public void run() {
                try {
                    Socket s = proxy.accept();
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    // Takes three bytes as the greeting, which holds only if the client offers
                    // exactly one method. The answer (5, 0) selects no authentication.
                    in.readFully(new byte[3]);
                    s.getOutputStream().write(new byte[] { 5, 0 });
                    // Skips the four request header bytes (VER CMD RSV ATYP). The next byte is
                    // read as a name length, and that many bytes plus the two-byte port are
                    // skipped, which holds only for a destination sent as a domain name.
                    in.readFully(new byte[4]);
                    in.readFully(new byte[in.read() + 2]);
                    // 22 bytes = 4 header bytes + 16 address bytes + 2 port bytes. That is version
                    // 5, status 0, address type 4 (IPv6), address ::1 (byte 19 is the last address
                    // byte), and port 0x1f90 = 8080.
                    byte[] reply = new byte[22];
                    reply[0] = 5;
                    reply[3] = 4;
                    reply[19] = 1;
                    reply[20] = 0x1f;
                    reply[21] = (byte) 0x90;
                    s.getOutputStream().write(reply);
                    // From here the proxy echoes what the client sends. talk therefore succeeds
                    // only if the client consumed exactly the 22 reply bytes and left none in the
                    // stream.
                    pipe(in, s.getOutputStream());
                } catch (IOException e) {
                }
            }
        });
        Socket socket = SocketFactory.createSocks5Socket(new Socket("localhost", proxy.getLocalPort()), "farm", 8080);
        assertEquals("bound on ::1", talk(socket, "bound on ::1"));
    }

    @Test(timeout = 20000)
    public void pooledSocketReturnsAndDestroyCloses() throws Exception
    {
        // With pooling on, close returns a socket for reuse. The next createSocket for the same
        // host and port gives back the same object, still connected, as the second talk shows.
        SocketFactory.enableSocketPooling();
        Socket first = SocketFactory.createSocket("localhost", echo);
        assertEquals("one", talk(first, "one"));
        first.close();
        Socket again = SocketFactory.createSocket("localhost", echo);
        assertSame(first, again);
        assertEquals("two", talk(again, "two"));
        // Unlike close, destroySocket closes the underlying connection, which strip() exposes. The
        // next request then gets a different socket object.
        SocketFactory.destroySocket(again);
        assertTrue(((CitrixPooledSocket) again).strip().isClosed());
        assertNotSame(again, SocketFactory.createSocket("localhost", echo));
    }

    @Test(timeout = 20000)
    public void sslTrustsOnlyTheModelsCertificates() throws Exception
    {
        // These three handshakes succeed only if relay.cer lets the client accept the relay.p12
        // certificate that the TLS peer presents. They use the host-and-port overload, the
        // overload that wraps a connected socket, and a DetailedConnectionModel.
        ConnectionModel held = new SmallConnectionModel();
        held.addCACertificate(new File("stubs/farm/relay.cer"));
        assertEquals("secret", talk(SocketFactory.createSslSocket("localhost", tlsEcho, held), "secret"));
        Socket overTcp = SocketFactory.createSslSocket(new Socket("localhost", tlsEcho), held);
        assertEquals("over tcp", talk(overTcp, "over tcp"));
        ConnectionModel detailed = new DetailedConnectionModel();
        detailed.addCACertificate(new File("stubs/farm/relay.cer"));
        assertEquals("detailed", talk(SocketFactory.createSslSocket(new Socket("localhost", tlsEcho), detailed), "detailed"));
        ConnectionModel other = new SmallConnectionModel();
        other.addCACertificate(new File("src/test/resources/notheld.cer"));
        ConnectionModel none = new SmallConnectionModel();
        // Two fresh models with no certificates compare equal, so equality goes by content, not
        // identity.
        assertTrue(none.equals(new SmallConnectionModel()));
        // A model trusting an unrelated certificate and one trusting none must both fail with
        // HANDSHAKE_ERROR.
        ConnectionModel[] refused = { other, none };
        for (int i = 0; i < refused.length; i++) {
            try {
                SocketFactory.createSslSocket("localhost", tlsEcho, refused[i]);
                fail("server certificate not held was accepted");
            } catch (SslException e) {
                assertEquals(SslException.HANDSHAKE_ERROR, e.getError());
            }
        }

        // the session table finds a session by an id equal in content
        SSLSession session = ((SSLSocket) overTcp).getSession();
        // The getSessionDB table must look keys up by array content: get is given a new array
        // equal to the one given to put, not the same object.
        SessionDB db = CitrixSessionDB.getSessionDB();
        db.put(new byte[] { 1, 2, 3 }, session);
        assertSame(session, db.get(new byte[] { 1, 2, 3 }));
    }

    /**
     * Accepts connections on a daemon thread until accept throws, echoing each connection on its
     * own pipe thread. Returns the bound port at once, before any client connects.
     */
    static int echoPeer(final ServerSocket server)
    {
        daemon(new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket s = server.accept();
                        pipe(s.getInputStream(), s.getOutputStream());
                    }
                } catch (IOException e) {
                }
            }
        });
        return server.getLocalPort();
    }

    /**
     * Copies in to out in chunks of up to 512 bytes, flushing after each chunk so an echo is not
     * held in a buffer. Stops quietly at end of stream or on an IOException.
     */
    static void pipe(final InputStream in, final OutputStream out)
    {
        daemon(new Thread() {
            public void run() {
                try {
                    byte[] buffer = new byte[512];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                } catch (IOException e) {
                }
            }
        });
    }

    /**
     * Daemon threads do not keep the JVM alive, so peers and relays left blocked in accept or read
     * never stop the test run from ending.
     */
    static void daemon(Thread t)
    {
        t.setDaemon(true);
        t.start();
    }

    /**
     * Reads back exactly text.length() bytes, which equals the byte count only for single-byte
     * characters such as the ASCII used here. readFully blocks until they all arrive, so a short
     * echo shows up as a test timeout.
     */
    static String talk(Socket socket, String text) throws IOException
    {
        socket.getOutputStream().write(text.getBytes());
        socket.getOutputStream().flush();
        byte[] back = new byte[text.length()];
        new DataInputStream(socket.getInputStream()).readFully(back);
        return new String(back);
    }
}
