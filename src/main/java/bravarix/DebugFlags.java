/*
 * Each call makes a new DebugFlag; flags of one name read the same property.
 */
package bravarix;

public final class DebugFlags {

    private DebugFlags() {
    }

    public static DebugFlag get(String name) {
        return new DebugFlag(name);
    }
}
