// Stand-in for the farm's XML service: an HTTP server on this machine that answers
// POST /scripts/wpnbr.dll with NFuseProtocol documents computed from a farm file (see farm.txt).
// It reads requests with the JDK's DOM and writes replies by hand, without the project's
// marshaller, so the two sides check each other.
package farm;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class FarmXmlService {

	private ServerSocket server;
	private Vector connections = new Vector();
	private int requests;

	private Vector users = new Vector();
	private Vector apps = new Vector();
	private Hashtable ticketTags = new Hashtable();
	private Vector tickets = new Vector();
	private SecureRandom random = new SecureRandom();

	static class User {
		String name, domain, password;
		Vector groups = new Vector();
	}

	static class App {
		String name, fname, folder, description, winType, encryption, sound, video;
		String address, altAddress, icon;
		int width, height, scale, colour, seqNo;
		boolean desktop, onDesktop, inStartmenu, anonymous;
		Vector users = new Vector(), groups = new Vector();
	}

	/**
	 * Reads the farm file and starts serving on the loopback address; port 0 picks a free port.
	 */
	public static FarmXmlService start(int port, String farmFile) throws IOException {
		final FarmXmlService service = new FarmXmlService();
		service.readFarm(farmFile);
		// Binds to the loopback address only, so unlike a farm's service on the network it cannot
		// be reached from other machines.
		service.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread("FarmXmlService") {
			public void run() {
				service.acceptLoop();
			}
		};
		t.setDaemon(true);
		t.start();
		System.out.println("FarmXmlService: listening on port " + service.getPort() + " with "
				+ service.users.size() + " users and " + service.apps.size() + " applications");
		return service;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: farm.FarmXmlService port farm-file");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), args[1]);
		// the accept thread is a daemon: keep the program alive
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

	/** Number of documents answered so far. */
	public synchronized int requestCount() {
		return requests;
	}

	/** Whether this service issued the ticket. */
	public boolean issued(String ticket) {
		return tickets.contains(ticket);
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (connections) {
			for (int i = 0; i < connections.size(); i++) {
				try {
					((Socket) connections.elementAt(i)).close();
				} catch (IOException e) {
				}
			}
			connections.removeAllElements();
		}
	}

	// ---------------------------------------------------------------- farm file

	private void readFarm(String farmFile) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(farmFile), "UTF-8"));
		try {
			User user = null;
			App app = null;
			String line;
			int lineNo = 0;
			while ((line = in.readLine()) != null) {
				lineNo++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					StringTokenizer st = new StringTokenizer(line.substring(1, line.length() - 1));
					String kind = st.nextToken();
					String name = st.nextToken();
					user = null;
					app = null;
					if (kind.equalsIgnoreCase("user")) {
						user = new User();
						user.name = name;
						users.addElement(user);
					} else if (kind.equalsIgnoreCase("app")) {
						app = new App();
						app.name = name;
						apps.addElement(app);
					} else {
						throw new IOException(farmFile + ":" + lineNo + ": unknown block " + kind);
					}
					continue;
				}
				int eq = line.indexOf('=');
				if (eq < 0 || (user == null && app == null)) {
					throw new IOException(farmFile + ":" + lineNo + ": not a key = value line");
				}
				String key = line.substring(0, eq).trim().toLowerCase();
				String value = line.substring(eq + 1).trim();
				if (user != null) {
					if (key.equals("domain")) user.domain = value;
					else if (key.equals("password")) user.password = value;
					else if (key.equals("groups")) user.groups = list(value);
					else throw new IOException(farmFile + ":" + lineNo + ": unknown user key " + key);
				} else if (key.equals("icon")) {
					StringBuffer rows = new StringBuffer();
					for (int i = 0; i < 32; i++) {
						String row = in.readLine();
						lineNo++;
						if (row == null || (row = row.trim()).length() != 32) {
							throw new IOException(farmFile + ":" + lineNo + ": icon rows need 32 characters");
						}
						rows.append(row);
					}
					app.icon = packIcon(rows.toString());
				} else {
					if (key.equals("fname")) app.fname = value;
					else if (key.equals("folder")) app.folder = value;
					else if (key.equals("description")) app.description = value;
					else if (key.equals("wintype")) app.winType = value;
					else if (key.equals("width")) app.width = Integer.parseInt(value);
					else if (key.equals("height")) app.height = Integer.parseInt(value);
					else if (key.equals("scale")) app.scale = Integer.parseInt(value);
					else if (key.equals("colour")) app.colour = Integer.parseInt(value);
					else if (key.equals("encryption")) app.encryption = value;
					else if (key.equals("sound")) app.sound = value;
					else if (key.equals("video")) app.video = value;
					else if (key.equals("desktop")) app.desktop = value.equalsIgnoreCase("true");
					else if (key.equals("ondesktop")) app.onDesktop = value.equalsIgnoreCase("true");
					else if (key.equals("instartmenu")) app.inStartmenu = value.equalsIgnoreCase("true");
					else if (key.equals("users")) app.users = list(value);
					else if (key.equals("groups")) app.groups = list(value);
					else if (key.equals("anonymous")) app.anonymous = value.equalsIgnoreCase("true");
					else if (key.equals("address")) app.address = value;
					else if (key.equals("altaddress")) app.altAddress = value;
					else if (key.equals("seqno")) app.seqNo = Integer.parseInt(value);
					else throw new IOException(farmFile + ":" + lineNo + ": unknown app key " + key);
				}
			}
		} finally {
			in.close();
		}
	}

	private static Vector list(String value) {
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(value, ",");
		while (st.hasMoreTokens()) {
			String s = st.nextToken().trim();
			if (s.length() > 0) {
				v.addElement(s);
			}
		}
		return v;
	}

	/**
	 * Packs 32x32 icon characters into the wire layout: a 128-byte mask (1 = transparent, high bit
	 * first), then 512 bytes of pixels, two per byte, high nibble first; as hex text.
	 */
	private static String packIcon(String rows) throws IOException {
		byte[] data = new byte[128 + 512];
		for (int i = 0; i < 1024; i++) {
			char c = rows.charAt(i);
			int pixel = 0;
			if (c == '.') {
				data[i >> 3] |= (byte) (0x80 >> (i & 7));
			} else {
				pixel = Character.digit(c, 16);
				if (pixel < 0) {
					throw new IOException("bad icon character " + c);
				}
			}
			data[128 + (i >> 1)] |= (byte) ((i & 1) == 0 ? pixel << 4 : pixel);
		}
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			hex.append(Character.toUpperCase(Character.forDigit((data[i] >> 4) & 0xf, 16)));
			hex.append(Character.toUpperCase(Character.forDigit(data[i] & 0xf, 16)));
		}
		return hex.toString();
	}

	// ---------------------------------------------------------------- HTTP

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				connections.addElement(s);
				Thread t = new Thread("FarmXmlService connection") {
					public void run() {
						serve(s);
					}
				};
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Answers requests on one connection until the client closes it (keep-alive). */
	private void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				String requestLine = readLine(in);
				if (requestLine == null) {
					break;
				}
				if (requestLine.length() == 0) {
					continue;
				}
				int length = 0;
				boolean close = false;
				String header;
				while ((header = readLine(in)) != null && header.length() > 0) {
					int colon = header.indexOf(':');
					if (colon < 0) {
						continue;
					}
					String name = header.substring(0, colon).trim();
					String value = header.substring(colon + 1).trim();
					if (name.equalsIgnoreCase("Content-Length")) {
						length = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("Connection") && value.equalsIgnoreCase("close")) {
						close = true;
					}
				}
				byte[] body = new byte[length];
				int got = 0;
				while (got < length) {
					int n = in.read(body, got, length - got);
					if (n < 0) {
						throw new IOException("connection closed inside a request body");
					}
					got += n;
				}
				StringTokenizer st = new StringTokenizer(requestLine);
				String method = st.hasMoreTokens() ? st.nextToken() : "";
				String path = st.hasMoreTokens() ? st.nextToken() : "";
				if (method.equals("POST") && path.equalsIgnoreCase("/scripts/wpnbr.dll")) {
					byte[] reply = handle(body).getBytes("UTF-8");
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + reply.length
							+ "\r\n\r\n").getBytes("US-ASCII"));
					out.write(reply);
				} else {
					System.out.println("FarmXmlService: " + method + " " + path + " -> 404");
					out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
				}
				out.flush();
				if (close) {
					break;
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			connections.removeElement(s);
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** Reads one CRLF-ended line as ASCII, without the line end; null at end of stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return line.toString("US-ASCII");
	}

	// ---------------------------------------------------------------- protocol

	/** Turns one request document into the reply document. */
	private String handle(byte[] body) {
		synchronized (this) {
			requests++;
		}
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// report through the log line below, not the parser's own message on stderr
			builder.setErrorHandler(new DefaultHandler());
			root = builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
		} catch (Exception e) {
			System.out.println("FarmXmlService: unparsable document -> parser-error");
			return document("ResponseError", errorId("parser-error"));
		}
		Element request = null;
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				request = (Element) n;
				break;
			}
		}
		if (!root.getNodeName().equalsIgnoreCase("NFuseProtocol") || request == null) {
			System.out.println("FarmXmlService: no message in document -> bad-request");
			return document("ResponseError", errorId("bad-request"));
		}
		String message = request.getNodeName();
		if (message.equalsIgnoreCase("RequestAppData")) {
			return document("ResponseAppData", appData(request));
		} else if (message.equalsIgnoreCase("RequestAddress")) {
			return document("ResponseAddress", address(request));
		} else if (message.equalsIgnoreCase("RequestTicket")) {
			return document("ResponseTicket", ticket(request));
		}
		System.out.println("FarmXmlService: " + message + " -> bad-request (unknown message)");
		return document("ResponseError", errorId("bad-request"));
	}

	private String appData(Element request) {
		Vector visible = new Vector();
		String who;
		Element creds = child(request, "Credentials");
		Element group = child(request, "Group");
		String userName = creds == null ? null : text(child(creds, "UserName"));
		if (userName != null && userName.length() > 0) {
			User user = authenticate(creds);
			who = userName;
			if (user == null) {
				System.out.println("FarmXmlService: RequestAppData user=" + who + " -> failed-credentials");
				return errorId("failed-credentials");
			}
			who = user.domain + "\\" + user.name;
			for (int i = 0; i < apps.size(); i++) {
				App app = (App) apps.elementAt(i);
				if (contains(app.users, user.name) || intersects(app.groups, user.groups)) {
					visible.addElement(app);
				}
			}
		} else if (creds == null && group != null) {
			Vector groups = new Vector();
			Vector names = children(group, "GroupName");
			for (int i = 0; i < names.size(); i++) {
				groups.addElement(text((Element) names.elementAt(i)));
			}
			who = "groups " + groups;
			for (int i = 0; i < apps.size(); i++) {
				App app = (App) apps.elementAt(i);
				if (intersects(app.groups, groups)) {
					visible.addElement(app);
				}
			}
		} else {
			who = "anonymous";
			for (int i = 0; i < apps.size(); i++) {
				App app = (App) apps.elementAt(i);
				if (app.anonymous) {
					visible.addElement(app);
				}
			}
		}

		Vector names = children(request, "AppName");
		Vector answer = visible;
		if (names.size() > 0) {
			answer = new Vector();
			for (int i = 0; i < names.size(); i++) {
				App app = find(visible, text((Element) names.elementAt(i)));
				if (app == null) {
					System.out.println("FarmXmlService: RequestAppData user=" + who + " app="
							+ text((Element) names.elementAt(i)) + " -> bad-request");
					return errorId("bad-request");
				}
				answer.addElement(app);
			}
		}

		boolean icons = false;
		Vector details = children(request, "DesiredDetails");
		for (int i = 0; i < details.size(); i++) {
			String d = text((Element) details.elementAt(i));
			if (d.equalsIgnoreCase("icon") || d.equalsIgnoreCase("all")) {
				icons = true;
			}
		}

		StringBuffer xml = new StringBuffer("<AppDataSet>");
		StringBuffer listed = new StringBuffer();
		for (int i = 0; i < answer.size(); i++) {
			App app = (App) answer.elementAt(i);
			listed.append(i == 0 ? "" : ",").append(app.name);
			xml.append("<AppData>");
			xml.append(element("InName", app.name));
			xml.append(element("FName", app.fname));
			xml.append("<Details>");
			xml.append("<Settings appisdesktop=\"").append(app.desktop).append("\" appisdisabled=\"false\">");
			if (app.folder != null && app.folder.length() > 0) {
				xml.append(element("Folder", app.folder));
			}
			xml.append(element("Description", app.description));
			xml.append(element("WinWidth", "" + app.width));
			xml.append(element("WinHeight", "" + app.height));
			xml.append(element("WinColor", "" + app.colour));
			xml.append(element("WinType", app.winType));
			xml.append(element("WinScale", "" + app.scale));
			xml.append("<SoundType minimum=\"false\">").append(escape(app.sound)).append("</SoundType>");
			xml.append("<VideoType minimum=\"false\">").append(escape(app.video)).append("</VideoType>");
			xml.append("<Encryption minimum=\"false\">").append(escape(app.encryption)).append("</Encryption>");
			xml.append("<AppOnDesktop value=\"").append(app.onDesktop).append("\"/>");
			xml.append("<AppInStartmenu value=\"").append(app.inStartmenu).append("\"/>");
			xml.append("</Settings>");
			if (icons && app.icon != null) {
				xml.append(element("Icon", app.icon));
			}
			xml.append("</Details>");
			xml.append("<DataType value=\"app\"/>");
			xml.append(element("SeqNo", "" + app.seqNo));
			xml.append("</AppData>");
		}
		xml.append("</AppDataSet>");
		System.out.println("FarmXmlService: RequestAppData user=" + who + (icons ? " icons" : "") + " -> "
				+ answer.size() + " apps [" + listed + "]");
		return xml.toString();
	}

	private String address(Element request) {
		String name = text(child(child(request, "Name"), "AppName"));
		App app = find(apps, name);
		if (app == null) {
			System.out.println("FarmXmlService: RequestAddress app=" + name + " -> bad-request");
			return errorId("bad-request");
		}
		String flags = text(child(request, "Flags"));
		String address = app.address;
		if (flags != null && flags.equalsIgnoreCase("alt-addr")) {
			address = app.altAddress;
			if (address == null) {
				System.out.println("FarmXmlService: RequestAddress app=" + name + " alt-addr -> no-alt-address");
				return errorId("no-alt-address");
			}
		}
		String tag = randomString(16, "0123456789ABCDEF");
		ticketTags.put(tag, app.name);
		System.out.println("FarmXmlService: RequestAddress app=" + name + " flags=" + flags + " -> " + address
				+ " tag " + tag);
		return "<ServerAddress addresstype=\"" + (address.indexOf(':') < 0 ? "dot" : "dot-port") + "\">"
				+ escape(address) + "</ServerAddress>" + element("TicketTag", tag);
	}

	private String ticket(Element request) {
		Element creds = child(request, "Credentials");
		String who = creds == null ? null : text(child(creds, "UserName"));
		User user = creds == null ? null : authenticate(creds);
		if (user == null) {
			System.out.println("FarmXmlService: RequestTicket user=" + who + " -> failed-credentials");
			return errorId("failed-credentials");
		}
		String tag = text(child(request, "TicketTag"));
		if (tag == null || !ticketTags.containsKey(tag)) {
			System.out.println("FarmXmlService: RequestTicket user=" + who + " tag=" + tag + " -> bad-request");
			return errorId("bad-request");
		}
		String ticket = randomString(30, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
		tickets.addElement(ticket);
		System.out.println("FarmXmlService: RequestTicket user=" + who + " tag=" + tag + " app="
				+ ticketTags.get(tag) + " -> ticket " + ticket);
		return element("Ticket", ticket);
	}

	/**
	 * Checks Credentials{UserName, Domain, Password encoding="ctx1"}: the password is hex text of
	 * the UTF-16LE bytes each XORed with 0xa5. A user name "user@domain" may stand for an empty
	 * domain. Returns the user, or null.
	 */
	private User authenticate(Element creds) {
		String name = text(child(creds, "UserName"));
		String domain = text(child(creds, "Domain"));
		Element passwordElement = child(creds, "Password");
		String password = text(passwordElement);
		if (name == null || password == null) {
			return null;
		}
		if ((domain == null || domain.length() == 0) && name.indexOf('@') > 0) {
			domain = name.substring(name.indexOf('@') + 1);
			name = name.substring(0, name.indexOf('@'));
		}
		if (!passwordElement.getAttribute("encoding").equalsIgnoreCase("cleartext")) {
			if (password.length() % 2 != 0) {
				return null;
			}
			byte[] bytes = new byte[password.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				int hi = Character.digit(password.charAt(2 * i), 16);
				int lo = Character.digit(password.charAt(2 * i + 1), 16);
				if (hi < 0 || lo < 0) {
					return null;
				}
				bytes[i] = (byte) (((hi << 4) | lo) ^ 0xa5);
			}
			try {
				password = new String(bytes, "UTF-16LE");
			} catch (IOException e) {
				return null;
			}
		}
		for (int i = 0; i < users.size(); i++) {
			User user = (User) users.elementAt(i);
			// Users, domains and passwords come from the farm file and are compared here directly,
			// rather than checked against a domain's accounts as a farm's service does.
			if (user.name.equalsIgnoreCase(name) && user.domain.equalsIgnoreCase(domain)
					&& user.password.equals(password)) {
				return user;
			}
		}
		return null;
	}

	private String randomString(int length, String alphabet) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < length; i++) {
			s.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return s.toString();
	}

	private static App find(Vector apps, String name) {
		for (int i = 0; i < apps.size(); i++) {
			App app = (App) apps.elementAt(i);
			if (app.name.equalsIgnoreCase(name)) {
				return app;
			}
		}
		return null;
	}

	private static boolean contains(Vector names, String name) {
		for (int i = 0; i < names.size(); i++) {
			if (((String) names.elementAt(i)).equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private static boolean intersects(Vector a, Vector b) {
		for (int i = 0; i < b.size(); i++) {
			if (contains(a, (String) b.elementAt(i))) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- XML helpers

	/** First child element with this name (ignoring case), or null. */
	private static Element child(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equalsIgnoreCase(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Vector children(Element parent, String name) {
		Vector v = new Vector();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equalsIgnoreCase(name)) {
				v.addElement(n);
			}
		}
		return v;
	}

	/** Trimmed text of an element, or null when there is no element. */
	private static String text(Element e) {
		return e == null ? null : e.getTextContent().trim();
	}

	private static String errorId(String id) {
		return element("ErrorId", id);
	}

	private static String element(String name, String text) {
		return "<" + name + ">" + escape(text) + "</" + name + ">";
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') b.append("&lt;");
			else if (c == '>') b.append("&gt;");
			else if (c == '&') b.append("&amp;");
			else if (c == '"') b.append("&quot;");
			else b.append(c);
		}
		return b.toString();
	}

	private static String document(String message, String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
				+ "<!DOCTYPE NFuseProtocol SYSTEM \"NFuse.dtd\">\r\n"
				+ "<NFuseProtocol version=\"1.2\"><" + message + ">" + content + "</" + message
				+ "></NFuseProtocol>\r\n";
	}
}
