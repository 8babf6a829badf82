/*
 * Checked base exception for AAP protocol errors, holding only a message.
 */
package org.ixvetra.aap.exception;

public class JAAPException extends Exception {
    public JAAPException(String message) {
        super(message);
    }
}
