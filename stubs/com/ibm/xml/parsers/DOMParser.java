// Stand-in for the validating DOM parser of a parser library that no registry serves. It hands
// the parse to javax.xml.parsers.DocumentBuilder with the installed error handler and entity
// resolver, so validation errors reach the handler's error() and a fatal error its fatalError().
package com.ibm.xml.parsers;

import com.ibm.xml.framework.XMLParser;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser extends XMLParser
{
	private boolean validating;
	private Document document;

	public DOMParser()
	{
		this(true);
	}

	DOMParser(boolean validating)
	{
		this.validating = validating;
	}

	public void parse(InputSource source) throws SAXException, IOException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;

		document = null;
		factory.setValidating(validating);
		try
		{
			builder = factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
		builder.setErrorHandler(errorHandler);
		builder.setEntityResolver(entityResolver);
		document = builder.parse(source);
	}

	public Document getDocument()
	{
		return document;
	}
}
