package com.pelvaro.nfuse;

import java.util.Enumeration;

/**
 *	This class manages all control fields used by the API.
 */
class ControlFields
{
	/**
	 * Indexed directly by token code and sized to 64 codes. Entry 0 is a placeholder, and other
	 * entries stay null until set.
	 */
	ControlField []	controlFieldArray;		/* Array to hold the individual values; dynamically allocated. */
    int             numLocations;			/* Number of locations */
    /**
     * Configured locations in priority order, earliest first. setControlField uses this order to
     * decide which value wins.
     */
    short []        locations;              /* Array of locations used for field type checking */

	//  These strings are for the ini file entries, and aren't used internally:
	
    public final static String LOCATION_PROPERTIES_STRING = "Properties";
    public final static String LOCATION_SCRIPTING_STRING =   "Script";
    public final static String LOCATION_TEMPLATE_STRING =    "Template";
    public final static String LOCATION_URL_STRING =         "Url";
    public final static String LOCATION_POST_STRING =        "Post";
	public final static String LOCATION_COOKIE_STRING =      "Cookie";
	
	//  These are the location codes, and are used internally:
	
	public final static short	LOCATION_NONE			=	0;
	public final static short	LOCATION_PROPERTIES		=	1;
	public final static short	LOCATION_SCRIPTING		=	2;
	public final static short	LOCATION_TEMPLATE		=	3;
	public final static short	LOCATION_URL			=	4;
	public final static short	LOCATION_POST			=	5;
	public final static short	LOCATION_COOKIE			=	6;
	/**
	 * One past the highest location code.
	 */
	public final static short	LOCATION_MAX			=	7;		/* Max value for locations */

    /**
     * Names not recognised by convertLocationToInt give this code and are left out of the location
     * list.
     */
    public final static short   LOCATION_UNKNOWN        =   -1;     // code for a location string we don't recognize

	/**
	 *	Construction initializes the object
	 */
	public ControlFields ()
    throws PNException
	{
		//  Create the array of control fields.  Only entry 0 is filled in here.
		
        short		myLocation;
        int			i;
        int			startpos = 0;
		boolean		propertiesUsed = false;
		
		controlFieldArray = new ControlField [CitrixTokens.NUM_TOKENS];
		// Code 0 is the placeholder that setControlField rejects as unknown.
		controlFieldArray[0] = new ControlField ("", "", LOCATION_NONE, null);

		/*
		*  Read and parse the SessionFieldLocations entry:
		*  extract each location if there is more than one.
		*/
		
		String locations = GlobalConf.getConfigurationProperty("SessionFieldLocations"); 
		int len = locations.length();
		
        this.locations = new short [64];
		numLocations = 0;
		
		// Splits the comma-separated list and trims each item. For example, "Url, Cookie" gives
		// locations [4, 6]. An empty list gives no locations.
		for(i=0;;)
		{
			if(i == len || locations.charAt(i) == ',')
			{
				String loc = locations.substring(startpos, i);
				loc = loc.trim();

				myLocation = convertLocationToInt(loc);
				if(myLocation != LOCATION_UNKNOWN)
				{
					this.locations[numLocations] = myLocation;
					numLocations++;
					// The locations array holds 64 entries, and reaching 64 locations is treated
					// as an internal error.
					if(numLocations >= 64)
					{
						throw new PNException("InternalError");
					}
				}
				if(myLocation == LOCATION_PROPERTIES)
					propertiesUsed = true;
				i+=1;
				startpos = i;
				if(i >= len)
				{
					// Properties are loaded only after the whole list is parsed, because
					// setControlField needs the complete priority order.
					if(propertiesUsed)
					{
						//  Load every "SessionField." configuration property as a control field
						Enumeration e = GlobalConf.getProperties();
						
						while(e.hasMoreElements())
						{
							String key = (String) e.nextElement();
							// The prefix match ignores case. The prefix is removed to form the
							// field name, so "SessionField.NFuse_CitrixServer" sets
							// "NFuse_CitrixServer".
							if(key.toUpperCase().startsWith("SessionField.".toUpperCase()))
							{
								String val = GlobalConf.getConfigurationProperty(key);
								this.setControlField(key.substring("SessionField.".length(), key.length()), val, LOCATION_PROPERTIES);
							}
						}

					}
					break;
				}
			}
			else
				i+=1;
		}
		
		return;
	}

	
	/**
	 *	This method converts a string to its equivalent location integer.
	 *
	 */
	public static short convertLocationToInt(String locationStr)
	{
		// Matching ignores case, so "url" and "URL" both give LOCATION_URL.
		if(locationStr.equalsIgnoreCase(LOCATION_PROPERTIES_STRING))
			return LOCATION_PROPERTIES;
		if(locationStr.equalsIgnoreCase(LOCATION_SCRIPTING_STRING))
			return LOCATION_SCRIPTING;
		if(locationStr.equalsIgnoreCase(LOCATION_TEMPLATE_STRING))
			return LOCATION_TEMPLATE;
		if(locationStr.equalsIgnoreCase(LOCATION_URL_STRING))
			return LOCATION_URL;
		if(locationStr.equalsIgnoreCase(LOCATION_POST_STRING))
			return LOCATION_POST;
		if(locationStr.equalsIgnoreCase(LOCATION_COOKIE_STRING))
			return LOCATION_COOKIE;
		
		return LOCATION_UNKNOWN;
	}

	
	/**
	 *	This method gets a control field by name.
	 *
	 *	@param name	 Name of the control field.
	 *
	 *	@return		A ControlField structure.
     *
	 */
    public ControlField getControlField (String name)
    throws PNException
    {
		CitrixToken token = CitrixTokens.getToken (name);

		// An unrecognised name gives whatever the token maps to. Unset fields come back as null.
		return controlFieldArray[token.code];
	}

	/**
	 *	This method gets a control field by code.
	 *
	 * @param code	Integer code for the control field.
	 *
	 * @return		A ControlField structure.
     *
	 */
    public ControlField getControlField (short code)
    throws PNException
    {
        if (code < CitrixTokens.NUM_TOKENS)
        {
            return controlFieldArray [code] ;
        }
        else
        {
            throw new PNException ("InternalError");
        }
    }

	
	/**
	 *	Set one of the control fields.
	 *
	 * @param name       Name of the control field.
	 * @param value      Value for the control field.
	 * @param location   Location of the control field.
	 */
	public void setControlField (String name, String  value, short location)
    throws PNException
    {
		//  Get the details for this control field:
		
		CitrixToken token = CitrixTokens.getToken (name);

		// Token code 0 is reserved for unknown names.
		if (token.code == CitrixTokens.CODE_UNKNOWN)
		{
			throw new PNException ("UnknownControlField", name);
		}

		if (!token.settable)
		{
			throw new PNException ("SettingUnsettableControlField", name);
		}

		ControlField oldField = controlFieldArray [token.code];
		
		//  Locations are in priority order; stop at the new location or at the field's current one
		int	breakOut = numLocations;
		
		// The new value is stored only if its location comes no later in the list than the field's
		// current location. For example, with [Url, Cookie], a Cookie value cannot replace one set
		// from Url. A location missing from the list never changes the field.
		for (int i = 0; i < breakOut; i++)
		{
            if (locations [i] == location)
            {
                controlFieldArray [token.code] = new ControlField (name, value, location, token.range);

                breakOut = i;
            }
            else if (oldField != null && locations [i] == oldField.currentLocation)
            {
                breakOut = i;
            }
		}
	}
}
