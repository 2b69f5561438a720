/*
 * Static guards that throw IllegalStateException when a condition fails, or NullPointerException
 * for a null value; assertTrue and isTrue behave exactly like check.
 */
package bravarix;

/**
 * Internal consistency checks; a failed check is a programming error.
 */
public final class Check {

    private Check() {
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("Check failed");
        }
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException("Check failed: " + message);
        }
    }

    /**
     * An exception that must not happen.
     */
    public static void check(Throwable error) {
        // Throws on every call, keeping the given error as the cause so its stack trace survives.
        throw new IllegalStateException("Check failed", error);
    }

    public static void assertTrue(boolean condition) {
        check(condition);
    }

    public static void isTrue(boolean condition) {
        check(condition);
    }

    public static <T> T notNull(T value) {
        if (value == null) {
            throw new NullPointerException("Check failed: null");
        }
        // Returning the value lets the check be used inline in an expression.
        return value;
    }
}
