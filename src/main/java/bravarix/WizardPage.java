package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A page of a setup wizard.
 */
public abstract class WizardPage {

    private final SetupContext context;

    protected WizardPage(String name, SetupContext context) {
        this.context = context;
    }

    public abstract String getTitle();

    public abstract Control createControl(Composite parent);

    /**
     * Takes the page's values; the wizard is told.
     */
    public void apply() {
        context.applied(this);
    }
}
