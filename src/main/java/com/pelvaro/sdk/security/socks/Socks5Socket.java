package com.pelvaro.sdk.security.socks;

import com.pelvaro.sdk.security.Socket;

public interface Socks5Socket extends Socket {
    /**
     * Gets the host of the destination established with the SOCKS server.
     */
    public String getDestinationHost();

    /**
     * Gets the port of the destination established with the SOCKS server.
     */
    public int getDestinationPort();
}
