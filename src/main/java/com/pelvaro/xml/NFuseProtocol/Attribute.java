package com.pelvaro.xml.NFuseProtocol;

public class Attribute implements com.pelvaro.xml.rt.XmlMessage
{
	public String AttributeIcon ;
	public AttributeCommon AttributeCommon ;

	public Attribute () {}

	private String []  XmlTag = { "AttributeIcon", "AttributeCommon"};

	private int []  XmlType = { 11, 12};

	private int []  FieldType = { 2, 4};

	Attribute (com.pelvaro.xml.rt.XmlMarshall marshall,org.w3c.dom.Node node, org.w3c.dom.Node node1 )
	{
		if ( UnMarshall(marshall,node,node1)) ServerStub() ;
	}

	public java.lang.String[] Marshall(com.pelvaro.xml.rt.XmlMarshall marshall, Object obj) 
	{
		marshall.MarshallMessage(this, obj, XmlTag, XmlType, FieldType);
		return null;
	}

	public void ServerStub() {}

	public boolean UnMarshall(com.pelvaro.xml.rt.XmlMarshall marshall,
			org.w3c.dom.Node node, org.w3c.dom.Node node1) {
		return marshall.UnmarshallMessage(node, node1, this, XmlTag, XmlType, FieldType);
	}
}
