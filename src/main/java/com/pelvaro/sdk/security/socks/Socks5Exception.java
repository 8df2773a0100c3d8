/*
 * Wraps a numeric SOCKS 5 failure code in an IOException, so code that catches IOException also
 * catches it; getError() returns the code given to the constructor.
 */
package com.pelvaro.sdk.security.socks;

import java.io.IOException;

public class Socks5Exception extends IOException {
    
    /**
     * Values 2 to 8 equal the proxy reply bytes that the client maps to them, and any other
     * nonzero reply becomes GENERAL_SERVER_FAILURE.
     */
    public final static int UNKNOWN_ERROR = 0;
    public final static int GENERAL_SERVER_FAILURE = 1;
    public final static int RULESET_PROHIBITS = 2;
    public final static int NETWORK_UNREACHABLE = 3;
    public final static int HOST_UNREACHABLE = 4;
    public final static int CONNECTION_REFUSED = 5;
    public final static int TTL_EXPIRED = 6;
    public final static int UNSUPPORTED_COMMAND = 7;
    public final static int UNSUPPORTED_ADDRESS_TYPE = 8;
    public final static int BAD_SOCKET_SUPPLIED = 9;
    public final static int PROXY_UNABLE_TO_COMPLY = 10;
    public final static int PREMATURE_EOF = 11;
    
    private int error;
    
    public Socks5Exception(int error) {
        this.error = error;
    }
    
    public int getError() {
        return error;
    }
}
