// Stand-in for the session cache interface of an SSL toolkit that no registry serves. The
// SSLContext stand-in accepts one but leaves session caching to JSSE.
package com.certicom.net.ssl;

import java.io.Serializable;
import java.util.Enumeration;

import javax.net.ssl.SSLSession;

public interface SessionDB
{
	void clear();

	SSLSession get(byte[] id);

	SSLSession get(Serializable id);

	SSLSession getByPeerID(Serializable peerId);

	Enumeration getKeys();

	Enumeration getSessions();

	boolean isEmpty();

	SSLSession put(byte[] id, SSLSession session);

	SSLSession put(Serializable id, SSLSession session);

	SSLSession remove(byte[] id);

	SSLSession remove(Serializable id);
}
