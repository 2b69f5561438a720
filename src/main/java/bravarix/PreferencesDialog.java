/*
 * Opens a dialog with the window's settings for one page and an OK button as its default button.
 * OK writes the panel back into the settings and tells the context when auto refresh changed. It
 * then routes a refresh command and closes the shell.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the preferences of a window on a page: the settings, which OK applies to the open views.
 */
public final class PreferencesDialog {

    private final MainContext context;

    public PreferencesDialog(MainContext context) {
        this.context = context;
    }

    public Shell open(PreferencesPage page) {
        Shell shell = new Shell(Display.getCurrent(), SWT.DIALOG_TRIM);
        shell.setText("Preferences - " + page.getTitle());
        shell.setLayout(new GridLayout());
        Settings settings = context.getSettings();
        SettingsPanel panel = new SettingsPanel(settings.getName(), page.getTitle(), false);
        panel.createControl(shell);
        panel.showSettings(settings);
        Button ok = new Button(shell, SWT.PUSH);
        ok.setText("OK");
        ok.addListener(SWT.Selection, event -> {
            // Read before setSettings overwrites it, so the context hears only of a real change in
            // auto refresh.
            boolean autoRefresh = settings.isAutoRefresh();
            panel.setSettings(settings);
            if (settings.isAutoRefresh() != autoRefresh) {
                context.setAutoRefresh(settings.isAutoRefresh());
            }
            // Refreshes after every OK, so the open views pick up changed settings.
            context.getCommandRouter().route("refresh");
            shell.close();
        });
        shell.setDefaultButton(ok);
        shell.pack();
        shell.open();
        return shell;
    }
}
