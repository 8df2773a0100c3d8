package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class ResponseServerData implements XmlMessage
{
  public String                  ErrorId;
  /**
   * Each ServerData element is a message with its own three string tables, and the array itself is
   * described by field kind 5 at index 1.
   */
  public ServerData []           ServerData;
  

    public String[] Marshall( XmlMarshall marshaller, Object output )
    {
        marshaller.MarshallMessage( this, output, XmlTag, XmlType, FieldType );
        // Always returns null; the output is produced inside MarshallMessage.
        return null;
    }

    public boolean UnMarshall( XmlMarshall marshaller, Node node, Node fault)
    {
        return marshaller.UnmarshallMessage( node, fault, this, XmlTag, 
                                             XmlType, FieldType );
    } //UnMarshall

    public void ServerStub(  ) {
        return;
    }

  
  // parallel tables: tag name, XML node kind and field kind of each field
  private static String[] XmlTag = { "ErrorId",
				     "ServerData"
  				     };

  private static int[] XmlType =
        { 11,
          12
        };

    private static int[] FieldType =
        { 2,
          5
        };

}
