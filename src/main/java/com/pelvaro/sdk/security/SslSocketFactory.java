/*
 * Builds TLS client sockets configured from a ConnectionModel, either by opening a new TCP
 * connection to host and port or by layering over a TCP socket the caller supplies. Both public
 * entry points go through one private method, which creates a new SSLContext on each call. That
 * method loads the shared trust manager (keyed on the expected peer name), the shared session
 * database and the model's CA certificates, then enables the model's cipher suites and runs the
 * handshake before returning. A single SecureRandom in a static field is shared by every call; it
 * is created on first use here or earlier through preSeed().
 */
package com.pelvaro.sdk.security;

import com.certicom.net.ssl.SSLContext;
import com.pelvaro.sdk.security.ssl.ConnectionModel;
import com.pelvaro.sdk.security.ssl.SslException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Enumeration;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Creates SSL sockets, either over a new TCP connection or over an
 * existing TCP socket, configured from a ConnectionModel.
 */
class SslSocketFactory {
    
    /**
     * Stays null until the first createSocket or preSeed call creates it, and is then reused for
     * every later context.
     */
    private static SecureRandom rng = null;

    public static java.net.Socket createSocket(String host, int port, ConnectionModel model) throws UnknownHostException, IOException, SslException {
        return createSocket(null, host, port, model);
    }

    /**
     * Passing a null host and port 0 makes the private method take the expected peer name from the
     * socket itself.
     */
    public static java.net.Socket createSocket(java.net.Socket tcpSocket, ConnectionModel model) throws IOException, SslException {
        return createSocket(tcpSocket, null, 0, model);
    }

    /**
     * The certificate's CN must match host, or for an existing socket the name of its peer.
     */
    private static java.net.Socket createSocket(java.net.Socket tcpSocket, String host, int port, ConnectionModel model) throws IOException, SslException {
        // The call must supply a socket, or a host together with a nonzero port; for example
        // createSocket("h", 0, m) fails here.
        if(tcpSocket == null && (host == null || port == 0)) {
            throw new SslException(SslException.BAD_SOCKET_SUPPLIED);
        }
    
        try {
			SSLContext sslContext = new SSLContext();
			sslContext.setHelloProtocol("TLS1.2");
			// The expected name is the target host for a new connection, or the peer's host name
			// for an existing socket.
			sslContext.setTrustManager(CitrixTrustManager.getTrustManager(),
			        tcpSocket == null ? host : tcpSocket.getInetAddress().getHostName());
            sslContext.setSessionDB(CitrixSessionDB.getSessionDB());

			try {
				
				// Any failure while adding the model's CA certificates maps to
				// LOCAL_CERTIFICATE_ERROR for a CertificateException and to UNKNOWN_ERROR for
				// anything else.
				Enumeration caCerts = model.getRawCACertificates();
				while(caCerts.hasMoreElements()) {
					X509Certificate cert = (X509Certificate) caCerts.nextElement();
					sslContext.addTrustedCertificate(cert);
				}
			} catch(CertificateException ce) {
				throw new SslException(SslException.LOCAL_CERTIFICATE_ERROR);
			} catch(Throwable t) {
				throw new SslException(SslException.UNKNOWN_ERROR);
			}
			
			if(rng == null) {
				rng = new SecureRandom();
				// Drawing bytes right away makes SecureRandom seed itself now, rather than during
				// the first handshake.
				byte[] randomBytes = new byte[2000];
				rng.nextBytes(randomBytes);
			}
			
			sslContext.setRNG(rng);
			SSLSocketFactory f = sslContext.getSocketFactory();
			
			java.net.Socket tempTcpSocket;
			if(tcpSocket == null) {
			    // Errors from opening this connection lie outside the inner try, so they reach the
			    // caller as IOException or UnknownHostException and are not mapped to
			    // SslException.
			    tempTcpSocket = new java.net.Socket(host, port);
			} else {
			    tempTcpSocket = tcpSocket;
			}
			
			// The autoClose argument is true, so closing the SSL socket also closes the TCP
			// socket, including one the caller supplied.
			SSLSocket sslSocket = (SSLSocket)f.createSocket(tempTcpSocket, null, 0, true);
			sslSocket.setEnabledCipherSuites(model.getRawCipherSuites());
			
			// The catch order matters: each specific SSLException subclass comes before
			// SSLException, and SSLException comes before IOException.
			try {
				sslSocket.startHandshake();
				return sslSocket;
			} catch(SSLProtocolException spe) {
				throw new SslException(SslException.PROTOCOL_ERROR);
			} catch(SSLHandshakeException shs) {
				throw new SslException(SslException.HANDSHAKE_ERROR);
			} catch(SSLKeyException ske) {
				throw new SslException(SslException.KEY_ERROR);
			} catch(SSLPeerUnverifiedException speu) {
				throw new SslException(SslException.UNVERIFIED_PEER);
			} catch(SSLException se) {
				throw new SslException(SslException.SSL_ERROR);				
			} catch(IOException ioe) {
				throw new SslException(SslException.NETWORK_ERROR);
			} catch(Throwable t) {
				throw new SslException(SslException.UNKNOWN_ERROR);
			}			
		} catch (SSLException e) {
			throw new SslException(SslException.SSL_ERROR);
		}
    }
    
    
    /**
     * Lets callers pay the cost of seeding ahead of the first connection; it does nothing if the
     * generator already exists.
     */
    static void preSeed() {
		if(rng == null) {
			rng = new SecureRandom();
			byte[] randomBytes = new byte[2000];
			rng.nextBytes(randomBytes);
		}    	
    }
}
