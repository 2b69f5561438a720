package bravarix;

/**
 * The installation the program runs in.
 */
public final class Environment {

    private Environment() {
    }

    /**
     * The switch of the installation's system settings, the property "bravarix.systemSettings".
     */
    public static DebugFlag getSystemSettings() {
        return DebugFlags.get("bravarix.systemSettings");
    }
}
