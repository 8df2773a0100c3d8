package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class ResponseAppData implements XmlMessage
{
  public String                  ErrorId;
  /**
   * This field is an array of message objects, and its field kind 5 differs from the 4 that other
   * classes here give to single nested messages.
   */
  public AppDataSet []           AppDataSet;
  public String                  CRC;

  /**
   * The empty constructor leaves all three fields null until UnMarshall or the caller sets them.
   */
  public ResponseAppData()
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
  private static String[] XmlTag = { "ErrorId",
				     "AppDataSet",
				     "CRC"
  				     };

  private static int[] XmlType =
        { 11,
          12,
          11
        };

    private static int[] FieldType =
        { 2,
          5,
          2
        };

}
