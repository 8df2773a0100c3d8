package com.pelvaro.nfuse;

import com.pelvaro.xml.NFuseProtocol.Domain;
import com.pelvaro.xml.NFuseProtocol.Password;
import com.pelvaro.xml.NFuseProtocol.RequestTicket;
import com.pelvaro.xml.NFuseProtocol.ResponseError;
import com.pelvaro.xml.NFuseProtocol.ResponseTicket;
import com.pelvaro.xml.NFuseProtocol.TicketType;
import com.pelvaro.xml.rt.XmlMessage;

/***************************************
// Implementation of CHARLOTTE transaction types (a.k.a the Protocol
// State Machine) suitable to the implementation of Ticket Requests
****************************************
*/

class TicketTransaction extends CharlotteTransaction {

    // These all correspond to CHARLOTTE protocol elements
    private Credentials credentials;
    private String      ticketType;
    private String      ticketTag;
    private String      timeToLive;
    private String      ticketValue;

    public TicketTransaction(
	String transport, String citrixServer, int port, String relay, int relayPort) // These are handed off to the base class
       	throws PNException {

	super(transport, citrixServer, port, relay, relayPort);
    }

    public void ProtocolFallBack(int ServerMajor, int ServerMinor)
	throws PNException {

	throw new PNException("NFuseServerLowerVersion");
    }

    public void TransactImpl()
	throws PNException {


	XmlMessage recv[] = null;

	// Compose the request
	RequestTicket body    = new RequestTicket();

	if (credentials == null)
	    throw new PNException("InternalError");

	// Only clear-text credentials are supported
	ClearTextCredentials ctc = null;
	if (credentials instanceof ClearTextCredentials)	
	    ctc = (ClearTextCredentials) credentials;	    
	else 
	    throw new PNException("InternalError");

	// Set up the clear-text credential
	com.pelvaro.xml.NFuseProtocol.Credentials cc = new com.pelvaro.xml.NFuseProtocol.Credentials();
	Password    cp = new Password();
	Domain      cd = new Domain();
	
	cc.UserName = ctc.getUser();
	cd.type     = NFuseDtd.Domain_type_NT;
	cd.Domain   = ctc.getDomain();
	cc.Domain   = cd;
	cp.encoding = NFuseDtd.Password_encoding_ctx1;

	
	// Apply XOR encoding to the password string before sending it over
	cp.Password       = Utilities.AsciiEncode(Utilities.xorEncode(Utilities.stringToUnicodeByteArray(ctc.getPassword()), (byte) 0xa5));
	cc.Password = cp;

	body.Credentials = cc;

	TicketType tt = new TicketType();
	tt.TicketType = ticketType;
	body.TicketType = tt;

	if (ticketTag == null)
	    throw new PNException("NoTicketTag");
	if (ticketTag.length() == 0)
	    throw new PNException("NoTicketTag");
	body.TicketTag = ticketTag;

	body.TimetoLive = timeToLive;

	// Prepare to receive the response 
	recv = sendAndReceive(body);

	// Examine the response
	if (recv[0] instanceof ResponseTicket) {
	    
	    ResponseTicket rt = (ResponseTicket) recv[0];
	    if (rt.ErrorId != null) 
		// We'll get a descriptive exception, the offending tag
		// and throw it
		ErrorResponsePacket.handleError(rt.ErrorId, ticketTag, null);
	    else 
		ticketValue = rt.Ticket;
	    
	} else if (recv[0] instanceof ResponseError)
	    // We'll get a descriptive exception, the offending tag
	    // and throw it
	    ErrorResponsePacket.handleError(((ResponseError) recv[0]).ErrorId, ticketTag, null);
	else
	    throw new PNException("BadCharlotteSyntax");

    }

    // Getters and setters
    public String getTicket() {
	return ticketValue;
    }

    public void setCredentials(Credentials cred) {
	credentials = cred;
    }

    public void setTicketTag(String tag) {
	ticketTag = tag;
    }

    public void setTicketType(String tt) { 
	ticketType = tt;
    }

    public void setTimeToLive (String ttl) {
	timeToLive = ttl;
    }

}
