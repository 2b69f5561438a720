/*
 * Static checks that throw without a message: IllegalArgumentException for a false condition,
 * NullPointerException for null.
 */
package bravarix;

/**
 * Argument checks.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
