package com.pelvaro.nfuse;

import java.io.File;
import java.util.Hashtable;
import java.util.Locale;

/**
 * GifCache keeps the application icons as GIF files in the folder that the
 * NFuse_IconCache session field names (a URL, mapped to a folder by the
 * UrlMapping.* settings), and remembers each icon's sequence number.
 */
public class GifCache
{
    /**
     * URL of the icon folder, ending with '/'
     */
    private String iconCacheUrl;

    /**
     * file system folder of the icons
     */
    private File iconCacheDir;

    /**
     * icon sequence numbers keyed by lower-cased app name
     */
    private Hashtable sequenceNumbers = new Hashtable();

    public GifCache() throws PNException
    {
        iconCacheUrl = GlobalConf.getConfigurationProperty(
                GlobalConf.ConfKey_SessionFieldPrefix + "NFuse_IconCache");
        if (iconCacheUrl.equals(""))
            throw new PNException(PNException.ErrorId_NoIconCacheSpecified);
        if (!iconCacheUrl.endsWith("/"))
            iconCacheUrl += "/";

        iconCacheDir = new File(GlobalConf.getFSPathForURL(iconCacheUrl));
        iconCacheDir.mkdirs();
        if (!iconCacheDir.isDirectory() || !iconCacheDir.canWrite())
            throw new PNException(PNException.ErrorId_BadIconCache, iconCacheDir.getPath());
    }

    /**
     * file name of an app's icon: its lower-cased name in hex, so it is safe in a URL
     */
    private static String fileName(String appName)
    {
        return Utilities.AsciiEncode(Utilities.stringToUnicodeByteArray(
                appName.toLowerCase(Locale.ENGLISH))) + ".gif";
    }

    /**
     * writes a 32x32, 16 colour icon as the app's GIF file
     */
    public synchronized void enterGif(String appName, int seqNo, byte[] icon) throws PNException
    {
        new GifGenerator(icon, (short) 32, (short) 32, (short) 4,
                new File(iconCacheDir, fileName(appName)).getPath());
        sequenceNumbers.put(appName.toLowerCase(Locale.ENGLISH), new Integer(seqNo));
    }

    /**
     * URL of the app's GIF file
     */
    public synchronized String getGifFileName(String appName)
    {
        return iconCacheUrl + fileName(appName);
    }

    /**
     * sequence number of the cached icon, Integer.MIN_VALUE for an app never entered
     */
    public synchronized int getIconSequenceNumber(String appName)
    {
        Integer seq = (Integer) sequenceNumbers.get(appName.toLowerCase(Locale.ENGLISH));
        return seq == null ? Integer.MIN_VALUE : seq.intValue();
    }
}
