package com.pelvaro.nfuse;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An exception whose message is localized. Each error code (errorId) is a key in the
 * NFuseErrorsResource bundle, and the message read from there has its placeholders
 * filled in with the arguments given to the constructor.
 *
 * If the error code is not found in the bundle, the "UnknownErrorId" message is used
 * instead, with the unknown error code as its argument. If the bundle itself cannot be
 * loaded, a built-in message for the current locale is returned.
 */
public class PNException extends Exception
{
    /**
     * Set once in each constructor, right after the message has been resolved, and never changed
     * afterwards.
     */
    private String errorId;

    /**
     * Stays null when initFailed is true. getLocalizedString tests initFailed before touching this
     * field, so it never dereferences the null.
     */
    private static ResourceBundle errors = null;

    /**
     * Set only in the static initializer's catch block. Once true, it stays true for the life of
     * the class.
     */
    private static boolean initFailed = false;

    /**
     * Holds the Throwable caught during static setup, and stays null when setup succeeded.
     */
    private static Throwable failureType = null;

		/** MissingErrorsResource error code. */
		static final String ErrorId_MissingErrorsResource = "MissingErrorsResource";
		/** GeneralErrorsError error code. */
		static final String ErrorId_GeneralErrorsError = "GeneralErrorsError";
		/** UnsupportedConfigurationFileEncoding error code. */
		static final String ErrorId_UnsupportedConfigurationFileEncoding = "UnsupportedConfigurationFileEncoding";
		/** MissingConfigurationFile error code. */
		static final String ErrorId_MissingConfigurationFile = "MissingConfigurationFile";

		/** MissingErrorsResource English error message. */
		static final String ErrorMessage_MissingErrorsResource_en = "The Errors Resource file (NFuseErrorsResource.properties) could not be found.  It must be located somewhere accessible to the JVM's class loader, and the directory containing it must be pointed to by the ConfigurationFilePath key in the NFuse configuration file.  The current classpath is: %s";
		/** MissingErrorsResource French error message. */
		static final String ErrorMessage_MissingErrorsResource_fr = "The Errors Resource file (NFuseErrorsResource.properties) could not be found.  It must be located somewhere accesible to the JVM's class loader, and the directory containing it must be pointed to by the ConfigurationFilePath key in the NFuse configuration file.  The current classpath is: %s";
		/** MissingErrorsResource Japanese error message. */
		static final String ErrorMessage_MissingErrorsResource_ja = "\u30a8\u30e9\u30fc \u30ea\u30bd\u30fc\u30b9 \u30d5\u30a1\u30a4\u30eb (NFuseErrorsResource.properties) \u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3002\u3053\u306e\u30d5\u30a1\u30a4\u30eb\u306f\u3001Java \u4eee\u60f3\u30de\u30b7\u30f3\u306e classpath \u306b\u3042\u308b\u3053\u3068\u304c\u5fc5\u8981\u3067\u3059\u3002\u73fe\u5728\u306e classpath : %s";
		/** MissingErrorsResource German error message. */
		static final String ErrorMessage_MissingErrorsResource_de = "Die Fehlerressourcendatei (NFuseErrorsResource.properties) ist nicht vorhanden. Die Datei muss sich an einer Stelle im JVM-Klassenpfad befinden. Der aktuelle Klassenpfad lautet: %s";
		/** MissingErrorsResource Spanish error message. */
		static final String ErrorMessage_MissingErrorsResource_es = "The Errors Resource file (NFuseErrorsResource.properties) could not be found.  It must be located somewhere accessible to the JVM's class loader, and the directory containing it must be pointed to by the ConfigurationFilePath key in the NFuse configuration file.  The current classpath is: %s";

		/** UnsupportedConfigurationFileEncoding English error message. */
		static final String ErrorMessage_UnsupportedConfigurationFileEncoding_en = "The encoding specified in the ConfigurationFileEncoding key in the NFuse configuration file is not supported.";
		/** UnsupportedConfigurationFileEncoding French error message. */
		static final String ErrorMessage_UnsupportedConfigurationFileEncoding_fr = "The encoding specified in the ConfigurationFileEncoding key in the NFuse configuration file is not supported.";
		/** UnsupportedConfigurationFileEncoding Japanese error message. */
		static final String ErrorMessage_UnsupportedConfigurationFileEncoding_ja = "The encoding specified in the ConfigurationFileEncoding key in the NFuse configuration file is not supported.";
		/** UnsupportedConfigurationFileEncoding German error message. */
		static final String ErrorMessage_UnsupportedConfigurationFileEncoding_de = "The encoding specified in the ConfigurationFileEncoding key in the NFuse configuration file is not supported.";
		/** UnsupportedConfigurationFileEncoding Spanish error message. */
		static final String ErrorMessage_UnsupportedConfigurationFileEncoding_es = "The encoding specified in the ConfigurationFileEncoding key in the NFuse configuration file is not supported.";

		/** MissingConfigurationFile English error message. */
		static final String ErrorMessage_MissingConfigurationFile_en = "The NFuse configuration file (NFuse.properties) could not be found.  It must be located somewhere accessible to the JVM's class loader, and the directory containing it must be pointed to by the ConfigurationFilePath key in the NFuse configuration file.  The current classpath is: %s";
		/** MissingConfigurationFile French error message. */
		static final String ErrorMessage_MissingConfigurationFile_fr = "The NFuse configuration file (NFuse.properties) could not be found.  It must be located somewhere accessible to the JVM's class loader, and the directory containing it must be pointed to by the ConfigurationFilePath key in the NFuse configuration file.  The current classpath is: %s";
		/** MissingConfigurationFile Japanese error message. */
		static final String ErrorMessage_MissingConfigurationFile_ja = "The NFuse configuration file (NFuse.properties) could not be found.  It must be located somewhere accessible to the JVM's class loader, and the directory containing it must be pointed to by the ConfigurationFilePath key in the NFuse configuration file.  The current classpath is: %s";
		/** MissingConfigurationFile German error message. */
		static final String ErrorMessage_MissingConfigurationFile_de = "The NFuse configuration file (NFuse.properties) could not be found.  It must be located somewhere accessible to the JVM's class loader, and the directory containing it must be pointed to by the ConfigurationFilePath key in the NFuse configuration file.  The current classpath is: %s";
		/** MissingConfigurationFile Spanish error message. */
		static final String ErrorMessage_MissingConfigurationFile_es = "The NFuse configuration file (NFuse.properties) could not be found.  It must be located somewhere accessible to the JVM's class loader, and the directory containing it must be pointed to by the ConfigurationFilePath key in the NFuse configuration file.  The current classpath is: %s";

		/** GeneralErrorsError English error message. */
		static final String ErrorMessage_GeneralErrorsError_en = "There was an Error in NFuse.  No further details are available.";
		/** GeneralErrorsError French error message. */
		static final String ErrorMessage_GeneralErrorsError_fr = "There was an Error in NFuse.  No further details are available.";
		/** GeneralErrorsError Japanese error message. */
		static final String ErrorMessage_GeneralErrorsError_ja = "NFuse \u3067\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u30a8\u30e9\u30fc\u306e\u8a73\u7d30\u306f\u4e0d\u660e\u3067\u3059\u3002";
		/** GeneralErrorsError German error message. */
		static final String ErrorMessage_GeneralErrorsError_de = "Fehler in NFuse. Es stehen keine weiteren Details zur Verf\u00fcgung.";
		/** GeneralErrorsError Spanish error message. */
		static final String ErrorMessage_GeneralErrorsError_es = "There was an Error in NFuse.  No further details are available.";

    /** ServerCommError error code. */
    static final String ErrorId_ServerCommError = "ServerCommError";
    /** ServerReadError error code. */
    static final String ErrorId_ServerReadError = "ServerReadError";
		/** ServerWriteError error code. */
    static final String ErrorId_ServerWriteError = "ServerWriteError";
 		/** CredentialsNeeded error code. */
   	static final String ErrorId_CredentialsNeeded = "CredentialsNeeded";
		/** InvalidFields error code. */
   	static final String ErrorId_InvalidFields = "InvalidFields";
    /** ConnectionRefused error code. */
    static final String ErrorId_ConnectionRefused = "ConnectionRefused";
    /** UnknownHost error code. */
    static final String ErrorId_UnknownHost = "UnknownHost";
    /** BadHTTPSyntax error code. */
    static final String ErrorId_BadHTTPSyntax = "BadHTTPSyntax";
    /** BadCharlotteSyntax error code. */
    static final String ErrorId_BadCharlotteSyntax = "BadCharlotteSyntax";
       /** InternalError error code. */
   	static final String ErrorId_InternalError = "InternalError";
    /** UnmatchedDrawPN error code */
    static final String ErrorId_UnmatchedDrawPN = "UnmatchedDrawPN";
    /** NoCitrixServerSpecifiedTemplate */
    static final String ErrorId_NoCitrixServerSpecifiedTemplate = "NoCitrixServerSpecifiedTemplate";
    /** NoCitrixServerSpecified */
    static final String ErrorId_NoCitrixServerSpecified = "NoCitrixServerSpecified";
    /** NoIconCacheSpecified */
    static final String ErrorId_NoIconCacheSpecified = "NoIconCacheSpecified";
    /** NoAppSpecified */
    static final String ErrorId_NoAppSpecified = "NoAppSpecified";
    /** NoError */
    static final String ErrorId_NoError = "NoError";
    /** BadIconCache */
    static final String ErrorId_BadIconCache = "BadIconCache";
    /** NoTemplateSpecified */
    static final String ErrorId_NoTemplateSpecified = "NoTemplateSpecified";
    /** GifCreationError */
    static final String ErrorId_GifCreationError = "GifCreationError";
    /** UnmatchedConditionalTag */
    static final String ErrorId_UnmatchedConditionalTag = "UnmatchedConditionalTag";
    /** NoFolderSpecified */
    static final String ErrorId_NoFolderSpecified = "NoFolderSpecified";
    /** InvalidScrambledTag */
    static final String ErrorId_InvalidScrambledTag = "InvalidScrambledTag";
    /** BadTemplate */
    static final String ErrorId_BadTemplate = "BadTemplate";
    /** CredentialsNotInitialized */
    static final String ErrorId_CredentialsNotInitialized = "CredentialsNotInitialized";
    /** GatewayNotInitialized */
    static final String ErrorId_GatewayNotInitialized = "GatewayNotInitialized";
    /** NoContentType */
    static final String ErrorId_NoContentType = "NoContentType";
    /** SettingUnsettableControlField */
    static final String ErrorId_SettingUnsettableControlField = "SettingUnsettableControlField";
    /** UnknownLocalHost */
    static final String ErrorId_UnknownLocalHost = "UnknownLocalHost";
    /** PrematurePacketEnd */
    static final String ErrorId_PrematurePacketEnd = "PrematurePacketEnd";
    /** HttpErrorPacket */
    static final String ErrorId_HttpErrorPacket = "HttpErrorPacket";
    /** UnexpectedCharlotteResponse */
    static final String ErrorId_UnexpectedCharlotteResponse = "UnexpectedCharlotteResponse";
    /** CharlotteErrorBadCredentials */
    static final String ErrorId_CharlotteErrorBadCredentials = "CharlotteErrorBadCredentials";
    /** CharlotteErrorNoServerAvailable */
    static final String ErrorId_CharlotteErrorNoServerAvailable = "CharlotteErrorNoServerAvailable";
    /** CharlotteErrorOther */
    static final String ErrorId_CharlotteErrorOther = "CharlotteErrorOther";
    /** CharlotteErrorUnspecified */
    static final String ErrorId_CharlotteErrorUnspecified = "CharlotteErrorUnspecified";
    /** CharlotteErrorVersionMismatch */
    static final String ErrorId_CharlotteErrorVersionMismatch = "CharlotteErrorVersionMismatch";
    /** CharlotteErrorBadRequest */
    static final String ErrorId_CharlotteErrorBadRequest = "CharlotteErrorBadRequest";
    /** CharlotteErrorNoAlternateAddress */
    static final String ErrorId_CharlotteErrorNoAlternateAddress = "CharlotteErrorNoAlternateAddress";
    /** CharlotteErrorParserError */
    static final String ErrorId_CharlotteErrorParserError = "CharlotteErrorParserError";
    /** CharlotteErrorUnrequestedAddressFormat */
    static final String ErrorId_CharlotteErrorUnrequestedAddressFormat = "CharlotteErrorUnrequestedAddressFormat";
    /** CharlotteErrorCredentialsMustChange */
    static final String ErrorId_CharlotteErrorCredentialsMustChange = "CharlotteErrorCredentialsMustChange";
    /** CharlotteErrorCredentialsExpired */
    static final String ErrorId_CharlotteErrorCredentialsExpired = "CharlotteErrorCredentialsExpired";
    /** UnknownControlField */
    static final String ErrorId_UnknownControlField = "UnknownControlField";
    /** InvalidControlFieldValue */
    static final String ErrorId_InvalidControlFieldValue = "InvalidControlFieldValue";
    /** NoURLMapping */
    static final String ErrorId_NoURLMapping = "NoURLMapping";
    /** TransportNotSupported */
    static final String ErrorId_TransportNotSupported = "TransportNotSupported";
    /** AppRemoved */
    static final String ErrorId_AppRemoved = "AppRemoved";
    /** InvalidCitrixServerPort */
    static final String ErrorId_InvalidCitrixServerPort = "InvalidTcpPort";
    /** ServletErrorMessage */
    static final String ErrorId_ServletErrorMessage = "ServletErrorMessage";
    /** HttpErrorPacket404 */
    static final String ErrorId_HttpErrorPacket404 = "HttpErrorPacket404";
    /** HttpErrorPacket405 */
    static final String ErrorId_HttpErrorPacket405 = "HttpErrorPacket405";
    /** HttpErrorPacket406 */
    static final String ErrorId_HttpErrorPacket406 = "HttpErrorPacket406";
    /** HttpErrorPacket411 */
    static final String ErrorId_HttpErrorPacket411 = "HttpErrorPacket411";
    /** HttpErrorPacket409 */
    static final String ErrorId_HttpErrorPacket409 = "HttpErrorPacket409";
    /** HttpErrorPacket413 */
    static final String ErrorId_HttpErrorPacket413 = "HttpErrorPacket413";
    /** HttpErrorPacket503 */
    static final String ErrorId_HttpErrorPacket503 = "HttpErrorPacket503";
    /** NoConfigurationFile */
    static final String ErrorId_NoConfigurationFile = "NoConfigurationFile";
    /** XmlParserErrorGeneric */
    static final String ErrorId_XmlParserErrorGeneric = "XmlParserErrorGeneric";
    /** XmlParserErrorNoDtd */
    static final String ErrorId_XmlParserErrorNoDtd = "XmlParserErrorNoDtd";
    /** XmlParserErrorBadXml */
    static final String ErrorId_XmlParserErrorBadXml = "XmlParserErrorBadXml";
    /** CharlotteErrorBadSessionField */
    static final String ErrorId_CharlotteErrorBadSessionField = "CharlotteErrorBadSessionField";
    /** NoDomainSpecified */
    static final String ErrorId_NoDomainSpecified = "NoDomainSpecified";
   /** NoRelayServerSpecifiedTemplate */
    static final String ErrorId_NoRelayServerSpecifiedTemplate = "NoRelayServerSpecifiedTemplate";
    /** NoRelayServerSpecified */
    static final String ErrorId_NoRelayServerSpecified = "NoRelayServerSpecified";
    /** NoRelayServerPort */
    static final String ErrorId_NoRelayServerPort = "NoRelayServerPort";
    /** InvalidRelayServerPort */
    static final String ErrorId_InvalidRelayServerPort = "InvalidRelayServerPort";
    /** UnknownErrorId */
    static final String ErrorId_UnknownErrorId = "UnknownErrorId";
    /** ServerReadErrorSsl */
    static final String ErrorId_ServerReadErrorSsl = "ServerReadErrorSsl";
    /** ConnectionFailedSsl */
    static final String ErrorId_ConnectionFailedSsl = "ConnectionFailedSsl";
     /** NoKeystoreSpecified */
    static final String ErrorId_NoKeystoreSpecified = "NoKeystoreSpecified";
     /** InvalidKeystore */
    static final String ErrorId_InvalidKeystore = "InvalidKeystore";
    /** SslErrorCertificateError */
    static final String ErrorId_SslErrorCertificateError = "SslErrorCertificateError";
     /** SslErrorUnverifiedServer */
    static final String ErrorId_SslErrorUnverifiedServer = "SslErrorUnverifiedServer";
     /** SslErrorHandshakeError */
    static final String ErrorId_SslErrorHandshakeError = "SslErrorHandshakeError";
     /** SslErrorLocalCertificateError */
    static final String ErrorId_SslErrorLocalCertificateError = "SslErrorLocalCertificateError";
    /** SslErrorGeneralError */
    static final String ErrorId_SslErrorGeneralError = "SslErrorGeneralError";
     /** SocksErrorConnectFailure */
    static final String ErrorId_SocksErrorConnectFailure = "SocksErrorConnectFailure";
     /** SocksErrorGeneralError */
    static final String ErrorId_SocksErrorGeneralError = "SocksErrorGeneralError";
    /** TicketingDisabled */
    static final String ErrorId_TicketingDisabled = "TicketingDisabled";
    /** invalid ticket length */
    static final String ErrorId_InvalidticketLength = "TicketInvalidLength";
    /** ticket duplicate */
    static final String ErrorId_TicketDuplicate = "TicketDuplicate";
	/** BadEncoding */
    static final String ErrorId_BadEncoding = "BadEncoding";
    	/** NFuseServerLowerVersion */
    static final String ErrorId_NFuseServerLowerVersion = "NFuseServerLowerVersion";
	static final String ErrorId_NoGroupNameSpecified = "NoGroupNameSpecified";
	/**
	 * The key that is looked up is the string value, which differs from the constant's name.
	 * Entries in the bundle must match the value.
	 */
	static final String ErrorId_InvalidCredentialsTypeToUseField = "InvalidCredentialsToUseField";
	static final String ErrorId_GroupCredentialsNotSet = "GroupCredentialsNotSet";
	static final String ErrorId_NoGroupFileSpecified = "NoGroupFileSpecified";
	static final String ErrorId_NoGroupsSpecified = "NoGroupsSpecified";

    static final String ErrorId_NoTicketTag = "NoTicketTag";

    static final String ErrorId_NotTheRightCredentialsObject = "NotTheRightCredentialsObject";

    /**
     * The bundle key is the literal value including its "ErrorId_" prefix, so the properties file
     * must use that exact key.
     */
    static final String ErrorId_UnknownRelayServer = "ErrorId_UnknownRelayServer";

	/**
	 * As above, the key looked up in the bundle carries the "ErrorId_" prefix.
	 */
	static final String ErrorId_NullTicket = "ErrorId_NullTicket";

	/**
	 * Constructs a PNException, localizing the given message.
	 * @param errorId The error code, which is used to index into the error string
	 * file for the localized message.
	 */
    public PNException(String errorId)
    {
       // The message is resolved inside the super call, before errorId is stored, so this lookup
       // must stay static. A bundle failure yields a built-in message here rather than a failed
       // construction.
       super(getLocalizedString(errorId, null, null));

       // Remember the error id in the object.
       this.errorId = errorId;
    }
 
	/**
	 * Constructs a PNException, localizing the given message.  The first
	 * placeholder in the retrieved message filled in with values taken from the
	 * specified parameter by calling toString.
	 * @param errorId The error code, which is used to index into the error string
	 * file for the localized message.
	 * @param firstArg The first object from which to obtain a string to plug in to
	 * the error message.
    */
	public PNException(String errorId, Object firstArg)
    {
       // Only the first placeholder is filled, and the second receives null.
       super(getLocalizedString(errorId, firstArg, null));

       // Remember the error id in the object.
       this.errorId = errorId;
    }

	/**
	 * Constructs a PNException, localizing the given message.  The first and second
	 * placeholders in the retrieved message are filled in with values taken from their
	 * respective parameters by calling toString.
	 * @param errorId The error code, which is used to index into the error string
	 * file for the localized message.
	 * @param firstArg The first object from which to obtain a string to plug in to
	 * the error message.
	 * @param secondArg The second object from which to obtain a string to plug in to
	 * the error message.
	 */
    public PNException(String errorId, Object firstArg, Object secondArg)
    {
       // Both placeholders are filled, from firstArg and secondArg in that order.
       super(getLocalizedString(errorId, firstArg, secondArg));

       // Remember the error id in the object.
       this.errorId = errorId;
    }

	/**
	 * Returns the PNException's error code.
	 * @return The error code passed to the constructor
	 */
    public String getErrorId()
    {
        return errorId;
    }

    /**
     * Runs once, before any constructor or static method can read errors. Any Throwable is caught
     * so the class still loads. The failure is then reported through built-in messages instead of
     * a class initialization error.
     */
    static
    {
        try {
			String configurationEncoding = null;
			String configurationPath = null;

			// Read before the path check. If GlobalConf throws here, the Throwable is caught below
			// and recorded like any other failure.
			configurationEncoding = GlobalConf.getConfigurationEncoding();
			configurationPath = GlobalConf.getConfigurationPath();

			// An empty path is treated the same as an absent one. Either way, loading stops before
			// the bundle is requested.
			if(configurationPath == null || configurationPath.equals("")) {
				// The text "No self-locator" is matched by getLocalizedString to choose the
				// missing-configuration-file message over the missing-resource message, so the two
				// strings must change together.
				throw new MissingResourceException("No self-locator", "NFuse", "ConfigurationFilePath");
			}

			if( configurationEncoding == null || configurationEncoding.equals(""))
				errors = ResourceBundle.getBundle("NFuseErrorsResource");
			else
				errors = ResourceBundle.getBundle("NFuseErrorsResource");
        } 
		catch(Throwable t)
		{
			// Remember the failure so messages can explain it later.
			initFailed = true;
			// Kept so getLocalizedString can pick a built-in message that matches the cause: a
			// missing resource, an unsupported encoding, or anything else.
			failureType = t;
        }
	}

	/**
	 * Returns a built-in message for use when the bundle is unusable. Only the language of the
	 * default locale counts: "en", "fr", "de", "ja" or "es". Any other language falls back to
	 * English.
	 */
	private static String getErrorMessageErrorErrorMessage(String errorId) {
		    // Read on every call, so the message follows the default locale in effect when the
		    // exception is built, not when the class was loaded.
		    Locale locale = Locale.getDefault();
			String ret = null;

			// The code is compared ignoring case. Any code not matched by the first three branches
			// gets the general message. The code must be non-null, and every caller passes a
			// constant.
			if(errorId.equalsIgnoreCase(PNException.ErrorId_MissingErrorsResource)) {
				// MissingErrorsResource
				if(locale.getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
					ret = ErrorMessage_MissingErrorsResource_en;
				} 
				else if(locale.getLanguage().equalsIgnoreCase(Locale.FRENCH.getLanguage())) {
					ret = ErrorMessage_MissingErrorsResource_fr;
				} 
				else if(locale.getLanguage().equalsIgnoreCase(Locale.GERMAN.getLanguage())) {
					ret = ErrorMessage_MissingErrorsResource_de;
				} 
				else if(locale.getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage())) {
					ret = ErrorMessage_MissingErrorsResource_ja;
				} 
				else if(locale.getLanguage().equalsIgnoreCase("es")) {
					ret = ErrorMessage_MissingErrorsResource_es;
				}
				else {
					ret = ErrorMessage_MissingErrorsResource_en;
				}
				// The first placeholder receives the JVM's java.class.path system property, so the
				// message shows where the class loader searched. No second argument is supplied.
				ret = Utilities.Sprintf(ret, System.getProperty("java.class.path"), null);
			} 
			else if(errorId.equalsIgnoreCase(PNException.ErrorId_MissingConfigurationFile)) {
				// MissingConfigurationFile
				if(locale.getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
					ret = ErrorMessage_MissingConfigurationFile_en;
				} 
				else if(locale.getLanguage().equalsIgnoreCase(Locale.FRENCH.getLanguage())) {
					ret = ErrorMessage_MissingConfigurationFile_fr;
				} 
				else if(locale.getLanguage().equalsIgnoreCase(Locale.GERMAN.getLanguage())) {
					ret = ErrorMessage_MissingConfigurationFile_de;
				} 
				else if(locale.getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage())) {
					ret = ErrorMessage_MissingConfigurationFile_ja;
				} 
				else if(locale.getLanguage().equalsIgnoreCase("es")) {
					ret = ErrorMessage_MissingConfigurationFile_es;
				}
				else {
					ret = ErrorMessage_MissingConfigurationFile_en;
				}
				// Same classpath substitution as the missing-resource message.
				ret = Utilities.Sprintf(ret, System.getProperty("java.class.path"), null);
			} 
			else if(errorId.equalsIgnoreCase(PNException.ErrorId_UnsupportedConfigurationFileEncoding)) {
				// UnsupportedConfigurationFileEncoding
				if(locale.getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
					ret = ErrorMessage_UnsupportedConfigurationFileEncoding_en;
				} 
				else if(locale.getLanguage().equalsIgnoreCase(Locale.FRENCH.getLanguage())) {
					ret = ErrorMessage_UnsupportedConfigurationFileEncoding_fr;
				} 
				else if(locale.getLanguage().equalsIgnoreCase(Locale.GERMAN.getLanguage())) {
					ret = ErrorMessage_UnsupportedConfigurationFileEncoding_de;
				} 
				else if(locale.getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage())) {
					ret = ErrorMessage_UnsupportedConfigurationFileEncoding_ja;
				} 
				else if(locale.getLanguage().equalsIgnoreCase("es")) {
					ret = ErrorMessage_UnsupportedConfigurationFileEncoding_es;
				}
				else {
					// This message has no placeholder, so no formatting step follows.
					ret = ErrorMessage_UnsupportedConfigurationFileEncoding_en;
				}
			}
			else {
				// GeneralErrorsError 
				if(locale.getLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
					ret = ErrorMessage_GeneralErrorsError_en;
				} 
				else if(locale.getLanguage().equalsIgnoreCase(Locale.FRENCH.getLanguage())) {
					ret = ErrorMessage_GeneralErrorsError_fr;
				} 
				else if(locale.getLanguage().equalsIgnoreCase(Locale.GERMAN.getLanguage())) {
					ret = ErrorMessage_GeneralErrorsError_de;
				} 
				else if(locale.getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage())) {
					ret = ErrorMessage_GeneralErrorsError_ja;
				} 
				else if(locale.getLanguage().equalsIgnoreCase("es")) {
					ret = ErrorMessage_GeneralErrorsError_es;
				}
				else {
					ret = ErrorMessage_GeneralErrorsError_en;
				} 
			}
			return ret;
	}

	/**
	 * Gets a localized string based on its error code.
	 * @param errorId The error code, which is used to index into the error string
	 * file for the localized message.
	 * @return The localized error message
	 */
    public static String getLocalizedString(String errorId)
    {
	// Same as the three-argument form with both placeholder arguments null.
	return getLocalizedString(errorId, null, null);
    }

	/**
	 * Gets a localized string based on its error code.  The first and second placeholders
	 * in the retrieved message are filled in with values taken from their
	 * respective parameters by calling toString.
	 * @param errorId The error code, which is used to index into the error string
	 * file for the localized message.
	 * @param firstArg The first object from which to obtain a string to plug in to
	 * the error message.
	 * @param secondArg The second object from which to obtain a string to plug in to
	 * the error message.
	 * @return The localized error message
	 */
	public static String getLocalizedString(String errorId, Object firstArg,
										Object secondArg) {
		// When static setup failed, the requested errorId and both arguments are ignored. The
		// message depends only on the kind of failure that was recorded.
		if(initFailed){
			// Falls back to the general message if no failure cause was recorded.
			if( failureType == null){
				return getErrorMessageErrorErrorMessage(PNException.ErrorId_GeneralErrorsError);
			}
			
			// This check comes before the encoding check, so any MissingResourceException maps to
			// one of the two "missing" messages. The substring decides which one: "No
			// self-locator" means the configuration path was absent, and anything else means the
			// bundle itself could not be found.
			if( failureType instanceof MissingResourceException ){
				if(failureType.getMessage().indexOf("No self-locator") != -1) {
					return getErrorMessageErrorErrorMessage(PNException.ErrorId_MissingConfigurationFile);
				}
				return  getErrorMessageErrorErrorMessage(PNException.ErrorId_MissingErrorsResource);
			}

			// An unsupported configuration encoding gets its own message. Any other Throwable,
			// including errors thrown while loading, falls through to the general message.
			if( failureType instanceof UnsupportedEncodingException )
				return  getErrorMessageErrorErrorMessage(PNException.ErrorId_UnsupportedConfigurationFileEncoding);
			
			return getErrorMessageErrorErrorMessage(PNException.ErrorId_GeneralErrorsError);			
		}
		
		String message;
		try
		{
			// A null errorId makes getString throw NullPointerException, which the general catch
			// below turns into the general built-in message.
			message = errors.getString(errorId);
			// Placeholders are filled from the two arguments. Null is passed for any argument a
			// caller did not supply.
			message = Utilities.Sprintf(message, firstArg, secondArg);
		}
		catch(MissingResourceException mre)
		{
			// Reached when errorId has no entry in the bundle. The UnknownErrorId message is
			// formatted with the unknown code as its first placeholder, so a caller still sees
			// which code was missing.
			String unknownIdMessage;
			try {
				// If UnknownErrorId is itself missing, getString throws again. The catch below
				// then falls back to the general built-in message instead of letting the exception
				// escape.
				unknownIdMessage = errors.getString(PNException.ErrorId_UnknownErrorId);
				// The UnknownErrorId text is passed through EncodedUnicodeToUnicode before
				// formatting, and then the unknown code is inserted.
				unknownIdMessage = Utilities.EncodedUnicodeToUnicode(unknownIdMessage);
				unknownIdMessage = Utilities.Sprintf(unknownIdMessage, errorId, null);

				return unknownIdMessage;
			} catch(Exception e) {
				// Even the UnknownErrorId message is not available.
				return getErrorMessageErrorErrorMessage(PNException.ErrorId_GeneralErrorsError);			
			}
		} catch(Exception e) {
			// Any other failure while reading or formatting the message, such as a null errorId,
			// yields the general built-in message. Building an exception message therefore never
			// throws.
			return getErrorMessageErrorErrorMessage(PNException.ErrorId_GeneralErrorsError);			
		}

		return message;
	}
	
    /**
     * Compares against the stored error code exactly and case-sensitively, unlike the
     * case-insensitive matching used for the built-in messages. The stored code must be non-null,
     * or equals throws NullPointerException.
     */
    public boolean isEqual(String errorIdString)
    {
    	// The argument may be null, which simply yields false.
    	if(this.errorId.equals(errorIdString))
    		return true;
    	else
    		return false;
    }
}
