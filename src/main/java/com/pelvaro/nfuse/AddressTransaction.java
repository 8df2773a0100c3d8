/*
 * Resolves an application name to a server address in dot notation with one request and reply.
 * Callers set the name (required), an optional client name and the alternate flag, call
 * TransactImpl, then read the server address and ticket tag. An error id in either reply type is
 * passed to ErrorResponsePacket.handleError, and any other reply type throws BadCharlotteSyntax.
 */
package com.pelvaro.nfuse;

import com.pelvaro.xml.NFuseProtocol.Name;
import com.pelvaro.xml.NFuseProtocol.RequestAddress;
import com.pelvaro.xml.NFuseProtocol.ResponseAddress;
import com.pelvaro.xml.NFuseProtocol.ResponseError;
import com.pelvaro.xml.NFuseProtocol.ServerAddress;
import com.pelvaro.xml.rt.XmlMessage;

class AddressTransaction extends CharlotteTransaction {
	private String serverAddress;
	private String ticketTag;
	private String nameToResolve;
	private boolean alternate;
	private String clientName;

	public AddressTransaction(String transport, String citrixServer, int citrixServerTcpPort,
			String sslServer, int sslServerTcpPort) throws PNException {
		super(transport, citrixServer, citrixServerTcpPort, sslServer, sslServerTcpPort);
	}

	@Override
	public void TransactImpl() throws PNException {
		RequestAddress address = new RequestAddress();
		ResponseAddress responseAddr = new ResponseAddress();
		
		// setNameToResolve must be called first, or InternalError is thrown before anything is
		// sent.
		if (nameToResolve == null)
			throw new PNException("InternalError");
		
		Name appName = new Name();
		appName.AppName = nameToResolve;
		address.Name = appName;
		
		if (clientName != null)
			address.ClientName=clientName;
		
		ServerAddress serverAddrRequest = new ServerAddress();
		serverAddrRequest.addresstype = NFuseDtd.ServerAddress_addresstype_dot;
		address.ServerAddress = serverAddrRequest;
		
		// Flags carries Flags_alt_addr only after setAlternate(true); otherwise it is sent as an
		// empty string.
		if (alternate) {
			address.Flags = NFuseDtd.Flags_alt_addr;
		} else {
			address.Flags = "";
		}

		XmlMessage[] response = this.sendAndReceive(address);
		// Only the first message of the reply is examined.
		XmlMessage message = response[0];
		if (message instanceof ResponseAddress) {
			responseAddr = (ResponseAddress) message;
			if (responseAddr.ErrorId != null) {
				ErrorResponsePacket.handleError(responseAddr.ErrorId, null, null);
			} else {
				// Both fields are set only from a ResponseAddress without an ErrorId, so they stay
				// null after an error reply.
				serverAddress = responseAddr.ServerAddress.ServerAddress;
				ticketTag = responseAddr.TicketTag;
			}
		} else if (message instanceof ResponseError) {
			ResponseError error = (ResponseError) message;
			ErrorResponsePacket.handleError(error.ErrorId, null, null);
		} else {
			throw new PNException("BadCharlotteSyntax");
		}
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public String getTicketTag() {
		return ticketTag;
	}

	/**
	 * Returns true once any address has been resolved, whether or not the alternate flag was set.
	 */
	public boolean hasAlternateAddress() {
		return serverAddress != null;
	}

	public void setAlternate(boolean state) {
		alternate = state;
	}

	public void setClientName(String name) {
		clientName = name;
	}

	public void setNameToResolve(String name) {
		nameToResolve = name;
	}
}
