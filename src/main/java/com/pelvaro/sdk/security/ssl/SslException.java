package com.pelvaro.sdk.security.ssl;

import java.io.IOException;

/**
 * This is the exception that is thrown if we have an error with SSL.
 */
public class SslException extends IOException
{
	/** Unknown error.*/
	public static final int UNKNOWN_ERROR = 0;
	/** Keystore error. */
	public static final int KEYSTORE_ERROR = 1;
	/** Network error. */
	public static final int NETWORK_ERROR = 2;
	/** SSL protocol error. */
	public static final int SSL_ERROR = 3;
	/** Our local certificate is invalid. */
	public static final int LOCAL_CERTIFICATE_ERROR = 4;
	/** The peer certificate is invalid. */
	public static final int REMOTE_CERTIFICATE_ERROR = 5;
	/** Certificate date error. */
	public static final int CERTIFICATE_DATE_ERROR = 6;
	/** Certificate encoding not recognized. */
	public static final int CERTIFICATE_ENCODING_ERROR = 7;
	/** Protocol version error. */
	public static final int PROTOCOL_ERROR = 8;
	/** Handshake data error - maybe trying to talk to a non-SSL server. */
	public static final int HANDSHAKE_ERROR = 9;
	/** Key decryption error. */
	public static final int KEY_ERROR = 10;
	/** Peer not verified. */
	public static final int UNVERIFIED_PEER = 11;
	/** Common name not verified. */
	public static final int COMMON_NAME_UNVERIFIED = 12;
	/** Bad socket supplied to negotiation. */
	public static final int BAD_SOCKET_SUPPLIED = 13;

	private int error = SslException.UNKNOWN_ERROR;

	/**
	 * Construct an exception based upon the given error code.
	 * @param status      error code.
	 */
	public SslException(int status) {
		super();
		error = status;
	}

	/**
	 * Get the error code associated with this exception.
	 * @return  int
	 */
	public int getError() {
		return error;
	}
}
