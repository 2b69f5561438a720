/*
 * Turns the model's blame position into a shown result. A cached result is applied at once.
 * Otherwise a BlameGenerator runs on the task runner, caching the graph on each progress report
 * and the result once progress reaches total, and passing each report to the UI thread. A run is
 * keyed by revision and options, and replacing the key makes the generator's cancel check return
 * true for the old run.
 */
package bravarix;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import com.syntevo.q.gui.UiThread;

/**
 * Blames the model's position in the background and hands each result to the model on the UI
 * thread, with the progress of the run as "done/total".
 */
public final class BlameUpdater {

    private final BlameModel model;
    private final GitRepository repository;
    private final TaskRunner taskRunner;
    private final BlameTextView blameView;
    private final EventBus events;
    private final BlameCache cache;
    private final ErrorHandler errorHandler;
    private final boolean followMerges;
    /**
     * Key of the run in progress, or null; shared between update and the worker, which clears it
     * in finally.
     */
    private final AtomicReference<List<Object>> running = new AtomicReference<>();
    /**
     * "0/0" when a run starts, "progress/total" after each report, null once a run is done or
     * failed.
     */
    private String progressText;

    public BlameUpdater(BlameModel model, GitRepository repository, TaskRunner taskRunner, BlameTextView blameView, EventBus events, BlameCache cache,
                             ErrorHandler errorHandler, boolean followMerges) {
        this.model = model;
        this.repository = repository;
        this.taskRunner = taskRunner;
        this.blameView = blameView;
        this.events = events;
        this.cache = cache;
        this.errorHandler = errorHandler;
        this.followMerges = followMerges;
    }

    /**
     * "done/total" while a blame runs; null when none does.
     */
    public String getProgressText() {
        return progressText;
    }

    /**
     * Shows the cached blame of the model's position, or starts computing it; a run for another
     * position stops.
     */
    public void update() {
        BlamePosition position = model.getBlamePosition();
        if (position == null) {
            return;
        }
        BlameRevision revision = position.getRevision();
        boolean ignoreWhitespace = model.isIgnoreWhitespace();
        boolean detectMoves = model.isDetectMoves();
        Charset charset = model.getEffectiveCharset();
        // The lookup uses the same four values as the run key, so a cached result never starts the
        // generator.
        BlameResult cached = cache.getResult(revision, ignoreWhitespace, detectMoves, charset);
        if (cached != null) {
            apply(cached, position, false);
            return;
        }
        // List equality compares element by element; the revision compares by identity, since
        // BlameRevision keeps Object's equals. A key equal to the running one returns without a
        // second run.
        List<Object> key = List.of(revision, ignoreWhitespace, detectMoves, charset);
        if (key.equals(running.get())) {
            return;
        }
        // Setting a new key makes the cancel check of any older run true, so that run stops.
        running.set(key);
        progressText = "0/0";
        events.post("blame-progress-changed");
        BlameGenerator generator = new BlameGenerator(revision, revision.getStart().getCommit(), followMerges, detectMoves, charset, repository.getSettings());
        taskRunner.run(() -> {
            try {
                generator.generate(new BlameListener() {
                    @Override
                    public void onStatus(String status) {
                    }

                    @Override
                    public void onGraphReady(NodeCache nodeCache, CommitRef commitId, Map<CommitRef, LogEntry> entriesById, RepoSession session) {
                    }

                    @Override
                    public void onProgress(BlameResult options, BlameGraph graph, int progress, int total) {
                        cache.putGraph(revision, ignoreWhitespace, detectMoves, charset, graph);
                        // Done only when a positive total is reached, as in 10/10; 0/0 never
                        // counts, so no result is cached for it.
                        boolean done = total > 0 && progress == total;
                        if (done) {
                            cache.putResult(revision, ignoreWhitespace, detectMoves, charset, options);
                        }
                        UiThread.runAsync(() -> {
                            BlamePosition current = model.getBlamePosition();
                            // Reports for a revision the model no longer shows are dropped, since
                            // the model may have moved on while the worker ran.
                            if (current != null && current.getRevision() == revision) {
                                progressText = done ? null : progress + "/" + total;
                                apply(options, current, true);
                                events.post("blame-progress-changed");
                            }
                        }, blameView.getControl());
                    }
                }, () -> !key.equals(running.get()));
            } catch (CancelledException e) {
                // a newer position replaced this run
            } catch (Throwable e) {
                // Any failure other than cancellation clears the progress and reaches the error
                // handler on the UI thread.
                UiThread.runAsync(() -> {
                    progressText = null;
                    events.post("blame-progress-changed");
                    errorHandler.handle(e);
                }, blameView.getControl());
            } finally {
                // compareAndSet clears only this run's key, so a newer run's key set in the
                // meantime stays.
                running.compareAndSet(key, null);
            }
        });
    }

    /**
     * Hands the result to the model when it grew or is new there; a position without a version
     * of its own moves to the newest version that changed the file.
     */
    private void apply(BlameResult result, BlamePosition position, boolean grown) {
        // When the result has no node for the position's commit, the position falls back to the
        // result's own first version; if that has no node either, nothing is applied.
        if (result.getNode(position.getCommitId()) == null) {
            BlamePosition start = new BlamePosition(position.getRevision(), result.getPosition().getCommitId());
            if (result.getNode(start.getCommitId()) == null) {
                return;
            }
            // Moves the model to the fallback position and keeps the selected line.
            model.setBlamePosition(start, model.getBlameSelection().getLine(), false, false);
            position = start;
        }
        // A grown result always updates the model; a cached one only when the model holds another
        // result or a different pending position. The update carries a source version one above
        // the model's current one.
        if (grown || model.getBlameResult() != result || !position.equals(model.getPendingPosition())) {
            model.updateBlame(result, model.getBlameSelection(), position, model.getSourceVersion() + 1);
        }
    }
}
