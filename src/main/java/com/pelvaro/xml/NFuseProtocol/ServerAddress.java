package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class ServerAddress implements XmlMessage
{
    public String addresstype;
    /**
     * The value field, named like the class, gets node kind 14 and addresstype gets 13, the same
     * pairing that Scope and Password use.
     */
    public String ServerAddress;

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
  private static String[] XmlTag = {"addresstype", "ServerAddress"};
    
    private static int[] XmlType =
        { 13,
          14 };

    private static int[] FieldType =
        { 2,
          2
        };

  

}
