package com.pelvaro.nfuse;

/**
 * Represents an application listed in the PN.
 */
public class App extends WebPNObject {

	public App() {
		this(false);
	}

	/**
	 * @param rethrow true if errors must be thrown on instead of kept as the last error
	 */
	public App(boolean rethrow) {
		super(rethrow);
	}

	public String EncodedUnicodeToUnicode(String encodedUnicode) {
		return Utilities.EncodedUnicodeToUnicode(encodedUnicode);

	}

	public String EncodedUnicodeToUnicode(String encodedUnicode,
			String encoding)
		{
		return Utilities.EncodedUnicodeToUnicode(encodedUnicode, encoding);

	}

	public String EncodedUnicodeToUnicode(String encodedUnicode,
			boolean SafeOnly)
		{
		return Utilities.EncodedUnicodeToUnicode(encodedUnicode, SafeOnly);

	}

	/**
	 * Keeps the low six bits. Values 0 to 25 map to 'a' to 'z' and 26 to 35 map to '0' to '9', so
	 * 27 gives '1'. Callers here pass at most 31.
	 */
	private static String FivebitsToChar(int bits) {
		byte buffer[] = new byte[1];
		bits &= 0x3f;
		if (bits < 26) {
			buffer[0] = (byte) (bits + 'a');
		} else {
			buffer[0] = (byte) (bits + '0' - 26);
		}
		return new String(buffer);
	}

	public String UnicodeToEncodedUnicode(String unicodeString) {
		return Utilities.UnicodeToEncodedUnicode(unicodeString);

	}

	public String UnicodeToEncodedUnicode(String unicodeString,
			String encoding)
		{
		return Utilities.UnicodeToEncodedUnicode(unicodeString, encoding);

	}

	public String UnicodeToEncodedUnicode(String unicodeString,
			boolean SafeOnly)
		{
		return Utilities.UnicodeToEncodedUnicode(unicodeString, SafeOnly);

	}

	/**
	 * Overlays the given <code>appSettings</code> onto this object's
	 * application settings.
	 *
	 * @param appSettings  the application settings 
	 * @throws PNException indicates a server or client-side error.
	 * @see AppSettings
	 */
	public void applySettings(AppSettings appSettings) throws PNException {
		try {
			this.appSettings.overlaySettings(appSettings);

		} catch (PNException e) {
			gotException(e);
		}
	}

	/**
	 * Compares this <code>App</code> to the specified object. The result is 
	 * <code>true</code> if and only if the argument is an <code>App</code>
	 * object with the same name (ignoring case) and the same sequence number
	 * as this object.
	 * @param obj       the object to compare this
	 *                      <code>App</code> against.   
	 * @return <code>true</code> if the <code>App</code> are equal, 
	 *         <code>false</code> otherwise. 
	 */

	public boolean equals(Object obj) {

		if (obj instanceof App) {
			// two App objects are equal if their names and sequence nbrs are the same.
			App appToTest = (App) obj;

			// Used by AppDataList.addAppList to skip duplicates. The argument's name must be
			// non-null.
			if (appToTest.getName().equalsIgnoreCase(this.getName()) &&
					appToTest.getSequenceNum() == this.getSequenceNum()) {

				return true;
			}
		}
		return false;

	}

	/**
	 * Generates a client name from the domain and user of the credential
	 * provided in the argument. If the two do not fit, they are shortened
	 * and a hash value is appended.
	 *
	 * @param creds                 a Credentials object
	 * @return a clientname generated from <code>creds</code> 
	 * @throws PNException indicates a server or client-side error.
	 * @see Credentials
	 */
	public String generateClientName(Credentials creds) throws PNException {
		// If gotException returns instead of throwing, the caller gets an empty string.
		try {
			return generateClientNameInternal(creds);

		} catch (PNException e) {
			gotException(e);
		}
		return "";
	}

	/**
	 * Builds "domain-user", at most CLIENTNAME_LENGTH (20) characters. When user plus domain
	 * exceed 19 characters, they are cut to 13 characters in total, and "-" plus a 5-character
	 * hash over the full strings is appended: 13 + 1 + 1 + 5 = 20. Domain "CORPDOMAIN" and user
	 * "administrator" give "CORPD-administ-" followed by the hash. Only ClearTextCredentials are
	 * accepted, and user and domain must be non-null.
	 */
	static String generateClientNameInternal(Credentials creds)
			throws PNException {
		boolean truncated = false;
		int xorValue = 0;
		int addValue = 0;
		int bitsum = 0;

		if (!(creds instanceof ClearTextCredentials)) {
			throw new PNException("InternalError");

		}
		String user = ((ClearTextCredentials) creds).getUser();
		String domain = ((ClearTextCredentials) creds).getDomain();

		int userlen = user.length();
		int dshort = 0;
		int ushort = 0;
		int domainlen = domain.length();

		// Fits without truncation: domain "SALES" and user "user01" give "SALES-user01" (12
		// characters).
		if ((userlen + domainlen) <= CLIENTNAME_LENGTH - 1) {
			dshort = domainlen;
			ushort = userlen;
		} else {
			truncated = true;

			// Each branch keeps 13 characters and never cuts past a string's end. If only the
			// domain is long, the user (at most 8) is kept whole and the domain fills the rest. If
			// the domain has at most 5 characters, it is kept whole and the user fills the rest.
			if (domainlen > 5 &&
					userlen > 8) {
				dshort = 5;
				ushort = 8;

			} else if (domainlen > 5) {
				ushort = userlen;
				dshort = 13 - userlen;

			} else {
				dshort = domainlen;
				ushort = 13 - domainlen;

			}
		}

		// hook up the results
		String result = domain.substring(0, 0 + dshort);
		result = result.concat("-");
		result = result.concat(user.substring(0, 0 + ushort));

		// Finish up with clientname hash value over the full user and domain
		if (truncated) {
			result = result.concat("-");
			for (int j = 0; j < userlen; j++) {
				char c = user.charAt(j);
				int nibble;
				// Folds the high byte of a user character into its low byte, so each character
				// contributes 0 to 255; U+0141 gives 0x01 ^ 0x41 = 0x40.
				nibble = ((c >>> 8) ^ c) & 0xFF;
				if (nibble < 0) {
					nibble += 256;
				}
				xorValue ^= nibble;
				addValue += nibble;
				// Counts the set bits of the byte, e.g. 0x40 gives 1.
				nibble =
						(nibble & 0x01) + ((nibble & 0x02) >>> 1) + ((nibble &
						0x04) >>> 2) + ((nibble & 0x08) >>> 3) + ((nibble &
						0x10) >>> 4) + ((nibble & 0x20) >>> 5) + ((nibble &
						0x40) >>> 6) + ((nibble & 0x80) >>> 7);
				bitsum += nibble;
			}
			for (int j = 0; j < domainlen; j++) {
				// Domain characters are not folded. Their full value goes into the XOR and the
				// sum, while the bit count sees only the low eight bits.
				int nibble = domain.charAt(j);
				if (nibble < 0) {
					nibble += 256;
				}
				xorValue ^= nibble;
				addValue += nibble;
				nibble =
						(nibble & 0x01) + ((nibble & 0x02) >>> 1) + ((nibble &
						0x04) >>> 2) + ((nibble & 0x08) >>> 3) + ((nibble &
						0x10) >>> 4) + ((nibble & 0x20) >>> 5) + ((nibble &
						0x40) >>> 6) + ((nibble & 0x80) >>> 7);
				bitsum += nibble;
			}
			// Packs 24 bits into five characters: XOR bits 3-7; XOR bits 0-2 with sum bits 6-7;
			// sum bits 1-5; sum bit 0 with bitsum bits 4-7; bitsum bits 0-3. Every argument is at
			// most 31, so each character is 'a' to 'z' or '0' to '5'. Higher bits of the sum and
			// the bitsum are dropped.
			result = result.concat(FivebitsToChar((xorValue & 0xF8) >>> 3));
			result =
					result.concat(
					FivebitsToChar(((xorValue & 0x07) + ((addValue & 0xC0) >>> 3))));
			result = result.concat(FivebitsToChar((addValue & 0x3E) >>> 1));
			result =
					result.concat(
					FivebitsToChar(((addValue & 0x01) + (((bitsum & 0xF0) >>>
					3)))));
			result = result.concat(FivebitsToChar((bitsum & 0xF)));
		}

		return result;
	}

	boolean getAppIsDesktop() {
		return appIsDesktop;

	}

	/**
	 * Gets the color depth setting for the application. 
	 *
	 * @return the color depth setting for the application.
	 * @throws PNException indicates a server or client-side error.
	 * @see AppSettings
	 */
	public int getColorDepth() throws PNException {
		try {
			return appSettings.getColorDepth();

		} catch (PNException e) {
			gotException(e);
		}
		return 0;
	}

	/**
	 * Gets the description of the application. 
	 *
	 * @return the description of the application.
	 * @see AppSettings
	 */
	public String getDescription() {
		return appSettings.getDescription();

	}

	/**
	 * Gets the desktop setting for the application. 
	 *
	 * @return the desktop setting for the application.
	 * @see AppSettings
	 */
	public boolean getDesktop() {
		return appSettings.getDesktop();
	}

	/**
	 * Gets the encryption level setting for the application. 
	 *
	 * @return the encryption level setting for the application.
	 * @see AppSettings
	 */
	public String getEncryptionLevel() {
		return appSettings.getEncryptionLevel();

	}

	/**
	 * Gets the folder group the application belongs to. 
	 *
	 * @return the folder group the application belongs to.
	 * @see AppSettings
	 */
	public String getFolder() {
		return appSettings.getFolder();

	}

	/**
	 * Gets the friendly name of the application.
	 * 
	 * @return the friendly name of the application.
	 * @see #getFriendlyNameUrlEncoded	
	 */
	public String getFriendlyName() {
		return friendlyName;
	}
	
	/**
	 * Gets the friendly name of the application in the URL encoded format.
	 * 
	 * @return the friendly name of the application in the URL encoded format.
	 * @see #getFriendlyName 
	 */
	public String getFriendlyNameUrlEncoded() {
		return Utilities.urlEncode(friendlyName);
	}

	/**
	 * Resolves (dot notation) the address for this object's application.
	 * 
	 * @param gateway a CitrixWireGateway representing the connection to a PN.
	 * @return the IP address of the server that provides this application.
	 * @throws PNException indicates a server or client-side error.
	 * @see CitrixWireGateway#getAddress
	 */
	public String getIPv4Address(CitrixWireGateway gateway) throws PNException {
		try {
			// The client name is generated from the gateway's credentials, so they must be
			// ClearTextCredentials or the call fails with "InternalError".
			return gateway.getAddress(name, generateClientNameInternal(gateway
					.getCredentials()), false);
			
		} catch (PNException e) {
			gotException(e);
		}
		return "";
	}
	
	/**                                        
	 * Resolves (dot notation) the address for this object's application
	 * using the given client name.
	 *          		
	 * @param gateway a CitrixWireGateway representing the connection to the Citrix server.
	 * @param  strClientName a string that stores the client name    
	 * @return the IP address of the server that provides this application.
	 * @throws PNException indicates a server or client-side error.
	 * @see CitrixWireGateway#getAddress
	 */   
	public String getIPv4Address(CitrixWireGateway gateway, String strClientName)
			throws PNException {
		try {
			return gateway.getAddress(name, strClientName, false);

		} catch (PNException e) {
			gotException(e);
		}
		return "";

	}

	/**
	 * Resolves (dot notation) the alternate address for this object's application.
	 * 
	 * @param gateway a CitrixWireGateway representing the connection to the Citrix server.
	 * @return the IP address of the server that provides this application.
	 * @throws PNException indicates a server or client-side error.
	 * @see CitrixWireGateway#getAddress
	 */
	public String getIPv4AddressAlternate(CitrixWireGateway gateway)
			throws PNException {
		try {

			return gateway.getAddress(name, generateClientNameInternal(gateway
					.getCredentials()), true);

		} catch (PNException e) {
			gotException(e);
		}
		return "";
	}

	/**
	 * Resolves (dot notation) the alternate address for this object's application
	 * in the specific client context. This method is similar to <code>
	 * getIPv4AddressAlternate(gateway)</code>, but uses the given client name
	 * instead of generating one from <code>gateway.getCredentials()</code>.
	 *
	 * @param gateway a CitrixWireGateway representing the connection to the Citrix server.
	 * @param  strClientName a string that stores the client name    
	 * @return the IP address of the server that provides this application.
	 * @throws PNException indicates a server or client-side error.
	 * @see CitrixWireGateway#getAddress
	 */
	public String getIPv4AddressAlternate(CitrixWireGateway gateway,
			String strClientName) throws PNException {
		try {

			return gateway.getAddress(name, strClientName, true);

		} catch (PNException e) {
			gotException(e);
		}
		return "";

	}

	/**
	 * Gets the prefered client-side icon to use for the application.
	 *
	 * @return the icon file for this application.
	 * @see AppSettings
	 */
	public String getIconFile() {
		return appSettings.getIconFile();
	}
	
	/**
	 * Gets the prefered client-side icon of the application in the URL encoded format.
	 * 
	 * @return the icon file of the application in the URL encoded format.
	 * @see #getIconFile 
	 */
	public String getIconFileUrlEncoded() {
		// The directory part up to the last '/' is encoded with trueUrlEncode; the slash and file
		// name are appended unchanged. A plain file name has no directory part.
		String icon = appSettings.getIconFile();
		if (icon == null) {
			return null;
		}
		if (icon.length() == 0) {
			return "";
		}
		int dirEndIdx = Math.max(icon.lastIndexOf('/'), 0);
		return new StringBuffer(
				Utilities.trueUrlEncode(icon.substring(0, dirEndIdx)))
				.append(icon.substring(dirEndIdx)).toString();
	}

	/**
	 * Returns the backend name of the application.
	 * 
	 * @return the backend name of the application.
	 * @see #getNameUrlEncoded
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the backend name of the application in the URL encoded format.
	 *
	 * @return the backend name of the application in the URL encoded format.
	 * @see #getName
	 */
	public String getNameUrlEncoded() {
		return Utilities.urlEncode(name);
	}	

	int getSequenceNum() {
		return sequenceNum;
	}

	AppSettings getSettings() {
		return appSettings;
	}

	/**
	 * Gets the prefered soundtype setting for the application. 
	 * 
	 * @return the prefered soundtype setting for the application.
	 * @see AppSettings 	
	 */
	public String getSoundType() {
		return appSettings.getSoundType();
	}

	/**
	 * Gets the startmenu setting for the application. 
	 *
	 * @return the startmenu setting for the application.
	 * @see AppSettings 	
	 */
	public boolean getStartmenu() {
		return appSettings.getStartmenu();

	}

	/**
	 * Requests a ticket (if one does not already exist) for the specified credential.
	 *
	 * @param creds the credential for which a ticket is granted
	 * @return the ticket representing this application and the subscriber.
	 * @throws PNException indicates a server or client-side error.
	 * @see Credentials 
	 */
	public String getTicket(CitrixWireGateway gateway, Credentials creds, String strClientName)
			throws PNException {
		
		String ticketTag;

		// Once a ticket is cached, it is returned for any credentials or client name. A failed
		// request leaves the flag false, so the next call asks again.
		if (wasTicketRequestedBefore) {
			return ticket;
		}
		if (!(creds instanceof ClearTextCredentials)) {
			throw new PNException("NotTheRightCredentialsObject");
		}
		try {
			ticketTag = gateway.getTicketTag();
			if (ticketTag == null) {
				throw new PNException("NoTicketTag");
			}
			if (ticketTag.length() == 0) {
				throw new PNException("NoTicketTag");
			}

			ticket = gateway.getTicket(creds, strClientName, ticketTag);

			if (ticket == null) {
				throw new PNException("ErrorId_NullTicket");
			}
			if (ticket.length() == 0) {
				throw new PNException("ErrorId_NullTicket");
			}

			// Splits at index length/2 - 1: a 30-character ticket gives an upper part of 14
			// characters and a lower part of 16.
			ticketLower = ticket.substring(ticket.length() / 2 - 1);
			ticketUpper =
					ticket.substring(0, ticket.length() / 2 - 1);

			// Set only after a non-empty ticket and both halves are stored.
			wasTicketRequestedBefore = true;

		} catch (PNException e) {
			gotException(e);
			return "";
		}
		return ticket;
	}

	public String getTicketLower(CitrixWireGateway gateway, Credentials creds, String strClientName) throws PNException {
		if (!wasTicketRequestedBefore) {
			ticket = getTicket(gateway, creds, strClientName);
			ticketLower = ticket.substring(ticket.length() / 2 - 1);
			ticketUpper =
					ticket.substring(0, ticket.length() / 2 - 1);
		}
		// The lower part is returned with a leading backslash (0x5C).
		return (char) 0x005c + ticketLower;
	}

	public String getTicketUpper(CitrixWireGateway gateway, Credentials creds, String strClientName) throws PNException {
		if (!wasTicketRequestedBefore) {
			ticket = getTicket(gateway, creds, strClientName);
			ticketLower = ticket.substring(ticket.length() / 2 - 1);
			ticketUpper = ticket.substring(0, ticket.length() / 2 - 1);
		}
		return ticketUpper;
	}

	/**
	 * Gets the prefered video type setting for the application. 
	 *
	 * @return the prefered video type setting for the application.
	 * @see AppSettings
	 */
	public String getVideoType() {
		return appSettings.getVideoType();
	}

	/**
	 * Gets the window height for the application.
	 *
	 * @return the window height for the application.
	 * @throws PNException indicates a server or client-side error.
	 * @see AppSettings
	 */
	public int getWindowHeight() throws PNException {
		try {
			return appSettings.getWindowHeight();

		} catch (PNException e) {
			gotException(e);
		}
		return 0;
	}

	/**
	 * Gets the size of the application window as a percentage of the user screen size.
	 *
	 * @return the size of the application window as a percentage of the user screen size.
	 * @throws PNException indicates a server or client-side error.
	 * @see AppSettings
	 */
	public int getWindowPercentage() throws PNException {
		try {
			return appSettings.getWindowPercent();

		} catch (PNException e) {
			gotException(e);
		}
		return 0;
	}

	/**
	 * Gets the window type setting for the application. 
	 * @return the window type setting for the application.
	 * @throws PNException indicates a server or client-side error.
	 * @see AppSettings
	 */
	public String getWindowType() throws PNException {
		try {
			return appSettings.getWindowType();

		} catch (PNException e) {
			gotException(e);
		}
		return "";
	}

	/**
	 * Gets the window width for the application.
	 *
	 * @return the window width for the application.
	 * @throws PNException indicates a server or client-side error.
	 * @see AppSettings
	 */
	public int getWindowWidth() throws PNException {
		try {
			return appSettings.getWindowWidth();

		} catch (PNException e) {
			gotException(e);
		}
		return 0;
	}

	/**
	 * Returns true if an alternate address exists for this
	 * app given the specific client context.
	 *
	 * @param gateway
	 *            CitrixWireGateway instance.
	 * @return true if an alternate address exists for this app.
	 * @throws PNException
	 */
	public boolean hasIpv4AddressAlternate(CitrixWireGateway gateway)
			throws PNException {
		try {

			// Always asks about the alternate address.
			return gateway.hasAlternateAddress(name, generateClientNameInternal(gateway
					.getCredentials()), true);

		} catch (PNException e) {
			gotException(e);
		}
		return false;
	}

	/**
	 * Encodes a string to use in generated JavaScript.
	 * @return encoded String
	 */
	public String javaScriptEncode(String input) {
		return Utilities.javaScriptEncode(input);
	}

	void setAppIsDesktop(boolean state) {
		appIsDesktop = state;
	}

	void setDisabled(boolean state) {
		disabled = state;
	}

	void setFriendlyName(String name) {
		friendlyName = name;
	}

	void setMinEncryptionType(boolean state) {
		minEncryptionLevel = state;
	}

	void setMinSoundType(boolean state) {
		minSoundType = state;
	}

	void setMinVideoType(boolean state) {
		minVideoType = state;
	}

	void setName(String appName) {
		name = appName;
	}

	void setSequenceNumber(int sequenceNum) {
		this.sequenceNum = sequenceNum;
	}

	/**
	 * Sets the duration before the ticket expires.
	 *
	 * @param gateway	the CitrixWireGateway instance associated with the Citrix server.
	 * @param ticketTimeToLiveInSecondsIn	the requested ticket persistance in seconds.
	 * @throws PNException    if an error occurs in setting the duration.
	 */
	public void setTicketTimeToLive(CitrixWireGateway gateway,
			int ticketTimeToLiveInSecondsIn) throws PNException {
		try {
			gateway.setTicketTimeToLive(ticketTimeToLiveInSecondsIn);

		} catch (PNException e) {
			gotException(e);
		}
	}

	public String unUrlEncode(String src) {
		return Utilities.unUrlEncode(src);

	}

	public String urlEncode(String src) {
		return Utilities.urlEncode(src);

	}

	/**
	 * A constant specify the client name length
	 */
	private static final int CLIENTNAME_LENGTH = 20;

	private String name;
	private String friendlyName;
	private int sequenceNum;
	private boolean disabled;
	private boolean minSoundType;
	private boolean minVideoType;
	private boolean minEncryptionLevel;
	private boolean wasTicketRequestedBefore = false;
	private String ticketLower;
	private String ticketUpper;
	private String ticket;
	private boolean appIsDesktop;

	/**
	 * Each App starts with its own auto-initialized settings, which applySettings later overlays.
	 */
	private AppSettings appSettings = new AppSettings(true);
}
