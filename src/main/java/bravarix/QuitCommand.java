/*
 * Wraps quitting in an action labelled Exit that runs the quit handler through the command model.
 */
package bravarix;

/**
 * Quits the application.
 */
public final class QuitCommand {

    private final Action action;

    public QuitCommand(CommandModel commandModel, QuitHandler quitHandler) {
        this.action = new Action() {
            @Override
            protected void run() {
                commandModel.execute(quitHandler::quit);
            }
        };
        action.setText("Exit");
    }

    public Action getAction() {
        return action;
    }
}
