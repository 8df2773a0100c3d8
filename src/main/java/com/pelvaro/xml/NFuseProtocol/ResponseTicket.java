package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class ResponseTicket implements XmlMessage
{
  public String                  ErrorId;
  public String                  Ticket;
  

    public String[] Marshall( XmlMarshall marshaller, Object output )
    {
        marshaller.MarshallMessage( this, output, XmlTag, XmlType, FieldType );
        // Returns null on every call; MarshallMessage writes to output itself.
        return null;
    }

    public boolean UnMarshall( XmlMarshall marshaller, Node node, Node fault)
    {
        // The fault node goes straight to UnmarshallMessage, and its boolean is returned as is.
        return marshaller.UnmarshallMessage( node, fault, this, XmlTag, 
                                             XmlType, FieldType );
    } //UnMarshall

    public void ServerStub(  ) {
        return;
    }

  // parallel tables: tag name, XML node kind and field kind of each field
  private static String[] XmlTag = { "ErrorId",
				     "Ticket"
  				     };

  private static int[] XmlType =
        { 11,
          11
        };

    private static int[] FieldType =
        { 2,
          2
        };


}
