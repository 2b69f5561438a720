/*
 * An action that opens the preferences dialog at one page; create fills in its label and tooltip
 * from PreferencesText.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class PreferencesAction extends Action {
    
    public static Action create(PreferencesDialog dialog, PreferencesPage page) {
        PreferencesAction action = new PreferencesAction(dialog, page);
        action.setText(PreferencesText.getTitle());
        action.setToolTipText(PreferencesText.getDescription());
        return action;
    }

    private final PreferencesDialog dialog;

    private final PreferencesPage page;

    public PreferencesAction(@NotNull PreferencesDialog dialog, @NotNull PreferencesPage page) {
        this.dialog = dialog;
        this.page = page;
    }

    /**
     * Each run opens the same dialog at the page given at construction.
     */
    @Override
    protected void run() {
        dialog.open(page);
    }
    
}
