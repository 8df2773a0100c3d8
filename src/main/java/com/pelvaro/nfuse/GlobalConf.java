package com.pelvaro.nfuse;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * GlobalConf provides access to configuration file
 * based properties.
 *
 */
public class GlobalConf {
    /**
     * GifCache from cache of gif files
     */
    static GifCache gifCache;

    /**
     * name of local host
     */
    private static String localHostName;

    /**
     * NFuse property hash table
     */
    private static Hashtable confHash;

    /**
     * resource bundle
     */
    private static ResourceBundle confBundle;

    /**
     * configuration file encoding
     */
    private static String configurationFileEncoding;

    /**
     * configuration file path
     */
    private static String configurationFilePath;

    /**
     * NFuse property key names
     */
    static final String ConfKey_RetryCount = "RetryCount";
    static final String ConfKey_Timeout = "Timeout";
    static final String ConfKey_DTDDirectory = "DTDDirectory";
    static final String ConfKey_SessionFieldLocations = "SessionFieldLocations";
    static final String ConfKey_Version = "Version";
    static final String ConfKey_SslKeystore = "SslKeystore";
    static final String ConfKey_TemplateFileEncoding = "TemplateFileEncoding";
    static final String ConfKey_HTTPInputEncoding = "HTTPInputEncoding";
    static final String ConfKey_HTTPOutputEncoding = "HTTPOutputEncoding";
    static final String ConfKey_GroupFile = "GroupFile";
    static final String ConfKey_GroupFileEncoding = "GroupFileEncoding";
    static final String ConfKey_PooledSockets = "PooledSockets";
    static final String ConfKey_ConfigurationFileEncoding =
        "ConfigurationFileEncoding";
    static final String ConfKey_ConfigurationFilePath =
        "ConfigurationFilePath";
    static final String ConfKey_CacheExpireTime = "CacheExpireTime";
    static final String ConfKey_SessionFieldPrefix = "SessionField.";
    static final String ConfKey_UrlMappingPrefix = "UrlMapping.";

    static {
        // Runs once at class load. If the NFuse bundle is missing, confHash stays null and every
        // getConfigurationProperty call throws NoConfigurationFile.
        try {
            // get configuration encoding
            String configurationFileEncoding = getConfigurationEncoding();

            // get configurationFilePath
            String configurationFilePath = getConfigurationPath();

            // An absent or empty ConfigurationFilePath leaves confBundle and confHash null, as
            // though no configuration existed.
            if (configurationFilePath != null &&
                !configurationFilePath.equals("")) {
                if (configurationFileEncoding == null ||
                    configurationFileEncoding.equals("")) {
                    confBundle = ResourceBundle.getBundle( "NFuse");
                } else {
                    confBundle = ResourceBundle.getBundle( "NFuse");
                }

                confHash = new Hashtable();

                // skim through the bundle and save it away in the
                // hash keyed by the upper-cased property name
                Enumeration propEnum = confBundle.getKeys();
                while (propEnum.hasMoreElements()) {
                    String key = (String) propEnum.nextElement();
                    String value = confBundle.getString(key).trim();
                    // Keys are upper-cased with a fixed en-US locale, so lookups ignore case and
                    // do not depend on the default locale (for example Turkish dotted and dotless
                    // i). Values are trimmed.
                    String canonicalKey = key.toUpperCase(new Locale("en", "US"));

                    // Keys that differ only in case collapse to one entry; the one enumerated last
                    // wins.
                    confHash.put(canonicalKey, value);
                }

                try {
                    // On failure localHostName stays null, and getLocalHostName then throws
                    // UnknownLocalHost.
                    localHostName = InetAddress.getLocalHost().getHostName();
                } catch (UnknownHostException e) {
                    // local host name stays unknown
                }

                Properties sysProps = null;

                String value = null;

                try {
                    value = GlobalConf.getConfigurationProperty(
                            ConfKey_DTDDirectory);
                } catch (PNException e) {
                }

                // A missing DTDDirectory comes back as "" and is skipped. When the security
                // manager refuses, nfuse.dtddir is simply not set.
                if (value != null && !value.equalsIgnoreCase("")) {
                    try {
                        sysProps = System.getProperties();
                        sysProps.put("nfuse.dtddir", value);

                        System.setProperties(sysProps);
                    } catch (java.lang.SecurityException e) {
                        // ignored
                    }
                }
            }
        }
        catch (MissingResourceException e) { // configuration file not present
        }
    }

    /**
    * accessor to the configuration file encoding
    *
    * @return aConfiguratinoFileEncoding - the encoding String
    */
    public static synchronized String getConfigurationEncoding() {
        // Only a successful lookup is cached. A missing bundle or key returns null and is retried
        // on the next call.
        try {
            if (configurationFileEncoding != null)
                return configurationFileEncoding;

            ResourceBundle bundle = ResourceBundle.getBundle("NFuse");
            if (bundle == null)
                return null;

            configurationFileEncoding =
                bundle.getString(ConfKey_ConfigurationFileEncoding);
        } catch (Throwable t) {
            return null;
        }

        return configurationFileEncoding;
    }


    /**
    * accessor to the configuration file path
    *
    * @return the configuration file path, ending with a file separator
    */
    public static synchronized String getConfigurationPath() {
        try {
            if (configurationFilePath != null)
                return configurationFilePath;

            ResourceBundle bundle = ResourceBundle.getBundle("NFuse");
            if (bundle == null)
                return null;

            configurationFilePath =
                bundle.getString(ConfKey_ConfigurationFilePath);

            // ensure that it is a directory
            try
            {
                String fileSeparator = System.getProperty("file.separator");

                // Appends the platform separator when absent: "conf" becomes "conf/" on Unix. An
                // empty value throws inside this try and stays empty.
                if (configurationFilePath.charAt(configurationFilePath.length() -1) != fileSeparator.charAt(0))
                    configurationFilePath += fileSeparator;
            }
            catch (Throwable t) {   }
        } catch (Throwable t) {
            return null;
        }

        return configurationFilePath;
    }

    /**
     * returns the value of the configuraton property
     * specified
     *
     * @param keyName the property name
     * @return property value
     * @exception PNException
     */
    public static String getConfigurationProperty(String keyName)
                                   throws PNException {

        if (confHash == null) {
                String classPath = null;
                try{
                    classPath = System.getProperty("java.class.path");
                } catch (Throwable t) {}

                throw new PNException("NoConfigurationFile",
                                  classPath);
        }

        String key = keyName.toUpperCase(new Locale("en", "US"));

        String value = (String) confHash.get(key);

        // A missing key returns "" rather than null, so callers cannot tell an absent key from an
        // empty one.
        if (value == null) return "";

        return value;
    }

    /**
     * gets the file system path corresponding to the given URL
     *
     * @param url the URL
     * @return file system path corresponding to the given URL
     */
    public static String getFSPathForURL(String url)
                    throws PNException {

        // Picks the longest UrlMapping.* key that is a whole prefix of url, then swaps that prefix
        // for the mapped directory.
        int lengthOfLongestMatch = 0;
        String longestMatchKey = null;
        String longestMatchURLMappingValue = null;

        final String ConfKey_UrlMappingPrefix_Upper =
                                    ConfKey_UrlMappingPrefix.toUpperCase(Locale.ENGLISH);
        final Locale englocale = new Locale("en", "US");
        final int PrefixLength = ConfKey_UrlMappingPrefix.length();

        // this function assumes that the url is either
        // 1. url mapping always ends with a '/'
        // 2. url mapping does not contain any trailing '/'

        if (url == null || url.length() <= 0)
            return "";

        // Both url and each mapping key are given a leading and a trailing '/', so they compare on
        // the same footing.
        if (url.charAt(0) != '/') url = "/" + url;

        // we will allways have a trailing / in the url
        // this is to avoid the scenario where /root/set = /loc
        // and url is /root/settings
        if (url.charAt(url.length() -1) != '/') url = url + '/';

        if (confBundle == null) {
                String classPath = null;
                try{
                    classPath = System.getProperty("java.class.path");
                } catch (Throwable t) {}

                throw new PNException("NoConfigurationFile",
                                  classPath);
        }

        Enumeration keyEnum = confBundle.getKeys();

        if (keyEnum == null) {
                String classPath = null;
                try{
                    classPath = System.getProperty("java.class.path");
                } catch (Throwable t) {}

                throw new PNException("NoConfigurationFile",
                                  classPath);
        }

        while (keyEnum.hasMoreElements()) {
            String key = (String) keyEnum.nextElement();

            // Only the prefix test ignores case; the rest of the key keeps its case and is
            // compared to url character by character.
            String canonicalKey = key.toUpperCase(englocale);

            if (canonicalKey.startsWith(ConfKey_UrlMappingPrefix_Upper)) {
                String urlMappingKey =
                        key.substring(PrefixLength);

                if (urlMappingKey.length() <= 0)
                    continue;

                if (urlMappingKey.charAt(0) != '/')
                    urlMappingKey = "/" + urlMappingKey;

                if (urlMappingKey.charAt(urlMappingKey.length() -1) != '/')
                    urlMappingKey = urlMappingKey + '/';


                int compareLength = urlMappingKey.length();
                int compareIndex = 0;

                while ((compareIndex < compareLength) &&
                       (compareIndex < url.length()) &&
                       (urlMappingKey.charAt(compareIndex) ==
                         url.charAt(compareIndex)))
                    compareIndex++;

                // Only a key matched to its end counts. Strictly greater, so on a tie the key
                // enumerated first is kept.
                if (compareIndex == compareLength && compareIndex > lengthOfLongestMatch) {
                    longestMatchKey = urlMappingKey;
                    lengthOfLongestMatch = compareIndex;
                    longestMatchURLMappingValue = confBundle.getString(key);
                }
            }
        }

        // No UrlMapping key is a prefix of url.
        if (longestMatchKey == null)
            throw new PNException("NoURLMapping");

        //
        // make sure there is a trailing '/'
        // so that it does not get munged to the preceding dir
        //

        String fileSeparator = System.getProperty("file.separator");

        if (longestMatchURLMappingValue.charAt(
                   longestMatchURLMappingValue.length() -1) !=
                      fileSeparator.charAt(0))
            longestMatchURLMappingValue += fileSeparator;

        // The part of url past the matched length is appended to the mapped directory.
        String fsPathToDecorate  =
                 longestMatchURLMappingValue +
                 url.substring(lengthOfLongestMatch);

        byte[] pathBytes =
                    fsPathToDecorate.getBytes();

        int pathLength = pathBytes.length;

        // convert the separators to the platform file separator
        if (fileSeparator.charAt(0) == '\\') {
            for (int i = 0; i < pathLength; i++) {
                if (pathBytes[i] == '/')
                    pathBytes[i] = '\\';
            }
        } else if (fileSeparator.charAt(0) == '/') {
            for (int i = 0; i < pathLength; i++) {
                if (pathBytes[i] == '\\')
                    pathBytes[i] = '/';
            }
        }

        return new String(pathBytes);
    }

    public static synchronized GifCache getGifCache() throws PNException {
        // Created on first request and reused afterwards.
        if (gifCache == null) {
            gifCache = new GifCache();
        }

        return gifCache;
    }

    /**
     * returns the name of the local host
     *
     * @return the local host name
     * @exception PNException
     */
    public static String getLocalHostName() throws PNException {
        if (localHostName == null)
            throw new PNException("UnknownLocalHost");

        return localHostName;
    }

    /**
     * get the enumeration of properties
     *
     * @return the properties enumeration
     */
    public static Enumeration getProperties() {
        return confHash.keys();
    }
}
