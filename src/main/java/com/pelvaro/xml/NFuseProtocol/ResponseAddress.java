package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class ResponseAddress implements XmlMessage
{
  public String                  ErrorId;
  /**
   * This is the only nested message field. Index 1 carries codes 12 and 4, while every other entry
   * is a String with 11 and 2.
   */
  public ServerAddress           ServerAddress;
  public String                  ServerType;
  public String                  ConnectionType;
  public String                  ClientType;
  public String                  TicketTag;
  
  
    public String[] Marshall( XmlMarshall marshaller, Object output )
    {
        marshaller.MarshallMessage( this, output, XmlTag, XmlType, FieldType );
        return null;
    }

    public boolean UnMarshall( XmlMarshall marshaller, Node node, Node fault)
    {
        // Returns the boolean from UnmarshallMessage as is.
        return marshaller.UnmarshallMessage( node, fault, this, XmlTag, 
                                             XmlType, FieldType );
    } //UnMarshall

    public void ServerStub(  ) {
        return;
    }


  // parallel tables: tag name, XML node kind and field kind of each field
  private static String[] XmlTag = { "ErrorId",
				     "ServerAddress",
				     "ServerType",
				     "ConnectionType",
				     "ClientType",
				     "TicketTag"
  				     };

  private static int[] XmlType =
        { 11,
          12,
          11,
          11,
          11,
          11
        };

    private static int[] FieldType =
        { 2,
          4,
          2,
          2,
          2,
          2
        };

}
