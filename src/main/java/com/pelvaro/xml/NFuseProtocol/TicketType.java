package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class TicketType implements XmlMessage
{
  public String                  type;
  public String                  TicketType;

  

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
  private static String[] XmlTag = { "type",
				     "TicketType"
  				     };

  private static int[] XmlType =
        { 13,
          14
        };


    /**
     * Both fields are Strings and use field kind 2, but their node kinds differ: 13 for type and
     * 14 for the field named like the class.
     */
    private static int[] FieldType =
        { 2,
          2
        };

}
