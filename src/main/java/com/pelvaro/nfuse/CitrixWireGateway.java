package com.pelvaro.nfuse;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is the class that the API user sees, for communicating with the Citrix MetaFrame gateway.
 */

public class CitrixWireGateway extends CitrixGateway
{
    /* non-API member variables
     */

	private String			transport			= null;
	/**
	 * Empty or zero connection fields are filled from the configuration by internalInit; values
	 * given to an initialize overload take precedence.
	 */
	private String			citrixServer		= null;
	private int				citrixServerPort	= 0;
	private String			relayServer			= null;
	private int				relayServerPort		= 0;
	private String			ticketTag			= null;
	private String			timeToLive			= null;
	private boolean			bInitialized		= false;
	
	/**
	 * Icons are requested in batches of at most this many names; for example, 12 stale icons take
	 * requests of 5, 5 and 2 names.
	 */
	private static final int		MAX_APPNAMES_PER_REQUEST = 5;	/*  Number of app names to fetch icons for per applist request */

    // *************************************************************************
    // ******************************* PUBLIC API ******************************
    // *************************************************************************

    /**
     *	Constructor: Create a new CitrixWireGateway object.
     */
    public CitrixWireGateway()
    {
        // Same as passing false to the flag constructor.
        this (false);
    }
    
	/**
	 *	Constructor: Create a new CitrixWireGateway object, passing the flag on to the superclass.
	 */
	public CitrixWireGateway (boolean rethrow)
	{
		super(rethrow);
	}

	/**
	 *	(API) Get the server network address associated with the specified application.  This method will contact
	 *	the Citrix MetaFrame gateway to request the address, then parse the response.
	 *
	 *	@param	name				The name of the application whose server network address you want to retrieve.
	 *	@param	clientName			The client name.
	 *	@param	useAlternateAddresses	'true' to return an alternate network address for the server, or 'false' to return
	 *	its normal network address.
	 *
	 *	@return						A string containing the server network address, or null on error.
	 */
	String getAddress (String name, String clientName, boolean useAlternateAddresses)
	throws PNException
	{
		try
		{
			// Each call opens a new transaction from the current connection fields, so it reflects
			// the latest initialize.
			AddressTransaction addresstrans = new AddressTransaction (transport, citrixServer, citrixServerPort, relayServer, relayServerPort);		
			addresstrans.setNameToResolve (name);
			addresstrans.setClientName (clientName);
			addresstrans.setAlternate (useAlternateAddresses);
			addresstrans.Transact ();
			// Kept as a side effect so getTicketTag can return it; it is overwritten on every
			// successful address request.
			ticketTag = addresstrans.getTicketTag ();
			return addresstrans.getServerAddress();
		}
		catch (PNException e)
		{
			// Errors are handed to gotException instead of propagating, so callers must treat null
			// as failure.
			gotException (e);
			return null;
		}
	}

	/**
	 *	Get all applications in the server farm.
	 *
	 *	@param	cred			The user credentials to be used to enumerate the applications.
	 *
	 *	@return					A list of applications in the server farm, or null if the gateway was not initialized.
	 *
	 *	@exception PNException	There was an error during the operation.
	 */

	protected AppDataList getAppDataListImpl (Credentials cred)
	throws PNException
	{
        // Two phases. First fetch default data for every app, then fetch icons only for apps whose
        // cached icon is older than the server's sequence number.
        GifCache			cache		= GlobalConf.getGifCache ();
		Vector				iconAppList	= new Vector();
		Vector				appList		= null;
		
		//  Check to make sure the gateway was initialized properly:

		if (bInitialized != true)
            return null;

        // Without a successful internalInit there is no valid server or transport, so no request
        // is made.
        ApplistTransaction	apptrans = null;

        //  Do the first run through the process, to get the app data:
        

		apptrans = new ApplistTransaction (cred, transport, citrixServer, citrixServerPort,
                                         relayServer, relayServerPort);
		// All applist requests here use the same client and server type, so the icon data lines up
		// with the first listing.
		apptrans.setClientType (NFuseDtd.ClientType_ica30);
		apptrans.setServerType (NFuseDtd.ServerType_all);
		apptrans.addDesiredAttribute (NFuseDtd.DesiredDetails_defaults);
		apptrans.Transact ();

		appList			= apptrans.getAppData ();

		Enumeration			appListEnum	= appList.elements ();

		if (appListEnum == null)
			return null;

		while (appListEnum.hasMoreElements ())
		{
			App			thisApp	= (App) appListEnum.nextElement ();
			String		appName	= thisApp.getName ();
			int			seq		= thisApp.getSequenceNum ();
			
			// A cache sequence number lower than the app's marks the icon as stale. Otherwise the
			// cached GIF is used and no icon request is made.
			if (cache.getIconSequenceNumber (appName) < seq)
				iconAppList.addElement (appName);
			else
				thisApp.getSettings ().setIconFile (cache.getGifFileName (appName));
		}

		//  If we need to get application icons, that happens now:
		
		if (iconAppList.size () > 0)
		{
			Vector			newAppData		= new Vector ();
			Vector			appNames		= null;

			Enumeration appListElements = iconAppList.elements ();

			while (appListElements.hasMoreElements ())
			{
				apptrans = new ApplistTransaction (cred, transport, citrixServer, citrixServerPort, relayServer, relayServerPort);
				apptrans.setClientType (NFuseDtd.ClientType_ica30);
				apptrans.setServerType (NFuseDtd.ServerType_all);
				apptrans.addDesiredAttribute (NFuseDtd.DesiredDetails_icon);

				appNames = new Vector ();

				// Takes up to MAX_APPNAMES_PER_REQUEST names from the shared enumeration. The
				// outer loop resumes where the last batch stopped.
				for (int icons = 0; icons < MAX_APPNAMES_PER_REQUEST && appListElements.hasMoreElements (); icons++)
				{
					appNames.addElement (appListElements.nextElement ());
				}

				apptrans.setAppNames (appNames);

				try
				{
					apptrans.Transact ();
					newAppData = Utilities.combineVectors (newAppData, apptrans.getAppData ());
				}
				catch (PNException gatewayEx)
				{
					// Only this error id triggers a per-name retry. Any other gateway error aborts
					// the whole listing.
					if (!gatewayEx.getErrorId().equalsIgnoreCase ("CharlotteErrorUnspecified"))
					{
						throw gatewayEx;
					}
					else
					{
						//  Repeat single names, keeping what earlier batches brought
						
						Enumeration		singleNames = appNames.elements ();

						while (singleNames.hasMoreElements ())
						{
							apptrans = new ApplistTransaction (cred, transport, citrixServer, citrixServerPort, relayServer, relayServerPort);
							apptrans.setClientType (NFuseDtd.ClientType_ica30);
							apptrans.setServerType (NFuseDtd.ServerType_all);
							apptrans.addDesiredAttribute (NFuseDtd.DesiredDetails_icon);
							// One name per request, so a failure is limited to that app.
							apptrans.addAppName ((String) singleNames.nextElement ());

							try
							{
								apptrans.Transact ();
							}
							catch (PNException ex)
							{
								if (ex.getErrorId ().equalsIgnoreCase ("CharlotteErrorBadRequest") == false)
									throw ex;
							}
							
							Vector thisVector = apptrans.getAppData ();
							
							// A skipped name leaves the transaction's list empty.
							if (thisVector != null && thisVector.size () > 0)
							{
								// Only one name was requested, so only the first returned app is
								// used.
								App			thisApp = (App) thisVector.firstElement ();
								if (thisApp != null)
									newAppData.addElement (thisApp);
							}
						}
					}
				}
			}
			
			Enumeration		newAppDataEnum = newAppData.elements ();

			if (newAppDataEnum != null)
			{
				while (newAppDataEnum.hasMoreElements ())
				{
					// Icons are matched back to the first-phase list by name, ignoring case. Every
					// entry with that name gets the icon.
					App tempApp = (App) newAppDataEnum.nextElement ();
					String tempAppName = tempApp.getName ();
					Enumeration appDataEnum = appList.elements ();

					while (appDataEnum.hasMoreElements ())
					{
						App			thisApp	= (App) appDataEnum.nextElement ();

						if (thisApp.getName ().equalsIgnoreCase (tempAppName))
							thisApp.getSettings ().setIconFile (tempApp.getIconFile ());
					}
				}
			}
		}

		return new AppDataList (appList, true);
	}

	/**
	 *	Get an enumerator object, which can then be examined to extract the server apps.
	 *
	 *	@param		credentials		The credentials object to use for authentication to the server.
	 *
	 *	@return		An enumerator object containing the requested applications.  Use the enumerator's methods
	 *				to extract the applications.
	 */
	protected AppEnumerator getAppEnumeratorImpl (Credentials credentials)
	throws PNException
	{
		// Returns null when the app data list is null, for example when the gateway was not
		// initialized.
		AppDataList dataList = getAppDataListImpl (credentials);
		
		if (dataList != null)
			return dataList.getAppEnumerator ();
		else
			return null;
	}

	/**
	 *	Get a specific application, using the application name.
	 *
	 *	@param		cred				The user credentials to be used to enumerate the applications.
	 *	@param		applicationName		Name of the application to retrieve.
	 *
	 *	@return		The application found, or null if no application data was returned.
	 */
	protected App getAppImpl (Credentials cred, String applicationName)
	throws PNException
	{
		// Asks for all attributes of a single named application.
		ApplistTransaction	apptrans = new ApplistTransaction (cred, transport, citrixServer, citrixServerPort, relayServer, relayServerPort);
		
		apptrans.setClientType (NFuseDtd.ClientType_ica30);
		apptrans.setServerType (NFuseDtd.ServerType_all);
		apptrans.addDesiredAttribute (NFuseDtd.DesiredDetails_all);
		apptrans.addAppName (applicationName);
		apptrans.Transact ();
		Vector vector = apptrans.getAppData ();
		
		if (vector == null)
			return null;

		// Only the first returned app is used, even if the gateway returns several.
		return (App) vector.firstElement ();
	}

	/**
	 *	(API) Obtain a ticket, which identifies an attempted user logon.  This method will contact the Citrix
	 *	MetaFrame gateway to perform the logon, and then parse the response.
	 *
	 *	@param	cred			The credentials object to use for user authentication.
	 *	@param	ticketType		The ticket type.
	 *	@param	ticketTag		The ticket tag to send with the request.
	 *
	 *	@return					The ticket, or null on error.
	 */
	String getTicket (Credentials cred, String ticketType, String ticketTag)
	throws PNException
	{
		try
		{
			// The ticketTag parameter shadows the field, so the tag stored by getAddress is sent
			// only if the caller passes it in.
			TicketTransaction	tickettrans	= new TicketTransaction (transport, citrixServer, citrixServerPort, relayServer, relayServerPort);
			
			tickettrans.setCredentials (cred);
			tickettrans.setTicketTag (ticketTag);
			tickettrans.setTicketType (ticketType);
			// A null or empty lifetime becomes "200" and is saved in the field, so later requests
			// reuse it.
			if (timeToLive == null)
				timeToLive = "200";
			else if (timeToLive.length () == 0)
				timeToLive = "200";
			tickettrans.setTimeToLive (timeToLive);
			tickettrans.Transact ();
			return tickettrans.getTicket ();
		}
		catch (PNException e)
		{
			// Failures are reported through gotException and give null, not an exception.
			gotException (e);
			return null;
		}
	}

    /**
	 *	(API) Get the ticket tag returned by the most recent address request.
	 *
	 *	@return The most recent ticket tag
	 */
	String getTicketTag () throws PNException
	{
		// Null until an address request succeeds.
		return ticketTag;
	}

	/**
	 *	(API) See if an alternate address is returned for the specified application/ client name/ alternate address setting.
	 *
	 *	@param	name			The application name to check for an alternate address.
	 *	@param  clientName		The client name to use for this test.
	 *	@param	useAlternate	'true' to see if an alternate address is returned, or 'false' to see if a 'normal' address is returned.
	 *
	 *	@return					'true' if an address is returned in the query, 'false' if not.
	 */
	boolean hasAlternateAddress (String name, String clientName, boolean useAlternate)
	throws PNException
	{
		try
		{
			// A full address request is made just to learn whether an address comes back.
			AddressTransaction	addresstrans = new AddressTransaction (transport, citrixServer, citrixServerPort, relayServer, relayServerPort);		
			addresstrans.setNameToResolve (name);
			addresstrans.setClientName (clientName);
			addresstrans.setAlternate (useAlternate);
			addresstrans.Transact ();
			return addresstrans.hasAlternateAddress ();
		}
		catch (PNException e)
		{
			gotException (e);
			// An exception reads as "no address", the same as a negative answer.
			return false;
		}
	}

    /**
     *	(API) Initialize a transport-independent API object.
     *
     *	@param	credentials		A Credentials object containing the user's credentials.
     */
    public void initialize (Credentials credentials)
	throws PNException
	{
		// No server or transport values are set here, so internalInit takes them all from the
		// configuration.
		super.initialize (credentials);

		//  Get the relay configuration information, too
		
		internalInit ();
	}

    /**
	 *	(API) Initialize using an SSL relay server.
	 *
	 *	@param	credentials		A Credentials object containing the user's credentials.
	 *	@param	relayServer		The SSL relay server name for SSL access.
	 *	@param	relayPort		The listener socket port number for the SSL relay server.
	 *	@param	transport		The gateway or relay transport type (i.e. 'http' or 'ssl').
	 *	@param	publicKey		Not used.
     */
    public void initialize (Credentials credentials, String relayServer, int relayPort, String transport, int publicKey)
	throws PNException
	{
		// publicKey is ignored. The Citrix server and port stay unset or as before and are filled
		// from the configuration.
		super.initialize (credentials);
		this.transport = transport;
		this.relayServer = relayServer;
		this.relayServerPort = relayPort;
		internalInit ();
	}

    /**
     *	(API) Initialize a transport-independent API object, specifying the Citrix server address and port.
     *
     *	@param	credentials			A Credentials object containing the user's credentials.
     *	@param	citrixServer		The name or dotted-IP address of the Citrix MetaFrame gateway you want to access.
     *	@param	transport			An http or ssl transport. May be null.
     *	@param	citrixServerPort	The listener socket port number for the Citrix gateway server; may be 0 for
     *								the configured port, or the default port (80).
     */
    public void initialize (Credentials credentials, String citrixServer, String transport, int citrixServerPort)
	throws PNException
	{
		// Fields are assigned before internalInit so that explicit arguments win over configured
		// values.
		super.initialize (credentials);
		this.transport = transport;
		this.citrixServer = citrixServer;
		this.citrixServerPort = citrixServerPort;
		internalInit ();
	}

    /**
     *	(API) Initialize using a SSL relay server, specifying the Citrix server name and port.  
     *
     *	@param	credentials			A Credentials object containing the user's credentials.
     *	@param	citrixServer		The name or dotted-IP address of the Citrix MetaFrame
     *                              gateway you want to access.
     *	@param	transport			An http or ssl transport. May be null.
     *	@param	citrixServerPort	The listener socket port number for the Citrix gateway server; 
     *                              may be 0 for the configured port, or the default port (80).
     *	@param	relayServer			The SSL relay server name for SSL access.
     *	@param	relayServerPort		The listener socket port number for the SSL relay server.
     */
	public void initialize (	Credentials credentials,
			String citrixServer,
			String transport,
			int citrixServerPort,
			String relayServer,
			int relayServerPort)
	throws PNException
	{
		super.initialize (credentials);
		this.transport = transport;
		this.citrixServer = citrixServer;
		this.citrixServerPort = citrixServerPort;
		this.relayServer = relayServer;
		this.relayServerPort = relayServerPort;

		internalInit ();
	}

	/**
	 * Fills unset fields from the "SessionField." configuration, validates them, and sets
	 * bInitialized only if everything passes. Any PNException goes to gotException, leaving
	 * bInitialized unchanged and any fields already filled in place.
	 */
	private void internalInit () throws PNException
	{
		try
		{
        	// A null or empty server falls back to the configured one. If that is also empty,
        	// initialization fails.
        	if (citrixServer == null || citrixServer.equals (""))
            	citrixServer = GlobalConf.getConfigurationProperty("SessionField.NFuse_CitrixServer");
		  	if (citrixServer.equals(""))
		  		throw new PNException ("NoCitrixServerSpecified");

			// Port 0 means "use the configuration". An empty or non-numeric configured port falls
			// back to 80.
			if (citrixServerPort == 0)
			{
				String nfuseCitrixServerPort = GlobalConf.getConfigurationProperty("SessionField.NFuse_CitrixServerPort");
				if (nfuseCitrixServerPort.equals(""))
					citrixServerPort = 80;
				else
				{
					try {
						citrixServerPort = Integer.parseInt(nfuseCitrixServerPort);
					} catch (NumberFormatException e) {
						citrixServerPort = 80;
					}
				}
			}
			

		    // An explicit out-of-range port, such as -1 or 70000, is rejected here, not replaced.
		    if (citrixServerPort < 1 || citrixServerPort > 65535)
            	throw new PNException ("InvalidTcpPort", String.valueOf(citrixServerPort));
            
            	
			// Transport falls back to the configuration, then to "Http". It is compared without
			// case below.
			if ( (transport == null) || transport.equals(""))
				transport = GlobalConf.getConfigurationProperty("SessionField.NFuse_Transport");
			if (transport.equals(""))
		    	transport = "Http";
		    	
		  // SSL also needs a relay server and port. Unlike the Citrix port, the relay port has no
		  // default, so a missing or unparsable value is an error.
		  if (transport.equalsIgnoreCase("ssl"))
			{
				//  Make sure we have a relay server specified
				if (relayServer == null || relayServer.equals(""))
					relayServer = GlobalConf.getConfigurationProperty("SessionField.NFuse_RelayServer");
				if (relayServer.equals(""))
					throw new PNException("NoRelayServerSpecified") ;

    		  if (relayServerPort == 0)
				{
					String relayServerPortStr = GlobalConf.getConfigurationProperty("SessionField.NFuse_RelayServerPort");
					if (relayServerPortStr.equals(""))
						throw new PNException("NoRelayServerPort") ;
					try
					{
						relayServerPort = Integer.parseInt(relayServerPortStr);
					}
					catch (NumberFormatException e)
					{
						throw new PNException("InvalidRelayServerPort", relayServerPortStr) ;
					}
				}
			    if (relayServerPort < 1 || relayServerPort > 65535)
		    	    throw new PNException("InvalidRelayServerPort", String.valueOf(relayServerPort)) ;
								
				//  Relay server configuration info completed successfully, continue processing.
			}
			
			else if (transport.equalsIgnoreCase("http"))
				// OK, nothing to do
				;
			else
	            throw new PNException( "TransportNotSupported", transport);

			// Reached only when every check above has passed.
			bInitialized = true;
		}
		catch (PNException e)
		{
			gotException (e);
		}
	}

	/**
	 *	Set how long a ticket should remain in the server's database.  This value is passed to the gateway during logon requests.
	 *
	 *	@param timeToLive_	The ticket lifetime; a negative value selects the default (200).
	 */
	void setTicketTimeToLive (int timeToLive_)
	throws PNException
	{
		// Any negative value selects 200. Zero is kept and sent as "0".
		if (timeToLive_ < 0)
			timeToLive_ = 200;
			
		timeToLive = String.valueOf (timeToLive_);
	}

}
