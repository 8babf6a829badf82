/*
 * Stand-in for sun.io.CharToByteConverter, which the JDK removed in JDK 8: only the members
 * JAAPUtil calls, handing the encoding on to java.nio.charset.
 */
package sun.io;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

public class CharToByteConverter {

    private Charset charset;

    private CharToByteConverter(Charset charset) {
        this.charset = charset;
    }

    public static CharToByteConverter getConverter(String encoding) throws UnsupportedEncodingException {
        try {
            return new CharToByteConverter(Charset.forName(encoding));
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(encoding);
        }
    }

    /**
     * Encodes all the chars; malformed or unmappable input throws MalformedInputException.
     */
    public byte[] convertAll(char[] input) throws MalformedInputException {
        CharsetEncoder encoder = charset.newEncoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            ByteBuffer bytes = encoder.encode(CharBuffer.wrap(input));
            byte[] output = new byte[bytes.remaining()];
            bytes.get(output);
            return output;
        } catch (CharacterCodingException e) {
            throw new MalformedInputException(e.toString());
        }
    }
}
