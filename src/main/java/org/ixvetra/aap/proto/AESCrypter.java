/*
 * Encrypts and decrypts byte arrays with AES, first shaping the string key to exactly 16
 * characters. A shorter key gets '0' characters prepended, and a longer one is cut to its first
 * 16. Both methods shape the key the same way, so decryption works only with a key that shapes to
 * the same 16 characters as at encryption. Any JCE failure, such as a bad key length or bad
 * padding, is rethrown as CrypterException.
 */
package org.ixvetra.aap.proto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.ixvetra.aap.exception.CrypterException;

/**
 * AES implementation of Crypter; the key is left-padded with '0' or cut to 16 characters.
 */
public class AESCrypter implements Crypter {
    public byte [] encrypt(byte[] plainBytes, String key) throws CrypterException {
        String keyString = null;
        int keyLength = 16;
        // keyLength is how many characters the key lacks; for example, "abc" gives 13, so thirteen
        // zeros are prepended before "abc".
        if (key != null)     keyLength = 16 - key.length();

        if(keyLength>0){
            keyString = key;
            for (int i = 0; i < keyLength; i ++){
                keyString = "0" + keyString;
            }
        }else{
            keyString = key.substring(0,16);
        }

        try {

            // Each single-byte character gives one key byte, so the usual result is a 128-bit key;
            // multibyte characters change the byte count, and Cipher.init rejects counts other
            // than 16, 24 or 32.
            byte[] keyBytes = keyString.getBytes("UTF-8");
            SecretKey secretKey = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(plainBytes);

        } catch (Exception e) {
            throw new CrypterException(e);
        }
    }

    public byte[] decrypt(byte[] cipherBytes, String key) throws CrypterException {
        String keyString = null;
        int keyLength = 16;
        if (key != null)     keyLength = 16 - key.length();

        if(keyLength>0){
            keyString = key;
            for (int i = 0; i < keyLength; i ++){
                keyString = "0" + keyString;
            }
        }else{
            keyString = key.substring(0,16);
        }

        try {

            byte[] keyBytes = keyString.getBytes("UTF-8");
            SecretKey secretKey = new SecretKeySpec(keyBytes, "AES");

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(cipherBytes);
        } catch (Exception e) {
            throw new CrypterException(e);
        }
    }

}
