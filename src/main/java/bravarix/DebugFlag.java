package bravarix;

/**
 * A switch for diagnostics, on when the system property of its name is "true".
 */
public final class DebugFlag {

    private final String name;

    DebugFlag(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return Boolean.getBoolean(name);
    }
}
