/*
 * Detects renamed and copied paths between two trees with JGit's RenameDetector and returns them
 * keyed by new path. Each instance owns one TreeWalk and one detector, which are reset on every
 * call, so an instance serves one call at a time. When detection is disabled by configuration,
 * calls return an empty map or null. IOExceptions are rethrown as CacheException without being
 * declared, through @SneakyThrows.
 */
package bravarix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffEntry.ChangeType;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameFinder {

    private static final Logger log = LoggerFactory.getLogger("smartgit.log.rename");

    /**
     * Reads the first key, with the second key's value as its default.
     */
    private static final boolean renameDetectionEnabled = ConfigUtil.readBoolean("renameDetection.log.enabled", ConfigUtil.readBoolean("log.renameDetection.enabled", true));

    private static final int similarityThreshold = ConfigUtil.readInt("renameDetection.similarityThreshold", -1, 100, -1);

    public static RenameDetector createDetector(RepoHandle repo) {
        RenameDetector detector = new RenameDetector(repo.getObjectReader(), repo.getConfig().get(DiffConfig.KEY));
        // A negative threshold leaves the detector's own rename score in place.
        if (similarityThreshold >= 0) {
            detector.setRenameScore(similarityThreshold);
        }
        return detector;
    }

    @SneakyThrows
    public static RenameFinder create(RepoHandle repo) {
        TreeWalk walk;
        RenameDetector detector;
        try {
            walk = repo.newTreeWalk();
            // Recursive, so that scans list the files inside subdirectories.
            walk.setRecursive(true);
            detector = createDetector(repo);
        } catch (IOException e) {
            throw new CacheException(e);
        }
        return new RenameFinder(walk, detector);
    }

    @NotNull
    private final TreeWalk walk;

    @NotNull
    private final RenameDetector detector;

    private RenameFinder(TreeWalk walk, RenameDetector detector) {
        this.walk = walk;
        this.detector = detector;
    }

    @SneakyThrows
    public RenameMap detectRenames(ObjectId c1, ObjectId c2) {
        if (!renameDetectionEnabled) {
            return new RenameMap(new HashMap<>());
        }

        try {
            // If either id equals ObjectId.zeroId(), no scan is done and the result is empty.
            if (ObjectId.zeroId().equals(c1) || ObjectId.zeroId().equals(c2))
                return new RenameMap(Collections.emptyMap());

            resetWalk(c1, c2);
            List<DiffEntry> entries = DiffEntry.scan(walk);
            return computeRenames(entries);
        } catch (IOException e) {
            throw new CacheException(e);
        }
    }

    @Nullable
    @SneakyThrows
    public RenameInfo findRename(ObjectId c1, ObjectId c2, RepoPath path) {
        if (!renameDetectionEnabled) {
            return null;
        }
        try {
            resetWalk(c1, c2);

            // Skip modifications and additions of other paths
            List<DiffEntry> entries = new ArrayList<>();

            for (DiffEntry entry : DiffEntry.scan(walk)) {
                ChangeType type = entry.getChangeType();
                // Keeps deletions, renames, copies and the addition of the requested path, and
                // drops every other addition and all modifications; e.g. with a/old.txt deleted
                // and a/new.txt requested, the two can be paired, while an unrelated added b.txt
                // cannot claim a/old.txt.
                if (type != ChangeType.MODIFY && (type != ChangeType.ADD || RepoPath.of(entry.getNewPath()).equals(path))) {
                    entries.add(entry);
                }
            }

            RenameMap renames = computeRenames(entries);
            // Null when the requested path was not renamed or copied.
            return renames.get(path);
        } catch (IOException e) {
            throw new CacheException(e);
        }
    }

    @NotNull
    @Contract(mutates = "this")
    private RenameMap computeRenames(List<DiffEntry> entries) throws IOException {
        Map<RepoPath, RenameInfo> result = new HashMap<>();
        long t0 = System.currentTimeMillis();
        // The detector is shared across calls, so entries from the previous call are cleared
        // first.
        detector.reset();
        detector.addAll(entries);
        for (DiffEntry entry : detector.compute()) {
            if (log.isDebugEnabled()) log.debug("  " + entry.toString());
            DiffEntry.ChangeType type = entry.getChangeType();
            // compute returns every entry, and only the renames and copies are kept, keyed by the
            // new path.
            if (type == ChangeType.RENAME || type == ChangeType.COPY) {
                RepoPath originalPath = RepoPath.of(entry.getOldPath());
                result.put(
                    RepoPath.of(entry.getNewPath()),
                    new RenameInfo(originalPath, entry.getScore(), type == ChangeType.COPY)
                );
            }
        }
        if (log.isDebugEnabled()) log.debug(" ... done in " + (System.currentTimeMillis() - t0) + "ms.");
        return new RenameMap(result);
    }

    @Contract(mutates = "this")
    private void resetWalk(ObjectId c1, ObjectId c2) throws IOException {
        if (log.isDebugEnabled()) log.debug("Calculating renames for " + c1 + " and " + c2);
        // Recursive, so that the diff lists files inside subdirectories rather than tree entries.
        walk.setRecursive(true);
        walk.reset(c1, c2);
    }

}
