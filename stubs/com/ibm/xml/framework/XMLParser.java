// Stand-in for the base parser class of a DOM parser library that no registry serves. It only
// keeps the error handler and entity resolver that com.pelvaro.xml.rt.XmlParser installs; the DOM
// parsers hand both to javax.xml.parsers.DocumentBuilder.
package com.ibm.xml.framework;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;

public class XMLParser
{
	protected ErrorHandler errorHandler;
	protected EntityResolver entityResolver;

	public void setErrorHandler(ErrorHandler handler)
	{
		errorHandler = handler;
	}

	public void setEntityResolver(EntityResolver resolver)
	{
		entityResolver = resolver;
	}
}
