/*
 * Caches blame results and their commit graphs in two maps behind one lock, each keyed by
 * revision, whitespace flag, move-detection flag and charset. Callers look a key up, compute on a
 * miss and put the value under the same four arguments; clear empties both maps.
 */
package bravarix;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The blame results of a window and their commits, by revision and the options they were
 * computed with.
 */
public final class BlameCache {

    /**
     * Keys are List.of tuples compared element by element, so the same revision with another
     * charset or flag is a separate entry; List.of throws NullPointerException on a null revision
     * or charset.
     */
    private final Map<List<Object>, BlameResult> results = new HashMap<>();
    private final Map<List<Object>, BlameGraph> graphs = new HashMap<>();

    /**
     * Compares a result's follow-merges flag, detect-moves flag and charset; any one differing
     * makes the options unequal.
     */
    public static boolean sameOptions(@NotNull BlameResult a, @NotNull BlameResult b) {
        return a.isFollowMerges() == b.isFollowMerges() && a.isDetectMoves() == b.isDetectMoves() && a.getCharset().equals(b.getCharset());
    }

    /**
     * Returns null when nothing was put for these four arguments, or after clear.
     */
    @Nullable
    public synchronized BlameResult getResult(@NotNull BlameRevision revision, boolean ignoreWhitespace, boolean detectMoves, @NotNull Charset charset) {
        return results.get(List.of(revision, ignoreWhitespace, detectMoves, charset));
    }

    public synchronized void putResult(@NotNull BlameRevision revision, boolean ignoreWhitespace, boolean detectMoves, @NotNull Charset charset, @NotNull BlameResult result) {
        results.put(List.of(revision, ignoreWhitespace, detectMoves, charset), result);
    }

    /**
     * The commits of the blame computed for the same key.
     */
    @Nullable
    public synchronized BlameGraph getGraph(@NotNull BlameRevision revision, boolean ignoreWhitespace, boolean detectMoves, @NotNull Charset charset) {
        return graphs.get(List.of(revision, ignoreWhitespace, detectMoves, charset));
    }

    public synchronized void putGraph(@NotNull BlameRevision revision, boolean ignoreWhitespace, boolean detectMoves, @NotNull Charset charset, @NotNull BlameGraph graph) {
        graphs.put(List.of(revision, ignoreWhitespace, detectMoves, charset), graph);
    }

    /**
     * Empties both maps in one locked step, so no later lookup finds a graph whose result was
     * dropped.
     */
    public synchronized void clear() {
        results.clear();
        graphs.clear();
    }
}
