package bravarix;

import java.util.List;

/**
 * The commands the window's menu offers, run through the router.
 */
public final class CommandSet {

    private final CommandRouter router;
    private final List<String> commands;

    /**
     * @param withRefresh whether the set offers refreshing the views
     */
    public CommandSet(boolean withRefresh, GitContext gitContext, CommandRouter router, Workspace workspace) {
        this.router = router;
        this.commands = withRefresh ? List.of("refresh") : List.of();
    }

    public List<String> getCommands() {
        return commands;
    }

    public boolean run(String command) {
        return commands.contains(command) && router.route(command);
    }
}
