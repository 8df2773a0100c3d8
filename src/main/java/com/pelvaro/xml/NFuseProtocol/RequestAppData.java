package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class RequestAppData implements XmlMessage
{
  public Scope            Scope;
  /**
   * This is one of two array fields here; both use field kind 6, not the 2 used for the single
   * String fields.
   */
  public String []        DesiredDetails;
  public String []        AppName;
  public String           ServerType;
  public String           ClientType;
  public Group            Group;
  public Credentials      Credentials;
  public String           CRC;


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
  private static String[] XmlTag = { "Scope",
				     "DesiredDetails",
				     "AppName",
				     "ServerType",
				     "ClientType",
				     "Group",
				     "Credentials",
				     "CRC"
  				     };

  private static int[] XmlType =
        { 12,
          11,
          11,
          11,
          11,
          12,
          12,
          11
        };

    /**
     * The eight entries, one per field, run in the same order as XmlTag and XmlType, so a new
     * field needs an entry at the same index in all three arrays.
     */
    private static int[] FieldType =
        { 4,
          6,
          6,
          2,
          2,
          4,
          4,
          2
        };

}
