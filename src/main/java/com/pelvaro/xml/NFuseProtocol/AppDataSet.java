/*
 * Groups a Scope with an array of AppData records and serializes or parses them through
 * XmlMarshall, using its own tag and type tables.
 */
package com.pelvaro.xml.NFuseProtocol;

public class AppDataSet implements com.pelvaro.xml.rt.XmlMessage
{
	public Scope Scope ;
	public AppData AppData [];

	private static String []  XmlTag = { "Scope", "AppData"};

	private static int []  XmlType = { 12, 12};

	private static int []  FieldType = { 4, 5};

	/**
	 * Always returns null; the serialized result is left to MarshallMessage and the output
	 * argument it receives.
	 */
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
