/*
 * A wizard page that wraps a SettingsPanel for a given Settings object. Advanced mode is read once
 * in the constructor; it sets the panel's mode and decides what apply does with the settings
 * before the base apply runs.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SetupPage extends WizardPage {

    final Settings settings;
    private final SettingsPanel panel;
    private final boolean showAdvanced;

    public SetupPage(SetupContext context, Settings settings) {
        super(Messages.getPageName(), context);

        this.settings = settings;
        showAdvanced = Environment.getInstance().isAdvancedMode();
        panel = new SettingsPanel("", Messages.getPanelTitle(), showAdvanced);

    }

    @Override
    public String getTitle() {
        return Messages.getPageTitle();
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        // The panel's option and hints are set only after its control exists.
        Control control = panel.createControl(parent);
        panel.setPageOption(new SetupPageOption(this));
        panel.setHints(Hints.getDefault());
        return control;
    }

    @Override
    public void apply() {
        // In advanced mode only the default flag is set; otherwise the settings are passed to the
        // panel. The base apply runs in both cases.
        if (showAdvanced) {
            settings.setDefault(true);
        } else {
            panel.setSettings(settings);
        }
        super.apply();
    }
}
