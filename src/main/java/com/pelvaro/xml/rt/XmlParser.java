/*
 * Parses XML from a stream or byte array into a DOM Document using a parser created by reflection,
 * and keeps the last error message and exception for callers to query. The first ParseDocument
 * call builds the parser, validating or not according to Validating at that moment, and installs
 * this object as its SAX error handler and the empty-entity resolver. Later calls reuse that
 * parser. The documentValid flag, set by each parse and cleared by ReleaseDocument, decides
 * whether getDocument and WalkDOMTree expose a tree. The getChildNodeNameValue overloads copy a
 * child's DOM name and value into a NodeNameValue.
 */
package com.pelvaro.xml.rt;

import com.ibm.xml.parsers.DOMParser;
import com.ibm.xml.parsers.NonValidatingDOMParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlParser implements ErrorHandler 
{
	/**
	 * Both class names are instantiated reflectively and cast to DOMParser, so each must be a
	 * DOMParser type or ParseDocument fails with a ClassCastException.
	 */
	private static final String ParserName = "com.ibm.xml.parsers.DOMParser";
	private static final String NonValidatingParserName = "com.ibm.xml.parsers.NonValidatingDOMParser";

	// External entities and DTDs are not loaded; each resolves to empty content.
	private static final EntityResolver NoExternalEntities = new EntityResolver()
	{
		public InputSource resolveEntity(String publicId, String systemId)
		{
			// A new empty stream is built on each call because a stream is consumed once it has
			// been read.
			return new InputSource(new ByteArrayInputStream(new byte[0]));
		}
	};

	/**
	 * Null until the first ParseDocument call creates it.
	 */
	public DOMParser parser;
	
	/**
	 * Read only when the parser is built, so changing it after the first parse leaves the existing
	 * parser unchanged.
	 */
	boolean Validating = true;
	
	private InputStream inputStream;
	private InputSource inputSource;
	public Document document;
	private boolean documentValid;
	/**
	 * Only stored and returned by getEscapes and setEscapes.
	 */
	boolean doEscapes = false;
	
	private String LastErrorMessage;
	private Exception LastParserException;
	/**
	 * Set only after the parser is fully configured; once true, every later parse reuses the same
	 * parser.
	 */
	private boolean Inited = false;

	
	//-----------------------------------------------------------------------
	void DisplayNode(Node n, int indent)
	{
		Node child;
		
		// Only element nodes print their name and text; the listed types print nothing, and any
		// other type prints its numeric code.
		switch (n.getNodeType())
		{
			case Node.CDATA_SECTION_NODE:
			{
			}
			break;

			case Node.COMMENT_NODE:
			{
			}
			break;

			case Node.DOCUMENT_NODE:
			{
			}
			break;

			case Node.ENTITY_REFERENCE_NODE:
			{
			}
			break;

			case Node.PROCESSING_INSTRUCTION_NODE:
			{
			}
			break;

			case Node.TEXT_NODE:
			{
			}
			break;
			
			case Node.ELEMENT_NODE:
			{
				String name;
	
				name = n.getNodeName();
				if (name != null)
				{
					OutputIndentLevel (indent);
					System.out.print (name);
				}
				child = n.getFirstChild();
				while (child != null)
				{
					if (child.getNodeType() == Node.TEXT_NODE)
					{
						String nodeval;
						
						nodeval = child.getNodeValue();
						if (nodeval != null)
						{
							// Strips leading whitespace only, so "  abc " prints as ="abc ", and
							// an all-whitespace value prints as "".
							char ch[] = nodeval.toCharArray();
							int i;
							String msg;
							
							for (i = 0; i < ch.length; i++)
							{
								if (!Character.isWhitespace (ch[i]))
								{
									break;
								}
							}
							
							msg = new String(ch, i, ch.length - i);
							System.out.println ( new StringBuffer("=\"").append(msg).append("\"").toString());
						}
					}
	
					child = child.getNextSibling();
				}
				// println of "\n" ends the element with two line breaks.
				System.out.println ("\n");
			}
			break;

			default:
				System.out.println ( new StringBuffer("node type=").append (n.getNodeType()).append("\n").toString());
				break;
		}
		
		// Recurses into the children of every node type, one indent level deeper for each
		// generation.
		child = n.getFirstChild();
		while (child != null)
		{
			DisplayNode(child, indent+1);
			child = child.getNextSibling();
		}
	}
	
	//-----------------------------------------------------------------------
	public String GetLastErrorMessage() 
	{
		return LastErrorMessage;
	}

	//-----------------------------------------------------------------------
	public Exception GetLastParserException() 
	{
		return LastParserException;
	}

	//-----------------------------------------------------------------------
	private void OutputIndentLevel (int ind)
	{
		// Prints the level number, then pads so the total width is ind*4 for one- or two-digit
		// levels. For example, ind 2 prints "2" and 7 spaces, ind 12 prints "12" and 46 spaces,
		// and ind 0 prints only "0".
		int n = (ind * 4);
		
		System.out.print (ind);
		if (ind < 10)
		{
			n--;
		}
		else
		{
			n -= 2;
		}
		while ((n--) > 0)
		{
			System.out.print (" ");
		}
	}

	//-----------------------------------------------------------------------
	public boolean ParseDocument(InputStream inStream)
	{
		boolean fail = false;

		// Catches fatal parse errors rethrown by fatalError as well as any failure to load or
		// create the parser class.
		try {
			if (!Inited) 
			{
				synchronized (this) 
				{
					if (Validating) 
					{
						parser = (DOMParser)Class.forName(ParserName).newInstance();
					} 
					else 
					{
						parser = (DOMParser)Class.forName(NonValidatingParserName).newInstance();
					}
					parser.setErrorHandler(this);
					parser.setEntityResolver(NoExternalEntities);
					Inited = true;
				}
			}
			inputSource = new InputSource(inStream);
			parser.parse (inputSource);
			// Takes the tree that the parser built in this parse.
			document = parser.getDocument();

		} 
		catch  (Exception ex) 
		{
			LastParserException = ex;
			ex.printStackTrace(System.err);
			fail  = true;
			// Replaces any message set by the error-handler callbacks. On success the message is
			// not cleared, so it can still hold a warning from this parse or an earlier one.
			LastErrorMessage = ex.getMessage();
			if (LastErrorMessage == null)
			{
				LastErrorMessage = "Exception loading parser\n";
			}
		}
		if (fail)
		{
			// The document field keeps the previous tree, but getDocument returns null while this
			// flag is false.
			documentValid = false;
			return false;
		}

		documentValid = true;
		return true;
	}
		
	//-----------------------------------------------------------------------
	public boolean ParseDocument (byte[] inDoc, int docLength)
	{
		boolean fail = false;

		try 
		{
			if (!Inited) 
			{
				synchronized (this) 
				{
					if (Validating) 
					{
						parser = (DOMParser)Class.forName(ParserName).newInstance();
					} 
					else 
					{
						parser = (DOMParser)Class.forName(NonValidatingParserName).newInstance();
					}
					parser.setErrorHandler(this);
					parser.setEntityResolver(NoExternalEntities);
					Inited = true;
				}
			}
			// Reads only the first docLength bytes of inDoc.
			inputStream = new ByteArrayInputStream (inDoc, 0, docLength);
			inputSource = new InputSource (inputStream);
			parser.parse (inputSource);
			document = parser.getDocument();
		} 
		catch (Exception ex) 
		{
			LastParserException = ex;
			ex.printStackTrace(System.err);
			fail  = true;
			LastErrorMessage = ex.getMessage();
			if (LastErrorMessage == null)
			{
				LastErrorMessage = "Exception loading parser\n";
			}
		}
		if (fail)
		{
			documentValid = false;
			return false;
		}

		documentValid = true;
		return true;
	}

	//-----------------------------------------------------------------------
	public boolean ReleaseDocument()
	{
		// Keeps the parser, so the next ParseDocument reuses its configuration.
		documentValid = false;
		document = null;
		inputSource = null;
		inputStream = null;
		return true;
	}

	//-----------------------------------------------------------------------
	public boolean WalkDOMTree()
	{
		if (!documentValid)
		{
			return false;
		}
		
		// Walks the parser's current document rather than the document field.
		DisplayNode (parser.getDocument(), 0 /* top */);

		return true;
	}

	/**
	 * Warning.
	 */
	public void warning(SAXParseException e) 
	{
		String errorMsg;
		
		// Does not throw, so parsing continues; only the latest warning or error text survives.
		errorMsg = "[Warning] ";
		errorMsg += getLocationString(e);
		errorMsg += ": ";
		errorMsg += e.getMessage();
		
		LastErrorMessage = errorMsg;
	}

	/**
	 * Error.
	 */
	public void error (SAXParseException e) 
	{
		String errorMsg;
		
		errorMsg = "[Error] ";
		errorMsg += getLocationString(e);
		errorMsg += ": ";
		errorMsg += e.getMessage();

		LastErrorMessage = errorMsg;
	}

	/**
	 * Fatal error.
	 */
	public void fatalError(SAXParseException e) throws SAXException 
	{
		String errorMsg;

		errorMsg = "[Fatal Error] ";
		errorMsg += getLocationString(e);
		errorMsg += ": ";
		errorMsg += e.getMessage();

		LastErrorMessage = errorMsg;
		
		// Rethrowing ends the parse and sends control to the catch block of ParseDocument.
		throw e;
	}

	/** Returns a string of the location. */
	private String getLocationString(SAXParseException ex) 
	{
		StringBuffer str = new StringBuffer();

		String systemId = ex.getSystemId();
		if (systemId != null) 
		{
			int index = systemId.lastIndexOf('/');
			if (index != -1)
			{
				systemId = systemId.substring(index + 1);
			}
			str.append(systemId);
		}
		str.append(':');
		str.append(ex.getLineNumber());
		str.append(':');
		str.append(ex.getColumnNumber());

		return str.toString();

	} 

	//--------------------------------------------------------------------------
	// return a NodeNameValue object holding the node's name and value.
	public NodeNameValue getNodeNameValue(Node nd)
	{
		NodeNameValue node = new NodeNameValue();
		
		// Returns null for a null node, which lets callers pass getFirstChild() directly.
		if(nd == null)
		{
			return null;
		}
		
		node.Name = nd.getNodeName();
		// Under DOM, element nodes have a null value; their text lives in child text nodes.
		node.Value = nd.getNodeValue();

		return node;
	}
	
	//--------------------------------------------------------------------------
	// return the first child Node whose name matches, ignoring case.
	public NodeNameValue getChildNodeNameValue (Node nd, String name)
	{
		 // Compares getNodeName, so DOM names such as "#text" can also match. The node nd must not
		 // be null.
		 for (Node child = nd.getFirstChild(); child != null; child = child.getNextSibling()) 
		 {
			 NodeNameValue nodeNameValue = getNodeNameValue (child);
			 
			 if (nodeNameValue == null)
			 {
				 continue;
			 }
			 if ((nodeNameValue.Name != null) && (nodeNameValue.Name.equalsIgnoreCase (name)))
			 {
				 return nodeNameValue;
			 }
			 
			 nodeNameValue = null;
		 }
		 return null;
	}

	//--------------------------------------------------------------------------
	// return the first child Node.
	public NodeNameValue getChildNodeNameValue (Node nd)
	{
		// Gives null when nd has no children.
		return getNodeNameValue (nd.getFirstChild());
	}
	
	//--------------------------------------------------------------------------
	// return the first child  Node of the specified type.
	public NodeNameValue getChildNodeNameValue (Node nd, int nodeType)
	{
		 // Compares against Node constants; for example, Node.TEXT_NODE finds an element's first
		 // text child.
		 for (Node child = nd.getFirstChild(); child != null; child = child.getNextSibling()) 
		 {
			 if (child.getNodeType() == nodeType)
			 {
				 return getNodeNameValue (child);
			 }
		 }
		 return null;
	}

	//--------------------------------------------------------------------------
	public Node getDocument()
	{
		// Returns null after a failed parse or ReleaseDocument, even if an older tree is still
		// referenced.
		if (!documentValid)
		{
			return null;
		}
		else
		{
			return document;
		}
	}

	//--------------------------------------------------------------------------
	public boolean getValidation()
	{
			return Validating;
	}

	//--------------------------------------------------------------------------
	public boolean setValidation (boolean val)
	{
		// Returns the previous setting. It affects parsing only if called before the first
		// ParseDocument.
		boolean oldValue = Validating;
		Validating = val;
		
		return oldValue;
	}

	//--------------------------------------------------------------------------
	public boolean getEscapes()
	{
		return doEscapes;
	}

	//--------------------------------------------------------------------------
	public boolean setEscapes (boolean val)
	{
		boolean oldValue = doEscapes;
		doEscapes = val;

		return oldValue;
	}
	
}
