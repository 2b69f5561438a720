/*
 * Checks that the blame window's parts (background blamer, text view and gutter, origin search and
 * views, commit list, panes, layout coordinator, grid builder and search bar) work together on a
 * live SWT display against a small git repository in a temporary directory. Each test gets fresh
 * model, cache, event bus and task runner fields, and open() builds three commits of f.txt plus
 * one of g.txt before creating the blame view and updater. Helpers open a file through the
 * repository session and then let the updater blame it. Background results arrive through the
 * display's event loop, so tests pump it with waitFor until a condition holds. Updater failures
 * land in errors, and every blame progress change is recorded in progress.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The parts the blame window builds, wired as its constructor and createControl wire them, on a
 * real display and a real repository; the window itself stays behind its licence check.
 */
class BlameWindowTest {

    /**
     * A new directory for each test; the repository of open() lives here and goes away with it.
     */
    @TempDir
    File dir;

    /**
     * Shared by all tests and made once, since SWT allows one display per thread; tests pump this
     * one for background results.
     */
    static Display display;
    Shell shell;
    TestRepo repo;
    /**
     * The three commits of f.txt made in open(), kept so tests can compare blame positions against
     * their ids.
     */
    RevCommit c1;
    RevCommit c2;
    RevCommit c3;

    /**
     * JUnit makes a new instance per test, so these final fields start empty for each test and no
     * state carries over.
     */
    final EventBus events = new EventBus();
    final BlameCache cache = new BlameCache();
    final DisplayOptions options = new DisplayOptions(new Settings());
    /**
     * The model is the hub: updaters write results into it and views and controllers read from it.
     */
    final BlameModel model = new BlameModel(cache, events, options);
    final GitRepository repository = new GitRepository(new Settings());
    final TaskRunner runner = new TaskRunner();
    /**
     * Receives every throwable the updaters hand to their error handler; tests assert it stays
     * empty or wait until it is not.
     */
    final List<Throwable> errors = new ArrayList<>();
    /**
     * One entry per "blame-progress-changed" event, holding the updater's progress text at that
     * moment; a null entry means the blame had ended.
     */
    final List<String> progress = new ArrayList<>();
    BlameColors colors;
    BlameTextView blameView;
    BlameUpdater blameUpdater;

    @BeforeAll
    static void createDisplay() {
        display = Display.getDefault();
    }

    @BeforeEach
    void open() throws Exception {
        // Sized so views laid out inside it get real pixel sizes.
        shell = new Shell(display);
        shell.setSize(900, 600);
        repo = new TestRepo(dir);
        c1 = repo.commit("one", "f.txt", "alpha\nbravo\ncharlie\n");
        c2 = repo.commit("two", "f.txt", "x\nalpha\nbravo\ncharlie\n");
        c3 = repo.commit("three", "f.txt", "x\nalpha\nBravo\ncharlie\n");
        // The last commit touches only g.txt, so HEAD is a commit in which f.txt did not change.
        repo.commit("other file", "g.txt", "g\n");
        Color white = display.getSystemColor(SWT.COLOR_WHITE);
        Color green = display.getSystemColor(SWT.COLOR_GREEN);
        // Only a few slots get colours that differ from white, so assertions on line backgrounds
        // can tell the highlighted ones apart.
        colors = new BlameColors(green, white, white, white, white, white, white, white, white, white, white, white, white, white, white, white,
                display.getSystemColor(SWT.COLOR_CYAN), display.getSystemColor(SWT.COLOR_YELLOW), white, white, white, white);
        // The view gets the runner bound to this display, so its work reaches the widgets through
        // the same event loop that waitFor pumps.
        blameView = BlameTextView.create(shell, colors, options, runner.forDisplay(display));
        // Failures of the background blame go to errors::add, which the tests read.
        blameUpdater = new BlameUpdater(model, repository, runner, blameView, events, cache, errors::add, false);
        // Records the progress text on each progress event so a test can check the whole sequence
        // a blame went through.
        events.addListener(changes -> progress.add(blameUpdater.getProgressText()), new String[]{"blame-progress-changed"});
        // Given a size so the text lays out lines with pixel positions that the gutter and hit
        // tests use.
        blameView.getControl().setSize(600, 400);
    }

    @AfterEach
    void close() {
        shell.dispose();
        // Closes the repository after the shell is gone, so the temporary directory can be
        // removed.
        repo.close();
    }

    /**
     * Runs the event loop until the condition holds or 20000 ms have passed, then fails with
     * "timed out". readAndDispatch returns false when nothing is pending, and only then does the
     * loop sleep.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (!display.readAndDispatch()) {
                // Woken at least every 100 ms, so the time out is seen.
                display.timerExec(100, () -> { });
                display.sleep();
            }
        }
    }

    /**
     * Opens the file at the commit, or at HEAD, through the parts openFile runs; a failure is thrown.
     */
    void open(String path, CommitRef commit) throws Exception {
        // Wraps the path in the temporary repository as a work tree file, the form repository.open
        // takes.
        WorkTreeFile file = new WorkTreeFile(new File(dir, path));
        // The session is closed once the model holds the new position; the model keeps no
        // reference to it.
        try (RepoSession request = repository.open(file)) {
            GitDirCheck check = new GitDirCheck(request.getContext().getRepoHandle().getGitDir());
            // A real repository needs the git directory check, so this asserts it is required
            // before performing it.
            assertTrue(check.isRequired());
            check.perform();
            // A null commit stands for HEAD, as openAndBlame passes it.
            CommitRef sha = commit != null ? commit : request.getContext().getHeadRef();
            // Resolves the revision and start position to blame; a bad path or commit throws here,
            // before the model is touched.
            BlamePosition position = BlameGenerator.initBlame(file, new CommitId(sha, RepoPath.of(path)), null, request.getContext());
            model.setStartCommit(sha);
            // The start commit is set first, then the position; the updaters read both from the
            // model.
            model.setBlamePosition(position, null, true, true);
        }
    }

    void openAndBlame() throws Exception {
        // Most tests blame f.txt, the file with history in all three commits.
        openAndBlame("f.txt");
    }

    /**
     * Opens the file at HEAD, then lets the blame updater blame it to the end.
     */
    void openAndBlame(String path) throws Exception {
        open(path, null);
        // Starts the background blame; it runs on the task runner and reports through events.
        blameUpdater.update();
        // The lines check keeps the wait from ending before any result is in the model, not just
        // when the progress text is null.
        waitFor(() -> blameUpdater.getProgressText() == null && model.getBlameLines() != null);
    }

    @Test
    void summaryBlamesInTheBackgroundAndReportsFailures() throws Exception {
        openAndBlame();
        // HEAD did not change f.txt: the blame moves to c3, the newest version that did.
        assertEquals(new CommitId(HashIds.fromAnyObjectId(c3), RepoPath.of("f.txt")), model.getBlamePosition().getCommitId());
        assertEquals(List.of("x", "alpha", "Bravo", "charlie"), model.getLineTexts());
        assertTrue(model.getBlameResult().isFrozen());
        // The first progress text shows the count before any work, a later one shows one step, and
        // the last is null once the blame is done.
        assertEquals("0/0", progress.get(0));
        assertTrue(progress.contains("0/1"));
        assertNull(progress.get(progress.size() - 1));
        assertTrue(errors.isEmpty());

        // A revision at an id that is none of the repository's commits, so blaming it must fail.
        BlameRevision missing = BlameRevision.create(new WorkTreeFile(new File(dir, "f.txt")),
                new CommitId(HashIds.parseId("0123456789abcdef0123456789abcdef01234567"), RepoPath.of("f.txt")));
        model.setBlamePosition(new BlamePosition(missing, missing.getStart()), null, true, true);
        blameUpdater.update();
        // The failure reaches the error handler rather than being thrown, and progress is cleared
        // after it.
        waitFor(() -> !errors.isEmpty());
        assertNull(blameUpdater.getProgressText());
    }

    @Test
    void blamingAnewShowsNewRefsAndTheTabSize() throws Exception {
        openAndBlame();
        // A tag and a new tab size made after the first blame are seen only if the next update
        // blames anew.
        repo.git.tag().setName("v2").setObjectId(c2).call();
        options.getSettings().setTabSize(8);
        // A refresh (BlameWindow.reload) relies on this: once the first blame has ended and the
        // window's cache is cleared, the blame updater blames anew.
        waitFor(() -> !runner.isBusy());
        cache.clear();
        blameUpdater.update();
        waitFor(() -> blameUpdater.getProgressText() == null);
        // The cached graph of the new blame; the row for c2 must carry the tag made after the
        // first blame.
        BlameGraph graph = cache.getGraph(model.getBlamePosition().getRevision(), false, false, model.getEffectiveCharset());
        BaseNode row = graph.getSortedUnits().stream().filter(unit -> unit.getSha().equals(HashIds.fromAnyObjectId(c2))).findFirst().get();
        // The new tag is the first label of c2's row.
        assertEquals("v2", ((RefEntry) row.getLabels().get(0)).getShortName());
        blameView.update(model);
        // The tab size reaches the text widget only on a view update.
        assertEquals(8, blameView.getStyledText().getTabs());
    }

    @Test
    void blameViewShowsTheFileWithItsGutterAndCopiesCommits() throws Exception {
        // Maps the caret's text line back to a blame line, so moving the caret changes the model's
        // selected line.
        blameView.setLayoutChangeListener((rows, header) -> model.setBlameLineIndex(blameView.getLineIndex(blameView.getCaretLine())));
        openAndBlame();
        blameView.update(model);
        assertEquals("x\nalpha\nBravo\ncharlie", blameView.getStyledText().getText());
        assertEquals(4, blameView.getLineCount());

        blameView.getStyledText().setCaretOffset(blameView.getStyledText().getOffsetAtLine(2));
        assertEquals(2, model.getBlameLine().getLine());

        blameView.setHighlightChanges(true);
        // Bravo is the line c3 changed and gets the added background; alpha, older than c3, keeps
        // none.
        assertEquals(colors.getAdded(), blameView.getStyledText().getLineBackground(2));
        assertNull(blameView.getStyledText().getLineBackground(1));

        // Selected from the start of line 2 to the start of line 3, the copy commands take line 2 alone.
        List<CommitInfo> commits = new ArrayList<>();
        // The callback receives the commits of the rows the context menu would act on.
        blameView.setContextMenuCallback((menu, chosen) -> commits.addAll(chosen));
        blameView.getStyledText().setSelection(blameView.getStyledText().getOffsetAtLine(2), blameView.getStyledText().getOffsetAtLine(3));
        // A MenuDetect event makes the view collect the selected rows and call the callback.
        blameView.getStyledText().notifyListeners(SWT.MenuDetect, new Event());
        assertEquals(List.of(model.getBlameRows().get(2).getCommit()), commits);
        // Copy SHA puts the full id of each commit on the clipboard; here that is c3's.
        new CopyShaCommand(null, "Copy SHA", commits, blameView.getSelectionProvider()).perform();
        Clipboard clipboard = new Clipboard(display);
        assertEquals(c3.name(), clipboard.getContents(TextTransfer.getInstance()));
        // The details copy is id, author and the year from the given format, then the message on
        // the next line.
        new CopyDetailsCommand(null, "Copy Details", commits, blameView.getSelectionProvider(), new java.text.SimpleDateFormat("yyyy")).perform();
        assertEquals(c3.name() + " Ann Author 2020\nthree", clipboard.getContents(TextTransfer.getInstance()));
        clipboard.dispose();
    }

    @Test
    void gutterLinkMovesTheBlameToItsTarget() throws Exception {
        openAndBlame();
        blameView.update(model);
        model.setBlameLineIndex(2);
        // The listener from BlameWindow moves the model when a gutter link is followed.
        blameView.setSelectionListener(BlameWindow.createSelectionListener(model));
        // The gutter is the second child of the view's composite, next to the text.
        BlameGutter gutter = (BlameGutter) ((org.eclipse.swt.widgets.Composite) blameView.getControl()).getChildren()[1];
        gutter.setSize(gutter.computeSize(SWT.DEFAULT, 400));
        Event event = new Event();
        // Painting once onto an off-screen image lays out the gutter's links, so findHit has areas
        // to find.
        event.gc = new org.eclipse.swt.graphics.GC(new org.eclipse.swt.graphics.Image(display, gutter.getSize().x, 400));
        gutter.notifyListeners(SWT.Paint, event);
        // Bravo is c3's own line: its only link, the "~", leads to the bravo it replaced in c2.
        Event click = new Event();
        // Starts at the right edge of row 2 and steps left one pixel at a time until a link is
        // hit; passing x = 0 fails the test.
        click.x = gutter.getSize().x;
        click.y = blameView.getStyledText().getLinePixel(2) + 2;
        click.button = 1;
        while (gutter.findHit(new org.eclipse.swt.graphics.Point(click.x, click.y)) == null) {
            assertTrue(--click.x >= 0, "no link in the row");
        }
        // Button 1 released on the link follows it.
        gutter.notifyListeners(SWT.MouseUp, click);
        assertEquals(new CommitId(HashIds.fromAnyObjectId(c2), RepoPath.of("f.txt")), model.getBlamePosition().getCommitId());
        assertEquals(2, model.getBlameSelection().getLine());
    }

    @Test
    void openingAFileAtACommitWhereItHadAnotherNameIsReported() throws Exception {
        // After the rename, h.txt exists at HEAD but not at c3.
        repo.move("f.txt", "h.txt");
        repo.commitIndex("rename");
        // openFile hands a BlameException to the window's error handler.
        BlameException error = assertThrows(BlameException.class, () -> open("h.txt", HashIds.fromAnyObjectId(c3)));
        assertEquals("h.txt is no file at commit " + c3.name(), error.getMessage());
        // The failed open leaves the model without a position.
        assertNull(model.getBlamePosition());
    }

    @Test
    void lineHistoryAndOriginsFollowTheSelectedLine() throws Exception {
        openAndBlame();
        model.setBlameLineIndex(2);
        // The history view shows the selected line's versions newest first: Bravo, then bravo.
        LineHistoryView history = LineHistoryView.create(shell, colors, runner.forDisplay(display));
        history.update(model);
        assertEquals("Bravo\nbravo", history.getStyledText().getText());

        // Bravo replaced bravo of c2, which stands unchanged since c1: in place it is c1's
        // line; c3's diff against c2 gives the replaced line as a similarity, picked first.
        new OriginUpdater(model, repository, runner, null, errors::add).update();
        waitFor(() -> model.getOriginCandidates() != null);
        // Two candidates: the similar bravo of c2 and c1's line in place.
        assertEquals(2, model.getOriginCandidates().size());
        RangeMatch similar = model.getOriginCandidate().getMatch();
        assertEquals(MatchType.SIMILARITY, similar.getType());
        // 0.8 is the similarity score found between Bravo and the bravo it replaced.
        assertEquals(0.8, similar.getScore(), 1e-9);
        assertEquals(2, similar.getOther().getStart());
        // With two candidates and none sure, confidence is low.
        assertEquals(Confidence.low, model.getOriginConfidence());
        new OriginViewUpdater(model, repository, runner, null, errors::add).update();
        // The origin shown first is c2's file, so its four lines are loaded.
        assertEquals(List.of("x", "alpha", "bravo", "charlie"), model.getOriginContents().getLines());

        CandidateFinder candidates = new CandidateFinder(model, cache, options);
        // Candidate 1 is the in-place one; choosing it loads c1's three lines instead.
        candidates.selectCandidate(1);
        assertEquals(MatchType.IN_PLACE, model.getOriginCandidate().getMatch().getType());
        new OriginViewUpdater(model, repository, runner, null, errors::add).update();
        assertEquals(List.of("alpha", "bravo", "charlie"), model.getOriginContents().getLines());
        OriginView originView = new OriginView(shell, colors, runner.forDisplay(display));
        originView.setHighlightOrigin(true);
        originView.setShowDates(true);
        originView.update(model, blameView);
        // The origin view's text is the second child of its composite.
        org.eclipse.swt.custom.StyledText originText = (org.eclipse.swt.custom.StyledText) ((org.eclipse.swt.widgets.Composite) originView.getControl()).getChildren()[1];
        assertEquals("alpha\nbravo\ncharlie", originText.getText());
        assertEquals(colors.getModified(), originText.getLineBackground(1));
        assertEquals(SWT.BOLD, originText.getStyleRangeAtOffset(originText.getOffsetAtLine(1)).fontStyle);
        assertNull(originText.getStyleRangeAtOffset(0));
        // charlie comes from the file shown: the marks move to its block there, alpha to charlie.
        // As a refresh does, the view is updated while the search still runs, then with its result.
        model.setBlameLineIndex(3);
        new OriginUpdater(model, repository, runner, null, errors::add).update();
        new OriginViewUpdater(model, repository, runner, null, errors::add).update();
        waitFor(() -> model.getOriginTarget().getLine() == 3);
        new OriginViewUpdater(model, repository, runner, null, errors::add).update();
        originView.update(model, blameView);
        // After the move to charlie's block, alpha at offset 0 carries the bold mark.
        assertEquals(SWT.BOLD, originText.getStyleRangeAtOffset(0).fontStyle);

        DeepBlameAction deeper = new DeepBlameAction(model);
        // Syncing with the model enables go deeper, since a candidate is chosen.
        new SelectionSync(deeper, shell, blameView.getStyledText(), colors, display.getSystemFont().getFontData(), null, new HelpRegistries()).update(model);
        assertTrue(deeper.isEnabled());
        // Go deeper moves the blame into the chosen origin, c1.
        new GoDeeperCommand(null, "Blame (go deeper)", true, deeper, shell).getControl().notifyListeners(SWT.Selection, new Event());
        assertEquals(new CommitId(HashIds.fromAnyObjectId(c1), RepoPath.of("f.txt")), model.getBlamePosition().getCommitId());
        assertEquals(2, model.getBlameSelection().getLine());
        // There the line has no origin: once its search is done, the origin view empties.
        blameUpdater.update();
        waitFor(() -> blameUpdater.getProgressText() == null && model.getBlameResult().isFrozen());
        new OriginUpdater(model, repository, runner, null, errors::add).update();
        waitFor(() -> model.getBlameLine().equals(model.getOriginTarget()));
        assertNull(model.getOriginFile());
        new OriginViewUpdater(model, repository, runner, null, errors::add).update();
        assertNull(model.getOriginContents());
    }

    @Test
    void originSearchPostsItsProgressAndDropsTheResultOfALineLeft() throws Exception {
        openAndBlame();
        List<Integer> counts = new ArrayList<>();
        events.addListener(changes -> counts.add(model.getOriginProgress()), new String[]{"model-origin-progress-changed"});
        OriginUpdater updater = new OriginUpdater(model, repository, runner, null, errors::add);
        // Bravo's search starts, then the selection moves to x and starts another before the first
        // can finish.
        model.setBlameLineIndex(2);
        updater.update();
        model.setBlameLineIndex(0);
        updater.update();
        waitFor(() -> model.getOriginCandidates() != null);
        // Only x's search reports: c2 added x, one hunk; no commit changed x since, so its one
        // candidate is sure.
        assertEquals(List.of(1), counts);
        assertEquals(0, model.getOriginTarget().getLine());
        assertEquals(1, model.getOriginCandidates().size());
        assertEquals(Confidence.high, model.getOriginConfidence());
        // After the search ends, progress reads -1.
        assertEquals(-1, model.getOriginProgress());
        assertTrue(errors.isEmpty());
    }

    @Test
    void aPureAdditionIsNoSimilarityCandidate() throws Exception {
        // echo shares an "o" with the Bravo the same commit replaced: not alike enough.
        repo.commit("five", "f.txt", "x\nalpha\nBravo!\ncharlie\necho\n");
        openAndBlame();
        model.setBlameLineIndex(4);
        new OriginUpdater(model, repository, runner, null, errors::add).update();
        waitFor(() -> model.getOriginCandidates() != null);
        assertEquals(1, model.getOriginCandidates().size());
        assertEquals(Confidence.high, model.getOriginConfidence());
    }

    @Test
    void candidateFilesPaneShowsTheClickedFileAndEachFileOnce() throws Exception {
        // Created before any blame, with no other collaborators, so it fills only from the model.
        OriginPane originPane = new OriginPane(model, null, null, null);
        org.eclipse.swt.widgets.Table table = (org.eclipse.swt.widgets.Table) originPane.createControl(shell);
        openAndBlame();
        model.setBlameLineIndex(2);
        new OriginUpdater(model, repository, runner, null, errors::add).update();
        waitFor(() -> model.getOriginCandidates() != null);
        // Bravo is like c2's bravo, the origin shown, and in place c1's line.
        originPane.update(model);
        // The pane starts on the origin file, c2's, the similarity candidate picked first.
        assertEquals(model.getOriginFile(), originPane.getSelection());
        assertEquals(HashIds.fromAnyObjectId(c2), model.getOriginSelection().getCommitId().getCommit());
        table.setSelection(0);
        // Clicking row 0 selects c1's file.
        table.notifyListeners(SWT.Selection, new Event());
        assertEquals(HashIds.fromAnyObjectId(c1), model.getOriginSelection().getCommitId().getCommit());
        // Picking a file chooses no candidate match yet.
        assertNull(model.getOriginMatch());
        // The origin controller's text names the selected file's commit in formatted short form.
        assertTrue(new OriginController(model, null, options, null).getText().contains(" at " + CommitIdFormatter.format(HashIds.fromAnyObjectId(c1))));
        new CandidateFinder(model, cache, options).selectCandidate(1);
        // Choosing candidate 1 gives the in-place match.
        assertEquals(MatchType.IN_PLACE, model.getOriginMatch().getType());

        // Bravo! stood in place in c3, and is like c3's Bravo: one file.
        repo.commit("five", "f.txt", "x\nalpha\nBravo!\ncharlie\n");
        // Blames again from the new HEAD, which changed f.txt.
        openAndBlame();
        model.setBlameLineIndex(2);
        new OriginUpdater(model, repository, runner, null, errors::add).update();
        waitFor(() -> model.getOriginCandidates() != null);
        assertEquals(2, model.getOriginCandidates().size());
        // Both candidates lie in the same file, so the file list has one entry.
        assertEquals(1, model.getOriginCandidateFiles().size());
    }

    @Test
    void investigateOriginsShowsBlameAndOrigins() throws Exception {
        openAndBlame();
        model.setBlameLineIndex(2);
        new OriginUpdater(model, repository, runner, null, errors::add).update();
        waitFor(() -> model.getOriginCandidates() != null);
        // Two candidates, none sure: in the Blame perspective the button reads "Investigate origins".
        assertEquals(Confidence.low, model.getOriginConfidence());
        // Pressed while the origin is uncertain, the button switches to the blame-and-origin mode.
        new GoDeeperCommand(null, "Investigate origins", true, new DeepBlameAction(model), shell).getControl().notifyListeners(SWT.Selection, new Event());
        // Pending events are drained so the mode switch has taken effect before the asserts.
        while (display.readAndDispatch()) {
        }
        assertEquals(ViewMode.blameOrigin, model.getViewMode());
        // Investigating does not move the blame; it stays at c3.
        assertEquals(new CommitId(HashIds.fromAnyObjectId(c3), RepoPath.of("f.txt")), model.getBlamePosition().getCommitId());
    }

    @Test
    void navigationListsCommitsAndFillsThePanes() throws Exception {
        CommitTreeController commits = new CommitTreeController(model, repository, events, options, runner, errors::add);
        Control list = commits.createControl(shell);
        list.setSize(400, 200);
        // The layout state always answers true; the controller only needs it present here.
        NavigationController navigation = new NavigationController(model, new TaskRunnerHandle(runner), options, new LayoutState(() -> true));
        navigation.createControl(shell);
        openAndBlame();
        // The header reads the path, the 7-character short id, then the commit date in
        // parentheses.
        assertTrue(navigation.getText().startsWith("f.txt at " + c3.name().substring(0, 7) + " (2020-"));
        navigation.setBusy(true);
        // While busy, the text ends with an ellipsis.
        assertTrue(navigation.getText().endsWith(" ..."));

        OriginController origin = new OriginController(model, new TaskRunnerHandle(runner), options, new LayoutState(() -> true));
        origin.createControl(shell);
        // No origin search has run, so the origin controller shows its prompt.
        assertTrue(origin.getText().startsWith("In order to inspect available Origins"));

        HistoryPane historyPane = new HistoryPane(model, null, null, null);
        historyPane.createControl(shell);
        OriginPane originPane = new OriginPane(model, null, null, null);
        originPane.createControl(shell);
        new TreeUpdater(model, repository, runner, historyPane, errors::add).update();
        new FileUpdater(model, repository, runner, originPane, errors::add).update();
        // Waits for both background loads: the changed file list for the history pane and the
        // commit's files in the model.
        waitFor(() -> !historyPane.getItems().isEmpty() && model.getCommitFiles() != null);
        assertEquals(List.of("f.txt"), historyPane.getItems());
        historyPane.update(model);
        assertEquals("f.txt", historyPane.getSelection());
        // c3 changed only f.txt.
        assertEquals(1, model.getCommitFiles().size());
        CommitFile changed = model.getCommitFiles().get(0);
        assertEquals(FileChangeType.MODIFICATION, changed.getChangeKind());
        assertEquals(2, changed.getLinesMatch().getHunks().get(0).getOriginStart());
        assertTrue(errors.isEmpty());

        // The list shows c3, c2, c1 with c3 selected; going to the last row moves the blame to c1.
        Event end = new Event();
        end.keyCode = SWT.END;
        end.widget = list;
        // End moves to the last row, c1, and the list moves the blame with it.
        list.notifyListeners(SWT.KeyDown, end);
        assertEquals(new CommitId(HashIds.fromAnyObjectId(c1), RepoPath.of("f.txt")), model.getBlamePosition().getCommitId());
        blameUpdater.update();
        // c1's f.txt has three lines, which tells the new blame apart from the old four-line one.
        waitFor(() -> model.getBlameLines() != null && model.getLineTexts().size() == 3);
        assertEquals(List.of("alpha", "bravo", "charlie"), model.getLineTexts());

        // A move from outside the list, as going deeper, selects its row: the row above c2 is c3.
        model.setBlameCommit(new CommitId(HashIds.fromAnyObjectId(c2), RepoPath.of("f.txt")), null, true);
        Event up = new Event();
        up.keyCode = SWT.ARROW_UP;
        up.widget = list;
        // Up from c2's row, selected by the model change above, moves to c3.
        list.notifyListeners(SWT.KeyDown, up);
        assertEquals(new CommitId(HashIds.fromAnyObjectId(c3), RepoPath.of("f.txt")), model.getBlamePosition().getCommitId());
    }

    @Test
    void historyPaneBlamesTheClickedFileAtItsCommit() throws Exception {
        HistoryPane historyPane = new HistoryPane(model, null, null, null);
        org.eclipse.swt.widgets.Table table = (org.eclipse.swt.widgets.Table) historyPane.createControl(shell);
        // g.txt is blamed at HEAD, the commit that changed it.
        openAndBlame("g.txt");
        // In log mode the history pane lists every file of the commit.
        model.setViewMode(ViewMode.log);
        new TreeUpdater(model, repository, runner, historyPane, errors::add).update();
        waitFor(() -> !historyPane.getItems().isEmpty());
        assertEquals(List.of("f.txt", "g.txt"), historyPane.getItems());
        // The commit of the current blame line, HEAD, where both files exist.
        CommitRef head = model.getBlameLine().getCommitId().getCommit();
        table.setSelection(0);
        table.notifyListeners(SWT.Selection, new Event());
        // Clicking f.txt blames it at that same commit and returns to blame mode.
        assertEquals(new CommitId(head, RepoPath.of("f.txt")), model.getBlamePosition().getCommitId());
        assertEquals(ViewMode.blame, model.getViewMode());
        blameUpdater.update();
        // Blaming f.txt gives four lines, which tells its result apart from g.txt's single line.
        waitFor(() -> blameUpdater.getProgressText() == null && model.getLineTexts() != null && model.getLineTexts().size() == 4);
        assertEquals(List.of("x", "alpha", "Bravo", "charlie"), model.getLineTexts());
    }

    static Control shown(StackPanel stack) {
        // The stack's visible control is the top control of its stack layout.
        return ((org.eclipse.swt.custom.StackLayout) stack.getLayout()).topControl;
    }

    @Test
    void viewModesShowTheirPartsAndPanelsFollowTheModel() throws Exception {
        // The split, stack and panel layout of createControl.
        PreferenceStore preferences = new PreferenceStore();
        com.syntevo.common.gui.LayoutModel layout = new com.syntevo.common.gui.LayoutModel();
        com.syntevo.q.gui.PanelContainer panels = com.syntevo.q.gui.WidgetFactory.createPanelContainer(shell);
        com.syntevo.q.gui.SplitPane sashForm = new com.syntevo.q.gui.SplitPane(panels, SWT.HORIZONTAL | SWT.SMOOTH);
        StackPanel viewStack = new StackPanel(panels);
        com.syntevo.q.gui.SplitPane mainSplit = new com.syntevo.q.gui.SplitPane(viewStack, SWT.VERTICAL | SWT.SMOOTH);
        com.syntevo.q.gui.SplitPane originSplit = new com.syntevo.q.gui.SplitPane(mainSplit, SWT.VERTICAL | SWT.SMOOTH);
        InlineHelp blameHelp = InlineHelpFactory.create(originSplit, "The *Blame* view", "blame.help", preferences, layout);
        InlineHelp historyHelp = InlineHelpFactory.create(originSplit, "History", "history.help", preferences, layout);
        InlineHelp originHelp = InlineHelpFactory.create(mainSplit, "Origin", "origin.help", preferences, layout);
        StackPanel paneStack = new StackPanel(sashForm);
        HistoryPane historyPane = new HistoryPane(model, null, preferences, layout);
        OriginPane originPane = new OriginPane(model, null, preferences, layout);
        Control historyControl = historyPane.createControl(paneStack);
        Control originPaneControl = originPane.createControl(paneStack);
        NavigationProvider navigation = new NavigationProvider();
        OriginsPanel originsPanel = new OriginsPanel(navigation, runner, new TaskRunnerHandle(runner), options, preferences, layout);
        Control originsControl = originsPanel.createControl(viewStack);
        CommitCompareView logPanel = new CommitCompareView(navigation, runner, new TaskRunnerHandle(runner), options, preferences, layout);
        org.eclipse.swt.widgets.Composite logComposite = com.syntevo.q.gui.WidgetFactory.createComposite(viewStack);
        logPanel.createControl(logComposite);
        DeepBlameAction deeper = new DeepBlameAction(model);
        SelectionSync sync = new SelectionSync(deeper, shell, blameView.getStyledText(), colors, display.getSystemFont().getFontData(), null, new HelpRegistries());
        // The coordinator gets every view, split and stack so it can show and hide them by view
        // mode.
        UpdateCoordinator coordinator = new UpdateCoordinator(model, null, blameView, null, null, logPanel, originsPanel, originPane, sashForm, mainSplit,
                originSplit, paneStack, historyControl, originPaneControl, viewStack, logComposite, originsControl, originHelp, sync);

        openAndBlame();
        model.setViewMode(ViewMode.blame);
        // Initialize applies the current mode, blame, before the first update.
        coordinator.initialize();
        panels.setSize(900, 600);
        assertEquals(mainSplit, shown(viewStack));
        // In blame mode the origin split is maximized, hiding the origin view, and the history
        // help is hidden.
        assertEquals(originSplit, mainSplit.getMaximizedControl());
        assertFalse(historyHelp.getControl().getVisible());
        assertEquals(historyControl, shown(paneStack));
        model.setBlameLineIndex(2);
        model.setViewMode(ViewMode.blameOrigin);
        coordinator.update();
        // In blame-and-origin mode nothing is maximized; the origin help gets height and the
        // origin files pane comes to the top.
        assertNull(mainSplit.getMaximizedControl());
        assertTrue(originHelp.getControl().getSize().y > 0);
        assertTrue(historyHelp.getControl().getVisible());
        assertEquals(originPaneControl, shown(paneStack));
        model.setViewMode(ViewMode.log);
        coordinator.update();
        // Log mode shows the log composite; origins mode shows the origins panel.
        assertEquals(logComposite, shown(viewStack));
        model.setViewMode(ViewMode.origins);
        coordinator.update();
        assertEquals(originsControl, shown(viewStack));

        HelperState helper = new HelperState();
        helper.update(model);
        // Before a search, the helper shows the prompt to inspect origins.
        assertTrue(helper.getMessage().startsWith("In order to inspect available Origins"));
        new OriginUpdater(model, repository, runner, null, errors::add).update();
        waitFor(() -> model.getOriginCandidates() != null);
        originsPanel.update(model);
        originPane.update(model);
        // Both panels mirror the model's candidates and candidate files.
        assertEquals(model.getOriginCandidates(), originsPanel.getItems());
        assertEquals(model.getOriginCandidateFiles(), originPane.getItems());
        helper.update(model);
        // With candidates found, the helper has nothing to say.
        assertNull(helper.getMessage());
        new FileUpdater(model, repository, runner, originPane, errors::add).update();
        waitFor(() -> model.getCommitFiles() != null);
        logPanel.update(model);
        // The log panel selects the model's commit file.
        assertEquals(model.getCommitFile(), logPanel.getSelection());

        // F1 in a view hides the help above it; the preference keeps that.
        new HelpRegistries().getRegistry(display).register(blameView.getStyledText());
        // Moved under the blame help so the Help event finds the help above it.
        blameView.getStyledText().setParent(blameHelp.getContent());
        blameView.getStyledText().notifyListeners(SWT.Help, new Event());
        assertFalse(blameHelp.isHelpVisible());
        // Hiding the help also stores false under the preference key.
        assertFalse(preferences.getBoolean("blame.help", true));
    }

    @Test
    void gridWrapsHeadersInTheirColumnAndKeepsSizesOfWhatDoesNotFill() {
        org.eclipse.swt.widgets.Composite grid = new org.eclipse.swt.widgets.Composite(shell, SWT.NONE);
        GridBuilder builder = GridBuilder.create(grid);
        builder.addFillRow();
        builder.addToolRow();
        // The header and tool share the fixed column, in rows 0 and 1.
        int column = builder.addFixedColumn();
        org.eclipse.swt.custom.StyledText header = NavigationController.createHeaderText(grid);
        header.setText("a header that is far too long for its column ".repeat(3));
        builder.add(header, column, 0);
        org.eclipse.swt.widgets.Button tool = new org.eclipse.swt.widgets.Button(grid, SWT.PUSH);
        tool.setText("Tool");
        builder.add(tool, column, 1);
        org.eclipse.swt.widgets.Text field = new org.eclipse.swt.widgets.Text(grid, SWT.SEARCH);
        // The search field sits in a packed column and keeps its own height.
        builder.addAligned(field, builder.addPackedColumn(), 0, false, false, true, true);
        org.eclipse.swt.widgets.Button toggle = new org.eclipse.swt.widgets.Button(grid, SWT.TOGGLE);
        builder.add(toggle, builder.addColumn(), 0);
        org.eclipse.swt.widgets.Label view = new org.eclipse.swt.widgets.Label(grid, SWT.NONE);
        // The view spans the fill column over both rows and takes the width left over.
        builder.addSpanning(view, builder.addFillColumn(), 0, 1, 2);
        grid.setSize(600, 300);
        grid.layout();
        // The header wraps in a third of the width, as tall as its lines; the toggle keeps its height.
        assertEquals(Math.max(200, tool.computeSize(SWT.DEFAULT, SWT.DEFAULT).x), header.getSize().x);
        assertEquals(header.computeSize(header.getSize().x, SWT.DEFAULT).y, header.getSize().y);
        // The fill column takes what the other three columns leave of 600.
        assertEquals(600 - header.getSize().x - field.getSize().x - toggle.getSize().x, view.getSize().x);
        assertEquals(field.computeSize(SWT.DEFAULT, SWT.DEFAULT).y, field.getSize().y);
        assertEquals(toggle.computeSize(SWT.DEFAULT, SWT.DEFAULT).y, toggle.getSize().y);
        // Where its row is too low for its lines, the header keeps them, over the empty cell below.
        grid.setSize(600, tool.getSize().y + header.getLineHeight());
        grid.layout();
        assertEquals(header.computeSize(header.getSize().x, SWT.DEFAULT).y, header.getSize().y);
        // Kept at its full wrapped height, the header shows more than two lines.
        assertTrue(header.getSize().y > 2 * header.getLineHeight());
    }

    @Test
    void searchBarFindsTextAndTellsWhenThereIsNone() throws Exception {
        Notifications notifications = new Notifications();
        // Search messages go through this channel; the notification bar shows them.
        NotificationChannel channel = notifications.createChannel("git-log");
        SearchBar searchBar = new SearchBar(notifications, channel);
        Control field = searchBar.getView().createControl(shell);
        Control toggle = new ViewState().createControl(searchBar, shell);
        org.eclipse.swt.widgets.Composite bar = (org.eclipse.swt.widgets.Composite) notifications.createControl(shell);
        // The bar stays hidden while it has no message.
        assertFalse(bar.getVisible());
        openAndBlame();
        blameView.update(model);
        // Focus in the blame text makes it the search target.
        blameView.getStyledText().notifyListeners(SWT.FocusIn, new Event());
        // A hit selects the text found.
        assertTrue(searchBar.find("Bravo"));
        assertEquals("Bravo", blameView.getStyledText().getSelectionText());
        assertFalse(searchBar.find("delta"));
        // Each miss adds its own message line.
        assertFalse(searchBar.find("echo"));
        // A line for each: its message and a Close button that closes that one alone.
        assertTrue(bar.getVisible());
        Control[] first = ((org.eclipse.swt.widgets.Composite) bar.getChildren()[0]).getChildren();
        assertEquals("No match for 'delta'", ((org.eclipse.swt.widgets.Label) first[0]).getText());
        // Closing the first leaves only the echo message.
        first[1].notifyListeners(SWT.Selection, new Event());
        assertEquals(1, bar.getChildren().length);
        assertEquals("No match for 'echo'", ((org.eclipse.swt.widgets.Label) ((org.eclipse.swt.widgets.Composite) bar.getChildren()[0]).getChildren()[0]).getText());
        // Disposing the channel removes its remaining message and hides the bar.
        channel.dispose();
        assertFalse(bar.getVisible());

        // Enter, typed in the field, searches and does not press the shell's default button as well.
        List<Event> pressed = new ArrayList<>();
        // Records every Selection of a go deeper button in the same shell, so a stray press from
        // Enter is seen.
        new GoDeeperCommand(null, "Blame (go deeper)", true, new DeepBlameAction(model), shell).getControl().addListener(SWT.Selection, pressed::add);
        // The shell must be open so events posted to the display reach the field.
        shell.open();
        ((org.eclipse.swt.widgets.Text) field).setText("alpha");
        field.setFocus();
        // A point inside the field, in display coordinates, where the posted mouse move puts the
        // pointer.
        org.eclipse.swt.graphics.Point at = field.toDisplay(3, 3);
        for (int type : new int[]{SWT.MouseMove, SWT.KeyDown, SWT.KeyUp}) {
            Event event = new Event();
            event.type = type;
            event.x = at.x;
            event.y = at.y;
            event.character = SWT.CR;
            event.keyCode = SWT.CR;
            // Posted as real input: a mouse move, then Enter pressed and released.
            display.post(event);
        }
        // Ends on whichever comes first: a button press, or the search selecting alpha.
        waitFor(() -> !pressed.isEmpty() || "alpha".equals(blameView.getStyledText().getSelectionText()));
        assertTrue(pressed.isEmpty());

        ((org.eclipse.swt.widgets.Button) toggle).setSelection(false);
        // Turning the toggle off hides the search field.
        toggle.notifyListeners(SWT.Selection, new Event());
        assertFalse(field.getVisible());
    }

    @Test
    void searchBarFindsCommitsInTheNavigationListAndBlamesThem() throws Exception {
        CommitTreeController commits = new CommitTreeController(model, repository, events, options, runner, errors::add);
        Control list = commits.createControl(shell);
        Notifications notifications = new Notifications();
        SearchBar searchBar = new SearchBar(notifications, notifications.createChannel("git-log"));
        searchBar.getView().createControl(shell);
        // The finder searches the commit list instead of the text.
        searchBar.setFinder(commits.createFinder());
        openAndBlame();
        // Focus in the list makes it the search target.
        list.notifyListeners(SWT.FocusIn, new Event());
        // Message and author, then the id.
        assertTrue(searchBar.find("ann two"));
        assertEquals(new CommitId(HashIds.fromAnyObjectId(c2), RepoPath.of("f.txt")), model.getBlamePosition().getCommitId());
        // An 8-character prefix of c1's id finds c1 and blames it.
        assertTrue(searchBar.find(c1.name().substring(0, 8)));
        assertEquals(new CommitId(HashIds.fromAnyObjectId(c1), RepoPath.of("f.txt")), model.getBlamePosition().getCommitId());
        // No commit matches, so find reports no hit.
        assertFalse(searchBar.find("Bob"));
    }
}
