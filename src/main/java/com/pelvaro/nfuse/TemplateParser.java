package com.pelvaro.nfuse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * TemplateParser reads a template file and fills it in using the control
 * fields that were set on it.
 *
 * The entry point for TemplateParser is the Parse() method. The parsed output
 * is then read back in chunks with getNextDataBlock().
 */
public class TemplateParser extends WebPNObject {

    /**
     * Constructor
     * Uses the configured template file encoding.
     */
    public TemplateParser() throws PNException {
        this(null, false);
    }

    public TemplateParser(String encoding) throws PNException {
        this(encoding, false);
    }

    public TemplateParser (String encoding, boolean rethrow) throws PNException {
        super(rethrow);
        try {
            setEncoding(encoding);
            controlFields = new ControlFields();
        }
        catch (PNException ex) {
            initFailed = true;
            gotException(ex);
        }
        returnBuffers = new ReturnStrings();
    }

    public TemplateParser(boolean rethrow) throws PNException {
        this(null, rethrow);
    }

    /**
     * Reads the template file named by the NFUSE_TEMPLATE control field and
     * parses it into the return buffers.
     * @return false if the template could not be read or parsed
     */
    public boolean Parse() throws PNException {
        parseAttempted = true;
        if (initFailed) {
            return false;
        }
        try {
            ControlField field = controlFields.getControlField("NFUSE_TEMPLATE");
            String fileName;
            // get template name
            if (field == null || (fileName=field.value).equals("")) {
                gotException(new PNException("NoTemplateSpecified"));
                return false;
            }
            // see if we need to construct a filesystem path
            field = controlFields.getControlField(CitrixTokens.CODE_TEMPLATESURL);
            String fsPrefix=null;
            if (field != null)
                // we were sent a webpn URI, so transform it
                fsPrefix = GlobalConf.getFSPathForURL(field.value);
            else
            {
                // the server has configured http_uri_to_fs_prefix
                // use that
                field = controlFields.getControlField(CitrixTokens.CODE_TEMPLATESDIR);
                if(field != null)
                    fsPrefix = field.value;
                else
                    fsPrefix = "";
            }
            if (fsPrefix.length() > 0) {
                // prepend the path to the file name
                String separator = System.getProperty("file.separator");
                if (fsPrefix.charAt(fsPrefix.length()-1) != separator.charAt(0))
                    fsPrefix = fsPrefix.concat(separator);
                fileName = fsPrefix.concat(fileName);
            }
            if (!isInsideFolder(fsPrefix, fileName)) {
                throw (new PNException("BadTemplate", fileName));
            }
            m_fileString = new StreamConverterReader (TemplateFileEncoding, fileName).readInputEOF(); 
            if (m_fileString == null) {
              throw (new PNException("BadTemplate", fileName));
            }
            // get current folder
            ControlField curfolder = controlFields.getControlField("NFUSE_CURRENTFOLDER");
            String current_folder = "";
            if (curfolder != null)
                current_folder = curfolder.value;
            // create a TemplateStringParser to do the real work, the TemplateParser is just a shell
            TemplateStringParser my_tmpl_parser = new TemplateStringParser(m_fileString,0,m_fileString.length(),returnBuffers,controlFields,null,current_folder, false, false, fileName);
            // pass the app cache if we have one, then do the real work
            my_tmpl_parser.setAppListCache(appListCache);
            my_tmpl_parser.Parse();
        }
        catch (PNException ex) {
            gotException(ex);
            return false;
        }
        return true;
    }

    /**
     * Checks that the named file lies inside the given folder, or inside the
     * working folder if the folder is empty.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        try {
            String base = new File(folder.length() > 0 ? folder : ".").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base.concat(File.separator);
            }
            String target = new File(fileName).getCanonicalPath();
            return target.startsWith(base);
        }
        catch (IOException ex) {
            return false;
        }
    }

    /**
     * Retrieves the data stream content type
     * @return String representing the content type, returns an emtpy string in the
     * case of an error
     */
    public String getContentType() throws PNException {
        if (initFailed) {
            return "";
        }
        ControlField field;
        try {
            field = controlFields.getControlField("NFUSE_CONTENTTYPE");
        }
        catch (PNException ex) {
          gotException(ex);
          return "";
        }

        if (field == null) {
            gotException(new PNException("NoContentType"));
             return "";
        }

        return field.value;
    }

    /**
     * getNextDataBlock is invoked by the HTTPServlets to retrieve the output data
     * stream contents
     * @return String representing output data stream content, returns an emtpy string in the
     * case of an error or end of the data stream
     */

    public String getNextDataBlock() throws PNException {
        if (initFailed) {
            return "";
        }
        // if Parse hasn't been called yet, call it now
        if (!parseAttempted) {
          Parse();
        }
        return returnBuffers.getNextChunk();
    }

    /**
     * parseWebEncodedControField parses the encoded URL or post data
     * passed from the caller
     * @param data the raw URL or post web encoded data
     * @param type data indicating the type of the control field data
     */

    private void parseWebEncodedControlFields(String data, short type) throws PNException {
        int dlen = data.length();
        int pos = 0, strbegin = 0;
        String name, value;
        try {
            int firstamp = 0;
            if (dlen > 0 && data.charAt(0)=='&') {
                firstamp = 1;
                pos = strbegin = firstamp;
            }
            while (pos < dlen) {
                // look for equal signs
                while (pos < dlen && data.charAt(pos)!='=') {
                    pos++;
                }

                // no equal sign left, nothing more to parse
                if (pos >= dlen) {
                    break;
                }
                name = data.substring(strbegin, pos);
                name = Utilities.unUrlEncode(Utilities.trueUrlUnEncode(name));
                // leaving the equal sign...
                pos++;
                strbegin=pos;

                // now look for ampersand, the value termination character
                while (pos < dlen && data.charAt(pos)!='&') {
                    pos++;
                }
                if (pos > dlen) {
                    break;
                }
                value = data.substring(strbegin, pos);
                value = Utilities.unUrlEncode(Utilities.trueUrlUnEncode(value));
                controlFields.setControlField(name, value, type);
                pos++;
                strbegin=pos;
            }
        }
        catch (PNException ex) {
            gotException(ex);
        }
    }

    /**
     * Sets the application list cache handed on to the template parsing.
     */

    public void setAppListCache(AppListCache in_cache) {
        appListCache = in_cache;
    }

    /**
     * Sets the CHARLOTTE cookie session fields to the
     * specified value. See the doc for setSessionFields
     * regarding correct syntax etc.
     * @param values set of values to be imported
     */

    public void setCookieSessionFields(String values) throws PNException {
        if (initFailed) {
          return;
        }
        parseWebEncodedControlFields(values, ControlFields.LOCATION_COOKIE);
    }

    /**
     * Sets the template file encoding to the specified value, or to the
     * configured or default one if none is given.
     * @param new_encoding String containing name of template file encoding
     */
    private void setEncoding (String new_encoding) throws PNException {
        if (new_encoding ==null || new_encoding.equals("") ) {
            TemplateFileEncoding = GlobalConf.getConfigurationProperty("TemplateFileEncoding");
            if ( TemplateFileEncoding == null || TemplateFileEncoding.equals("") ) {
                TemplateFileEncoding = Utilities.getDefaultEncoding();
            }
        }
        else {
            TemplateFileEncoding = new_encoding;
        }
        if (!Utilities.testEncoding(TemplateFileEncoding)) {
            throw new PNException("BadEncoding",TemplateFileEncoding,"TemplateFileEncoding");
        }
    }

    /**
     * Sets the HTTP post session fields to the specified session fields.
     * see doc for setSessionFields regarding proper formatting and syntax.
     * @param spfields set of HTTP post session fields to be imported.
     */
    public void setPostSessionFields(String spfields) throws PNException {
        if (initFailed) {
            return;
        }
        parseWebEncodedControlFields(spfields, ControlFields.LOCATION_POST);
    }

    /**
     * Sets all the session fields of TemplateParser.
     * @param ssfields String representing all the session fields in the form
     * "name1=value1&name2=value2...".
     */
    public void setSessionFields(String ssfields) throws PNException {
        if (initFailed) {
          return;
        }
        parseWebEncodedControlFields(ssfields, ControlFields.LOCATION_SCRIPTING);
    }

    /**
     * Sets a single WBPN CHARLOTTE cookie session field.
     * @param name name of the field.
     * @param value value of the field.
     */
    public void setSingleCookieSessionField(String name, String value) throws PNException {
        try {
            if (!initFailed) {
                controlFields.setControlField(name, value, ControlFields.LOCATION_COOKIE);
            }
        }
        catch (PNException ex) {
            gotException(ex);
        }
    }

    /**
     * Sets a single wBParser HTTP post session field.
     * @param name name of the field.
     * @param value value of the field.
     */
    public void setSinglePostSessionField(String name, String value) throws PNException {
        try {
            if (!initFailed) {
                controlFields.setControlField(name, value, ControlFields.LOCATION_POST);
            }
        }
        catch (PNException ex) {
            gotException(ex);
        }
    }

    /**
     * Sets a single wBParser session field.
     * @param name name of the field.
     * @param value value of the field.
     */
    public void setSingleSessionField(String name, String value) throws PNException {
        try {
            if (!initFailed) {
                controlFields.setControlField(name, value, ControlFields.LOCATION_SCRIPTING);
            }
        }
        catch (PNException ex) {
            gotException(ex);
        }
    }

    /**
     * Sets a single HTTP wBParser URL session field.
     * @param name name of the field.
     * @param value value of the field.
     */
    public void setSingleUrlSessionField(String name, String value) throws PNException {
        try {
            if (!initFailed) {
                controlFields.setControlField(name, value, ControlFields.LOCATION_URL);
            }
        }
        catch (PNException ex) {
            gotException(ex);
        }
    }

    /**
     * Sets the input HTTP URL session fields to the specified values.
     * see doc for setSessionFields regarding proper formatting and syntax.
     * @param qfields set of input HTTP URL session fields to be imported.
     */

    public void setUrlSessionFields(String qfields) throws PNException {
        if (initFailed) {
            return;
        }
        parseWebEncodedControlFields(qfields, ControlFields.LOCATION_URL);
    }

    private byte[] fileBuffer;
    private int fileBufferSize;
    private int fileBufferReadPos;
    /**
     * User settable variables used to control webPN behavior
     */
    private ControlFields controlFields;
    /**
     * used to prevent multiple parse attempts without intervening
     * set fields calls
     */
    private boolean parseAttempted = false;
    private static final int INITIAL_FILE_BUFFER_SIZE=10000;
    /**
     * Stores the parsed output of TemplateParser, read back chunk by chunk
     * by getNextDataBlock()
     */
    private ReturnStrings returnBuffers;
    private FileInputStream in;

    /**
     * String buffer to use when parsing template
     */
    private String m_fileString;

    private String TemplateFileEncoding; 

    /**
     * Global ptr to the app list cache
     */
    private AppListCache appListCache=null;
}
