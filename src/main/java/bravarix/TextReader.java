/*
 * Reads a whole stream into memory, decodes it through a TextDecoder and appends its lines to a
 * list the caller owns.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class TextReader {

    /**
     * Opens the content to read.
     */
    @FunctionalInterface
    public interface Source {
        InputStream open() throws StreamOpenException;
    }

    private TextReader() {
    }

    /**
     * Adds the decoded lines of the content to lines, without their line ends.
     */
    public static void readLines(TextDecoder decoder, List<String> lines, Source source) throws StreamOpenException, TextDecodeException {
        byte[] data;
        try (InputStream in = source.open()) {
            data = in.readAllBytes();
        } catch (StreamOpenException e) {
            throw e;
        } catch (IOException e) {
            throw new StreamOpenException(e);
        }
        String text = decoder.decode(data);
        if (!text.isEmpty()) {
            // One trailing line end is dropped, then the -1 keeps inner empty lines: "a\n\nb\n"
            // gives a, an empty line, b.
            lines.addAll(List.of(text.replaceFirst("\r?\n$", "").split("\r?\n", -1)));
        }
    }
}
