/*
 * Holds an array of group names with a nested Domain message and converts them to and from XML
 * through XmlMarshall using parallel tables.
 */
package com.pelvaro.xml.NFuseProtocol;

public class Group implements com.pelvaro.xml.rt.XmlMessage
{
	public String  GroupName[];
	public Domain Domain ;

	private static String []  XmlTag = { "GroupName", "Domain"};

	private static int []  XmlType = { 11, 12};

	/**
	 * The array field GroupName and the single nested Domain get different codes, lined up by
	 * index with XmlTag.
	 */
	private static int []  FieldType = { 6, 4};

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
