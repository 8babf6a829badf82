/*
 * Checks how JAAPClient takes its settings, from a properties file path, a Properties object or
 * host, secret, optional port and timeout in seconds, and that each bad setting fails with
 * InvalidParameterException.
 */
package org.ixvetra.aap.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.ixvetra.aap.exception.InvalidParameterException;
import org.junit.Test;

public class JAAPClientConfigTest {

    @Test
    public void readsPropertiesAndFile() throws Exception {
        Properties props = new Properties();
        props.setProperty("AAS_Host", "aas.example");
        props.setProperty("AAS_Port", "8888");
        props.setProperty("SharedSecret", "s3cret");
        props.setProperty("SocketTimeoutSecond", "3");
        props.setProperty("AppServerName", "portal");
        File file = File.createTempFile("client", ".properties");
        file.deleteOnExit();
        FileOutputStream os = new FileOutputStream(file);
        props.store(os, null);
        os.close();

        JAAPClient client = new JAAPClient(file.getPath());
        assertEquals("aas.example", client.getHostname());
        assertEquals(8888, client.getPort());
        assertEquals("s3cret", client.getSharedSecret());
        // SocketTimeoutSecond is in seconds and getTimeout reports milliseconds, so 3 reads back
        // as 3000.
        assertEquals(3000, client.getTimeout());
        assertEquals("portal", client.getAppServerName());
        // No crypter class is configured, so the AES crypter is the default.
        assertEquals("org.ixvetra.aap.proto.AESCrypter", client.getCrypterClass());

        // Host, secret and timeout in seconds: the port falls back to 7777, and the 2-second
        // timeout reads back as 2000.
        JAAPClient plain = new JAAPClient("localhost", "s3cret", 2);
        assertEquals(7777, plain.getPort());
        assertEquals(2000, plain.getTimeout());
    }

    @Test
    public void rejectsBadConfiguration() {
        Properties noSecret = new Properties();
        Properties badPort = new Properties();
        badPort.setProperty("SharedSecret", "s");
        badPort.setProperty("AAS_Port", "x");
        Properties badTimeout = new Properties();
        badTimeout.setProperty("SharedSecret", "s");
        badTimeout.setProperty("SocketTimeoutSecond", "two");
        // One-element cases go to the file or Properties constructor; three-element ones give
        // host, secret and port to the four-argument constructor with a 1-second timeout. A
        // missing file, a missing secret, a non-numeric port or timeout, ports 0 and 65536, and an
        // empty host or secret are each expected to be rejected.
        Object[][] cases = {
            {"no/such/file.properties"}, {noSecret}, {badPort}, {badTimeout},
            {"localhost", "s", 0}, {"localhost", "s", 65536}, {"", "s", 7777}, {"localhost", "", 7777},
        };
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            try {
                if (c.length == 3) {
                    new JAAPClient((String) c[0], (String) c[1], ((Integer) c[2]).intValue(), 1);
                } else if (c[0] instanceof Properties) {
                    new JAAPClient((Properties) c[0]);
                } else {
                    new JAAPClient((String) c[0]);
                }
                fail("case " + i + " accepted");
            } catch (InvalidParameterException expected) {
            }
        }
    }
}
