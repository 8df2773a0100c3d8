package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class ResponseProtocolInfo implements XmlMessage
{
    public String                  ErrorId;
    public ServerAddress           ServerAddress;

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
    private static String[] XmlTag = { "ErrorId",
				       "ServerAddress",
    };

    /**
     * XmlTag ends in a trailing comma that adds no element, so it still has two entries, one for
     * each code here.
     */
    private static int[] XmlType =
        { 11,
          12
        };

    private static int[] FieldType =
        { 2,
          4
        };

}
