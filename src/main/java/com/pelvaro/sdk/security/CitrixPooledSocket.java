/*
 * A Socket subclass that passes its calls to a wrapped real socket, so the socket pool can hand it
 * out, take it back and swap its connection under callers. Each public constructor opens or takes
 * the real socket and builds one input wrapper and one output wrapper around its streams, passing
 * this so the wrappers can validate and report failures. close hands the object back to the pool
 * instead of closing it, and kill closes the real socket. merge installs a new real socket and
 * points both existing wrappers at it, so streams that callers already hold keep working.
 */
package com.pelvaro.sdk.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

class CitrixPooledSocket extends Socket {

    /**
     * The connected socket that queries and options are sent to. Socket methods not overridden
     * here, such as isClosed, answer from the inherited base socket, which these constructors
     * never connect.
     */
    protected Socket impl = null;
    protected CitrixOutputStream out = null;
    protected CitrixInputStream in = null;

    /**
     * Creates no connection and no wrappers, so impl, in and out stay null.
     */
    protected CitrixPooledSocket() {}

    public CitrixPooledSocket(String host, int port) 
	throws UnknownHostException, IOException {
            impl = new Socket(host, port);
            out = new CitrixOutputStream(this, impl.getOutputStream());
            in = new CitrixInputStream(this, impl.getInputStream());
        }

    public CitrixPooledSocket(String host, int port, InetAddress localAddr,
                          int localPort) throws IOException {
        impl = new Socket(host, port, localAddr, localPort);
        out = new CitrixOutputStream(this, impl.getOutputStream());
        in = new CitrixInputStream(this, impl.getInputStream());
    }

    public CitrixPooledSocket(String host, int port, boolean stream) 
        throws IOException {
        impl = new Socket(host, port, stream);
        out = new CitrixOutputStream(this, impl.getOutputStream());
        in = new CitrixInputStream(this, impl.getInputStream());

    }

    public CitrixPooledSocket(InetAddress address, int port) 
        throws IOException {
        impl = new Socket(address, port);
        out = new CitrixOutputStream(this, impl.getOutputStream());                
        in = new CitrixInputStream(this, impl.getInputStream());
    }

    public CitrixPooledSocket(InetAddress address, int port, 
                          InetAddress localAddr, int localPort)
	throws IOException {
            impl = new Socket(address, port, localAddr, localPort);
            out = new CitrixOutputStream(this, impl.getOutputStream());                
            in = new CitrixInputStream(this, impl.getInputStream());
        }

    public CitrixPooledSocket(InetAddress address, int port, boolean stream)
	throws IOException {
            impl = new Socket(address, port, stream);
            out = new CitrixOutputStream(this, impl.getOutputStream());                
            in = new CitrixInputStream(this, impl.getInputStream());
        }

    public CitrixPooledSocket(Socket _impl) 
	throws IOException { 
            impl = _impl;
            out = new CitrixOutputStream(this, impl.getOutputStream());                
            in = new CitrixInputStream(this, impl.getInputStream());
        }

    public synchronized void close() throws IOException { 
	// Return the socket to the pool to be used later.
        SocketPool.returnSocket(this);
    }
    
    public InetAddress getInetAddress() { 
	return impl.getInetAddress();
    }

    /**
     * Returns the same wrapper on every call, even after merge, rather than the real socket's
     * stream.
     */
    public InputStream getInputStream() throws IOException {  
	return in;
    }

    public InetAddress getLocalAddress() { 
	return impl.getLocalAddress();
    }

    public int getLocalPort() { 
	return impl.getLocalPort();
    }

    public OutputStream getOutputStream() throws IOException {
	return out;
    }

    public int getPort() { 
	return impl.getPort();
    }

    public int getSoLinger() throws SocketException {
	return impl.getSoLinger();
    }

    public synchronized int getSoTimeout() throws SocketException {
	return impl.getSoTimeout();
    }

    public boolean getTcpNoDelay() throws SocketException {
	return impl.getTcpNoDelay();
    }

    public boolean isConnected() {
	return impl.isConnected();
    }

    /**
     * Closes the real connection. The wrapper and its streams remain but refer to a closed socket.
     */
    public synchronized void kill() throws IOException {
        impl.close();
    }

    /**
     * The two existing wrapper objects are kept, and only their underlying streams change.
     */
    public synchronized void merge(Socket _impl) throws IOException {
        impl = _impl;
        out.merge(impl.getOutputStream());
        in.merge(impl.getInputStream());
    }

    public void setSoLinger(boolean on, int val) throws SocketException {
        impl.setSoLinger(on, val);
    }

    public synchronized void setSoTimeout(int timeout) 
	throws SocketException { 
	impl.setSoTimeout(timeout);
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
        impl.setTcpNoDelay(on);
    }

    /**
     * Gives the real socket, which bypasses the pool's close handling and the retrying streams.
     */
    public synchronized Socket strip() {
	return impl;
    }

    public String toString() {
	return impl.toString();
    }

    /**
     * Runs the input wrapper's probe. The output wrapper calls this before each write.
     */
    public void validate() throws IOException {
        in.validate();
    }
}
