// Stand-in for the SSL context of an SSL toolkit that no registry serves. It hands the work to
// JSSE: the trusted certificates make an in-memory PKCS12 trust store, a PKIX X509TrustManager
// checks the server's chain against it, and the chain then goes to the TrustManager's
// certificateCallback with status 0 when it verified (1 when not); a false answer fails the
// handshake with an SSLHandshakeException.
package com.certicom.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLContext
{
	/** What a hello in TLS 1.2 form may offer. */
	private static final String[] TLS12_AND_LATER = {"TLSv1.2", "TLSv1.3"};

	/** null keeps JSSE's default protocols. */
	private String[] protocols;
	private TrustManager trustManager;
	private Object trustArg;
	private KeyStore trusted;
	private SecureRandom rng;

	public SSLContext()
	{
	}

	public void setHelloProtocol(String hello)
	{
		if ("TLS1.2".equals(hello)) {
			protocols = TLS12_AND_LATER;
		}
	}

	/** arg is handed back to every certificateCallback. */
	public void setTrustManager(TrustManager manager, Object arg)
	{
		trustManager = manager;
		trustArg = arg;
	}

	/** JSSE keeps its own session cache; the table is not used. */
	public void setSessionDB(SessionDB db)
	{
	}

	public void addTrustedCertificate(X509Certificate cert) throws CertificateException
	{
		try {
			trustStore().setCertificateEntry("ca" + trusted.size(), cert);
		} catch (Exception e) { // KeyStoreException, or the empty store could not be made
			throw new CertificateException(e);
		}
	}

	public void setRNG(SecureRandom random)
	{
		rng = random;
	}

	public SSLSocketFactory getSocketFactory() throws SSLException
	{
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
			tmf.init(trustStore());
			javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
			context.init(null, new javax.net.ssl.TrustManager[] {
					new Checker((X509TrustManager) tmf.getTrustManagers()[0]) }, rng);
			return new Factory(context.getSocketFactory());
		} catch (Exception e) { // GeneralSecurityException, IOException
			throw new SSLException(e);
		}
	}

	/** Empty until a certificate is added, so JSSE's default cacerts are never trusted. */
	private KeyStore trustStore() throws Exception
	{
		if (trusted == null) {
			trusted = KeyStore.getInstance("PKCS12");
			trusted.load(null, null);
		}
		return trusted;
	}

	/** PKIX check, then the callback decides. */
	private class Checker implements X509TrustManager
	{
		private X509TrustManager pkix;

		Checker(X509TrustManager pkix)
		{
			this.pkix = pkix;
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			pkix.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			int status = 0;
			try {
				pkix.checkServerTrusted(chain, authType);
			} catch (Exception e) { // CertificateException; a RuntimeException when the store is empty
				status = 1;
			}
			if (trustManager == null ? status != 0 : !trustManager.certificateCallback(chain, status, trustArg)) {
				throw new CertificateException("server certificate refused");
			}
		}

		public X509Certificate[] getAcceptedIssuers()
		{
			return pkix.getAcceptedIssuers();
		}
	}

	/** JSSE's factory, with the hello protocol's versions enabled on each socket. */
	private class Factory extends SSLSocketFactory
	{
		private SSLSocketFactory jsse;

		Factory(SSLSocketFactory jsse)
		{
			this.jsse = jsse;
		}

		private Socket enable(Socket socket)
		{
			if (protocols != null) {
				((SSLSocket) socket).setEnabledProtocols(protocols);
			}
			return socket;
		}

		public String[] getDefaultCipherSuites()
		{
			return jsse.getDefaultCipherSuites();
		}

		public String[] getSupportedCipherSuites()
		{
			return jsse.getSupportedCipherSuites();
		}

		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
		{
			return enable(jsse.createSocket(socket, host, port, autoClose));
		}

		public Socket createSocket(String host, int port) throws IOException
		{
			return enable(jsse.createSocket(host, port));
		}

		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
		{
			return enable(jsse.createSocket(host, port, localHost, localPort));
		}

		public Socket createSocket(InetAddress host, int port) throws IOException
		{
			return enable(jsse.createSocket(host, port));
		}

		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
				throws IOException
		{
			return enable(jsse.createSocket(address, port, localAddress, localPort));
		}
	}
}
