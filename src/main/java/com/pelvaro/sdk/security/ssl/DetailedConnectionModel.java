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
			"TLS_RSA_WITH_3DES_EDE_CBC_SHA",
			"TLS_RSA_WITH_RC4_128_SHA",
			"TLS_RSA_WITH_RC4_128_MD5",
			"TLS_RSA_WITH_DES_CBC_SHA",
			"TLS_RSA_EXPORT_WITH_DES40_CBC_SHA",
			"TLS_RSA_EXPORT_WITH_RC4_40_MD5"
		};
	}
}
