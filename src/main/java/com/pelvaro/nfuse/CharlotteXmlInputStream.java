package com.pelvaro.nfuse;

import java.io.InputStream;

/**
 * CharlotteXmlInputStream - The wrapper that connects CitrixDataInputStream and
 * Charlotte SDK Parsers
 */
public class CharlotteXmlInputStream extends InputStream {
	int byteToReturn;
	boolean endOfStream;
	byte[] xmlChunk; // XML chunk from the LAST transport packet
	int offset; // offset in xmlChunk from which the data is read
	int xmlChunkLength; // Length of xmlChunk for compare-only purposes
	CitrixDataInputStream in;

	/**
	 * CharlotteXmlInputStream constructor
	 * 
	 * @param ns
	 */
	public CharlotteXmlInputStream(CitrixDataInputStream ns) {
		in = ns;
		endOfStream = false;
	}

	/**
	 * Method read.
	 * 
	 * @return int
	 * @see java.io.InputStream#read()
	 */
	public int read() {
		if (endOfStream) {
			return -1;
		}

		if (xmlChunk == null || offset >= xmlChunkLength) {
			try {
				xmlChunk = in.readNextChunk();
			} catch (PNException pe) {
				return -1;
			}

			if (xmlChunk == null) { // End of stream
				endOfStream = true;
				return -1;
			}

			xmlChunkLength = xmlChunk.length; // Happens whenever xmlChunk is
			// read from the stream
			offset = 0;
		}

		byteToReturn = xmlChunk[offset++] & 0xFF;
		return byteToReturn;
	}

	/**
	 * Method read.
	 * 
	 * @param b
	 * @param off
	 * @param len
	 * @return int
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	public int read(byte[] b, int off, int len) {
		int size;
		if (endOfStream) {
			return -1;
		}

		if (xmlChunk == null || offset >= xmlChunkLength) {
			try {
				xmlChunk = in.readNextChunk();
			} catch (PNException pe) {
				return -1;
			}

			if (xmlChunk == null) { // End of stream
				endOfStream = true;
				return -1;
			}

			xmlChunkLength = xmlChunk.length; // Happens whenever xmlChunk is
			// read from the stream
			offset = 0;
		}

		// copy at most len bytes of what remains in the current chunk
		size = xmlChunk.length - offset;
		size = len > size ? size : len;
		System.arraycopy(xmlChunk, offset, b, off, size);
		offset += size;
		return size;
	}
}
