package com.pelvaro.nfuse;

/**
 *	This class implements the interface for future PN credentials objects.
 *
 *	@see		com.pelvaro.nfuse.Credentials
 */
public class ClearTextCredentials extends Credentials
{
    /**
     * Both initialize methods replace null with "", so after initialization the getters return ""
     * for missing values. Before that they return null.
     */
    private String		user;                   /*  The user identifier. Required! */
	private String		domain;					/*  The network domain for this user; required only for certain
													environments.  Optional otherwise.  */
    private String		password;				/*  The user password.  Should be local only; not scrambled. */
    /**
     * hasScrambledPassword reports true only when this field is non-null.
     */
    private String		passwordScrambled;		/*  The user password, in scrambled form */
    private boolean		initialized = false;			/*  Whether this object has been properly initialized. */

	/**
	 *	Constructor: Create a new ClearTextCredentials object.
	 */
	public ClearTextCredentials ()
	{
		this (false);
	}

	/**
	 *	Constructor: Create a new credentials object, passing the flag on to the superclass.
	 */
	public ClearTextCredentials (boolean rethrow)
	{
		super(rethrow);
	}

	/**
	 * 	(API) Get the network domain for this user.
	 *
	 *	@return		The domain name, or null if none has been specified.
	 */
	public String getDomain ()
	{
		return domain;
	}

	/**
	 *	Get the password for this user.
	 *
	 *	@return		The password.   If no password has been set for these credentials, this function should return 'null'.
	 */
	public String getPassword ()
	{
		return password;
	}

	/**
	 *	Get the user name for this user.
	 *
	 *	@return		The user name.   If no user has been set for these credentials, this function should return 'null'.
	 */
	public String getUser ()
	{
		return user;
	}

	/**
	 *	This method tells the calling code whether a scrambled password is available, for this credentials object.
	 *
	 *	@return		 True: A scrambled password is available.
	 *               False: Only a non-scrambled password is available.
	 */
	public boolean hasScrambledPassword ()
	{
		if (passwordScrambled != null)
			return true;
		else
			return false;
	}

	/**
	 *	(API) Initialize with empty information.
	 */
	public void initialize ()
	{
		// Empty user, domain and password give anonymous credentials.
		initialize ("", "", "");
	}

	/**
	 *	(API) Initialize using non-scrambled information.
	 *
	 *	@param	user		The user's user name, or null or empty for none (anonymous).
	 *	@param	domain		The user's network domain, for those environments that require it.  Or null or empty for none.
	 *	@param	password	The user's password, or null or empty for none (anonymous).
	 */
	public void initialize (String user, String domain, String password)
	{
		// Nulls become empty strings so later code can call string methods without null checks.
		if (user == null)
			user = "";
		if (password == null)
			password = "";
		if (domain == null)
			domain = "";
		
		this.user = user;
		this.domain = domain;
		this.password = password;
		
		initialized = true;
	}

	/**
	 *	(API) Initialize using scrambled information.
	 *
	 *	@param	user			The user's user name, or null or empty for none (anonymous).
	 *	@param	domain			The user's network domain, for those environments that require it.  Or null or empty for none.
	 *	@param	scrambledPassword	The user's scrambled password, or null or empty for none (anonymous).
	 */
	public void initializeScrambled (String user, String domain, String scrambledPassword)
	{
		if (user == null)
			user = "";
		if (scrambledPassword == null)
			scrambledPassword = "";
        if (domain == null)
            domain = "";

        this.user = user;
        this.domain = domain;
        // Only the unscrambled result is stored, so getPassword returns plain text whichever
        // initialize method was used.
        password = Utilities.citrixUnscramble (scrambledPassword);
		
		initialized = true;

	}
}
