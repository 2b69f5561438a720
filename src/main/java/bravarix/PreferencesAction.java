package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Action that opens the preferences on the given page.
 */
public final class PreferencesAction extends Action {
    
    /**
     * Builds the action with the shared title and tooltip text.
     */
    public static Action create(PreferencesStore settings, PreferencesPage page) {
        PreferencesAction action = new PreferencesAction(settings, page);
        action.setText(PreferencesText.getTitle());
        action.setToolTipText(PreferencesText.getDescription());
        return action;
    }

    private final PreferencesStore settings;

    private final PreferencesPage page;

    public PreferencesAction(@NotNull PreferencesStore settings, @NotNull PreferencesPage page) {
        this.settings = settings;
        this.page = page;
    }

    @Override
    protected void run() {
        settings.open(page);
    }
    
}
