/*
 * Checked exception raised by Crypter implementations, carrying a message or an underlying cause.
 */
package org.ixvetra.aap.exception;

public class CrypterException extends Exception {

    public CrypterException() {
    }
    public CrypterException(String message){
        super(message);
    }
    public CrypterException(Exception e){
        super(e);
    }
}
