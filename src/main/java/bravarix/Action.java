package bravarix;

/**
 * A command of a menu, toolbar or button: a text, a tooltip, whether it is enabled, and what it
 * does.
 */
public abstract class Action {

    private String text = "";
    private String toolTipText;
    private boolean enabled = true;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    public void setToolTipText(String toolTipText) {
        this.toolTipText = toolTipText;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Runs the action when it is enabled.
     */
    public final void perform() {
        if (enabled) {
            run();
        }
    }

    protected abstract void run();
}
