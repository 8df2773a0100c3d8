/*
 * Identifies an SSL connection by host, port and ConnectionModel; two keys are equal only when all
 * three match.
 */
package com.pelvaro.sdk.security;

import com.pelvaro.sdk.security.ssl.ConnectionModel;

class SslSocketKey extends SocketKey {
	ConnectionModel model;
	
	SslSocketKey(String host, int port, ConnectionModel model) {
		super(host, port);
		this.model = model;
	}
	
	public boolean equals(Object key) {
		if(key instanceof SslSocketKey &&
		        host.equals(((SslSocketKey)key).host) &&
		        port == ((SslSocketKey)key).port &&
		        model.equals(((SslSocketKey)key).model)) return true;
		return false;
	}
	
	public int hashCode() {
		int ret = port;
		int addrHash = host.hashCode();
		// The low 8 bits of the port go into the top byte and the host hash fills the lower 24
		// bits, e.g. port 443 (0x1BB) gives 0xBB000000.
		ret = (ret & 0xff) << 24;
		addrHash = addrHash & 0x00ffffff;
		ret = ret | addrHash;
		return ret;
	}
}
