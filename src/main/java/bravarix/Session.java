package bravarix;

/**
 * The settings the application runs with: its own and those of its user interface.
 */
public final class Session {

    private final Settings settings;
    private final UiSettingsStore guiSettings;

    public Session(Settings settings, UiSettingsStore guiSettings) {
        this.settings = settings;
        this.guiSettings = guiSettings;
    }

    public Settings getSettings() {
        return settings;
    }

    public UiSettingsStore getGuiSettings() {
        return guiSettings;
    }
}
