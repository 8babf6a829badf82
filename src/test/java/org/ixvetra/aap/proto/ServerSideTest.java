/*
 * Checks JAAPRequest and the response signature on the server side. A request received on a
 * loopback socket keeps its sender's address, port and arrival time. A response built by hand over
 * the request's authenticator passes checkResponseAuthenticator only with the same secret and
 * request authenticator. A ThirdPartyAuthentication whose login accepts the user makes perform
 * succeed without writing attributes.
 */
package org.ixvetra.aap.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class ServerSideTest implements IAAPValues {

    @Test
    public void requestKeepsSenderAndSignsResponse() throws Exception {
        ByteArrayOutputStream attributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(USER_ID, "alice", attributes);
        byte[] bytes = JAAPPacketTest.requestBytes(attributes);

        // Both sockets take free loopback ports; the 2-second timeout keeps receive from hanging
        // if the datagram is lost.
        DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        DatagramSocket sender = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        server.setSoTimeout(2000);
        long before = System.currentTimeMillis();
        sender.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), server.getLocalPort()));
        DatagramPacket in = new DatagramPacket(new byte[MAX_PACKET_LENGTH], MAX_PACKET_LENGTH);
        server.receive(in);
        JAAPRequest request = new JAAPRequest(in);
        assertEquals("127.0.0.1", request.getClientIpAddr());
        assertEquals(sender.getLocalPort(), request.getClientPort());
        server.close();
        sender.close();
        // The request's initial timestamp must lie between the send and this check.
        assertTrue(request.getInitTimeStamp() >= before && request.getInitTimeStamp() <= System.currentTimeMillis());
        assertEquals("alice", request.findAttributeStrValue(USER_ID));

        Stdout.catchIt();
        request.showRequest();
        String shown = Stdout.release();
        // showRequest names the sender, the identifier and each attribute with its serial number.
        assertTrue(shown, shown.contains("from 127.0.0.1") && shown.contains("Identifier: 42") && shown.contains("#User-ID[1]"));

        // a response signed over the request's authenticator passes the client's check
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(RETURN_CODE, LOGIN_SUCCESS, out);
        // HEADER_LENGTH plus the attributes; the same value goes into the signature and into the
        // header.
        short length = (short) (HEADER_LENGTH + out.size());
        byte[] authenticator = JAAPUtil.makeResponseAuthenticator(AUTH_RESULT, (byte) 3, (byte) 0, (byte) 0, (short) 42,
            length, request.getAuthenticatorBytes(), out.toByteArray(), "s3cret".getBytes());
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(packet);
        // The layout mirrors a request: code, major 3, minor 0, reserved, identifier, length,
        // authenticator and attributes.
        data.write(new byte[] {AUTH_RESULT, 3, 0, 0});
        data.writeShort(42);
        data.writeShort(length);
        data.write(authenticator);
        data.write(out.toByteArray());
        JAAPPacket response = JAAPPacketTest.parse(packet.toByteArray());
        assertTrue(JAAPUtil.checkResponseAuthenticator(response, request.getAuthenticatorBytes(), "s3cret"));
        // A different secret or a different request authenticator makes the check fail.
        assertFalse(JAAPUtil.checkResponseAuthenticator(response, request.getAuthenticatorBytes(), "other"));
        assertFalse(JAAPUtil.checkResponseAuthenticator(response, new byte[16], "s3cret"));
    }

    @Test
    public void thirdPartyAuthenticationAnswersWithLogin() throws Exception {
        ByteArrayOutputStream attributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(USER_ID, "alice", attributes);
        byte[] bytes = JAAPPacketTest.requestBytes(attributes);
        JAAPRequest request = new JAAPRequest(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), 5000));
        // Only login is overridden, and it accepts alice.
        IAAPOperator operator = new ThirdPartyAuthentication() {
            protected boolean login(JAAPRequest r) {
                return "alice".equals(r.findAttributeStrValue(USER_ID));
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(operator.perform(request, out));
        // Success adds no attributes to the response.
        assertEquals(0, out.size());
    }
}
