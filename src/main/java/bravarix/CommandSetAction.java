package bravarix;

/**
 * The menu entry of a command set: runs its first command.
 */
public final class CommandSetAction extends Action {

    private final CommandSet commandSet;

    private CommandSetAction(CommandSet commandSet) {
        this.commandSet = commandSet;
    }

    /**
     * @param page the preferences page of the menu the entry is in
     */
    public static Action create(CommandSet commandSet, PreferencesPage page) {
        CommandSetAction action = new CommandSetAction(commandSet);
        String command = commandSet.getCommands().isEmpty() ? "" : commandSet.getCommands().get(0);
        action.setText(command.isEmpty() ? "" : Character.toUpperCase(command.charAt(0)) + command.substring(1));
        action.setEnabled(!command.isEmpty());
        return action;
    }

    @Override
    protected void run() {
        commandSet.run(commandSet.getCommands().get(0));
    }
}
