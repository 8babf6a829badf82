/*
 * Turns a received UDP datagram into header fields, raw authenticator bytes and a list of
 * attributes, and answers lookups on those attributes. The datagram constructor checks the
 * datagram's size against IAAPValues bounds and reads the header big-endian. It requires the
 * header's length field to equal the datagram length, then reads the authenticator and hands the
 * remaining bytes to extractAttributeValuePairs. The find methods all go through the attribute
 * list built there, so they need an object made by that constructor; the no-argument constructor
 * leaves the list unset.
 */
package org.ixvetra.aap.proto;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.ArrayList;

import org.ixvetra.aap.exception.JAAPPacketException;

public class JAAPPacket implements IAAPValues {
	private byte m_iCode;
	private byte m_iMajorVersion;
	private byte m_iMinorVersion;	
	private byte m_iReserved;
	private short m_iIdentifier;
	private short m_iLength;
	/**
	 * Both arrays hold the bytes exactly as received; JAAPUtil.checkResponseAuthenticator hashes
	 * the raw attribute section again, so it must not be re-encoded.
	 */
	private byte[] m_baAuthenticator;
    private byte[] m_baAttribute;    
    private JAAPAttributeList m_attributeList;
    
    public JAAPPacket()
    {
    	// Defaults for a locally built packet: version 3.0 and reserved zero. Code, identifier,
    	// length, authenticator and attributes keep their Java defaults.
    	m_iMajorVersion = 3;
    	m_iMinorVersion = 0;
		m_iReserved = 0;
    }
    
	public JAAPPacket (DatagramPacket packet_in) throws IOException,JAAPPacketException
    {
        // getLength gives the datagram's size, not the size of the backing array, which can be
        // larger; the stream below reads the backing array from index 0.
        int packetLength = packet_in.getLength();
		ByteArrayInputStream bais = new ByteArrayInputStream(packet_in.getData());
		DataInputStream input = new DataInputStream(bais);
        
        // Size bounds are checked before any read, so a datagram that is too short or too long is
        // rejected without parsing.
        if(packetLength < MIN_PACKET_LENGTH)
        {
            throw new JAAPPacketException("Packet is too small!");
        } else if(packetLength > MAX_PACKET_LENGTH)
        {
            throw new JAAPPacketException("Packet is too big!");
        }			
		m_iCode = input.readByte();	
        m_iMajorVersion = input.readByte();
        m_iMinorVersion = input.readByte();
        m_iReserved = input.readByte();
		// readShort reads two bytes big-endian as a signed short.
		m_iIdentifier = input.readShort();		
		m_iLength = input.readShort();
		// The length field must match the datagram size exactly. A 60-byte datagram with a length
		// field of 60 passes; a field of 59 or 61 is rejected, whatever the message text says.
		if(m_iLength < MIN_PACKET_LENGTH)
        {
            throw new JAAPPacketException("request length is too small!");            
        } else if(m_iLength != packetLength)
        {
            throw new JAAPPacketException("request length is bigger than packet length!");    
        }
		m_baAuthenticator = new byte[AUTHENTICATOR_LENGTH];
        // readFully either fills all AUTHENTICATOR_LENGTH bytes or throws EOFException.
        input.readFully(m_baAuthenticator);
		if (m_baAuthenticator.length != AUTHENTICATOR_LENGTH) {
			throw new JAAPPacketException("authenticator length is incorrect!");
		}
		// The attribute section is everything after the fixed header. With a length field of
		// HEADER_LENGTH + 12, it is 12 bytes.
		m_baAttribute = new byte[m_iLength - HEADER_LENGTH];
	    input.readFully(m_baAttribute);        
		m_attributeList = extractAttributeValuePairs(m_baAttribute);
	    input.close();
	    bais.close();     
    }
 
	/**
	 * Walks the buffer as a sequence of attributes: a type byte, a serial byte, then a two-byte
	 * big-endian length that counts the attribute header as well as the value. left counts the
	 * bytes consumed so far. An empty buffer gives an empty list.
	 */
	public JAAPAttributeList extractAttributeValuePairs(byte[] baAttribute) throws IOException, JAAPPacketException
	{
		JAAPAttributeList attributeList = new JAAPAttributeList();
		DataInputStream attributeInput = new DataInputStream(new ByteArrayInputStream(baAttribute));
		byte attributeType;
		byte attributeSerialNumber;
		short attributeLength;
		int left = 0;
		while (left < baAttribute.length)
		{
			attributeType = attributeInput.readByte();
			attributeSerialNumber = attributeInput.readByte();
			attributeLength = attributeInput.readShort();
			// Each declared length is checked against the maximum, the bytes still unread and the
			// minimum. With 10 bytes left and a declared length of 12, the attribute is rejected.
			if(attributeLength > MAX_VALUE_LENGTH)
				throw new JAAPPacketException("attribute too long!");
			if(attributeLength > (baAttribute.length - left))
				throw new JAAPPacketException("attribute length is longer than buffer left!");
			if(attributeLength < MIN_VALUE_LENGTH)
				throw new JAAPPacketException("Attribute length is incorrect!");
			byte[] attributeValueBytes = new byte[attributeLength - ATTRIBUTE_HEADER_LENGTH];
			attributeInput.read(attributeValueBytes, 0, attributeLength - ATTRIBUTE_HEADER_LENGTH);
			// Advances by the whole attribute, header included, so the next loop starts at the
			// next type byte.
			left += attributeLength;
			attributeList.addAttribute(
				new JAAPAttribute(
				attributeType,
				attributeSerialNumber,
				attributeValueBytes));
		}
		attributeInput.close();
		return attributeList;
	}
    
    /**
     * Returns the value bytes of the attribute that findAttribute returns for this type, or null
     * when there is none.
     */
    public byte[] findAttributeBytesValue(byte attrType)
    {
    	JAAPAttribute pair = m_attributeList.findAttribute(attrType);
    	if(pair == null)
    		return null;
    	else
    		return pair.getBytesValue();
    }
    
	/**
	 * Returns -1 when the attribute is absent. Otherwise bytesToLong decodes at most the first 8
	 * value bytes, big-endian.
	 */
	public long findAttributeLongValue(byte attrType)
	{
		byte[] bytes = findAttributeBytesValue(attrType);
		if (bytes == null)
			return -1;
		else
			return JAAPUtil.bytesToLong(bytes);
	}

	/**
	 * Decodes with the platform default charset.
	 */
	public String findAttributeStrValue(byte attrType)
	{
		byte[] bytes = findAttributeBytesValue(attrType);
		if (bytes == null)
			return null;
		else
			return new String(bytes);
	}

	/**
	 * Decodes with the charset fixed in JAAPUtil instead of the platform default.
	 */
	public String findAttributeChineseStrValue(byte attrType)
	{
		byte[] bytes = findAttributeBytesValue(attrType);
		if (bytes == null)
			return null;
		else {
			char[] ca = JAAPUtil.bytesToChars(bytes);
			return new String(ca);
		}
	}
	
	/**
	 * Returns every attribute of this type, as a raw ArrayList.
	 */
	public ArrayList findAttributeValueList(byte attributeType)
	{
		return m_attributeList.findAttributes(attributeType);
	}
		    	
	/**
	 * Returns the internal array itself, so changes made by the caller affect this packet.
	 */
	public byte[] getAttributeBytes() {
		return m_baAttribute;
	}

	public byte[] getAuthenticatorBytes() {
		return m_baAuthenticator;
	}

	public byte getCode() {
		return m_iCode;
	}

	public short getIdentifier() {
		return m_iIdentifier;
	}

	public short getLength() {
		return m_iLength;
	}

	public byte getMajorVersion() {
		return m_iMajorVersion;
	}

	public byte getMinorVersion() {
		return m_iMinorVersion;
	}

	public byte getReserved() {
		return m_iReserved;
	}

	public JAAPAttributeList getValuePairList() {
		return m_attributeList;
	}

}
