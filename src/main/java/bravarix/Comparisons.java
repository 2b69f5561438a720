/*
 * Thin wrappers over Long.compare, compareTo and Arrays.equals.
 */
package bravarix;

import java.util.Arrays;

/**
 * Three-way comparisons.
 */
public final class Comparisons {

    private Comparisons() {
    }

    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }

    /**
     * A null a throws NullPointerException.
     */
    public static <T extends Comparable<T>> int compare(T a, T b) {
        return a.compareTo(b);
    }

    /**
     * Two nulls are equal; exactly one null is not.
     */
    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
