package com.pelvaro.sdk.security;

import java.net.InetAddress;
import java.net.UnknownHostException;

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
        // The low 24 bits come from the resolved address hash, the top 8 from the port's low byte.
        // Port 443 (0x1BB) gives the top byte 0xBB. If lookup fails, the hash is just the port.
        int vendretur = port;
        try {
            // Resolves host on every call, so each table lookup with this key may trigger a name
            // lookup.
            vendretur = InetAddress.getByName(host).hashCode();
            vendretur &= 0x00FFFFFF;
            vendretur |= ((port & 0x000000FF) << 24);
        } catch (UnknownHostException uhe) {
        }
        return vendretur;
    }
}
