package com.pelvaro.xml.rt;

import org.w3c.dom.Node;

/**
 * A protocol message: it writes and reads itself through an XmlMarshall and the tables it holds.
 */
public interface XmlMessage
{
	String[] Marshall(XmlMarshall marshaller, Object output);

	boolean UnMarshall(XmlMarshall marshaller, Node node, Node fault);

	void ServerStub();
}
