/*
 * Wraps a single boolean flag as an XML message, passing its one-entry tag and type tables to
 * XmlMarshall in both directions.
 */
package com.pelvaro.xml.NFuseProtocol;

public class AppOnDesktop implements com.pelvaro.xml.rt.XmlMessage
{
	public boolean value ;

	private static String []  XmlTag = { "value"};

	private static int []  XmlType = { 13};

	private static int []  FieldType = { 3};

	public java.lang.String[] Marshall(com.pelvaro.xml.rt.XmlMarshall marshall, Object output) 
	{
		marshall.MarshallMessage(this, output, XmlTag, XmlType, FieldType);
		return null;
	}

	/**
	 * Empty, so when NFuseProtocolMarshaller dispatches this message instead of returning it,
	 * nothing further happens.
	 */
	public void ServerStub() {}

	public boolean UnMarshall(com.pelvaro.xml.rt.XmlMarshall marshall,
			org.w3c.dom.Node node, org.w3c.dom.Node fault) {
		return marshall.UnmarshallMessage(node, fault, this, XmlTag, XmlType, FieldType);
	}
}
