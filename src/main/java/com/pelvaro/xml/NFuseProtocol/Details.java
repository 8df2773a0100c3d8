/*
 * Pairs a nested Settings message with an icon string and converts both to and from XML through
 * XmlMarshall using parallel tag and type tables.
 */
package com.pelvaro.xml.NFuseProtocol;

public class Details implements com.pelvaro.xml.rt.XmlMessage
{
	public Settings Settings ;
	public String Icon ;

	/**
	 * Settings comes before Icon here, and the entries of XmlType and FieldType must follow the
	 * same order.
	 */
	private static String []  XmlTag = { "Settings", "Icon"};

	private static int []  XmlType = { 12, 11};

	private static int []  FieldType = { 4, 2};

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
