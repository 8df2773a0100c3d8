package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class ServerFarmData implements XmlMessage
{
    public String ServerFarmName;
     

    public String[] Marshall( XmlMarshall marshaller, Object output )
    {
        marshaller.MarshallMessage( this, output, XmlTag, XmlType, FieldType );
        // Returns null every time; MarshallMessage writes the field to output.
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
    private static String[] XmlTag = { "ServerFarmName"
  				     };

    private static int[] XmlType =
        { 11
        };

    private static int[] FieldType =
        { 2
        };

}
