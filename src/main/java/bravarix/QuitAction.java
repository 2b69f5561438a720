package bravarix;

/**
 * The menu entry that quits, with its own text and tooltip.
 */
public final class QuitAction extends Action {

    private final Action quit;

    private QuitAction(Action quit) {
        this.quit = quit;
    }

    public static Action create(Action quit, String text, String toolTipText) {
        QuitAction action = new QuitAction(quit);
        action.setText(text);
        action.setToolTipText(toolTipText);
        return action;
    }

    @Override
    protected void run() {
        quit.perform();
    }
}
