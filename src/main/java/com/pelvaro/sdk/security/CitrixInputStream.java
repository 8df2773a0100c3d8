/*
 * Wraps a pooled socket's input in a buffered stream that reports read failures to the socket pool
 * and can check whether the connection is still alive. Reads go to the buffer, and when one fails
 * SocketPool.replaceSocket is handed the owning socket before a new IOException is thrown.
 * validate peeks one byte with a short timeout and then rewinds. merge puts in a new underlying
 * stream, so this wrapper object stays in use across a socket replacement.
 */
package com.pelvaro.sdk.security;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

class CitrixInputStream extends InputStream { 

    /**
     * Most bytes the buffer keeps for rewinding after the probe in validate, which reads just one
     * byte.
     */
    private final int readlimit = 65535;      
    /**
     * Timeout in milliseconds used only while probing, so an idle but live connection times out
     * instead of blocking the read.
     */
    private final int timeout = 1;            

    CitrixPooledSocket socket = null;         
    BufferedInputStream in = null;            


    public CitrixInputStream(CitrixPooledSocket _socket, InputStream _in) { 
        socket = _socket;
        in = new BufferedInputStream(_in);
    }

    public int available() throws IOException {                             
        return in.available();
    }                                        

    public void close() throws IOException {                
        in.close();
    }                                       

    /**
     * Marking is not offered to callers: mark does nothing, markSupported is false and reset
     * always throws, while validate uses the buffer's own mark internally.
     */
    public synchronized void mark(int readlimit) {   }    

    public boolean markSupported() { return false; }    

    public void merge(InputStream _in) { 
        in = new BufferedInputStream(_in);
    }

    public int read() throws IOException {
        try {
            return in.read();
        }
        catch (IOException ee) { 
            SocketPool.replaceSocket(socket);
            throw new IOException();
        }
    }                                           

    public int read(byte b[]) throws IOException {
        try {
            return in.read(b);                
        }
        catch (IOException ee) { 
            SocketPool.replaceSocket(socket);
            throw new IOException();
        }
    }                                    

    public int read(byte b[], int off, int len) throws IOException {
        try {
            return in.read(b, off, len);                   
        }
        catch (IOException ee) { 
            SocketPool.replaceSocket(socket);
            throw new IOException();
        }
    }                                    

    public synchronized void reset() throws IOException {
        throw new IOException();
    }                                            

    public long skip(long n) throws IOException {        
        return in.skip(n);
    }                                         

    public synchronized void validate() throws IOException { 
        if (SocketPool.debug > 0) {
            System.out.println("INPUTSTREAM: Validating socket.");
        }
        // The loop repeats until a probe completes without IOException, and asks the pool to
        // replace the socket after each failure. Each pass reads the in field again, so a stream
        // installed by merge is the one probed next.
        boolean checking = true;
        while (checking == true) {
            try {
                in.mark(readlimit);
                socket.setSoTimeout(timeout);
                try { 
                    int result = in.read();
                    // End of stream means the peer closed the connection, and it is handled like a
                    // read error.
                    if (result == -1) {
                        throw new IOException();
                    }
                }
                catch (InterruptedIOException ee) { }                   
                // Zero restores blocking reads with no timeout. The buffer's reset then pushes
                // back any byte the probe consumed, so the next real read still sees it.
                socket.setSoTimeout(0);
                in.reset();    
                checking = false;
            } 
            catch (IOException ee) {
                if (SocketPool.debug > 0) {
                    System.out.println("INPUTSTREAM: Socket invalid.");
                }
                SocketPool.replaceSocket(socket);    
            }
        }
        if (SocketPool.debug > 0) {
            System.out.println("INPUTSTREAM: Socket valid.");
        }
    }   

}
