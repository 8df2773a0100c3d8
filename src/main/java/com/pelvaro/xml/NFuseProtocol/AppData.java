/*
 * Holds one application data record as public fields and converts it to and from XML by handing
 * itself and three parallel description tables to the XmlMarshall it is given.
 */
package com.pelvaro.xml.NFuseProtocol;

public class AppData implements com.pelvaro.xml.rt.XmlMessage
{
	public String InName ;
	public String FName ;
	public Details Details ;
	public DataType DataType ;
	public int SeqNo ;
	public String ServerType ;
	public String ClientType ;

	/**
	 * Index i of XmlTag, XmlType and FieldType describes the same field, so adding or reordering a
	 * field means editing all three arrays together.
	 */
	private static String []  XmlTag = { "InName", "FName", "Details", "DataType", "SeqNo", 
		"ServerType", "ClientType"};

	private static int []  XmlType = { 11, 11, 12, 12, 11, 11, 11};

	private static int []  FieldType = { 2, 2, 4, 4, 1, 2, 2};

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
