/*
 * Carries an application's shared attributes, two flags, folder and description strings and a set
 * of integer default settings, and moves them to and from XML through XmlMarshall using parallel
 * tag and type tables.
 */
package com.pelvaro.xml.NFuseProtocol;

public class AttributeCommon implements com.pelvaro.xml.rt.XmlMessage
{
	public boolean appisdisabled ;
	public boolean  appisdesktop;
	public String  Folder ;
	public String  Description;
	public int  CommonAttributes ;
	public int  DefaultWindowWidth ;
	public int  DefaultWindowHeight ;
	public int  DefaultWindowColor ;
	public int  DefaultWindowType ;
	public int  DefaultWindowScale ;
	public int  DefaultSoundType ;
	public int  DefaultVideoType ;
	public int  DefaultEncryptionLevel ;
	public int  DesktopIntegrate ;

	public AttributeCommon () {}

	/**
	 * Fourteen tags spell the fourteen public fields in declaration order, and XmlType and
	 * FieldType below each hold fourteen entries; a length or order mismatch would pair a tag with
	 * the wrong codes.
	 */
	private String []  XmlTag = { "appisdisabled", "appisdesktop", "Folder", "Description", 
		"CommonAttributes", "DefaultWindowWidth", "DefaultWindowHeight", "DefaultWindowColor", 
		"DefaultWindowType", "DefaultWindowScale", "DefaultSoundType", "DefaultVideoType", 
		"DefaultEncryptionLevel", "DesktopIntegrate"};

	private int []  XmlType = { 13, 13, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11};

	private int []  FieldType = { 3, 3, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

	/**
	 * As in Attribute, the instance tables are initialized before this body runs, and ServerStub
	 * is called only after UnMarshall succeeds.
	 */
	AttributeCommon (com.pelvaro.xml.rt.XmlMarshall marshall,org.w3c.dom.Node node, org.w3c.dom.Node fault )
	{
		if ( UnMarshall(marshall,node,fault)) ServerStub() ;
	}

	public java.lang.String[] Marshall(com.pelvaro.xml.rt.XmlMarshall marshall, Object output) 
	{
		marshall.MarshallMessage(this, output, XmlTag, XmlType, FieldType);
		return null;
	}

	public void ServerStub() {}

	public boolean UnMarshall(com.pelvaro.xml.rt.XmlMarshall marshall,
			org.w3c.dom.Node node, org.w3c.dom.Node fault) {
		return marshall.UnmarshallMessage(node, fault, this, XmlTag, XmlType, FieldType);
	}
}
