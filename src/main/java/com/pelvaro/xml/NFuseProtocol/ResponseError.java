package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class ResponseError implements XmlMessage
{
  /**
   * The tag, node kind 11 and field kind 2 used here match the ErrorId entry at index 0 of every
   * other response class in this document.
   */
  public String                  ErrorId;
  
  public ResponseError()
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
  private static String[] XmlTag = { "ErrorId"
  				     };

  private static int[] XmlType =
        { 11
        };


    private static int[] FieldType =
        { 2
        };

}
