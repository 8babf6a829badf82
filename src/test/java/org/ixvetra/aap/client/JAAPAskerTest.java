/*
 * Drives each JAAPAsker request through a JAAPClient against an AasServer on a daemon thread,
 * bound to a free loopback port, with four users whose passwords, credentials and home URLs follow
 * their ids. The server and its user data last for the whole class, so a change one test makes
 * stays for the others. Each test that changes a password or credential therefore uses its own
 * user, and alice always keeps alice-pw. A fresh client and asker are built before each test
 * because the asker keeps the last response it read.
 */
package org.ixvetra.aap.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.ixvetra.aap.exception.JAAPException;
import org.ixvetra.aap.proto.IAAPValues;
import org.ixvetra.aap.proto.JAAPAction;
import org.ixvetra.aap.proto.JAAPPacket;
import org.ixvetra.aap.proto.JAAPResource;
import org.ixvetra.aap.proto.JAAPUser;
import org.ixvetra.aap.proto.JAAPUtil;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import aas.AasServer;

/**
 * The requests, through JAAPClient and JAAPAsker against the stand-in AAS on a free loopback port.
 */
public class JAAPAskerTest implements IAAPValues {
    static final String[] USERS = {"alice", "bob", "carol", "dave"};
    static AasServer server;
    static Properties clientProps = new Properties();
    JAAPClient client;
    JAAPAsker asker;

    @BeforeClass
    public static void startServer() throws Exception {
        Properties users = new Properties();
        users.setProperty("SharedSecret", "s3cret");
        // Each user gets password <id>-pw and credential <id>-cred, which user() and logIn rely
        // on, and may open only URLs starting with /docs/ or /mail/.
        for (int i = 0; i < USERS.length; i++) {
            users.setProperty("user." + USERS[i] + ".password", USERS[i] + "-pw");
            users.setProperty("user." + USERS[i] + ".credential", USERS[i] + "-cred");
            users.setProperty("user." + USERS[i] + ".home", "http://home/" + USERS[i]);
            users.setProperty("user." + USERS[i] + ".allow", "/docs/, /mail/");
        }
        // Port 0 lets the socket take a free port, which getPort reads back for the client
        // properties.
        server = new AasServer(users, 0);
        Thread thread = new Thread(server);
        // A daemon thread doesn't keep the JVM alive after the tests; stopServer closes the socket
        // so the receive loop ends.
        thread.setDaemon(true);
        thread.start();
        clientProps.setProperty("AAS_Port", String.valueOf(server.getPort()));
        clientProps.setProperty("SharedSecret", "s3cret");
        clientProps.setProperty("AppServerName", "portal");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void newAsker() throws Exception {
        client = new JAAPClient(clientProps);
        asker = new JAAPAsker(client);
    }

    /**
     * The credential matches the server's <id>-cred; the session id stays null until a test sets
     * it.
     */
    static JAAPUser user(String id, String password) {
        return new JAAPUser(id, password, EMPLOYEE_TYPE, "", 0, null, id + "-cred", "", false, "127.0.0.1", "");
    }

    /**
     * Logs in with the right password and returns the session id taken from the asker's last
     * response.
     */
    String logIn(String id) throws JAAPException {
        assertEquals(LOGIN_SUCCESS, asker.login(user(id, id + "-pw")));
        return asker.getAttributeValue(SESSION_ID);
    }

    @Test
    public void requestReturnsCheckedResponse() throws Exception {
        ByteArrayOutputStream attributes = new ByteArrayOutputStream();
        JAAPUtil.setAttribute(USER_ID, "alice", attributes);
        JAAPUtil.setAttribute(PASSWORD, "alice-pw", attributes);
        // request sends the raw attributes under the given code and returns the parsed, checked
        // response.
        JAAPPacket response = client.request(attributes, AUTH_REQUEST);
        assertEquals(AUTH_RESULT, response.getCode());
        assertEquals(LOGIN_SUCCESS, response.findAttributeBytesValue(RETURN_CODE)[0]);
    }

    @Test
    public void loginReturnsTheReturnCode() throws Exception {
        assertEquals(LOGIN_SUCCESS, asker.login(user("alice", "alice-pw")));
        assertEquals(PASSWORD_FAILED, asker.login(user("alice", "wrong")));
        assertEquals(NO_SUCH_USER, asker.login(user("nobody", "x")));
    }

    @Test
    public void changePassword() throws Exception {
        JAAPUser bob = user("bob", "bob-pw");
        bob.setNewPassword("bob-new");
        assertTrue(asker.changePassword(bob));
        assertEquals(LOGIN_SUCCESS, asker.login(user("bob", "bob-new")));
        // Now false, because bob's object still carries bob-pw while the server holds bob-new.
        assertFalse(asker.changePassword(bob));
    }

    @Test
    public void activateCredential() throws Exception {
        JAAPUser dave = user("dave", "dave-pw");
        dave.setNewCredential("dave-new");
        assertTrue(asker.activateCredentail(dave));
        // The old credential no longer matches after the first activation, and getPassword then
        // succeeds with the new one.
        assertFalse(asker.activateCredentail(dave));
        assertTrue(asker.getPassword("dave", "dave-new"));
    }

    @Test
    public void logInByForce() throws Exception {
        // No password is needed here; the session this creates is read from the last response.
        assertTrue(asker.logInByForce(user("alice", null)));
        assertEquals("alice", asker.checkSession(asker.getAttributeValue(SESSION_ID)));
        assertFalse(asker.logInByForce(user("nobody", null)));
    }

    @Test
    public void logout() throws Exception {
        String session = logIn("alice");
        // Logging out with another user's id fails and leaves the session alive; after the real
        // logout the session id gives null.
        assertFalse(asker.logout("bob", session));
        assertTrue(asker.logout("alice", session));
        assertNull(asker.checkSession(session));
    }

    @Test
    public void setPassword() throws Exception {
        assertTrue(asker.setPassword("carol", EMPLOYEE_TYPE, "carol-new"));
        assertEquals(LOGIN_SUCCESS, asker.login(user("carol", "carol-new")));
        assertFalse(asker.setPassword("nobody", EMPLOYEE_TYPE, "x"));
    }

    @Test
    public void checkAssertion() throws Exception {
        assertEquals("alice", asker.checkAssertion(logIn("alice")));
        assertNull(asker.checkAssertion("no-such-session"));
    }

    @Test
    public void checkSession() throws Exception {
        assertEquals("alice", asker.checkSession(logIn("alice")));
        assertNull(asker.checkSession("no-such-session"));
        Properties noAppServer = new Properties();
        noAppServer.putAll(clientProps);
        noAppServer.remove("AppServerName");
        // Without AppServerName the asker still resolves the session's owner.
        assertEquals("alice", new JAAPAsker(new JAAPClient(noAppServer)).checkSession(logIn("alice")));
    }

    @Test
    public void getUserToken() throws Exception {
        // The token comes back as the session's user id and the client's AppServerName joined by
        // @.
        assertEquals("alice@portal", asker.getUserToken(logIn("alice")));
        assertNull(asker.getUserToken("no-such-session"));
    }

    @Test
    public void getPassword() throws Exception {
        assertTrue(asker.getPassword("alice", "alice-cred"));
        // A successful getPassword leaves the password in the PASSWORD attribute of the last
        // response.
        assertEquals("alice-pw", asker.getAttributeValue(PASSWORD));
        assertFalse(asker.getPassword("alice", "wrong"));
    }

    @Test
    public void grantAccess() throws Exception {
        JAAPUser alice = new JAAPUser("alice", EMPLOYEE_TYPE, logIn("alice"), "127.0.0.1");
        JAAPResource[] resources = {
            new JAAPResource("portal", "/docs/a?x=1"), new JAAPResource("portal", "/admin/"), new JAAPResource("portal", "/mail/b"),
        };
        JAAPAction get = new JAAPAction("GET");
        // One result per resource, in order: /docs/a?x=1 and /mail/b start with an allowed prefix,
        // /admin/ doesn't.
        assertArrayEquals(new boolean[] {true, false, true}, asker.grantAccess(alice, resources, get));
        assertTrue(asker.grantAccess(alice, resources[0], get));
        assertFalse(asker.grantAccess(alice, resources[1], get));
        // REQUEST_ERROR for a session that is not the user's
        alice.setSessionId("no-such-session");
        // The array form turns that error into null, the single form into false.
        assertNull(asker.grantAccess(alice, resources, get));
        assertFalse(asker.grantAccess(alice, resources[0], get));
    }

    @Test
    public void readsTheLastResponse() throws Exception {
        try {
            // Before any response there is no return code to read, so this throws JAAPException.
            asker.getReturnCode();
            fail("return code without a response");
        } catch (JAAPException expected) {
        }
        assertNull(asker.getHomeUrl());
        String session = logIn("alice");
        assertEquals(LOGIN_SUCCESS, asker.getReturnCode());
        assertEquals("http://home/alice", asker.getHomeUrl());
        assertEquals(1, asker.getAttributeStrValueList(SESSION_ID).size());
        assertEquals(session, asker.getAttributeStrValueList(SESSION_ID).get(0));
        // An attribute absent from the response gives an empty list, not null.
        assertEquals(0, asker.getAttributeStrValueList(TOKEN).size());
        assertTrue(asker.logout("alice", session));
        // The logout response carries no return code or home URL, so both read as absent: the
        // getters look only at the latest response.
        assertEquals(-1, asker.getReturnCode());
        assertNull(asker.getHomeUrl());
    }

    @Test
    public void wrongSecretTimesOut() throws Exception {
        // The secret other differs from the server's, so the server drops the request as wrongly
        // signed and never answers.
        JAAPClient wrong = new JAAPClient("127.0.0.1", "other", server.getPort(), 1);
        // Shortens the wait so the unanswered login fails quickly.
        wrong.setTimeout(300);
        try {
            new JAAPAsker(wrong).login(user("alice", "alice-pw"));
            fail("answered a wrong secret");
        } catch (JAAPException expected) {
        }
        // The server still answers correctly signed requests after dropping one.
        assertNotNull(new JAAPAsker(client).checkSession(logIn("alice")));
    }
}
