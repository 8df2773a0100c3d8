package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class ResponseServerFarmData implements XmlMessage
{
  public String                  ErrorId;
  public ServerFarmData []       ServerFarmData;
  
  public ResponseServerFarmData()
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


  public void ServerStub(  ) 
  {
      return;
  }
  
  // parallel tables: tag name, XML node kind and field kind of each field
  private static String[] XmlTag = { "ErrorId",
				     "ServerFarmData"
  				     };

  private static int[] XmlType =
        { 11,
          12
        };

    /**
     * Index 1 marks the array with field kind 5, as in the other responses here that carry arrays.
     */
    private static int[] FieldType =
        { 2,
          5
        };

}
