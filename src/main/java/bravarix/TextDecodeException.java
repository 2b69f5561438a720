package bravarix;

import java.io.IOException;

/**
 * Content could not be decoded to text.
 */
public class TextDecodeException extends IOException {

    public TextDecodeException(Throwable cause) {
        super(cause);
    }
}
