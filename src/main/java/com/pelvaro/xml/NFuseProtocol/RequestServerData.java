package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class RequestServerData implements XmlMessage
{
  public String ServerType;
  public String ClientType;
  
  public RequestServerData()
  {
  }


    public String[] Marshall( XmlMarshall marshaller, Object output )
    {
        marshaller.MarshallMessage( this, output, XmlTag, XmlType, FieldType );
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
  private static String[] XmlTag = { "ServerType",
				     "ClientType"
  				     };

    /**
     * Both entries carry identical codes, matching the two String fields.
     */
    private static int[] XmlType =
        { 11,
          11
        };

    private static int[] FieldType =
        { 2,
          2
        };


}
