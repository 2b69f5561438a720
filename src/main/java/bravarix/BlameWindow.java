/*
 * Builds the blame window and keeps it in step with a BlameModel. The constructor loads the saved
 * view options into the model and creates the controllers that need only the model. createControl
 * must run next: it builds the SWT widget tree, the updaters and the event listeners. Data moves
 * one way. openFile or a gutter click sets a blame position on the model, the model posts events
 * on the shared EventBus, and refresh pushes the model into the updaters and the views of the
 * current view mode. The updateDepth counter, shared by refresh and two listeners, stops a refresh
 * from restarting itself through events it causes.
 */
package bravarix;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements LayoutAware so that LayoutState can ask this window whether the main split is
 * horizontal.
 */
public class BlameWindow implements LayoutAware {
    /**
     * One bus for model, layout and option events; the model and the toggle setters post to it,
     * and createControl registers the listeners that drive refreshes.
     */
    final EventBus events;
    final AppContext context;
    final ErrorHandler errorHandler;
    private final CommitTreeController commitTreeController;
    private final CandidateFinder candidateFinder;
    private final HistoryPane historyPane;
    private final OriginPane originPane;
    private final ViewState viewState;
    private final NotificationChannel notificationChannel;
    private final NavigationController navigationController;
    private final OriginController originController;
    final BlameModel model;
    private final LayoutState layoutState;
    /**
     * Shared by the model, the candidate finder and the blame updater; reload clears it before
     * refreshing.
     */
    private final BlameCache blameCache;
    /**
     * This field and the widget, updater and helper fields below, apart from the three option
     * flags, stay null until createControl runs, so methods that use them need createControl
     * first.
     */
    private BlameColors colors;
    private BlameTextView blameView;
    private LineHistoryView lineHistoryView;
    private OriginView originView;
    private com.syntevo.q.gui.SplitPane mainSplit;
    private com.syntevo.q.gui.SplitPane originSplit;
    /**
     * The three option flags are read from the view options in the constructor, and the setters
     * keep them equal to the persisted options.
     */
    private boolean showLineNumbers;
    private boolean highlightBlameChanges;
    private boolean highlightOriginChanges;
    private com.syntevo.q.gui.PanelContainer panelContainer;
    private Composite content;
    private OriginsPanel originsPanel;
    CommitCompareView logPanel;
    // while greater than zero, model events are caused by our own refresh and are ignored
    private int updateDepth;
    /**
     * The five updaters are created in createControl, and refresh runs them in a fixed order.
     */
    private BlameUpdater blameUpdater;
    private FileUpdater fileUpdater;
    private OriginUpdater originUpdater;
    private TreeUpdater treeUpdater;
    private OriginViewUpdater originViewUpdater;
    private HelperState helperState;
    private BlameAction goDeeperAction;
    private UpdateCoordinator updateCoordinator;
    private SelectionSync selectionSync;
    private TabItem navigationTab;
    private ProgressService progressService;

    /**
     * Only reads options and builds model-level objects; no widget exists yet. The LayoutState
     * built here keeps this window as its LayoutAware, so nothing may ask it for the orientation
     * before createControl has made mainSplit.
     */
    public BlameWindow(@NotNull AppContext appContext, @Nullable Charset defaultCharset, @NotNull ErrorHandler errorHandler) {
        this.events = new EventBus();
        this.blameCache = new BlameCache();
        // Stops construction when the license info has no owner, before the context is stored.
        Preconditions.checkNotNull(appContext.getLicense().getInfo().getOwner());
        this.context = appContext;
        this.errorHandler = errorHandler;
        ViewOptions uiOptions = appContext.getOptions();
        this.showLineNumbers = uiOptions.isShowLineNumbers();
        this.highlightBlameChanges = uiOptions.isHighlightBlameChanges();
        this.highlightOriginChanges = uiOptions.isHighlightOriginChanges();
        DisplayOptions displayOptions = appContext.getDisplayOptions();
        this.model = new BlameModel(this.blameCache, this.events, displayOptions);
        // A charset passed by the caller wins. Otherwise the option charset is used only when an
        // encoding is configured, and with neither the model gets null.
        this.model.setCharset(defaultCharset != null ? defaultCharset : uiOptions.getEncoding() != null ? uiOptions.getCharset() : null);
        this.model.setIgnoreWhitespace(uiOptions.isIgnoreWhitespace());
        this.model.setDetectMoves(uiOptions.isDetectMoves());
        this.model.setViewMode(uiOptions.isIgnoreWhitespace() ? ViewMode.blame : ViewMode.blameOrigin);
        this.viewState = new ViewState();
        // Channel for the registration reminder and the search bar; dispose releases it.
        this.notificationChannel = appContext.getNotifications().createChannel("git-log");
        FileTree fileTree = this.context.getFileTree();
        this.commitTreeController = new CommitTreeController(this.model, appContext.getRepository(), this.events, displayOptions, appContext.getTaskRunner(), errorHandler);
        this.candidateFinder = new CandidateFinder(this.model, this.blameCache, displayOptions);
        this.historyPane = new HistoryPane(this.model, appContext.getUiConfiguration(), appContext.getPreferenceStore(), appContext.getLayout());
        this.originPane = new OriginPane(this.model, appContext.getUiConfiguration(), appContext.getPreferenceStore(), appContext.getLayout());
        fileTree.setEnabled(true);
        TaskRunnerHandle runnerHandle = appContext.getRunnerHandle();
        // Must come before the navigation and origin controllers, which both receive this layout
        // state.
        this.layoutState = createLayoutState();
        this.navigationController = new NavigationController(this.model, runnerHandle, displayOptions, this.layoutState);
        this.originController = new OriginController(this.model, runnerHandle, displayOptions, this.layoutState);
        this.model.setShowAuthor(uiOptions.isShowAuthor());
        this.model.setShowDate(uiOptions.isShowDate());
        this.model.setShowMessage(uiOptions.isShowMessage());
        this.model.setShowSha(uiOptions.isShowSha());
    }

    @Override
    public boolean isHorizontalLayout() {
        // Only valid after createControl has built mainSplit; LayoutState is created in the
        // constructor with this view, so it must not ask for the orientation earlier.
        return this.mainSplit.getOrientation() == SWT.HORIZONTAL;
    }

    @NotNull
    public EventBus getEvents() {
        return this.events;
    }

    public void setHorizontalLayout(boolean horizontalLayout) {
        // Returns early when the orientation already matches, so the persisted state is written
        // and frame-layout-changed is posted only on a real change. That event makes LayoutState
        // refresh through the listener added in createLayoutState.
        if (horizontalLayout == isHorizontalLayout()) {
            return;
        }
        this.mainSplit.setOrientation(horizontalLayout ? SWT.HORIZONTAL : SWT.VERTICAL);
        // Persists the orientation; createControl reads it back when the split is built next time.
        this.context.getLayoutState().setHorizontal(horizontalLayout);
        this.events.post("frame-layout-changed");
    }

    public boolean isShowLineNumbers() {
        return this.showLineNumbers;
    }

    public void setShowLineNumbers(boolean showLineNumbers) {
        // Returns early when nothing changes, so the options store and the listeners see only real
        // changes.
        if (this.showLineNumbers == showLineNumbers) {
            return;
        }
        this.showLineNumbers = showLineNumbers;
        this.context.getOptions().setShowLineNumbers(showLineNumbers);
        this.blameView.setShowLineNumbers(showLineNumbers);
        // The origin view's date column is tied to the same flag as the blame view's line numbers.
        this.originView.setShowDates(showLineNumbers);
        // The listener from createControl then updates the origin view against the current blame
        // view.
        this.events.post("show-line-numbers");
    }

    public boolean isHighlightBlameChanges() {
        return this.highlightBlameChanges;
    }

    public void setHighlightBlameChanges(boolean highlightChanges) {
        // Same pattern as the line-number toggle: skip when unchanged, persist, push into the
        // view, post an event.
        if (this.highlightBlameChanges == highlightChanges) {
            return;
        }
        this.highlightBlameChanges = highlightChanges;
        this.context.getOptions().setHighlightBlameChanges(highlightChanges);
        this.blameView.setHighlightChanges(highlightChanges);
        this.events.post("highlight-blame-changes");
    }

    public boolean isHighlightOriginChanges() {
        return this.highlightOriginChanges;
    }

    /**
     * Also posts an event that the createControl listener answers by updating the origin view with
     * the blame view.
     */
    public void setHighlightOriginChanges(boolean highlightChanges) {
        if (this.highlightOriginChanges == highlightChanges) {
            return;
        }
        this.highlightOriginChanges = highlightChanges;
        this.context.getOptions().setHighlightOriginChanges(highlightChanges);
        this.originView.setHighlightOrigin(highlightChanges);
        this.events.post("highlight-origin-changes");
    }

    public void updateRegistrationReminder(boolean recreateRows) {
        // The blame rows are redrawn on every call; with recreateRows set, the method returns
        // right after that and shows no reminder.
        this.blameView.updateRows();
        if (recreateRows) {
            return;
        }
        // The reminder appears only for an unregistered license; it goes through this window's
        // notification channel.
        if (this.context.getLicense().getInfo().isUnregistered()) {
            RegistrationReminder registrationReminder = new RegistrationReminder(this, "registration-reminder", null, "Register BravaRix " + Environment.getInstance().getVersion() + " now!", InfoLevel.INFO, this.notificationChannel, true, this.context.getNotifications());
            this.context.getNotifications().show(registrationReminder);
        }
    }

    /**
     * Releases the channel, the colors and the display-bound progress service; colors and
     * progressService are set in createControl, so this call needs createControl first.
     */
    public final void dispose() {
        this.notificationChannel.dispose();
        this.colors.dispose();
        this.progressService.dispose();
    }

    /**
     * Builds the widget tree under parent and wires the window; call once, after the constructor
     * and before the setters, refresh or openFile. The panel container holds a horizontal split
     * and a view stack. The split has the Navigation tab beside a stack with the history and
     * origin panes. The view stack has the main split, with the blame and line-history views in
     * one pane and the origin view in the other, plus the origins panel and the log composite. It
     * ends with refreshAll so the views show the model at once.
     */
    public final Composite createControl(@NotNull Composite parent, Action shortcutsAction, @NotNull ActionFactory actionFactory, @NotNull ActionContext actionContext) {
        Composite composite = com.syntevo.q.gui.WidgetFactory.createComposite(parent);
        this.content = com.syntevo.q.gui.WidgetFactory.createComposite(composite);
        // The returned composite lays out content as its only child.
        composite.setLayout(new com.syntevo.q.gui.SingleChildLayout(this.content));
        this.panelContainer = com.syntevo.q.gui.WidgetFactory.createPanelContainer(this.content);
        // The panel state round-trips through the shared layout state: it is restored here and
        // saved when the container is disposed.
        this.panelContainer.setState(this.context.getLayoutState().getPanelState());
        this.panelContainer.addDisposeListener(event -> this.context.getLayoutState().setPanelState(this.panelContainer.getState()));
        // Left-hand split with weight 0.5, holding the Navigation tab folder and the
        // history/origin pane stack.
        com.syntevo.q.gui.SplitPane sashForm = new com.syntevo.q.gui.SplitPane(this.panelContainer, SWT.HORIZONTAL | SWT.SMOOTH);
        sashForm.setWeight(0.5);
        com.syntevo.q.gui.LayoutHints.setMinimumSize(sashForm, new Point(100, 200));
        StackPanel viewStack = new StackPanel(this.panelContainer);
        com.syntevo.q.gui.LayoutHints.setMinimumSize(viewStack, new Point(100, 200));
        // Orientation and weight come from the saved layout state; the dispose listener below
        // writes the weight back, so the next window opens with the same split.
        this.mainSplit = new com.syntevo.q.gui.SplitPane(viewStack, (this.context.getLayoutState().isHorizontal() ? SWT.HORIZONTAL : SWT.VERTICAL) | SWT.SMOOTH);
        this.mainSplit.setWeight(this.context.getLayoutState().getSplitWeight());
        this.mainSplit.addDisposeListener(event -> {
            double weight = this.mainSplit.getWeight();
            this.context.getLayoutState().setSplitWeight(weight);
        });
        // Split for the blame view and the line-history view, which both sit inside the main
        // split's first pane.
        this.originSplit = new com.syntevo.q.gui.SplitPane(this.mainSplit, SWT.VERTICAL | SWT.SMOOTH);
        this.originSplit.setWeight(0.8);
        // Colors are derived from the palette and parent's display, and every view built below
        // needs them.
        this.colors = createColors(this.context.getPalette(), parent);
        // One display-bound progress service shared by the three views; dispose releases it.
        this.progressService = this.context.getTaskRunner().forDisplay(parent.getDisplay());
        // The help registries are fetched per display for each view.
        HelpRegistries helpRegistries = new HelpRegistries();
        PreferenceStore preferenceStore = this.context.getPreferenceStore();
        // Each view sits in an InlineHelp wrapper whose visibility is stored in the preference
        // store under the given key, and the view is created inside its content.
        InlineHelp blameHelp = InlineHelpFactory.create(this.originSplit, getBlameViewHelp(), "q.inlinehelp.blameView.visible", preferenceStore, this.context.getLayout());
        this.blameView = BlameTextView.create(blameHelp.getContent(), this.colors, this.context.getDisplayOptions(), this.progressService);
        this.blameView.setScrollPolicy(ScrollPolicy.NONE);
        this.blameView.setHelpRegistry(helpRegistries.getRegistry(blameHelp.getContent().getDisplay()));
        this.blameView.setShowLineNumbers(this.showLineNumbers);
        this.blameView.setHighlightChanges(this.highlightBlameChanges);
        // Gutter-link clicks in the blame view become navigations through the model; see
        // createSelectionListener.
        this.blameView.setSelectionListener(createSelectionListener(this.model));
        // One callback serves both the context menu and the header menu, so both offer Copy SHA
        // and Copy Details.
        TreeCallback callback = createTreeCallback();
        this.blameView.setContextMenuCallback(callback);
        this.blameView.setHeaderMenuCallback(callback);
        this.blameView.setShowHeader(false);
        InlineHelp lineHistoryHelp = InlineHelpFactory.create(this.originSplit, getLineHistoryHelp(), "q.inlinehelp.lineHistoryView.visible", preferenceStore, this.context.getLayout());
        this.lineHistoryView = LineHistoryView.create(lineHistoryHelp.getContent(), this.colors, this.progressService);
        this.lineHistoryView.setScrollPolicy(ScrollPolicy.NONE);
        this.lineHistoryView.setHelpRegistry(helpRegistries.getRegistry(lineHistoryHelp.getContent().getDisplay()));
        this.lineHistoryView.setSelectionListener(createSelectionListener(this.model));
        this.lineHistoryView.setShowHeader(false);
        // Sets only the starting visibility, from the model at build time.
        lineHistoryHelp.getControl().setVisible(this.model.isLineHistoryVisible());
        InlineHelp originHelp = InlineHelpFactory.create(this.mainSplit, getOriginViewHelp(), "q.inlinehelp.originView.visible", preferenceStore, this.context.getLayout());
        this.originView = new OriginView(originHelp.getContent(), this.colors, this.progressService);
        this.originView.setScrollPolicy(ScrollPolicy.NONE);
        this.originView.setHelpRegistry(helpRegistries.getRegistry(originHelp.getControl().getDisplay()));
        this.originView.setShowDates(this.showLineNumbers);
        this.originView.setHighlightOrigin(this.highlightOriginChanges);
        // Builds the blame and origin toolbars used in the grids below.
        ViewCommands viewCommands = new ViewCommands(shortcutsAction, actionFactory, actionContext, this.blameView, this.originView, this.candidateFinder, this, this.context);
        // addTab returns a pair: the first item is the tab's content composite, the second the
        // TabItem, which is kept so updateNavigationTitle can show blame progress in its text.
        MatchTuple tab = com.syntevo.q.gui.WidgetFactory.addTab(com.syntevo.q.gui.WidgetFactory.createTabFolder(sashForm), "Navigation");
        Composite navigationComposite = (Composite) tab.getFirst();
        this.navigationTab = (TabItem) tab.getSecond();
        InlineHelp navigationHelp = InlineHelpFactory.create(navigationComposite, getLogViewHelp(), "q.inlinehelp.navigationTab.visible", preferenceStore, this.context.getLayout());
        GridBuilder navigationGrid = GridBuilder.create(navigationHelp.getContent());
        navigationGrid.addFillRow();
        navigationGrid.addFillColumn();
        // The commit tree fills the single fill row and column of the Navigation tab.
        navigationGrid.add(this.commitTreeController.createControl(navigationHelp.getContent()), 0, 0);
        com.syntevo.q.gui.LayoutHints.setMinimumSize(navigationHelp.getControl(), new Point(200, 150));
        // The history pane and the origin pane share this stack; UpdateCoordinator gets the stack
        // and both controls.
        StackPanel paneStack = new StackPanel(sashForm);
        Control historyControl = this.historyPane.createControl(paneStack);
        Control originPaneControl = this.originPane.createControl(paneStack);
        com.syntevo.q.gui.LayoutHints.setMinimumSize(paneStack, new Point(200, 150));
        // Rows are added in order 0 to 4: top margin, fill, tool, spacing and button. The fixed
        // column 0 holds the navigation controller in row 1 and the blame toolbar in row 2. After
        // a spacing column, the blame view spans three rows of the fill column, and the go-deeper
        // button in row 4 spans all three columns.
        GridBuilder blameGrid = GridBuilder.create(blameHelp.getContent());
        blameGrid.addTopMarginRow();
        blameGrid.addFillRow();
        blameGrid.addToolRow();
        blameGrid.addSpacingRow();
        blameGrid.addButtonRow();
        int column = blameGrid.addFixedColumn();
        blameGrid.add(this.navigationController.createControl(blameHelp.getContent()), column, 1);
        blameGrid.add(viewCommands.createBlameToolbar(blameHelp.getContent()), column, 2);
        // One DeepBlameAction is shared by the go-deeper button and SelectionSync.
        DeepBlameAction deepBlameAction = new DeepBlameAction(this.model);
        blameGrid.addSpacingColumn();
        blameGrid.addSpanning(this.blameView.getControl(), blameGrid.addFillColumn(), 0, 1, 3);
        this.goDeeperAction = createGoDeeperAction(deepBlameAction, blameHelp.getContent());
        blameGrid.addSpanningAligned(this.goDeeperAction.getControl(), 0, 4, 3, 1, true, true, true, true);
        com.syntevo.q.gui.LayoutHints.setMinimumSize(blameHelp.getControl(), new Point(200, 100));
        GridBuilder lineHistoryGrid = GridBuilder.create(lineHistoryHelp.getContent());
        lineHistoryGrid.addTopMarginRow();
        lineHistoryGrid.addFillRow();
        // Reuses the navigation controller's header text, titled "Line History" by the decorator.
        StyledText headerText = NavigationController.createHeaderText(lineHistoryHelp.getContent());
        com.syntevo.q.gui.HeaderDecorator headerDecorator = new com.syntevo.q.gui.HeaderDecorator();
        headerDecorator.setTitle("Line History");
        headerDecorator.install(headerText);
        lineHistoryGrid.add(headerText, lineHistoryGrid.addColumn(), 1);
        lineHistoryGrid.addSpacingColumn();
        lineHistoryGrid.addSpanning(this.lineHistoryView.getControl(), lineHistoryGrid.addFillColumn(), 0, 1, 2);
        com.syntevo.q.gui.LayoutHints.setMinimumSize(lineHistoryHelp.getControl(), new Point(100, 100));
        // Origin grid: the origin controller goes in row 0 and the origin toolbar in row 1, and
        // the origin view spans both rows of the fill column.
        GridBuilder originGrid = GridBuilder.create(originHelp.getContent());
        originGrid.addFillRow();
        originGrid.addToolRow();
        originGrid.add(this.originController.createControl(originHelp.getContent()), originGrid.addFixedColumn(), 0);
        originGrid.add(viewCommands.createOriginToolbar(originHelp.getContent()), originGrid.addPackedColumn(), 1);
        originGrid.addSpacingColumn();
        originGrid.addSpanning(this.originView.getControl(), originGrid.addFillColumn(), 0, 1, 2);
        com.syntevo.q.gui.LayoutHints.setMinimumSize(originHelp.getControl(), new Point(200, 100));
        // The origins panel and the log panel each get their own NavigationProvider.
        this.originsPanel = new OriginsPanel(new NavigationProvider(), this.context.getTaskRunner(), this.context.getRunnerHandle(), this.context.getDisplayOptions(), preferenceStore, this.context.getLayout());
        Control originsControl = this.originsPanel.createControl(viewStack);
        this.logPanel = new CommitCompareView(new NavigationProvider(), this.context.getTaskRunner(), this.context.getRunnerHandle(), this.context.getDisplayOptions(), preferenceStore, this.context.getLayout());
        Composite logComposite = com.syntevo.q.gui.WidgetFactory.createComposite(viewStack);
        GridBuilder logGrid = GridBuilder.create(logComposite);
        logGrid.addFillRow();
        logGrid.addButtonRow();
        // The log panel fills row 0, and the Blame button in row 1 sends the log selection back to
        // blame.
        logGrid.addAligned(this.logPanel.createControl(logComposite), logGrid.addFillColumn(), 0, true, true, true, true);
        logGrid.addAligned(createBlameAction(logComposite).getControl(), logGrid.addPackedColumn(), 1, true, true, true, true);
        SearchBar searchBar = new SearchBar(this.context.getNotifications(), this.notificationChannel);
        // The search bar searches through the commit tree's finder.
        searchBar.setFinder(this.commitTreeController.createFinder());
        GridBuilder contentGrid = GridBuilder.create(this.content);
        contentGrid.addFillRow();
        // macOS gets an extra leading spacing column before the panel container.
        if (Platform.isMacOs()) {
            contentGrid.addSpacingColumn();
        }
        contentGrid.add(this.panelContainer, contentGrid.addFillColumn(), 0);
        contentGrid.addAligned(searchBar.getView().createControl(this.content), contentGrid.addPackedColumn(), 0, false, false, true, true);
        contentGrid.add(this.viewState.createControl(searchBar, this.content), contentGrid.addColumn(), 0);
        // The notifications show in a bar below, across all columns.
        contentGrid.addSpanning(this.context.getNotifications().createControl(this.content), 0, contentGrid.addToolRow(), 4, 1);
        // SelectionSync gets its own display-bound runner from the task runner, separate from
        // progressService.
        this.selectionSync = new SelectionSync(deepBlameAction, composite, this.blameView.getStyledText(), this.colors, this.context.getPalette().getFontSettings(), this.context.getTaskRunner().forDisplay(parent.getDisplay()), helpRegistries);
        // Skipped while updateDepth is above zero, because refresh calls updateBlameSelection
        // itself after its update bracket closes.
        this.blameView.setLayoutChangeListener((rowCount, headerHeight) -> {
            if (this.updateDepth > 0) {
                return;
            }
            updateBlameSelection();
        });
        // Gets every split, stack and control that refresh and refreshAll later ask it to update
        // or initialize.
        this.updateCoordinator = new UpdateCoordinator(this.model, this.commitTreeController, this.blameView, this.lineHistoryView, this.originView, this.logPanel, this.originsPanel, this.originPane, sashForm, this.mainSplit, this.originSplit, paneStack, historyControl, originPaneControl, viewStack, logComposite, originsControl, originHelp, this.selectionSync);
        GitRepository repository = this.context.getRepository();
        TaskRunner taskRunner = this.context.getTaskRunner();
        this.blameUpdater = new BlameUpdater(this.model, repository, taskRunner, this.blameView, this.events, this.blameCache, this.errorHandler, false);
        this.fileUpdater = new FileUpdater(this.model, repository, taskRunner, this.originPane, this.errorHandler);
        this.originUpdater = new OriginUpdater(this.model, repository, taskRunner, this.originView, this.errorHandler);
        this.treeUpdater = new TreeUpdater(this.model, repository, taskRunner, this.historyPane, this.errorHandler);
        this.originViewUpdater = new OriginViewUpdater(this.model, repository, taskRunner, this.originView, this.errorHandler);
        this.helperState = new HelperState();
        // Data and option changes refresh the views unless they come from a refresh already
        // running, which would otherwise loop.
        this.events.addListener(changes -> {
            if (this.updateDepth > 0) {
                return;
            }
            refresh(false);
        }, new String[]{"model-data-changed", "model-options-changed"});
        // A view-mode change runs refreshAll, which also initializes the coordinator again; this
        // listener does not check updateDepth.
        this.events.addListener(changes -> refreshAll(), new String[]{"model-view-changed"});
        // The go-deeper label depends on both the origin confidence and the view mode, so it
        // listens to data and view changes.
        this.events.addListener(changes -> updateGoDeeperLabel(this.model), new String[]{"model-data-changed", "model-view-changed"});
        this.events.addListener(changes -> refreshOriginProgress(), new String[]{"model-origin-progress-changed"});
        this.events.addListener(changes -> updateNavigationTitle(), new String[]{"blame-progress-changed"});
        this.events.addListener(changes -> this.originView.update(this.model, this.blameView), new String[]{"show-line-numbers", "highlight-origin-changes"});
        // Fills all views from the model state set up in the constructor.
        refreshAll();
        return composite;
    }

    public final ErrorHandler getErrorHandler() {
        return this.errorHandler;
    }

    /**
     * Must run on the UI thread. The repository session stays open only while the start commit
     * (newCommit, or the head ref when null) and the first blame position are computed, and
     * try-with-resources closes it. A BlameException is reported through the error handler and
     * leaves the model unchanged.
     */
    public void openFile(@NotNull File path, @NotNull RepoPath repoPath, @Nullable CommitRef newCommit, @Nullable Integer jumpToLine) {
        com.syntevo.q.gui.UiThread.checkAccess();
        WorkTreeFile filePath = new WorkTreeFile(path);
        CommitRef sha;
        BlamePosition blameWith;
        try (RepoSession request = this.context.getRepository().open(filePath)) {
            try {
                RepoContext repositoryInfo = request.getContext();
                GitDirCheck gitDirCheck = new GitDirCheck(repositoryInfo.getRepoHandle().getGitDir());
                // The git-dir check runs only when it reports itself as required.
                if (gitDirCheck.isRequired()) {
                    gitDirCheck.perform();
                }
                sha = newCommit != null ? newCommit : repositoryInfo.getHeadRef();
                blameWith = BlameGenerator.initBlame(filePath, new CommitId(sha, repoPath), null, request.getContext());
            } catch (BlameException ex) {
                ErrorReporter.report(ex, false, this.errorHandler);
                return;
            }
        }
        // Both model changes run together in a later UI task bound to content, so their events
        // fire after openFile has returned. A null jumpToLine sets the third argument to true.
        com.syntevo.q.gui.UiThread.runAsync(() -> {
            this.model.setStartCommit(sha);
            this.model.setBlamePosition(blameWith, jumpToLine, jumpToLine == null, true);
        }, this.content);
    }

    /**
     * Blames the position anew, so the views show the refs and settings as they are now.
     */
    public void reload() {
        // Clearing before refresh means the updaters cannot reuse blame results stored before the
        // reload.
        this.blameCache.clear();
        refresh(false);
    }

    public BlameModel getModel() {
        return this.model;
    }

    public BlameTextView getBlameViewPanel() {
        return this.blameView;
    }

    public OriginView getOriginView() {
        return this.originView;
    }

    public CandidateFinder getCandidateFinder() {
        return this.candidateFinder;
    }

    public OriginsPanel getOriginsPanel() {
        return this.originsPanel;
    }

    public CommitCompareView getLogPanel() {
        return this.logPanel;
    }

    /**
     * For a file Foo.java in repository app, the title starts with "[app] Foo.java - ", followed
     * by the product name and edition. " (UNREGISTERED)" is added for an unregistered license. A
     * preview build adds the expiry as a US-English month name and day, unless the
     * hideBetaExpirationDate config flag is true.
     */
    public String getTitle() {
        BlamePosition position = this.model.getBlamePosition();
        StringBuilder name = new StringBuilder();
        if (position != null) {
            BlameRevision rev = position.getRevision();
            name.append("[").append(rev.getPath().getRepositoryName()).append("] ").append(rev.getPath().getFile().getName()).append(" - ");
        }
        name.append(Product.getName()).append(" ").append(Environment.getInstance().getEdition());
        Environment environment = Environment.getInstance();
        boolean registered = !this.context.getLicense().getInfo().isUnregistered();
        if (!registered) {
            name.append(" (UNREGISTERED)");
        }
        boolean hideExpiration = ConfigUtil.readBoolean("hideBetaExpirationDate", false);
        Date expirationDate = environment.getPreviewExpiration();
        if (expirationDate != null && !hideExpiration) {
            name.append(" Preview (expires on ").append(new SimpleDateFormat("MMMM d", Locale.US).format(expirationDate)).append(")");
        }
        return name.toString();
    }

    /**
     * Both context-menu actions work on the commits passed in by the menu.
     */
    protected TreeCallback createTreeCallback() {
        // Fresh actions are built each time the menu opens, so each one captures the commits of
        // that menu.
        return (menu, commits) -> {
            menu.add(createCopyShaAction(commits));
            menu.add(createCopyDetailsAction(commits));
        };
    }

    /**
     * Used at creation and on every view-mode change; the coordinator is initialized after refresh
     * has pushed the model into the views.
     */
    private void refreshAll() {
        refresh(false);
        this.updateCoordinator.initialize();
    }

    /**
     * Runs inside a model update bracket with updateDepth raised, so events fired meanwhile do not
     * restart refresh; the finally block undoes both even when an updater throws. With viewChanged
     * set, every view is updated. Otherwise only the views of the current mode are: blame updates
     * blame and line history, blameOrigin adds the origin view, and origins and log update only
     * their panel.
     */
    private void refresh(boolean viewChanged) {
        this.model.beginUpdate();
        // A counter rather than a flag, so a refresh nested through refreshAll stays guarded until
        // the outer one ends.
        this.updateDepth++;
        try {
            this.blameUpdater.update();
            this.fileUpdater.update();
            this.originUpdater.update();
            this.treeUpdater.update();
            this.originViewUpdater.update();
            this.historyPane.update(this.model);
            this.originPane.update(this.model);
            ViewMode viewMode = this.model.getViewMode();
            if (viewChanged) {
                this.blameView.update(this.model);
                this.lineHistoryView.update(this.model);
                this.originView.update(this.model, this.blameView);
                this.layoutState.refresh();
                this.originsPanel.update(this.model);
                this.logPanel.update(this.model);
            } else if (viewMode == ViewMode.blame) {
                this.blameView.update(this.model);
                this.lineHistoryView.update(this.model);
                this.layoutState.refresh();
            } else if (viewMode == ViewMode.blameOrigin) {
                this.blameView.update(this.model);
                this.lineHistoryView.update(this.model);
                this.originView.update(this.model, this.blameView);
                this.layoutState.refresh();
            } else if (viewMode == ViewMode.origins) {
                this.originsPanel.update(this.model);
            } else if (viewMode == ViewMode.log) {
                this.logPanel.update(this.model);
            }
            this.helperState.update(this.model);
            this.selectionSync.update(this.model);
        } finally {
            this.updateDepth--;
            this.model.endUpdate();
        }
        // Selection, coordinator and shell title are updated after the bracket closes, so they see
        // the finished model.
        updateBlameSelection();
        this.updateCoordinator.update();
        this.content.getShell().setText(getTitle());
    }

    private void updateNavigationTitle() {
        // A progress event can arrive after the tab has been disposed.
        if (this.navigationTab.isDisposed()) {
            return;
        }
        // A progress text such as "3/10" gives the tab "Navigation (3/10)" and marks both
        // controllers busy; null restores "Navigation" and clears busy.
        String title = this.blameUpdater.getProgressText();
        boolean busy = title != null;
        this.navigationTab.setText("Navigation" + (busy ? " (" + title + ")" : ""));
        this.commitTreeController.setBusy(busy);
        this.navigationController.setBusy(busy);
    }

    private void refreshOriginProgress() {
        this.originPane.refresh();
        updateGoDeeperLabel(this.model);
    }

    private void updateGoDeeperLabel(BlameModel model) {
        // Leaves the label unchanged while the go-deeper action is running.
        if (this.goDeeperAction.isBusy()) {
            return;
        }
        int progress = model.getOriginProgress();
        // A progress of 12 gives the suffix " (12 hunks processed)" after Text.format; 0 or less
        // gives no suffix.
        String progressSuffix = progress > 0 ? " (" + Text.format(progress + " hunks processed") + ")" : "";
        // "Investigate origins" is shown only in blame mode while origin confidence is below high;
        // every other case shows "Blame (go deeper)".
        if (model.getOriginConfidence() != Confidence.high && this.model.getViewMode() == ViewMode.blame) {
            this.goDeeperAction.setText("Investigate origins" + progressSuffix);
        } else {
            this.goDeeperAction.setText("Blame (go deeper)" + progressSuffix);
        }
    }

    private void updateBlameSelection() {
        ViewMode viewMode = this.model.getViewMode();
        // Acts only in the two blame modes and only when the blame view has a selection; the
        // caret's screen line is mapped to a blame line index.
        if (this.blameView.hasSelection() && (viewMode == ViewMode.blameOrigin || viewMode == ViewMode.blame)) {
            int index = this.blameView.getLineIndex(this.blameView.getCaretLine());
            // An empty blame view stores null instead of the mapped index.
            this.model.setBlameLineIndex(this.blameView.getLineCount() > 0 ? Integer.valueOf(index) : null);
        }
    }

    @NotNull
    private BlameAction createGoDeeperAction(Action action, Composite composite) {
        // The go-deeper button runs the shared DeepBlameAction inside the blame help content.
        return new GoDeeperCommand(this, "Blame (go deeper)", true, action, composite);
    }

    @NotNull
    private BlameAction createBlameAction(Composite composite) {
        // The log panel's Blame button reports to a BlameCommandListener for this window.
        return new BlameCommand(this, "Blame", false, new BlameCommandListener(this), composite);
    }

    @NotNull
    private LayoutState createLayoutState() {
        // Called from the constructor, so this listener exists before setHorizontalLayout can post
        // frame-layout-changed.
        LayoutState layoutState = new LayoutState(this);
        this.events.addListener(changes -> layoutState.refresh(), new String[]{"frame-layout-changed"});
        return layoutState;
    }

    private Action createCopyShaAction(List commits) {
        // Copies the SHAs of the commits the menu was opened on, with the blame view's selection
        // provider.
        return new CopyShaCommand(this, "Copy SHA", commits, this.blameView.getSelectionProvider());
    }

    private Action createCopyDetailsAction(List commits) {
        // Uses the display options' date format, so copied details show dates the same way as the
        // views.
        DateFormat dateFormat = this.context.getDisplayOptions().getDateSettings().getDateFormat();
        return new CopyDetailsCommand(this, "Copy Details", commits, this.blameView.getSelectionProvider(), dateFormat);
    }

    @NotNull
    private static String getLogViewHelp() {
        return "This view shows the Log for the investigated file and for all previous files you have navigated to. For the selected commit, the file's content will be displayed in the *Blame* view and a summary of all modified files will be displayed in the *Files* view (*Log* perspective).";
    }

    @NotNull
    private static String getBlameViewHelp() {
        return "This view shows the blame for the selected file\\/commit from the *Navigation* tree. When selecting a line " + Product.getName() + " will start searching for the origin of this line and show results in the *Origin Candidates* view (only available in the *Blame+Origins* perspective). The best origin candidate will be selected and highlighted. " + Product.getName() + " will follow across line moves and file renames and taking into account the line's vicinity, so origin candidates will usually be blocks, not just single lines.";
    }

    @NotNull
    private static String getLineHistoryHelp() {
        return "This view shows how the selected line from the *Blame* view has changed in the past.";
    }

    @NotNull
    private static String getOriginViewHelp() {
        return "The *Origin View*: it highlights the selected origin candidate. By invoking *Blame (go deeper)* BravaRix will move its /focus/ onto the shown file\\/commit and select the corresponding commit in the *Navigation* view.";
    }

    @NotNull
    private static BlameColors createColors(ColorPalette colors, Control control) {
        // Added, removed and uncommitted come from the theme colors for control. The other base
        // colors come from the palette.
        com.syntevo.q.gui.Rgb added = com.syntevo.q.gui.Rgb.of(com.syntevo.q.gui.ColorLookup.get(ColorKeys.ADDED, control));
        com.syntevo.q.gui.Rgb removed = com.syntevo.q.gui.Rgb.of(com.syntevo.q.gui.ColorLookup.get(ColorKeys.REMOVED, control));
        com.syntevo.q.gui.Rgb uncommitted = com.syntevo.q.gui.Rgb.of(com.syntevo.q.gui.ColorLookup.get(ColorKeys.UNCOMMITTED, control));
        com.syntevo.q.gui.Rgb defaultFg = colors.getDefaultForeground();
        com.syntevo.q.gui.Rgb defaultBg = colors.getDefaultBackground();
        com.syntevo.q.gui.Rgb selectionBg = colors.getSelectionBackground();
        Display display = control.getDisplay();
        // Text, header, selection, grid and separator colors come from a ColorSource over the
        // palette for this display.
        ColorSource syntaxColors = ColorSource.create(() -> colors, display);
        // The argument order must match BlameColors' constructor. The added and removed colors are
        // each passed twice, and the scaled variants use factors 0.8, 1.1 and 1.3 on their base
        // colors. Every Color is made on control's display.
        return new BlameColors(added.toColor(display), removed.toColor(display), com.syntevo.q.gui.Rgb.scale(added, 0.8).toColor(display), added.toColor(display), removed.toColor(display), com.syntevo.q.gui.Rgb.scale(added, 0.8).toColor(display), uncommitted.toColor(display), com.syntevo.q.gui.Rgb.scale(uncommitted, 1.3).toColor(display), com.syntevo.q.gui.Rgb.scale(uncommitted, 0.8).toColor(display), syntaxColors.getTextColor(), com.syntevo.q.gui.Rgb.scale(defaultFg, 1.1).toColor(display), syntaxColors.getHeaderForeground(), syntaxColors.getHeaderBackground(), com.syntevo.q.gui.Rgb.scale(defaultBg, 1.1).toColor(display), syntaxColors.getSelectionForeground(), syntaxColors.getSelectionBorder(), com.syntevo.q.gui.Rgb.scale(selectionBg, 1.1).toColor(display), syntaxColors.getSelectedLineBackground(), syntaxColors.getGridColor(), syntaxColors.getSeparatorColor(), syntaxColors.getSeparatorColor(), com.syntevo.q.gui.Rgb.DEFAULT.toColor(display));
    }

    /**
     * Maps a click on a gutter link to a navigation. Objects that are not HitRegion are ignored.
     * Nothing happens until the model has both options and blame lines.
     */
    static com.syntevo.q.gui.SelectionListener createSelectionListener(@NotNull BlameModel model) {
        // The anchor's index in the clicked file version becomes the new cursor line.
        return object -> {
            if (!(object instanceof HitRegion)) {
                return;
            }
            HitRegion region = (HitRegion) object;
            BlameLine anchor = region.getBlame();
            BlameLineList lines = region.getFileVersion();
            int lineNumber = lines.indexOf(anchor);
            BlameResult options = model.getBlameResult();
            BlameLineList blameLines = model.getBlameLines();
            // Nothing happens until the model has both a blame result and blame lines.
            if (options == null || blameLines == null) {
                return;
            }
            int blameLineIndex = blameLines.indexOf(region.getRow().getLine());
            Integer caretIndex = model.getBlameLine().getLine();
            // The caret's blame line is used only for a non-negative caret index.
            BlameLine highlightedBlameLine = caretIndex != null && caretIndex.intValue() >= 0 ? blameLines.get(caretIndex.intValue()) : null;
            Integer newCursorLine;
            if (lineNumber >= 0) {
                if (highlightedBlameLine != null && highlightedBlameLine.getOriginVersion() == region.getRow().getLine().getOriginVersion()) {
                    newCursorLine = lineNumber + (caretIndex.intValue() - blameLineIndex);
                } else {
                    newCursorLine = lineNumber;
                }
            } else {
                newCursorLine = null;
            }
            // The new position combines the current result's root with the commit of the clicked
            // file version; a null cursor sets the third argument to true.
            model.setBlamePosition(new BlamePosition(options.getRoot(), lines.getCommitId()), newCursorLine, newCursorLine == null, false);
        };
    }
}
