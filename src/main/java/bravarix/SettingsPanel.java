/*
 * Builds a titled two-column form for a name, a tab size and an auto-refresh check box, and copies
 * values between these widgets and a Settings object: showSettings fills the fields and
 * setSettings stores them back. createControl must run first, because every other method uses the
 * widgets it creates.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * The fields of the settings: their name, the tab size and auto refresh; advanced mode says that
 * the defaults are taken.
 */
public final class SettingsPanel {

    private final String name;
    private final String title;
    private final boolean advanced;
    private Group group;
    private Text nameField;
    private Spinner tabSize;
    private Button autoRefresh;

    public SettingsPanel(String name, String title, boolean advanced) {
        this.name = name;
        this.title = title;
        this.advanced = advanced;
    }

    public Control createControl(Composite parent) {
        group = new Group(parent, SWT.NONE);
        group.setText(title);
        // Two columns pair each label with its field; the advanced-mode note is a single label
        // that takes the first cell of a new row.
        group.setLayout(new GridLayout(2, false));
        new Label(group, SWT.NONE).setText("Name:");
        nameField = new Text(group, SWT.BORDER);
        nameField.setText(name);
        new Label(group, SWT.NONE).setText("Tab size:");
        tabSize = new Spinner(group, SWT.BORDER);
        // Sets the selection to 4, the range to 1 to 16, no decimal digits, a step of 1 and a page
        // step of 4.
        tabSize.setValues(4, 1, 16, 0, 1, 4);
        new Label(group, SWT.NONE).setText("Auto refresh:");
        autoRefresh = new Button(group, SWT.CHECK);
        autoRefresh.setText("Every minute");
        if (advanced) {
            new Label(group, SWT.NONE).setText("Advanced mode: the default settings are taken.");
        }
        return group;
    }

    /**
     * A visible option titles the panel.
     */
    public void setPageOption(PageOption option) {
        // A hidden option, or one without a title, leaves the title as it is; a visible option
        // titled "Diff" under the title "Settings" gives "Settings - Diff".
        if (option.isVisible() && option.getTitle() != null) {
            group.setText(title + " - " + option.getTitle());
        }
    }

    public void setHints(Hints hints) {
        nameField.setToolTipText(hints.get("name"));
        tabSize.setToolTipText(hints.get("tabSize"));
    }

    /**
     * Shows the values of the settings in the fields.
     */
    public void showSettings(Settings settings) {
        nameField.setText(settings.getName());
        // The spinner keeps its value within 1 to 16, so a stored tab size outside that range is
        // shown adjusted into it.
        tabSize.setSelection(settings.getTabSize());
        autoRefresh.setSelection(settings.isAutoRefresh());
    }

    public void setSettings(Settings settings) {
        settings.setName(nameField.getText());
        settings.setTabSize(tabSize.getSelection());
        settings.setAutoRefresh(autoRefresh.getSelection());
    }
}
