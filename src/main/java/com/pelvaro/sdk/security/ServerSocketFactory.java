/*
 * Opens a listening SOCKS5 socket on the given port, returning the implementation class behind the
 * Socks5ServerSocket type.
 */
package com.pelvaro.sdk.security;

import com.pelvaro.sdk.security.socks.Socks5ServerSocket;

import java.io.IOException;

public class ServerSocketFactory {

    public static Socks5ServerSocket createSocks5ServerSocket(int port) throws IOException {
        return
          new  com.pelvaro.sdk.security.socks.impl.Socks5ServerSocket(port);
     }

}
