package com.pelvaro.sdk.security;

/**
 * Equality needs the same host string and port.
 */
class SocketKey {
    String host;

    int port;

    SocketKey(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public boolean equals(Object obj) {
        if (obj instanceof SocketKey) {
            if (host.equals(((SocketKey) obj).host)
                    && (port == ((SocketKey) obj).port)) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // The low 24 bits come from the host string's hash, the top 8 from the port's low byte.
        // Port 443 (0x1BB) gives the top byte 0xBB. No name is looked up, so a key keeps its hash.
        int hash = host.hashCode();
        hash &= 0x00FFFFFF;
        hash |= ((port & 0x000000FF) << 24);
        return hash;
    }
}
