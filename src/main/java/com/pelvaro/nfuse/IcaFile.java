/*
 * Holds string constants used to build INI file lines: keys ending in "=" (some with a DEF_
 * default value), plus four encryption level names and four driver file names that share
 * AUTH/40BIT/56BIT/128BIT suffixes. Nothing here joins, pairs or writes them; callers concatenate
 * the strings themselves.
 */
package com.pelvaro.nfuse;

/**
 * This class is a holding bin for strings used to construct an INI
 * file.
 */
public class IcaFile {

	/**
	 * Each key ends in "=", so its value can be appended directly, e.g. INI_DESIREDHRES +
	 * DEF_DESIREDHRES gives "DesiredHRES=640".
	 */
	public final static String	INI_DESIREDHRES				= "DesiredHRES=";
	public final static String	DEF_DESIREDHRES				= "640";

	public final static String	INI_DESIREDVRES				= "DesiredVRES=";
	public final static String	DEF_DESIREDVRES				= "480";

	public final static String	INI_SCREENPERCENT			= "ScreenPercent=";
	public final static String	DEF_SCREENPERCENT			= "75";

	public final static String	INI_DESIREDCOLOR			= "DesiredColor=";
	public final static String	DEF_DESIREDCOLOR			= "1";

	/**
	 * The next three keys have no DEF_ value here, so callers must supply one.
	 */
	public final static String	INI_DEFVIDEOTYPE			= "DefaultVideoType=";

	public final static String	INI_DEFMINSOUNDTYPE			= "DefaultSoundType=";

	public final static String	INI_ENCRYPTIONLEVELSESSION	= "EncryptionLevelSession=";

	public final static String	INI_TWI_MODE				= "TWIMode=";
	public final static String	DEF_TWI_MODE_TEXT			= "On";

	public final static String	INI_ENCRYPTIONLEVEL_RC5_AUTH	= "EncRC5-0";
	public final static String	INI_ENCRYPTIONLEVEL_RC5_40BIT	= "EncRC5-40";
	public final static String	INI_ENCRYPTIONLEVEL_RC5_56BIT	= "EncRC5-56";
	public final static String	INI_ENCRYPTIONLEVEL_RC5_128BIT	= "EncRC5-128";
	public final static String	ENCRYPTION_PD_AUTH				= "pdc0N.dll";
	public final static String	ENCRYPTION_PD_40BIT				= "pdc40N.dll";
	public final static String	ENCRYPTION_PD_56BIT				= "pdc56N.dll";
	public final static String	ENCRYPTION_PD_128BIT			= "pdc128N.dll";

	public final static String	INI_DRIVERNAME                  = "DriverNameWin32=";

}
