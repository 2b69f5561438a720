/*
 * Runs a setup window: pages are registered with addPage, and open stacks them with a Finish
 * button and pumps the display's events until the shell is disposed. Finish asks every page to
 * apply itself, and pages report back through applied. The wizard counts as finished only when it
 * has at least one page and every page has reported.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The setup wizard: a window with its pages and a Finish button, which applies the pages.
 */
public final class SetupContext {

    private final List<WizardPage> pages = new ArrayList<>();
    private final List<WizardPage> applied = new ArrayList<>();
    private Shell shell;

    public void addPage(WizardPage page) {
        pages.add(page);
    }

    void applied(WizardPage page) {
        applied.add(page);
    }

    public boolean isFinished() {
        // containsAll of an empty list is true, so a wizard with no pages is explicitly treated as
        // not finished.
        return !pages.isEmpty() && applied.containsAll(pages);
    }

    /**
     * Opens the wizard, titled with the setup title, and waits until it is finished or closed.
     */
    public boolean open(Display display) {
        shell = new Shell(display);
        shell.setText(SetupTitles.getSetupTitle());
        shell.setLayout(new GridLayout());
        for (WizardPage page : pages) {
            new Label(shell, SWT.NONE).setText(page.getTitle());
            page.createControl(shell).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        Button finish = new Button(shell, SWT.PUSH);
        finish.setText("Finish");
        finish.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        finish.addListener(SWT.Selection, event -> {
            // Closing the shell ends the loop in open; a window closed without Finish applies
            // nothing and so reports not finished.
            pages.forEach(WizardPage::apply);
            shell.close();
        });
        shell.setDefaultButton(finish);
        shell.pack();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return isFinished();
    }
}
