package bravarix;

/**
 * Runs the application's commands by name through the command model.
 */
public final class CommandRouter {

    private final ViewController viewController;
    private final CommandModel commandModel;

    public CommandRouter(SettingsModel settings, ConfigStore config, UserFiles userFiles, ViewController viewController, Workspace workspace, CommandModel commandModel) {
        this.viewController = viewController;
        this.commandModel = commandModel;
    }

    /**
     * Runs "refresh"; false for a command it does not know.
     */
    public boolean route(String command) {
        if ("refresh".equals(command)) {
            commandModel.execute(viewController::refresh);
            return true;
        }
        return false;
    }
}
