package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class RequestProtocolInfo implements XmlMessage
{
    public ServerAddress ServerAddress;
  
    public String[] Marshall( XmlMarshall marshaller, Object output )
    {
        // The output is written by the marshaller, so the return value is always null.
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
    private static String[] XmlTag = { "ServerAddress",
    };

    /**
     * The trailing comma in XmlTag adds no element, so all three tables have length one.
     */
    private static int[] XmlType =
        { 12
        };

    private static int[] FieldType =
        { 4
        };

}
