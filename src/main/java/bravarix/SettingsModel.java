package bravarix;

/**
 * The settings the commands of a window change.
 */
public final class SettingsModel {

    private final Settings settings;

    public SettingsModel(Settings settings) {
        this.settings = settings;
    }

    public Settings getSettings() {
        return settings;
    }
}
