/*
 * Stand-in for sun.io.ByteToCharConverter, which the JDK removed in JDK 8: only the members
 * JAAPUtil calls, handing the decoding on to java.nio.charset.
 */
package sun.io;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class ByteToCharConverter {

    private Charset charset;

    private ByteToCharConverter(Charset charset) {
        this.charset = charset;
    }

    public static ByteToCharConverter getConverter(String encoding) throws UnsupportedEncodingException {
        try {
            return new ByteToCharConverter(Charset.forName(encoding));
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(encoding);
        }
    }

    /**
     * Decodes all the bytes; malformed or unmappable input throws MalformedInputException.
     */
    public char[] convertAll(byte[] input) throws MalformedInputException {
        CharsetDecoder decoder = charset.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            CharBuffer chars = decoder.decode(ByteBuffer.wrap(input));
            char[] output = new char[chars.remaining()];
            chars.get(output);
            return output;
        } catch (CharacterCodingException e) {
            throw new MalformedInputException(e.toString());
        }
    }
}
