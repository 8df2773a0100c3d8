/*
 * Keeps one shared table of SSL sessions for the SSL library's session store interface. It is
 * built on Hashtable, so each operation is synchronized. Sessions are stored under a byte-array id
 * or a Serializable id.
 */
package com.pelvaro.sdk.security;

import com.certicom.net.ssl.SessionDB;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLSession;

/**
 * Byte-array ids are kept wrapped in a ByteBuffer, so an id equal in content finds the session.
 */
class CitrixSessionDB extends Hashtable implements SessionDB {

    private static SessionDB sessionDB = null;        

    private CitrixSessionDB() {}

    public void clear() {
    	super.clear();
    }

    /**
     * ByteBuffer.wrap does not copy, so an array must not change after it is used as a key.
     * ByteBuffer is not Serializable, so entries made through the byte[] overloads and through the
     * Serializable overloads never match each other.
     */
    public SSLSession get(byte id[]) {
    	return (SSLSession) super.get(ByteBuffer.wrap(id));
    }

    public SSLSession get(Serializable id) {
    	return (SSLSession) super.get(id);
    }

    /**
     * Scans the stored sessions and returns the first whose peer host equals peerId, in
     * Hashtable's undefined order, or null if none matches.
     */
    public SSLSession getByPeerID(Serializable peerId) {
    	Enumeration e = getSessions();
    	while (e.hasMoreElements()) {
            SSLSession session = (SSLSession) e.nextElement();
            if (session.getPeerHost().equals(peerId)) {
            	return session;
        	}
    	}
    	return null;
    }

    public Enumeration getKeys() {
    	return super.keys();
    }

    /**
     * Created on the first call. The method is synchronized so that concurrent first calls share
     * one instance.
     */
    public static synchronized SessionDB getSessionDB() {
        if (sessionDB == null) {
            sessionDB = new CitrixSessionDB();
        }
        return sessionDB;
    }
    
    public Enumeration getSessions() {
    	return super.elements();
    }

    public boolean isEmpty() {
    	return super.isEmpty();
    }

    public SSLSession put(byte id[], SSLSession session) {
    	return (SSLSession) super.put(ByteBuffer.wrap(id), session);
    }

    public SSLSession put(Serializable id, SSLSession session) {
    	return (SSLSession) super.put(id, session);
    }

    public SSLSession remove(byte id[]) {
    	return (SSLSession) super.remove(ByteBuffer.wrap(id));
    }

    public SSLSession remove(Serializable id) {
        return (SSLSession) super.remove(id);
    }
}
