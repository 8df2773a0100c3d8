package com.pelvaro.xml.rt;

/**
 * The name and value of one DOM node, as XmlParser hands them out.
 */
public class NodeNameValue
{
	public String Name;
	public String Value;
}
