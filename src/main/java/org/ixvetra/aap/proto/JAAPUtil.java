/*
 * Static helpers for the packet format. They compute MD5 authenticators over header fields,
 * attributes and a shared secret, and build an outgoing request datagram. They also encode
 * attributes into a ByteArrayOutputStream and convert between bytes, longs, hex text and
 * characters in a fixed charset. The usual flow is a series of setAttribute calls to fill a
 * stream, then composeRequestPacket to measure, sign and serialize it. A reply is then checked
 * with checkResponseAuthenticator against the authenticator that request was sent with.
 */
package org.ixvetra.aap.proto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import sun.io.ByteToCharConverter;
import sun.io.CharToByteConverter;
import sun.io.MalformedInputException;

public class JAAPUtil implements IAAPValues {
	/**
	 * Created once when the class loads, and class loading fails if MD5 is unavailable. The
	 * authenticator methods below each get their own local instance instead.
	 */
	private static MessageDigest md5MessageDigest;
	/**
	 * Charset name used by bytesToChars and charsToBytes.
	 */
	private static String encoding = "gb2312";

	static {
		try {
				md5MessageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e.getMessage());
		}		
	}

	public static byte[] makeRequestAuthenticator(byte m_iCode, byte m_iMajorVersion, 
		byte m_iMinorVersion, byte m_iReserved, 
		short m_iIdentifier, short m_iLength, 
		byte[] m_baAttribute, byte[] secretBytes)
	{
        // A local MessageDigest per call means concurrent callers never share digest state; a
        // MessageDigest object is not thread-safe.
        MessageDigest md5MessageDigest = null;
        try {
            md5MessageDigest	= MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }        	
		// AUTHENTICATOR_LENGTH zero bytes fill the authenticator's place in the hash, since the
		// real value is the hash itself.
		byte[] requestAuthenticator = new byte[AUTHENTICATOR_LENGTH];
		int i; 
		for(i = 0; i < AUTHENTICATOR_LENGTH; i++) requestAuthenticator[i] = 0;
		md5MessageDigest.reset();
		md5MessageDigest.update(m_iCode);
		md5MessageDigest.update(m_iMajorVersion);
		md5MessageDigest.update(m_iMinorVersion);		
		md5MessageDigest.update(m_iReserved);
		// Shorts are fed high byte first, the same order as the wire. Identifier 0x1234 feeds 0x12
		// then 0x34, and length 300 feeds 0x01 then 0x2C.
		md5MessageDigest.update((byte) (m_iIdentifier >> 8));
		md5MessageDigest.update((byte) (m_iIdentifier & 0xff));
		md5MessageDigest.update((byte) (m_iLength >> 8));
		md5MessageDigest.update((byte) (m_iLength & 0xff));
		md5MessageDigest.update(requestAuthenticator, 0, requestAuthenticator.length);
		// Null attributes contribute nothing to the hash.
		if(m_baAttribute != null)
		md5MessageDigest.update(m_baAttribute,0,m_baAttribute.length);
		md5MessageDigest.update(secretBytes);
		return md5MessageDigest.digest();				
	}
	
	//MUST BE CARE OF to UPDATE AUTHENTICATOR AFTER MODIFING ATTRIBUTES
	public static byte[] makeResponseAuthenticator(byte m_iCode, byte m_iMajorVersion, 
		byte m_iMinorVersion,byte m_iReserved,
		short m_iIdentifier, short m_iLength,
		byte[] requestAuthenticator, byte[] responseAttribute, byte[] secretBytes)
	{
        // Same byte layout as the request hash, except that the request's authenticator takes the
        // place of the zero bytes and the reply's attributes are hashed.
        MessageDigest md5MessageDigest = null;
        try {
            md5MessageDigest	= MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }        	
		md5MessageDigest.reset();
		md5MessageDigest.update(m_iCode);
		md5MessageDigest.update(m_iMajorVersion);
		md5MessageDigest.update(m_iMinorVersion);				
		md5MessageDigest.update(m_iReserved);
		md5MessageDigest.update((byte) (m_iIdentifier >> 8));
		md5MessageDigest.update((byte) (m_iIdentifier & 0xff));
		md5MessageDigest.update((byte) (m_iLength >> 8));
		md5MessageDigest.update((byte) (m_iLength & 0xff));
		md5MessageDigest.update(requestAuthenticator, 0, requestAuthenticator.length);						
		if(responseAttribute != null)
		md5MessageDigest.update(responseAttribute,0,responseAttribute.length);
		md5MessageDigest.update(secretBytes);
		return md5MessageDigest.digest();						
	}
	
	/**
	 * Recomputes the reply hash from the received packet's header fields and raw attribute bytes,
	 * then compares it with the authenticator the reply carried. The secret is encoded with the
	 * platform default charset, as in composeRequestPacket, so both sides must agree on it.
	 */
	public static boolean checkResponseAuthenticator(
		JAAPPacket pkt, 
		byte[] requestAuthenticator,
		String strSharedSecret)
	{
		byte m_iCode = pkt.getCode();
		byte m_iMajorVersion = pkt.getMajorVersion();
		byte m_iMinorVersion = pkt.getMinorVersion();
		byte m_iReserved = pkt.getReserved();
		short m_iIdentifier = pkt.getIdentifier();
		short m_iLength = pkt.getLength();
		byte[] responseAttributes = pkt.getAttributeBytes();
		byte[] responseAuthenticator = pkt.getAuthenticatorBytes();
		
		byte[] secretBytes = strSharedSecret.getBytes();
		byte[] myResponseAuthenticator = 
			makeResponseAuthenticator(m_iCode, m_iMajorVersion, m_iMinorVersion, m_iReserved, m_iIdentifier, m_iLength,
			requestAuthenticator,
			responseAttributes,
			secretBytes);
		return isSameBytes(responseAuthenticator, myResponseAuthenticator);
	}
	
	public static DatagramPacket composeRequestPacket(byte code,byte major_version, byte minor_version, byte reserved,
		 short identifier, byte[] requestAuthenticator, ByteArrayOutputStream attributes,
		 String strSharedSecret, int port, String strIpAddr)
		throws UnknownHostException,IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(baos);
		DatagramPacket packet_out = null;		
		short length = 0;
		byte[] secretBytes = strSharedSecret.getBytes();
		byte[] attributeBytes = null;
		// A null or empty stream gives a header-only packet. Otherwise, for example, 40 attribute
		// bytes give a length of HEADER_LENGTH + 40.
		if(attributes == null || attributes.size() == 0) {
			length = HEADER_LENGTH;
			attributeBytes = null;
		} else {
			length = (short) (HEADER_LENGTH + attributes.size());
			attributeBytes = attributes.toByteArray();
		}
		// The length must be known first because it is part of the hashed bytes.
		requestAuthenticator = makeRequestAuthenticator(code, major_version,
			minor_version, reserved, identifier,length,attributeBytes,secretBytes);
		// write(int) writes only the low 8 bits of each value.
		output.write(code);
		output.write(major_version);
		output.write(minor_version);				
		output.write(reserved);
		output.writeShort(identifier);
		output.writeShort(length);
        output.write(requestAuthenticator, 0, AUTHENTICATOR_LENGTH);
        if(attributeBytes != null)
          output.write(attributeBytes, 0, attributeBytes.length);
        // 准备DatagramPacket包	
		packet_out = new DatagramPacket(new byte[length], length);							
		packet_out.setPort(port);				
		// getByName may do a DNS lookup and throws UnknownHostException when the name does not
		// resolve.
		packet_out.setAddress(InetAddress.getByName(strIpAddr));							
		packet_out.setLength(length);
		// setData replaces the empty buffer and resets the length to the serialized array's size,
		// which equals length.
		packet_out.setData(baos.toByteArray());
		output.close();
		baos.close();		
		return packet_out;   
	}
	
	//由于参数的影响而新加的具体不同的加法
    public static void setAttribute(byte type, byte attribute, ByteArrayOutputStream baosAttributes) {
		// A single-byte value, sent with serial number 1.
		byte [] attributeArray = new byte[]{attribute};
    	setAttribute(type,(byte)1,(short)(attributeArray.length),attributeArray,baosAttributes);
    }
		
    public static void setAttribute(byte type, long attribute, ByteArrayOutputStream baosAttributes) {
    	// Always 8 bytes, big-endian, from longToBytes.
    	setAttribute(type,(byte)1,(short)8,longToBytes(attribute),baosAttributes);
    }
    public static void setAttribute(byte type, String attribute, ByteArrayOutputStream baosAttributes) {
		// Encoded with the default charset, so the length is the byte count, not the character
		// count.
		byte [] attributeArray = attribute.getBytes();
    	setAttribute(type,(byte)1,(short)(attributeArray.length),attributeArray,baosAttributes);
    }
	
	//注意每次添加属性夹都有一个烦琐的工作，true_long/string/bytes/byte
	public static void setAttribute(byte type,byte serialNumber, byte[] attribute, ByteArrayOutputStream baosAttributes) {
		setAttribute(type,serialNumber,(short)(attribute.length),attribute,baosAttributes);
	}
	
	//真正的setAttribute方法
	public static void setAttribute(byte type,byte serialNumber,short length,byte[] attribute,ByteArrayOutputStream baosAttributes) {
		// The length field is the value length plus ATTRIBUTE_HEADER_LENGTH, written high byte
		// then low byte. A total of 300 writes 1 then 44, which extractAttributeValuePairs reads
		// back as one big-endian short.
		baosAttributes.write(type);
		baosAttributes.write(serialNumber);
		baosAttributes.write((length+ATTRIBUTE_HEADER_LENGTH)/256);
		baosAttributes.write((length+ATTRIBUTE_HEADER_LENGTH)%256);
		// Writes only the first length bytes of attribute.
		baosAttributes.write(attribute, 0, length);
	}
	
	/**
	 * On an unsupported charset or malformed input, prints the message and returns null.
	 */
	public static char[] bytesToChars(byte[] ba) {
		char[] ca = null;
		try {
			ByteToCharConverter conv =
				ByteToCharConverter.getConverter(encoding);
			ca = conv.convertAll(ba);
		} catch (UnsupportedEncodingException ue) {
			System.out.println(
				"Exception in convertByteToChar."
					+ ue.getMessage());
		} catch (MalformedInputException me) {
			System.out.println(
				"Exception in convertByteToChar."
					+me.getMessage());
		}
		return ca;
	}
	
	public static String byteToHex(byte val)
	{
        int i = val;
        // Adding 256 turns negative bytes into their unsigned value, so -1 prints "ff". No zero
        // padding is added: 10 prints "a".
        if(i < 0) 
            i += 256;
        return Integer.toHexString(i);
	}

    /**
     * Builds an unsigned big-endian number from at most the first 8 bytes: {0x01, 0x2C} gives 300.
     * Null or empty input gives 0. Eight bytes whose first byte has the top bit set come out
     * negative.
     */
    public static long bytesToLong(byte[] bytes)
    {
		if(bytes == null || bytes.length == 0)
		return 0L;
		long result = bytes[0] & 0xFFL;
		for(int i = 1; i < bytes.length && i < 8; i++)
		result = (result * 256L) + (bytes[i] & 0xFFL);
		return result;
	}
	
	/**
	 * On failure, prints the message and returns null, as bytesToChars does.
	 */
	public static byte[] charsToBytes(char[] ca) {
		byte[] ba = null;
		try {
			CharToByteConverter conv =
				CharToByteConverter.getConverter(encoding);
			ba = conv.convertAll(ca);
		} catch (UnsupportedEncodingException ue) {
			System.out.println(
				"Exception in convertCharToByte."	
					+ ue.getMessage());
		} catch (MalformedInputException me) {
			System.out.println(
				"Exception in convertCharToByte."	
					+me.getMessage());
		}
		return ba;
	}
	
    /**
     * Both arrays must be non-null. Arrays of different length are unequal; otherwise they are
     * compared element by element.
     */
    public static boolean isSameBytes(byte first[], byte second[])  {
        if(first.length != second.length)
            return false;
        for(int i = 0; i < first.length; i++)
            if(first[i] != second[i])
				return false;
        return true;
    }
    
    public static byte[] longToBytes(long value) {
		byte[] ba = new byte[8];
		// Fills from the last slot backwards with an unsigned shift, giving big-endian order. For
		// 300, the last two bytes are 0x01 and 0x2C and the rest are zero.
		for (int i = 7; i >= 0; i--) {
			ba[i] = new Long(value & 0xFFL).byteValue();
			value = value >>> 8;
		}
		return ba;
	}
    
	public static void showHexString(byte[] bytes) {
		showHexString(bytes,4);
	}
	
	/**
	 * Prints each byte as hex followed by its signed decimal value, and starts a new line after
	 * every bytesPerLine bytes. An empty array prints nothing.
	 */
	public static void showHexString(byte[] bytes,int bytesPerLine) {
		if(bytes.length == 0)
			return ;
		int i;
		for (i=0; i<bytes.length; i++) {
			System.out.print(JAAPUtil.byteToHex(bytes[i]));
			// user friendly
			System.out.print("(");
			System.out.print(bytes[i]);
			System.out.print(")  ");
			if((i+1) % bytesPerLine == 0)
				System.out.println();
		}
		// After the loop i equals bytes.length, so this adds a newline only when the last line is
		// partial. With 4 per line, 6 bytes print one (7 % 4 = 3), while 8 bytes print none
		// because the loop already ended the line.
		if((i+1) % bytesPerLine != 1)
			System.out.println();
	}
}
