/*
 * Wraps a view in a composite that puts a wrapping help label above a content area; callers place
 * their view in getContent. The help's visibility starts from a stored preference, shown by
 * default, and every toggle writes it back and relays out. KEY tags the outer composite so code
 * walking up from any control inside can find this instance.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.syntevo.common.gui.LayoutModel;

/**
 * A view with a help text above it; whether the help shows is kept in the preferences.
 */
public final class InlineHelp {

    static final String KEY = "bravarix.inlineHelp";

    private final Composite control;
    private final Label help;
    private final Composite content;
    private final String preferenceKey;
    private final PreferenceStore preferences;
    private final LayoutModel layout;

    InlineHelp(Composite parent, String text, String preferenceKey, PreferenceStore preferences, LayoutModel layout) {
        this.preferenceKey = preferenceKey;
        this.preferences = preferences;
        this.layout = layout;
        control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout());
        control.setData(KEY, this);
        help = new Label(control, SWT.WRAP);
        // "*View*" marks a name and "\/" a slash; both are shown as plain text.
        help.setText(text.replace("*", "").replace("\\/", "/"));
        help.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        content = new Composite(control, SWT.NONE);
        content.setLayout(new FillLayout());
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Called after building so the stored choice also sets the exclude flag; it writes the
        // same value back to the preferences.
        setHelpVisible(preferences.getBoolean(preferenceKey, true));
    }

    public Control getControl() {
        return control;
    }

    /**
     * Where the view goes.
     */
    public Composite getContent() {
        return content;
    }

    public boolean isHelpVisible() {
        return help.getVisible();
    }

    public void setHelpVisible(boolean visible) {
        help.setVisible(visible);
        ((GridData) help.getLayoutData()).exclude = !visible;
        preferences.setBoolean(preferenceKey, visible);
        layout.relayout(help);
    }
}
