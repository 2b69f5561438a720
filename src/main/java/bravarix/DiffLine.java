package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A line of a file version as the diff sees it: its bytes and its key.
 */
public final class DiffLine {

    @NotNull
    private final byte[] bytes;
    @NotNull
    private final LineKey key;

    public DiffLine(@NotNull byte[] bytes, @NotNull LineKey key) {
        this.bytes = bytes;
        this.key = key;
    }

    @NotNull
    public byte[] getBytes() {
        return bytes;
    }

    @NotNull
    public LineKey getKey() {
        return key;
    }
}
