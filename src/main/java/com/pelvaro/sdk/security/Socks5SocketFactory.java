/*
 * Builds Socks5Socket instances, either connecting to the proxy named by host and port or layering
 * on a socket that is already connected, to reach the target host and port.
 */
package com.pelvaro.sdk.security;

import com.pelvaro.sdk.security.socks.Socks5Exception;
import com.pelvaro.sdk.security.socks.impl.Socks5Socket;

import java.io.IOException;
import java.net.UnknownHostException;

class Socks5SocketFactory {

    public static java.net.Socket createSocket(String socks5ProxyHost,
            int socks5ProxyPort, String host, int port)
            throws UnknownHostException, IOException, Socks5Exception {
        return new Socks5Socket(socks5ProxyHost, socks5ProxyPort, host, port);
    }

    public static java.net.Socket createSocket(java.net.Socket socket, String host, int port)
            throws IOException, Socks5Exception {
        return new Socks5Socket(socket, host, port);
    }
}
