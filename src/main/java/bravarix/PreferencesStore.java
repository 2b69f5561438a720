package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the preferences of a window on a page: the view options to switch on and off.
 */
public final class PreferencesStore {

    private final MainContext context;

    public PreferencesStore(MainContext context) {
        this.context = context;
    }

    public Shell open(PreferencesPage page) {
        Shell shell = new Shell(Display.getCurrent(), SWT.DIALOG_TRIM);
        shell.setText("Preferences - " + page.getTitle());
        shell.setLayout(new GridLayout());
        ViewOptions options = context.getOptions();
        Button lineNumbers = new Button(shell, SWT.CHECK);
        lineNumbers.setText("Show line numbers");
        lineNumbers.setSelection(options.isShowLineNumbers());
        lineNumbers.addListener(SWT.Selection, event -> options.setShowLineNumbers(lineNumbers.getSelection()));
        Button highlight = new Button(shell, SWT.CHECK);
        highlight.setText("Highlight blame changes");
        highlight.setSelection(options.isHighlightBlameChanges());
        highlight.addListener(SWT.Selection, event -> options.setHighlightBlameChanges(highlight.getSelection()));
        shell.pack();
        shell.open();
        return shell;
    }
}
