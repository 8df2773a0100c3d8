package com.pelvaro.sdk.security.socks;

import com.pelvaro.sdk.security.ServerSocket;

import java.io.IOException;

/**
 * This interface describes a specialization of a server socket that implements
 * SOCKS version 5.
 *
 */
public interface Socks5ServerSocket extends ServerSocket {
    /**
     * Listens for the next connection and reads the SOCKS 5 greeting and
     * CONNECT request from the client. Note that a SOCKS 5 server socket requires
     * a second phase: completeSocks5Handshake() should be invoked once the
     * outcome of the requested connection is known.
     * @see #completeSocks5Handshake
     * @throws IOException An IO error occurred
     * @throws Socks5Exception A SOCKS error occurred
     */
    public Socks5Socket acceptSocks5() throws IOException, Socks5Exception;
    
    /**
     * Sends a response to the incoming SOCKS Connect request.
     * @param sock The socket accepted from the client
     * @param destHost The destination host, if a connection was established
     * or null for connection failure.
     * @param destPort The destination port, if a connection was established
     * or 0 for connection failure.
     * @throws IOException An IO error occurred
     */
    public void completeSocks5Handshake(Socks5Socket sock, String destHost, int destPort) throws IOException;
}
