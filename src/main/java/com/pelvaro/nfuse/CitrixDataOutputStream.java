/*
 * Collects outgoing bytes in a growable array. Each writer calls checkBuffer for the bytes it
 * needs, stores them at bufferPos and then advances it. Integers and 16-bit units are stored low
 * byte first. Only the first getBytesWritten bytes of the array from getBuffer hold data, and
 * sending them is left to the subclass's flush.
 */
package com.pelvaro.nfuse;

abstract class CitrixDataOutputStream
{
    /**
     * checkBuffer swaps in a larger array when it grows, so an array taken earlier from getBuffer
     * does not show later writes.
     */
    protected byte[] buffer;
    protected int bufferSize;
    protected int bufferPos;

    private static final int defaultInitialBufferSize = 1024;

    public CitrixDataOutputStream()
    {
        this(defaultInitialBufferSize);
    }

    public CitrixDataOutputStream(int initialSize)
    {
        bufferSize = initialSize;
        buffer = new byte[bufferSize];
        bufferPos = 0;
    }

    /**
     * Doubles the capacity until size more bytes fit after bufferPos, then copies the bytes
     * already written; e.g. capacity 1024, bufferPos 1000 and size 100 grow the buffer to 2048.
     */
    protected void checkBuffer(int size)
    {
        int sizeNeeded = bufferSize;

        if (bufferSize - bufferPos < size)
        {
            do
            {
                sizeNeeded *= 2;
            }
            while (sizeNeeded - bufferPos < size);

            byte[] newBuffer = new byte[sizeNeeded];

            System.arraycopy(buffer, 0, newBuffer, 0, bufferPos);
            bufferSize = sizeNeeded;
            buffer = newBuffer;
        }

    }

    //----------------------------------------------------------------------

    public abstract void flush() throws PNException;

    //----------------------------------------------------------------------

    public byte[] getBuffer()
    {
        // Returns the working array itself rather than a copy; its length is the capacity, not the
        // count of bytes written.
        return (buffer);
    }

    //----------------------------------------------------------------------

    public int getBytesWritten()
    {
        return (bufferPos);
    }

    //----------------------------------------------------------------------

    public void writeArray(byte[] b)
    {
        checkBuffer(b.length);
        System.arraycopy(b, 0, buffer, bufferPos, b.length);
        bufferPos += b.length;
    }

    public void writeArray(byte[] b, int pos, int length)
    {
        checkBuffer(length);
        System.arraycopy(b, pos, buffer, bufferPos, length);
        bufferPos += length;
    }

    //----------------------------------------------------------------------

    public void writeAsciiString(String s)
    {
        // Encodes with the platform default charset and appends no terminator.
        writeArray(s.getBytes());
    }

    //----------------------------------------------------------------------

    public void writeByte(int data)
    {
        checkBuffer(1);

        buffer[bufferPos] = (byte) data;
        ++bufferPos;
    }

    //----------------------------------------------------------------------

    public void writeInt(int data)
    {
        checkBuffer(4);

        // Little-endian order: 0x12345678 is stored as 78 56 34 12.
        buffer[bufferPos + 0] = (byte) (data & 0xFF);
        buffer[bufferPos + 1] = (byte) ((data >>> 8) & 0xFF);
        buffer[bufferPos + 2] = (byte) ((data >>> 16) & 0xFF);
        buffer[bufferPos + 3] = (byte) ((data >>> 24) & 0xFF);

        bufferPos += 4;
    }

    //----------------------------------------------------------------------

    public void writeShort(int data)    // 32 bits for func overloading
    {
        // Only the low 16 bits of data are stored, and the higher bits are dropped.
        checkBuffer(2);

        buffer[bufferPos + 0] = (byte) (data & 0xFF);
        buffer[bufferPos + 1] = (byte) ((data >>> 8) & 0xFF);

        bufferPos += 2;
    }

    //----------------------------------------------------------------------

    public void writeShort(short s, int pos)
    {
        // Overwrites two bytes already written at pos and leaves bufferPos unchanged; a span that
        // reaches past bufferPos is silently ignored.
        if (pos + 2 > bufferPos)
        {
            return;
        }

        buffer[pos + 0] = (byte) (s & 0xFF);
        buffer[pos + 1] = (byte) ((s >>> 8) & 0xFF);
    }

    //----------------------------------------------------------------------

    // Write an ASCII string terminated with a NULL character
    public void writeTerminatedAsciiString(String s)
    {
        writeTerminatedAsciiString(s, (byte) 0);
    }

    //----------------------------------------------------------------------

    public void writeTerminatedAsciiString(String s, byte termchar)
    {
        writeAsciiString(s);
        checkBuffer(1);
        buffer[bufferPos] = termchar;
        ++bufferPos;
    }

    //----------------------------------------------------------------------

    // Write a Unicode string terminated with a NULL character
    public void writeTerminatedUnicodeString(String s)
    {
        writeTerminatedUnicodeString(s, (short) 0);
    }

    //----------------------------------------------------------------------

    public void writeTerminatedUnicodeString(String s, short termshort)
    {
        writeUnicodeString(s);
        checkBuffer(2);
        buffer[bufferPos] = (byte) (termshort & 0xFF);
        buffer[bufferPos + 1] = (byte) ((termshort >>> 8) & 0xFF);
        bufferPos += 2;
    }

    //----------------------------------------------------------------------

    // Writes each byte of the string as a little-endian 16-bit unit
    // with a zero high byte
    public void writeUnicodeString(String s)
    {
        byte[] bytesToWrite = s.getBytes();
        int i = 0;

        checkBuffer(bytesToWrite.length * 2);

        // write our bytes
        for (i = 0; i < bytesToWrite.length; ++i)
        {
            // Each byte of the default-charset encoding becomes one unit, so a character that
            // encodes to several bytes yields several units.
            buffer[bufferPos + (i * 2)] = bytesToWrite[i];
            buffer[bufferPos + (i * 2) + 1] = 0;
        }

        // increment our pos
        bufferPos += (i * 2);
    }
}
