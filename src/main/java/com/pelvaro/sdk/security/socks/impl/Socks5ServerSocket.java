/*
 * Runs the server side of a SOCKS 5 CONNECT negotiation on top of a java.net.ServerSocket.
 * acceptSocks5 accepts a connection and starts a chain of calls: waitForSocks5Hello checks the
 * greeting, sendSocks5HelloResponse replies and calls waitForConnectRequest, and that method
 * parses the request and stores the destination on the socket. The caller then tries the
 * destination itself and calls completeSocks5Handshake to send either success or refusal. All
 * other server operations are delegated to the wrapped server socket.
 */
package com.pelvaro.sdk.security.socks.impl;

import com.pelvaro.sdk.security.socks.Socks5Exception;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * This class implements a SOCKS version 5 server socket.
 */
public class Socks5ServerSocket implements com.pelvaro.sdk.security.socks.Socks5ServerSocket {
    private java.net.ServerSocket socks5server = null;

    public Socks5ServerSocket(int port) throws IOException {
        socks5server = new java.net.ServerSocket(port);
    }

    public Socks5ServerSocket(int port, int backlog) throws IOException {
        socks5server = new java.net.ServerSocket(port, backlog);
    }

    public Socks5ServerSocket(int port, int backlog, InetAddress bindAddr) throws IOException {
        socks5server = new java.net.ServerSocket(port, backlog, bindAddr);
    }

    /**
     * Returns a raw connection with no SOCKS negotiation.
     */
    public java.net.Socket accept() throws IOException {
        if(socks5server == null) {
            throw new IOException();
        }
        return socks5server.accept();
    }

    public com.pelvaro.sdk.security.socks.Socks5Socket acceptSocks5() throws IOException, Socks5Exception {
        java.net.Socket socket = socks5server.accept();
        Socks5Socket socks5 = new Socks5Socket(socket);
        // Socks5Exception is an IOException, so any failure during negotiation closes the accepted
        // connection before the exception is rethrown.
        try {
            this.beginSocks5Handshake(socks5);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socks5;
    }

    public void beginSocks5Handshake(com.pelvaro.sdk.security.socks.Socks5Socket sock) throws IOException, Socks5Exception {
        // Reads the client's greeting, answers it and then reads the CONNECT request
        this.waitForSocks5Hello((Socks5Socket)sock);
    }

    public void close() throws IOException {
        socks5server.close();
    }

    public void completeSocks5Handshake(com.pelvaro.sdk.security.socks.Socks5Socket sock, String destHost, int destPort) throws IOException {
        // Refusal is sent only when the host is null and the port is 0 together.
        if(destHost == null && destPort == 0) {
            // Reply code 5: connection refused
            this.sendConnectRequestError((Socks5Socket)sock, (byte)5);
        } else {
            this.sendConnectRequestResponse((Socks5Socket)sock, destHost, destPort);
        }
    }

    public InetAddress getInetAddress() {
        return socks5server.getInetAddress();
    }

    public int getLocalPort() {
        return socks5server.getLocalPort();
    }

    public synchronized int getSoTimeout() throws IOException {
        return socks5server.getSoTimeout();
    }

    private void sendConnectRequestError(Socks5Socket sock, byte errCode) throws IOException {
        // The reply holds version 5, the code, a reserved zero and address type 3 (domain name);
        // the bytes after that stay zero.
        byte[] byteBuffer = new byte[7];
        byteBuffer[0] = (byte)5;
        byteBuffer[1] = errCode;
        byteBuffer[3] = (byte)3;
        sock.getOutputStream().write(byteBuffer);
    }

    private void sendConnectRequestResponse(Socks5Socket socket, String destHost, int destPort) throws IOException, Socks5Exception {
        // Step-1 : Get destination host and port
        byte[] hostBuffer = destHost.getBytes();
        // Byte 1 stays 0, which means success. For "example.com" the header is 05 00 00 03 0B,
        // followed by the 11 name bytes and the port.
        byte[] byteBuffer = new byte[5];
        byteBuffer[0] = (byte)5;
        byteBuffer[3] = (byte)3;
        byteBuffer[4] = (byte)(hostBuffer.length & 0xff);
        byte[] portBuffer = new byte[2];
        // The port is written big-endian, e.g. 8080 (0x1F90) becomes 1F 90.
        portBuffer[0] = (byte)((destPort >> 8) & 0xff);
        portBuffer[1] = (byte)(destPort & 0xff);

        socket.getOutputStream().write(byteBuffer);
        socket.getOutputStream().write(hostBuffer);
        socket.getOutputStream().write(portBuffer);
    }

    private void sendHelloError(Socks5Socket socket) throws IOException {
        // Method 0xFF tells the client that none of its offered methods is acceptable.
        byte[] msg = {5, (byte)0xff};
        socket.getOutputStream().write(msg);
    }

    private void sendSocks5HelloResponse(Socks5Socket sock) throws IOException, Socks5Exception {
        // Step-1 : Reply that the "no authentication required" method is selected.
        byte[] msg = new byte[2];
        // msg[1] stays 0, which selects "no authentication".
        msg[0] = (byte)5;
        sock.getOutputStream().write(msg);

        // Step-3 : Wait for the CONNECT request
        this.waitForConnectRequest(sock);
    }

    /**
     * Sets timeout for the underlying server socket.
     * @param timeout The timeout
     * @throws SocketException An error occurred setting the timeout
     */
    public synchronized void setSoTimeout(int timeout) throws SocketException {
        socks5server.setSoTimeout(timeout);
    }

    public String toString() {
        return socks5server.toString();
    }

    private void waitForConnectRequest(Socks5Socket sock) throws IOException, Socks5Exception {
        // The header holds version, command, reserved and address type; only the command and
        // address type are checked.
        byte[] reqBuffer = new byte[4];
        byte addrType;
        InputStream inStream = sock.getInputStream();
        if(Socks5Socket.readFully(inStream, reqBuffer) == -1) {
            throw new Socks5Exception(Socks5Exception.PREMATURE_EOF);
        }
        if(reqBuffer[1] != 1) {
            // Reply code 7: only CONNECT is supported
            this.sendConnectRequestError(sock, (byte)7);
            throw new Socks5Exception(Socks5Exception.UNSUPPORTED_COMMAND);
        }
        addrType = reqBuffer[3];
        byte[] destAddrBuffer;
        int remoteAddrLen;
        
        // Type 1 carries 4 IPv4 bytes, type 3 a name prefixed by one length byte (0 to 255), and
        // type 4 16 IPv6 bytes; any other type gets reply 8.
        switch(addrType) {
        case 1:
            remoteAddrLen = 4;
            break;
        case 3:
            int nameLength;
            if((nameLength = inStream.read()) == -1) {
                throw new Socks5Exception(Socks5Exception.PREMATURE_EOF);
            }
            remoteAddrLen = nameLength;
            break;
        case 4:
            remoteAddrLen = 16;
            break;
        default:
            this.sendConnectRequestError(sock, (byte)8);
            throw new Socks5Exception(Socks5Exception.UNSUPPORTED_ADDRESS_TYPE);
        }
        
        destAddrBuffer = new byte[remoteAddrLen];
        if(Socks5Socket.readFully(inStream, destAddrBuffer) == -1) {
            throw new Socks5Exception(Socks5Exception.PREMATURE_EOF);
        }
        
        byte[] remotePortBuffer = new byte[2];
        if(Socks5Socket.readFully(inStream, remotePortBuffer) == -1) {
            throw new Socks5Exception(Socks5Exception.PREMATURE_EOF);
        }

        int destinationPort;
        destinationPort  = 0;
        // The port is read big-endian, e.g. 01 BB gives 443.
        destinationPort += (remotePortBuffer[0] & 0xff);
        destinationPort = destinationPort << 8;
        destinationPort += (remotePortBuffer[1] & 0xff);

        String destinationAddress = "";
        if(addrType == 1) {
            for(int i = 0; i < destAddrBuffer.length; i++) {
                destinationAddress += String.valueOf(destAddrBuffer[i] & 0xff);
                if( i != destAddrBuffer.length - 1) destinationAddress += ".";
            }
        } else if(addrType == 4) {
            destinationAddress = InetAddress.getByAddress(destAddrBuffer).getHostAddress();
        } else {
            // Name bytes are decoded with the platform default charset.
            destinationAddress = new String(destAddrBuffer);
        }

        // The caller reads the stored destination through getDestinationHost and
        // getDestinationPort before calling completeSocks5Handshake.
        sock.setDestination(destinationAddress, destinationPort);
    }

    private void waitForSocks5Hello(Socks5Socket socket) throws IOException, Socks5Exception {
        // Step 1 : The client has already opened a TCP connection to the
        // proxy. It sends an opening HELLO.
        InputStream inStream = socket.getInputStream();
        // The greeting must be exactly 05 01 00 (version 5, one method, no authentication); any
        // other greeting gets 05 FF and an exception.
        byte[] data = new byte[3];
        if(Socks5Socket.readFully(inStream, data) == -1) {
            throw new Socks5Exception(Socks5Exception.PREMATURE_EOF);
        }
        if(data[0] != 5 || data[1] != 1 || data[2] != 0) {
            this.sendHelloError(socket);
            throw new Socks5Exception(Socks5Exception.UNSUPPORTED_COMMAND);
        }
        // Step 2 : We send an accept to this request, and the final phase of negotiation
        // begins when the client opens the CONNECT request.
        this.sendSocks5HelloResponse(socket);
    }
}
