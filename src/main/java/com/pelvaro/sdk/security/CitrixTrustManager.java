/*
 * Accepts a server certificate chain only when the library reports it verified and the common name
 * of the leaf certificate matches the expected host.
 */
package com.pelvaro.sdk.security;

import com.certicom.net.ssl.TrustManager;

import java.security.Principal;
import java.util.StringTokenizer;

import java.security.cert.X509Certificate;

class CitrixTrustManager implements TrustManager {

    private static CitrixTrustManager manager = null;


    private CitrixTrustManager() {}                     

    public boolean certificateCallback(X509Certificate certs[], int status, 
				       Object arg) {

	int chainVerified = 0;
        boolean retVal = false;

	// Only the chainVerified status, 0, can pass. arg must be the host name String, and it is
	// compared case-insensitively with the CN of certs[0].
	if (status == chainVerified) {
	    String host = (String) arg;
	    X509Certificate cert = certs[0];
	    Principal subject = cert.getSubjectDN();
	    String subjectCN = getSubjectCN(subject.getName());

	    if (subjectCN.equalsIgnoreCase(host)) {
		retVal = true;
	    }
	}

	return retVal;
    }

    /**
     * Takes the first comma-separated part that starts with cn= in any case, so "CN=alpha, O=beta"
     * gives "alpha". If there is no CN part, the whole DN is returned.
     */
    String getSubjectCN(String subjectDN) {
	String subjectCN     = subjectDN;
	StringTokenizer toks = new StringTokenizer(subjectDN, ",");
	while (toks.hasMoreTokens()) {
	    String s = (toks.nextToken()).trim();
	    if (s.toLowerCase().startsWith("cn=")) {
		subjectCN = s.substring(3);
		break;
	    }
	}
	return subjectCN;
    }

    public static  CitrixTrustManager getTrustManager() {
	if (manager == null)
	    manager = new CitrixTrustManager();
	return manager;
    }
}
