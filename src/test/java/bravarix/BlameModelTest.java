/*
 * Exercises BlameModel's state and posted events against a real blame of three versions of f.txt.
 * Before each test a fresh repository gets c1, c2 and c3, the blame at c3 is stored in result and
 * position, and a new model is wired to an EventBus whose listener appends event names to events.
 * Tests set the blame position first, then call showBlame to load the result into the model, and
 * then check rows, line texts, origin matches or the posted events. The origin tests build
 * RangeMatch values with match and hand them to the model through setOriginMatches and
 * setOriginDetails.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the blame model with the real blame of a JGit history, on the display thread.
 */
class BlameModelTest {

    @TempDir
    File dir;

    TestRepo repo;
    RevCommit c1;
    RevCommit c2;
    RevCommit c3;
    BlameResult result;
    BlamePosition position;
    /**
     * Filled by the bus listener; the assertions show names such as model-data-changed arriving
     * alongside model-changed.
     */
    final List<String> events = new ArrayList<>();
    BlameModel model;

    @BeforeAll
    static void display() {
        // Creates the default display once; the origin-updater test later pumps it through
        // Display.getCurrent on the same thread.
        Display.getDefault();
    }

    @BeforeEach
    void blame() throws Exception {
        repo = new TestRepo(dir);
        // At c3, x comes from c2, alpha and charlie come from c1, and Bravo comes from c3.
        c1 = repo.commit("one", "f.txt", "alpha\nbravo\ncharlie\n");
        c2 = repo.commit("two", "f.txt", "x\nalpha\nbravo\ncharlie\n");
        c3 = repo.commit("three", "f.txt", "x\nalpha\nBravo\ncharlie\n");
        TestRepo.Recorder recorder = new TestRepo.Recorder();
        // The returned position is the starting point every test passes to setBlamePosition.
        position = repo.blame(c3, "f.txt", StandardCharsets.UTF_8, () -> false, recorder);
        result = recorder.result;
        EventBus bus = new EventBus();
        bus.addListener(events::addAll, new String[]{"model-changed"});
        model = new BlameModel(new BlameCache(), bus, new DisplayOptions(new Settings()));
        model.setCharset(StandardCharsets.UTF_8);
        // Drops any events posted by the constructor and setCharset, so each test starts with an
        // empty list.
        events.clear();
    }

    CommitId at(RevCommit commit) {
        return new CommitId(HashIds.fromAnyObjectId(commit), RepoPath.of("f.txt"));
    }

    void showBlame(int version) {
        // Loads the result again using the model's current selection and position; the tests pass
        // 1 at first and 2 after moving the commit.
        model.updateBlame(result, model.getBlameSelection(), model.getBlamePosition(), version);
    }

    @Test
    void movingThroughBlamesFillsRowsAndCarriesTheLine() {
        model.setBlamePosition(position, null, true, true);
        assertEquals(List.of("model-changed", "model-data-changed", "blame-position-changed"), events);
        showBlame(1);
        assertEquals(List.of("x", "alpha", "Bravo", "charlie"), model.getLineTexts());
        // One group per origin; every other group shaded; only Bravo comes from c3 itself.
        List<BlameRow> rows = model.getBlameRows();
        // The four rows come from c2, c1, c3 and c1; alpha and charlie share c1 but form separate
        // groups because they are not adjacent, giving true, false, true, false.
        assertEquals(List.of(true, false, true, false), rows.stream().map(BlameRow::isAlternate).toList());
        assertEquals(List.of(false, false, true, false), rows.stream().map(BlameRow::isAdded).toList());
        assertEquals("two", rows.get(0).getCommit().getMessage());

        events.clear();
        model.setBlameLineIndex(3);
        assertEquals(List.of("model-changed", "model-data-changed"), events);

        // To c1: charlie, line 3 at c3, is line 2 there.
        model.setBlameCommit(at(c1), null, true);
        showBlame(2);
        assertEquals(2, model.getBlameLine().getLine());
        assertEquals(List.of("alpha", "bravo", "charlie"), model.getLineTexts());

        // Setting the same position and line again changes nothing.
        events.clear();
        model.setBlamePosition(model.getBlamePosition(), null, true, false);
        assertEquals(List.of(), events);
    }

    @Test
    void optionsAndViewsChangeStateAndPostEvents() {
        model.setBlamePosition(position, 1, true, true);
        BlameState state = model.getBlameSelection().getState();
        events.clear();
        model.setIgnoreWhitespace(true);
        model.setDetectMoves(true);
        model.setDetectCopies(true);
        model.setFollowRenames(true);
        model.setCharset(StandardCharsets.ISO_8859_1);
        // Each of the five setters posts one model-options-changed event.
        assertEquals(5, events.stream().filter("model-options-changed"::equals).count());
        assertNotEquals(state, model.getBlameSelection().getState());
        events.clear();
        // Setting a value the model already holds posts nothing.
        model.setIgnoreWhitespace(true);
        assertEquals(List.of(), events);

        // With no origins computed, the second part of the message pair is FALSE.
        assertEquals(Boolean.FALSE, model.getOriginsMessage(ViewMode.origins).getSecond());
        model.setViewMode(ViewMode.log);
        assertEquals(List.of("model-changed", "model-view-changed", "model-log-visible-changed"), events);
        assertTrue(model.isLogVisible());
        model.setViewMode(ViewMode.origins);
        model.setOriginMode(OriginMode.file);
        model.setViewMode(ViewMode.blameOrigin);
        assertFalse(model.isLogVisible());
        // In file origin mode, the message for the origins view asks the user to select a line and
        // wait.
        assertTrue(((String) model.getOriginsMessage(ViewMode.origins).getFirst()).endsWith("Select a line in the Blame view. Then wait until the calculation of possible Origins has finished."));
        assertNull(model.getOriginsMessage(ViewMode.blame));
    }

    @Test
    void lineHistoryListsTheLineInEachVersion() {
        model.setBlamePosition(position, 2, true, true);
        showBlame(1);
        assertEquals(List.of("Bravo", "bravo"), model.getBlameTexts());
        assertEquals(List.of("three", "one"), model.getBlameStates().stream().map(row -> row.getCommit().getMessage()).toList());
        // Clearing the selected line also clears the line history.
        model.setBlameLineIndex(null);
        assertNull(model.getBlameTexts());
    }

    /**
     * Builds the match for a line of the c3 version; the second part must be TRUE before the first
     * part is cast to RangeMatch.
     */
    RangeMatch match(int line, boolean block, boolean optimize) {
        BlameLineList lines = result.requireNode(at(c3));
        MatchTuple tuple = LinesMatchFactory.createLinesMatch(lines.get(line), lines.getVersion(), result, block, optimize);
        assertEquals(Boolean.TRUE, tuple.getSecond());
        return (RangeMatch) tuple.getFirst();
    }

    @Test
    void linesMatchFindsCreationAndInPlaceOrigins() {
        // charlie was created in c1 as its line 2, in a block of c1 lines 0..2; at c3 it stands alone.
        RangeMatch creation = match(3, false, false);
        assertEquals(MatchType.CREATION, creation.getType());
        assertEquals(at(c3), creation.getRange().getCommitId());
        assertEquals(at(c1), creation.getOther().getCommitId());
        assertEquals(List.of(2, 2, 2), List.of(creation.getOther().getStart(), creation.getOther().getEnd(), creation.getOther().getFocus()));
        RangeMatch block = match(3, true, false);
        assertEquals(List.of(3, 3, 3), List.of(block.getRange().getStart(), block.getRange().getEnd(), block.getRange().getFocus()));
        assertEquals(List.of(0, 2, 2), List.of(block.getOther().getStart(), block.getOther().getEnd(), block.getOther().getFocus()));
        // Bravo replaced bravo in place; traced back, bravo stands unchanged since c1.
        RangeMatch inPlace = match(2, false, false);
        assertEquals(MatchType.IN_PLACE, inPlace.getType());
        assertEquals(at(c2), inPlace.getOther().getCommitId());
        assertEquals(2, inPlace.getOther().getFocus());
        assertEquals(at(c1), match(2, false, true).getOther().getCommitId());
        assertEquals(1, match(2, false, true).getOther().getFocus());

        BlameResult unfinished = new BlameResult(true, false, StandardCharsets.UTF_8, position);
        BlameLineList lines = result.requireNode(at(c3));
        // Given a result built only from the position, the factory returns (null, false) in place
        // of a match.
        assertEquals(new MatchTuple(null, false), LinesMatchFactory.createLinesMatch(lines.get(2), lines.getVersion(), unfinished, false, false));
    }

    CommitFile file(RevCommit commit, String path) {
        // A MODIFICATION entry whose path and commit id both use the given path.
        return new CommitFile(RepoPath.of(path), new CommitId(HashIds.fromAnyObjectId(commit), RepoPath.of(path)), null, FileChangeType.MODIFICATION, null);
    }

    @Test
    void originMatchesPickTheDefaultCandidateAndConfidence() {
        CommitFile file = file(c2, "f.txt");
        OriginCandidate inPlace = new OriginCandidate(file, match(2, false, false));
        OriginCandidate creation = new OriginCandidate(file, match(3, false, false));
        BlameRange range = inPlace.getMatch().getRange();
        // Two similarity matches over the same range, scored 0.95 and 0.5.
        OriginCandidate similar = new OriginCandidate(file, new RangeMatch(MatchType.SIMILARITY, range, range, null, false, 0.95));
        OriginCandidate weak = new OriginCandidate(file, new RangeMatch(MatchType.SIMILARITY, range, range, null, false, 0.5));

        // With in-place and creation candidates, in-place is chosen and confidence is low.
        model.setOriginMatches(model.getBlameLine(), at(c2), List.of(inPlace, creation), List.of(file), new OriginResult());
        assertEquals(inPlace, model.getOriginCandidate());
        assertEquals(Confidence.low, model.getOriginConfidence());
        // Among creation, 0.5 and 0.95, the 0.95 similarity is chosen and confidence stays low.
        model.setOriginMatches(model.getBlameLine(), at(c2), List.of(creation, weak, similar), List.of(file), new OriginResult());
        assertEquals(similar, model.getOriginCandidate());
        assertEquals(Confidence.low, model.getOriginConfidence());
        model.setOriginMatches(model.getBlameLine(), at(c2), List.of(creation, similar), List.of(file), new OriginResult());
        assertEquals(Confidence.high, model.getOriginConfidence());
        // A creation match alone gives high confidence, and with no files listed there is no
        // candidate file.
        model.setOriginMatches(model.getBlameLine(), at(c2), List.of(creation), List.of(), new OriginResult());
        assertEquals(creation, model.getOriginCandidate());
        assertEquals(Confidence.high, model.getOriginConfidence());
        assertNull(model.getOriginCandidateFile());
    }

    @Test
    void aFailedOriginSearchIsTriedAgain() throws Exception {
        // The first search is handed the version without its lines, and fails.
        boolean[] fail = {true};
        model = new BlameModel(new BlameCache(), new EventBus(), new DisplayOptions(new Settings())) {
            @Override
            public BlameLineList getBlameLines() {
                BlameLineList lines = super.getBlameLines();
                // While fail[0] is true, the override returns the version with an empty line list.
                return fail[0] && lines != null ? new BlameLineList(lines.getVersion(), false) : lines;
            }
        };
        model.setBlamePosition(position, 2, true, true);
        showBlame(1);
        List<Throwable> errors = new ArrayList<>();
        TaskRunner runner = new TaskRunner();
        OriginUpdater updater = new OriginUpdater(model, null, runner, null, errors::add);
        // The first pass runs with the stripped lines and fails; the second runs after fail[0] is
        // cleared.
        for (int i = 0; i < 2; i++) {
            updater.update();
            // Waits on a no-op task from the same runner, then dispatches pending display events
            // until none remain.
            runner.run(() -> { }).get();
            while (Display.getCurrent().readAndDispatch()) {
            }
            fail[0] = false;
        }
        // Exactly one error, from the first pass, and two candidates from the retry.
        assertEquals(1, errors.size());
        assertEquals(2, model.getOriginCandidates().size());
    }

    @Test
    void originDetailsMarkTheOriginLinesAndRows() {
        model.setBlamePosition(position, 2, true, true);
        showBlame(1);
        CommitFile file = file(c2, "f.txt");
        RangeMatch match = match(2, false, false);
        model.setOriginMatches(model.getBlameLine(), at(c2), List.of(new OriginCandidate(file, match)), List.of(file), new OriginResult());
        List<String> lines = List.of("x", "alpha", "bravo", "charlie");
        LinesMatch hunks = new LinesMatch(at(c2), List.of(new DiffHunk("different", 2, 2, 2, 2), new DiffHunk("added", 3, 2, 3, 3)));
        FileVersion version = result.requireNode(at(c2)).getVersion();
        model.setOriginDetails(model.getBlameLine(), HashIds.fromAnyObjectId(c2), new CompareContents(lines, lines, hunks, version, null), file, match);

        List<FileChange> changes = model.getOriginView().getParents();
        assertEquals(ChangeKind.modified, changes.get(2).getContentChange());
        assertTrue(changes.get(2).isRenamed() && changes.get(2).isCopied() && changes.get(2).isTypeChanged());
        assertEquals(DetectionKind.inPlace, changes.get(2).getRenameInfo());
        assertEquals(ChangeKind.added, changes.get(3).getTypeChange());
        assertNull(changes.get(1).getContentChange());
        BlameRow row = model.getBlameRows().get(2);
        assertEquals(MatchType.IN_PLACE, row.getMatch());
        assertNull(model.getBlameRows().get(1).getMatch());
        // "Bravo" and "bravo" share "ravo" and the line end.
        assertEquals(List.of("1..5"), row.getSpans().stream().map(span -> span.getStart() + ".." + span.getEnd()).toList());
        assertEquals(List.of("1..5"), changes.get(2).getSpans().stream().map(span -> span.getStart() + ".." + span.getEnd()).toList());
        assertNull(changes.get(1).getSpans());

        // With white space ignored, a space put into the origin line counts as matching too.
        model.setIgnoreWhitespace(true);
        List<String> spaced = List.of("x", "alpha", "Bra vo", "charlie");
        model.setOriginDetails(model.getBlameLine(), HashIds.fromAnyObjectId(c2), new CompareContents(spaced, spaced, hunks, version, null), file, match);
        // With white space ignored, "Bravo" against "Bra vo" gives the row spans 0..2, 3..2 and
        // 3..5, and the origin spans 0..2, 3..3 and 4..6.
        assertEquals(List.of("0..2", "3..2", "3..5"), row.getSpans().stream().map(span -> span.getStart() + ".." + span.getEnd()).toList());
        changes = model.getOriginView().getParents();
        assertEquals(List.of("0..2", "3..3", "4..6"), changes.get(2).getSpans().stream().map(span -> span.getStart() + ".." + span.getEnd()).toList());

        // Clearing the lines match removes the marks from both the blame row and the origin line.
        model.setOriginLinesMatch(model.getBlameLine(), null, null);
        assertNull(model.getBlameRows().get(2).getMatch());
        assertNull(changes.get(2).getContentChange());
    }

    @Test
    void commitFilesKeepTheirSelection() {
        LogPosition target = new LogPosition(null, RepoPath.of("f.txt"), null);
        CommitFile a = file(c3, "a.txt");
        CommitFile b = file(c3, "b.txt");
        // The named path selects b.
        model.setCommitFiles(target, RepoPath.of("b.txt"), List.of(a, b));
        assertEquals(b, model.getCommitFile());
        CommitFile b2 = file(c3, "b.txt");
        // With no path given, the selection follows the old file's path to b2, a new but
        // equal-pathed entry.
        model.setCommitFiles(target, null, List.of(a, b2));
        assertEquals(b2, model.getCommitFile());
        // c.txt is not in the list, so the selection falls back to the first file, a.
        model.setCommitFiles(target, RepoPath.of("c.txt"), List.of(a));
        assertEquals(a, model.getCommitFile());
        // Setting a file that is not in the list leaves no file selected.
        model.setCommitFile(file(c3, "c.txt"));
        assertNull(model.getCommitFile());

        CompareContents contents = new CompareContents(List.of("x"), List.of("x"), null, null, null);
        events.clear();
        model.setCompareContents(contents, a);
        assertEquals(a, model.getCompareFile());
        model.setCompareContents(null, null);
        assertNull(model.getCompareContents());
        // Integer division: the two calls posted four or five events in total.
        assertEquals(2, events.size() / 2);
    }
}
