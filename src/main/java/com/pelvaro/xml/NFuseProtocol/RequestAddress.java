package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class RequestAddress implements XmlMessage
{
  public Name          Name;
  public String        ClientName;
  public ClientAddress ClientAddress;
  /**
   * ServerAddress is a message type defined in this document and has its own three tables, so here
   * it is one nested entry with codes 12 and 4.
   */
  public ServerAddress ServerAddress;
  public String        Flags;
  public Credentials   Credentials;


  public RequestAddress()
  {
  }


  public String[] Marshall( XmlMarshall marshaller, Object output )
  {
      marshaller.MarshallMessage( this, output, XmlTag, XmlType, FieldType );
      return null;
  }

  public boolean UnMarshall( XmlMarshall marshaller, Node node, Node fault)
  {
      // Returns the marshaller's boolean as is; the fault node is passed straight through.
      return marshaller.UnmarshallMessage( node, fault, this, XmlTag, 
                                           XmlType, FieldType );
  } //UnMarshall



  public void ServerStub(  ) {
  	return;
  }

  // parallel tables: tag name, XML node kind and field kind of each field
  private static String[] XmlTag = { "Name",
				     "ClientName",
				     "ClientAddress",
				     "ServerAddress",
				     "Flags",
				     "Credentials"
  				     };

  private static int[] XmlType =
        { 12,
          11,
          12,
          12,
          11,
          12
        };

    private static int[] FieldType =
        { 4,
          2,
          4,
          4,
          2,
          4
        };



}
