/*
 * Pool key for a SOCKS5 connection, equal only when target host, target port, proxy host and proxy
 * port all match.
 */
package com.pelvaro.sdk.security;

class Socks5SocketKey extends SocketKey {
    String proxy;

    int proxyPort;

    Socks5SocketKey(String proxy, int proxyPort, String host, int port) {
        super(host, port);
        this.proxy = proxy;
        this.proxyPort = proxyPort;
    }

    public boolean equals(Object obj) {
        if (obj instanceof Socks5SocketKey) {
            if (host.equals(((Socks5SocketKey) obj).host)
                    && (port == ((Socks5SocketKey) obj).port)
                    && proxy.equals(((Socks5SocketKey) obj).proxy)
                    && (proxyPort == ((Socks5SocketKey) obj).proxyPort)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the proxy feeds the hash, as the low 24 bits of its name's hash plus the low byte of
     * proxyPort, so keys through one proxy share a bucket and equals tells them apart.
     */
    public int hashCode() {
        int hash = proxy.hashCode();
        hash &= 0x00FFFFFF;
        hash |= ((proxyPort & 0x000000FF) << 24);
        return hash;
    }
}
