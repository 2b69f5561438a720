package bravarix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Splits file content into lines at "\n"; a line's bytes leave out its "\n" or "\r\n". Detecting
 * moves keys each line by its text without leading and trailing white space, so a line that was
 * only indented anew keeps its origin.
 */
public final class LineSplitter {

    private final boolean detectMoves;

    public LineSplitter(boolean detectMoves) {
        this.detectMoves = detectMoves;
    }

    @NotNull
    public List<DiffLine> split(@NotNull byte[] data, int headerSize) {
        List<DiffLine> lines = new ArrayList<>();
        int start = headerSize;
        while (start < data.length) {
            int end = start;
            while (end < data.length && data[end] != '\n') {
                end++;
            }
            int next = end + 1;
            if (end > start && data[end - 1] == '\r') {
                end--;
            }
            byte[] bytes = Arrays.copyOfRange(data, start, end);
            lines.add(new DiffLine(bytes, keyOf(bytes)));
            start = next;
        }
        return lines;
    }

    private LineKey keyOf(byte[] bytes) {
        int from = 0;
        int to = bytes.length;
        if (detectMoves) {
            while (from < to && Character.isWhitespace(bytes[from])) {
                from++;
            }
            while (to > from && Character.isWhitespace(bytes[to - 1])) {
                to--;
            }
        }
        byte[] key = Arrays.copyOfRange(bytes, from, to);
        return new LineKey(Arrays.hashCode(key), key);
    }
}
