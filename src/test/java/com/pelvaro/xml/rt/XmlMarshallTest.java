/*
 * Checks the NFuseProtocol marshaller in both directions, plus the XmlParser wrapper. A
 * RequestAppData built field by field is written to a byte stream and read back through
 * MessageDataReceived. A reply held as a string is parsed from a byte array and its length. A
 * self-closing element is parsed directly. The assertions cover escaping of markup characters,
 * repeated elements, attributes, the version numbers taken from the document, and fields left null
 * when absent.
 */
package com.pelvaro.xml.rt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvaro.xml.NFuseProtocol.Credentials;
import com.pelvaro.xml.NFuseProtocol.Domain;
import com.pelvaro.xml.NFuseProtocol.Group;
import com.pelvaro.xml.NFuseProtocol.NFuseProtocolMarshaller;
import com.pelvaro.xml.NFuseProtocol.Password;
import com.pelvaro.xml.NFuseProtocol.RequestAppData;
import com.pelvaro.xml.NFuseProtocol.ResponseAppData;
import com.pelvaro.xml.NFuseProtocol.Scope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.w3c.dom.Node;

public class XmlMarshallTest
{
	@Test
	public void requestWrittenIsReadBack() throws Exception
	{
		RequestAppData request = new RequestAppData();
		request.Scope = new Scope();
		request.Scope.traverse = "onelevel";
		request.DesiredDetails = new String[] { "defaults", "icon" };
		// The second name holds &, < and >, so the round trip passes only if the writer escapes
		// them and the reader restores them.
		request.AppName = new String[] { "Notepad", "R&D <tools>" };
		request.Credentials = new Credentials();
		request.Credentials.UserName = "joe";
		request.Credentials.Domain = new Domain();
		request.Credentials.Domain.type = "NT";
		request.Credentials.Domain.Domain = "CORP";
		request.Credentials.Password = new Password();
		request.Credentials.Password.encoding = "ctx1";
		request.Credentials.Password.Password = "C4A5";
		request.Group = new Group();
		request.Group.GroupName = new String[] { "Staff", "Admins" };

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		NFuseProtocolMarshaller writer = new NFuseProtocolMarshaller();
		writer.Initialize(out);
		request.Marshall(writer, null);

		NFuseProtocolMarshaller reader = new NFuseProtocolMarshaller();
		RequestAppData read = (RequestAppData)reader.MessageDataReceived(new ByteArrayInputStream(out.toByteArray()));

		// The written document's version gives a minor part of 2. The reply test below, whose
		// version is plain "1", gets a null minor instead.
		assertEquals(Integer.valueOf(2), reader.receivedVersionMinor);
		assertEquals("onelevel", read.Scope.traverse);
		// Only traverse was set, so the attribute never given must come back as null rather than
		// an empty string.
		assertEquals(null, read.Scope.type);
		assertArrayEquals(request.DesiredDetails, read.DesiredDetails);
		assertArrayEquals(request.AppName, read.AppName);
		assertEquals("joe", read.Credentials.UserName);
		assertEquals("NT", read.Credentials.Domain.type);
		assertEquals("CORP", read.Credentials.Domain.Domain);
		assertEquals("ctx1", read.Credentials.Password.encoding);
		assertEquals("C4A5", read.Credentials.Password.Password);
		assertArrayEquals(request.Group.GroupName, read.Group.GroupName);
		// ServerType was never set, so the reader must leave it null rather than filling a
		// default.
		assertEquals(null, read.ServerType);
	}

	@Test
	public void replyErrorIdIsRead()
	{
		String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE NFuseProtocol SYSTEM \"NFuse.dtd\">\n"
			+ "<NFuseProtocol version=\"1\"><ResponseAppData>\n"
			+ "  <ErrorId> failed-credentials </ErrorId>\n"
			+ "</ResponseAppData></NFuseProtocol>\n";
		byte[] bytes = reply.getBytes();

		NFuseProtocolMarshaller reader = new NFuseProtocolMarshaller();
		// This overload reads from a buffer and a byte count instead of a stream.
		ResponseAppData read = (ResponseAppData)reader.MessageDataReceived(bytes, bytes.length);

		// The document has spaces around the ErrorId text, so the reader trims element text.
		assertEquals("failed-credentials", read.ErrorId);
		assertEquals(null, read.AppDataSet);
		assertEquals(Integer.valueOf(1), reader.receivedVersionMajor);
		assertEquals(null, reader.receivedVersionMinor);
	}

	@Test
	public void emptyElementHasNoFirstChild()
	{
		// <Ticket/> has no child node at all, so getChildNodeNameValue must give null for it
		// rather than an empty value.
		byte[] doc = "<ResponseTicket><Ticket/></ResponseTicket>".getBytes();
		XmlParser parser = new XmlParser();
		assertTrue(parser.ParseDocument(doc, doc.length));
		Node ticket = parser.getDocument().getFirstChild().getFirstChild();
		assertEquals("Ticket", parser.getNodeNameValue(ticket).Name);
		assertNull(parser.getChildNodeNameValue(ticket));
	}
}
