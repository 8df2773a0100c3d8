package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class VideoType implements XmlMessage
{
    public boolean minimum;
    public String VideoType;
    
     public String[] Marshall( XmlMarshall marshaller, Object output )
   {
       marshaller.MarshallMessage( this, output, XmlTag, XmlType, FieldType );
       // Returns null on every call; the output is written by MarshallMessage.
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
  private static String[] XmlTag = { "minimum",
				     "VideoType"
  				     };
      private static int[] XmlType =
        { 13,
          14
        };

    /**
     * Uses the same codes as SoundType: field kind 3 for the boolean and 2 for the string.
     */
    private static int[] FieldType =
        { 3,
          2
        };


}
