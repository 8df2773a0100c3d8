/*
 * Pool key for a multiplexed SSL connection, made from the target host and port, the proxy host
 * and port, and the connection model.
 */
package com.pelvaro.sdk.security;

import com.pelvaro.sdk.security.ssl.ConnectionModel;

class MultiplexedSslSocketKey extends SocketKey {
    String proxy;
    int    proxyPort;


    // The connection model is part of the key
   ConnectionModel model;

    MultiplexedSslSocketKey(String proxy, int proxyPort,
	                 String host, int port,
			    ConnectionModel model  
	) { 
        super(host, port);
        this.proxy    = proxy;
        this.proxyPort= proxyPort;

	this.model = model;

    }

    public boolean equals(Object key) { 

	if (key instanceof MultiplexedSslSocketKey) { 
            if ((host.equals(((MultiplexedSslSocketKey) key).host)) &&
                (port == ((MultiplexedSslSocketKey) key).port) &&
		(proxy.equals( ((MultiplexedSslSocketKey) key).proxy)) &&
		(proxyPort == ((MultiplexedSslSocketKey) key).proxyPort) &&
		(model.equals( ((MultiplexedSslSocketKey) key).model))
		
                ) {
                return true;
            }
        }

        return false;


    }

    /**
     * Only the proxy fields go into the hash. The low 24 bits come from the proxy name's hash, and
     * the top byte is the low byte of proxyPort: proxyPort 8080 (0x1F90) puts 0x90 there. Keys
     * that differ only in host, port or model hash alike, and equals tells them apart.
     */
    public int hashCode() {

	int hashCode     = proxy.hashCode();
          
        hashCode   &= 0x00ffffff; // Keep the top byte free for the proxyPort.
        hashCode |=      (proxyPort & 0xff)<<24;

	return hashCode;

    }

}
