/*
 * Base for request-response exchanges with a server over HTTP or through an SSL relay. It opens a
 * CitrixDataStream and a protocol marshaller, writes a marshalled request behind HTTP headers,
 * then reads the HTTP status and parses the XML reply. Subclasses supply TransactImpl, which
 * builds a request and calls sendAndReceive. Transact wraps that call with recovery: it retries
 * once after read or HTTP-syntax errors, and falls back to protocol 1.0 or 1.1 on version, parser
 * or 405 errors. sendAndReceive itself repeats a failed exchange up to retryCount times. The
 * stream, the marshaller and bFirstPacket are shared state that InitializeStreams replaces.
 */
package com.pelvaro.nfuse;

import com.pelvaro.xml.NFuseProtocol.NFuseProtocolMarshaller;
import com.pelvaro.xml.rt.XmlMessage;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;

abstract class CharlotteTransaction {
	protected String transport;
	protected String citrixServer;
	protected int citrixServerTcpPort;
	protected String sslServer;
	protected int sslServerTcpPort;
	protected CitrixDataStream PNStream;
	protected boolean bFirstPacket = true; // used to signal Http stream. Needed
	// for properly handling HttpResponded
	// Packet in request - response cycle of Client and Server.
	protected NFuseProtocolMarshaller marshaller;
	/**
	 * Buffer the marshaller writes into; sendRequestPacket reads the request bytes from it, and it
	 * is replaced whenever the marshaller is rebuilt.
	 */
	protected ByteArrayOutputStream marshallerOutputStream;
	/**
	 * Maximum number of send-receive attempts per sendAndReceive call, taken from the RetryCount
	 * property or RETRY_DEFAULT.
	 */
	protected int retryCount;
	private final static int RETRY_DEFAULT = 5;

	public CharlotteTransaction(String transport, String citrixServer,
			int citrixServerTcpPort) throws PNException {
		this(transport, citrixServer, citrixServerTcpPort, null, 0);
	}

	/**
	 * transport is matched against http and ssl ignoring case; anything else, including null,
	 * fails with TransportNotSupported before any stream is made.
	 */
	public CharlotteTransaction(String transport, String citrixServer,
			int citrixServerTcpPort, String sslServer, int sslServerTcpPort)
			throws PNException {
		this.transport = transport;
		this.citrixServer = citrixServer;
		this.citrixServerTcpPort = citrixServerTcpPort;
		this.sslServer = sslServer;
		this.sslServerTcpPort = sslServerTcpPort;

		// create stream objects
		if (transport != null
				&& (transport.equalsIgnoreCase("http") || transport
						.equalsIgnoreCase("ssl"))) {
			InitializeStreams(); // Also initializes the marshaller
			getRetryCount();
		} else {
			throw new PNException("TransportNotSupported", transport);
		}
	}

	private void InitializeMarshaller() throws PNException {
		// create and init marshaller object
		marshallerOutputStream = new ByteArrayOutputStream();

		marshaller = new NFuseProtocolMarshaller(new Integer(NFuseDtd.currentVersionMajor), new Integer(NFuseDtd.currentVersionMinor));

		if (marshaller != null) {
			if (!marshaller.Initialize(marshallerOutputStream)) {
				throw new PNException("InternalError");
			}
		} else {
			throw new PNException("InternalError");
		}
	}

	private void InitializeStreams() throws PNException {

		if (transport.equalsIgnoreCase("http")) {
			try {
				// Resolving the host first makes an unresolvable name fail at once with
				// UnknownHost.
				InetAddress.getByName(citrixServer);
			} catch (java.net.UnknownHostException e) {
				throw new PNException("UnknownHost", citrixServer);
			}

			PNStream = new CitrixHttpStream(citrixServer, citrixServerTcpPort);
		} else if (transport.equalsIgnoreCase("ssl")) {
			// SSL needs a relay host: without one this fails with InternalError, and an
			// unresolvable relay fails with ErrorId_UnknownRelayServer.
			if (sslServer == null) {
				throw new PNException("InternalError");
			} else {
				try {
					InetAddress.getByName(sslServer);
				} catch (java.net.UnknownHostException e) {
					throw new PNException("ErrorId_UnknownRelayServer",
							sslServer);
				}
				PNStream = new CitrixHttpStream(citrixServer,
						citrixServerTcpPort, sslServer, sslServerTcpPort);
			}
		}

		// Also re-initialize the marshaller
		InitializeMarshaller();
	}

	protected void ProtocolFallBack(int majorVersion, int minorVersion) throws PNException {

	}

	public void Transact() throws PNException {
		Transact(true);
	}

	/**
	 * bRetryAllowed limits recovery to one extra attempt: the recursive call passes false, so a
	 * second read or HTTP-syntax failure force-closes the stream and rethrows.
	 */
	public void Transact(boolean bRetryAllowed) throws PNException {
		try {
			TransactImpl();
			PNStream.close();
		} catch (PNException e) {
			int majorVersion, minorVersion;
			// When the server sent no version, major 1 and minor 0 are assumed, which counts as
			// 1.0 for the fallback test below.
			if (marshaller.receivedVersionMajor == null)
				majorVersion = 1;
			else
				majorVersion = marshaller.receivedVersionMajor.intValue();
			if (marshaller.receivedVersionMinor == null)
				minorVersion = 0;
			else
				minorVersion = marshaller.receivedVersionMinor.intValue();

			if (e.getErrorId().equalsIgnoreCase("ServerReadError")
					|| e.getErrorId().equalsIgnoreCase("ServerReadErrorSsl")
					|| e.getErrorId().equalsIgnoreCase("PrematurePacketEnd")
					|| e.getErrorId().equalsIgnoreCase("BadHTTPSyntax")) {
				if (!bRetryAllowed) {
					PNStream.close(true); // force close
					throw e;
				}

				// An HTTP syntax error rebuilds the whole stream and marshaller; read errors
				// rebuild only the marshaller and keep the stream.
				if (e.getErrorId().equalsIgnoreCase("BadHTTPSyntax")) {
					PNStream.close(true); // force close
					InitializeStreams();
				} else {
					InitializeMarshaller();
				}
				Transact(false); // Note that retry should not be attempted
				// again!!
			} else if (e.getErrorId().equalsIgnoreCase(
					"CharlotteErrorVersionMismatch")
					|| e
							.getErrorId()
							.equalsIgnoreCase("CharlotteErrorParserError")) {
				PNStream.close();
				// Version or parser errors fall back only when the server reported 1.0 or nothing:
				// the request is then resent with major 1 and no minor, after ProtocolFallBack
				// lets the subclass adjust it. Any other version rethrows.
				if (majorVersion == 1 && minorVersion == 0) {
					InitializeStreams();
					// The send version is set after InitializeStreams because that call creates a
					// new marshaller; values set earlier would land on the discarded one.
					marshaller.sendVersionMajor = new Integer(1);
					marshaller.sendVersionMinor = null;
					ProtocolFallBack(1, 0);
					TransactFallback(new Integer(1), null);
				} else {
					throw e;
				}
			} else if (e.getErrorId().equalsIgnoreCase("HttpErrorPacket405")) {

				// A 405 status leads to a resend at version 1.1, with the same stream rebuild and
				// ProtocolFallBack step.
				PNStream.close();
				InitializeStreams();
				marshaller.sendVersionMajor = new Integer(1);
				marshaller.sendVersionMinor = new Integer(1);
				ProtocolFallBack(1, 1);
				TransactFallback(new Integer(1), new Integer(1));
			} else if (e.getErrorId().equalsIgnoreCase("ServerReadError")
					|| e.getErrorId().equalsIgnoreCase("ServerReadErrorSsl")
					|| e.getErrorId().equalsIgnoreCase("ServerWriteError")
					|| e.getErrorId().equalsIgnoreCase("BadHTTPSyntax")
					|| e.getErrorId().equalsIgnoreCase("PrematurePacketEnd")
					|| e.getErrorId().equalsIgnoreCase("XmlParserErrorBadXml")
					|| e.getErrorId().equalsIgnoreCase("XmlParserErrorGeneric")) {
				// These ids force-close the stream before rethrowing; all other ids use a normal
				// close.
				PNStream.close(true); // force close
				throw e;
			} else {
				PNStream.close();
				throw e;
			}
		}
	}

	public void TransactFallback(Integer sendVersionMajor,
			Integer sendVersionMinor) throws PNException {
		TransactFallback(sendVersionMajor, sendVersionMinor, true);
	}

	public void TransactFallback(Integer sendVersionMajor,
			Integer sendVersionMinor, boolean bRetryAllowed)
			throws PNException {
		try {
			TransactImpl();
			PNStream.close();
		} catch (PNException e) {
			// Gives the same single retry as Transact, but the rebuilt marshaller must be given
			// the fallback version again so that the repeat keeps the older protocol.
			if (e.getErrorId().equalsIgnoreCase("ServerReadError")
					|| e.getErrorId().equalsIgnoreCase("PrematurePacketEnd")) {
				if (!bRetryAllowed) {
					PNStream.close(true); // force close
					throw e;
				}

				InitializeMarshaller();
				marshaller.sendVersionMajor = sendVersionMajor;
				marshaller.sendVersionMinor = sendVersionMinor;

				TransactFallback(sendVersionMajor, sendVersionMinor, false);
			} else if (e.getErrorId().equalsIgnoreCase("ServerReadError")
					|| e.getErrorId().equalsIgnoreCase("ServerReadErrorSsl")
					|| e.getErrorId().equalsIgnoreCase("ServerWriteError")
					|| e.getErrorId().equalsIgnoreCase("BadHTTPSyntax")
					|| e.getErrorId().equalsIgnoreCase("PrematurePacketEnd")
					|| e.getErrorId().equalsIgnoreCase("XmlParserErrorBadXml")
					|| e.getErrorId().equalsIgnoreCase("XmlParserErrorGeneric")) {
				PNStream.close(true); // force close
				throw e;
			} else {
				PNStream.close();
				throw e;
			}
		}
	}

	// Each derived class will implement this method to perform request-response
	// cycle.
	public abstract void TransactImpl() throws PNException;

	/**
	 * A missing, empty, non-numeric, zero or negative RetryCount leaves the default of 5; for
	 * example, "3" gives 3 attempts, while "-1" or "abc" gives 5.
	 */
	private void getRetryCount() throws PNException {
		retryCount = RETRY_DEFAULT;
		String retryProperty = GlobalConf
				.getConfigurationProperty("RetryCount");

		if (retryProperty == null) {
			return;
		} else if (retryProperty.length() == 0) {
			return;
		} else {
			try {
				retryCount = Integer.parseInt(retryProperty);

				if (retryCount <= 0) {
					retryCount = RETRY_DEFAULT;
				}
			} catch (NumberFormatException ex) {
				retryCount = RETRY_DEFAULT;
			}
		}
	}

	/**
	 * Always throws: the listed statuses get their own id, and any other status becomes
	 * HttpErrorPacket; each exception carries the status and the reason phrase.
	 */
	private void handleHttpErrorPacket(int httpStatus, String reasonPhrase)
			throws PNException {
		Integer i = new Integer(httpStatus);
		switch (httpStatus) {
		case 404:
			throw new PNException("HttpErrorPacket404", i, reasonPhrase);

		case 405:
			throw new PNException("HttpErrorPacket405", i, reasonPhrase);

		case 406:
			throw new PNException("HttpErrorPacket406", i, reasonPhrase);

		case 409:
			throw new PNException("HttpErrorPacket409", i, reasonPhrase);

		case 411:
			throw new PNException("HttpErrorPacket411", i, reasonPhrase);

		case 413:
			throw new PNException("HttpErrorPacket413", i, reasonPhrase);

		case 503:
			throw new PNException("HttpErrorPacket503", i, reasonPhrase);
		default:
			throw new PNException("HttpErrorPacket", i, reasonPhrase);
		}
	}

	protected XmlMessage[] receiveResponsePacket() throws PNException {
		CharlotteXmlInputStream moreXml;

		Throwable pe;

		// The second slot stays null to mark the end of the array for callers that loop until a
		// null entry.
		XmlMessage[] responseArray = new XmlMessage[2];

		receiveTransportHeaders();

		moreXml = new CharlotteXmlInputStream(PNStream.in);

		XmlMessage response = marshaller.MessageDataReceived(
				moreXml);

		if (response == null) {
			pe = marshaller.GetLastParserException();

			// A null message means parsing failed, and the parser exception recorded by the
			// marshaller decides the error id.
			if (pe == null) { // no parser exception recorded
				throw new PNException("XmlParserErrorGeneric");
			} else {
				// Class names are compared exactly, so subclasses of these exceptions fall through
				// to XmlParserErrorGeneric. A missing-file message whose text from its last dot
				// starts with .dtd, such as "name.dtd", is reported as XmlParserErrorNoDtd with
				// that message.
				if (pe.getClass().getName().equals(
						"java.io.FileNotFoundException")) {
					String fileNameWithException = pe.getMessage();
					int dtdPosition;
					if (fileNameWithException != null
							&& (dtdPosition = fileNameWithException
									.lastIndexOf(".")) != -1
							&& dtdPosition + 4 <= fileNameWithException
									.length()
							&& fileNameWithException.substring(dtdPosition,
									dtdPosition + 4).equalsIgnoreCase(".dtd")) {
						throw new PNException("XmlParserErrorNoDtd",
								fileNameWithException);
					} else {
						throw new PNException("XmlParserErrorGeneric");
					}
				} else if (pe.getClass().getName().equals(
						"org.xml.sax.SAXException")) {
					throw new PNException("XmlParserErrorBadXml");
				} else {
					throw new PNException("XmlParserErrorGeneric");
				}
			}
		}

		responseArray[0] = response;
		responseArray[1] = null;

		return responseArray;
	}

	private void receiveTransportHeaders() throws PNException {
		// Streams of any other type skip header handling.
		if (PNStream instanceof CitrixHttpStream) // Place such type check here
			// as smallest acceptible
			// common super class is
			// CitrixDataInputStream
		{
			// Headers are read only once per request: sendAndReceive sets bFirstPacket before each
			// send, and a second call without that reset fails with InternalError.
			if (bFirstPacket) {
				bFirstPacket = false;
				HttpResponsePacket hprp = new HttpResponsePacket(
						(HttpDataInputStream) PNStream.in);

				hprp.processHeaders();
				// Status 100 replies are skipped by reading the next header block until a
				// different status arrives.
				while (hprp.getStatus() == HttpPacket.HTTP_STATUS_CONTINUE) // continue status, followed by
				// null carriage return
				{
					hprp.processHeaders();
				}

				if (hprp.getStatus() != HttpPacket.HTTP_STATUS_OK) {
					handleHttpErrorPacket(hprp.getStatus(), hprp
							.getReasonPhrase());
				}
			} else {
				throw new PNException("InternalError");
			}
		}
	}

	protected XmlMessage[] sendAndReceive(XmlMessage request)
			throws PNException {
		XmlMessage retVal[] = null;
		boolean complete = false;
		int count = 0;

		// For example, with retryCount 5, failures at counts 0 to 3 rebuild the stream and retry,
		// and a fifth failure is rethrown, so at most five attempts are made. Only write, read and
		// XML parse errors are retried; any other error is rethrown at once.
		while (count < retryCount) {
			try {
				bFirstPacket = true;

				sendRequestPacket(request);
				retVal = receiveResponsePacket();

				complete = true;
			} catch (PNException e) {
				if (e.getErrorId().equalsIgnoreCase("ServerWriteError")
						|| e.getErrorId().equalsIgnoreCase("ServerReadError")
						|| e.getErrorId().equalsIgnoreCase("ServerReadErrorSsl")
						|| e.getErrorId().equalsIgnoreCase(
								"XmlParserErrorGeneric")
						|| e.getErrorId().equalsIgnoreCase(
								"XmlParserErrorBadXml")) {
					if ((count + 1) < retryCount) {
						PNStream.close();
						InitializeStreams();
						count++;
					} else {
						throw e;
					}
				} else {
					throw e;
				}
			}

			if (complete) {
				break;
			}
		}

		return retVal;
	}

	protected void sendRequestPacket(XmlMessage xml) throws PNException {
		xml.Marshall(marshaller, null);
		byte[] byteArray = marshallerOutputStream.toByteArray();

		// Only HTTP output streams are supported: the content length header is set from the
		// marshalled byte count, and keep-alive is requested.
		if (PNStream.out instanceof HttpDataOutputStream) {
			// Create Http packet
			HttpRequestPacket hrp = new HttpRequestPacket(PNStream.out);
			hrp.setContentType(HttpPacket.HTTP_CONTENTTYPE_CHARLOTTE);
			hrp.setContentLength(byteArray.length);
			hrp.setHost(GlobalConf.getLocalHostName());
			hrp.setKeepAlive(true);

			hrp.writeHeaders();
			PNStream.out.writeArray(byteArray);
			PNStream.out.flush();
		} else {
			throw new PNException("InternalError");
		}
	}
}
