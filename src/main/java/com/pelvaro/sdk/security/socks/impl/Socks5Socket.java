package com.pelvaro.sdk.security.socks.impl;

import com.pelvaro.sdk.security.socks.Socks5Exception;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * This class implements a SOCKS version 5 socket on top of an underlying
 * TCP socket.
 */
public class Socks5Socket extends Socket implements com.pelvaro.sdk.security.socks.Socks5Socket {
    protected java.net.Socket impl = null;
    private String destinationHost;
    private int destinationPort;
    private String boundHostName;
    private int boundPort;

    protected Socks5Socket() {
        super();
    }

    /**
     * Constructs an instance of this class with the given host
     * and port.
     * @param destination The host to connect to
     * @param port The port to connect to
     * @throws UnknownHostException The host could not be resolved
     * @throws IOException Some kind of IO error occurred
     */
    public Socks5Socket(String destination, int port) throws UnknownHostException, IOException {
        super();
        impl = new java.net.Socket(destination, port);
    }
    
    /**
     * Constructs an instance of this class with
     * connect to the destination server and port through the
     * proxy server and port
     * @param proxy The Socks5 proxy server host
     * @param proxyPort The Socks5 proxy server port
     * @param destination The destination host
     * @param destinationPort The destination port
     * @throws UnknownHostException The proxy host could not be resolved
     * @throws IOException Some kind of IO error occurred
     * @throws Socks5Exception Some kind of SOCKS error occurred
     */
    public Socks5Socket(String proxy, int proxyPort, String destination, int destinationPort) throws UnknownHostException, IOException, Socks5Exception {
        super();
        impl = new java.net.Socket(proxy, proxyPort);
        try {
            this.connect(destination, destinationPort);
        } catch (IOException e) {
            impl.close();
            throw e;
        }
    }

    /**
     * Constructs an instance of this class with the given host
     * and port, and the given local address and port.
     * @param destination The host to connect to
     * @param port The port to connect to
     * @param localAddress The local address to bind to
     * @param localPort The local port to bind to
     * @throws IOException Some kind of IO error occurred
     */
    public Socks5Socket(String destination, int port, InetAddress localAddress, int localPort) throws IOException {
        super();
        impl = new java.net.Socket(destination, port, localAddress, localPort);
    }

    /**
     * Constructs an instance of this class with the given host
     * and port.
     * @param destination The host to connect to
     * @param port The port to connect to
     * @param stream Whether a stream socket or a datagram socket
     * should be used
     * @throws IOException Some kind of IO error occurred
     */
    public Socks5Socket(String destination, int port, boolean stream) throws IOException {
        super();
        impl = new java.net.Socket(destination, port, stream);
    }
    
    /**
     * Constructs an instance of this class with the given address
     * and port.
     * @param destination The address to connect to
     * @param port The port to connect to
     * @throws IOException Some kind of IO error occurred
     */
    public Socks5Socket(InetAddress destination, int port) throws IOException {
        super();
        impl = new java.net.Socket(destination, port);
    }

    /**
     * Constructs an instance of this class with
     * connect to the destination server and port through the
     * proxy server and port
     * @param proxy The Socks5 proxy server address
     * @param proxyPort The Socks5 proxy server port
     * @param destination The destination host
     * @param destinationPort The destination port
     * @throws IOException Some kind of IO error occurred
     * @throws Socks5Exception Some kind of SOCKS error occurred
     */
    public Socks5Socket(InetAddress proxy, int proxyPort, String destination, int destinationPort) throws IOException, Socks5Exception {
        super();
        impl = new java.net.Socket(proxy, proxyPort);
        try {
            this.connect(destination, destinationPort);
        } catch (IOException e) {
            impl.close();
            throw e;
        }
    }

    /**
     * Constructs an instance of this class with the given address
     * and port, and the given local address and port.
     * @param destination The address to connect to
     * @param port The port to connect to
     * @param localAddress The local address to bind to
     * @param localPort The local port to bind to
     * @throws IOException Some kind of IO error occurred
     */
    public Socks5Socket(InetAddress destination, int port, InetAddress localAddress, int localPort) throws IOException {
        super();
        impl = new java.net.Socket(destination, port, localAddress, localPort);
    }

    /**
     * Constructs an instance of this class with the given address
     * and port.
     * @param destination The address to connect to
     * @param port The port to connect to
     * @param stream Whether a stream socket or a datagram socket
     * should be used
     * @throws IOException Some kind of IO error occurred
     */
    public Socks5Socket(InetAddress destination, int port, boolean stream) throws IOException {
        super();
        impl = new java.net.Socket(destination, port, stream);
    }

    /**
     * Wraps an existing TCP socket.
     * @param socket The underlying TCP socket
     */
    public Socks5Socket(java.net.Socket socket) {
        super();
        impl = socket;
    }

    /**
     * Wraps an existing TCP socket to a SOCKS proxy and connects
     * through it to a specified destination.
     * @param socket The underlying TCP socket
     * @param destinationHost The destination host of the data
     * @param destinationPort The destination port
     * @throws IOException Some kind of IO error occurred
     * @throws Socks5Exception Some kind of SOCKS error occurred
     */
    public Socks5Socket(java.net.Socket socket, String destinationHost, int destinationPort) throws IOException, Socks5Exception {
        super();
        impl = socket;
        this.connect(destinationHost, destinationPort);
    }

    private void beginSocks5Handshake() throws IOException, Socks5Exception {
        // Greeting: version 5, one method offered, "no authentication"
        byte[] byteBuffer = new byte[3];
        byteBuffer[0] = (byte)5;
        byteBuffer[1] = (byte)1;
        impl.getOutputStream().write(byteBuffer);
        impl.getOutputStream().flush();

        receiveMethodSelection();
    }

    /**
     * Closes the socket, shutting down the output stream
     * and input stream on the socket.
     * @throws IOException An IO error occurred.
     */
    public synchronized void close() throws IOException {
        impl.close();
    }

    /**
     * Connects to a given destination through the SOCKS proxy
     * instance represented by the socket impl.
     * @param destination The destination
     * @param port The destination port
     */
    public void connect(String destination, int port) throws IOException, Socks5Exception {
        destinationHost = destination;
        destinationPort = port;

        this.beginSocks5Handshake();
    }

    /**
     * Gets the host of the destination established with the SOCKS server.
     */
    public String getDestinationHost() {
        return destinationHost;
    }

    /**
     * Gets the port of the destination established with the SOCKS server.
     */
    public int getDestinationPort() {
        return destinationPort;
    }
    
    /**
     * Gets the remote address of the underlying socket.
     */
    public InetAddress getInetAddress() {
        return impl.getInetAddress();
    }

    /**
     * Gets the input stream of this socket.
     * @return An InputStream for reading from this socket
     * @throws IOException An IO error occurred
     */
    public InputStream getInputStream() throws IOException {
        return impl.getInputStream();
    }

    /**
     * Gets the local address, which is the address of this host.
     * @return The local address
     */
    public InetAddress getLocalAddress() {
        return impl.getLocalAddress();
    }

    /**
     * Gets the local port of the underlying socket.
     * @return The local port
     */
    public int getLocalPort() {
        return impl.getLocalPort();
    }

    /**
     * Gets the output stream of this socket.
     * @return An OutputStream for writing to this socket
     * @throws IOException An IO error occurred
     */
    public OutputStream getOutputStream() throws IOException {
        return impl.getOutputStream();
    }

    /**
     * Gets the port of the other host on the remote end of this
     * socket.
     * @return The port of the other host, or 0 if not connected
     */
    public int getPort() {
        return impl.getPort();
    }
    
    /**
     * Returns the connection state of the underlying socket.
     */
    public boolean isConnected() {
        return impl.isConnected();
    }

    /**
     * Returns the value of setSoLinger's linger parameter.
     * @return linger or -1 if SO_LINGER is disabled.
     * @throws SocketException An error occurred getting state
     */
    public int getSoLinger() throws SocketException {
        return impl.getSoLinger();
    }
    
    /**
     * Gets timeout for read operations on this socket.
     * @throws SocketException An error occurred getting the
     * timeout.
     */
    public synchronized int getSoTimeout() throws SocketException {
        return impl.getSoTimeout();
    }

    /**
     * Returns the state of tcp no delay for this socket.
     * @return The state of tcp no delay on the underlying socket
     */
    public boolean getTcpNoDelay() throws SocketException {
        return impl.getTcpNoDelay();
    }

    private void receiveConnectReply() throws IOException, Socks5Exception {
        byte[] byteBuffer = new byte[4];
        if(readFully(impl.getInputStream(), byteBuffer) == -1) {
            throw new Socks5Exception(Socks5Exception.PREMATURE_EOF);
        }
        if(byteBuffer[0] != (byte)5) {
            throw new Socks5Exception(Socks5Exception.PROXY_UNABLE_TO_COMPLY);
        }
        if(byteBuffer[1] != (byte)0) {
            switch(byteBuffer[1]) {
            case 2:
                throw new Socks5Exception(Socks5Exception.RULESET_PROHIBITS);
            case 3:
                throw new Socks5Exception(Socks5Exception.NETWORK_UNREACHABLE);
            case 4:
                throw new Socks5Exception(Socks5Exception.HOST_UNREACHABLE);
            case 5:
                throw new Socks5Exception(Socks5Exception.CONNECTION_REFUSED);
            case 6:
                throw new Socks5Exception(Socks5Exception.TTL_EXPIRED);
            case 7:
                throw new Socks5Exception(Socks5Exception.UNSUPPORTED_COMMAND);
            case 8:
                throw new Socks5Exception(Socks5Exception.UNSUPPORTED_ADDRESS_TYPE);        
            default:
                throw new Socks5Exception(Socks5Exception.GENERAL_SERVER_FAILURE);
            }
        }

        byte[] boundAddr;
        switch(byteBuffer[3]) {
        case 1:
            boundAddr = new byte[4];
            if(readFully(impl.getInputStream(), boundAddr) == -1) {
                throw new Socks5Exception(Socks5Exception.PREMATURE_EOF);
            }
            boundHostName = "";
            for(int i = 0; i < boundAddr.length; i++) {
                boundHostName += String.valueOf(boundAddr[i] & 0xff) + ((i < boundAddr.length - 1) ? "." : "");
            }
            break;

        case 3:
            int nameLength = impl.getInputStream().read();
            if(nameLength == -1) {
                throw new Socks5Exception(Socks5Exception.PREMATURE_EOF);
            }
            boundAddr = new byte[nameLength];
            if(readFully(impl.getInputStream(), boundAddr) == -1) {
                throw new Socks5Exception(Socks5Exception.PREMATURE_EOF);
            }
            boundHostName = new String(boundAddr);
            break;

        case 4:
            boundAddr = new byte[16];
            if(readFully(impl.getInputStream(), boundAddr) == -1) {
                throw new Socks5Exception(Socks5Exception.PREMATURE_EOF);
            }
            boundHostName = InetAddress.getByAddress(boundAddr).getHostAddress();
            break;

        default:
            throw new Socks5Exception(Socks5Exception.UNSUPPORTED_ADDRESS_TYPE);
        }

        byte[] boundPortBytes = new byte[2];
        if(readFully(impl.getInputStream(), boundPortBytes) == -1) {
            throw new Socks5Exception(Socks5Exception.PREMATURE_EOF);
        }

        boundPort  = 0;
        boundPort += (boundPortBytes[0] & 0xff);
        boundPort = boundPort << 8;
        boundPort += (boundPortBytes[1] & 0xff);
    }

    /**
     * Reads until buffer is full, as a reply may arrive in several pieces.
     * @return the buffer's length, or -1 if the stream ends first
     */
    static int readFully(InputStream in, byte[] buffer) throws IOException {
        for (int n = 0, r; n < buffer.length; n += r) {
            if ((r = in.read(buffer, n, buffer.length - n)) == -1) {
                return -1;
            }
        }
        return buffer.length;
    }

    private void receiveMethodSelection() throws IOException, Socks5Exception {
        byte[] byteBuffer = new byte[2];
        if(readFully(impl.getInputStream(), byteBuffer) == -1) {
            throw new Socks5Exception(Socks5Exception.PREMATURE_EOF);
        }
        if(byteBuffer[0] != (byte)5 || byteBuffer[1] != (byte)0) {
            throw new Socks5Exception(Socks5Exception.PROXY_UNABLE_TO_COMPLY);
        }

        this.sendConnectRequest();
    }
    
    private void sendConnectRequest() throws IOException, Socks5Exception {
        // Step-1 : Get destination host and port
        byte[] hostBuffer = destinationHost.getBytes();
        byte[] byteBuffer = new byte[5];
        byteBuffer[0] = (byte)5;
        byteBuffer[1] = (byte)1;
        byteBuffer[3] = (byte)3;
        byteBuffer[4] = (byte)hostBuffer.length;
        byte[] portBuffer = new byte[2];
        portBuffer[0] = (byte)((destinationPort >> 8) & 0xff);
        portBuffer[1] = (byte)(destinationPort & 0xff);
        
        impl.getOutputStream().write(byteBuffer);
        impl.getOutputStream().write(hostBuffer);
        impl.getOutputStream().write(portBuffer);
        impl.getOutputStream().flush();

        this.receiveConnectReply();
    }
    
    /**
     * Set the destination of this connection if it wasn't known when the underlying 
     * TCP socket was opened. This is used internally for SOCKS 5 servers, and is not
     * to be used by clients.
     * @param hostname The destination host
     * @param port The destination port
     */
    public void setDestination(String hostname, int port) {
        destinationHost = hostname;
        destinationPort = port;
    }
    
    /**
     * Enables/disables SO_LINGER with the specified linger time.
     * @param on Whether or not to linger on close
     * @param linger The number of seconds to linger for
     * @throws SocketException An error occurred enabling linger
     */
    public void setSoLinger(boolean on, int linger) throws SocketException {
        impl.setSoLinger(on, linger);
    }

    /**
     * Enables/disables SO_TIMEOUT with the specified timeout, in milliseconds.
     * @param timeout The timeout to set, in milliseconds, or 0 for no timeout.
     * @throws SocketException An error occurred using timeout
     */
    public synchronized void setSoTimeout(int timeout) throws SocketException {
        impl.setSoTimeout(timeout);
    }

    /**
     * Enables/disables tcp no delay on the underlying socket.
     * @param on Whether it should be set true or false
     * @throws SocketException An error occurred using tcp no delay
     */
    public void setTcpNoDelay(boolean on) throws SocketException {
        impl.setTcpNoDelay(on);
    }
    
    /**
     * Returns the string representation of the underlying socket.
     * @return The underlying socket in String form
     */
    public String toString() {
        return impl.toString();
    }
}
