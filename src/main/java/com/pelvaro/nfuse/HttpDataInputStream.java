package com.pelvaro.nfuse;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements HTTP input stream
 */
class HttpDataInputStream extends CitrixDataInputStream {
    private InputStream in;
    private short packetState;
    private int contentLengthIfNotChunked;
    private boolean firstRead;
    private boolean ssl;

    private static final short PACKETSTATE_HTTP = 0;
    private static final short PACKETSTATE_CONTENT = 1;
    private static final short PACKETSTATE_CONTENT_READ = 2;
    private static final short PACKETSTATE_CONTENT_CHUNKED = 3;
    private static final short PACKETSTATE_FINISHED = 4;


    /**
     * constructor
     * @param is input stream
     * @param issl input from ssl stream
     */
    public HttpDataInputStream(InputStream is, boolean issl) throws PNException {
        in = is;
        // States move HTTP, then via setChunking to CONTENT or CONTENT_CHUNKED, and end at
        // FINISHED; CONTENT passes through CONTENT_READ first.
        packetState = PACKETSTATE_HTTP;
        contentLengthIfNotChunked = 0;
        firstRead = true;
        ssl = issl;
    }

    /**
     * read count bytes into buffer at the specified offset.
     * This operation is guaranteed to read all count bytes
     * Subclasses will specialize the concrete behaviour of this stream.
     * @param buffer where the input is (write) to
     * @param startOffset start writing from the index beginning startOffset.
     * @param bytesToRead number of bytes to read
     * @param bytesTotal a copy of count that will not be modified
     * @exception PNException
     */
    public void doRead(byte[] buffer, int startOffset, int bytesToRead, int bytesTotal)
            throws PNException {
        try {
            while (bytesToRead > 0) {
                int ret = in.read(buffer, startOffset, bytesTotal);

                // -1 means the stream ended before all requested bytes arrived.
                if (ret == -1) {
                    throw new PNException("PrematurePacketEnd");
                }
                else {
                    bytesToRead = bytesToRead - ret;
                    bytesTotal = bytesTotal - ret;
                    startOffset = startOffset + ret;
                    // bufferWritePos tracks how far the inherited buffer has been filled.
                    bufferWritePos = bufferWritePos + ret;
                }
            }
        }
        catch (IOException e) {
            // When firstRead and ssl are both set, the error gets its own message key.
            if (firstRead && ssl) {
                throw new PNException("ServerReadErrorSsl", e.getLocalizedMessage());
            } else {
                throw new PNException("ServerReadError", e.getLocalizedMessage());
            }
        }
    }

    /**
     * read the next chunk of data from the HTTP stream
     * @return data read from the HTTP stream
     */
    public byte[] readNextChunk() throws PNException {
        int sizeOfNextChunk;
        byte[] nextChunk;

        switch (packetState) {
            case PACKETSTATE_HTTP :
                // Reading a body before setChunking has chosen a mode is refused.
                throw new PNException("InternalError");
            case PACKETSTATE_CONTENT :
                if (contentLengthIfNotChunked < 0) {
                    throw new PNException("BadHTTPSyntax");
                }
                // A Content-Length body comes back whole in one call. The next call returns null
                // once, and any call after that throws.
                packetState = PACKETSTATE_CONTENT_READ;
                return readArray(contentLengthIfNotChunked);
            case PACKETSTATE_CONTENT_READ :
                packetState = PACKETSTATE_FINISHED;
                return null;
            case PACKETSTATE_CONTENT_CHUNKED :
                String sizeOfNextChunkStr = readAsciiString((byte) 0x0D);
                readByte();
                readByte();
                try {
                    // Chunk sizes are hex, so "1A" means 26 bytes. Anything else on the line, such
                    // as an extension, fails the parse and gives BadHTTPSyntax.
                    sizeOfNextChunk = Integer.parseInt(sizeOfNextChunkStr, 16);
                }
                catch (NumberFormatException e) {
                    throw new PNException("BadHTTPSyntax");
                }
                if (sizeOfNextChunk < 0) {
                    throw new PNException("BadHTTPSyntax");
                }
                // A zero-size chunk ends the body, and every later call throws.
                if (sizeOfNextChunk == 0) { // last chunk
                    packetState = PACKETSTATE_FINISHED;
                    return null;
                } else {
                    nextChunk = readArray(sizeOfNextChunk);
                    // These skip the CR LF that follows each chunk's data.
                    readByte();
                    readByte();
                    return nextChunk;
                }
            case PACKETSTATE_FINISHED :
                throw new PNException("InternalError");
            default :
                return null;
        }
    }

    public byte[] readRestOfPacket() throws PNException {
        throw new PNException("InternalError");
    }

    /**
     * Sets HTTP or chunking according to the value specified
     * @param chunkingEnabled enable chinking if <code>true</code>
     * @param contentLength HTTP length if <code>!chunkingEnabled</code>
     * @exception PNException
     */
    public void setChunking(boolean chunkingEnabled, int contentLength) throws PNException {
        // Chunking can be set only once, before any body is read.
        if (packetState != PACKETSTATE_HTTP) {
            throw new PNException("InternalError");
        }

        if (chunkingEnabled) {
            packetState = PACKETSTATE_CONTENT_CHUNKED;
        } else {
            packetState = PACKETSTATE_CONTENT;
            contentLengthIfNotChunked = contentLength;
        }
    }
}
