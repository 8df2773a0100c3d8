/*
 * Declares the operations of a connected stream socket: its input and output streams, local and
 * remote addresses and ports, closing, and the linger, read timeout and no-delay options, with the
 * same signatures java.net.Socket gives these methods.
 */
package com.pelvaro.sdk.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

public interface Socket {
    public void close() throws IOException;

    public InetAddress getInetAddress();

    public InputStream getInputStream() throws IOException;

    public InetAddress getLocalAddress();

    public int getLocalPort();

    public OutputStream getOutputStream() throws IOException;

    public int getPort();

    public int getSoLinger() throws SocketException;

    public int getSoTimeout() throws SocketException;

    public boolean getTcpNoDelay() throws SocketException;

    public void setSoLinger(boolean on, int linger) throws SocketException;

    public void setSoTimeout(int timeout) throws SocketException;

    public void setTcpNoDelay(boolean on) throws SocketException;

    public String toString();
}
