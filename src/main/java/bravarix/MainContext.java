/*
 * Creates and holds the shared objects that the rest of the program reaches through the AppContext
 * getters. The constructor wires them in dependency order: first the command model, quit command
 * and view controller. Then come the cache store and repository cache, command routing, command
 * set, preferences dialog, display options, toolbar and layout, and finally the data model.
 * Several getters store nothing and read through the session's settings or GUI settings on each
 * call. createPopupMenu returns a provider that builds a fresh menu per shell, and setAutoRefresh
 * switches the cache flag and starts a timed background task.
 */
package bravarix;

import com.syntevo.common.gui.GuiUtil;
import com.syntevo.common.gui.MenuBuilder;
import com.syntevo.common.gui.MenuProvider;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public class MainContext implements AppContext {

    private final GitContext gitContext;
    private final SettingsModel settings;
    final Session session;
    private final GitRepository repository;
    final Workspace workspace;
    /**
     * Passed on to the view controller.
     */
    private final int mode;

    private final DataModel dataModel;
    private final SelectionModel selectionModel;
    private final DisplayOptions displayOptions;
    private final com.syntevo.common.gui.LayoutModel layout;
    private final Toolbar toolbar;

    private final ViewController viewController;
    final RepositoryCache repositoryCache;
    private final CommandSet commandSet;
    private final PreferencesDialog preferencesDialog;
    private final QuitCommand quitCommand;
    private final CommandRouter commandRouter;

    /**
     * These field initializers run before the constructor body, so these objects already exist
     * when this is handed to Reporter.
     */
    private final License license = new License();
    private final ViewOptions options = new ViewOptions();
    private final Notifications notifications = new Notifications();
    private final TaskRunner taskRunner = new TaskRunner();
    private final TaskRunnerHandle runnerHandle = new TaskRunnerHandle(taskRunner);
    private final PreferenceStore preferenceStore = new PreferenceStore();
    private final ColorPalette palette;

    public MainContext(
            @NotNull GitContext gitContext,
            @NotNull SettingsModel settingsModel,
            @NotNull Session session,
            @NotNull GitRepository repository,
            int mode,
            @NotNull Workspace workspace,
            @NotNull Display display)
    {
        this.gitContext = gitContext;
        this.settings = settingsModel;
        this.repository = repository;
        this.workspace = workspace;
        this.session = session;
        this.mode = mode;
        // The palette is the only constructor-built object that takes the display directly rather
        // than through syncExec.
        this.palette = new ColorPalette(display);

        // Assigned before this is first passed out, to Reporter.
        selectionModel = new SelectionModel();
        final QuitHandler quitHandler = new QuitHandler();

        // ** Controller

        final Reporter reporter = new Reporter(
                this,
                Product.getName(),
                session);

        // The CommandModel is built inside GuiUtil.syncExec, then unwrapped through
        // UiResults.unwrap and cast; the toolbar below is built the same way.
        final CommandModel commandModel = (CommandModel) UiResults.unwrap(GuiUtil.syncExec(() -> {
            return new CommandModel(
                    reporter,
                    session.getGuiSettings().getPreferences(),
                    display);
        }));

        // Both the quit command and the view controller need the command model, so they follow it.
        this.quitCommand = new QuitCommand(commandModel, quitHandler);

        this.viewController = new DefaultViewController(this, gitContext, commandModel, mode);

        // ** Model

        final Settings currentSettings = session.getSettings();
        final ConfigStore config = currentSettings.getConfigStore();
        final UserFiles userFiles = session.getSettings().getUserFiles();
        // Read from the session settings separately from the repository parameter; the repository
        // cache receives both.
        final GitRepository gitRepository = session.getSettings().getGitRepository();

        // The cache store must exist before the repository cache, which also needs the view
        // controller built above.
        final CacheStore cacheStore = CacheFactory.createCacheStore(gitRepository, currentSettings, currentSettings.getCacheLocation(), config, "dg");
        this.repositoryCache = CacheFactory.createRepositoryCache(repository, workspace, viewController, cacheStore, userFiles, gitRepository);

        // The router depends on the view controller and command model, and the command set depends
        // on the router, which fixes this order.
        this.commandRouter = new CommandRouter(settings, config, currentSettings.getUserFiles(), viewController, workspace, commandModel);

        this.commandSet = new CommandSet(true, gitContext, commandRouter, workspace);
        // The dialog receives this while displayOptions, toolbar, layout and dataModel are still
        // unassigned.
        this.preferencesDialog = new PreferencesDialog(this);

        final HistoryLocation location = HistoryLocations.create(currentSettings.getHistoryFile());
        // The display options field is declared as DisplayOptions but holds a PanelContext created from
        // the current settings and history location.
        this.displayOptions = new PanelContext(this, currentSettings, location);

        this.toolbar = (Toolbar) UiResults.unwrap(GuiUtil.syncExec(() -> new Toolbar(config, currentSettings.getUserFiles(), display)));
        // Toolbar items are set from the toolbar settings only after the toolbar exists.
        toolbar.setItems(currentSettings.getToolbarSettings().getItems());

        this.layout = new com.syntevo.common.gui.LayoutModel();
        // getSettings() reads the session field, which was assigned at the top of the constructor.
        this.dataModel = new DataModel(workspace, getSettings().getDiffModel());
    }

    @Override
    public @NotNull Workspace getWorkspace() {
        return workspace;
    }

    public @NotNull SelectionModel getSelectionModel() {
        return selectionModel;
    }

    @Override
    public @NotNull DisplayOptions getDisplayOptions() {
        return displayOptions;
    }

    @Override
    public @NotNull com.syntevo.common.gui.GuiPreferences getPreferences() {
        // Read from the session's GUI settings on every call rather than stored.
        return session.getGuiSettings().getPreferences();
    }

    @Override
    public @NotNull GitRepository getRepository() {
        return repository;
    }

    @Override
    public @NotNull Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public @NotNull com.syntevo.common.gui.LayoutModel getLayout() {
        return layout;
    }

    @Override
    public @NotNull HistoryReader getHistoryReader() {
        // Like getDiffModel, this reads through getSettings on each call, so it follows whatever
        // the session currently returns.
        return getSettings().getHistoryReader();
    }

    public @NotNull WindowStateSettings getWindowState() {
        return session.getGuiSettings().getWindowState();
    }

    @Override
    public @NotNull FileTree getFileTree() {
        return session.getSettings().getFileTree();
    }

    @Override
    public @NotNull UiConfiguration getUiConfiguration() {
        return session.getGuiSettings().getUiConfiguration();
    }

    @Override
    public @NotNull DiffModel getDiffModel() {
        return getSettings().getDiffModel();
    }

    @Override
    public @NotNull DataModelView getDataModel() {
        return dataModel;
    }

    @Override
    public @NotNull CommandRouter getCommandRouter() {
        return commandRouter;
    }

    public @NotNull QuitCommand getQuitCommand() {
        return quitCommand;
    }

    public RepositoryCache getRepositoryCache() {
        return repositoryCache;
    }

    public GitContext getGitContext() {
        return gitContext;
    }

    /**
     * Each provider call builds a new menu for the given shell. It holds the main menu items, a
     * separator, preferences, the command set, another separator, and an exit item whose label and
     * description include the product name.
     */
    public @NotNull MenuProvider createPopupMenu() {
        return (shell) -> {
            final MenuBuilder popupBuilder = new MenuBuilder(false, shell);
            popupBuilder.addContributor(new MainMenuContributor(this));
            popupBuilder.addSeparator();

            popupBuilder.add(PreferencesAction.create(preferencesDialog, GuiUtil.getDefault().getMenuStyle()));

            popupBuilder.add(CommandSetAction.create(commandSet, GuiUtil.getDefault().getMenuStyle()));
            popupBuilder.addSeparator();

            popupBuilder.add(QuitAction.create(
                    quitCommand.getAction(),
                    "Exit " + Product.getName(),
                    "Exit " + Product.getName() + "."));

            return popupBuilder.getMenu();
        };
    }

    /**
     * Sets auto-refresh mode.
     *
     * @param autoRefresh true to enable, false to disable
     */
    public void setAutoRefresh(Boolean autoRefresh) {
        // Boolean.TRUE.equals turns null into false for the cache, while the task gets the
        // original value, null included, in a one-element array.
        repositoryCache.setAutoRefresh(Boolean.TRUE.equals(autoRefresh));

        // Each call creates and starts a new task, using the timer from
        // AutoRefreshTimer.getInstance.
        final AutoRefreshTimer timer = AutoRefreshTimer.getInstance();
        final Boolean[] autoRefreshHolder = {autoRefresh};
        final BackgroundTask task = new AutoRefreshTask(this, true, autoRefreshHolder, timer);
        // 8 hours
        task.setTimeout(28800000L);
        task.start();
    }

    public @NotNull Settings getSettings() {
        return session.getSettings();
    }

    public Session getSession() {
        return session;
    }

    public CommandSet getCommandSet() {
        return commandSet;
    }

    public @NotNull PreferencesDialog getPreferencesDialog() {
        return preferencesDialog;
    }

    @Override
    public @NotNull LayoutState getLayoutState() {
        // Returns the same object as getWindowState().
        return getWindowState();
    }

    @Override
    public License getLicense() {
        return license;
    }

    @Override
    public ViewOptions getOptions() {
        return options;
    }

    @Override
    public Notifications getNotifications() {
        return notifications;
    }

    @Override
    public TaskRunner getTaskRunner() {
        return taskRunner;
    }

    @Override
    public TaskRunnerHandle getRunnerHandle() {
        return runnerHandle;
    }

    @Override
    public PreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    @Override
    public ColorPalette getPalette() {
        return palette;
    }

    @Override
    public @NotNull Selection getSelection() {
        // The selection is the selection model itself.
        return getSelectionModel();
    }

}
