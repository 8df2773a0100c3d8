package com.pelvaro.sdk.security.ssl;

/**
 * This is the class used to define the SSL protocol to use when connecting with a peer.
 */
public class DetailedConnectionModel extends ConnectionModel {
	/**
	 * Construct a connection model.
	 */
	public DetailedConnectionModel() {
		super();
		suites = new String[]{
			"TLS_AES_256_GCM_SHA384",
			"TLS_AES_128_GCM_SHA256",
			"TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
			"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
			"TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
			"TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256"
		};
	}
}
