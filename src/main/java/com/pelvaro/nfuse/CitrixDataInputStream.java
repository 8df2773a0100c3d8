/*
 * Buffers bytes from an abstract source in a power-of-two ring so callers can read single bytes,
 * arrays, ASCII integers and strings, and 16-bit strings, and can look ahead without consuming.
 * Each reader first calls fillBuffer with the number of bytes it needs from the read position.
 * fillBuffer grows or compacts the ring when needed and passes the missing span to the subclass's
 * doRead. The read and write positions are running counts that are masked with bufferMask on each
 * access, so their difference is the number of unread bytes.
 */
package com.pelvaro.nfuse;

abstract class CitrixDataInputStream
{
    /**
     * Backing array; its length equals bufferSize, and fillBuffer replaces both together when it
     * grows.
     */
    protected byte[] ringBuffer;
    /**
     * Read and write positions are running counts that are never wrapped and only index ringBuffer
     * through bufferMask; write minus read is the unread count, from 0 (empty) to bufferSize
     * (full).
     */
    protected int bufferReadPos;
    protected int bufferWritePos;
    protected int bufferSize;
    /**
     * Equals bufferSize - 1, so masking yields a valid index only while bufferSize is a power of
     * two; the default of 4096 is one, and growth only doubles it.
     */
    protected int bufferMask;

    private static final int defaultInitialBufferSize = 4096;

    public CitrixDataInputStream()
    {
        this(defaultInitialBufferSize);
    }

    /**
     * initialBufferSize must be a power of two, because every index into the ring is taken with
     * bufferMask.
     */
    public CitrixDataInputStream(int initialBufferSize)
    {
        bufferSize = initialBufferSize;
        bufferMask = bufferSize - 1;
        ringBuffer = new byte[bufferSize];
        bufferReadPos = 0;
        bufferWritePos = 0;
    }


    /**
     * Called only by fillBuffer, with the target array, the index where new bytes go, the number
     * of bytes still missing, and the free contiguous span that starts at that index.
     */
    public abstract void doRead(byte[] buffer, int bufferPos,
                                int bufferLeft, int bufferRightLimit) throws PNException;

    //----------------------------------------------------------------------

    private void fillBuffer(int length) throws PNException
    {
        // todo: this can be optimized, since unless we grow the buffer,
        // we can do only one read command

        // STREAM IS ONE OF 2 CASES:
        //      1) ******---************
        //         ^     ^   ^          ^
        //         Pos   Pos Pos        Size
        //         r     w   r
        //      2) --*****---------****
        //           ^   ^   ^        ^
        //           Pos Pos Pos      Size
        //           w   r   w

        int masked_read_pos = bufferReadPos & bufferMask;
        int masked_write_pos = bufferWritePos & bufferMask;
        int read_bytes;
        byte[] new_buffer;

        // fillBuffer ensures at least length unread bytes lie between the read and write
        // positions, growing the ring when free space is short. Equal masked positions count as
        // empty unless the running counts show a full ring. In this branch the data wraps, so it
        // holds bufferSize - r + w bytes and the gap r - w is free.
        if (masked_write_pos < masked_read_pos || bufferWritePos - bufferReadPos == bufferSize)
        {
            // The unread bytes here number bufferSize - r + w, so read_bytes is the shortfall;
            // e.g. with size 4096, r 3000 and w 1000 the ring holds 2096 bytes, so a length of
            // 2500 leaves 404 bytes to read into the 2000-byte gap.
            read_bytes = length -
                         (bufferSize - masked_read_pos + masked_write_pos);
            if (read_bytes > 0)
            {
                // The shortfall is larger than the gap between w and r, so the ring must grow; a
                // full ring has r equal to w, so its gap is 0 and any shortfall grows it.
                if (read_bytes > masked_read_pos - masked_write_pos)
                {
                    // ******---******* GROW!
                    int n = bufferSize;

                    // n doubles until it reaches read_bytes and then doubles once more, so it is
                    // at least bufferSize + read_bytes and holds the old contents plus the
                    // request; e.g. a full 4096 ring with length 5000 gives read_bytes 904, n
                    // stays 4096, then becomes 8192.
                    while (read_bytes > n)
                    {
                        n <<= 1;
                    }

                    n <<= 1;

                    new_buffer = new byte[n];
                    // Unwraps the data by copying the tail from r to the array's end first and
                    // then the head from 0 to w, so the unread bytes start at index 0 in order.
                    System.arraycopy(ringBuffer, masked_read_pos, new_buffer, 0,
                                     bufferSize - masked_read_pos);
                    System.arraycopy(ringBuffer, 0, new_buffer,
                                     bufferSize - masked_read_pos,
                                     masked_write_pos);

                    // The positions are rebased so that read is 0 and write is the unread count;
                    // the new bytes go straight after them without wrapping, because n leaves at
                    // least read_bytes free there.
                    bufferWritePos =
                        bufferSize - masked_read_pos + masked_write_pos;
                    bufferSize = n;
                    bufferMask = bufferSize - 1;
                    ringBuffer = new_buffer;
                    bufferReadPos = 0;
                    masked_write_pos = bufferWritePos & bufferMask;

                    doRead(ringBuffer, bufferWritePos, read_bytes,
                           bufferSize - bufferWritePos);
                }
                else
                {
                    // ---*****---- BLOCK
                    doRead(ringBuffer, masked_write_pos, read_bytes,
                           masked_read_pos - masked_write_pos);
                }
            }
        }
        else
        {
            // No wrap here: the unread bytes run from r to w, and the free space is the section
            // after w plus the section before r.
            read_bytes = length - (masked_write_pos - masked_read_pos);
            if (read_bytes > 0)
            {
                // The missing bytes fit after w, so a single read into the end section is enough.
                if (read_bytes <= bufferSize - masked_write_pos)
                {
                    // ---****---- BLOCK
                    doRead(ringBuffer, masked_write_pos, read_bytes,
                           bufferSize - masked_write_pos);
                }
                else
                {
                    // Even both free sections together are too small, so the data is moved into a
                    // larger array at index 0.
                    if (read_bytes > (bufferSize - masked_write_pos +
                                      masked_read_pos))
                    {
                        // *****---**** RESHUFFLE BUFFER
                        while (read_bytes > bufferSize - masked_write_pos)
                        {
                            // The doubling is judged against the old w, which is at least the w
                            // after rebasing, so the end section of the new array can take
                            // read_bytes.
                            bufferSize *= 2;
                        }

                        new_buffer = new byte[bufferSize];
                        // Only w - r bytes are copied because the data is contiguous; read is then
                        // rebased to 0 and write to that count.
                        System.arraycopy(ringBuffer, masked_read_pos,
                                         new_buffer, 0,
                                         masked_write_pos - masked_read_pos);
                        ringBuffer = new_buffer;
                        bufferMask = bufferSize - 1;
                        bufferWritePos = masked_write_pos - masked_read_pos;
                        bufferReadPos = 0;
                        masked_write_pos = bufferWritePos & bufferMask;

                        doRead(ringBuffer, masked_write_pos, read_bytes,
                               bufferSize - masked_write_pos);
                    }
                    else
                    {
                        // ****---***- SPILL
                        doRead(ringBuffer, masked_write_pos,
                               bufferSize - masked_write_pos,
                               bufferSize - masked_write_pos);
                        // The room exists but is split across the wrap: the first call fills the
                        // end section up to the array's end, and this call asks for the rest at
                        // index 0, limited to r so that unread bytes are not overwritten.
                        doRead(ringBuffer, 0,
                               read_bytes - (bufferSize - masked_write_pos),
                               masked_read_pos);
                    }
                }
            }
        }
    }

    //----------------------------------------------------------------------

    public void flush()
    {
        // Discards every buffered unread byte, so the next read has to go back through fillBuffer
        // for new ones.
        bufferReadPos = bufferWritePos;
    }

    //----------------------------------------------------------------------

    public byte peekByte() throws PNException
    {
        // fill buffer
        fillBuffer(1);
        // fillBuffer() ensures valid pointers
        return ringBuffer[bufferReadPos & bufferMask];
    }

    //----------------------------------------------------------------------

    public byte[] readArray(int length) throws PNException
    {
        byte[] b = new byte[length];

        readArray(b, 0, length);

        return (b);
    }

    /**
     * Consumes length bytes from the read position into dst starting at pos; fillBuffer runs first
     * so that all of them are present.
     */
    public void readArray(byte[] dst, int pos, int length)
        throws PNException
    {
        // fill buffer
        fillBuffer(length);

        int masked_write_pos = bufferWritePos & bufferMask;
        int masked_read_pos = bufferReadPos & bufferMask;

        // The bytes run past the array's end, so they are copied in two parts; e.g. size 4096, r
        // 4000 and length 200 copy 96 bytes from the end and then 104 from index 0.
        if ((masked_read_pos + length) > bufferSize)
        {
            System.arraycopy(ringBuffer, masked_read_pos, dst, pos,
                             bufferSize - masked_read_pos);
            System.arraycopy(ringBuffer, 0, dst,
                             pos + bufferSize - masked_read_pos,
                             length - (bufferSize - masked_read_pos));
        }
        else
        {
            System.arraycopy(ringBuffer, masked_read_pos, dst, pos, length);
        }
        bufferReadPos += length;
    }

    //----------------------------------------------------------------------

    // This one reads an ASCII integer from the stream
    // 0 if no digits are available
    public int readAsciiInt() throws PNException
    {
        int n = 0;
        byte[] b;

        while (true)
        {
            // Asks for n + 1 bytes so that the byte at offset n can be inspected; digits are only
            // looked at here, not consumed, and the first non-digit stays unread.
            fillBuffer(n + 1);      // fills ahead
            if (ringBuffer[(bufferReadPos + n) & bufferMask] < '0')
            {
                break;
            }
            if (ringBuffer[(bufferReadPos + n) & bufferMask] > '9')
            {
                break;
            }
            ++n;
        }

        // With no leading digit nothing is consumed and 0 is returned, the same result as the text
        // "0".
        if (n == 0)
        {
            return (0);
        }

        b = new byte[n];

        readArray(b, 0, n);

        // A digit run beyond the int range makes Integer.parseInt throw NumberFormatException; a
        // minus sign never joins the run, because '-' sorts below '0'.
        return (Integer.parseInt(new String(b, 0, n)));
    }

    //----------------------------------------------------------------------

    public String readAsciiString() throws PNException
    {
        return (readAsciiString((byte) 0));
    }

    //----------------------------------------------------------------------

    public String readAsciiString(byte termchar)
        throws PNException
    {
        // strlen counts bytes up to and including the terminator; each pass fills one more byte
        // and tests the last one, so "hi" followed by termchar stops at strlen 3.
        int strlen = 1;

        // find the length
        while (true)
        {
            // fill to that amount
            fillBuffer(strlen);

            if (ringBuffer[(bufferReadPos + strlen - 1) & bufferMask] ==
                    termchar)
            {
                break;
            }
            ++strlen;
        }

        // The copy leaves out the terminator byte, so the result has strlen - 1 bytes.
        byte[] str = new byte[strlen - 1];

        readArray(str, 0, strlen - 1);

        return (new String(str, 0, strlen - 1));
    }

    //----------------------------------------------------------------------

    public byte readByte() throws PNException
    {
        byte b;

        // fill buffer
        fillBuffer(1);

        b = ringBuffer[bufferReadPos & bufferMask];
        ++bufferReadPos;

        return (b);
    }

    //----------------------------------------------------------------------

    abstract byte[] readNextChunk() throws PNException;

    //----------------------------------------------------------------------

    public abstract byte[] readRestOfPacket() throws PNException;

    //----------------------------------------------------------------------

    public String readUnicodeString() throws PNException
    {
        return (readUnicodeString((short) 0));
    }

    //----------------------------------------------------------------------

    public String readUnicodeString(short termshort)
        throws PNException
    {
        // strlen counts 16-bit units including the terminator; each unit is two bytes with the low
        // byte first, matched against the low and then the high byte of termshort.
        int strlen = 1;

        while (true)
        {
            fillBuffer(strlen * 2);

            if (ringBuffer[(bufferReadPos + (strlen - 1) * 2) & bufferMask] ==
                    (termshort & 0xff) &&
                    ringBuffer[(bufferReadPos + (strlen - 1) * 2 + 1) &
                               bufferMask] ==
                    ((termshort >>> 8) & 0xff))
            {
                break;
            }
            ++strlen;
        }

        byte[] str = new byte[strlen - 1];
        int i = 0;

        for (i = 0; i < (strlen - 1); ++i)
        {
            // Only the low byte of each unit is kept, which reverses
            // CitrixDataOutputStream.writeUnicodeString; e.g. the bytes 41 00 42 00 00 00 give
            // "AB".
            str[i] = ringBuffer[(bufferReadPos + (i * 2)) & bufferMask];
        }

        // Consumes the text together with its two terminator bytes, which is 6 bytes in the
        // example above.
        bufferReadPos += (strlen * 2);
        return (new String(str, 0, strlen - 1));
    }
}
