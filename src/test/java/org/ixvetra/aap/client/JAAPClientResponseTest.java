/*
 * Runs an AasServer subclass whose answer ignores the request and returns whatever the static code
 * holds, along with a reply message, and whose response can flip the lowest bit of one byte of the
 * signed packet. Tests set code and flippedByte before each call, and the server thread reads them
 * when the request arrives. Both tests share one JAAPAsker. errorAnswersToLoginAndGrantAccess
 * resets flippedByte itself because JUnit doesn't fix the order of tests, and the other test
 * leaves byte 30 flipped.
 */
package org.ixvetra.aap.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Properties;

import org.ixvetra.aap.exception.JAAPException;
import org.ixvetra.aap.proto.IAAPValues;
import org.ixvetra.aap.proto.JAAPAction;
import org.ixvetra.aap.proto.JAAPRequest;
import org.ixvetra.aap.proto.JAAPResource;
import org.ixvetra.aap.proto.JAAPUser;
import org.ixvetra.aap.proto.JAAPUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import aas.AasServer;

/**
 * The client's answers to error responses and to responses that fail its checks, from a responder
 * that answers every request with a set code and may flip one byte of its response.
 */
public class JAAPClientResponseTest implements IAAPValues {
    static byte code;
    /**
     * -1 means no byte is flipped.
     */
    static int flippedByte = -1;
    static AasServer responder;
    static JAAPAsker asker;
    static JAAPUser alice = new JAAPUser("alice", "pw", EMPLOYEE_TYPE, "", 0, "session", "cred", "", false, "127.0.0.1", "");

    @BeforeClass
    public static void startResponder() throws Exception {
        Properties props = new Properties();
        props.setProperty("SharedSecret", "s3cret");
        responder = new AasServer(props, 0) {
            protected byte answer(JAAPRequest request, ByteArrayOutputStream out) {
                JAAPUtil.setAttribute(REPLY_MESSAGE, "answered " + code, out);
                return code;
            }

            protected DatagramPacket response(JAAPRequest request, byte c, ByteArrayOutputStream out) throws IOException {
                DatagramPacket packet = super.response(request, c, out);
                // The change comes after signing, so the client receives a packet that no longer
                // matches what was signed.
                if (flippedByte >= 0) packet.getData()[flippedByte] ^= 1;
                return packet;
            }
        };
        Thread thread = new Thread(responder);
        thread.setDaemon(true);
        thread.start();
        asker = new JAAPAsker(new JAAPClient("127.0.0.1", "s3cret", responder.getPort(), 2));
    }

    @AfterClass
    public static void stopResponder() {
        responder.close();
    }

    static void assertLoginFails() {
        try {
            asker.login(alice);
            fail("login accepted answer " + code);
        } catch (JAAPException expected) {
        }
    }

    @Test
    public void errorAnswersToLoginAndGrantAccess() throws Exception {
        flippedByte = -1;
        JAAPResource[] resources = {new JAAPResource("portal", "/docs/")};
        // None of these codes is an auth result, and login throws JAAPException on each.
        byte[] codes = {REQUEST_ERROR, SERVER_ERROR, OPERATE_SUCCESS};
        for (int i = 0; i < codes.length; i++) {
            code = codes[i];
            assertLoginFails();
        }
        code = REQUEST_ERROR;
        // For grantAccess, a request error or a code that is no access result gives null, while a
        // server error throws, as below.
        assertNull(asker.grantAccess(alice, resources, new JAAPAction("GET")));
        code = AUTH_RESULT;
        assertNull(asker.grantAccess(alice, resources, new JAAPAction("GET")));
        code = SERVER_ERROR;
        try {
            asker.grantAccess(alice, resources, new JAAPAction("GET"));
            fail("grantAccess accepted SERVER_ERROR");
        } catch (JAAPException expected) {
        }
    }

    @Test
    public void wrongIdentifierOrAuthenticatorGivesNull() throws Exception {
        code = AUTH_RESULT;
        JAAPClient client = new JAAPClient("127.0.0.1", "s3cret", responder.getPort(), 2);
        // Byte 5 is the identifier's low byte. Byte 10 lies in the authenticator, bytes 8 to 23.
        // Byte 30 lies in the reply message's value, after its 4-byte attribute header at 24.
        int[] flips = {-1, 5, 10, 30};
        for (int i = 0; i < flips.length; i++) {
            flippedByte = flips[i];
            ByteArrayOutputStream attributes = new ByteArrayOutputStream();
            JAAPUtil.setAttribute(USER_ID, "alice", attributes);
            if (flippedByte < 0) {
                assertNotNull(client.request(attributes, AUTH_REQUEST));
            } else {
                // A response that fails the identifier or authenticator check gives null rather
                // than an exception.
                assertNull("byte " + flippedByte + " flipped", client.request(attributes, AUTH_REQUEST));
            }
        }
        // With byte 30 still flipped, login gets that null and throws.
        assertLoginFails();
    }
}
