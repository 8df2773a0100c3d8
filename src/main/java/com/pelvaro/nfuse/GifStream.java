package com.pelvaro.nfuse;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Lempel-Ziv stream
 */
class GifStream {
    /**
     * data output stream
     */
    private OutputStream outputStream;

    /**
     * stream length
     */
    private int streamLength;

    /**
     * next index
     */
    private int nextIndex = 0;

    /**
     * bits per token
     */
    private int numBitsPerToken;

    /**
     * token bits
     */
    private int numTokenBits = 6;

    /**
     * the buffer
     */
    private byte[] buffer;

    /**
     * buffer index
     */
    private int bufferIndex;

    /**
     * output bit
     */
    private int curOutputBit = 0;

    /**
     * output byte
     */
    private int outputByte = 0;

    /**
     * JVM bug hack
     */
    public static int jvmBugHack = 0;

    /**
     * consructor
     *
     * @param outputStream the data output stream
     */
    public GifStream(OutputStream outputStream) {
        this.outputStream = outputStream;

        buffer = new byte[256];
        // buffer[0] is kept for the sub-block length, so at most 255 data bytes fit from index 1.
        bufferIndex = 1;
    }

    /**
     * flush the buffer
     * @exception IOException
     */
    public void flush() throws IOException {
        // A partly filled output byte goes out too, so the last code is not lost. With nothing
        // buffered this writes nothing, so flushing again adds no empty sub-block.
        if (curOutputBit > 0) {
            buffer[bufferIndex++] = (byte) outputByte;
            curOutputBit = 0;
            outputByte = 0;
        }
        if (bufferIndex > 1) {
            buffer[0] = (byte) (bufferIndex - 1);
            outputStream.write(buffer, 0, bufferIndex);
            outputStream.flush();

            bufferIndex = 1;
        }
    }

    /**
     * write data
     *
     * @param code the code to write
     * @exception IOException
     */
    public void write(int code) throws IOException {
        // Packs one code into numTokenBits (6) bits, low bit first, and carries the rest into the
        // next byte when it straddles a boundary. Bits above the sixth are not masked off, so
        // callers must pass codes below 64.
        int i = 0;
        int remain;
        do {
            remain = 8 - curOutputBit;
            int count = numTokenBits - i;

            byte temp;

            if (i > curOutputBit) {
                temp = (byte) ((code >>> (i - curOutputBit)) & 0xffL); // >>> is the Java logical shift operator
            } else {
                temp = (byte) ((code << (curOutputBit - i)) & 0xffL);
            }
                outputByte |= temp;

                curOutputBit += count;

                i += remain;

                if (curOutputBit >= 8) {
                    curOutputBit = 0;

                    buffer[bufferIndex] = (byte) (outputByte & 0xff);
                    bufferIndex++;

                    jvmBugHack++;
                    if (jvmBugHack != 0) {
                        jvmBugHack = 0;
                    }
                    // A full buffer is written as a sub-block of the maximum 255 data bytes.
                    if (bufferIndex == 256) {
                        flush();
                    }

                    outputByte = 0;
                }
        } while (i <= numTokenBits);
    }
}
