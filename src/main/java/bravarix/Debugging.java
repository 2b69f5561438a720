/*
 * isDebug reads the bravarix.debug system property anew on every call, so changing the property
 * takes effect at once.
 */
package bravarix;

public final class Debugging {

    private static final DebugFlag DEBUG = DebugFlags.get("bravarix.debug");

    private Debugging() {
    }

    public static boolean isDebug() {
        return DEBUG.isEnabled();
    }
}
