package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class RequestTicket implements XmlMessage
{
  public Credentials             Credentials;
  /**
   * TicketType is a message defined in this document with a type entry and a value entry in its
   * own tables, so it nests inside this request.
   */
  public TicketType              TicketType;
  public String                  TicketTag;
  public String                  TimetoLive;

  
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
  private static String[] XmlTag = { "Credentials",
				     "TicketType",
				     "TicketTag",
				     "TimetoLive"
  				     };

  /**
   * The trailing comma after the last code adds no element, so the length stays four, matching the
   * four tags.
   */
  private static int[] XmlType =
        { 12,
          12,
          11,
          11,
        };

    private static int[] FieldType =
        { 4,
          4,
          2,
          2
        };

}
