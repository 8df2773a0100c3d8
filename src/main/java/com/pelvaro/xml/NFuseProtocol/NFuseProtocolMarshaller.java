package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import java.io.InputStream;

import org.w3c.dom.Node;

public class NFuseProtocolMarshaller extends XmlMarshall
{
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

	public int DataReceived(byte [] bites, int int1)
	{
		returnmessage = false ;
		message = null ;
		return super.DataReceived(bites,int1)  ;
	}

	public XmlMessage MessageDataReceived(InputStream ip2)
	{
		returnmessage = true ;
		super.DataReceived(ip2) ;
		XmlMessage mess = message ;
		message =  null;
		return  mess ;
	}

	public XmlMessage MessageDataReceived(byte [] bites, int int1)
	{
		returnmessage = true ;
		super.DataReceived(bites,int1) ;
		XmlMessage mess = message ;
		message =  null;
		return  mess ;
	}

	public boolean MessageDispatch()
	{
		Node root1 = domParser.getDocument() ;
		Node root2 ;
		for( Node children1 = root1.getFirstChild() ;
				children1 != null; 
				children1 = children1.getNextSibling() )
		{
					switch(children1.getNodeType())
					{
					case Node.ELEMENT_NODE : 
						{
							String data = children1.getNodeName();
							if (data == null) return false;
							if (!data.equalsIgnoreCase(DocumentName)) return false ;
							setReceivedVersion(children1);

							root2 = children1.getFirstChild();

							if (root2 == null) return false ;
							for(;
									root2 != null; 
									root2 = root2.getNextSibling() )
							{
								XmlMessage msg = null ;
								int int1 ;
								String node = root2.getNodeName();
								if (node == null) continue ;
								for (int i=0; i < XmlTag.length; i++) // For each element
								{
									if (node.equalsIgnoreCase(XmlTag[i])) // If it looks like we have a match
									{
										msg = (XmlMessage)getObjectFromDOM(root1,root2,XmlTag[i]);
										int1 = i ;      // We have the message
									}
								}
							if (msg != null )
							{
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
