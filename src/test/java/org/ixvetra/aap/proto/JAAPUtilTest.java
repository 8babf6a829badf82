/*
 * Checks the encoding helpers in JAAPUtil: the attribute layout and request signature, the text
 * conversion of charsToBytes and bytesToChars, number and hex conversion, and the hex dump.
 */
package org.ixvetra.aap.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class JAAPUtilTest implements IAAPValues {

    @Test
    public void signsAndEncodesRequests() throws Exception {
        ByteArrayOutputStream attributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(USER_ID, (byte) 2, new byte[] {1, 2, 3, 4, 5}, attributes);
        // An attribute is its type, its serial number, then a two-byte length counting those four
        // header bytes plus the value (4 + 5 = 9), then the value.
        assertArrayEquals(new byte[] {USER_ID, 2, 0, 9, 1, 2, 3, 4, 5}, attributes.toByteArray());

        byte[] bytes = JAAPPacketTest.requestBytes(attributes);
        assertEquals(33, bytes.length);
        byte[] authenticator = new byte[16];
        // The authenticator sits in bytes 8 to 23 and equals one computed from the header fields,
        // the length 33, the attributes and the shared secret.
        System.arraycopy(bytes, 8, authenticator, 0, 16);
        byte[] expected = JAAPUtil.makeRequestAuthenticator(AUTH_REQUEST, (byte) 3, (byte) 0, (byte) 0, (short) 42,
            (short) 33, attributes.toByteArray(), "s3cret".getBytes());
        assertTrue(JAAPUtil.isSameBytes(expected, authenticator));
        assertFalse(JAAPUtil.isSameBytes(expected, JAAPUtil.makeRequestAuthenticator(AUTH_REQUEST, (byte) 3,
            (byte) 0, (byte) 0, (short) 42, (short) 33, attributes.toByteArray(), "other".getBytes())));
        // Without attributes the packet is just the 24-byte header.
        assertEquals(24, JAAPPacketTest.requestBytes(null).length);
    }

    @Test
    public void convertsGb2312Text() {
        assertArrayEquals(new byte[] {(byte) 0xd6, (byte) 0xd0}, JAAPUtil.charsToBytes("中".toCharArray()));
        assertEquals("中", new String(JAAPUtil.bytesToChars(new byte[] {(byte) 0xd6, (byte) 0xd0})));
        // A lone first byte and the euro sign both give null instead of throwing.
        assertNull(JAAPUtil.bytesToChars(new byte[] {(byte) 0xd6}));
        assertNull(JAAPUtil.charsToBytes("\u20ac".toCharArray()));
    }

    @Test
    public void convertsNumbersAndHex() {
        // longToBytes writes eight big-endian bytes, so 256 ends in 1, 0. bytesToLong reads short
        // arrays without sign extension, so {-1} gives 255, while eight bytes of -2 round-trip.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 1, 0}, JAAPUtil.longToBytes(256));
        assertEquals(256, JAAPUtil.bytesToLong(new byte[] {1, 0}));
        assertEquals(-2, JAAPUtil.bytesToLong(JAAPUtil.longToBytes(-2)));
        assertEquals(0, JAAPUtil.bytesToLong(null));
        assertEquals(0xff, JAAPUtil.bytesToLong(new byte[] {-1}));
        assertEquals("ff", JAAPUtil.byteToHex((byte) -1));
        // No leading zero: 10 prints as a.
        assertEquals("a", JAAPUtil.byteToHex((byte) 10));

        Stdout.catchIt();
        JAAPUtil.showHexString(new byte[] {1, 2, 3, 4, 5});
        JAAPUtil.showHexString(new byte[] {10, -1}, 2);
        JAAPUtil.showHexString(new byte[0]);
        // By default four bytes go on a line, or else the given count; each line ends in a
        // newline, and an empty array prints nothing.
        assertEquals("1(1)  2(2)  3(3)  4(4)  \n5(5)  \na(10)  ff(-1)  \n", Stdout.release());
    }
}
