package com.pelvaro.xml.rt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes and reads protocol documents by reflection over the public fields that each message's
 * tables name. XmlType 11 is a child element holding text, 12 a child element that is a nested
 * message, 13 an attribute of the message's own element, 14 the text of that element. FieldType 1
 * is an int, 2 a String, 3 a boolean, 4 a message, 5 a message array, 6 a String array; an array
 * is one element per item.
 */
public abstract class XmlMarshall
{
	// Nested messages are instances of the class named by their tag in this package.
	private static final String MessagePackage = "com.pelvaro.xml.NFuseProtocol.";

	public Integer sendVersionMajor;
	public Integer sendVersionMinor;
	public Integer receivedVersionMajor;
	public Integer receivedVersionMinor;

	protected XmlParser domParser;

	private OutputStream outputStream;
	// The document being written by a top-level MarshallMessage.
	private StringBuffer document;

	//-----------------------------------------------------------------------
	public XmlMarshall()
	{
		this(Integer.valueOf(1), Integer.valueOf(2));
	}

	//-----------------------------------------------------------------------
	public XmlMarshall(Integer majorVersion, Integer minorVersion)
	{
		sendVersionMajor = majorVersion;
		sendVersionMinor = minorVersion;
		domParser = new XmlParser();
	}

	public abstract boolean MessageDispatch();

	public abstract boolean outputDTD();

	public abstract boolean outputDocStart();

	public abstract boolean outputDocEnd();

	//-----------------------------------------------------------------------
	// The stream a top-level Marshall writes its whole document into.
	public boolean Initialize(OutputStream output)
	{
		outputStream = output;
		return (outputStream != null);
	}

	//-----------------------------------------------------------------------
	// Returns 0 when the document parsed and was dispatched, -1 otherwise.
	public int DataReceived(byte[] data, int length)
	{
		if (!domParser.ParseDocument(data, length))
		{
			return -1;
		}
		return Dispatch();
	}

	//-----------------------------------------------------------------------
	public int DataReceived(InputStream input)
	{
		if (!domParser.ParseDocument(input))
		{
			return -1;
		}
		return Dispatch();
	}

	//-----------------------------------------------------------------------
	private int Dispatch()
	{
		boolean dispatched = MessageDispatch();

		domParser.ReleaseDocument();
		return (dispatched ? 0 : -1);
	}

	//-----------------------------------------------------------------------
	public Exception GetLastParserException()
	{
		return domParser.GetLastParserException();
	}

	//-----------------------------------------------------------------------
	public boolean outputDTD(String documentName, String dtd)
	{
		document.append("<!DOCTYPE ").append(documentName).append(" SYSTEM \"").append(dtd).append("\">\n");
		return true;
	}

	//-----------------------------------------------------------------------
	// The root element, with version="major.minor", or version="major" when there is no minor.
	public boolean outputDocStart(String documentName)
	{
		document.append('<').append(documentName);
		if (sendVersionMajor != null)
		{
			document.append(" version=\"").append(sendVersionMajor);
			if (sendVersionMinor != null)
			{
				document.append('.').append(sendVersionMinor);
			}
			document.append('"');
		}
		document.append(">\n");
		return true;
	}

	//-----------------------------------------------------------------------
	public boolean outputDocEnd(String documentName)
	{
		document.append("</").append(documentName).append(">\n");
		return true;
	}

	//-----------------------------------------------------------------------
	// Reads the root's version attribute, "1.2" or "1"; a part that is absent stays null.
	public void setReceivedVersion(Node root)
	{
		String version = getAttribute(root, "version");

		receivedVersionMajor = null;
		receivedVersionMinor = null;
		if (version == null)
		{
			return;
		}
		try
		{
			int dot = version.indexOf('.');

			if (dot < 0)
			{
				receivedVersionMajor = Integer.valueOf(version);
			}
			else
			{
				receivedVersionMajor = Integer.valueOf(version.substring(0, dot));
				receivedVersionMinor = Integer.valueOf(version.substring(dot + 1));
			}
		}
		catch (NumberFormatException e)
		{
		}
	}

	//-----------------------------------------------------------------------
	// An instance of the message class named by tag, filled from node; null when that fails.
	public Object getObjectFromDOM(Node root, Node node, String tag)
	{
		try
		{
			XmlMessage message = (XmlMessage)Class.forName(MessagePackage + tag).newInstance();

			if (message.UnMarshall(this, node, root))
			{
				return message;
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	//-----------------------------------------------------------------------
	// With output null, writes the whole document holding message into the stream given to
	// Initialize; otherwise output is the element name of a nested message, which is added to
	// the document being written.
	public boolean MarshallMessage(Object message, Object output, String[] XmlTag, int[] XmlType, int[] FieldType)
	{
		if (output != null)
		{
			return writeMessage(message, (String)output, XmlTag, XmlType, FieldType);
		}

		document = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		try
		{
			String name = message.getClass().getName();

			outputDTD();
			outputDocStart();
			if (!writeMessage(message, name.substring(name.lastIndexOf('.') + 1), XmlTag, XmlType, FieldType))
			{
				return false;
			}
			outputDocEnd();
			outputStream.write(document.toString().getBytes("UTF-8"));
			outputStream.flush();
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			document = null;
		}
		return true;
	}

	//-----------------------------------------------------------------------
	private boolean writeMessage(Object message, String name, String[] XmlTag, int[] XmlType, int[] FieldType)
	{
		String text = null;
		boolean hasChildren = false;

		try
		{
			document.append('<').append(name);
			for (int i = 0; i < XmlTag.length; i++)
			{
				Object value = message.getClass().getField(XmlTag[i]).get(message);

				if (XmlType[i] == 13 && value != null)
				{
					document.append(' ').append(XmlTag[i]).append("=\"").append(escape(value.toString())).append('"');
				}
				else if (XmlType[i] == 14 && value != null)
				{
					text = value.toString();
				}
				else if (XmlType[i] == 11 || XmlType[i] == 12)
				{
					hasChildren = true;
				}
			}
			document.append('>');
			if (text != null)
			{
				document.append(escape(text));
			}
			else if (hasChildren)
			{
				document.append('\n');
			}

			for (int i = 0; i < XmlTag.length; i++)
			{
				Object value = message.getClass().getField(XmlTag[i]).get(message);

				if (value == null || (XmlType[i] != 11 && XmlType[i] != 12))
				{
					continue;
				}
				if (FieldType[i] == 5 || FieldType[i] == 6)
				{
					for (int j = 0; j < Array.getLength(value); j++)
					{
						writeChild(Array.get(value, j), XmlTag[i], XmlType[i]);
					}
				}
				else
				{
					writeChild(value, XmlTag[i], XmlType[i]);
				}
			}
			document.append("</").append(name).append(">\n");
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	//-----------------------------------------------------------------------
	private void writeChild(Object value, String tag, int xmlType)
	{
		if (value == null)
		{
			return;
		}
		if (xmlType == 12)
		{
			((XmlMessage)value).Marshall(this, tag);
		}
		else
		{
			document.append('<').append(tag).append('>').append(escape(value.toString())).append("</").append(tag).append(">\n");
		}
	}

	//-----------------------------------------------------------------------
	private static String escape(String s)
	{
		StringBuffer out = new StringBuffer();

		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);

			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c); break;
			}
		}
		return out.toString();
	}

	//-----------------------------------------------------------------------
	// Fills message from its element node. Names match ignoring case and text is trimmed; an
	// absent element or attribute leaves the field as it is. False when a field cannot be filled.
	public boolean UnmarshallMessage(Node node, Node fault, Object message, String[] XmlTag, int[] XmlType, int[] FieldType)
	{
		try
		{
			for (int i = 0; i < XmlTag.length; i++)
			{
				Field field = message.getClass().getField(XmlTag[i]);
				Vector values = new Vector();

				if (XmlType[i] == 13)
				{
					String value = getAttribute(node, XmlTag[i]);

					if (value != null)
					{
						values.addElement(value);
					}
				}
				else if (XmlType[i] == 14)
				{
					values.addElement(getText(node));
				}
				else
				{
					for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
					{
						if (child.getNodeType() != Node.ELEMENT_NODE || !child.getNodeName().equalsIgnoreCase(XmlTag[i]))
						{
							continue;
						}
						if (XmlType[i] == 12)
						{
							Object nested = getObjectFromDOM(fault, child, XmlTag[i]);

							if (nested == null)
							{
								return false;
							}
							values.addElement(nested);
						}
						else
						{
							values.addElement(getText(child));
						}
					}
				}

				if (values.size() == 0)
				{
					continue;
				}
				if (FieldType[i] == 5 || FieldType[i] == 6)
				{
					Object array = Array.newInstance(field.getType().getComponentType(), values.size());

					for (int j = 0; j < values.size(); j++)
					{
						Array.set(array, j, values.elementAt(j));
					}
					field.set(message, array);
				}
				else if (FieldType[i] == 1)
				{
					field.set(message, Integer.valueOf((String)values.elementAt(0)));
				}
				else if (FieldType[i] == 3)
				{
					field.set(message, Boolean.valueOf((String)values.elementAt(0)));
				}
				else
				{
					field.set(message, values.elementAt(0));
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	//-----------------------------------------------------------------------
	private static String getAttribute(Node node, String name)
	{
		NamedNodeMap attributes = node.getAttributes();

		for (int i = 0; attributes != null && i < attributes.getLength(); i++)
		{
			if (attributes.item(i).getNodeName().equalsIgnoreCase(name))
			{
				return attributes.item(i).getNodeValue().trim();
			}
		}
		return null;
	}

	//-----------------------------------------------------------------------
	// The element's own text, from its text and CDATA children, trimmed.
	private static String getText(Node node)
	{
		StringBuffer text = new StringBuffer();

		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				text.append(child.getNodeValue());
			}
		}
		return text.toString().trim();
	}
}
