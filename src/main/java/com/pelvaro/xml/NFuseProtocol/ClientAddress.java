/*
 * Holds an address and its address type, and passes both string fields, described by parallel tag
 * and type tables, to XmlMarshall for output and parsing.
 */
package com.pelvaro.xml.NFuseProtocol;

public class ClientAddress implements com.pelvaro.xml.rt.XmlMessage
{
	public String addresstype ;
	public String  ClientAddress;

	/**
	 * Entry order must match XmlType and FieldType below: the address type comes first, then the
	 * address itself.
	 */
	private static String []  XmlTag = { "addresstype", "ClientAddress"};

	private static int []  XmlType = { 13, 14};

	private static int []  FieldType = { 2, 2};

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
