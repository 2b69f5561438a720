/*
 * Reads a whole stream into memory and splits its bytes into LineKey lines at a byte separator,
 * keying each line by the Arrays.hashCode of its bytes.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class LineReaders {

    private LineReaders() {
    }

    /**
     * Reads the stream and splits it at each occurrence of the separator.
     */
    public static LineSequence read(InputStream in, byte[] separator) throws IOException {
        byte[] data = in.readAllBytes();
        MutableLineSequence lines = new MutableLineSequence();
        int start = 0;
        // After a match the scan resumes just past the separator, so separators never overlap.
        // With separator "\n" and data "a\n\nb", the lines are a, an empty line, and b.
        for (int i = 0; i + separator.length <= data.length; i++) {
            if (Arrays.equals(data, i, i + separator.length, separator, 0, separator.length)) {
                lines.add(lineOf(Arrays.copyOfRange(data, start, i)));
                start = i + separator.length;
                i = start - 1;
            }
        }
        // Bytes after the last separator form a final line, while data that ends in the separator
        // adds no empty last line.
        if (start < data.length) {
            lines.add(lineOf(Arrays.copyOfRange(data, start, data.length)));
        }
        return lines;
    }

    private static LineKey lineOf(byte[] bytes) {
        return new LineKey(Arrays.hashCode(bytes), bytes);
    }
}
