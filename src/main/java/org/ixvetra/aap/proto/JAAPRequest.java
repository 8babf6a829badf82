/*
 * Adds to a parsed packet what it came with: the sender's address and port and a receipt time in
 * milliseconds. It also carries a shared-secret slot and a one-way completion flag that other code
 * sets. showRequest prints the header fields, the authenticator in hex and each attribute to
 * standard output.
 */
package org.ixvetra.aap.proto;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Date;

import org.ixvetra.aap.exception.JAAPPacketException;

public class JAAPRequest extends JAAPPacket{
    /**
     * No method resets this flag; once setCompleted runs, it stays true.
     */
    private boolean isCompleted = false;
    private long m_lInitTimeStamp;
    private String m_strClientIpAddr;		//requester's ip address
    private int m_iClientPort;              //requester's port
    /**
     * The constructor does not set this; it stays null until setSharedSecret is called.
     */
    private String m_strSharedSecret;       //shared secret
        
	public JAAPRequest(DatagramPacket packet_in) throws IOException, JAAPPacketException
    {
		// The superclass parses and validates first. If it throws, no request exists and the
		// address is never read.
		super(packet_in);
        m_strClientIpAddr = packet_in.getAddress().getHostAddress();
        m_iClientPort = packet_in.getPort();
        // Epoch milliseconds at construction; setInitTimeStamp can replace it later.
        m_lInitTimeStamp = (new Date()).getTime();    	
    }
	
	public String getClientIpAddr() {
		return m_strClientIpAddr;
	}
	public int getClientPort() {
		return m_iClientPort;
	}
	public long getInitTimeStamp() {
		return m_lInitTimeStamp;
	}
	
	public String getSharedSecret() {
		return m_strSharedSecret;
	}

	public boolean isCompleted() {
		return isCompleted;
	}
	
	public void setCompleted() {
		isCompleted = true;
	}
	
	public void setInitTimeStamp(long newStamp){
		m_lInitTimeStamp = newStamp;
	}
	
	public void setSharedSecret(String secret) {
		m_strSharedSecret = secret;
	}

	public void showRequest() {
		// Only the ACCESS_REQUEST and AUTH_REQUEST codes get a specific heading; any other code
		// prints as unknown.
		if (getCode() == ACCESS_REQUEST) {
			System.out.println("\n$The Authenticate request from " + m_strClientIpAddr + ": ");
		} else if (getCode() == AUTH_REQUEST) {
			System.out.println("\n$The Accounting request from " + m_strClientIpAddr + ": ");
		} else {
			System.out.println("\n$unknown request from " + m_strClientIpAddr + ": ");
		}
		System.out.print("Code: ");
		System.out.println(getCode());
		System.out.print("Version: ");
		System.out.println(String.valueOf(getMajorVersion()) + "." + getMinorVersion());
		System.out.print("Identifier: ");
		System.out.println(getIdentifier());
		System.out.print("Length: ");
		System.out.println(getLength());
		System.out.println("Authenticator(16 bytes): ");
		JAAPUtil.showHexString(getAuthenticatorBytes());
		// The attribute byte count comes from the header length field. A length of HEADER_LENGTH +
		// 12 prints 12.
		System.out.println("Attributes(" + (getLength() - HEADER_LENGTH) + " bytes): ");
		for (int i = 0; i < getValuePairList().getLength(); i++) {
			getValuePairList().get(i).showAttribute();
		}
	}

}
