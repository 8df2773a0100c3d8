package com.pelvaro.nfuse;

/**
 * Base class for credentials, containing user names, domains, and passwords in whatever forms are supported.
 */

public abstract class Credentials extends WebPNObject
{
	/**
	 *	Constructor: Create a new credentials object, passing the flag on to the superclass.
	 */
	protected Credentials (boolean rethrow)
	{
		// The flag is passed unchanged to WebPNObject.
		super(rethrow);
	}
}
