/*
 * Keeps the state of a blame viewer: display options, the requested file position and line, the
 * rows and line history built from a blame result, the files of a chosen commit, and the origin
 * candidates for a selected line. Each setter compares the new value with the stored one, rebuilds
 * the fields derived from it, and then posts "model-changed" plus more specific event names
 * through the EventBus. Blame data comes in through updateBlame after setBlamePosition has set the
 * requested selection. Origin data comes in through setOriginMatches and then setOriginDetails or
 * setOriginLinesMatch, which mark matching lines in both the blame rows and the origin view. A
 * reset position starts a new generation, clears the cache and drops every derived field.
 */
package bravarix;

import com.syntevo.app.gui.GuiThread;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;

/**
 * The methods that change blame, commit or origin data assert the UI thread; the option and view
 * setters do not check it but write the same fields. Row and history lists are also built while
 * holding the monitor of the BlameResult they are read from.
 */
public class BlameModel {
   private static final Logger log = LoggerFactory.getLogger("bravarix.model");

   private final BlameCache blameCache;
   private final EventBus eventBus;
   private final DisplayOptions options;

   /**
    * Null means "use the platform default", which getEffectiveCharset resolves on every read.
    */
   private Charset charset;
   /**
    * These four flags and the charset are copied into each BlameState made by createBlameState, so
    * changing any of them goes through updateBlameContext.
    */
   private boolean ignoreWhitespace;
   private boolean detectMoves;
   private boolean detectCopies;
   private boolean followRenames;
   /**
    * Only ViewMode.log makes logVisible true; setViewMode keeps the two in step.
    */
   private ViewMode viewMode;
   private boolean blameVisible;
   private boolean logVisible;
   private boolean originsVisible;
   private boolean showAuthor;
   private boolean showDate;
   private boolean showMessage;
   private boolean showSha;

   /**
    * Incremented only when setBlamePosition is called with reset, together with clearing the
    * cache.
    */
   private int generation;
   private BlamePosition blamePosition;
   private BlameSelection blameSelection;
   /**
    * Incremented for every accepted position change, reset or not, and for every option change
    * through updateBlameContext.
    */
   private int changeCount;
   /**
    * The version last passed to updateBlame; the log target follows a result only when its version
    * is above this one.
    */
   private int sourceVersion;
   private CommitRef startCommit;

   /**
    * The position whose result updateBlameResult last applied; a reset or a switch to compare
    * contents sets it back to null.
    */
   private BlamePosition pendingPosition;

   /**
    * Path, commit and line of the blame that is actually loaded. blameSelection is the requested
    * one, and the two differ until updateBlame delivers the matching result.
    */
   private BlameSelection blameLine;
   private BlameResult blameResult;
   private BlameLineList blameLines;
   /**
    * Decoded texts of blameLines, index for index, using the effective charset.
    */
   private List<String> lineTexts;
   private List<BlameRow> blameRows;
   private BlameTable blameTable;

   private LogPosition logTarget;
   /**
    * History of the selected line, one text and one row for each link of the previous-start chain;
    * null while no line is selected.
    */
   private List<String> blameTexts;
   private List<BlameRow> blameStates;

   private LogPosition commitTarget;
   private List<CommitFile> commitFiles;
   private CommitFile commitFile;

   private BlameSelection originTarget;
   private BlameSelection originSelection;
   private CommitId originCommit;
   private List<OriginCandidate> originCandidates;
   private OriginCandidate originCandidate;
   private RangeMatch originMatch;
   private List<CommitFile> originCandidateFiles;
   private CommitFile originCandidateFile;
   private CommitFile originFile;
   private LinesMatch linesMatch;
   private CommitId originPreviousCommit;
   private CommitId originBlameCommit;
   private Confidence originConfidence;
   private OriginResult originResult;

   /**
    * -1 is the value the constructor, a reset and setOriginMatches store.
    */
   private int originProgress;

   private BlameSelection compareTarget;
   private OriginMode originMode;
   private CommitFile originContentFile;
   private CompareContents originContents;
   private SerialEntry originView;

   private CommitFile compareFile;
   private CompareContents compareContents;

   /**
    * Appears only as the bracketed number in logMessage output.
    */
   private int logNesting;
   private boolean followMoves;

   /**
    * Every selection and position starts as an all-null placeholder instead of null, so the
    * NotNull getters hold from the start. The model opens in blame view with the blame pane
    * visible and origins in candidate mode.
    */
   public BlameModel(@NotNull BlameCache blameCache, @NotNull EventBus eventBus, @NotNull DisplayOptions options) {
      this.viewMode = ViewMode.blame;
      this.blameVisible = true;
      this.logVisible = false;
      this.originsVisible = false;
      this.blameSelection = new BlameSelection(null, null, null, null);
      this.blameLine = new BlameSelection(null, null, null, null);
      this.logTarget = new LogPosition(null, null, null);
      this.commitTarget = new LogPosition(null, null, null);
      this.originTarget = new BlameSelection(null, null, null, null);
      this.originSelection = new BlameSelection(null, null, null, null);
      this.originProgress = -1;
      this.compareTarget = new BlameSelection(null, null, null, null);
      this.originMode = OriginMode.candidate;
      this.blameCache = blameCache;
      this.eventBus = eventBus;
      this.options = options;
   }

   public @NotNull BlameCache getBlameCache() {
      return this.blameCache;
   }

   public @NotNull EventBus getEventBus() {
      return this.eventBus;
   }

   public @NotNull Charset getEffectiveCharset() {
      return this.charset != null ? this.charset : Charset.defaultCharset();
   }

   public Charset getCharset() {
      return this.charset;
   }

   public void setCharset(Charset charset) {
      // An equal charset, including null to null, fires nothing. A real change first rebuilds the
      // blame state so listeners of "model-options-changed" already see the new state.
      if (!Objects.equals(this.charset, charset)) {
         this.charset = charset;
         this.updateBlameContext();
         this.fireEvents("model-changed", "model-options-changed");
      }
   }

   public boolean isIgnoreWhitespace() {
      return this.ignoreWhitespace;
   }

   public void setIgnoreWhitespace(boolean ignoreWhitespace) {
      if (this.ignoreWhitespace != ignoreWhitespace) {
         this.ignoreWhitespace = ignoreWhitespace;
         this.updateBlameContext();
         this.fireEvents("model-changed", "model-options-changed");
      }
   }

   public boolean isDetectMoves() {
      return this.detectMoves;
   }

   /**
    * Same pattern as the other option setters; detectMoves is also part of the cache key that
    * setBlamePosition uses to look up a parent result.
    */
   public void setDetectMoves(boolean detectMoves) {
      if (this.detectMoves != detectMoves) {
         this.detectMoves = detectMoves;
         this.updateBlameContext();
         this.fireEvents("model-changed", "model-options-changed");
      }
   }

   public boolean isDetectCopies() {
      return this.detectCopies;
   }

   public void setDetectCopies(boolean detectCopies) {
      if (this.detectCopies != detectCopies) {
         this.detectCopies = detectCopies;
         this.updateBlameContext();
         this.fireEvents("model-changed", "model-options-changed");
      }
   }

   public boolean isFollowRenames() {
      return this.followRenames;
   }

   /**
    * followRenames and detectCopies go into BlameState but are not part of the parent-result
    * lookup in setBlamePosition.
    */
   public void setFollowRenames(boolean followRenames) {
      if (this.followRenames != followRenames) {
         this.followRenames = followRenames;
         this.updateBlameContext();
         this.fireEvents("model-changed", "model-options-changed");
      }
   }

   public @NotNull ViewMode getViewMode() {
      return this.viewMode;
   }

   public void setViewMode(@NotNull ViewMode viewMode) {
      if (this.viewMode != viewMode) {
         this.viewMode = viewMode;
         boolean originModeReset = false;
         // Leaving the origins view forces candidate mode. originModeReset records whether the
         // mode really changed, so refreshOrigin runs only in that case.
         if (viewMode != ViewMode.origins) {
            originModeReset = this.originMode != OriginMode.candidate;
            this.originMode = OriginMode.candidate;
         }

         // The extra visibility event is added only when log visibility flips: blame to log adds
         // it, log to origins adds it, and blame to origins does not.
         boolean logVisible = viewMode == ViewMode.log;
         String[] events;
         if (logVisible != this.logVisible) {
            events = new String[]{"model-view-changed", "model-log-visible-changed"};
         } else {
            events = new String[]{"model-view-changed"};
         }

         this.logVisible = logVisible;
         // Origin fields are recomputed before any event goes out, so listeners read the
         // candidate-mode selection.
         if (originModeReset) {
            this.refreshOrigin();
         }

         this.fireEvents("model-changed", events);
      }
   }

   /**
    * Returns a message and a flag for the origins pane, or null when the pane needs no message; a
    * mode other than origins always gives null.
    */
   public MatchTuple getOriginsMessage(ViewMode mode) {
      if (mode != ViewMode.origins) {
         return null;
      }

      // In log or blame view the text asks the user to switch views and the flag is FALSE; any
      // other view uses the origins messages, all flagged TRUE.
      if (this.viewMode != ViewMode.log && this.viewMode != ViewMode.blame) {
         if (this.originCandidates != null && !this.originCandidates.isEmpty()) {
            boolean hasRealChange = false;
            // A candidate counts as a real change only with a non-null match whose type is not
            // CREATION. For example, one CREATION candidate plus one with a null match still
            // yields the "can't be investigated" message.
            for (OriginCandidate candidate : this.originCandidates) {
               RangeMatch match = candidate.getMatch();
               if (match != null && match.getType() != MatchType.CREATION) {
                  hasRealChange = true;
                  break;
               }
            }

            if (!hasRealChange) {
               return new MatchTuple("Selected origin candidate can't be investigated because it doesn't reflect a real change.", Boolean.TRUE);
            }
            return null;
         } else {
            StringBuilder builder = new StringBuilder();
            builder.append("In order to inspect available Origins, they have to be evaluated first.");
            // The wording depends on whether any file path is selected yet: with none it points to
            // File|Open, otherwise only to picking a line.
            if (this.blameSelection.getPath() == null) {
               builder.append(" First, select the file you want to investigate using File|Open and select a line in it.");
            } else {
               builder.append(" Select a line in the Blame view.");
            }

            builder.append(" Then wait until the calculation of possible Origins has finished.");
            return new MatchTuple(builder.toString(), Boolean.TRUE);
         }
      } else {
         return new MatchTuple("In order to inspect available Origins, switch to Blame+Origins view first.", Boolean.FALSE);
      }
   }

   public boolean isShowAuthor() {
      return this.showAuthor;
   }

   /**
    * The show flags only change how rows look, so they post "model-view-changed" and leave the
    * blame state and changeCount untouched.
    */
   public void setShowAuthor(boolean showAuthor) {
      if (this.showAuthor != showAuthor) {
         this.showAuthor = showAuthor;
         this.fireEvents("model-changed", "model-view-changed");
      }
   }

   public boolean isShowDate() {
      return this.showDate;
   }

   public void setShowDate(boolean showDate) {
      if (this.showDate != showDate) {
         this.showDate = showDate;
         this.fireEvents("model-changed", "model-view-changed");
      }
   }

   public void setShowMessage(boolean showMessage) {
      if (this.showMessage != showMessage) {
         this.showMessage = showMessage;
         this.fireEvents("model-changed", "model-view-changed");
      }
   }

   public void setShowSha(boolean showSha) {
      if (this.showSha != showSha) {
         this.showSha = showSha;
         this.fireEvents("model-changed", "model-view-changed");
      }
   }

   /**
    * The line history shows while a line is selected in a loaded blame.
    */
   public boolean isLineHistoryVisible() {
      // blameTexts becomes non-null only in rebuildBlameRows, and only when a result, rows and a
      // line index are all present.
      return this.blameTexts != null;
   }

   public boolean isBlameVisible() {
      return this.blameVisible;
   }

   public void setBlameVisible(boolean blameVisible) {
      if (this.blameVisible != blameVisible) {
         this.blameVisible = blameVisible;
         this.fireEvents("model-changed", "model-view-changed");
      }
   }

   public boolean isLogVisible() {
      return this.logVisible;
   }

   public boolean isOriginsVisible() {
      return this.originsVisible;
   }

   public void setOriginsVisible(boolean originsVisible) {
      if (this.originsVisible != originsVisible) {
         this.originsVisible = originsVisible;
         this.fireEvents("model-changed", "model-view-changed");
      }
   }

   /**
    * A null position gives a state with null path and commit that still carries the current
    * options; the model uses such a state while no position is set.
    */
   BlameState createBlameState(BlamePosition position) {
      WorkTreeFile path = position != null ? position.getRevision().getPath() : null;
      CommitId commitId = position != null ? position.getCommitId() : null;
      return new BlameState(path, commitId, this.ignoreWhitespace, this.detectMoves, this.detectCopies, this.followRenames, this.charset);
   }

   public CommitRef getStartCommit() {
      return this.startCommit;
   }

   public int getGeneration() {
      return this.generation;
   }

   /**
    * Stored without any event or comparison.
    */
   public void setStartCommit(@NotNull CommitRef startCommit) {
      this.startCommit = startCommit;
   }

   /**
    * Moves the blame to another revision and commit. With reset, a new generation starts, the
    * cache is emptied and all derived data is dropped. Without it, the old blame data mostly stays
    * until updateBlame delivers the new result.
    */
   public void setBlamePosition(@NotNull BlamePosition position, Integer line, boolean followMoves, boolean reset) {
      GuiThread.assertUiThread();
      BlameRevision revision = position.getRevision();
      BlameRevision parent = revision.getParent();
      CommitId commitId = position.getCommitId();
      // prefer the parent revision if it covers the same path and already knows the commit
      if (parent != null && WorkTreeFile.samePath(parent.getPath(), revision.getPath())) {
         // The cache key here is ignoreWhitespace, detectMoves and the effective charset. The
         // parent revision replaces the given one only if such a cached result already has a node
         // for the requested commit.
         BlameResult parentResult = this.blameCache.getResult(parent, this.ignoreWhitespace, this.detectMoves, this.getEffectiveCharset());
         if (parentResult != null && parentResult.getNode(commitId) != null) {
            position = new BlamePosition(parent, commitId);
         }
      }

      // The state comes from the position, which may have been swapped to the parent. The
      // selection path comes from the original revision, and the samePath check above makes the
      // two refer to the same file.
      BlameState state = this.createBlameState(position);
      BlameSelection selection = new BlameSelection(revision.getPath(), commitId, line, state);
      // An identical selection, line included, is a no-op with no event.
      if (Objects.equals(this.blameSelection, selection)) {
         return;
      }

      // The same path, commit and state with another line only moves the line through
      // setBlameLineIndex, which posts its own events; generation and changeCount stay as they
      // are.
      if (BlameSelection.sameLocation(this.blameSelection, selection)) {
         if (line != null) {
            this.setBlameLineIndex(line);
         }
         return;
      }

      this.logMessage("Set blame position to " + position + ", line " + line);
      // The cache is cleared before the new position is stored, so no result from the earlier
      // generation can be picked up for it.
      if (reset) {
         ++this.generation;
         this.blameCache.clear();
      }

      this.blamePosition = position;
      this.blameSelection = selection;
      this.followMoves = followMoves;
      ++this.changeCount;
      if (reset) {
         this.pendingPosition = null;
         this.blameLine = new BlameSelection(null, null, null, null);
         this.blameResult = null;
         this.blameLines = null;
         this.lineTexts = null;
         this.blameRows = null;
         this.blameTable = null;
         this.blameTexts = null;
         this.blameStates = null;
         this.commitTarget = new LogPosition(null, null, null);
         this.commitFiles = null;
         this.commitFile = null;
         this.originTarget = new BlameSelection(null, null, null, null);
         this.originCandidates = null;
         this.originCandidate = null;
         this.originCandidateFiles = null;
         this.originCandidateFile = null;
         this.originFile = null;
         this.linesMatch = null;
         this.originPreviousCommit = null;
         this.originBlameCommit = null;
         this.originResult = null;
         this.originProgress = -1;
         this.originMode = OriginMode.candidate;
         this.originContentFile = null;
         this.originContents = null;
         this.originView = null;
         this.compareFile = null;
         this.compareContents = null;
      } else if (this.compareFile != null && this.compareContents != null && this.compareContents.getFlags() != null && Objects.equals(this.compareFile.getCommitId(), commitId)) {
         this.blameResult = null;
         this.blameLines = null;
         this.lineTexts = this.compareContents.getLineMap();
         this.blameRows = null;
         this.blameTable = BlameTable.empty();
         this.pendingPosition = null;
         this.blameLine = new BlameSelection(null, null, null, null);
         this.blameStates = null;
         this.blameTexts = null;
      }

      // Both reset and plain moves post the same three events; a plain move may still report the
      // previous blame through getBlameRows until updateBlame runs.
      this.fireEvents("model-changed", "model-data-changed", "blame-position-changed");
   }

   /**
    * Keeps the current file path and builds the target revision from the current revision and
    * commit. Without a current position the call does nothing, and it never resets.
    */
   public void setBlameCommit(@NotNull CommitId commitId, Integer line, boolean followMoves) {
      if (this.blamePosition == null) {
         return;
      }

      BlameRevision revision = this.blamePosition.getRevision();
      BlameRevision target = BlameRevision.create(revision, this.blamePosition.getCommitId(), revision.getPath(), commitId);
      this.setBlamePosition(new BlamePosition(target, commitId), line, followMoves, false);
   }

   public @NotNull LogPosition getLogTarget() {
      return this.logTarget;
   }

   public void setLogTarget(@NotNull LogPosition logTarget) {
      GuiThread.assertUiThread();
      // An equal log target posts nothing.
      if (!Objects.equals(logTarget, this.logTarget)) {
         this.logMessage("Set log target position " + logTarget);
         this.logTarget = logTarget;
         this.fireEvents("model-changed", "model-data-changed");
      }
   }

   public BlamePosition getBlamePosition() {
      return this.blamePosition;
   }

   public int getChangeCount() {
      return this.changeCount;
   }

   public int getSourceVersion() {
      return this.sourceVersion;
   }

   public @NotNull BlameSelection getBlameSelection() {
      return this.blameSelection;
   }

   public BlamePosition getPendingPosition() {
      return this.pendingPosition;
   }

   public @NotNull BlameSelection getBlameLine() {
      return this.blameLine;
   }

   /**
    * These are read-only views over the current lists, or null while nothing is loaded. The rows
    * inside are the model's own objects, so match marks set later through setMatch show up in
    * them.
    */
   public List<BlameRow> getBlameRows() {
      return this.blameRows != null ? Collections.unmodifiableList(this.blameRows) : null;
   }

   public List<String> getBlameTexts() {
      return this.blameTexts != null ? Collections.unmodifiableList(this.blameTexts) : null;
   }

   public List<BlameRow> getBlameStates() {
      return this.blameStates != null ? Collections.unmodifiableList(this.blameStates) : null;
   }

   public BlameTable getBlameTable() {
      return this.blameTable;
   }

   public BlameLineList getBlameLines() {
      return this.blameLines;
   }

   public List<String> getLineTexts() {
      return this.lineTexts;
   }

   public BlameResult getBlameResult() {
      return this.blameResult;
   }

   public SerialEntry getOriginView() {
      return this.originView;
   }

   public CompareContents getOriginContents() {
      return this.originContents;
   }

   public void updateBlame(@NotNull BlameResult result, @NotNull BlameSelection selection, @NotNull BlamePosition position, int version) {
      GuiThread.assertUiThread();
      // Selection and position must name the same path and the same commit, or the check fails
      // before any field changes.
      Check.check(Objects.equals(selection.getPath(), position.getRevision().getPath()));
      Check.check(Objects.equals(selection.getCommitId(), position.getCommitId()));
      this.updateBlameResult(result, selection, position);
      // The history is rebuilt after updateBlameResult because that method decides which line
      // stays selected.
      this.rebuildBlameRows();
      // With 3 stored, version 4 moves the log target and stores 4. Version 2 leaves the log
      // target but still stores 2, since sourceVersion is overwritten either way.
      if (version > this.sourceVersion) {
         this.logTarget = new LogPosition(position.getRevision().getPath(), selection.getCommitId().getPath(), selection.getState());
      }

      this.sourceVersion = version;
      this.fireEvents("model-changed", "model-data-changed", "blame-position-changed");
   }

   /**
    * Changes only the line index, keeping path, commit and state of both selections, then rebuilds
    * the line history and table.
    */
   public void setBlameLineIndex(Integer line) {
      GuiThread.assertUiThread();
      if (this.blameLine == null || !Objects.equals(this.blameLine.getLine(), line)) {
         this.logMessage("Set blame line index to " + line);
         // With loaded lines the index must be below their count: with 120 lines, 119 passes and
         // 120 fails. Null clears the selected line.
         Check.check(this.blameLines == null || line == null || line.intValue() < this.blameLines.size());
         this.blameLine = new BlameSelection(this.blameLine.getPath(), this.blameLine.getCommitId(), line, this.blameLine.getState());
         this.blameSelection = new BlameSelection(this.blameSelection.getPath(), this.blameSelection.getCommitId(), line, this.blameSelection.getState());
         this.rebuildBlameRows();
         this.fireEvents("model-changed", "model-data-changed");
      }
   }

   public CommitFile getCommitFile() {
      return this.commitFile;
   }

   public @NotNull LogPosition getCommitTarget() {
      return this.commitTarget;
   }

   public List<CommitFile> getCommitFiles() {
      return this.commitFiles != null ? Collections.unmodifiableList(this.commitFiles) : null;
   }

   public void setCommitFile(CommitFile commitFile) {
      GuiThread.assertUiThread();
      // Compared by identity. A file that is not in the current list is logged at debug level and
      // replaced by null, so the selection is cleared instead.
      if (commitFile != this.commitFile) {
         if (commitFile != null && !this.commitFiles.contains(commitFile)) {
            log.debug("Commit file " + commitFile + " not contained in " + this.commitFiles);
            commitFile = null;
         }

         this.logMessage("Set commit file " + commitFile);
         this.commitFile = commitFile;
         this.fireEvents("model-changed", "model-data-changed");
      }
   }

   public void setCommitFiles(@NotNull LogPosition commitTarget, RepoPath preferredKey, @NotNull List<CommitFile> commitFiles) {
      GuiThread.assertUiThread();
      this.logMessage("Set commit files for " + commitTarget);
      this.commitTarget = commitTarget;
      this.commitFiles = commitFiles;
      // The key is read before commitFile is cleared. The path of the previously selected file
      // wins over preferredKey, so switching commits keeps the same path selected where the new
      // list has it.
      RepoPath key = this.commitFile != null ? this.commitFile.getPath() : preferredKey;
      this.commitFile = null;
      if (key != null) {
         for (CommitFile file : commitFiles) {
            if (file.getPath().equals(key)) {
               this.commitFile = file;
               break;
            }
         }
      }

      // Example: previous file a/x with new list [b/y, a/x] picks a/x. With no previous file and a
      // null preferredKey it picks b/y, and an empty list leaves null.
      if (this.commitFile == null && commitFiles.size() > 0) {
         this.commitFile = commitFiles.get(0);
      }

      this.fireEvents("model-changed", "model-data-changed");
   }

   public OriginCandidate getOriginCandidate() {
      return this.originCandidate;
   }

   public @NotNull BlameSelection getOriginTarget() {
      return this.originTarget;
   }

   public @NotNull BlameSelection getOriginSelection() {
      return this.originSelection;
   }

   public CommitId getOriginCommit() {
      return this.originCommit;
   }

   public List<OriginCandidate> getOriginCandidates() {
      return this.originCandidates != null ? Collections.unmodifiableList(this.originCandidates) : null;
   }

   public List<CommitFile> getOriginCandidateFiles() {
      return this.originCandidateFiles != null ? Collections.unmodifiableList(this.originCandidateFiles) : null;
   }

   public CommitFile getOriginCandidateFile() {
      return this.originCandidateFile;
   }

   public CommitFile getOriginFile() {
      return this.originFile;
   }

   public LinesMatch getLinesMatch() {
      return this.linesMatch;
   }

   public CommitId getOriginPreviousCommit() {
      return this.originPreviousCommit;
   }

   public CommitId getOriginBlameCommit() {
      return this.originBlameCommit;
   }

   public RangeMatch getOriginMatch() {
      return this.originMatch;
   }

   public Confidence getOriginConfidence() {
      return this.originConfidence;
   }

   public OriginResult getOriginResult() {
      return this.originResult;
   }

   public int getOriginProgress() {
      return this.originProgress;
   }

   /**
    * Has no equality check, so every call posts "model-origin-progress-changed".
    */
   public void setOriginProgress(int originProgress) {
      GuiThread.assertUiThread();
      this.originProgress = originProgress;
      this.fireEvents("model-changed", "model-origin-progress-changed");
   }

   public void setOriginMatches(@NotNull BlameSelection originTarget, CommitId originCommit, @NotNull List<OriginCandidate> candidates, @NotNull List<CommitFile> candidateFiles, OriginResult result) {
      GuiThread.assertUiThread();
      this.logMessage("Set commit lines matches for " + originTarget);
      this.originTarget = originTarget;
      this.originCommit = originCommit;
      this.originCandidates = candidates;
      // Candidate, first candidate file and confidence must be stored before refreshOrigin and
      // updateOriginView run, because both read these fields. computeConfidence also reads the
      // list assigned just above.
      this.originCandidate = pickOriginCandidate(candidates);
      this.originCandidateFiles = candidateFiles;
      this.originCandidateFile = candidateFiles.size() > 0 ? candidateFiles.get(0) : null;
      this.originConfidence = this.computeConfidence();
      this.originResult = result;
      this.originProgress = -1;
      this.refreshOrigin();
      this.updateOriginView();
      this.fireEvents("model-changed", "model-data-changed");
   }

   public void setOriginCandidate(OriginCandidate candidate) {
      GuiThread.assertUiThread();
      // Compared by identity; a candidate that is not in the current list becomes null, after a
      // debug log.
      if (candidate != this.originCandidate) {
         if (candidate != null && !this.originCandidates.contains(candidate)) {
            log.debug("Origin candidate " + candidate + " not contained in " + this.originCandidates);
            candidate = null;
         }

         this.logMessage("Set origin candidate " + candidate);
         this.originCandidate = candidate;
         this.refreshOrigin();
         this.updateOriginView();
         this.fireEvents("model-changed", "model-data-changed");
      }
   }

   public void setOriginCandidateFile(CommitFile candidateFile) {
      GuiThread.assertUiThread();
      if (candidateFile != this.originCandidateFile) {
         if (candidateFile != null && !this.originCandidateFiles.contains(candidateFile)) {
            log.debug("Origin candidate file " + candidateFile + " not contained in " + this.originCandidateFiles);
            candidateFile = null;
         }

         this.logMessage("Set origin candidate file " + candidateFile);
         this.originCandidateFile = candidateFile;
         // updateOriginView does not read the candidate file, so only refreshOrigin runs here. In
         // candidate mode refreshOrigin ignores the file as well.
         this.refreshOrigin();
         this.fireEvents("model-changed", "model-data-changed");
      }
   }

   public @NotNull BlameSelection getCompareTarget() {
      return this.compareTarget;
   }

   public void setOriginMode(@NotNull OriginMode originMode) {
      GuiThread.assertUiThread();
      // Switching mode changes which source refreshOrigin uses: the candidate's match in candidate
      // mode, otherwise the candidate file.
      if (originMode != this.originMode) {
         this.originMode = originMode;
         this.refreshOrigin();
         this.fireEvents("model-changed", "model-data-changed");
      }
   }

   public void setOriginDetails(@NotNull BlameSelection compareTarget, CommitRef ref, CompareContents contents, CommitFile file, RangeMatch match) {
      GuiThread.assertUiThread();
      // Order matters: setOriginContents may drop or rebuild originView, and updateOriginMatch
      // then checks the match against that new view. The lines match comes from the new contents
      // themselves.
      this.compareTarget = compareTarget;
      this.setOriginContents(ref, contents, file);
      this.updateOriginMatch(match, contents != null ? contents.getLinesMatch() : null);
      this.updateOriginView();
      this.fireEvents("model-changed", "model-data-changed");
   }

   public void setOriginLinesMatch(@NotNull BlameSelection compareTarget, RangeMatch match, LinesMatch linesMatch) {
      GuiThread.assertUiThread();
      // Keeps the current contents and view and only reapplies the match and line diff.
      this.compareTarget = compareTarget;
      this.updateOriginMatch(match, linesMatch);
      this.updateOriginView();
      this.fireEvents("model-changed", "model-data-changed");
   }

   public CommitFile getCompareFile() {
      return this.compareFile;
   }

   public CompareContents getCompareContents() {
      return this.compareContents;
   }

   public void setCompareContents(CompareContents contents, CommitFile file) {
      GuiThread.assertUiThread();
      // Both arguments are compared by identity, so an equal but new contents object still
      // replaces the stored one and posts events.
      if (contents != this.compareContents || file != this.compareFile) {
         if (file == null) {
            this.logMessage("Clearing compare file contents");
         } else {
            this.logMessage("Updating compare file contents for " + file);
         }

         this.compareFile = file;
         this.compareContents = contents;
         this.fireEvents("model-changed", "model-data-changed");
      }
   }

   /**
    * beginUpdate and endUpdate change only the nesting number printed by logMessage; each begin
    * should be paired with an end.
    */
   public void beginUpdate() {
      ++this.logNesting;
   }

   public void endUpdate() {
      --this.logNesting;
   }

   private void updateBlameContext() {
      // Keeps path, commit and line of the request but builds a fresh state from the current
      // options. The log target gets the same state, so both stay in step.
      BlameState state = this.createBlameState(this.blamePosition);
      this.blameSelection = new BlameSelection(this.blameSelection.getPath(), this.blameSelection.getCommitId(), this.blameSelection.getLine(), state);
      ++this.changeCount;
      this.logTarget = new LogPosition(this.logTarget.getPath(), this.logTarget.getRepoPath(), state);
   }

   private void refreshOrigin() {
      // All origin-derived fields are cleared first, so each early return below leaves them empty
      // instead of stale.
      this.originSelection = new BlameSelection(null, null, null, null);
      this.originFile = null;
      this.linesMatch = null;
      this.originPreviousCommit = null;
      this.originBlameCommit = null;
      if (this.originMode != OriginMode.candidate) {
         this.originMatch = null;
         if (this.originCandidateFile != null) {
            this.originSelection = new BlameSelection(this.originTarget.getPath(), this.originCandidateFile.getCommitId(), 0, this.originTarget.getState());
            this.originFile = this.originCandidateFile;
            this.linesMatch = this.originCandidateFile.getLinesMatch();
            this.originPreviousCommit = this.originCandidateFile.getPreviousCommit();
            this.originBlameCommit = this.originCandidateFile.getChangeKind() != FileChangeType.REMOVAL ? this.originCandidateFile.getCommitId() : null;
            Check.check(this.originPreviousCommit == null || Objects.equals(this.originPreviousCommit, this.originCandidateFile.getPreviousCommit()));
            Check.check(this.originBlameCommit == null || Objects.equals(this.originBlameCommit, this.originCandidateFile.getCommitId()));
         }
         return;
      }

      // In candidate mode the selected candidate supplies both the match and the file; without a
      // match the cleared fields stay as they are.
      this.originMatch = this.originCandidate != null ? this.originCandidate.getMatch() : null;
      this.originFile = this.originCandidate != null ? this.originCandidate.getFile() : null;
      if (this.originMatch == null) {
         return;
      }

      // The selection points at the focus line of the match's own range, in the commit of the
      // candidate's file.
      this.originSelection = new BlameSelection(this.originTarget.getPath(), this.originCandidate.getFile().getCommitId(), this.originMatch.getRange().getFocus(), this.originTarget.getState());
      BlameRange other = this.originMatch.getOther();
      this.originMatch.getRange();
      // The previous commit is taken from the other side of the match.
      this.originPreviousCommit = other.getCommitId();
      MatchType type = this.originMatch.getType();
      // A creation has no later version to blame, so the blame commit is the previous commit
      // itself.
      if (type == MatchType.CREATION) {
         this.originBlameCommit = this.originPreviousCommit;
         return;
      }

      // In-place and similarity matches blame the candidate file's commit, unless the file was
      // removed.
      Check.check(type == MatchType.IN_PLACE || type == MatchType.SIMILARITY);
      this.originBlameCommit = this.originFile.getChangeKind() != FileChangeType.REMOVAL ? this.originFile.getCommitId() : null;
   }

   private void updateOriginView() {
      RangeMatch match = this.originCandidate != null ? this.originCandidate.getMatch() : null;
      CommitId matchCommit = match != null ? match.getRange().getCommitId() : null;
      CommitId otherCommit = match != null ? match.getOther().getCommitId() : null;
      RangeMatch viewMatch = this.originView != null ? this.originView.getState() : null;
      FileVersion version = this.originContents != null ? this.originContents.getVersion() : null;
      CommitId versionCommit = version != null ? version.getCommitId() : null;
      // Looks up the blame row at the index of the loaded line; without rows or a selected line,
      // row, line and line commit all stay null.
      BlameRow row = this.blameRows != null && this.blameLine.getLine() != null ? this.blameRows.get(this.blameLine.getLine().intValue()) : null;
      BlameLine line = row != null ? row.getLine() : null;
      CommitId lineCommit = line != null ? line.getCommitId() : null;
      List lines = this.originContents != null ? this.originContents.getLines() : null;
      // A line diff is drawn only when all of these hold: the current match is not a creation, it
      // is the very object stored in the origin view, its range commit is the selected line's
      // commit, its other commit is the origin contents' commit, contents lines exist, and the
      // loaded line is the origin target.
      if (match != null && match.getType() != MatchType.CREATION && match == viewMatch && matchCommit != null && Objects.equals(matchCommit, lineCommit) && otherCommit != null && Objects.equals(otherCommit, versionCommit) && lines != null && Objects.equals(this.blameLine, this.originTarget)) {
         LineRangeApplier.computeLineDiff(match, this.lineTexts, this.blameRows, lines, this.originView.getParents(), this.ignoreWhitespace);
         return;
      }

      // In every other case the diff marks are cleared from the rows and from the origin view's
      // changes, if there is a view.
      LineRangeApplier.clearBlameLists(this.blameRows, this.originView != null ? this.originView.getParents() : null);
   }

   /**
    * Null without candidates. Otherwise high when hasSingleStrongMatch holds: a single candidate
    * is always high, and scores 0.95 and 0.5 give low.
    */
   private Confidence computeConfidence() {
      if (this.originCandidates != null && !this.originCandidates.isEmpty()) {
         return hasSingleStrongMatch(this.originCandidates) ? Confidence.high : Confidence.low;
      } else {
         return null;
      }
   }

   /**
    * The first name is passed separately, so every post carries at least one event.
    */
   private void fireEvents(@NotNull String event, @NotNull String... events) {
      this.eventBus.post(event, events);
   }

   private void updateBlameResult(@NotNull BlameResult result, @NotNull BlameSelection selection, @NotNull BlamePosition position) {
      CommitId commitId = selection.getCommitId();
      // Without a commit, or if the result has no node for it, the method returns with nothing
      // changed and updateBlame still rebuilds the history from the old data.
      BlameLineList lines = commitId != null ? result.getNode(commitId) : null;
      if (lines == null) {
         return;
      }

      WorkTreeFile path = result.getRoot().getPath();
      // True when the result covers the selected path, is for the commit already loaded, and uses
      // the same options as the previous result; only then is the line from the request kept
      // unchanged.
      boolean sameBlame = WorkTreeFile.samePath(path, selection.getPath()) && Objects.equals(commitId, this.blameLine.getCommitId()) && this.blameResult != null && BlameCache.sameOptions(result, this.blameResult);
      this.blameResult = result;
      Charset charset = this.getEffectiveCharset();
      // Texts are decoded only when the line list is a different instance from the one already
      // loaded.
      if (lines != this.blameLines) {
         List<String> texts = new ArrayList<>();
         for (int i = 0; i < lines.size(); ++i) {
            texts.add(lines.get(i).getText(charset));
         }

         this.lineTexts = Collections.unmodifiableList(texts);
      }

      this.blameLines = lines;
      this.blameRows = buildBlameRows(this.blameLines, result);
      Check.check(this.blameLines.size() == this.blameRows.size());
      // The table is built from the fresh rows, the list's version and the configured tab size.
      this.blameTable = BlameTable.of(this.blameRows, this.blameLines.getVersion(), this.options.getSettings().getTabSize());
      Integer line = selection.getLine();
      if (!sameBlame) {
         // carry the previously selected line over to the new blame where possible
         Integer previousLine = this.blameLine.getLine();
         CommitId previousCommit = this.blameLine.getCommitId();
         Integer mappedLine;
         // Mapping the old line into the new commit needs followMoves, a frozen result, a previous
         // line and commit, and nodes for both commits; otherwise there is no mapped line.
         if (this.followMoves && previousCommit != null && result.isFrozen() && previousLine != null) {
            mappedLine = result.getNode(commitId) != null && result.getNode(previousCommit) != null ? new LineFinder(result).findLine(previousLine.intValue(), previousCommit, commitId) : null;
         } else {
            mappedLine = null;
         }

         Integer selectedLine = this.blameSelection.getLine();
         if (selectedLine != null && selectedLine.intValue() < lines.size()) {
            line = selectedLine;
         } else if (mappedLine != null) {
            line = mappedLine;
         } else {
            line = null;
         }
      }

      this.blameLine = new BlameSelection(path, commitId, line, this.createBlameState(this.blamePosition));
      // Marks this position as the one whose result is now shown.
      this.pendingPosition = position;
   }

   private void rebuildBlameRows() {
      if (this.blameResult != null && this.blameRows != null) {
         Charset charset = this.getEffectiveCharset();
         Integer line = this.blameLine != null ? this.blameLine.getLine() : null;
         // Rows and texts are read while holding the result's monitor, the same lock
         // buildBlameRows takes.
         synchronized (this.blameResult) {
            if (line == null) {
               this.blameTexts = null;
               this.blameStates = null;
            } else {
               this.blameTexts = new ArrayList<>();
               this.blameStates = new ArrayList<>();
               boolean frozen = this.blameResult.isFrozen();
               FileVersion fileVersion = this.blameLines.getVersion();

               // Walks the chain from the selected line through getPreviousStart and adds one
               // history row and one text per linked version.
               for (BlameLine current = this.blameLines.get(line.intValue()); current != null; current = current.getPreviousStart()) {
                  boolean present = !current.isRemoved();
                  FileVersion lineVersion = current.getVersion();
                  boolean ownCommit = lineVersion != null && Objects.equals(this.blameLines.getCommitId(), lineVersion.getCommitId());
                  CommitInfo commit = lineVersion != null ? lineVersion.getCommit() : null;
                  // History rows always start a group, are never shaded, use group 0 and have no
                  // own-range ends. The line object is attached only when the result is frozen.
                  BlameRow row = new BlameRow(frozen ? current : null, commit, true, false, 0, fileVersion, present, ownCommit, false, false);
                  this.blameTexts.add(current.getText(charset));
                  this.blameStates.add(row);
               }
            }

            List<BlameRow> rows = new ArrayList<>();
            rows.addAll(this.blameRows);
            // The table is rebuilt from a new copy of the rows, so later changes to the blameRows
            // list do not alter it.
            this.blameTable = BlameTable.of(rows, this.blameLines.getVersion(), this.options.getSettings().getTabSize());
         }
      } else {
         this.blameTexts = null;
         this.blameStates = null;
      }
   }

   private void setOriginContents(CommitRef ref, CompareContents contents, CommitFile file) {
      // The file is recorded even when contents are missing. Without lines or a version, the view
      // is dropped and every blame row loses its match mark.
      this.originContentFile = file;
      List lines = contents != null ? contents.getLines() : null;
      FileVersion version = contents != null ? contents.getVersion() : null;
      if (lines == null || version == null) {
         if (this.originView != null) {
            this.logMessage("Clearing origin lines");
         }

         this.originView = null;
         this.clearBlameMatches();
      }

      this.originContents = contents;
      if (ref != null && contents != null && file != null && lines != null && version != null) {
         this.logMessage("Set origin file contents for " + file + " (content=" + contents + ")");
         // Creates one FileChange for each line index; updateOriginMatch later requires the counts
         // to be equal.
         List<FileChange> changes = new ArrayList<>();
         for (int i = 0; i < contents.getLines().size(); ++i) {
            changes.add(new FileChange(i));
         }

         this.originView = new SerialEntry(version, ref, changes);
      }
   }

   private void updateOriginMatch(RangeMatch match, LinesMatch linesMatch) {
      // Nothing is marked until setOriginContents has built a view over some contents.
      if (this.originView == null || this.originContents == null) {
         return;
      }

      this.logMessage("Update origin datas for " + this.originContentFile + " (match=" + match + ")");
      CommitId viewCommit = this.originView.getOwner().getCommitId();
      // A match whose other side belongs to a commit other than the one shown is logged and
      // dropped, so rows are not marked against the wrong file.
      if (match != null && !Objects.equals(viewCommit, match.getOther().getCommitId())) {
         log.debug("LinesMatch commit does not correspond to origin view commit.");
         match = null;
      }

      // A new contents object carrying the new lines match is made only when the instance differs;
      // lines, line map, version and flags are carried over.
      if (this.originContents.getLinesMatch() != linesMatch) {
         this.originContents = new CompareContents(this.originContents.getLines(), this.originContents.getLineMap(), linesMatch, this.originContents.getVersion(), this.originContents.getFlags());
      }

      Check.check(linesMatch == null || linesMatch.getCommitId().equals(viewCommit));
      this.originView.setState(match);
      List<FileChange> changes = this.originView.getParents();
      Check.check(this.originContents.getLines().size() == changes.size());

      // Content-change marks on every line are reset before the hunks are applied, so marks from
      // an earlier match never remain.
      for (FileChange change : changes) {
         Check.notNull(change).setChanges(null, null, null, false, false, false);
      }

      if (linesMatch != null) {
         for (DiffHunk hunk : linesMatch.getHunks()) {
            boolean insertion = hunk.getOriginCount() == 0;
            boolean deletion = hunk.getNewCount() == 0;
            int firstLine = hunk.getOriginStart();
            if (insertion) {
               this.updateOriginLine(firstLine, null, null, ChangeKind.added, false, false, null, null, null, false, false, false);
               if (firstLine + 1 < changes.size()) {
                  this.updateOriginLine(firstLine + 1, null, ChangeKind.added, null, false, false, null, null, null, false, false, false);
               }
               continue;
            }

            // Other hunks mark every line from origin start to origin end inclusive. For 4..6 that
            // is three lines, removed when the new count is 0 and modified otherwise, with flags
            // on the first and last line.
            for (int i = firstLine; i <= hunk.getOriginEnd(); ++i) {
               this.updateOriginLine(i, deletion ? ChangeKind.removed : ChangeKind.modified, null, null, i == firstLine, i == hunk.getOriginEnd(), null, null, null, false, null, null);
            }
         }
      }

      // When a match exists but the loaded line is not the origin target, the content marks stay
      // and the detection and row marks are left as they were.
      if (match != null && !Objects.equals(this.blameLine, this.originTarget)) {
         return;
      }

      for (FileChange change : changes) {
         Check.notNull(change).setDetection(null, null, null, false, false, false);
      }

      // Detection marks were reset just above; without a match the blame rows are also cleared.
      if (match == null) {
         this.clearBlameMatches();
         return;
      }

      BlameRange range = match.getRange();
      int start = range.getStart();
      int end = range.getEnd();
      int focus = range.getFocus();
      // Rows inside the match range get its type. For start 3, end 5 and focus 4, rows 3 to 5 are
      // marked, 4 as focus, 3 as start and 5 as end; all other rows are cleared.
      for (int i = 0; i < this.blameRows.size(); ++i) {
         BlameRow row = this.blameRows.get(i);
         if (row != null) {
            if (i >= start && i <= end) {
               row.setMatch(match.getType(), i == focus, i == start, i == end);
            } else {
               row.setMatch(null, false, false, false);
            }
         }
      }

      BlameRange other = match.getOther();
      int otherStart = other.getStart();
      int otherEnd = other.getEnd();
      int otherFocus = other.getFocus();
      boolean split = match.isSplit();
      MatchType type = match.getType();
      DetectionKind kind;
      // Maps the match type to a detection kind; every type other than similarity or in-place
      // becomes creation.
      if (type == MatchType.SIMILARITY) {
         kind = DetectionKind.similarity;
      } else if (type == MatchType.IN_PLACE) {
         kind = DetectionKind.inPlace;
      } else {
         kind = DetectionKind.creation;
      }

      // A split match marks only otherStart and the line after it, in different detection slots.
      // Otherwise each line of the other range is marked, with focus, start and end flags.
      if (split) {
         this.updateOriginLine(otherStart, null, null, null, null, null, null, null, kind, false, false, false);
         this.updateOriginLine(otherStart + 1, null, null, null, null, null, null, kind, null, false, false, false);
      } else {
         for (int i = otherStart; i <= otherEnd; ++i) {
            this.updateOriginLine(i, null, null, null, null, null, kind, null, null, i == otherFocus, i == otherStart, i == otherEnd);
         }
      }
   }

   private void clearBlameMatches() {
      // Without rows there is nothing to clear. The log line appears only if at least one row
      // actually had a match before clearing.
      if (this.blameRows == null) {
         return;
      }

      boolean cleared = false;
      for (BlameRow row : this.blameRows) {
         cleared |= row.getMatch() != null;
         row.setMatch(null, false, false, false);
      }

      if (cleared) {
         this.logMessage("cleared blame data match types");
      }
   }

   /**
    * An index outside the view's changes is ignored, so callers may pass start+1 or -1 without
    * checking. Each null argument keeps the current value, and the fourth argument to setChanges
    * is always false.
    */
   private void updateOriginLine(int index, ChangeKind contentChange, ChangeKind modeChange, ChangeKind typeChange, Boolean executable, Boolean symlink, DetectionKind renameInfo, DetectionKind copyInfo, DetectionKind breakInfo, Boolean renamed, Boolean copied, Boolean typeChanged) {
      List changes = this.originView.getParents();
      if (index >= 0 && index < changes.size()) {
         FileChange change = (FileChange) Check.notNull(changes.get(index));
         change.setChanges(contentChange != null ? contentChange : change.getContentChange(),
               modeChange != null ? modeChange : change.getModeChange(),
               typeChange != null ? typeChange : change.getTypeChange(),
               false,
               executable != null ? executable.booleanValue() : change.isExecutable(),
               symlink != null ? symlink.booleanValue() : change.isSymlink());
         change.setDetection(renameInfo != null ? renameInfo : change.getRenameInfo(),
               copyInfo != null ? copyInfo : change.getCopyInfo(),
               breakInfo != null ? breakInfo : change.getBreakInfo(),
               renamed != null ? renamed.booleanValue() : change.isRenamed(),
               copied != null ? copied.booleanValue() : change.isCopied(),
               typeChanged != null ? typeChanged.booleanValue() : change.isTypeChanged());
      }
   }

   private void logMessage(String message) {
      // Appends the current nesting depth, for example "Set commit file x [1]" inside one
      // beginUpdate.
      log.info(message + " [" + this.logNesting + "]");
   }

   private static @NotNull List<BlameRow> buildBlameRows(@NotNull BlameLineList lines, @NotNull BlameResult result) {
      List<BlameRow> rows = new ArrayList<>();
      FileVersion fileVersion = lines.getVersion();
      // Rows are built while holding the result's monitor, and isFrozen is read once for the whole
      // pass.
      synchronized (result) {
         boolean frozen = result.isFrozen();
         BlameRow previousRow = null;
         BlameLine previousLine = null;
         boolean previousOwn = false;
         int group = 0;

         for (int i = 0; i < lines.size(); ++i) {
            BlameLine line = lines.get(i);
            // A new group starts whenever the origin version changes. Origins A, A, B, A give
            // groups 1, 1, 2, 3, and when frozen, rows 0, 1 and 3 are shaded because their group
            // number is odd.
            boolean groupStart = previousRow == null || !Objects.equals(previousLine.getOriginVersion(), line.getOriginVersion());
            if (groupStart) {
               ++group;
            }

            boolean shaded = frozen && group % 2 == 1;
            boolean present = !line.isRemoved();
            FileVersion origin = line.getOriginVersion();
            // A line is "own" when its origin commit is the list's own commit. ownStart marks the
            // first own line after a line that is not own.
            boolean own = origin != null && Objects.equals(origin.getCommitId(), lines.getCommitId());
            boolean ownStart = !previousOwn && own;
            // ownEnd uses the next line's commit id rather than its origin version, and it is
            // always set on an own last line.
            boolean ownEnd = own && (i == lines.size() - 1 || !Objects.equals(lines.get(i + 1).getCommitId(), lines.getCommitId()));
            FileVersion commitVersion = line.getOriginVersion();
            CommitInfo commit = commitVersion != null ? commitVersion.getCommit() : null;
            BlameRow row = new BlameRow(frozen ? line : null, commit, groupStart, shaded, group, fileVersion, present, own, ownStart, ownEnd);
            rows.add(row);
            previousRow = row;
            previousLine = line;
            previousOwn = own;
         }
      }

      return rows;
   }

   /**
    * Candidates without a match are skipped. At most one in-place and one creation candidate are
    * allowed, and every other candidate must be a similarity match.
    */
   private static OriginCandidate pickOriginCandidate(@NotNull List<OriginCandidate> candidates) {
      OriginCandidate inPlace = null;
      OriginCandidate creation = null;
      List<OriginCandidate> similar = new ArrayList<>();
      for (OriginCandidate candidate : candidates) {
         RangeMatch match = candidate.getMatch();
         if (match == null) {
            continue;
         }

         MatchType type = match.getType();
         if (type == MatchType.IN_PLACE) {
            Check.check(inPlace == null);
            inPlace = candidate;
            continue;
         }

         if (type == MatchType.CREATION) {
            Check.check(creation == null);
            creation = candidate;
            continue;
         }

         Check.check(type == MatchType.SIMILARITY);
         similar.add(candidate);
      }

      // highest score first
      Collections.sort(similar, (first, second) -> -Comparisons.compare(first.getMatch().getScore(), second.getMatch().getScore()));
      // In-place replaces the best similarity only with a strictly higher, non-null score. Scores
      // in-place 0.8 against similarities 0.85 and 0.7 pick the 0.85 one; an equal score keeps the
      // similarity.
      if (similar.size() > 0) {
         OriginCandidate best = similar.get(0);
         return inPlace != null && inPlace.getMatch().getScore() != null
               && inPlace.getMatch().getScore().doubleValue() > best.getMatch().getScore().doubleValue() ? inPlace : best;
      }

      // Without similarity matches, in-place is chosen before creation, and the result is null if
      // neither exists.
      if (inPlace != null) {
         return inPlace;
      }

      return creation;
   }

   /**
    * Fewer than two candidates counts as strong. Otherwise exactly one candidate must score above
    * 0.9 and none may score 0.9 or below; candidates with no match or no score are ignored, so
    * scores 0.95 and null still give true.
    */
   private static boolean hasSingleStrongMatch(List<OriginCandidate> candidates) {
      if (candidates != null && candidates.size() >= 2) {
         List<OriginCandidate> strong = new ArrayList<>();
         List<OriginCandidate> weak = new ArrayList<>();
         for (OriginCandidate candidate : candidates) {
            RangeMatch match = candidate.getMatch();
            if (match == null) {
               continue;
            }

            Double score = match.getScore();
            if (score == null) {
               continue;
            }

            if (score > 0.9) {
               strong.add(candidate);
               continue;
            }

            weak.add(candidate);
         }

         return strong.size() == 1 && weak.isEmpty();
      }

      return true;
   }
}
