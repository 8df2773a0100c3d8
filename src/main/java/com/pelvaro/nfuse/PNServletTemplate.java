package com.pelvaro.nfuse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * PNServletTemplate extends the HttpServlet class.
 * It implements the service method, through getting and processing all attributes
 * of the HTTP Request, and invoking a TemplateParser object with the attributes.
 * PNServletTemplate then writes the output from the TemplateParser object back to
 * the original HTTP Request using the HTTP Response stream
 */
public class PNServletTemplate extends HttpServlet {

    /**
     * Parses and returns the value of the NFuse cookie
     * @param cookie Cookie string sent with HTTP request in the form "NFuseData=<str>"
     * @return A string representing the data part of the cookie
     */
    private static String RetrieveCharlotteCookie(String cookie) {
        if (cookie == null) {
            return null;
        }
        int len = cookie.length();
        // there may be multiple cookies sent in the request
        // and the order not herein guaranteed, so we have to
        // cycle through them to find NFuseData
        for (int i = 0; i < len; ) {
            while (i < len &&
                  (cookie.charAt(i) == ' ' || cookie.charAt(i) == '\t')) {
                i++;
            }
            int start = i;
            while (i < len && cookie.charAt(i) != ' '
                           && cookie.charAt(i) != '\t'
                           && cookie.charAt(i) != '=') {
                i++;
            }
            if (cookie.substring(start, i).equalsIgnoreCase(CHARLOTTE_COOKIE_NAME)) {
                while (i < len &&
                      (cookie.charAt(i) == ' ' || cookie.charAt(i) == '\t' ||
                       cookie.charAt(i) == '=')) {
                    i++;
                }
                start = i;
                while (i < len && cookie.charAt(i) != ';') {
                    i++;
                }
                return cookie.substring(start, i);
            }
            while (i < len && cookie.charAt(i) != ';') {
                i++;
            }
            i++;
        }
        return null;
    }

    /**
     * Decodes a URL encoded string
     * @param enc String to be decoded
     * @param encoding Character set of the encoded bytes
     * @return decoded string
     */
    private String decode(String enc, String encoding) {
        int eIterator;
        int dIterator = 0;
        byte[] b = new byte[enc.length()];
        for (eIterator = 0; eIterator < enc.length(); eIterator += 1) {
            switch (enc.charAt(eIterator)) {
            case '+':
                b[dIterator++] = (byte)' ';
                break;
            case '%':
                try {
                    b[dIterator] = (byte)Integer.parseInt(enc.substring(eIterator + 1, eIterator + 3), 16);
                    dIterator++;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                eIterator += 2;
                break;
            default:
                b[dIterator++] = (byte)enc.charAt(eIterator);
                break;
            }
        }
        String s = null;
        try {
            s = new String(b, 0, dIterator, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * GET method of which data is sent to Servlet in query string.
     * Query string parsed into name-value pairs and added to a hash table.
     * @param f Hash table to be filled with parsed query string
     * @param query A string of the default HTTP query string format
     *        (name1=value1&name2=value2...)
     * @return A hash table filled with name-value pairs.
     */
    private Hashtable parseQueryString(Hashtable f, String query) {
        StringTokenizer st = new StringTokenizer(query, "&");
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            int i = s.indexOf('=');
            String name, val;
            if (i == -1) {
                continue;
            }
            else {
                try {
                    name = decode(s.substring(0, i), InputEncoding);
                    val = decode(s.substring(i + 1, s.length()), InputEncoding);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
            String[] str;
            if ( f.containsKey(name) ) {
                String[] old = (String[]) f.get(name);
                str = new String[old.length + 1];
                str[0] = val;
                for (int j = 0; j < old.length; j++) {
                    str[j+1] = old[j];
                }
            }
            else {
                str = new String[1];
                str[0] = val;
            }
            f.put(name, str);
        }
        return f;
    }

    /**
     * POST method of which data is sent to Servlet URL encoded in the
     * request stream.
     * The data is parsed into name-value pairs and added to a
     * hash table.
     * @param f Hash table to be filled with parsed data
     * @param len Length of HTTP streamed input, obtained from Content-length
     *        property of HTTP header
     * @param in Stream from which POST data is read
     * @return A hash table filled with name-value pairs.
     */
    private Hashtable parsePostData(Hashtable f, int len,
                                    ServletInputStream in) {
        boolean loop = true;
        if (len <= 0) {
            return f;
        }
        byte[] b = new byte[len];
        try {
            int read = 0;
            int n = 0;
            while (loop == true) {
                n = in.read(b, read, len - read);
                if (n <= 0) {
                    throw new IOException("read error");
                }
                read += n;
                if ((len - read) == 0) {
                    loop = false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return f;
        }
        String c = new String(b);
        StringTokenizer st = new StringTokenizer(c, "&");
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            int i = s.indexOf('=');
            String name, val;
            if (i == -1) {
                continue;
            }
            else {
                try {
                    name = decode(s.substring(0, i), InputEncoding);
                    // don't really care what the Submit value is, not
                    // supposed to be part of our variables
                    if (name.equalsIgnoreCase("submit")) {
                        continue;
                    }
                    val = decode(s.substring(i + 1, s.length()), InputEncoding);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
            if (name != null && val != null) {
                String[] str;
                if ( f.containsKey(name) ) {
                    String[] old = (String[]) f.get(name);
                    str = new String[old.length + 1];
                    str[0] = val;
                    for (int j = 0; j < old.length; j++) {
                        str[j+1] = old[j];
                    }
                }
                else {
                    str = new String[1];
                    str[0] = val;
                }
                f.put(name, str);
            }
        }
        return f;
    }

    /**
     * Accessor method for query or post data.
     * @param fields Hash table from which data is to be obtained
     * @return An enumeration of the elements in the hash table
     */
    public Enumeration getParameterNames(Hashtable fields) {
        return fields.keys();
    }

    /**
     * Accessor method for query or post data.
     * @param fields Hash table from which data is to be obtained
     * @param name Hash table entry name (key)
     * @return An array of string values associated with the key
     */
    public String[] getParameterValues(Hashtable fields, String name) {
        return (String[]) fields.get(name);
    }

    /**
     * Method used by Servlet to initialize itself
     * @param sc Singleton object, passed by servlet engine at
     * "dynamic load" time
     */
    public void init(ServletConfig sc) throws ServletException {
        super.init(sc);
        cache = new AppListCache();
    }
    /**
     * An error message that accompany error info when something goes wrong.
     */
    public static String errorMessage = null;

    /**
     * Tests to see if the input and output encodings specified by the
     * administrator are valid on this platform. Sends an error page and
     * returns false if not.
     */
    private boolean getEncodings (HttpServletResponse response) throws IOException
    {
        try
        {
            if (OutputEncoding == null)
            {
                String charset = GlobalConf.getConfigurationProperty("HTTPOutputEncoding");
                if (charset == null || charset.equals(""))
                {
                  // If the charset is not specified, use default
                  charset = Utilities.getDefaultEncoding();
                  if (charset == null) {
                    sendError(response, PNException.getLocalizedString("BadEncoding",
                      "(none)", "HTTPOutputEncoding"));
                    return false;
                  }
                }
                if (!Utilities.testEncoding(charset))
                {
                    sendError(response, PNException.getLocalizedString("BadEncoding",
                        charset, "HTTPOutputEncoding"));
                    return false;
                }
                OutputEncoding = charset;
            }
            if (InputEncoding == null)
            {
                String charset = GlobalConf.getConfigurationProperty("HTTPInputEncoding");
                if (charset == null || charset.equals("")) {
                  charset = Utilities.getDefaultEncoding();
                  if (charset == null) {
                    sendError(response, PNException.getLocalizedString("BadEncoding",
                      "(none)", "HTTPInputEncoding"));
                    return false;
                  }
                }
                if (!Utilities.testEncoding(charset))
                {
                    sendError(response, PNException.getLocalizedString("BadEncoding",
                        charset, "HTTPInputEncoding"));
                    return false;
                }
                InputEncoding = charset;
            }
        } catch (PNException e)
        {
            sendError(response, e.getMessage());
            return false;
        }
        return true;
    }


    /**
     * Finds the error message that accompany error info when something goes wrong.
     */
    private static void getErrorMessage()
    {
        if (errorMessage == null)
        {
            try { errorMessage = PNException.getLocalizedString("ServletErrorMessage");}
            catch (MissingResourceException e)
            { errorMessage = "NFuse could not complete the operation: "; }
        }
    }

    /**
     * Sends an error message back to caller using specified
     * response object.
     * @param response HTTP response object used to send error message
     * @param msg String containing error information
     */
    private void sendError(HttpServletResponse response, String msg)
                                                          throws IOException {
        response.setHeader("Content-type", "text/html");
        OutputStream out = response.getOutputStream();
        String message = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2//EN\">"
                                                                                           + "<HTML><HEAD><TITLE>"
                                                                                           + TITLE
                                                                                           + "</TITLE></HEAD><BODY>"
                                                                                           + errorMessage + "<BR>"
                                                                                           + msg + "</BODY>"
                                                                                           + "</HTML>";
        byte b[];
        if (OutputEncoding==null)
        {
            b = message.getBytes();
        }
        else
        {
            b = message.getBytes(OutputEncoding);
        }
        out.write(b);
    }

    /**
     * Accepts HTTP associated input parameters and returns result of HTTP request
     * in Response object. This method creates a new instance of the TemplateParser
     * object for each HTTP request and uses the variables found in the HTTP request
     * to initialize the various TemplateParser object `Set` variables. The
     * TemplateParser object <br />
     * carries out the actual processing of the request. The method then takes
     * the output of the TemplateParser object and writes the data back to the
     * HTTP response object.
     * @param request The request object passed to the servlet container.
     * @param response Response object used to store data returned by TemplateParser.
     */
    public void service(HttpServletRequest request,
                        HttpServletResponse response)
                        throws ServletException, IOException {
        boolean morechunks = true;
        boolean suggest_no_cache = false;

        try {
            Hashtable f = new Hashtable();

            getErrorMessage();
            if (!getEncodings(response))
            {
                return;
            }

            TemplateParser parser = new TemplateParser();

            String cookieString = request.getHeader("Cookie");
            String charlotteCookie = RetrieveCharlotteCookie(cookieString);
            if (charlotteCookie != null) {
                parser.setCookieSessionFields(charlotteCookie);
            }
            String queryString = request.getQueryString();
            if (queryString == null)
                queryString = "";
            // see if there's a request for a .ica - if so, flag a no-cache
            // recommendation
            if(queryString != null && queryString.indexOf("template.ica") != -1)
                suggest_no_cache = true;

            f = parseQueryString(f, queryString);
            parser.setUrlSessionFields(queryString);

            // Currently can only handle POST data that's of the
            // "application/x-www-form-urlencoded" type. POST data
            // in multi-part format is not supported as of now.
            if (request.getMethod().equals("POST") && request.getContentType().toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                f = parsePostData(f, request.getContentLength(),
                                             request.getInputStream());
            }
            Enumeration fldnames = getParameterNames(f);
            while (fldnames.hasMoreElements()) {
                String fname = (String) fldnames.nextElement();
                String[] values = getParameterValues(f, fname);
                if (values == null) {
                    continue;
                }
                String fval = values[0];  // only use the first one
                if (fval == null) {
                    continue;
                }
                parser.setSinglePostSessionField(fname, fval);
            }
            // pass the app cache if we have one
            if (cache != null)
                parser.setAppListCache(cache);
            // do the actual parsing
            if (parser.Parse() == false) {
                sendError(response, parser.getLastError());
                return;
            }
            response.setHeader("Content-type",parser.getContentType());
            // if a .ica is being requested, tag for no-cache
            if (suggest_no_cache)
               response.setHeader("expires","0");
            OutputStream out = response.getOutputStream();
            while (morechunks) {
                String str = parser.getNextDataBlock();
                if (str.equalsIgnoreCase("")) {
                    morechunks = false;
                    continue;
                }
                byte b[] = str.getBytes(OutputEncoding);
                out.write(b);
            }
        } catch (PNException e) {
            sendError(response, e.getMessage());
        }
    }
    /**
     * HTML page title to be used in error messages.
     */
    public static final String TITLE = "Citrix NFuse";
    /**
     * Name of cookie used by servlet to store state information between requests.
     */
    private static final String CHARLOTTE_COOKIE_NAME = "NFuseData";

    /**
     * Global instance of application list cache
     */
    private AppListCache cache;

    /**
     * The Charset to convert from when reading from input encodings
     */
    public static String InputEncoding = null;

    /**
     * The Charset to convert to when writing the response
     */
    public static String OutputEncoding = null;

}
