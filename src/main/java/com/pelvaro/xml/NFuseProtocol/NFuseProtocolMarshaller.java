/*
 * Parses NFuseProtocol XML documents and turns each recognized child element into an XmlMessage.
 * DataReceived runs in dispatch mode, where each decoded message gets ServerStub called. The
 * MessageDataReceived overloads set return mode, so MessageDispatch stores the message for them to
 * take and clear. The output methods give the XmlMarshall base class a fixed document name and DTD
 * file.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import java.io.InputStream;

import org.w3c.dom.Node;

public class NFuseProtocolMarshaller extends XmlMarshall
{
	/**
	 * Last message stored by MessageDispatch in return mode; MessageDataReceived reads it and then
	 * clears it.
	 */
	private XmlMessage message ;
	boolean  returnmessage ;
	private static final boolean debug = false;
	private static final String DTD = "NFuse.dtd" ;
	private static final String DocumentName = "NFuseProtocol" ;
	private static final String []  XmlTag = { "ResponseTicket", "RequestTicket", 
		"TicketType", "ResponseError", "ResponseAddress", "RequestAddress", "ClientAddress", 
		"Name", "ResponseServerFarmData", "ServerFarmData", "RequestServerFarmData", 
		"ResponseServerData", "ServerData", "RequestServerData", "ResponseDiscSessionData", 
		"RequestDiscSessionData", "ResponseAppData", "AppDataSet", "AppData", "DataType", 
		"Details", "Settings", "AppInStartmenu", "AppOnDesktop", "Encryption", "VideoType", 
		"SoundType", "RequestAppData", "Credentials", "Group", "Domain", "Password", 
		"Scope", "ResponseProtocolInfo", "RequestProtocolInfo", "ServerAddress"};

	public NFuseProtocolMarshaller()
	{
		super() ;
	}

	public NFuseProtocolMarshaller(java.lang.Integer majorver, java.lang.Integer  minorver)
	{
		super(majorver, minorver) ;
	}

	public int DataReceived(byte [] data, int length)
	{
		// Clears return mode and any stale message before parsing, so decoded messages are
		// dispatched rather than kept.
		returnmessage = false ;
		message = null ;
		return super.DataReceived(data,length)  ;
	}

	public XmlMessage MessageDataReceived(InputStream input)
	{
		returnmessage = true ;
		super.DataReceived(input) ;
		// Taking and then nulling the field keeps one call's message from leaking into the next
		// call.
		XmlMessage received = message ;
		message =  null;
		return  received ;
	}

	public XmlMessage MessageDataReceived(byte [] data, int length)
	{
		returnmessage = true ;
		super.DataReceived(data,length) ;
		XmlMessage received = message ;
		message =  null;
		return  received ;
	}

	public boolean MessageDispatch()
	{
		Node document = domParser.getDocument() ;
		Node child ;
		for( Node root = document.getFirstChild() ;
				root != null; 
				root = root.getNextSibling() )
		{
					switch(root.getNodeType())
					{
					case Node.ELEMENT_NODE : 
						{
							String name = root.getNodeName();
							if (name == null) return false;
							// The root element must be NFuseProtocol in any letter case and must
							// have at least one child, otherwise dispatch stops and returns false.
							if (!name.equalsIgnoreCase(DocumentName)) return false ;
							setReceivedVersion(root);

							child = root.getFirstChild();

							if (child == null) return false ;
							for(;
									child != null; 
									child = child.getNextSibling() )
							{
								XmlMessage msg = null ;
								String tag = child.getNodeName();
								if (tag == null) continue ;
								for (int i=0; i < XmlTag.length; i++) // For each element
								{
									if (tag.equalsIgnoreCase(XmlTag[i])) // If it looks like we have a match
									{
										msg = (XmlMessage)getObjectFromDOM(document,child,XmlTag[i]);
									}
								}
							if (msg != null )
							{
								// In return mode a later matching child overwrites an earlier one,
								// so only the last decoded message is handed back.
								if ( returnmessage )  message = msg ;
								else
								{
									msg.ServerStub() ;
									msg = null ;
								}
							}
						}
					}
					default: break;
				}
		}

		return true;
	}

	public boolean  outputDTD()
	{
		return outputDTD(DocumentName, DTD) ;
	}

	public boolean  outputDocEnd()
	{
		return super.outputDocEnd(DocumentName);
	}

	public boolean  outputDocStart()
	{
		return super.outputDocStart(DocumentName);
	}
}
