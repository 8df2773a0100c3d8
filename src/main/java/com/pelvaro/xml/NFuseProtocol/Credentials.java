/*
 * Bundles a user name with nested Password and Domain messages; marshalling hands the whole
 * object, including those nested fields, to XmlMarshall via the tables below.
 */
package com.pelvaro.xml.NFuseProtocol;

public class Credentials implements com.pelvaro.xml.rt.XmlMessage
{
	public String  UserName;
	public Password Password ;
	public Domain Domain ;

	private static String []  XmlTag = { "UserName", "Password", "Domain"};

	private static int []  XmlType = { 11, 12, 12};

	/**
	 * Order must match XmlTag: UserName first, then the two nested message fields.
	 */
	private static int []  FieldType = { 2, 4, 4};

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
