/*
 * Supplies Crypter instances, defaulting to AESCrypter.
 */
package org.ixvetra.aap.proto;

/**
 *  Creates Crypter instances; falls back to AESCrypter.
 */
public class CrypterFactory {

    public static Crypter getInstance(){
        return new AESCrypter();
    }

    public static Crypter getInstance(String className) {
        Crypter crypter;
        try {
            crypter = (Crypter) Class.forName(className).newInstance();
        } catch (Exception e) {
            crypter = new AESCrypter();
        }
        return crypter;
    }
}
