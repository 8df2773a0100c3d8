// Stand-in for the trust callback interface of an SSL toolkit that no registry serves. The
// SSLContext stand-in calls it with the server's chain once JSSE's PKIX check has run.
package com.certicom.net.ssl;

import java.security.cert.X509Certificate;

public interface TrustManager
{
	/**
	 * @param certs the server's chain, its own certificate first
	 * @param status 0 when the chain verifies against the trusted certificates, non-zero when not
	 * @param arg the object given to SSLContext.setTrustManager
	 * @return false to refuse the connection
	 */
	boolean certificateCallback(X509Certificate[] certs, int status, Object arg);
}
