/*
 * Pairs an icon string with a nested AttributeCommon block and can be built directly from a DOM
 * node through its package-private constructor.
 */
package com.pelvaro.xml.NFuseProtocol;

public class Attribute implements com.pelvaro.xml.rt.XmlMessage
{
	public String AttributeIcon ;
	public AttributeCommon AttributeCommon ;

	public Attribute () {}

	/**
	 * These tables are instance fields, unlike most sibling messages; field initializers run
	 * before a constructor body, so they are already set when the node-reading constructor calls
	 * UnMarshall.
	 */
	private String []  XmlTag = { "AttributeIcon", "AttributeCommon"};

	private int []  XmlType = { 11, 12};

	private int []  FieldType = { 2, 4};

	/**
	 * ServerStub runs only when UnMarshall returns true; on false the object is still created,
	 * just without that call.
	 */
	Attribute (com.pelvaro.xml.rt.XmlMarshall marshall,org.w3c.dom.Node node, org.w3c.dom.Node fault )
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
