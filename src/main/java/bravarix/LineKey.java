package bravarix;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * What a line is compared by in a diff: a hash and the bytes it was taken from.
 */
public final class LineKey {

    private final long hash;
    @NotNull
    private final byte[] bytes;

    public LineKey(long hash, @NotNull byte[] bytes) {
        this.hash = hash;
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LineKey && hash == ((LineKey) o).hash && Arrays.equals(bytes, ((LineKey) o).bytes);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(hash) * 31 + Arrays.hashCode(bytes);
    }
}
