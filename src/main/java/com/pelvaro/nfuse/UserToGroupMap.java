package com.pelvaro.nfuse;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The <code>UserToGroupMap</code> class is used to read a mapping file 
 * from disk and lookup a list of User Groups associated with a 
 * Domain\User combination.  The name of the mapping file is specified 
 * by the <code>GroupFile</code> configuration parameter.
 */
public class UserToGroupMap extends WebPNObject{
    private String mappingFileName = null;
    private String fileEncoding = null;
    private Vector groupsVector = new Vector();
    private int currentIndex = 0;

    /**
     * Create the <code>UserToGroupMap</code> object.
     */
    public UserToGroupMap() throws PNException {
	this(false);
    }

    /**
     * Create the <code>UserToGroupMap</code> object.
     */
    public UserToGroupMap(boolean rethrow) throws PNException {
	super(rethrow);
    }


    /**
     * Gets the first group found for the user.
     * @return First group found for user, or null if none found.
     */
    public String getFirstGroup() {
        currentIndex=0;
        if ( groupsVector.isEmpty() ) {
            return null;
        } else {
            return (String)groupsVector.elementAt(0);
        }
    }

    /**
     * Gets an array of all groups found for the user.
     * @return Array of groups found.
     */
    public String[] getGroupsArray() {
        Enumeration elements = groupsVector.elements();
        String [] groups = new String[groupsVector.size()];
        int i=0;
        while( elements.hasMoreElements() ) {
            groups[i++] = (String)elements.nextElement();
        }
	return groups;
    }

    /**
     * Gets the next group found for the user.
     * @return Next group found for user, or null if no more groups found.
     */
    public String getNextGroup() {
        currentIndex++;
        if ( currentIndex >= groupsVector.size() ) {
            return null;
        } else {
            return (String)groupsVector.elementAt(currentIndex);
        }
    }

    /**
     * Returns the number of groups that have been found for the user.
     * @return The number of groups found.
     */
    public int getNumberOfGroups(){
	return groupsVector.size();
    }

    /**
     * Returns all the groups found for the user as a colon separated 
     * string.
     * @return All the groups found for the user as a colon separated 
     */
    public String getUniqueName() {
        return stringArrayToString(getGroupsArray());
    }

    /**
     * Given a domain name and user name, load the group file from disk
     * and search for the user's groups.
     * @return <code>true</code> if the initialization was
     * successful, <code>false</code> if not.
     */
    public boolean initialize(String userName, String domainName) throws PNException {
	return initialize(userName,domainName,null);
    }

    /**
     * Given a domain name and user name, mapping file, load the group file from disk
     * and search for the user's groups.
     * @return <code>true</code> if the initialization was
     * successful, <code>false</code> if not.
     */
    public boolean initialize(String userName, String domainName, String testMappingFileName) throws PNException {
        boolean result = true;
	FileInputStream reader = null;
	BufferedReader br = null;
        String line = null;
	String entry = null;

	groupsVector.removeAllElements();
	if(testMappingFileName == null){
	    mappingFileName = GlobalConf.getConfigurationProperty("GroupFile");
	}
	else{
	    mappingFileName = testMappingFileName;
	}

	fileEncoding = 
	    GlobalConf.getConfigurationProperty("GroupFileEncoding");

	if(fileEncoding == null || fileEncoding.equalsIgnoreCase("")){
	    fileEncoding = Utilities.getDefaultEncoding();
	}

	try{
	    reader = 
		new FileInputStream(mappingFileName);

	    br = 
		new BufferedReader
		(new InputStreamReader(reader, fileEncoding));

	    entry = domainName+"\\"+userName;

	    /* Need to add names to groupsVector in sorted order */
	    while((line = br.readLine()) != null){
		if(!isComment(line)){
		    int equalSign = line.indexOf('=');
		    if(equalSign == -1){
			continue;
		    }
		    String key = line.substring(0,equalSign).trim();
		    String value = line.substring(equalSign+1).trim();

		    if(nameMatches(entry,key)){
			stringToStringVector(value);
			break; /* No need to go thru rest of file */
		    }
		}
	    }

	    br.close();
	    if(getNumberOfGroups() == 0){
		gotException(new PNException("NoGroupsSpecified",
					     userName, 
					     mappingFileName));
	    }
	}
	catch(FileNotFoundException fe){
	    gotException(new PNException("NoGroupFileSpecified",
					   mappingFileName));
	    result = false;
	}
	catch(UnsupportedEncodingException ue){
	    gotException(new PNException("BadEncoding", 
					   fileEncoding,
					   "GroupFileEncoding"));
	    result = false;
	}
	catch(IOException ioe){
	    ioe.printStackTrace();
	    result = false;
	}
	finally{
	    try{ if(reader != null) reader.close(); } catch(IOException ce){}
	}

	return result;
    }


    private boolean isComment(String name){
	boolean result = false;
	String trimName = name.trim();
	if(trimName == null ||
	   trimName.equalsIgnoreCase("") ||
	   trimName.charAt(0) == ';'){ result = true; }

	return result;
    }

    private boolean nameMatches(String key, String value){
	boolean result = false;
	String keyDomain;
	String keyUser;
	String valDomain;
	String valUser;
	int ix;

	if(key != null){
	    ix = key.indexOf('\\');
	    if(ix >= 0){
		keyDomain = key.substring(0,ix).trim(); 
		keyUser = key.substring(ix+1).trim();
	    }
	    else{
		return result;
	    }
	}
	else{ return result; }

	if(value != null){
	    ix = value.indexOf('\\');
	    if(ix >= 0){
		valDomain = value.substring(0,ix).trim(); 
		valUser = value.substring(ix+1).trim();
	    }
	    else{
		return result;
	    }
	}
	else{ return result; }

	if(keyDomain.equalsIgnoreCase(valDomain) &&
	   keyUser.equalsIgnoreCase(valUser))
	    { result = true; }
	else if(keyDomain.equalsIgnoreCase(valDomain) &&
		valUser.equalsIgnoreCase("*"))
	    { result = true; }
	else if(valDomain.equalsIgnoreCase("*") &&
		keyUser.equalsIgnoreCase(valUser))
	    { result = true; }
	else if(valDomain.equalsIgnoreCase("*") &&
		valUser.equalsIgnoreCase("*"))
	    { result = true; }

	return result;
    }


    private String stringArrayToString(String [] groups){

	String result = "";
	if ( groups.length > 0 ) {
	    result = groups[0];
	    for(int i=1;i<groups.length;i++){
		result += ":"+groups[i];
	    }
	}
	return result.toUpperCase();
    }

    private void stringToStringVector(String input){
        String remaining = input.trim();
        if(remaining == null || remaining.equalsIgnoreCase("")){ return; }

	boolean lastGroup = false;
	while(!lastGroup){
	    int comma = remaining.indexOf(',');
	    String currentGroup;
	    if(comma != -1){
		currentGroup = remaining.substring(0,comma).trim();
	    }
	    else{
		currentGroup = remaining;
		lastGroup = true;
	    }

	    // Add currentGroup into groupsVector in sorted order
	    int index=0;
	    int size = groupsVector.size();
	    while ( index < size && 
		    currentGroup.compareTo((String)groupsVector.elementAt(index)) >= 0) {
		index++;
	    }
	    groupsVector.insertElementAt(currentGroup, index);

	    remaining = remaining.substring(comma+1).trim();
	}
    }
}
