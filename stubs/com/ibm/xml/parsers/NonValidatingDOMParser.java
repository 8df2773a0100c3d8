// Stand-in for the non-validating DOM parser of a parser library that no registry serves: the
// same as DOMParser here, with validation off.
package com.ibm.xml.parsers;

public class NonValidatingDOMParser extends DOMParser
{
	public NonValidatingDOMParser()
	{
		super(false);
	}
}
