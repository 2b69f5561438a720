/*
 * Holds one reported commit: its id, an index, the ids of its reported parents, its tree entries
 * and the JGit commit, all fixed at construction. The arrays are stored and returned as given,
 * without copies.
 */
package bravarix;

import java.util.Arrays;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public final class LogEntry {

    @NotNull
    private final CommitRef id;
    private final long index;

    @NotNull
    private final CommitRef[] parents;

    @NotNull
    private final TreeEntry[] entries;

    @NotNull
    private final RevCommit commit;

    LogEntry(@NotNull CommitRef id, long index, @NotNull CommitRef[] parents, @NotNull TreeEntry[] entries, @NotNull RevCommit commit) {
        // Requires at least one tree entry.
        Check.check(entries.length >= 1);
        this.id = id;
        this.index = index;
        this.parents = parents;
        this.entries = entries;
        this.commit = commit;
    }

    @Override
    public String toString() {
        // Shows id@index, the parents, the commit time in seconds and the short message.
        return id + "@" + index + " [" + Arrays.toString(parents) + "] " + commit.getCommitTime() + " " + commit.getShortMessage();
    }

    @Contract(pure = true)
    @NotNull
    public CommitRef getId() {
        return id;
    }

    public long getIndex() {
        return index;
    }

    @Contract(pure = true)
    @NotNull
    public TreeEntry[] getEntries() {
        return entries;
    }

    @Contract(pure = true)
    @NotNull
    public CommitRef[] getParents() {
        return parents;
    }

    @Contract(pure = true)
    @NotNull
    public RevCommit getCommit() {
        return commit;
    }

}
