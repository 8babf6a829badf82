/*
 * Stand-in for sun.io.MalformedInputException, which the JDK removed in JDK 8: thrown by the
 * converters in this folder on malformed or unmappable input.
 */
package sun.io;

import java.io.CharConversionException;

public class MalformedInputException extends CharConversionException {

    public MalformedInputException(String message) {
        super(message);
    }
}
