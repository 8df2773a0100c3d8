package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class RequestDiscSessionData implements XmlMessage
{
    /**
     * Scope is a message type defined in this document with its own three tables; here it takes
     * index 0 of each table.
     */
    public Scope            Scope;
    public String           ClientName;
    public Credentials      Credentials;

  
    public String[] Marshall( XmlMarshall marshaller, Object output )
    {
        marshaller.MarshallMessage( this, output, XmlTag, XmlType, FieldType );
        return null;
    }

    public boolean UnMarshall( XmlMarshall marshaller, Node node, Node fault)
    {
        // Returns the boolean from UnmarshallMessage unchanged.
        return marshaller.UnmarshallMessage( node, fault, this, XmlTag, 
                                             XmlType, FieldType );
    } //UnMarshall

    public void ServerStub(  ) {
        return;
    }



    // parallel tables: tag name, XML node kind and field kind of each field
    private static String[] XmlTag = { "Scope",
				       "ClientName",
				       "Credentials"
				       };

    private static int[] XmlType =
        { 12,
          11,
          12
        };

    private static int[] FieldType =
        { 4,
          2,
          4
        };

}
