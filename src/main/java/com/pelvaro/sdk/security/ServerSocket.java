/*
 * Declares what a listening socket offers: accepting connections as java.net sockets, closing,
 * reporting its address and local port, and the accept timeout.
 */
package com.pelvaro.sdk.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;

public interface ServerSocket {
    public java.net.Socket accept() throws IOException;

    public void close() throws IOException;

    public InetAddress getInetAddress();

    public int getLocalPort();

    public int getSoTimeout() throws IOException;

    public void setSoTimeout(int timeout) throws SocketException;

    public String toString();
}
