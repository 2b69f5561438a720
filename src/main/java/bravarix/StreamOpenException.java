package bravarix;

import java.io.IOException;

/**
 * The content to read could not be opened.
 */
public class StreamOpenException extends IOException {

    public StreamOpenException(Throwable cause) {
        super(cause);
    }
}
