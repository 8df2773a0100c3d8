// Stand-in for the farm's SSL relay: a TLS server on this machine (certificate CN=localhost from
// relay.p12; relay.cer is its certificate for the portal's SslKeystore setting) that speaks SOCKS5
// inside the TLS connection (no authentication, CONNECT by domain name or IPv4), connects to the
// target and then pipes bytes both ways.
package farm;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

public class SslRelay {

	private SSLServerSocket server;
	private Vector sockets = new Vector();

	/** Starts the relay on the loopback address; port 0 picks a free port. */
	public static SslRelay start(int port, String keystore, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(keystore);
		try {
			ks.load(in, password.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);

		final SslRelay relay = new SslRelay();
		relay.server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 50,
				InetAddress.getLoopbackAddress());
		Thread t = new Thread("SslRelay") {
			public void run() {
				relay.acceptLoop();
			}
		};
		t.setDaemon(true);
		t.start();
		System.out.println("SslRelay: listening on port " + relay.getPort());
		return relay;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: farm.SslRelay port keystore password");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), args[1], args[2]);
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (sockets) {
			for (int i = 0; i < sockets.size(); i++) {
				close((Socket) sockets.elementAt(i));
			}
			sockets.removeAllElements();
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final SSLSocket client = (SSLSocket) server.accept();
				sockets.addElement(client);
				Thread t = new Thread("SslRelay connection") {
					public void run() {
						relay(client);
					}
				};
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Handshake, SOCKS5 greeting and CONNECT, then the two pipes. */
	private void relay(SSLSocket client) {
		String target = "?";
		try {
			client.startHandshake();
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();

			// greeting: VER NMETHODS METHODS...; answer "no authentication"
			if (in.readUnsignedByte() != 5) {
				throw new IOException("not SOCKS5");
			}
			in.readFully(new byte[in.readUnsignedByte()]);
			out.write(new byte[] { 5, 0 });
			out.flush();

			// request: VER CMD RSV ATYP DST.ADDR DST.PORT
			byte[] head = new byte[4];
			in.readFully(head);
			String host;
			if (head[3] == 3) {
				byte[] name = new byte[in.readUnsignedByte()];
				in.readFully(name);
				host = new String(name, "US-ASCII");
			} else if (head[3] == 1) {
				byte[] ip = new byte[4];
				in.readFully(ip);
				host = InetAddress.getByAddress(ip).getHostAddress();
			} else {
				// address type not supported
				out.write(new byte[] { 5, 8, 0, 1, 0, 0, 0, 0, 0, 0 });
				out.flush();
				throw new IOException("address type " + head[3]);
			}
			int port = in.readUnsignedShort();
			target = host + ":" + port;
			if (head[1] != 1) {
				// command not supported
				out.write(new byte[] { 5, 7, 0, 1, 0, 0, 0, 0, 0, 0 });
				out.flush();
				throw new IOException("command " + head[1]);
			}
			Socket server;
			try {
				server = new Socket(host, port);
			} catch (IOException e) {
				// connection refused
				out.write(new byte[] { 5, 5, 0, 1, 0, 0, 0, 0, 0, 0 });
				out.flush();
				throw e;
			}
			sockets.addElement(server);
			// success, in one write so the reply arrives as one record
			out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
			out.flush();
			System.out.println("SslRelay: " + client.getSession().getCipherSuite() + " CONNECT " + target);

			pipe(server.getInputStream(), out, client, server);
			pipe(in, server.getOutputStream(), client, server);
		} catch (IOException e) {
			System.out.println("SslRelay: connection to " + target + " ended: " + e);
			sockets.removeElement(client);
			close(client);
		}
	}

	/** Copies bytes from one side to the other; when either side ends, closes both. */
	private void pipe(final InputStream from, final OutputStream to, final Socket a, final Socket b) {
		Thread t = new Thread("SslRelay pipe") {
			public void run() {
				byte[] buffer = new byte[8192];
				try {
					int n;
					while ((n = from.read(buffer)) != -1) {
						to.write(buffer, 0, n);
						to.flush();
					}
				} catch (IOException e) {
					// one side went away
				} finally {
					sockets.removeElement(a);
					sockets.removeElement(b);
					close(a);
					close(b);
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}
}
