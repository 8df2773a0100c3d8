package com.pelvaro.xml.NFuseProtocol;

import com.pelvaro.xml.rt.XmlMarshall;
import com.pelvaro.xml.rt.XmlMessage;

import org.w3c.dom.Node;

public class Settings implements XmlMessage
{
  /**
   * The two boolean flags are the only entries here with node kind 13 and field kind 3.
   */
  public boolean appisdesktop;
  public boolean appisdisabled;
  public String Folder;
  public String Description;
  /**
   * The int fields WinWidth, WinHeight, WinColor and WinScale share field kind 1. WinType is a
   * String placed among them and uses 2, so each code must stay at the index of its own field.
   */
  public int    WinWidth;
  public int    WinHeight;
  public int    WinColor;
  public String WinType;
  public int    WinScale;
  public SoundType SoundType;
  public VideoType VideoType;

  /**
   * Encryption, AppOnDesktop and AppInStartmenu, like SoundType and VideoType, take codes 12 and 4
   * in the tables.
   */
  public Encryption Encryption;
  public AppOnDesktop AppOnDesktop;
  public AppInStartmenu AppInStartmenu;
  
  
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
  private static String[] XmlTag = {
                      "appisdesktop",
                      "appisdisabled",
                      "Folder",
                      "Description",
                      "WinWidth",
                      "WinHeight",
                      "WinColor",
                      "WinType",
                      "WinScale",
                      "SoundType",
                      "VideoType",
                      "Encryption",
                      "AppOnDesktop",
                      "AppInStartmenu"
  				     };

    private static int[] XmlType =
        { 13,
          13,
          11,
          11,
          11,
          11,
          11,
          11,
          11,
          12,
          12,
          12,
          12,
          12
        };
          

    /**
     * There are fourteen codes, the same count as XmlTag and XmlType, so inserting a field means
     * editing all three arrays at the same index.
     */
    private static int[] FieldType =
        { 3,
          3,
          2,
          2,
          1,
          1,
          1,
          2,
          1,
          4,
          4,
          4,
          4,    
          4
        };
}
