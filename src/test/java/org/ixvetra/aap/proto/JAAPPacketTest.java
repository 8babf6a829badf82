/*
 * Builds a signed AUTH_REQUEST with JAAPUtil.composeRequestPacket and parses it back with
 * JAAPPacket. It checks the header fields, attribute lookup by type and serial number, the
 * attribute list and the rejection of malformed bytes. requestBytes is shared with JAAPUtilTest
 * and ServerSideTest, so all three use major 3, minor 0, identifier 42 and secret s3cret.
 */
package org.ixvetra.aap.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.util.ArrayList;

import org.ixvetra.aap.exception.JAAPPacketException;
import org.junit.Test;

public class JAAPPacketTest implements IAAPValues {

    static byte[] requestBytes(ByteArrayOutputStream attributes) throws Exception {
        DatagramPacket packet = JAAPUtil.composeRequestPacket(AUTH_REQUEST, (byte) 3, (byte) 0, (byte) 0, (short) 42,
            new byte[16], attributes, "s3cret", 7777, "127.0.0.1");
        return packet.getData();
    }

    static JAAPPacket parse(byte[] bytes) throws Exception {
        return new JAAPPacket(new DatagramPacket(bytes, bytes.length));
    }

    @Test
    public void parsesAttributesByTypeAndSerialNumber() throws Exception {
        ByteArrayOutputStream attributes = new ByteArrayOutputStream();
        // String, long and byte values each have a setAttribute form and a matching finder; the
        // two Request-URI entries differ only in serial number.
        JAAPUtil.setAttribute(USER_ID, "alice", attributes);
        JAAPUtil.setAttribute(TIME_STAMP, 1234567890123L, attributes);
        JAAPUtil.setAttribute(OPERATOR, OP_LOGOUT, attributes);
        JAAPUtil.setAttribute(REQUEST_URI, (byte) 1, "/docs".getBytes(), attributes);
        JAAPUtil.setAttribute(REQUEST_URI, (byte) 200, "/mail".getBytes(), attributes);
        JAAPUtil.setAttribute(REPLY_MESSAGE, (byte) 1, JAAPUtil.charsToBytes("中文".toCharArray()), attributes);

        JAAPPacket packet = parse(requestBytes(attributes));
        assertEquals(AUTH_REQUEST, packet.getCode());
        assertEquals(42, packet.getIdentifier());
        // The length counts the 24-byte header plus all attribute bytes.
        assertEquals(24 + attributes.size(), packet.getLength());
        assertEquals("alice", packet.findAttributeStrValue(USER_ID));
        assertEquals(1234567890123L, packet.findAttributeLongValue(TIME_STAMP));
        assertEquals(OP_LOGOUT, packet.findAttributeBytesValue(OPERATOR)[0]);
        assertEquals("中文", packet.findAttributeChineseStrValue(REPLY_MESSAGE));
        // An absent attribute gives null as a string and -1 as a long.
        assertNull(packet.findAttributeStrValue(SESSION_ID));
        assertEquals(-1, packet.findAttributeLongValue(SESSION_ID));

        // findAttributeValueList returns every attribute of the type in the order written, each
        // keeping its serial number and name.
        ArrayList uris = packet.findAttributeValueList(REQUEST_URI);
        assertEquals(2, uris.size());
        JAAPAttribute second = (JAAPAttribute) uris.get(1);
        assertEquals(200, second.getSerialNumber());
        assertEquals("/mail", new String(second.getBytesValue()));
        assertEquals("Request-URI", second.getAttrName());

        JAAPAttributeList list = packet.getValuePairList();
        assertEquals(6, list.getLength());
        // An index equal to the count of six gives null.
        assertNull(list.get(6));
        // removeAttribute drops both Request-URI entries, leaving four.
        list.removeAttribute(REQUEST_URI);
        assertEquals(0, list.findAttributes(REQUEST_URI).size());
        assertEquals(4, list.getLength());

        Stdout.catchIt();
        list.findAttribute(USER_ID).showAttribute();
        // Each value byte shows as hex with its signed decimal in brackets, after the name and the
        // serial number.
        assertEquals("#User-ID[1]: 61(97)  6c(108)  69(105)  63(99)  65(101)  \n", Stdout.release());
    }

    @Test
    public void rejectsMalformedPackets() throws Exception {
        ByteArrayOutputStream attributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(USER_ID, "alice", attributes);
        byte[] good = requestBytes(attributes);

        byte[] longer = new byte[good.length + 1];
        System.arraycopy(good, 0, longer, 0, good.length);
        byte[] shortAttribute = (byte[]) good.clone();
        // The good packet is 33 bytes: a 24-byte header and one 9-byte attribute whose length sits
        // in bytes 26 and 27. A length of 3 is shorter than the attribute's own 4-byte header.
        shortAttribute[27] = 3;
        byte[] overrunAttribute = (byte[]) good.clone();
        // A length of 10 runs one byte past the end of the packet.
        overrunAttribute[27] = 10;
        byte[] smallLength = (byte[]) good.clone();
        // Byte 7 is the low byte of the header's length field, and 20 is below the 24-byte header.
        smallLength[7] = 20;
        // These are too short for a header, 2049 bytes, a trailing byte the length field doesn't
        // count, and then the three edited copies.
        byte[][] bad = {new byte[23], new byte[2049], longer, smallLength, shortAttribute, overrunAttribute};
        for (int i = 0; i < bad.length; i++) {
            try {
                parse(bad[i]);
                fail("packet " + i + " accepted");
            } catch (JAAPPacketException expected) {
            }
        }
    }
}
