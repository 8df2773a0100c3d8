/*
 * Holds the fixed table of NFUSE_ template tag names and turns a tag name into the CitrixToken
 * that carries its numeric code, its category and a flag, plus an extra pair of numbers for a few
 * window tags. The static block fills one shared Hashtable once, when the class is initialised, so
 * the table is complete before getToken can run. getToken upper-cases the name it is given, looks
 * it up, and falls back to a single shared unknown token. A non-null name therefore never yields
 * null. The public constants give each code and category a name that callers can use.
 */
package com.pelvaro.nfuse;

import java.util.Hashtable;

/**
 * Static-only lookup class. The private tokensHash field maps each upper-case tag name to its
 * CitrixToken. Only the static block below writes to it and getToken only reads it, so after class
 * initialisation this class never changes it.
 */
class CitrixTokens
{
	// NFuse token list representation
	private static Hashtable tokensHash = new Hashtable();
	/**
	 * The single CitrixToken, with CODE_UNKNOWN and TYPE_UNKNOWN, that getToken hands back for
	 * every name missing from tokensHash. It is created last in the static block, so it is set
	 * before any lookup can happen.
	 */
	private static CitrixToken unknownToken;

// TOKEN TYPES following are list of all the various categories available
//-------------------------------------------------------------------------------------------------------
	public static final short TYPE_UNKNOWN            = 0;
	/**
	 * Category values 0 to 7 appear as the second constructor argument of every CitrixToken built
	 * below. One code can appear under two categories, as the user, domain and password names do
	 * with TYPE_REPLACEMENT and TYPE_URLENCODED.
	 */
	public static final short TYPE_REPLACEMENT        = 1;
	public static final short TYPE_APPLICATION        = 2;
	public static final short TYPE_DRAWPN             = 3;
	public static final short TYPE_COND_OPEN          = 4;
	public static final short TYPE_COND_CLOSE         = 5;
	/**
	 * In this table only the three URL-encoded names that reuse CODE_USER, CODE_DOMAIN and
	 * CODE_PASSWORD get this type. The other URL-encoded names further down have codes of their
	 * own and are typed TYPE_APPLICATION or TYPE_OTHER.
	 */
	public static final short TYPE_URLENCODED         = 6; // urlencoded replacement token
	public static final short TYPE_OTHER              = 7;

//	TOKENS AND NON-CONDITIONAL TOKEN CODES
//-------------------------------------------------------------------------------------------------------
	public static final short CODE_UNKNOWN                  = 0; // unknown tag
	/**
	 * Each tag name string is paired with the short code that follows it. The name is the key in
	 * tokensHash and must stay upper case, because getToken upper-cases its argument before the
	 * lookup, so a key with lower-case letters could never match.
	 */
	public static final String TOKEN_DRAWPN_OPEN            = "NFUSE_DRAWPN";
	public static final short CODE_DRAWPN_OPEN              = 1; // drawpn tag begin
	/**
	 * The opening and closing drawpn names get different codes, 1 and 2, and different types:
	 * TYPE_DRAWPN for the opening one and TYPE_OTHER for the close.
	 */
	public static final String TOKEN_DRAWPN_CLOSE           = "/NFUSE_DRAWPN";
	public static final short CODE_DRAWPN_CLOSE             = 2; // drawpn /tag end
	public static final String TOKEN_SETCONTROLFIELD        = "NFUSE_SETSESSIONFIELD";
	public static final short CODE_SETCONTROLFIELD          = 3; // set control field
	public static final String TOKEN_APPLICATION            = "NFUSE_APPLICATION";
	public static final short CODE_APPLICATION              = 4; // display application name
	public static final String TOKEN_SUBFOLDER              = "NFUSE_SUBFOLDER";
	public static final short CODE_SUBFOLDER                = 5; // set subfolder name
	public static final String TOKEN_CITRIXSERVER           = "NFUSE_CITRIXSERVER";
	public static final short CODE_CITRIXSERVER             = 6; // display current server name
	public static final String TOKEN_CURRENTFOLDER          = "NFUSE_CURRENTFOLDER";
	public static final short CODE_CURRENTFOLDER            = 7; // display current folder name
	public static final String TOKEN_TEMPLATE               = "NFUSE_TEMPLATE";
	public static final short CODE_TEMPLATE                 = 8; // set template
	public static final String TOKEN_USER                   = "NFUSE_USER";
	/**
	 * This name has no code of its own and shares CODE_USER, declared just below. The same holds
	 * for the URL-encoded domain and password names.
	 */
	public static final String TOKEN_USERURLENCODED         = "NFUSE_USERURLENCODED";
	public static final short CODE_USER                     = 9; // display current user name
	public static final String TOKEN_DOMAIN                 = "NFUSE_DOMAIN";
	public static final String TOKEN_DOMAINURLENCODED       = "NFUSE_DOMAINURLENCODED";
	public static final short CODE_DOMAIN                   = 10; // display current domain name
	public static final String TOKEN_PASSWORD               = "NFUSE_PASSWORD";
	public static final String TOKEN_PASSWORDURLENCODED     = "NFUSE_PASSWORDURLENCODED";
	public static final short CODE_PASSWORD                 = 11; // display current password
	public static final String TOKEN_CONTENTTYPE            = "NFUSE_CONTENTTYPE";
	public static final short CODE_CONTENTTYPE              = 12; // display content type
	public static final String TOKEN_PARENTFOLDER           = "NFUSE_PARENTFOLDER";
	public static final short CODE_PARENTFOLDER             = 13; // display parent folder name
	public static final String TOKEN_PASSWORD_SCRAMBLED     = "NFUSE_PASSWORDSCRAMBLED";
	public static final short CODE_PASSWORD_SCRAMBLED       = 14; // display current password scrambled
	public static final String TOKEN_APP_WINDOWHEIGHT       = "NFUSE_WINDOWHEIGHT";
	public static final short CODE_APP_WINDOWHEIGHT         = 15; // display window height
	public static final String TOKEN_APP_WINDOWWIDTH        = "NFUSE_WINDOWWIDTH";
	public static final short CODE_APP_WINDOWWIDTH          = 16; // display window width
	public static final String TOKEN_APP_WINDOWCOLORS       = "NFUSE_WINDOWCOLORS";
	public static final short CODE_APP_WINDOWCOLORS         = 17; // display window colors
	public static final String TOKEN_APP_ENCRYPTIONLEVEL    = "NFUSE_ENCRYPTIONLEVEL";
	public static final short CODE_APP_ENCRYPTIONLEVEL      = 18; // display encryption level
	public static final String TOKEN_APP_SOUNDTYPE          = "NFUSE_SOUNDTYPE";
	public static final short CODE_APP_SOUNDTYPE            = 19; // display sound type
	public static final String TOKEN_APP_VIDEOTYPE          = "NFUSE_VIDEOTYPE";
	public static final short CODE_APP_VIDEOTYPE            = 20; // display video type
	public static final String TOKEN_APP_WINDOWSCALE        = "NFUSE_WINDOWSCALE";
	public static final short CODE_APP_WINDOWSCALE          = 21; // display window scale
	public static final String TOKEN_APP_WINDOWTYPE         = "NFUSE_WINDOWTYPE";
	public static final short CODE_APP_WINDOWTYPE           = 22; // display window type
	public static final String TOKEN_APP_NAME               = "NFUSE_APPNAME";
	public static final short CODE_APP_NAME                 = 23; // display application name
	public static final String TOKEN_APP_DESCRIPTION        = "NFUSE_APPDESCRIPTION";
	public static final short CODE_APP_DESCRIPTION          = 24; // display app description
	public static final String TOKEN_APP_ICONSRC            = "NFUSE_APPICON";
	public static final short CODE_APP_ICONSRC              = 25; // display application icon
	public static final String TOKEN_APP_ICAWINDOW          = "NFUSE_ICAWINDOW";
	/**
	 * The two ICA codes, 26 and 27, are the last plain codes before the conditional marker at 28.
	 */
	public static final short CODE_APP_ICAWINDOW            = 26;
	public static final String TOKEN_APP_ICAENCRYPTION      = "NFUSE_ICAENCRYPTION";
	public static final short CODE_APP_ICAENCRYPTION        = 27;

//	CONDITIONAL TOKENS OPEN TAGS
//-------------------------------------------------------------------------------------------------------
	public static final short CODE_COND_OPEN_START          = 28; // start of the conditional open codes
	/**
	 * Conditional open codes run from 29 to 33, just above the marker CODE_COND_OPEN_START of 28.
	 * Each close code further down is its open code plus 5; for example, CODE_COND_APP_OPEN 29
	 * pairs with CODE_COND_APP_CLOSE 34, and CODE_COND_IFSESSIONFIELD_OPEN 33 pairs with 38.
	 */
	public static final String TOKEN_COND_APP_OPEN          = "NFUSE_IFAPP";
	public static final short CODE_COND_APP_OPEN            = 29; // conditional app tag
	public static final String TOKEN_COND_FOLDER_OPEN       = "NFUSE_IFFOLDER";
	public static final short CODE_COND_FOLDER_OPEN         = 30; // conditional folder tag
	public static final String TOKEN_COND_ROWSTART_OPEN     = "NFUSE_IFROWSTART";
	public static final short CODE_COND_ROWSTART_OPEN       = 31; // conditional rowstart tag
	public static final String TOKEN_COND_ROWEND_OPEN       = "NFUSE_IFROWEND";
	public static final short CODE_COND_ROWEND_OPEN         = 32; // conditional rowend tag
	public static final String TOKEN_COND_IFSESSIONFIELD_OPEN   = "NFUSE_IFSESSIONFIELD";
	public static final short CODE_COND_IFSESSIONFIELD_OPEN     = 33; // conditional of session field tag

//	CONDITIONAL TOKENS CLOSE TAGS
//-------------------------------------------------------------------------------------------------------
	public static final String TOKEN_COND_APP_CLOSE         = "/NFUSE_IFAPP";
	/**
	 * Close tag names are the open names with a leading slash, such as /NFUSE_IFAPP. Upper-casing
	 * in getToken leaves the slash as it is, so these keys match in the same way as the rest.
	 */
	public static final short CODE_COND_APP_CLOSE           = 34; // close cond app tag
	public static final String TOKEN_COND_FOLDER_CLOSE      = "/NFUSE_IFFOLDER";
	public static final short CODE_COND_FOLDER_CLOSE        = 35; // close cond folder tag
	public static final String TOKEN_COND_ROWSTART_CLOSE    = "/NFUSE_IFROWSTART";
	public static final short CODE_COND_ROWSTART_CLOSE      = 36; // close cond rowstart tag
	public static final String TOKEN_COND_ROWEND_CLOSE      = "/NFUSE_IFROWEND";
	public static final short CODE_COND_ROWEND_CLOSE        = 37; // close cond rowend tag
	public static final String TOKEN_COND_IFSESSIONFIELD_CLOSE  = "/NFUSE_IFSESSIONFIELD";
	public static final short CODE_COND_IFSESSIONFIELD_CLOSE    = 38; // close cond session field tag

//	TOKENS
//-------------------------------------------------------------------------------------------------------
	public static final String TOKEN_CITRIXSERVERPORT       = "NFUSE_CITRIXSERVERPORT";
	/**
	 * Codes from 39 to 63 continue after the conditional block. A new tag added at the end would
	 * take the next free number, and NUM_TOKENS would need raising to stay one above the highest
	 * code.
	 */
	public static final short CODE_CITRIXSERVERPORT         = 39;
	public static final String TOKEN_TEMPLATESDIR           = "NFUSE_TEMPLATESDIR";
	public static final short CODE_TEMPLATESDIR             = 40;
	public static final String TOKEN_ICONCACHE              = "NFUSE_ICONCACHE";
	public static final short CODE_ICONCACHE                = 41;
	public static final String TOKEN_APPADDRESS             = "NFUSE_IPV4ADDRESS";
	public static final short CODE_APPADDRESS               = 42;
	public static final String TOKEN_APPADDRESSALTERNATE    = "NFUSE_IPV4ADDRESSALTERNATE";
	public static final short CODE_APPADDRESSALTERNATE      = 43;
	public static final String TOKEN_CLIENTNAME             = "NFUSE_CLIENTNAME";
	public static final short CODE_CLIENTNAME               = 44;
	public static final String TOKEN_APP_NAME_URLENCODED         = "NFUSE_APPNAMEURLENCODED";
	public static final short CODE_APP_NAME_URLENCODED           = 45; // display application name urlencoded
	public static final String TOKEN_CURRENTFOLDER_URLENCODED    = "NFUSE_CURRENTFOLDERURLENCODED";
	public static final short CODE_CURRENTFOLDER_URLENCODED      = 46; // display current folder name urlencoded
	public static final String TOKEN_PARENTFOLDER_URLENCODED     = "NFUSE_PARENTFOLDERURLENCODED";
	public static final short CODE_PARENTFOLDER_URLENCODED       = 47; // display parent folder name urlencoded
  	public static final String TOKEN_SUBFOLDER_URLENCODED        = "NFUSE_SUBFOLDERURLENCODED";
	public static final short CODE_SUBFOLDER_URLENCODED          = 48; // set subfolder name urlencoded
	public static final String TOKEN_APP_ICONSRC_URLENCODED      = "NFUSE_APPICONURLENCODED";
	public static final short CODE_APP_ICONSRC_URLENCODED        = 49; // display application icon urlencoded
	public static final String TOKEN_TEMPLATESURL           = "NFUSE_TEMPLATESURL";
	public static final short CODE_TEMPLATESURL             = 50;
	public static final String TOKEN_MIMEEXTENSION          = "NFUSE_MIMEEXTENSION";
	public static final short CODE_MIMEEXTENSION            = 51;
	public static final String TOKEN_TRANSPORT              = "NFUSE_TRANSPORT";
	public static final short CODE_TRANSPORT                = 52;
	public static final String TOKEN_RELAYSERVER            = "NFUSE_RELAYSERVER";
	public static final short CODE_RELAYSERVER              = 53;
	public static final String TOKEN_RELAYSERVERPORT        = "NFUSE_RELAYSERVERPORT";
	public static final short CODE_RELAYSERVERPORT          = 54;
	public static final String TOKEN_TICKET                 = "NFUSE_TICKET";
	public static final short CODE_TICKET                   = 55;
	public static final String TOKEN_TICKET_UPPER           = "NFUSE_TICKETUPPER";
	public static final short CODE_TICKET_UPPER             = 56;
	public static final String TOKEN_TICKET_LOWER           = "NFUSE_TICKETLOWER";
	public static final short CODE_TICKET_LOWER             = 57;
	public static final String TOKEN_USE_CREDENTIAL_TYPE    = "NFUSE_USECREDENTIALTYPE";
	public static final short CODE_USE_CREDENTIAL_TYPE      = 58;
	public static final String TOKEN_GROUP_NAMES            = "NFUSE_GROUPNAMES";
	public static final short CODE_GROUP_NAMES              = 59;
	public static final String TOKEN_TICKET_TIMETOLIVE     = "NFUSE_TICKETTIMETOLIVE";
	public static final short CODE_TICKET_TIMETOLIVE       = 60;
	public static final String TOKEN_CACHE                  = "NFUSE_CACHE";
	public static final short CODE_CACHE            = 61;
	public static final String TOKEN_APP_FRIENDLY_NAME      = "NFUSE_APPFRIENDLYNAME";
	/**
	 * The friendly name tags hold the top codes, 62 and 63; the URL-encoded one keeps its own code
	 * instead of sharing 62.
	 */
	public static final short CODE_APP_FRIENDLY_NAME        = 62; // display app friendly name
	public static final String TOKEN_APP_FRIENDLY_NAME_URLENCODED  = "NFUSE_APPFRIENDLYNAMEURLENCODED";
	public static final short CODE_APP_FRIENDLY_NAME_URLENCODED    = 63; // display app friendly name urlencoded



	
	//-------------------------------------------------------------------------------------------------------
	public static final short NUM_TOKENS              = 64; // Number of codes available
	/**
	 * This is the common start of every open and plain tag name above. The close names put a slash
	 * before it, so they do not begin with this prefix.
	 */
	public static final String TOKEN_PREFIX = "NFUSE_";
	/**
	 * Runs once when the class is initialised. Hashtable.put replaces any earlier value stored
	 * under the same key, so a name must appear only once here for its intended entry to survive.
	 */
	static
	{
		// define the set of available tokens, and set the short code representing each
		tokensHash.put(TOKEN_DRAWPN_OPEN, new CitrixToken(CODE_DRAWPN_OPEN, TYPE_DRAWPN, false));
		// The last argument of the three-argument constructor is false for both drawpn tags, the
		// set-session-field tag, the two ICA tags and all conditional tags, and true for every
		// other named tag.
		tokensHash.put(TOKEN_DRAWPN_CLOSE, new CitrixToken(CODE_DRAWPN_CLOSE, TYPE_OTHER, false));
		tokensHash.put(TOKEN_SETCONTROLFIELD, new CitrixToken(CODE_SETCONTROLFIELD, TYPE_OTHER, false));
		tokensHash.put(TOKEN_APPLICATION, new CitrixToken(CODE_APPLICATION, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_SUBFOLDER, new CitrixToken(CODE_SUBFOLDER, TYPE_OTHER, true));
		tokensHash.put(TOKEN_CITRIXSERVER, new CitrixToken(CODE_CITRIXSERVER, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_CURRENTFOLDER, new CitrixToken(CODE_CURRENTFOLDER, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_TEMPLATE, new CitrixToken(CODE_TEMPLATE, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_USER, new CitrixToken(CODE_USER, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_DOMAIN, new CitrixToken(CODE_DOMAIN, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_PASSWORD, new CitrixToken(CODE_PASSWORD, TYPE_REPLACEMENT, true));
		// These three URL-encoded names reuse the plain codes 9, 10 and 11 and differ from the
		// lines above only in TYPE_URLENCODED. A lookup of NFUSE_USERURLENCODED therefore yields
		// code 9, just as NFUSE_USER does, and only the type tells them apart.
		tokensHash.put(TOKEN_USERURLENCODED, new CitrixToken(CODE_USER, TYPE_URLENCODED, true));
		tokensHash.put(TOKEN_DOMAINURLENCODED, new CitrixToken(CODE_DOMAIN, TYPE_URLENCODED, true));
		tokensHash.put(TOKEN_PASSWORDURLENCODED, new CitrixToken(CODE_PASSWORD, TYPE_URLENCODED, true));
		tokensHash.put(TOKEN_CONTENTTYPE, new CitrixToken(CODE_CONTENTTYPE, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_PARENTFOLDER, new CitrixToken(CODE_PARENTFOLDER, TYPE_OTHER, true));
		tokensHash.put(TOKEN_PASSWORD_SCRAMBLED, new CitrixToken(CODE_PASSWORD_SCRAMBLED, TYPE_OTHER, true));
		// Window height, width and colours use the five-argument constructor with the extra pair 0
		// and Long.MAX_VALUE. Window scale below gets 0 and 100, and the remaining application
		// tags use the three-argument form.
		tokensHash.put(TOKEN_APP_WINDOWHEIGHT, new CitrixToken(CODE_APP_WINDOWHEIGHT, TYPE_APPLICATION, true, 0, Long.MAX_VALUE));
		tokensHash.put(TOKEN_APP_WINDOWWIDTH, new CitrixToken(CODE_APP_WINDOWWIDTH, TYPE_APPLICATION, true, 0, Long.MAX_VALUE));
		tokensHash.put(TOKEN_APP_WINDOWCOLORS, new CitrixToken(CODE_APP_WINDOWCOLORS, TYPE_APPLICATION, true, 0, Long.MAX_VALUE));
		tokensHash.put(TOKEN_APP_ENCRYPTIONLEVEL, new CitrixToken(CODE_APP_ENCRYPTIONLEVEL, TYPE_APPLICATION, true));
		tokensHash.put(TOKEN_APP_SOUNDTYPE, new CitrixToken(CODE_APP_SOUNDTYPE, TYPE_APPLICATION, true));
		tokensHash.put(TOKEN_APP_VIDEOTYPE, new CitrixToken(CODE_APP_VIDEOTYPE, TYPE_APPLICATION, true));
		tokensHash.put(TOKEN_APP_WINDOWSCALE, new CitrixToken(CODE_APP_WINDOWSCALE, TYPE_APPLICATION, true, 0, 100));
		tokensHash.put(TOKEN_APP_WINDOWTYPE, new CitrixToken(CODE_APP_WINDOWTYPE, TYPE_APPLICATION, true));
		tokensHash.put(TOKEN_APP_NAME, new CitrixToken(CODE_APP_NAME, TYPE_APPLICATION, true));
		tokensHash.put(TOKEN_APP_DESCRIPTION, new CitrixToken(CODE_APP_DESCRIPTION, TYPE_APPLICATION, true));
		tokensHash.put(TOKEN_APP_ICONSRC, new CitrixToken(CODE_APP_ICONSRC, TYPE_APPLICATION, true));

		// These two ICA tags are the only TYPE_APPLICATION entries built with false as the last
		// argument.
		tokensHash.put(TOKEN_APP_ICAWINDOW, new CitrixToken(CODE_APP_ICAWINDOW, TYPE_APPLICATION, false));
		tokensHash.put(TOKEN_APP_ICAENCRYPTION, new CitrixToken(CODE_APP_ICAENCRYPTION, TYPE_APPLICATION, false));

		// Every conditional open and close tag gets false. Its type alone, TYPE_COND_OPEN or
		// TYPE_COND_CLOSE, marks whether it opens or closes a block.
		tokensHash.put(TOKEN_COND_APP_OPEN, new CitrixToken(CODE_COND_APP_OPEN, TYPE_COND_OPEN, false));
		tokensHash.put(TOKEN_COND_FOLDER_OPEN, new CitrixToken(CODE_COND_FOLDER_OPEN, TYPE_COND_OPEN, false));
		tokensHash.put(TOKEN_COND_ROWSTART_OPEN, new CitrixToken(CODE_COND_ROWSTART_OPEN, TYPE_COND_OPEN, false));
		tokensHash.put(TOKEN_COND_ROWEND_OPEN, new CitrixToken(CODE_COND_ROWEND_OPEN, TYPE_COND_OPEN, false));
		tokensHash.put(TOKEN_COND_IFSESSIONFIELD_OPEN, new CitrixToken(CODE_COND_IFSESSIONFIELD_OPEN, TYPE_COND_OPEN, false));

		tokensHash.put(TOKEN_COND_APP_CLOSE, new CitrixToken(CODE_COND_APP_CLOSE, TYPE_COND_CLOSE, false));
		tokensHash.put(TOKEN_COND_FOLDER_CLOSE, new CitrixToken(CODE_COND_FOLDER_CLOSE, TYPE_COND_CLOSE, false));
		tokensHash.put(TOKEN_COND_ROWSTART_CLOSE, new CitrixToken(CODE_COND_ROWSTART_CLOSE, TYPE_COND_CLOSE, false));
		tokensHash.put(TOKEN_COND_ROWEND_CLOSE, new CitrixToken(CODE_COND_ROWEND_CLOSE, TYPE_COND_CLOSE, false));
		tokensHash.put(TOKEN_COND_IFSESSIONFIELD_CLOSE, new CitrixToken(CODE_COND_IFSESSIONFIELD_CLOSE, TYPE_COND_CLOSE, false));

		// The later tags mix TYPE_REPLACEMENT, TYPE_APPLICATION and TYPE_OTHER. URL-encoded
		// variants here, such as NFUSE_APPNAMEURLENCODED, keep their own code (45) rather than
		// sharing CODE_APP_NAME as the user, domain and password variants do.
		tokensHash.put(TOKEN_CITRIXSERVERPORT, new CitrixToken(CODE_CITRIXSERVERPORT, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_TEMPLATESDIR, new CitrixToken(CODE_TEMPLATESDIR, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_ICONCACHE, new CitrixToken(CODE_ICONCACHE, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_APPADDRESS, new CitrixToken(CODE_APPADDRESS, TYPE_APPLICATION, true));
		tokensHash.put(TOKEN_APPADDRESSALTERNATE, new CitrixToken(CODE_APPADDRESSALTERNATE, TYPE_APPLICATION, true));
		tokensHash.put(TOKEN_CLIENTNAME, new CitrixToken(CODE_CLIENTNAME, TYPE_OTHER, true));
		tokensHash.put(TOKEN_APP_NAME_URLENCODED, new CitrixToken(CODE_APP_NAME_URLENCODED, TYPE_APPLICATION, true));
		tokensHash.put(TOKEN_CURRENTFOLDER_URLENCODED, new CitrixToken(CODE_CURRENTFOLDER_URLENCODED, TYPE_OTHER, true));
    	tokensHash.put(TOKEN_SUBFOLDER_URLENCODED, new CitrixToken(CODE_SUBFOLDER_URLENCODED, TYPE_OTHER, true));
		tokensHash.put(TOKEN_PARENTFOLDER_URLENCODED, new CitrixToken(CODE_PARENTFOLDER_URLENCODED, TYPE_OTHER, true));
		tokensHash.put(TOKEN_APP_ICONSRC_URLENCODED, new CitrixToken(CODE_APP_ICONSRC_URLENCODED, TYPE_APPLICATION, true));
		tokensHash.put(TOKEN_TEMPLATESURL, new CitrixToken(CODE_TEMPLATESURL, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_MIMEEXTENSION, new CitrixToken(CODE_MIMEEXTENSION, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_TRANSPORT, new CitrixToken(CODE_TRANSPORT, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_RELAYSERVER, new CitrixToken(CODE_RELAYSERVER, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_RELAYSERVERPORT, new CitrixToken(CODE_RELAYSERVERPORT, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_TICKET, new CitrixToken(CODE_TICKET, TYPE_APPLICATION, true));
		tokensHash.put(TOKEN_TICKET_UPPER, new CitrixToken(CODE_TICKET_UPPER, TYPE_APPLICATION, true));
		tokensHash.put(TOKEN_TICKET_LOWER, new CitrixToken(CODE_TICKET_LOWER, TYPE_APPLICATION, true));
		tokensHash.put(TOKEN_USE_CREDENTIAL_TYPE, new CitrixToken(CODE_USE_CREDENTIAL_TYPE, TYPE_OTHER, true));
		tokensHash.put(TOKEN_GROUP_NAMES, new CitrixToken(CODE_GROUP_NAMES, TYPE_OTHER, true));
		tokensHash.put(TOKEN_TICKET_TIMETOLIVE, new CitrixToken(CODE_TICKET_TIMETOLIVE, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_CACHE, new CitrixToken(CODE_CACHE, TYPE_REPLACEMENT, true));
		tokensHash.put(TOKEN_APP_FRIENDLY_NAME, new CitrixToken(CODE_APP_FRIENDLY_NAME, TYPE_APPLICATION, true));
		tokensHash.put(TOKEN_APP_FRIENDLY_NAME_URLENCODED, new CitrixToken(CODE_APP_FRIENDLY_NAME_URLENCODED, TYPE_APPLICATION, true));

		// Built after every put, so the fallback is ready by the time the static block ends. It is
		// not stored in tokensHash, so no name finds it directly; a lookup reaches it only by
		// missing.
		unknownToken = new CitrixToken(CODE_UNKNOWN, TYPE_UNKNOWN, false);

	}

	/******************************************************************
	 * METHOD :	getToken(String)
	 *
	 * DESCRIPTION : Return the token representation, if none is found
	 *			return unknown token
	 *
	 *******************************************************************/
	static CitrixToken getToken( String token )
	{
		// Upper-casing makes the lookup ignore case: nfuse_ifapp and Nfuse_IfApp both find the
		// NFUSE_IFAPP entry with code 29. A null name throws NullPointerException here, before the
		// table is consulted. Brackets or spaces around the name are not stripped, so only the
		// bare tag name can match a key.
		CitrixToken returnToken = (CitrixToken) tokensHash.get( token.toUpperCase() );
		// A miss returns the shared unknownToken instead of null. The caller can recognise it by
		// code 0 or TYPE_UNKNOWN, and the same instance comes back for every unmatched name.
		if( returnToken == null )
			returnToken = unknownToken;
		return returnToken;
	}

}
