/*
 * Static entry point that hands out connected sockets of four kinds: plain TCP, SSL, SOCKS5
 * through a proxy, and SOCKS5 carried inside an SSL connection to the proxy. One static flag
 * chooses the path: when pooling is on, the host-and-port overloads draw from SocketPool,
 * otherwise each call opens a new connection through SslSocketFactory or Socks5SocketFactory. The
 * overloads that take an existing socket always layer directly on it and never touch the pool.
 * destroySocket routes pooled sockets back through SocketPool so its in-use counts are adjusted.
 */
package com.pelvaro.sdk.security;

import com.pelvaro.sdk.security.socks.Socks5Exception;
import com.pelvaro.sdk.security.ssl.ConnectionModel;
import com.pelvaro.sdk.security.ssl.SslException;

import java.io.IOException;
import java.net.UnknownHostException;

public class SocketFactory {
    /**
     * Starts false, and only the enableSocketPooling methods change it; the creation methods read
     * it on every call, so enabling it affects later requests only.
     */
    private static boolean socketPooling = false;

    private SocketFactory() {
    }

    public static java.net.Socket createMultiplexedSslSocket(String socks5ProxyHost, int socks5ProxyPort,
            String host, int port, ConnectionModel conModel) throws UnknownHostException, IOException, Socks5Exception,
            SslException {
        java.net.Socket mpxSslSocket = null;

        if (socketPooling) {
            mpxSslSocket = SocketPool.getMultiplexedSslSocket(socks5ProxyHost,
                    socks5ProxyPort, host, port, conModel);
        } else {
            // Opens an SSL connection to the proxy first, then layers a SOCKS5 socket for host and
            // port on top of it, so traffic to the target travels inside the SSL connection to the
            // proxy.
            mpxSslSocket = SocketFactory.createSocks5Socket(
                    SslSocketFactory.createSocket(socks5ProxyHost, socks5ProxyPort, conModel), host, port);
        }
        return mpxSslSocket;
    }

    public static java.net.Socket createMultiplexedSslSocket(java.net.Socket socket,
            String host, int port, ConnectionModel conModel) throws IOException,
            Socks5Exception, SslException {
        return SocketFactory.createSocks5Socket(SslSocketFactory
                .createSocket(socket, conModel), host, port);
    }

    public static java.net.Socket createSocket(String host, int port) throws UnknownHostException, IOException {
        java.net.Socket socket = null;
        if (socketPooling) {
            socket = SocketPool.getSocket(host, port);
            // A pooled socket with unread bytes already waiting still holds data from an earlier
            // use; replaceSocket kills its connection and passes a freshly opened one to the
            // wrapper's merge, so the caller keeps the same returned object. The cast holds
            // because getSocket always returns the pooled wrapper type.
            if (socket.getInputStream().available() != 0) {
                SocketPool.replaceSocket((CitrixPooledSocket)socket);
            }
        } else {
            socket = new java.net.Socket(host, port);
        }
        return socket;
    }

    public static java.net.Socket createSocks5Socket(String socks5ProxyHost, int socks5ProxyPort, String host, int port)
            throws UnknownHostException, IOException, Socks5Exception {
        java.net.Socket socks5Socket = null;
        if (socketPooling) {
            socks5Socket = SocketPool.getSocks5Socket(socks5ProxyHost,
                    socks5ProxyPort, host, port);
        } else {
            socks5Socket = Socks5SocketFactory.createSocket(socks5ProxyHost,
                    socks5ProxyPort, host, port);
        }
        return socks5Socket;
    }

    public static java.net.Socket createSocks5Socket(java.net.Socket socket, String host,
            int port) throws IOException, Socks5Exception {
        return Socks5SocketFactory.createSocket(socket, host, port);
    }

    public static java.net.Socket createSslSocket(String host, int port, ConnectionModel conModel)
            throws UnknownHostException, IOException,
            SslException {
        java.net.Socket sslSocket = null;

        if (socketPooling) {
            sslSocket = SocketPool.getSslSocket(host, port, conModel);
        } else {
            sslSocket = SslSocketFactory.createSocket(host, port, conModel);
        }
        return sslSocket;
    }

    public static java.net.Socket createSslSocket(java.net.Socket socket,
            ConnectionModel conModel) throws IOException, SslException {
        return SslSocketFactory.createSocket(socket, conModel);
    }

    public static void destroySocket(java.net.Socket socket) throws IOException {
        // Pooled wrappers go back through SocketPool so it can drop them from its in-use table and
        // lower the out count before killing them; any other socket is simply closed.
        if (socket instanceof CitrixPooledSocket) {
            SocketPool.destroySocket((CitrixPooledSocket) socket);
        } else {
            socket.close();
        }
    }

    public static void enableSocketPooling() {
        socketPooling = true;
    }

    /**
     * Also sets how many idle sockets the pool keeps per key; the manager thread grows any key
     * whose pool falls below this number.
     */
    public static void enableSocketPooling(int minimumPool) {
        socketPooling = true;
        SocketPool.setMinimumPool(minimumPool);
    }

    /**
     * Returns whether socket pooling is set or not
     *
     * @return whether socket pooling is enabled
     */
    public static boolean isSocketPoolingEnabled() {
        return socketPooling;
    }

    /**
     * Pre-seeds the SSL socket factory
     */
    public static void preSeed() {
        SslSocketFactory.preSeed();
    }

    /**
     * Any value above zero makes SocketPool and its manager print trace lines to standard output.
     * Calling into SocketPool here also initializes that class, which starts the manager thread.
     */
    public static void setDebug(int debugVal) {
        SocketPool.setDebug(debugVal);
    }
}
