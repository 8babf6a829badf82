/*
 * Contract for symmetric byte-array encryption and decryption using a string key.
 */
package org.ixvetra.aap.proto;

import org.ixvetra.aap.exception.CrypterException;

/**
 *  The interface of Crypter
 */
public interface Crypter {

    public byte[] encrypt(byte[] plainBytes, String key) throws CrypterException ;

    public byte[] decrypt(byte[] cipherBytes, String key) throws CrypterException;
}
