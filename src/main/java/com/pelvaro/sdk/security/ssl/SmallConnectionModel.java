package com.pelvaro.sdk.security.ssl;

/**
 * This is the class used to define the SSL protocol to use when connecting with a peer.
 */
public class SmallConnectionModel extends ConnectionModel {

    /**
     * Create a ConnectionModel object with a reduced set of cipher suites
     */
    public SmallConnectionModel() {
        super();
        suites = new String[] {
            "TLS_AES_128_GCM_SHA256",
            "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"
        };
    }
}
