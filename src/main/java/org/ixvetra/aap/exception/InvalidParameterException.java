/*
 * Checked exception for rejected settings or arguments; the no-argument form supplies a generic
 * message.
 */
package org.ixvetra.aap.exception;

public class InvalidParameterException extends Exception {

    public InvalidParameterException() {
        this("An Invalid Parameter was sent to this method!");
    }

    public InvalidParameterException(String message){
        super(message);
    }
}
