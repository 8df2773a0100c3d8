/*
 * Wraps a pooled socket's output so that writes check the connection first and carry on after
 * failures by asking the socket pool for a replacement. Each write calls the owning socket's
 * validate, then repeats the write until it succeeds, calling SocketPool.replaceSocket after every
 * IOException. merge points the wrapper at a new underlying stream, so later attempts go to the
 * replacement.
 */
package com.pelvaro.sdk.security;

import java.io.IOException;
import java.io.OutputStream;

class CitrixOutputStream extends OutputStream {
    CitrixPooledSocket socket = null;
    OutputStream out = null;

    public CitrixOutputStream(CitrixPooledSocket _socket, OutputStream _out) {
        socket = _socket;
        out = _out;
    }

    public void close() throws IOException {
	out.close();
    }                                               

    /**
     * Flush retries in the same way but does not validate first. The loop has no limit and ends
     * only when a flush succeeds.
     */
    public void flush() throws IOException {
        boolean done = false;
        while (done == false) {
            try { 
                out.flush();
                done = true;
            }
            catch (IOException ee) { 
                SocketPool.replaceSocket(socket);    
            }
        }
    }                                               

    public void merge(OutputStream _out) { 
        out = _out;
    }

    /**
     * Each pass reads the out field again, so a stream installed by merge is the one written next.
     */
    public void write(int b) throws IOException {        
        boolean done = false;
        socket.validate();
        while (done == false) {
            try {                 
                out.write(b);                
                done = true;
            } 
            catch (IOException ee) { 
                SocketPool.replaceSocket(socket);
            }
        }
    }                                           

    public void write(byte b[]) throws IOException {
        boolean done = false;
        socket.validate();
        while (done == false) { 
            try {
                out.write(b);                
                done = true;
            } 
            catch (IOException ee) { 
                SocketPool.replaceSocket(socket);
            }
        }

    }                                             

    public void write(byte b[], int off, int len) throws IOException {        
        boolean done = false;
        socket.validate();
        while (done == false) { 
            try {
                out.write(b, off, len);                
                done = true;
            }        
            catch (IOException ee) { 
                SocketPool.replaceSocket(socket);
            }
        }
    }                                    
   

}
