/*
 * Collects output text into a list of buffers of at most 10000 characters each and hands them back
 * in the order added. getFirstChunk restarts the walk and getNextChunk continues it, starting the
 * walk on first use; an empty string marks the end.
 */
package com.pelvaro.nfuse;

import java.util.Enumeration;
import java.util.Vector;

class ReturnStrings {
    public ReturnStrings() {
    }
    public void add(String s) {
        int index = 0;
        if (s == null) {
            return;
        }
        int remaining = s.length();
        if (remaining <= 0) {
            return;
        }
        // A full last buffer is never appended to, so a fresh one is started before copying.
        if ((currentSbuf == null) ||
            (currentSbuf.length() == RETURN_CHUNK_SIZE)) {
            currentSbuf = new StringBuffer(RETURN_CHUNK_SIZE);
            sbufs.addElement(currentSbuf);
        }
        while (remaining > 0) {
            int spaceleft = RETURN_CHUNK_SIZE - currentSbuf.length();
            if (remaining < spaceleft) {
                currentSbuf.append(s.substring(index));
                return;
            }
            else {
                // Fills the current buffer to exactly 10000 and moves on. For example, with 9995
                // held and 12 added, 5 go here and the other 7 go into a new buffer.
                currentSbuf.append(s.substring(index, index + spaceleft));
                currentSbuf = new StringBuffer(RETURN_CHUNK_SIZE);
                sbufs.addElement(currentSbuf);
                remaining -= spaceleft;
                index += spaceleft;
            }
        }
    }

    public void add(String s, int start, int length) {
        add(s.substring(start, start+length));
    }

    public String getFirstChunk() {
        enumeration=null;
        return getNextChunk();
    }

    public String getNextChunk() {
        if(enumeration==null) {
            enumeration=sbufs.elements();
        }
        if (enumeration.hasMoreElements()) {
            return enumeration.nextElement().toString();
        }
        else {
            return "";
        }
    }
    Vector sbufs = new Vector();
    StringBuffer currentSbuf;
    Enumeration enumeration;
    private final static int RETURN_CHUNK_SIZE=10000;
}
