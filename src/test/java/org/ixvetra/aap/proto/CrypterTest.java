/*
 * Checks the default crypter from CrypterFactory: encrypt and decrypt round-trip with short and
 * long keys, a wrong key throws CrypterException, and class names fall back to AESCrypter.
 */
package org.ixvetra.aap.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.ixvetra.aap.exception.CrypterException;
import org.junit.Test;

public class CrypterTest {

    @Test
    public void roundTripsWithShortAndLongKeys() throws Exception {
        Crypter crypter = CrypterFactory.getInstance();
        byte[] plain = "alice@portal".getBytes();
        assertEquals("alice@portal", new String(crypter.decrypt(crypter.encrypt(plain, "abc"), "abc")));
        // a key over 16 characters is cut to its first 16
        byte[] cipher = crypter.encrypt(plain, "0123456789abcdefXYZ");
        assertEquals("alice@portal", new String(crypter.decrypt(cipher, "0123456789abcdef")));
        try {
            crypter.decrypt(cipher, "another key");
            fail("decrypted with the wrong key");
        } catch (CrypterException expected) {
        }
    }

    @Test
    public void unknownClassFallsBackToAes() {
        // A class that can't be loaded yields AESCrypter instead of an error.
        assertTrue(CrypterFactory.getInstance("org.example.NoSuchCrypter") instanceof AESCrypter);
        assertTrue(CrypterFactory.getInstance("org.ixvetra.aap.proto.AESCrypter") instanceof AESCrypter);
    }
}
