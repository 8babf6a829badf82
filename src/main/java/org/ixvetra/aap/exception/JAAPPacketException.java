/*
 * Packet-level AAP error, such as a datagram outside the allowed size range.
 */
package org.ixvetra.aap.exception;

public class JAAPPacketException extends JAAPException {
    public JAAPPacketException(String message) {
        super(message);
    }
}
