package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class Scope implements XmlMessage
{
    public String traverse;
    public String type;
    /**
     * This field is named like the class and is the one entry with node kind 14; traverse and type
     * both use 13.
     */
    public String Scope;
     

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
  private static String[] XmlTag = { "traverse", 
				     "type", 
                                     "Scope"};
    
    private static int[] XmlType =
        { 13,
          13,
          14
        };

    /**
     * All three fields are Strings and share field kind 2.
     */
    private static int[] FieldType =
        { 2,
          2,
          2
        };

  
}
