package com.pelvaro.nfuse;

/**
 * Represents a incoming HTTP response packet.
 *
 */
class HttpResponsePacket extends HttpPacket {

  private HttpDataInputStream	in;

  protected int 	status;
  protected String	reasonPhrase;

  protected String	transferCoding;

  /**
   * Marks a missing Content-Length header. processHeaders rejects a 200 response that is not
   * chunked while the length still has this value.
   */
  public static final int	INVALID_CONTENT_LENGTH		= -1;

  /**
   * Constructs a response packet object and attaches it to the
   * <code>HttpDataInputStream</code>.
   * 
   * @param in	The input stream that headers will be read from.
   */  
  public HttpResponsePacket(HttpDataInputStream in) {
    this.in = in;


    // Define defaults for any fields that may not get 
    // filled in by the response packet.
    contentLength = INVALID_CONTENT_LENGTH;
  }
  

  /**
   * Advances the data input stream past all spaces and tabs 
   * until the next normal character is hit.
   */
  private void advanceWhiteSpace() throws PNException {
    // Peeking first leaves the first non-blank byte in the stream for the next read.
    while (true) {
      byte next = in.peekByte();
      if ((next == ' ') || (next == '\t'))  {
		in.readByte();
      } else {
		return;
      }
	}
  }


  /**
   * Returns the Content-Length header of the HTTP packet.
   * 
   * @return The Content-Length that was specified in the HTTP header.
   *         If a Content-Length header was not present, -1 is returned.
   */
  public int getContentLength() {
    return contentLength;
  }


  /**
   * @see HttpPacket#getContentType()
   */
  public String getContentType() {
    return contentType;
  }


  /**
   * Returns the reason-phrase (e.g. OK, Not Found, etc) from the response header.  
   *
   * @return Reason-phrase from the HTTP response header.
   */
  public String getReasonPhrase() {
    return reasonPhrase;
  }


  /**
   * Returns the status (e.g. 200, 404, etc) from the response header.
   *
   */  
  public int getStatus() {
    return status;
  }


  /**
   * Gets the HTTP headers from the input stream and fills in the
   * appropriate fields.
   */  
  public void processHeaders() throws PNException {

    // Grab the HTTP header data from the input stream until the 
    // final CrLf has been reached.
    // 
    // HTTP-Version <SP> Status-Code <SP> Reason-Phrase CRLF
    // *( field-name ":" [ field-value ] CRLF )
    // CRLF

    verifyNext(HTTP_VERSION_STRING);
    versionMajor = in.readAsciiInt();

    verifyNext((byte)'.');
    versionMinor = in.readAsciiInt();    

    verifyNext((byte)' ');
    status = in.readAsciiInt();    

    verifyNext((byte)' ');
    // The CR is not taken by this read; the verifyNext below consumes CR LF. The header reads
    // follow the same pattern, with ':' checked after each name.
    reasonPhrase = in.readAsciiString((byte)0x0D);
    verifyNext(HTTP_CRLF);

    String fieldName;
    // A line that starts with CR is the empty line that ends the headers.
    while (in.peekByte() != 0x0D) {
      fieldName = in.readAsciiString((byte)':');

      // Field names are matched ignoring case, so "content-length" is also recognized.
      if (fieldName.equalsIgnoreCase(HTTP_HEADER_CONTENTTYPE)) {
		verifyNext((byte)':');
		advanceWhiteSpace();
		contentType = in.readAsciiString((byte)0x0D);
      }
      else if (fieldName.equalsIgnoreCase(HTTP_HEADER_CONTENTLENGTH)) {
		verifyNext((byte)':');
		advanceWhiteSpace();
		contentLength = in.readAsciiInt();
      }
      else if (fieldName.equalsIgnoreCase(HTTP_HEADER_TRANSFERCODING) || fieldName.equalsIgnoreCase("Transfer-Encoding")) {
		verifyNext((byte)':');
		advanceWhiteSpace();
		transferCoding = in.readAsciiString((byte)0x0D);
      }
      else {
		verifyNext((byte)':');
		advanceWhiteSpace();
		in.readAsciiString((byte)0x0D);
      }
      verifyNext(HTTP_CRLF);      
    } // End while (read data from header)
    

    verifyNext(HTTP_CRLF);

    // Body framing is set up only for status 200; other statuses leave the stream's chunking
    // setting untouched.
    if (status == HTTP_STATUS_OK) {

      // Chunked coding takes priority, and any Content-Length is then ignored.
      if ((transferCoding != null) && transferCoding.equalsIgnoreCase(HTTP_TRANSFERCODING_CHUNKED)) {
        in.setChunking(true, 0);
      }
      else {
        // A non-chunked 200 response without a Content-Length has no way to mark where its body
        // ends.
        if (contentLength == INVALID_CONTENT_LENGTH)
          throw new PNException("BadHTTPSyntax");

        in.setChunking(false, contentLength);
      }
    }
  }


  /**
   * Verifies that the next byte is of the specified type.
   * 
   * @param expected	The byte expected to be read from the stream.
   */  
  private void verifyNext(byte expected) throws PNException {
    if (in.readByte() != expected) {
      throw new PNException("BadHTTPSyntax");
    }
  }

  
  /**
   * Verifies that the specified String appears next in the stream.
   * 
   * @param str	The String expected to be read from the stream.
   */
  private void verifyNext(String str) throws PNException {
    // The string length is used as the byte count, which matches only for single-byte ASCII text
    // such as "HTTP/" or CR LF.
    byte test[] = new byte[str.length()];
    in.readArray(test, 0, str.length());

    // The comparison ignores case, so "http/" is accepted as well.
    if (!str.equalsIgnoreCase(new String(test))) {
      throw new PNException("BadHTTPSyntax");
    }
  }

} // end class HttpResponsePacket
