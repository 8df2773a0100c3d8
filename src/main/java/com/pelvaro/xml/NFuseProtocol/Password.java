/*
 * Carries an encoding value and a password string, and hands both to an XmlMarshall together with
 * three parallel tables, either for writing to output or for filling the fields from a DOM node.
 */
package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class Password implements XmlMessage
{
      public String encoding;
      /**
       * This field shares its name with the class, and it is the one entry given node kind 14;
       * encoding uses 13.
       */
      public String Password;

    public String[] Marshall( XmlMarshall marshaller, Object output )
    {
        marshaller.MarshallMessage( this, output, XmlTag, XmlType, FieldType );
        // The marshaller writes the output itself, so this method returns null on every call.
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
  private static String[] XmlTag = { "encoding", "Password" };

    private static int[] XmlType =
        { 13,
          14
        };

    private static int[] FieldType =
        { 2,
          2
        };
}
