package com.pelvaro.nfuse;

/**
 * Represents an outgoing HTTP request packet.
 *
 */
class HttpRequestPacket extends HttpPacket {

  public static final int HTTP_CONTENTTYPE_SET   	 = 0x01;
  public static final int HTTP_CONTENTLENGTH_SET 	 = 0x02;
  public static final int HTTP_HOST_SET          	 = 0x04;

  private CitrixDataOutputStream out;

  private String			requestMethod;
  private String			requestURI;

  private String			host;
  /**
   * Bit mask of the optional headers that have been given a value; writeHeaders emits a header
   * only when its bit is set.
   */
  private int				setFields;
  boolean         		isKeepAlive;

  /**
   * Constructs a request packet object and attaches it to the
   * <code>CitrixDataOutputStream</code>.
   * 
   * @param out	The output stream that headers will be written to.
   */
  public HttpRequestPacket(CitrixDataOutputStream out) {

    this.out = out;

    this.versionMajor = HTTP_CLIENT_VERSION_MAJOR;
    this.versionMinor = HTTP_CLIENT_VERSION_MINOR;
    // Defaults: a POST to this fixed URI over HTTP/1.1, with no optional headers and no keep-alive
    // until the setters change them.
    this.requestURI   = HTTP_WEBPN_URI;
    this.requestMethod= HTTP_REQUESTMETHOD_POST;
    this.setFields    = 0;
    this.isKeepAlive  = false;

    return;
  }

  public void setContentLength(int length) {
    this.contentLength = length;
    // The flag is set for any value, so zero or a negative length is still written as a
    // Content-Length header.
    setFields |= HTTP_CONTENTLENGTH_SET;
  }

  public void setContentType(String contentType) {
    // A null argument leaves both the previous value and the flag unchanged, so the header is
    // never written with a null value.
    if (contentType != null) {
      this.contentType = contentType;
      setFields |= HTTP_CONTENTTYPE_SET;
    }
  }

  public void setHost(String host) {
    // As with setContentType, a null host is ignored rather than clearing an earlier one.
    if (host != null) {
      this.host = host;
      setFields |= HTTP_HOST_SET;
    }
  }


  public void setKeepAlive(boolean state) {
    isKeepAlive = state;
  }


  public void setVersionMajor(int major) {
    this.versionMajor = major;
  }


  public void setVersionMinor(int minor) {
    this.versionMinor = minor;
  }


  /**
   * Writes the Request-Line and all headers to the output stream in 
   * accordance with the HTTP 1.1 standards.
   */
  public void writeHeaders() throws PNException {

    // Write the request-line in the following order:
    // Request-Method <SP> Request-URI <SP> HTTP-Version <CRLF>
    out.writeAsciiString(requestMethod);
    out.writeAsciiString(HTTP_REQUEST_LINE_SEPERATOR);
    out.writeAsciiString(requestURI);
    out.writeAsciiString(HTTP_REQUEST_LINE_SEPERATOR);
    out.writeAsciiString(HTTP_VERSION_STRING);
    out.writeAsciiString(Integer.toString(versionMajor));
    out.writeAsciiString(HTTP_VERSION_SEPERATOR);
    out.writeAsciiString(Integer.toString(versionMinor));
    out.writeAsciiString(HTTP_CRLF);

    // Now write the headers in the following order:
    // field-name ":" <SP> field-value <CRLF>
    if ((setFields & HTTP_CONTENTTYPE_SET) != 0) {
		out.writeAsciiString(HTTP_HEADER_CONTENTTYPE);
		out.writeAsciiString(HTTP_HEADER_VAL_SEPERATOR);
    	out.writeAsciiString(this.contentType);
    	out.writeAsciiString(HTTP_CRLF);
    }

    if ((setFields & HTTP_HOST_SET) != 0) {
		out.writeAsciiString(HTTP_HEADER_HOST);
	   	out.writeAsciiString(HTTP_HEADER_VAL_SEPERATOR);
       	out.writeAsciiString(this.host);
       	out.writeAsciiString(HTTP_CRLF);
    }

    if ((setFields & HTTP_CONTENTLENGTH_SET) != 0) {
    out.writeAsciiString(HTTP_HEADER_CONTENTLENGTH);
    	 	out.writeAsciiString(HTTP_HEADER_VAL_SEPERATOR);
    	 	out.writeAsciiString(Integer.toString(contentLength));
    	 	out.writeAsciiString(HTTP_CRLF);
    }

    if (isKeepAlive) {
		out.writeAsciiString(HTTP_HEADER_CONNECTION);
	   	out.writeAsciiString(HTTP_HEADER_VAL_SEPERATOR);
       	out.writeAsciiString(HTTP_KEEPALIVE);
       	out.writeAsciiString(HTTP_CRLF);
    }


    // All the headers are done.  Now just write the CR-LF for the end of headers.
    out.writeAsciiString(HTTP_CRLF);
  }
}
