package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class RequestServerFarmData implements XmlMessage
{
  /**
   * The empty constructor leaves this null, and nothing in this class assigns it.
   */
  public String Nil;
  
  public RequestServerFarmData()
  {
  }


    public String[] Marshall( XmlMarshall marshaller, Object output )
    {
        // Returns null on every call; the result reaches output through the marshaller.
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
  private static String[] XmlTag = { "Nil"
                                      
  				     };
		
    private static int[] XmlType =
        { 11
        };

    private static int[] FieldType =
        { 2
        };


}
