package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * The application's display options for blames.
 */
public class DisplayOptions {

    @NotNull
    private final Settings settings;
    @NotNull
    private final DateSettings dateSettings = new DateSettings();

    public DisplayOptions(@NotNull Settings settings) {
        this.settings = settings;
    }

    @NotNull
    public DateSettings getDateSettings() {
        return dateSettings;
    }

    @NotNull
    public Settings getSettings() {
        return settings;
    }
}
