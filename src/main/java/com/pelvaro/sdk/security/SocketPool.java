/*
 * Keeps idle connections per destination key and tracks which handed-out sockets belong to which
 * key. Each get method builds a key, takes the oldest idle socket for it from socketPool or opens
 * new ones wrapped in the pooled socket class, then records the socket in socketsOut and raises
 * the key's out count in the manager. returnSocket moves a socket from socketsOut back into
 * socketPool, destroySocket removes and kills it, and replaceSocket swaps a fresh connection into
 * the same wrapper. The manager thread calls grow and shrink to resize each key's idle set, and
 * each change is mirrored in its pooled and out counts.
 */
package com.pelvaro.sdk.security;

import com.pelvaro.sdk.security.socks.Socks5Exception;
import com.pelvaro.sdk.security.ssl.ConnectionModel;
import com.pelvaro.sdk.security.ssl.SslException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Hashtable;

class SocketPool {
    /**
     * Values above zero turn on trace output here and in SocketPoolManager.
     */
    static int debug = 0;

    /**
     * Target number of idle sockets per key; it drives both the fill loop in the get methods and
     * the manager's growth check.
     */
    static int minimumPool = 0;

    /**
     * Holds idle sockets; a Pooltable keeps a list per key, so put appends and remove takes the
     * first entry, which makes reuse oldest-first.
     */
    static Pooltable socketPool = new Pooltable(100, (float) 0.5);

    /**
     * Maps each handed-out socket to its key, so return, destroy and replace can find which pool
     * the socket belongs to.
     */
    static Hashtable socketsOut = new Hashtable(100, (float) 0.5);

    /**
     * Created during class initialization, so the manager's daemon thread starts the first time
     * SocketPool is used.
     */
    static SocketPoolManager manager = new SocketPoolManager();

    private SocketPool() {
    }

    static void destroySocket(CitrixPooledSocket socket) throws IOException {
        // A socket missing from socketsOut yields a null key, which recordOut ignores, so the
        // socket is still killed but no count changes.
        SocketKey key = (SocketKey) socketsOut.remove(socket);
        manager.recordOut(key, -1);
        socket.kill();
        if (debug > 0) {
            System.out.println("POOL   : Socket destroyed");
        }
    }

    public static java.net.Socket getMultiplexedSslSocket(String socks5ProxyHost,
            int socks5ProxyPort, String host, int port, ConnectionModel conModel)
            throws UnknownHostException, IOException, Socks5Exception,
            SslException {
        if (debug > 0) {
            System.out.println("POOL   : Request for mpx socket to " + host
                    + " via " + socks5ProxyHost);
        }
        MultiplexedSslSocketKey newkey = new MultiplexedSslSocketKey(socks5ProxyHost,
                socks5ProxyPort, host, port, conModel);
        java.net.Socket socket = (java.net.Socket) socketPool.remove(newkey);
        if (socket == null) {
            if (debug > 0) {
                System.out.println("POOL   : No socket available in pool");
            }
            // The loop runs once when minimumPool is 0 or 1, and minimumPool times otherwise;
            // every socket but the last is pooled and the last is handed out. With minimumPool 3,
            // sockets 0 and 1 go into the pool and socket 2 is returned; with 0 or 1, a single
            // socket is made and nothing is pooled.
            int i = 0;
            while ((i < SocketPool.minimumPool) || (i == 0)) {
                socket = new CitrixPooledSocket(SocketFactory
                        .createSocks5Socket(SslSocketFactory.createSocket(
                                socks5ProxyHost, socks5ProxyPort, conModel),
                                host, port));
                if (i < (SocketPool.minimumPool - 1)) {
                    socketPool.put(newkey, socket);
                    manager.recordPooled(newkey, 1);
                }
                i++;
            }
        } else {
            // A reused socket leaves the idle set, so the pooled count drops by one before the out
            // count rises below.
            manager.recordPooled(newkey, -1);

        }
        // Recording the key against the socket is what lets returnSocket later put it back into
        // the right pool.
        socketsOut.put(socket, newkey);
        manager.recordOut(newkey, 1);
        ((CitrixPooledSocket) socket).validate();
        return socket;
    }

    public static java.net.Socket getSocket(String host, int port)
            throws UnknownHostException, IOException {
        SocketKey newkey = new SocketKey(host, port);
        java.net.Socket socket = (java.net.Socket) socketPool.remove(newkey);
        if (socket == null) {
            int i = 0;
            // Same fill pattern as getMultiplexedSslSocket: up to minimumPool new connections,
            // with all but the last pooled.
            while ((i < SocketPool.minimumPool) || (i == 0)) {
                socket = new CitrixPooledSocket(new java.net.Socket(host, port));
                if (i < (SocketPool.minimumPool - 1)) {
                    socketPool.put(newkey, socket);
                    manager.recordPooled(newkey, 1);
                }
                i++;
            }
        } else {
            manager.recordPooled(newkey, -1);
        }
        socketsOut.put(socket, newkey);
        manager.recordOut(newkey, 1);
        ((CitrixPooledSocket) socket).validate();
        return socket;
    }

    /**
     * With cleanup false, a pooled socket is taken first and passed through strip; with cleanup
     * true, the pool is skipped and a fresh, unwrapped connection is opened from the key's fields.
     */
    static java.net.Socket getSocketFromKey(SocketKey newkey, boolean cleanup)
            throws UnknownHostException, IOException, Socks5Exception,
            SslException {
        java.net.Socket socket = null;
        if (!cleanup) {
            socket = (java.net.Socket) socketPool.remove(newkey);
            if (socket != null) {
                socket = ((CitrixPooledSocket) socket).strip();
                manager.recordPooled(newkey, -1);
                return socket;
            }
        }
        // The specific key types are tested before the base SocketKey because every key passes the
        // final instanceof SocketKey test; a null key matches no branch and ends in the
        // IOException below.
        if (newkey instanceof MultiplexedSslSocketKey) {
            socket = SocketFactory.createSocks5Socket(SslSocketFactory.createSocket(
                    ((MultiplexedSslSocketKey) newkey).proxy,
                    ((MultiplexedSslSocketKey) newkey).proxyPort,
                    ((MultiplexedSslSocketKey) newkey).model),
                    ((MultiplexedSslSocketKey) newkey).host,
                    ((MultiplexedSslSocketKey) newkey).port);
        } else if (newkey instanceof SslSocketKey) {
            socket = SslSocketFactory
                    .createSocket(((SslSocketKey) newkey).host,
                            ((SslSocketKey) newkey).port,
                            ((SslSocketKey) newkey).model);

        } else if (newkey instanceof Socks5SocketKey) {
            socket = Socks5SocketFactory.createSocket(
                    ((Socks5SocketKey) newkey).proxy,
                    ((Socks5SocketKey) newkey).proxyPort,
                    ((Socks5SocketKey) newkey).host,
                    ((Socks5SocketKey) newkey).port);

        } else if (newkey instanceof SocketKey) {
            socket = new java.net.Socket(newkey.host, newkey.port);
        }
        if (socket == null) {
            throw new IOException();
        }
        if (debug > 0) {
            System.out.println("POOL   : New socket created");
        }
        return socket;
    }

    public static java.net.Socket getSocks5Socket(String socks5ProxyHost,
            int socks5ProxyPort, String host, int port)
            throws UnknownHostException, IOException, Socks5Exception {
        Socks5SocketKey newkey = new Socks5SocketKey(socks5ProxyHost,
                socks5ProxyPort, host, port);
        java.net.Socket socket = (java.net.Socket) socketPool.remove(newkey);
        if (socket == null) {
            int i = 0;
            while ((i < SocketPool.minimumPool) || (i == 0)) {
                socket = new CitrixPooledSocket(Socks5SocketFactory
                        .createSocket(socks5ProxyHost, socks5ProxyPort, host,
                                port));
                if (i < (SocketPool.minimumPool - 1)) {
                    socketPool.put(newkey, socket);
                    manager.recordPooled(newkey, 1);
                }
                i++;
            }
        } else {
            manager.recordPooled(newkey, -1);
        }
        socketsOut.put(socket, newkey);
        manager.recordOut(newkey, 1);
        ((CitrixPooledSocket) socket).validate();
        return socket;
    }

    public static java.net.Socket getSslSocket(String host, int port, ConnectionModel conModel)
            throws UnknownHostException, IOException, SslException {
        SslSocketKey newkey = new SslSocketKey(host, port, conModel);

        java.net.Socket socket = (java.net.Socket) socketPool.remove(newkey);

        if (socket == null) {
            int i = 0;
            while ((i < SocketPool.minimumPool) || (i == 0)) {
                socket = new CitrixPooledSocket(SslSocketFactory
                        .createSocket(host, port, conModel));
                if (i < (SocketPool.minimumPool - 1)) {
                    socketPool.put(newkey, socket);
                    manager.recordPooled(newkey, 1);
                }
                i++;
            }
        } else {
            manager.recordPooled(newkey, -1);
        }
        socketsOut.put(socket, newkey);
        manager.recordOut(newkey, 1);
        ((CitrixPooledSocket) socket).validate();
        return socket;
    }

    /**
     * Opens amount fresh connections for the key and pools each one. Any failure, including a
     * refused connection, is swallowed and not counted, so if the pooled count stays below
     * minimumPool, the manager's next pass asks for the difference again.
     */
    static void grow(SocketKey keyToGrow, int amount) {
        if (debug > 0) {
            System.out.println("POOL   : The pool needs to grow by " + amount);
        }
        for (int i = 0; i < amount; i++) {
            try {
                CitrixPooledSocket socket = new CitrixPooledSocket(
                        getSocketFromKey(keyToGrow, true));
                if (socket != null) {
                    socketPool.put(keyToGrow, socket);
                    manager.recordPooled(keyToGrow, 1);
                }
            } catch (Throwable e) {
            }
        }
    }

    public static void replaceSocket(CitrixPooledSocket socket)
            throws IOException {
        if (debug > 0) {
            System.out.println("POOL   : Replacement socket requested");
        }
        // get rather than remove keeps the socket listed as out under the same key, since the
        // caller goes on using the same wrapper after the merge.
        SocketKey keyval = (SocketKey) socketsOut.get(socket);
        try {
            if (debug > 0) {
                System.out.println("POOL   : Destroying socket from replace");
            }
            // An error while killing the old connection is ignored so that a replacement is still
            // attempted.
            socket.kill();
        } catch (IOException ioe) {
        }
        java.net.Socket newSocket = null;
        // Proxy, SSL and unknown-host failures are rethrown as a bare IOException with no message
        // or cause, to match the throws clause; a null key also ends in an IOException from
        // getSocketFromKey.
        try {
            newSocket = getSocketFromKey(keyval, true);
            socket.merge(newSocket);
        } catch (Socks5Exception s5e) {
            throw new IOException();
        } catch (SslException sse) {
            throw new IOException();
        } catch (UnknownHostException uhe) {
            throw new IOException();
        }
    }

    public static void returnSocket(CitrixPooledSocket socket)
            throws IOException {
        if (debug > 0) {
            System.out.println("POOL   : Socket being returned to the pool");
        }
        // A socket not found in socketsOut is killed instead of pooled, since without its key
        // there is no pool to put it in.
        SocketKey keyval = (SocketKey) socketsOut.remove(socket);
        manager.recordOut(keyval, -1);
        if (keyval != null) {
            socketPool.put(keyval, socket);
            manager.recordPooled(keyval, 1);
        } else {
            if (debug > 0) {
                System.out.println("POOL   : Failed to return socket to the pool");
            }
            socket.kill();
        }
    }

    public static void setDebug(int newDebugVal) {
        SocketPool.debug = newDebugVal;
    }

    public static void setMinimumPool(int newMinPool) {
        SocketPool.minimumPool = newMinPool;
    }

    /**
     * Removes up to amount idle sockets, oldest first; if fewer are pooled, the later iterations
     * find none, and only the sockets found are killed and uncounted. Errors from kill are
     * ignored, so the pooled count still drops.
     */
    static void shrink(SocketKey keyToShrink, int amount) {
        if (debug > 0) {
            System.out
                    .println("POOL   : The pool needs to shrink by " + amount);
        }
        for (int i = 0; i < amount; i++) {
            CitrixPooledSocket socket = (CitrixPooledSocket) socketPool.remove(keyToShrink);
            if (socket != null) {
                try {
                    if (debug > 0) {
                        System.out.println("POOL   : Destroying socket for pool shrink");
                    }
                    socket.kill();
                } catch (IOException ioe) {
                }
                manager.recordPooled(keyToShrink, -1);
            }
        }
    }
}
