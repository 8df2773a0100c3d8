package com.pelvaro.nfuse;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements HTTP data stream
 */
class HttpDataOutputStream extends CitrixDataOutputStream {
        OutputStream out;

        /**
         * constructor
         * @param os output stream
         */
        public HttpDataOutputStream(OutputStream os) {
            out = os;
        }

        /**
         * write the bytes in the buffer to the outputstream
         * @exception PNException
         */
        public void flush() throws PNException {
            // Hands the bytes to the underlying stream without calling out.flush(). If the write
            // fails, bufferPos is not reset.
            try {
                out.write(buffer, 0, bufferPos);
            }
            catch (IOException e) {
                throw new PNException("ServerWriteError", e.getLocalizedMessage());
            }
            bufferPos = 0;
        }
    }
