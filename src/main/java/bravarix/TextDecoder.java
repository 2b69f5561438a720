/*
 * Turns raw bytes into a String as UTF-8, with a new decoder on each call.
 */
package bravarix;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Decodes content as UTF-8, replacing what is no UTF-8.
 */
public final class TextDecoder {

    public String decode(byte[] data) throws TextDecodeException {
        try {
            // Both actions are REPLACE, so each malformed or unmappable sequence becomes U+FFFD in
            // the text instead of raising an error.
            return StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE)
                    .decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            throw new TextDecodeException(e);
        }
    }
}
