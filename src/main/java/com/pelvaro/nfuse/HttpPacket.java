package com.pelvaro.nfuse;

/**
 *   Http Packet is an abstract class with utility and convience methods
 *   that go with nfuseweb backend protocol support
 */
abstract class HttpPacket {
    protected String contentType;

    protected int contentLength;

    protected int versionMajor;

    protected int versionMinor;

    protected final static String HTTP_VERSION_STRING = "HTTP/";

    protected final static String HTTP_REQUEST_LINE_SEPERATOR = " ";

    protected final static String HTTP_VERSION_SEPERATOR = ".";

    /**
     * Header lines take the form "Content-Length: 42".
     */
    protected final static String HTTP_HEADER_VAL_SEPERATOR = ": ";

    /**
     * HTTP header lines and the blank line ending the headers use CR LF.
     */
    protected final static String HTTP_CRLF = "\r\n";

    protected final static String HTTP_HEADER_CONTENTTYPE = "Content-Type";

    protected final static String HTTP_HEADER_CONTENTLENGTH = "Content-Length";

    protected final static String HTTP_HEADER_HOST = "Host";

    protected final static String HTTP_HEADER_CONNECTION = "Connection";

    protected final static String HTTP_KEEPALIVE =
                                      "Keep-Alive";

    // Request Types
    protected final static String HTTP_REQUESTMETHOD_POST = "POST";

    // Transfer Coding
    protected final static String HTTP_HEADER_TRANSFERCODING =
                                      "Transfer-Coding";

    protected final static String HTTP_TRANSFERCODING_CHUNKED =
                                      "Chunked";

    // Version
    protected final static int HTTP_CLIENT_VERSION_MAJOR = 1;

    /**
     * Together with HTTP_VERSION_STRING and HTTP_VERSION_SEPERATOR these give "HTTP/1.1".
     */
    protected final static int HTTP_CLIENT_VERSION_MINOR = 1;

    // URI
    protected final static String HTTP_WEBPN_URI = "/scripts/wpnbr.dll";

    public static final String HTTP_CONTENTTYPE_CHARLOTTE =
                                    "text/xml";

    // Status Codes - we are only going to look for codes we need
    protected final static int HTTP_STATUS_CONTINUE = 100;

    protected final static int HTTP_STATUS_OK = 200;
}
